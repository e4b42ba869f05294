package unnamed;

import com.selrimex.mt.jni.TranslatorJNI;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.MidiTranslator;
import com.selrimex.mt.swing.TranslatorSelection;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Holds all global actions and their shortcuts (hotkeys).
 */
public final class GlobalActions implements ActionHandler {
    // List of all actions; created on the first call to installAccelerators().
    private static ActionItem[] actions;

    // Singleton instance
    private final static GlobalActions INSTANCE = new GlobalActions();

    // Prevent external instantiation
    private GlobalActions() { }


    /** Registers an action in the specified slot in the list. */
    private final static void register(GlobalActionId actionId, KeyStroke accKey) {
        // The enum's index is the array slot, so each id owns exactly one entry; registering the
        // same id again replaces the earlier item.
        int slot = actionId.index;
        // The enum constant's name is used as the action name; these hotkey-only actions get no
        // icon or description.
        String name = actionId.name();
        String desc = null;
        ActionIcon icon = null;
        ActionItem item = new ActionItem(INSTANCE, slot, name, icon, desc, accKey);
        actions[slot] = item;
    }

    /** Adds all global accelerator keys to the given component. */
    public static void installAccelerators(JComponent mainFrame) {
        // The array is built only once; later calls skip registration and bind the same ActionItem
        // objects into another component's maps.
        if (actions == null) {
            // Has not been created yet; create them here:
            actions = new ActionItem[GlobalActionId.COUNT];

            // Shortcut+N and Shortcut+M step through translators; adding Shift steps through
            // presets instead.
            register(GlobalActionId.nextTranslator, KeyStroke.getKeyStroke(
                    KeyEvent.VK_N, ActionResources.SHORTCUT_MASK));
            register(GlobalActionId.prevTranslator, KeyStroke.getKeyStroke(
                    KeyEvent.VK_M, ActionResources.SHORTCUT_MASK));
            register(GlobalActionId.nextPreset, KeyStroke.getKeyStroke(
                    KeyEvent.VK_N, ActionResources.SHORTCUT_MASK | KeyEvent.SHIFT_DOWN_MASK));
            register(GlobalActionId.prevPreset, KeyStroke.getKeyStroke(
                    KeyEvent.VK_M, ActionResources.SHORTCUT_MASK | KeyEvent.SHIFT_DOWN_MASK));

            register(GlobalActionId.focusProject, KeyStroke.getKeyStroke(
                    KeyEvent.VK_0, ActionResources.SHORTCUT_MASK));
            register(GlobalActionId.focusPresetList, KeyStroke.getKeyStroke(
                    KeyEvent.VK_1, ActionResources.SHORTCUT_MASK));
            register(GlobalActionId.focusTranslatorList, KeyStroke.getKeyStroke(
                    KeyEvent.VK_2, ActionResources.SHORTCUT_MASK));

            // F8 alone toggles the log window, while Shortcut+F8 focuses it.
            register(GlobalActionId.toggleLogWindow, KeyStroke.getKeyStroke(
                    KeyEvent.VK_F8, 0x0));
            register(GlobalActionId.focusLogWindow, KeyStroke.getKeyStroke(
                    KeyEvent.VK_F8, ActionResources.SHORTCUT_MASK));
            register(GlobalActionId.cycleSections1, KeyStroke.getKeyStroke(
                    KeyEvent.VK_F6, 0x0));
            register(GlobalActionId.focusProperties, KeyStroke.getKeyStroke(
                    KeyEvent.VK_F7, 0x0));
            // F6 and Alt+back quote are two ids that share the same section cycle in
            // actionPerformed.
            register(GlobalActionId.cycleSections2, KeyStroke.getKeyStroke(
                    KeyEvent.VK_BACK_QUOTE, KeyEvent.ALT_DOWN_MASK));
        }
        // WHEN_IN_FOCUSED_WINDOW lets the keys fire while any component in the window has focus,
        // not only mainFrame itself.
        int cond = JComponent.WHEN_IN_FOCUSED_WINDOW;
        InputMap inputMap = mainFrame.getInputMap(cond);
        ActionMap actionMap = mainFrame.getActionMap();
        for (ActionItem action : actions) {
            // Slots of ids that were never registered stay null.
            if (action == null) continue;
            KeyStroke accelerator = (KeyStroke)action.
                    getValue(Action.ACCELERATOR_KEY);
            if (accelerator == null) continue;  // No accelerator for this item

            // The enum name links the InputMap to the ActionMap; both maps must use the same key
            // for the stroke to reach the action.
            String handlerKey = GlobalActionId.values()[action.index].name();
            // Install Global Accelerator into this GUI component's InputMap
            inputMap.put(accelerator, handlerKey);
            actionMap.put(handlerKey, action);
        }
    }


    /** Runs the assigned action for this global shortcut. */
    @Override
    public final void actionPerformed(ActionItem action, ActionEvent ev) {
        // Any Throwable, including Errors, is logged and shown to the user instead of propagating
        // out of the key handler.
        try {
        switch (GlobalActionId.values()[action.index]) {
        // The translator steps go one translator at a time and cross into neighbouring presets;
        // the preset steps go by whole presets.
        case nextTranslator: moveTranslator(1); break;
        case prevTranslator: moveTranslator(-1); break;
        case nextPreset: moveTranslatorWrapped(1, true); break;
        case prevPreset: moveTranslatorWrapped(-1, true); break;

        case focusProject:
            ProjectTable.getInstance().requestFocusInWindow();
            break;
        case focusPresetList:
            PresetTable.getInstance().requestFocusInWindow();
            break;
        case focusTranslatorList:
            TranslatorTable.getInstance().requestFocusInWindow();
            break;
        case focusEditor:
            // Tries to activate the editor; the boolean result is ignored here.
            isEditorFocusable();
            break;

        case toggleLogWindow: Workspace.showLogWindow(); break;
        case focusProperties:
            Workspace.showProperties(true);
            Workspace.getInstance().getPropertiesView().requestFocusInWindow();
            break;

        // Focus cycles from project list to preset list, translator list and editor, then back to
        // the project list.
        case cycleSections1:
        case cycleSections2:
            TranslatorSelection selection = TranslatorSelection.getInstance();
            // project list -> preset list
            if (selection.isProjectFocused()) {
                PresetTable.getInstance().requestFocusInWindow();
                break;
            }
            // preset list -> translator list
            if (selection.isPresetListFocused()) {
                TranslatorTable.getInstance().requestFocusInWindow();
                break;
            }
            // translator list -> editor, or back to the project list
            if (selection.isTranslatorListFocused()) {
                // When no editor can take focus, the cycle wraps from the translator list straight
                // to the project list.
                if (!isEditorFocusable()) {
                    ProjectTable.getInstance().requestFocusInWindow();
                }
                break;
            }
            // otherwise back to the project list
            ProjectTable.getInstance().requestFocusInWindow();
            break;
        default:
            break;
        }  // End switch
        } catch (Throwable e) {
            // Report unexpected error to the Log window
            String msg = "Error in global actions: " +
                    e.getLocalizedMessage();
            Constants.logError(this.getClass(), msg, e);

            String title = "executing Global|" + action.getValue(Action.NAME) +
                    ": ";
            MidiTranslator.reportError(null, title, e);
        }
    }
    
    /** Tries to activate the editor of the current selection level
     *  (project / preset / trigger).
     *  @return true if the editor could be activated. */
    private boolean isEditorFocusable() {
        // Returns false without any side effect while the main frame is hidden.
        MainFrame mainFrame = MidiTranslator.getInstance().getMainFrame();
        if (!mainFrame.isVisible()) return false;
        AppState state = AppState.getInstance();
        PresetType ptype = state.presetType;
        TranslatorSelection sel = TranslatorSelection.getInstance();

        // Trigger level needs a selected translator and preset level needs a selected preset;
        // project level needs neither.
        if (ptype == PresetType.TRIGGER && !sel.hasTranslator()) {
            return false;
        }
        if (ptype == PresetType.PRESET && !sel.hasPreset()) {
            return false;
        }

        // Also returns false when the editor exists but its own activation fails.
        EditorPanel editor = mainFrame.getEditor(ptype);
        if (editor == null || !editor.isVisible()) return false;
        return editor.activate();
    }


    /** Moves the selection to the previous/next translator, continuing
     *  in the neighbouring non-empty preset. */
    private void moveTranslator(int prevOrNext) {
        // Does nothing while no preset is selected.
        TranslatorSelection sel = TranslatorSelection.getInstance();
        if (!sel.hasPreset()) return;  // No preset selected
        PresetTable presetTable = PresetTable.getInstance();
        final int maxPresetIndex = presetTable.getRowCount();
        TranslatorTable transTable = TranslatorTable.getInstance();
        // For the current preset, the count comes from the table; neighbouring presets are queried
        // through TranslatorJNI.
        int maxTransIndex = transTable.getRowCount();
        int newPreset = sel.presetIndex;
        int newTranslator = sel.translatorIndex + prevOrNext;
        // Example with 3 presets, at preset 0 translator 0: preset 2 is tried first, then 1, and
        // the last translator of the first non-empty one is selected.
        if (newTranslator < 0) {
            // Move to the last translator of the previous non-empty preset
            for (int i = 0; i < maxPresetIndex; i++) {
                newPreset--;
                if (newPreset < 0) newPreset = maxPresetIndex - 1;
                maxTransIndex = TranslatorJNI.getTranslatorCount(newPreset);
                if (maxTransIndex > 0) break;
            }
            // If every preset was empty, maxTransIndex is 0 here and newTranslator becomes -1.
            newTranslator = maxTransIndex - 1;
        }
        else if (newTranslator >= maxTransIndex) {
            // Move to the first translator of the next non-empty preset
            for (int i = 0; i < maxPresetIndex; i++) {
                newPreset++;
                if (newPreset >= maxPresetIndex) newPreset = 0;
                int currMax = TranslatorJNI.getTranslatorCount(newPreset);
                Constants.logDebug(this.getClass(), "NextTranslator: currCount: " + currMax);
                if (currMax > 0) break;
            }
            // The first translator is chosen even if the loop found no non-empty preset.
            newTranslator = 0;
        }

        // a) Select a translator, within the current preset
        if (newPreset == sel.presetIndex) {
            transTable.selectRows(newTranslator, newTranslator);
            return;
        }

        // b) Activate the new preset, with a specific translator selected:
        final boolean newTranslatorFocus = true;
        presetTable.selectRows(newPreset, newPreset, newTranslatorFocus, newTranslator);
    }

    /** Moves the selection to the previous/next preset, wrapping around. */
    private void moveTranslatorWrapped(int prevOrNext, boolean rollover) {
        TranslatorSelection sel = TranslatorSelection.getInstance();
        if (!sel.hasPreset()) return;  // No preset selected
        PresetTable presetTable = PresetTable.getInstance();
        final int maxPresetIndex = presetTable.getRowCount();
        // With no presets the wrap loops below could never finish, since adding or subtracting 0
        // changes nothing.
        if (maxPresetIndex == 0) return;
        // Example with 5 presets: index 0 and step -1 gives 4; index 4 and step +1 gives 0.
        int newPreset = sel.presetIndex + prevOrNext;
        while (newPreset < 0) newPreset += maxPresetIndex;
        while (newPreset >= maxPresetIndex) newPreset -= maxPresetIndex;
        if (newPreset < 0 || newPreset >= maxPresetIndex) return;
        
        final int rowToFocus = -1;  // no translator
        presetTable.selectRows(newPreset, newPreset, true, rowToFocus);
    }

}  // End of class
