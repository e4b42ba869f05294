package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * An action of a group; performing it hands it to the group's ActionHandler with its index.
 */
public class ActionItem extends AbstractAction {
    public final int index;
    private final ActionHandler handler;

    public ActionItem(ActionHandler handler, int index, String label, ActionIcon icon, String desc,
            KeyStroke accKey) {
        super(label, icon);
        this.handler = handler;
        this.index = index;
        putValue(SHORT_DESCRIPTION, desc);
        putValue(ACCELERATOR_KEY, accKey);
    }

    public JMenuItem createMenuItem() {
        return new JMenuItem(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        handler.actionPerformed(this, e);
    }
}
