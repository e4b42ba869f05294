package com.selrimex.mt.jni;

/**
 * Type of a translator's incoming or outgoing action, as the engine stores it.
 */
public enum MtActionType {
    ttNone(0), ttRawMidi(1), ttSimpleMidi(2), ttPerform(3), ttTimer(4), ttVarSet(5), ttMouse(6),
    ttAppleScript(7), ttAppActivation(8), ttMidiPort(9), ttMidiRouter(10), ttPreset(11), ttProject(12);

    public final int code;

    public final static int count = values().length;

    MtActionType(int code) {
        this.code = code;
    }

    /** An unknown code gives ttNone. */
    public static MtActionType fromCode(int code) {
        return code >= 0 && code < count ? values()[code] : ttNone;
    }
}
