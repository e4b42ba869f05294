package unnamed;

/**
 * The level that is selected and edited: the project, a preset or a translator (trigger).
 */
public enum PresetType {
    PROJECT, PRESET, TRIGGER
}
