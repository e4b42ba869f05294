package unnamed;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * An editor shown in the properties view of Workspace: one for the project, one for presets, one
 * for translators. It follows the selection as a StateListener.
 */
public abstract class EditorPanel extends JPanel implements StateListener {

    protected EditorPanel() {
        setFocusTraversalPolicyProvider(true);
        AppState.getInstance().addListener(this);
    }

    /**
     * Moves the focus to the editor's first control that takes it.
     * @return true if a control took the focus
     */
    public boolean activate() {
        Component c = getFocusTraversalPolicy().getFirstComponent(this);
        return c != null && c.requestFocusInWindow();
    }

    /** Shows the tab with that index; editors without tabs ignore it. */
    public void openTab(int index) {
    }
}
