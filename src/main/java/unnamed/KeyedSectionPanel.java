package unnamed;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A grip under a component: dragging it changes the component's height, which is kept in the
 * preferences under the key and restored when the grip is made.
 */
public class KeyedSectionPanel extends JPanel {
    private final JComponent associate;
    private final PreferenceKey key;
    private int dragStartY;
    private int startHeight;

    /**
     * @param anchor where the grip sits; UNDER_ASSOCIATE puts it under the component
     * @param gripHeight height of the grip in pixels
     */
    public KeyedSectionPanel(JComponent associate, LayoutAnchor anchor, int gripHeight, PreferenceKey key) {
        this.associate = associate;
        this.key = key;
        setOpaque(false);
        setAlignmentX(LEFT_ALIGNMENT);
        setCursor(Cursor.getPredefinedCursor(anchor == LayoutAnchor.UNDER_ASSOCIATE
                ? Cursor.S_RESIZE_CURSOR : Cursor.N_RESIZE_CURSOR));
        setPreferredSize(new Dimension(10, gripHeight));
        setMaximumSize(new Dimension(Integer.MAX_VALUE, gripHeight));
        int stored = PreferenceStore.getInstance().getInt(key, -1);
        if (stored > 0) {
            setAssociateHeight(stored);
        }
        MouseAdapter drag = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                dragStartY = e.getYOnScreen();
                startHeight = associate.getHeight();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                setAssociateHeight(Math.max(20, startHeight + e.getYOnScreen() - dragStartY));
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                PreferenceStore.getInstance().put(key, associate.getPreferredSize().height);
            }
        };
        addMouseListener(drag);
        addMouseMotionListener(drag);
    }

    private void setAssociateHeight(int height) {
        associate.setPreferredSize(new Dimension(associate.getPreferredSize().width, height));
        ComponentSizer.refreshLayout(associate, 3);
    }
}
