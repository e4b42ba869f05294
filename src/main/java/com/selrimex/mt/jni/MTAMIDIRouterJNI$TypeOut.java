package com.selrimex.mt.jni;

/**
 * The code is what the engine stores; it equals the ordinal.
 */
public enum MTAMIDIRouterJNI$TypeOut {
    outAdd(0), outRemove(1);

    public final int code;

    public final static int count = values().length;

    MTAMIDIRouterJNI$TypeOut(int code) {
        this.code = code;
    }
}
