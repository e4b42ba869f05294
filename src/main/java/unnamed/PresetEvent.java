package unnamed;

/**
 * Events fired through AppState to the StateListeners.
 */
public enum PresetEvent {
    PROJECT_SELECTED, PRESET_SELECTED, TRANSLATOR_SELECTED, EDITPANEL_CHANGED, REDISPLAY_PRESET,
    PRESET_DELETED, TRANSLATOR_DELETED
}
