package unnamed;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * Lets the user pick a file through a FilePicker.
 */
public final class FileChooser {
    private FileChooser() {
    }

    /**
     * @param previous the file name to start with, may be empty
     * @return the chosen file's path, or null if cancelled
     */
    public static String browse(String previous) {
        FilePicker picker = new FilePicker("Select File");
        if (previous != null && !previous.isEmpty()) {
            picker.setSelectedFile(new File(previous).getAbsoluteFile());
        }
        if (picker.showOpenDialog(AppDialogs.findParentWindow()) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File f = picker.getSelectedFile();
        return f == null ? null : f.getPath();
    }
}
