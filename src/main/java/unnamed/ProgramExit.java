package unnamed;

import com.selrimex.mt.jni.DeviceManager;
import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.MidiTranslator;

import javax.swing.JOptionPane;

/**
 * Ending the program, and small program-wide helpers of the menus.
 */
public final class ProgramExit {
    private ProgramExit() {
    }

    /** @param now exit at once; otherwise only if the user confirms the exit question */
    public static void exit(boolean now) {
        if (!now && AppDialogs.getInstance().showMessage(MessageKind.exitQuestion, "") != JOptionPane.YES_OPTION) {
            return;
        }
        MidiTranslator.exiting = true;
        Constants.log(ProgramExit.class, MTHighLevel.getAppFullName() + " exit.");
        System.exit(0);
    }

    public static ExtensionFileFilter textFileFilter() {
        return new ExtensionFileFilter(".txt", "Text Files (*.txt)");
    }

    /** Opens the project's port aliases, if the project uses any. */
    public static AliasStatus editProjectAliases() {
        DeviceManager midi = MTHighLevel.getDeviceManager("Virtual MIDI Ports");
        if (midi == null) {
            return AliasStatus.NO_ALIASES_TO_EDIT;
        }
        midi.update();
        if (midi.getDevices(false, true, true, false).isEmpty()) {
            return AliasStatus.NO_ALIASES_TO_EDIT;
        }
        Workspace.openPanel(PresetType.PROJECT, 1);
        return AliasStatus.EDITING;
    }
}
