package unnamed;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A label whose text is HTML; a wrapping label breaks its lines at a fixed width.
 */
public class HtmlLabel extends JLabel {
    private final boolean wrap;

    public HtmlLabel() {
        this("");
    }

    public HtmlLabel(String text) {
        this(false, false, text);
    }

    /** @param horizontalAlignment a SwingConstants alignment, such as 0 = centre */
    public HtmlLabel(String text, int horizontalAlignment) {
        this(text);
        setHorizontalAlignment(horizontalAlignment);
        setAlignmentX(CENTER_ALIGNMENT);
    }

    /**
     * @param wrap break lines at about 400 px
     * @param leftAligned text and label align at the left
     */
    public HtmlLabel(boolean wrap, boolean leftAligned, String text) {
        this.wrap = wrap;
        if (leftAligned) {
            setHorizontalAlignment(SwingConstants.LEFT);
            setAlignmentX(LEFT_ALIGNMENT);
        }
        setText(text);
    }

    @Override
    public void setText(String text) {
        if (text == null || text.isEmpty() || text.startsWith("<html>")) {
            super.setText(text);
        } else {
            super.setText(wrap ? "<html><body style='width:400px'>" + text + "</body></html>"
                    : "<html>" + text + "</html>");
        }
    }
}
