package unnamed;

/**
 * Keys of the user preferences kept by PreferenceStore.
 */
public enum PreferenceKey {
    keyCurrentDoNotShowLoggerWarning,
    keyCurrentDontAskForClose,
    keyCurrentDontAskForQuitOrMinimize,
    keyCurrentOnWindowCloseDoMinimize,
    keyCurrentDontShowSaveInfo,
    keyCurrentDontShowSaveNoPortsWarning,
    keyCurrentDontAskForDeletePreset,
    keyCurrentDontAskForDeleteTranslator,
    keyCurrentVirtualMidiDetectUsageDontAsk,
    keyEditWindowActionVarSetIncluded,
    keyEditWindowActionVarSetExcluded,
    keyEditWindowPresetSizeMIDIIn,
    keyEditWindowPresetSizeMIDIOut,
    keyEditWindowProjectSizeMIDIIn,
    keyEditWindowProjectSizeMIDIOut,
    keyLastProjectDir
}
