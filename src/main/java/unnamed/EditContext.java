package unnamed;

/**
 * What the Edit actions work on.
 */
public enum EditContext {
    Project, Preset, Translator, Other
}
