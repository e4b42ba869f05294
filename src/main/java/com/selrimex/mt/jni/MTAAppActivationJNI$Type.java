package com.selrimex.mt.jni;

/**
 * The code is what the engine stores; it equals the ordinal.
 */
public enum MTAAppActivationJNI$Type {
    activate(0), deactivate(1), toggle(2);

    public final int code;

    public final static int count = values().length;

    MTAAppActivationJNI$Type(int code) {
        this.code = code;
    }
}
