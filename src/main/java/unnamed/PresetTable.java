package unnamed;

import com.selrimex.mt.jni.PresetJNI;
import com.selrimex.mt.swing.TranslatorSelection;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

/**
 * The presets of the project: column 0 the active checkbox, column 1 the name. Selecting a preset
 * fills the TranslatorTable with its translators.
 */
public class PresetTable extends JTable implements ActionTarget {
    private static PresetTable instance;

    private final Model model;

    /** While set, selection changes made here are not reported; the caller reports them. */
    private boolean quiet;

    public static PresetTable getInstance() {
        if (instance == null) {
            instance = new PresetTable();
        }
        return instance;
    }

    private PresetTable() {
        super(new Model());
        model = (Model) getModel();
        setUp(this);
        getSelectionModel().addListSelectionListener(e -> {
            if (!quiet && !e.getValueIsAdjusting()) {
                presetSelected();
            }
        });
    }

    @Override
    public Point getPopupLocation(MouseEvent event) {
        return popupAt(this, event);
    }

    /** The open cell editor of a rename gets the focus with its text selected. */
    public static void setEditorComponent(Component editor) {
        if (editor != null) {
            editor.requestFocusInWindow();
            if (editor instanceof JTextComponent) {
                ((JTextComponent) editor).selectAll();
            }
        }
    }

    public int rowCount() {
        return getRowCount();
    }

    public String presetNameAt(int row) {
        return PresetJNI.getPresetName(row);
    }

    /** Re-reads the rows between a and b (either order), or all rows if the count changed. */
    public void updateRows(int a, int b) {
        model.update(a, b);
    }

    /** Re-reads all presets; the selection is cleared. */
    public void rebuildModel() {
        model.reload();
    }

    /** Removes the row of a preset the engine has deleted. */
    public void removePresetRow(int row) {
        model.removed(row);
    }

    /** Adds the rows a to b to the selection. */
    public void setSelectionRange(int a, int b) {
        if (inRange(this, a) && inRange(this, b)) {
            addRowSelectionInterval(a, b);
        }
    }

    public void scrollToRow(int row) {
        if (inRange(this, row)) {
            scrollRectToVisible(getCellRect(row, 0, true));
        }
    }

    public void selectRows(int from, int to, boolean translatorFocus) {
        selectRows(from, to, translatorFocus, -1);
    }

    /**
     * Selects the presets from..to; with translatorFocus the translator list gets the focus. A
     * translatorRow of 0 or more selects that translator of the preset.
     */
    public void selectRows(int from, int to, boolean translatorFocus, int translatorRow) {
        selectRowRange(from, to);
        scrollToRow(to);
        TranslatorTable translators = TranslatorTable.getInstance();
        if (translatorFocus) {
            translators.requestFocusInWindow();
        }
        if (translatorRow >= 0) {
            translators.selectRows(translatorRow, translatorRow);
        }
    }

    /** Selects the presets a..b (-1: none) and reports the selection. */
    public void selectRowRange(int a, int b) {
        setRows(a, b);
        presetSelected();
    }

    /** Inserts a new preset at row and selects it; its translator list is empty. */
    public void selectPresetRow(int row) {
        row = Math.max(0, Math.min(row, PresetJNI.getPresetCount()));
        PresetJNI.addPreset(row, "New Preset");
        model.inserted(row);
        AppState.getInstance().setModified(true);
        selectRows(row, row, false);
    }

    /** Clears the selection without reporting it. */
    void clearQuietly() {
        setRows(-1, -1);
    }

    private void setRows(int a, int b) {
        boolean was = quiet;
        quiet = true;
        try {
            selectInterval(this, a, b);
        } finally {
            quiet = was;
        }
    }

    /**
     * The lead selected preset becomes the selected one: the translator list shows its
     * translators, and PRESET_SELECTED is fired.
     */
    private void presetSelected() {
        TranslatorSelection.getInstance().select(leadRow(this), -1);
        TranslatorTable.getInstance().reload();
        AppState.getInstance().presetType = PresetType.PRESET;
        ProjectTable.getInstance().showSelection();
        AppState.getInstance().fire(PresetEvent.PRESET_SELECTED);
    }

    // ---- shared with TranslatorTable

    /** The common set-up of the preset and translator lists. */
    static void setUp(JTable table) {
        // keys go to the Edit and global actions; a rename starts with F2 or a double click
        table.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), "none");
        table.setShowGrid(false);
        table.setFillsViewportHeight(true);
        table.getTableHeader().setReorderingAllowed(false);
        TableColumn check = table.getColumnModel().getColumn(0);
        check.setPreferredWidth(30);
        check.setMaxWidth(40);
        EditActions.bindKeys((ActionTarget) table);
        table.setComponentPopupMenu(ProjectTable.refreshAfter(EditActions.createPopupMenu()));
        table.getModel().addTableModelListener(e -> ProjectTable.refreshLater());
        table.addFocusListener(ProjectTable.FOCUS);
    }

    /** The popup menu opened with the mouse works on the row under it. */
    static Point popupAt(JTable table, MouseEvent e) {
        int row = e == null ? -1 : table.rowAtPoint(e.getPoint());
        if (row >= 0 && !table.isRowSelected(row)) {
            table.requestFocusInWindow();
            table.changeSelection(row, 1, false, false);
        }
        return null;
    }

    /** @return the lead selected row, else the first selected row, or -1 */
    static int leadRow(JTable table) {
        int lead = table.getSelectionModel().getLeadSelectionIndex();
        if (inRange(table, lead) && table.isRowSelected(lead)) {
            return lead;
        }
        return table.getSelectedRow();
    }

    static boolean inRange(JTable table, int row) {
        return row >= 0 && row < table.getRowCount();
    }

    /** Selects rows a..b, limited to the rows there are; -1 clears the selection. */
    static void selectInterval(JTable table, int a, int b) {
        int last = table.getRowCount() - 1;
        if (a < 0 || b < 0 || last < 0) {
            table.clearSelection();
        } else {
            table.setRowSelectionInterval(Math.min(a, last), Math.min(b, last));
        }
    }

    /**
     * Rows read from the engine. The row count is kept, so that inserted and removed rows can be
     * told to the table.
     */
    abstract static class RowModel extends AbstractTableModel {
        private int rows;

        /** @return the row count in the engine */
        abstract int count();

        @Override
        public int getRowCount() {
            return rows;
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return column == 0 ? Boolean.class : String.class;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return true;
        }

        void reload() {
            rows = count();
            fireTableDataChanged();
        }

        void update(int a, int b) {
            if (rows != count()) {
                reload();
            } else if (rows > 0) {
                int from = Math.max(0, Math.min(a, b));
                int to = Math.min(rows - 1, Math.max(a, b));
                if (from <= to) {
                    fireTableRowsUpdated(from, to);
                }
            }
        }

        void inserted(int row) {
            rows = count();
            fireTableRowsInserted(row, row);
        }

        void removed(int row) {
            if (row >= 0 && row < rows) {
                rows--;
                fireTableRowsDeleted(row, row);
            }
        }

        /** @return false for an empty name, which leaves the old name */
        static boolean isName(Object value) {
            return value != null && !value.toString().trim().isEmpty();
        }
    }

    private static final class Model extends RowModel {
        Model() {
            reload();
        }

        @Override
        int count() {
            return PresetJNI.getPresetCount();
        }

        @Override
        public String getColumnName(int column) {
            return column == 0 ? "On" : "Preset";
        }

        @Override
        public Object getValueAt(int row, int column) {
            return column == 0 ? (Object) PresetJNI.isPresetActive(row) : PresetJNI.getPresetName(row);
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            if (column == 0) {
                PresetJNI.setPresetActive(row, Boolean.TRUE.equals(value));
            } else if (isName(value)) {
                PresetJNI.setPresetName(row, value.toString().trim());
            } else {
                return;
            }
            AppState.getInstance().setModified(true);
            fireTableCellUpdated(row, column);
        }
    }
}
