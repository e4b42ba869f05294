package unnamed;

/**
 * Whose default MIDI ports a MidiPortList shows: the selected preset's or the project's.
 */
public enum SettingsScope {
    PRESET, PROJECT
}
