/*
 * Wraps a native preset action: the handle gives its type, its preset name and a numbered preset
 * string. The static setPresetAction writes a new action without needing an instance.
 */
package com.selrimex.mt.jni;

public class MTAPresetJNI extends MtAction {

    @Override
    public void init(int creator, int logging, boolean isInput) {
        handle = nInit(creator, logging, isInput);
    }

    private static native long nInit(int creator, int logging, boolean isInput);

    public MTAPresetJNI$Type getType() {
        int i = nGetType(handle);
        // Out-of-range native values fall back to pcNext.
        if (i >= 0 && i < MTAPresetJNI$Type.count) {
            return MTAPresetJNI$Type.values()[i];
        } else {
            return MTAPresetJNI$Type.pcNext;
        }
    }

    private static native int nGetType(long h);

    public String getPresetName() {
        return nGetPresetName(handle);
    }

    private static native String nGetPresetName(long h);

    public String getNumberedPresetString() {
        return nGetNumberedPresetString(handle);
    }

    private static native String nGetNumberedPresetString(long h);

    public static void setPresetAction(boolean isInput, int creator, int logging, int id,
                                       MTAPresetJNI$Type type, String presetName,
                                       VarOrNumber programNumAndChannelNum) {
        // A null type returns before any native call is made.
        if (type == null)
            return;
        boolean isVar = false;
        int i = -1;
        // A VarOrNumber is flattened into its isVar flag plus one int holding either a number or a
        // variable index; a null one is sent as false and -1.
        if (programNumAndChannelNum != null) {
            isVar = programNumAndChannelNum.isVar();
            i = programNumAndChannelNum.getNumberOrIndex();
        }
        nSetPresetAction(isInput, creator, logging, id, type.code, presetName, isVar, i);
    }

    private static native void nSetPresetAction(boolean isInput, int creator, int logging, int id,
                                                int type, String presetName,
                                                boolean isVar, int numberOrIndex);

}
