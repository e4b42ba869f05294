package com.selrimex.mt.jni;

/**
 * The code is what the engine stores; it equals the ordinal.
 */
public enum MTAPresetJNI$Type {
    pcNext(0), pcPrevious(1), pcByName(2), pcByNumber(3);

    public final int code;

    public final static int count = values().length;

    MTAPresetJNI$Type(int code) {
        this.code = code;
    }
}
