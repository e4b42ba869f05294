package unnamed;

import com.selrimex.mt.jni.TranslatorJNI;
import com.selrimex.mt.swing.TranslatorSelection;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * The translators of the selected preset: column 0 the enabled checkbox, column 1 the name.
 */
public class TranslatorTable extends JTable implements ActionTarget {
    private static TranslatorTable instance;

    private final Model model;

    /** While set, selection changes made here are not reported; the caller reports them. */
    private boolean quiet;

    public static TranslatorTable getInstance() {
        if (instance == null) {
            instance = new TranslatorTable();
        }
        return instance;
    }

    private TranslatorTable() {
        super(new Model());
        model = (Model) getModel();
        PresetTable.setUp(this);
        getSelectionModel().addListSelectionListener(e -> {
            if (!quiet && !e.getValueIsAdjusting()) {
                translatorSelected();
            }
        });
    }

    @Override
    public Point getPopupLocation(MouseEvent event) {
        return PresetTable.popupAt(this, event);
    }

    public int rowCount() {
        return getRowCount();
    }

    public String translatorNameAt(int row) {
        return TranslatorJNI.getTranslatorName(model.preset, row);
    }

    /** Re-reads the rows between a and b (either order), or all rows if the count changed. */
    public void updateRows(int a, int b) {
        model.update(a, b);
    }

    public void refreshRow(int row) {
        model.update(row, row);
    }

    /** Re-reads the translators of the selected preset; the selection is cleared. */
    public void rebuildModel() {
        model.preset = TranslatorSelection.getInstance().presetRow;
        model.reload();
    }

    /** Removes the row of a translator the engine has deleted. */
    public void removeRow(int row) {
        model.removed(row);
    }

    /** Shows no translators, until a preset is selected. */
    public void clearTable() {
        boolean was = quiet;
        quiet = true;
        try {
            model.preset = -1;
            model.reload();
        } finally {
            quiet = was;
        }
    }

    /** Adds the rows a to b to the selection. */
    public void setSelectionRange(int a, int b) {
        if (PresetTable.inRange(this, a) && PresetTable.inRange(this, b)) {
            addRowSelectionInterval(a, b);
        }
    }

    public void scrollToRow(int row) {
        if (PresetTable.inRange(this, row)) {
            scrollRectToVisible(getCellRect(row, 0, true));
        }
    }

    /** Selects the translators a..b (-1: none), reports the selection and shows row b. */
    public void selectRows(int a, int b) {
        selectRowRange(a, b);
        scrollToRow(b);
    }

    /** Selects the translators a..b (-1: none) and reports the selection. */
    public void selectRowRange(int a, int b) {
        setRows(a, b);
        translatorSelected();
    }

    /**
     * Selects one translator, or none for row -1, and reports the selection.
     * @param scroll show the row
     * @param column the column that gets the lead, -1 to keep it
     */
    public void selectRowAt(int row, boolean scroll, int column) {
        selectRowRange(row, row);
        if (column >= 0 && column < getColumnCount()) {
            getColumnModel().getSelectionModel().setSelectionInterval(column, column);
        }
        if (scroll) {
            scrollToRow(row);
        }
    }

    /** Shows the translators of the selected preset, without reporting a selection. */
    void reload() {
        boolean was = quiet;
        quiet = true;
        try {
            model.preset = TranslatorSelection.getInstance().presetRow;
            model.reload();
        } finally {
            quiet = was;
        }
    }

    private void setRows(int a, int b) {
        boolean was = quiet;
        quiet = true;
        try {
            PresetTable.selectInterval(this, a, b);
        } finally {
            quiet = was;
        }
    }

    /**
     * The lead selected translator becomes the selected one and TRANSLATOR_SELECTED is fired;
     * with none selected the preset is the selected level again.
     */
    private void translatorSelected() {
        int row = PresetTable.leadRow(this);
        TranslatorSelection.getInstance().select(model.preset, row);
        AppState.getInstance().presetType = row < 0 ? PresetType.PRESET : PresetType.TRIGGER;
        ProjectTable.getInstance().showSelection();
        AppState.getInstance().fire(row < 0 ? PresetEvent.PRESET_SELECTED : PresetEvent.TRANSLATOR_SELECTED);
    }

    private static final class Model extends PresetTable.RowModel {
        int preset = -1;

        @Override
        int count() {
            return preset < 0 ? 0 : TranslatorJNI.getTranslatorCount(preset);
        }

        @Override
        public String getColumnName(int column) {
            return column == 0 ? "On" : "Translator";
        }

        @Override
        public Object getValueAt(int row, int column) {
            return column == 0 ? (Object) TranslatorJNI.isTranslatorEnabled(preset, row)
                    : TranslatorJNI.getTranslatorName(preset, row);
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            if (column == 0) {
                TranslatorJNI.setTranslatorEnabled(preset, row, Boolean.TRUE.equals(value));
            } else if (isName(value)) {
                TranslatorJNI.setTranslatorName(preset, row, value.toString().trim());
            } else {
                return;
            }
            AppState.getInstance().setModified(true);
            fireTableCellUpdated(row, column);
            // the translator editor shows the name and the enabled state too
            TranslatorSelection selection = TranslatorSelection.getInstance();
            if (AppState.getInstance().presetType == PresetType.TRIGGER && selection.presetRow == preset
                    && selection.translatorRow == row) {
                AppState.getInstance().fire(PresetEvent.TRANSLATOR_SELECTED);
            }
        }
    }
}
