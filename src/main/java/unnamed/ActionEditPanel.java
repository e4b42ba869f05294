package unnamed;

import com.selrimex.mt.jni.MtActionType;

import java.awt.Container;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Base of the panels that edit one side (incoming or outgoing) of a translator's action. The
 * host calls buildControls once, then displayAction, resetAction and applyAction; by default
 * these hand on to createControls, loadAction, loadCachedValues and apply.
 */
public abstract class ActionEditPanel extends JPanel {
    private final boolean incoming;

    public ActionEditPanel(boolean incoming) {
        this.incoming = incoming;
    }

    /** True if this panel edits the incoming side. */
    public boolean isIncoming() {
        return incoming;
    }

    /** The action type this panel stores. */
    public abstract MtActionType getActionType();

    /** Builds the controls; called once by the host. */
    public void buildControls() {
        createControls();
    }

    /** Fills the controls from an action wrapper the host has initialised. */
    public void displayAction(Object wrapper) {
        loadAction(wrapper);
    }

    /** Shows the remembered values after the user picked this panel's type; stores nothing. */
    public void resetAction() {
        loadCachedValues();
    }

    /** Stores the controls' values as the action of the selected translator. */
    public void applyAction() {
        apply();
    }

    /** Adds the controls; a panel that overrides buildControls leaves this as it is. */
    public void createControls() {
    }

    /** Fills the controls from the wrapper; a panel that overrides displayAction leaves this. */
    public void loadAction(Object value) {
    }

    /** Fills the controls with remembered values; a panel that overrides resetAction leaves this. */
    public void loadCachedValues() {
    }

    /** Stores the controls' values; a panel that overrides applyAction leaves this. */
    public void apply() {
    }

    /** The controls changed their size or visibility: lays out the editor hosting this panel again. */
    public void notifyChanged() {
        Container host = SwingUtilities.getAncestorOfClass(EditorPanel.class, this);
        if (host == null) {
            host = this;
        }
        host.revalidate();
        host.repaint();
    }
}
