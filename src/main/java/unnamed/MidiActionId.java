package unnamed;

/**
 * List of MIDI action IDs.
 */
public enum MidiActionId {
    /**
     * Declaration order sets each index and thus the MIDI menu order and its separators.
     */
    projectDefaultPorts,
    presetDefaultPorts,
    virtualMidiPorts,
    midiRouter,
    forceReloadMidi,
    editProjectAliases,
    convertToSimpleMIDI,
    /** Panic to stop MIDI messages, or restart the engine. */
    panicMidi;

    /** Number of IDs; use this for the length of the action array. */
    public final static int COUNT = MidiActionId.values().length;

    /** Use this as slot in array of actions. */
    public final int index = ordinal();
}
