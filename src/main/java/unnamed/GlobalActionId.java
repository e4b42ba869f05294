package unnamed;

/**
 * List of global (hotkey) action IDs.
 */
public enum GlobalActionId {
    nextTranslator,
    prevTranslator,
    nextPreset,
    prevPreset,
    focusProject,
    focusPresetList,
    focusTranslatorList,
    focusEditor,
    toggleLogWindow,
    focusProperties,
    cycleSections1,
    cycleSections2,
    focusLogWindow;

    /** Number of IDs; use this for the length of the action array. */
    public final static int COUNT = GlobalActionId.values().length;

    /** Use this as slot in array of actions. */
    public final int index = ordinal();
}
