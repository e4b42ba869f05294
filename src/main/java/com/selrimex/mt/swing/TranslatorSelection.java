package com.selrimex.mt.swing;

import com.selrimex.mt.jni.TranslatorJNI;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

import javax.swing.SwingUtilities;

import unnamed.PresetTable;
import unnamed.PresetType;
import unnamed.ProjectTable;
import unnamed.TranslatorTable;
import unnamed.AppState;

/**
 * What is selected: the preset (presetIndex and presetRow hold the same value, -1 for none), the
 * translator of that preset (translatorIndex and translatorRow likewise), the engine id of that
 * translator (0 for none) and the side its editor shows (mode: 0 incoming, 1 outgoing). The lists
 * set it through select.
 */
public final class TranslatorSelection {
    private static final TranslatorSelection INSTANCE = new TranslatorSelection();

    public int presetIndex = -1;
    public int presetRow = -1;
    public int translatorIndex = -1;
    public int translatorRow = -1;
    public int translatorId = 0;
    public int mode = 0;

    private TranslatorSelection() {
    }

    public static TranslatorSelection getInstance() {
        return INSTANCE;
    }

    /** Sets the selected preset and translator rows (-1 for none); the id is read from the engine. */
    public void select(int preset, int translator) {
        presetIndex = presetRow = preset;
        translatorIndex = translatorRow = preset < 0 ? -1 : translator;
        translatorId = translatorIndex < 0 ? 0 : TranslatorJNI.getTranslatorId(preset, translator);
    }

    public boolean hasPreset() {
        return presetIndex >= 0;
    }

    public boolean hasTranslator() {
        return hasPreset() && translatorIndex >= 0;
    }

    /** A translator is selected, so its actions can be edited. */
    public boolean isValid() {
        return hasTranslator() && translatorId != 0;
    }

    /** A preset is selected. */
    public boolean hasSelection() {
        return hasPreset();
    }

    public boolean hasTranslatorSelection() {
        return hasTranslator() && TranslatorTable.getInstance().getSelectedRowCount() > 0;
    }

    public boolean isMultiPreset() {
        return PresetTable.getInstance().getSelectedRowCount() > 1;
    }

    public boolean isMultiTranslator() {
        return TranslatorTable.getInstance().getSelectedRowCount() > 1;
    }

    /** @return the last selected preset row, or -1 */
    public int lastPresetRow() {
        int[] rows = PresetTable.getInstance().getSelectedRows();
        return rows.length == 0 ? -1 : rows[rows.length - 1];
    }

    /** @return the last selected translator row, or -1 */
    public int lastTranslatorRow() {
        int[] rows = TranslatorTable.getInstance().getSelectedRows();
        return rows.length == 0 ? -1 : rows[rows.length - 1];
    }

    /** The project outline has the focus. */
    public boolean isProjectSelected() {
        return isProjectFocused();
    }

    /** The preset list has the focus, or the preset level was chosen last. */
    public boolean isPresetSelected() {
        return isPresetListFocused()
                || (AppState.getInstance().presetType == PresetType.PRESET && !isTranslatorListFocused());
    }

    /** The translator list has the focus, or the translator level was chosen last. */
    public boolean isTranslatorSelected() {
        return isTranslatorListFocused()
                || (AppState.getInstance().presetType == PresetType.TRIGGER && !isPresetListFocused());
    }

    public boolean isProjectFocused() {
        return hasFocusIn(ProjectTable.getInstance());
    }

    public boolean isPresetListFocused() {
        return hasFocusIn(PresetTable.getInstance());
    }

    public boolean isTranslatorListFocused() {
        return hasFocusIn(TranslatorTable.getInstance());
    }

    private static boolean hasFocusIn(Component c) {
        Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        return owner != null && (owner == c || SwingUtilities.isDescendingFrom(owner, c));
    }
}
