package com.selrimex.mt.jni;

public enum MTAVarSetJNI$Type {
    /**
     * The codes equal the ordinals 0 to 3, so values()[code] returns the same constant.
     */
    SAVE_ALL(0), SAVE_SELECTED(1), LOAD_ALL(2), LOAD_SELECTED(3);

    public final int code;

    MTAVarSetJNI$Type(int code) {
        this.code = code;
    }
}
