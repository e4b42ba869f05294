package com.selrimex.mt.swing.lookAndFeel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

/**
 * Text area that marks the line with the caret by a light background while it has the focus.
 */
public class LineHighlightTextArea extends JTextArea {
    private static final Color HIGHLIGHT = new Color(232, 242, 254);

    public LineHighlightTextArea() {
        addCaretListener(e -> repaint());
    }

    @Override
    protected void paintComponent(Graphics g) {
        boolean opaque = isOpaque();
        if (opaque) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        if (hasFocus()) {
            try {
                Rectangle r = modelToView2D(getCaretPosition()).getBounds();
                g.setColor(HIGHLIGHT);
                g.fillRect(0, r.y, getWidth(), r.height);
            } catch (BadLocationException e) {
                // no line to mark
            }
        }
        // the background is painted above, so the text is painted without it
        setOpaque(false);
        super.paintComponent(g);
        setOpaque(opaque);
    }
}
