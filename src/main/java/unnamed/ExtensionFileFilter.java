package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts folders and the files with one extension, such as ".txt".
 */
public class ExtensionFileFilter extends FileFilter {
    public final String extension;
    private final String description;

    public ExtensionFileFilter(String extension, String description) {
        this.extension = extension;
        this.description = description;
    }

    @Override
    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(extension.toLowerCase());
    }

    @Override
    public String getDescription() {
        return description;
    }
}
