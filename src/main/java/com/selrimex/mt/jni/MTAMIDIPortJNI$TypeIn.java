package com.selrimex.mt.jni;

/**
 * The code is what the engine stores; it equals the ordinal.
 */
public enum MTAMIDIPortJNI$TypeIn {
    inPlugIn(0), inUnplug(1);

    public final int code;

    public final static int count = values().length;

    MTAMIDIPortJNI$TypeIn(int code) {
        this.code = code;
    }
}
