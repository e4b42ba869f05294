package unnamed;

import java.awt.Color;

/**
 * Colours of the trial window.
 */
public final class ColorScheme {
    private ColorScheme() {
    }

    public static final boolean useDarkTheme = false;
    public static final Color background = Color.WHITE;
    public static final Color darkForeground = new Color(255, 170, 80);
    public static final Color lightForeground = new Color(200, 60, 0);
    public static final Color darkButtonBackground = new Color(40, 110, 40);
    public static final Color lightButtonBackground = new Color(60, 160, 60);
    public static final Color buttonForeground = Color.WHITE;
}
