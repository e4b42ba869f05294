package unnamed;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Makes the panels and size adjustments the editors share.
 */
public final class PanelFactory {
    private PanelFactory() {
    }

    /**
     * A transparent row panel (SpacedLayout row).
     * @param fill children take the full row height
     */
    public static JPanel createPanel(int gap, boolean fill, boolean useAlignment) {
        JPanel panel = new JPanel(new SpacedLayout(gap, fill, useAlignment, true));
        panel.setOpaque(false);
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        return panel;
    }

    /** Ends a column of sections: the space left stays empty at the bottom. */
    public static void finishLayout(Container panel) {
        panel.add(Box.createVerticalGlue());
    }

    /** The component grows no larger than its preferred size. */
    public static void fitToPreferredSize(JComponent c) {
        c.setMaximumSize(c.getPreferredSize());
    }

    /** The component's height stays its preferred height. */
    public static void fixHeight(JComponent c) {
        ComponentSizer.setHeight(c, c.getPreferredSize().height);
    }
}
