package unnamed;

import javax.swing.ImageIcon;

/**
 * The icon of an action, loaded from /icons/NAME.png.
 */
public class ActionIcon extends ImageIcon {
    public ActionIcon(String name) {
        super(IconLoader.load("/icons/" + name + ".png").getImage());
    }
}
