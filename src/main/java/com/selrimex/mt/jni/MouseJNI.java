package com.selrimex.mt.jni;

/**
 * Mouse capture for picking a target window (Windows only).
 */
public class MouseJNI {

    /** @return true if the capture started; results arrive through the capture listeners */
    public static native boolean startCaptureTargetWindow(int translatorId, int mode, int reserved);

    public static native void stopCaptureMouse();

    /** @return width in the high and height in the low 16 bits, or -1 if not found */
    public static native int identifyTargetWindow(String windowText);
}
