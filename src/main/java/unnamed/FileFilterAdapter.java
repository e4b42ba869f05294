package unnamed;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Objects;

/**
 * Bridges the picker's current ExtensionFileFilter to AWT's FilenameFilter.
 */
final class FileFilterAdapter
implements FilenameFilter {

    private FilePicker owner;

    /**
     * @param owner the FilePicker whose filter is applied;  may not be null
     */
    FileFilterAdapter(final FilePicker owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public final boolean accept(final File dir, final String name) {
        // The filter checks File objects, so directory and name are joined first.
        final File file = new File(dir, name);
        return owner.fileFilter.accept(file);
    }
}
