package unnamed;

import java.awt.FlowLayout;

/**
 * A row of buttons at their preferred sizes.
 */
public class ButtonRowLayout extends FlowLayout {
    /**
     * @param align a FlowLayout alignment (0 = left)
     */
    public ButtonRowLayout(int align, int hgap, int vgap) {
        super(align, hgap, vgap);
    }
}
