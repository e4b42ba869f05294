package com.selrimex.mt.jni;

/**
 * The code is what the engine stores; it equals the ordinal.
 */
public enum MTAMIDIPortJNI$TypeOut {
    outAssign(0), outOpen(1), outClose(2);

    public final int code;

    public final static int count = values().length;

    MTAMIDIPortJNI$TypeOut(int code) {
        this.code = code;
    }
}
