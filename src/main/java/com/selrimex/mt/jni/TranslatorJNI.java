package com.selrimex.mt.jni;

/**
 * The translators of a preset, addressed by preset row and translator row.
 */
public class TranslatorJNI {

    public static native int getTranslatorCount(int preset);

    /** @return the engine id of the translator, stable while it exists */
    public static native int getTranslatorId(int preset, int translator);

    public static native String getTranslatorName(int preset, int translator);

    public static native void setTranslatorName(int preset, int translator, String name);

    public static native boolean isTranslatorEnabled(int preset, int translator);

    public static native void setTranslatorEnabled(int preset, int translator, boolean enabled);

    /** Inserts a new translator without actions at position. */
    public static native void addTranslator(int preset, int position, String name);

    public static native void deleteTranslator(int preset, int translator);

    public static native void moveTranslator(int preset, int from, int to);

    public static native String[] exportAsText(int preset, int translator);

    public static native String[] getClipboardData(int preset, int translator);

    public static native boolean addFromClipboardData(int preset, String[] data, int position);

    public static MtActionType getActionType(int preset, int translator, boolean isInput) {
        return MtActionType.fromCode(nGetActionType(preset, translator, isInput));
    }

    /** Leaves that side of the translator without an action. */
    public static native void clearAction(int preset, int translator, boolean isInput);

    private static native int nGetActionType(int preset, int translator, boolean isInput);
}
