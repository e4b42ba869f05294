package com.selrimex.mt.jni;

/**
 * The presets of the project, addressed by their row.
 */
public class PresetJNI {

    public static native int getPresetCount();

    public static native String getPresetName(int preset);

    public static native void setPresetName(int preset, String name);

    public static native boolean isPresetActive(int preset);

    public static native void setPresetActive(int preset, boolean active);

    /** Inserts a new empty preset at position. */
    public static native void addPreset(int position, String name);

    public static native boolean deletePreset(int preset);

    public static native boolean movePreset(int from, int to);

    /** @return the preset with its translators as text lines */
    public static native String[] exportAsText(int preset);

    public static native String[] getClipboardData(int preset);

    /** Inserts a preset from lines made by getClipboardData or exportAsText. */
    public static native boolean addFromClipboardData(String[] data, int position);

    public static native void savePresetAsTextFile(String fileName, int preset);
}
