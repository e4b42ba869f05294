package com.selrimex.mt.jni;

/**
 * represents one of three things: outgoing start of this timer, outgoing
 * stop of it, or incoming.
 */
public enum MTATimerAction$Type {
    tttOutgoingStart(0), tttOutgoingStop(1), tttIncoming(2);

    /**
     * Each code equals its constant's ordinal. getType maps native values through ordinal order,
     * not through this field.
     */
    private int code;

    MTATimerAction$Type(int code) {
        this.code = code;
    }
}
