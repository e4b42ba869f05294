package com.selrimex.mt.jni;

/**
 * The code is what the engine stores; it equals the ordinal.
 */
public enum MTAProjectJNI$Type {
    tetOpenProject(0), tetCloseProject(1);

    public final int code;

    public final static int count = values().length;

    MTAProjectJNI$Type(int code) {
        this.code = code;
    }
}
