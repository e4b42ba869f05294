/*
 * The dialogs showMessage can build; each constant selects text, title, buttons and any don't-show
 * preference there.
 */
package unnamed;

public enum MessageKind {
	logInfo,
	exitQuestion,
	exitOrMinimizeQuestion,
	savedInfo,
	savedInfoNoPorts,
	overrideFileQuestion,
	saveProjectQuestion,
	saveExistingProjectQuestion,
	deletePresetQuestion,
	deleteSelectedPresetQuestion,
	deleteTranslatorQuestion,
	deleteSelectedTranslatorsQuestion,
	undefinedExceptionInfo,
	adjustVirtualMIDIPortsQuestion;
}
