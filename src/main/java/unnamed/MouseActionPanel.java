package unnamed;

import com.selrimex.mt.jni.MtActionType;
import com.selrimex.mt.jni.TTransMouseAction;
import com.selrimex.mt.swing.TranslatorSelection;

/**
 * Edits an outgoing mouse action: whether the event is injected into a target window, and that
 * window's identifier. Every edit is saved at once.
 */
public class MouseActionPanel extends ActionEditPanel {
    private TargetWindowPanel targetPanel;

    public MouseActionPanel() {
        // outgoing only action
        super(false);
    }

    @Override
    public final MtActionType getActionType() {
        return MtActionType.ttMouse;
    }

    @Override
    public final void createControls() {
        setLayout(new SpacedLayout(3, true, false));
        targetPanel = new TargetWindowPanel(true, this);
        targetPanel.buildUi();
        add(targetPanel);
        targetPanel.setEnabledState(true);
    }

    @Override
    public final void loadAction(Object value) {
        TTransMouseAction action = (TTransMouseAction) value;
        String target = action.getWindowsTargetWindow();
        AppState.getInstance().setEventsEnabled(false);
        targetPanel.updatesEnabled = false;
        try {
            targetPanel.enableCheck.setSelected(target != null && !target.isEmpty());
            ComponentSizer.setTextValue(targetPanel.targetField, target == null ? "" : target);
            targetPanel.updateVisibility(false);
        } finally {
            targetPanel.updatesEnabled = true;
            AppState.getInstance().setEventsEnabled(true);
        }
    }

    @Override
    public final void loadCachedValues() {
        targetPanel.resetPanel();
    }

    /** Stores the target text; while injection is off an empty target is stored. */
    @Override
    public final void apply() {
        if (!AppState.getInstance().isEventsEnabled() || !targetPanel.updatesEnabled) {
            return;
        }
        TranslatorSelection sel = TranslatorSelection.getInstance();
        if (!sel.isValid()) {
            return;
        }
        TTransMouseAction action = new TTransMouseAction();
        action.init(sel.presetIndex, sel.translatorIndex, false);
        targetPanel.applyWindowTarget(action);
        AppState.getInstance().setModified(true);
        Dialogs.clearError();
    }
}
