package unnamed;

/**
 * Runs after a new preset is selected: shows its translators in the lists and the outline and
 * fires PRESET_SELECTED.
 */
public final class PresetRefreshTask implements Runnable {

    @Override
    public void run() {
        TranslatorTable.getInstance().reload();
        ProjectTable.getInstance().getModel().treeModel.refresh();
        AppState.getInstance().fire(PresetEvent.PRESET_SELECTED);
    }
}
