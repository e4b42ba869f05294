package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.Constants;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * adapter over native, AWT and Swing file dialogs
 * the kind of dialog is chosen once, depending on the platform
 * Swing is used as fallback
 */
public final class FilePicker {

    /** flag whether to use native dialogs */
    private static boolean useNativeDialog;

    /** flag whether to use AWT dialogs */
    private static boolean useAwtDialog;

    /** flag whether platform-specific values are initialised */
    private static boolean initialized = false;

    /** reference to AWT file dialog if used */
    private FileDialog awtDialog;

    /** reference to Swing file chooser if used */
    private JFileChooser swingChooser;

    /** currently active filter */
    ExtensionFileFilter fileFilter;

    /** title for the dialog window */
    private String dialogTitle;

    /** the file name of the currently selected file */
    private String fileName;

    /** the directory of the currently selected file */
    private String directory;

    /**
     * create a new file picker
     * platform-specific behavior is selected on the first call
     * @param title the window title to display
     */
    public FilePicker(String title) {
        fileName = "";
        directory = "";
        // These flags are static, so only the first picker decides the dialog kind and every later
        // picker reuses that choice.
        if (!initialized) {
            initialized = true;
            if (Constants.isWindows()) {
                // use native dialog but check for screen reader
                useAwtDialog = false;
                useNativeDialog = true;
                // With a screen reader running, both native and AWT stay off, so the Swing chooser
                // is used.
                if (MTHighLevel.isScreenReaderRunning()) {
                    // in this case, fall back to Swing
                    useNativeDialog = false;
                }
            } else if (Constants.isMac()) {
                // use AWT dialog on this platform, selecting files rather than directories
                useNativeDialog = false;
                useAwtDialog = true;
                // This tells the AWT dialog on this platform to pick files instead of folders; it
                // is set before any FileDialog is created.
                System.setProperty("apple.awt.fileDialogForDirectories", "false");
            } else {
                // by default, use AWT dialog on other platforms
                useAwtDialog = true;
                useNativeDialog = false;
            }
        }
        // At most one of awtDialog and swingChooser is created; with native dialogs both stay null
        // and the picker keeps its own state.
        if (useAwtDialog) {
            awtDialog = new FileDialog((Frame) null);
        } else if (!useNativeDialog) {
            // use Swing if neither native nor AWT dialogs are used
            swingChooser = new JFileChooser();
        }
        String dialogName = title;
        if (dialogName == null || dialogName == "") {
            dialogName = "Select File";
        }
        String appName = MTHighLevel.getAppFullName();
        // The app name is appended only if the title does not already contain it, e.g. "Open"
        // becomes "Open - " followed by the app name.
        if (dialogName.indexOf(appName) < 0) {
            dialogName += " - " + appName;
        }
        dialogTitle = dialogName;
    }

    /**
     * set a filter to use, affects all kinds of dialogs
     * @param extensionFileFilter the filter to apply
     */
    public final void setFileFilter(final ExtensionFileFilter extensionFileFilter) {
        // The stored filter is also read by showNativeDialog and by FileFilterAdapter at each
        // call, so it must stay set while a dialog is shown.
        fileFilter = extensionFileFilter;
        if (useAwtDialog) {
            // On Windows the AWT dialog filters through the adapter; elsewhere a star plus the
            // extension goes into the file name field as a pattern.
            if (Constants.isWindows()) {
                // filter through a FilenameFilter
                awtDialog.setFilenameFilter(new FileFilterAdapter(this));
            } else {
                awtDialog.setFile("*" + extensionFileFilter.extension);
            }
        } else if (swingChooser != null) {
            swingChooser.setFileFilter(extensionFileFilter);
        }
    }

    /**
     * open an “open” dialog (or the platform-equivalent simple file dialog)
     * @param parent may be null
     * @return the same value as returned by JFileChooser.showOpenDialog()
     */
    public final int showOpenDialog(Component parent) {
        // The priority is native, then AWT, then Swing; all three report JFileChooser constants,
        // so callers need not know which dialog ran.
        if (useNativeDialog) {
            return showNativeDialog(parent, false);
        } else if (useAwtDialog) {
            return showAwtDialog(parent, false);
        } else {
            return showSwingDialog(parent, false);
        }
    }

    /**
     * open a “save” dialog (or the platform-equivalent simple file dialog)
     * @param parent may be null
     * @return the same value as returned by JFileChooser.showSaveDialog()
     */
    public final int showSaveDialog(Component parent) {
        if (useNativeDialog) {
            return showNativeDialog(parent, true);
        } else if (useAwtDialog) {
            return showAwtDialog(parent, true);
        } else {
            return showSwingDialog(parent, true);
        }
    }

    /**
     * open a native dialog
     * @param parent not used
     * @param saveMode open a save dialog;  otherwise, shows an open dialog
     * @return JFileChooser.APPROVE_OPTION if a file was chosen, JFileChooser.CANCEL_OPTION otherwise
     */
    private int showNativeDialog(Component parent, final boolean saveMode) {
        // With no filter, the extension and description are passed as empty strings.
        String ext = "";
        String description = "";
        if (fileFilter != null) {
            ext = "*" + fileFilter.extension;
            description = fileFilter.getDescription();
        }
        String initialPath = "";
        // The initial path is the directory, a separator and the file name; with no directory it
        // is the file name alone.
        if (directory != "") {
            initialPath = directory + File.separator;
        }
        initialPath += fileName;
        
        String selectedFileUrl = MTHighLevel.askUserForFileDialog(dialogTitle, "", ext, description, initialPath, saveMode);
        // An empty result means the user cancelled, and the previous selection is kept.
        if (selectedFileUrl.length() > 0) {
            File file = new File(selectedFileUrl);
            directory = file.getParent();
            fileName = file.getName();
            return JFileChooser.APPROVE_OPTION;
        } else
            return JFileChooser.CANCEL_OPTION;
    }

    /**
     * open an AWT-based dialog to let the user choose a file
     * @param parent not used
     * @param saveMode open a save dialog;  otherwise, shows an open dialog
     * @return JFileChooser.APPROVE_OPTION if a file was chosen, JFileChooser.CANCEL_OPTION otherwise
     */
    private int showAwtDialog(Component parent, final boolean saveMode) {
        String fileSpec = fileName;
        String dirSpec = directory;
        // Only in Windows open mode is the filter pattern added after the file name with ";", e.g.
        // "a.mid" becomes "a.mid;*" plus the extension.
        if (Constants.isWindows() && !saveMode && fileFilter != null) {
            // add a filter in addition to a specific file spec
            if (fileSpec != "") {
                fileSpec += ";";
            }
            fileSpec += "*" + fileFilter.extension;
        } else if (!Constants.isWindows() && fileFilter != null && fileSpec.length() == 0) {
            // elsewhere, with no file name, the pattern that setFileFilter set stays in the field
            fileSpec = "*" + fileFilter.extension;
        }
        awtDialog.setTitle(dialogTitle);
        awtDialog.setFile(fileSpec);
        awtDialog.setDirectory(dirSpec);
        if (saveMode) {
            awtDialog.setMode(FileDialog.SAVE);
        } else {
            awtDialog.setMode(FileDialog.LOAD);
        }
        // FileDialog is modal, so this blocks until the user closes it; getFile returns null on
        // cancel.
        awtDialog.setVisible(true);
        if (awtDialog.getFile() != null) {
            fileName = awtDialog.getFile();
            directory = awtDialog.getDirectory();
            return JFileChooser.APPROVE_OPTION;
        } else {
            return JFileChooser.CANCEL_OPTION;
        }
    }

    /**
     * open a Swing-based dialog to let the user choose a file
     * @param parent may be null
     * @param saveMode open a save dialog;  otherwise, shows an open dialog
     * @return the value returned by the JFileChooser
     */
    private int showSwingDialog(Component parent, final boolean saveMode) {
        swingChooser.setDialogTitle(dialogTitle);
        // The last chosen name and directory are preselected, so reopening starts where the user
        // left off.
        if (fileName != "") {
            swingChooser.setSelectedFile(new File(fileName));
        }
        if (directory != "") {
            swingChooser.setCurrentDirectory(new File(directory));
        }
        int returnCode;
        if (saveMode) {
            returnCode = swingChooser.showSaveDialog(parent);
        } else {
            returnCode = swingChooser.showOpenDialog(parent);
        }
        // State changes only on approval; cancelling keeps the previous file and directory.
        if (returnCode == JFileChooser.APPROVE_OPTION) {
            File selectedFile = swingChooser.getSelectedFile();
            fileName = selectedFile.getName();
            directory = selectedFile.getParent();
        }
        return returnCode;
    }

    /**
     * @return the currently selected file
     */
    public final File getSelectedFile() {
        // This returns null unless both a file name and a directory are set.
        if (fileName != "" && directory != "") {
            return new File(directory + File.separator + fileName);
        } else {
            return null;
        }
    }

    /**
     * set the currently selected file
     * @param file may be null
     */
    public final void setSelectedFile(final File file) {
        // A directory sets only the directory and clears the name; null clears the name and keeps
        // the directory; a file sets the name and the directory from its parent, if it has one.
        boolean isDirectory = false;
        if (file != null) {
            isDirectory = file.isDirectory();
            if (!isDirectory) {
                fileName = file.getName();
                String dir = file.getParent();
                if (dir != null) {
                    directory = dir;
                }
                return;
            } else {
                directory = file.getPath();
            }
        }
        fileName = "";
    }

    /**
     * set the currently selected file by name
     * the directory, if specified, is set independently
     * @param name may include a directory
     */
    public final void setFileName(final String name) {
        // A name with a separator is split into name and directory; a bare name keeps the current
        // directory.
        if (name != "") {
            if (name.indexOf(File.separator) >= 0) {
                File file = new File(name);
                fileName = file.getName();
                directory = file.getParent();
            } else {
                fileName = name;
            }
        } else {
            fileName = "";
        }
    }

    /**
     * sets the currently selected directory
     * @param directory may be null
     */
    public final void setDirectory(final File directory) {
        // Null and non-directories are ignored, and the current directory is kept.
        if (directory != null && directory.isDirectory()) {
            this.directory = directory.getPath();
        }
    }
}
