package unnamed;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A thin horizontal line between sections.
 */
public class DividerPanel extends JPanel {
    public DividerPanel() {
        setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));
        setOpaque(false);
        setAlignmentX(LEFT_ALIGNMENT);
        setPreferredSize(new Dimension(10, 1));
        setMaximumSize(new Dimension(Integer.MAX_VALUE, 1));
    }
}
