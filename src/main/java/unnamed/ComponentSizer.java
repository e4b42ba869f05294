package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * Size and placement helpers for components and windows.
 */
public final class ComponentSizer {
    private ComponentSizer() {
    }

    /** Sizes the window to its content. */
    public static void fitSize(Window w) {
        w.pack();
    }

    /** Sizes the window to its content, but not larger than the screen. */
    public static void fit(Window w) {
        w.pack();
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        w.setSize(Math.min(w.getWidth(), screen.width), Math.min(w.getHeight(), screen.height));
    }

    /** A label stretches in width but keeps its preferred height. */
    public static void fitLabel(JComponent label) {
        label.setMaximumSize(new Dimension(Integer.MAX_VALUE, label.getPreferredSize().height));
        label.setAlignmentX(Component.LEFT_ALIGNMENT);
    }

    /** Centres a window over its owner, or on the screen. */
    public static void placeOnScreen(Component c) {
        Window w = (Window) c;
        w.setLocationRelativeTo(w.getOwner());
    }

    /** Fixes the preferred and maximum size. */
    public static void setSize(JComponent c, int width, int height) {
        Dimension d = new Dimension(width, height);
        c.setPreferredSize(d);
        c.setMaximumSize(d);
    }

    /** Fixes the preferred and maximum height. */
    public static void setHeight(JComponent c, int height) {
        c.setPreferredSize(new Dimension(c.getPreferredSize().width, height));
        c.setMaximumSize(new Dimension(c.getMaximumSize().width, height));
    }

    /** Rounds the preferred width up to the next 100 px, so such components line up in columns. */
    public static void matchWidth(JComponent c) {
        Dimension d = c.getPreferredSize();
        c.setPreferredSize(new Dimension((d.width / 100 + 1) * 100, d.height));
    }

    /** Sets the text only if it differs, so no needless document events are fired. */
    public static void setTextValue(JTextField field, String text) {
        if (!field.getText().equals(text)) {
            field.setText(text);
        }
    }

    /** Lays out the component again, and the given number of its parents. */
    public static void refreshLayout(Component c, int levels) {
        for (int i = 0; c != null && i <= levels; i++, c = c.getParent()) {
            c.invalidate();
            c.validate();
            c.repaint();
        }
    }

    /** Runs r once on the event thread after ms milliseconds. */
    public static void runDelayed(Runnable r, int ms) {
        Timer t = new Timer(ms, e -> r.run());
        t.setRepeats(false);
        t.start();
    }
}
