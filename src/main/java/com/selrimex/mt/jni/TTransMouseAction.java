package com.selrimex.mt.jni;

/**
 * An outgoing mouse action.
 */
public class TTransMouseAction extends MtAction {

    @Override
    public void init(int creator, int logging, boolean isInput) {
        handle = nInit(creator, logging, isInput);
    }

    private static native long nInit(int creator, int logging, boolean isInput);

    public String getWindowsTargetWindow() {
        return nGetWindowsTargetWindow(handle);
    }

    private static native String nGetWindowsTargetWindow(long h);

    /** Stores a mouse action with this target window on the side init addressed. */
    public void setWindowsTargetWindow(String target) {
        nSetWindowsTargetWindow(handle, target);
    }

    private static native void nSetWindowsTargetWindow(long h, String target);
}
