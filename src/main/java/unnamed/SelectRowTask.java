package unnamed;

import com.selrimex.mt.jni.TranslatorJNI;
import com.selrimex.mt.swing.TranslatorSelection;

/**
 * Add Translator: inserts a new translator at a row of the selected preset and selects it.
 */
public final class SelectRowTask implements Runnable {
    private final int row;

    public SelectRowTask(int row) {
        this.row = row;
    }

    @Override
    public void run() {
        TranslatorSelection selection = TranslatorSelection.getInstance();
        if (!selection.hasPreset()) {
            return;
        }
        int preset = selection.presetRow;
        int at = Math.max(0, Math.min(row, TranslatorJNI.getTranslatorCount(preset)));
        TranslatorJNI.addTranslator(preset, at, "New Translator");
        AppState.getInstance().setModified(true);
        TranslatorTable table = TranslatorTable.getInstance();
        table.updateRows(at, at);
        table.requestFocusInWindow();
        table.selectRows(at, at);
        ProjectTable.getInstance().getModel().treeModel.refresh();
    }
}
