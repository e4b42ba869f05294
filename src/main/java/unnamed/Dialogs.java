package unnamed;

import java.awt.Color;

import javax.swing.JLabel;

/**
 * The message line of the status bar, where the editors show an error or a warning.
 */
public final class Dialogs {
    private static final JLabel line = new JLabel(" ");

    private Dialogs() {
    }

    /** The label the status bar shows. */
    public static JLabel getMessageLine() {
        return line;
    }

    public static void showError(String message) {
        show(message, Color.RED);
    }

    public static void warn(String message) {
        show(message, new Color(180, 100, 0));
    }

    public static void clearError() {
        show(" ", line.getForeground());
    }

    /** After a successful change: the line no longer shows an old message. */
    public static void refresh() {
        clearError();
    }

    private static void show(String message, Color color) {
        line.setForeground(color);
        line.setText(message == null || message.isEmpty() ? " " : message);
    }
}
