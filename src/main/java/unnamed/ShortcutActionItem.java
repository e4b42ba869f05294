package unnamed;

import javax.swing.KeyStroke;

/**
 * An ActionItem whose keys EditActions.bindKeys puts into a target's input and action maps, under
 * actionKey; altKeyStroke is a second key for it.
 */
public class ShortcutActionItem extends ActionItem {
    public final String actionKey;
    public final KeyStroke altKeyStroke;

    public ShortcutActionItem(ActionHandler handler, int index, String label, ActionIcon icon,
            String desc, String actionKey, KeyStroke accKey, KeyStroke altKey) {
        super(handler, index, label, icon, desc, accKey);
        this.actionKey = actionKey;
        this.altKeyStroke = altKey;
    }
}
