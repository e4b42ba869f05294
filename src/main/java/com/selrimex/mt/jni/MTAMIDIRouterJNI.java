/*
 * Wraps a native MIDI routing action that holds an outgoing type plus source and destination
 * aliases. The native side keeps the aliases as indexes, and MIDI.getAliasByIndex converts them
 * back. The static setOutgoingAction encodes the enum and the aliases for the native call.
 */
package com.selrimex.mt.jni;

public class MTAMIDIRouterJNI extends MtAction {

    @Override
    public void init(int creator, int logging, boolean isInput) {
        handle = nInit(creator, logging, isInput);
    }

    private static native long nInit(int creator, int logging, boolean isInput);

    public MTAMIDIRouterJNI$TypeOut getTypeOut() {
        int i = nGetTypeOut(handle);
        if (i >= 0 && i < MTAMIDIRouterJNI$TypeOut.count) {
            return MTAMIDIRouterJNI$TypeOut.values()[i];
        } else {
            return MTAMIDIRouterJNI$TypeOut.outAdd;
        }
    }

    private native int nGetTypeOut(long h);

    public MIDI$Alias getSource() {
        return MIDI.getAliasByIndex(nGetSourceIndex(handle));
    }

    private native int nGetSourceIndex(long h);

    public MIDI$Alias getDestination() {
        return MIDI.getAliasByIndex(nGetDestinationIndex(handle));
    }

    private native int nGetDestinationIndex(long h);

    public static void setOutgoingAction(int creator, int logging, int id, MTAMIDIRouterJNI$TypeOut out,
                                         MIDI$Alias srcAlias, MIDI$Alias destAlias) {
        // A null type skips the call entirely, while a null source or destination is passed as -1.
        // For example, a route given only a destination sends src -1 together with that
        // destination's index.
        if (out == null)
            return;
        int src = -1;
        int dest = -1;
        if (srcAlias != null)
            src = srcAlias.getIndex();
        if (destAlias != null)
            dest = destAlias.getIndex();
        nSetOutgoingAction(creator, logging, id, out.code, src, dest);
    }

    private static native void nSetOutgoingAction(int creator, int logging, int id, int type, int src, int dest);
}
