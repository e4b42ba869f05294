package unnamed;

import com.selrimex.mt.swing.Constants;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;

/**
 * Opens web pages and documents: through java.awt.Desktop where it supports the action, else
 * (or when the desktop finds no program for it) with xdg-open.
 */
public final class Browser {
    private Browser() {
    }

    public static void openUrl(String url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            } else {
                xdgOpen(url);
            }
        } catch (Exception e) {
            Constants.logError(Browser.class, "Cannot open " + url, e);
        }
    }

    public static void openFile(String path) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                try {
                    Desktop.getDesktop().open(new File(path));
                    return;
                } catch (IOException e) {
                    Constants.log(Browser.class, "The desktop cannot open " + path + ": " + e.getMessage());
                }
            }
            xdgOpen(path);
        } catch (Exception e) {
            Constants.logError(Browser.class, "Cannot open " + path, e);
        }
    }

    private static void xdgOpen(String what) throws IOException {
        Constants.log(Browser.class, "Opening " + what);
        new ProcessBuilder("xdg-open", what).inheritIO().start();
    }
}
