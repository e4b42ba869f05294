package unnamed;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads icons from the class path (src/main/resources/icons).
 */
public final class IconLoader {
    private IconLoader() {
    }

    /** @return the icon at the resource path, or an empty icon if there is none */
    public static ImageIcon load(String path) {
        URL url = IconLoader.class.getResource(path);
        return url == null ? new ImageIcon() : new ImageIcon(url);
    }
}
