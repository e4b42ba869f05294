/*
 * Wraps a native MIDI port action that has separate incoming and outgoing types, a port alias and
 * an assign-to string, all read through the handle set by init. The static setters turn enum and
 * alias objects into the plain codes and alias indexes the native side takes, so configuring an
 * action needs no instance.
 */
package com.selrimex.mt.jni;

public class MTAMIDIPortJNI extends MtAction {

    @Override
    public void init(int creator, int logging, boolean isInput) {
        handle = nInit(creator, logging, isInput);
    }

    private static native long nInit(int creator, int logging, boolean isInput);

    // incoming stuff:
    public MTAMIDIPortJNI$TypeIn getTypeIn() {
        int i = nGetTypeIn(handle);
        // Out-of-range native values fall back to inPlugIn here, and to outAssign in getTypeOut.
        if (i >= 0 && i < MTAMIDIPortJNI$TypeIn.count) {
            return MTAMIDIPortJNI$TypeIn.values()[i];
        } else {
            return MTAMIDIPortJNI$TypeIn.inPlugIn;
        }
    }

    private native int nGetTypeIn(long h);

    // outgoing stuff:
    public MTAMIDIPortJNI$TypeOut getTypeOut() {
        int i = nGetTypeOut(handle);
        if (i >= 0 && i < MTAMIDIPortJNI$TypeOut.count) {
            return MTAMIDIPortJNI$TypeOut.values()[i];
        } else {
            return MTAMIDIPortJNI$TypeOut.outAssign;
        }
    }

    private native int nGetTypeOut(long h);

    // common stuff for both
    public MIDI$Alias getPortAlias() {
        // The native side stores the alias as an index, which MIDI.getAliasByIndex turns back into
        // an alias object.
        return MIDI.getAliasByIndex(nGetPortAliasIndex(handle));
    }

    private native int nGetPortAliasIndex(long h);

    public String getAssignTo() {
        return nGetAssignTo(handle);
    }

    private native String nGetAssignTo(long h);

    public static void setIncomingAction(int creator, int logging, int id,
                                         MTAMIDIPortJNI$TypeIn typeIn, MIDI$Alias alias) {
        // A null type makes the call a no-op, while a null alias is sent as index -1.
        if (typeIn == null)
            return;
        int index = -1;
        if (alias != null)
            index = alias.getIndex();
        nSetIncomingAction(creator, logging, id, typeIn.code, index);
    }

    private static native void nSetIncomingAction(int creator, int logging, int id,
                                                  int typeIn, int aliasIndex);

    public static void setOutgoingAction(int creator, int logging, int id,
                                         MTAMIDIPortJNI$TypeOut typeOut, MIDI$Alias alias) {
        // Delegates with an empty outStr, so both overloads reach the same native call.
        setOutgoingAction(creator, logging, id, typeOut, alias, "");
    }

    public static void setOutgoingAction(int creator, int logging, int id,
                                         MTAMIDIPortJNI$TypeOut typeOut, MIDI$Alias alias, String outStr) {
        if (typeOut == null)
            return;
        int index = -1;
        if (alias != null)
            index = alias.getIndex();
        nSetOutgoingAction(creator, logging, id, typeOut.code, index, outStr);
    }

    private static native void nSetOutgoingAction(int creator, int logging, int id,
                                                  int typeOut, int aliasIndex, String outStr);

}
