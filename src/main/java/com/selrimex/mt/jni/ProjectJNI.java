package com.selrimex.mt.jni;

/**
 * The project as a whole.
 */
public class ProjectJNI {

    public static native String[] getPresetNames();

    /**
     * Converts every RAW MIDI action of the project to Simple MIDI.
     * @return the number converted, or a negative value on error
     */
    public static native int convertProjectToSimpleMIDI();
}
