package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashSet;
import java.util.Set;

/**
 * Lays out the visible children in one column (or, for PanelFactory rows, one row) with a gap
 * between them, each at its preferred size along that axis. Children added with the constraint
 * "variable" share the space left along a row; in a column they take the full width.
 */
public class SpacedLayout implements LayoutManager2 {
    private final int gap;
    private final boolean fill;
    private final boolean useAlignment;
    private final boolean horizontal;
    private final Set<Component> variable = new HashSet<>();

    /** A column without gaps whose children take the full width. */
    public SpacedLayout() {
        this(0, true, false);
    }

    /**
     * A column.
     * @param fill children take the full width (up to their maximum)
     * @param useAlignment place narrower children by their alignmentX; otherwise at the left
     */
    public SpacedLayout(int gap, boolean fill, boolean useAlignment) {
        this(gap, fill, useAlignment, false);
    }

    /**
     * @param horizontal a row; fill then means the full height, and useAlignment the alignmentY
     */
    public SpacedLayout(int gap, boolean fill, boolean useAlignment, boolean horizontal) {
        this.gap = gap;
        this.fill = fill;
        this.useAlignment = useAlignment;
        this.horizontal = horizontal;
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        if ("variable".equals(constraints)) {
            variable.add(comp);
        }
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        addLayoutComponent(comp, name);
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        variable.remove(comp);
    }

    private int along(Dimension d) {
        return horizontal ? d.width : d.height;
    }

    private int across(Dimension d) {
        return horizontal ? d.height : d.width;
    }

    private Dimension size(Container parent, boolean minimum) {
        int a = 0, c = 0, n = 0;
        for (Component comp : parent.getComponents()) {
            if (!comp.isVisible()) {
                continue;
            }
            Dimension d = minimum ? comp.getMinimumSize() : comp.getPreferredSize();
            a += along(d);
            c = Math.max(c, across(d));
            n++;
        }
        a += Math.max(0, n - 1) * gap;
        Insets in = parent.getInsets();
        return horizontal ? new Dimension(a + in.left + in.right, c + in.top + in.bottom)
                : new Dimension(c + in.left + in.right, a + in.top + in.bottom);
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, false);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, true);
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int width = parent.getWidth() - in.left - in.right;
        int height = parent.getHeight() - in.top - in.bottom;
        int space = horizontal ? width : height;
        int crossSpace = horizontal ? height : width;
        int variables = 0, used = 0, n = 0;
        for (Component comp : parent.getComponents()) {
            if (comp.isVisible()) {
                used += along(comp.getPreferredSize());
                n++;
                if (variable.contains(comp)) {
                    variables++;
                }
            }
        }
        used += Math.max(0, n - 1) * gap;
        // in a row, the variable children share what is left
        int extra = horizontal && variables > 0 ? Math.max(0, space - used) / variables : 0;
        int pos = horizontal ? in.left : in.top;
        for (Component comp : parent.getComponents()) {
            if (!comp.isVisible()) {
                continue;
            }
            Dimension pref = comp.getPreferredSize();
            Dimension max = comp.getMaximumSize();
            boolean var = variable.contains(comp);
            int a = along(pref) + (var ? extra : 0);
            if (horizontal && var) {
                a = Math.min(a, Math.max(along(max), along(pref)));
            }
            int c = fill || (var && !horizontal) ? Math.min(crossSpace, across(max)) : Math.min(crossSpace, across(pref));
            c = Math.max(c, Math.min(crossSpace, across(comp.getMinimumSize())));
            float align = horizontal ? comp.getAlignmentY() : comp.getAlignmentX();
            int offset = useAlignment || horizontal ? (int) ((crossSpace - c) * (useAlignment ? align : 0.5f)) : 0;
            if (horizontal) {
                comp.setBounds(pos, in.top + offset, a, c);
            } else {
                comp.setBounds(in.left + offset, pos, c, a);
            }
            pos += a + gap;
        }
    }

    @Override
    public float getLayoutAlignmentX(Container target) {
        return 0f;
    }

    @Override
    public float getLayoutAlignmentY(Container target) {
        return 0f;
    }

    @Override
    public void invalidateLayout(Container target) {
    }
}
