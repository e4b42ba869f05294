package com.selrimex.mt.swing;

import com.selrimex.mt.jni.MTHighLevel;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import unnamed.AppDialogs;
import unnamed.AppState;
import unnamed.HelpActions;
import unnamed.MainFrame;
import unnamed.ProjectTable;

/**
 * The program: loads the engine, opens the main window and runs the trial check.
 */
public class MidiTranslator extends MainFrame {
    /** Set once the program is ending. */
    public static volatile boolean exiting = false;

    private static MidiTranslator instance;
    private static int busy = 0;

    private volatile boolean started = false;

    private MidiTranslator() {
        setTitle(MTHighLevel.getAppNameWithEdition());
    }

    public static MidiTranslator getInstance() {
        return instance;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    /** The main window; the same frame as getInstance. */
    public static MidiTranslator getAppFrame() {
        return instance;
    }

    /** True once the main window is shown. */
    public boolean isStarted() {
        return started;
    }

    public MainFrame getMainFrame() {
        return this;
    }

    /** The project outline. */
    public ProjectTable getProjects() {
        return ProjectTable.getInstance();
    }

    /** Logs the error and shows it in an error dialog. */
    public static void reportError(Component parent, String title, Throwable t) {
        Constants.logError(MidiTranslator.class, title, t);
        AppDialogs.showError(title + t);
    }

    /** Shows "Error code: message" in an error dialog. */
    public static void showErrorMessage(String code, String message) {
        Constants.log(MidiTranslator.class, "Error " + code + ": " + message);
        AppDialogs.showError("Error " + code + ": " + message);
    }

    /** The main window shows the wait cursor until the matching endBusy. */
    public static void beginBusy() {
        if (busy++ == 0 && instance != null) {
            instance.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

    public static void endBusy() {
        if (busy > 0 && --busy == 0 && instance != null) {
            instance.setCursor(Cursor.getDefaultCursor());
        }
    }

    public static void main(String[] args) throws Exception {
        MTHighLevel.loadEngine();
        Constants.log(MidiTranslator.class, MTHighLevel.getAppFullName() + " start.");
        SwingUtilities.invokeAndWait(() -> {
            instance = new MidiTranslator();
            instance.showFrame(true);
            instance.started = true;
            AppState.getInstance().setReady(true);
            ProjectTable.getInstance().selectProject();
        });
        SwingUtilities.invokeLater(MidiTranslator::checkTrial);
    }

    /**
     * Unlicensed: the timed purchase reminder now (its OK goes on, every other way out exits), and
     * after the demo minutes the end-of-trial reminder, which always exits.
     */
    private static void checkTrial() {
        if (MTHighLevel.isLicensed()) {
            return;
        }
        Timer trialEnd = new Timer(MTHighLevel.getDemoTimeoutMinutes() * 60 * 1000,
                e -> HelpActions.openLicenseDialog(false));
        trialEnd.setRepeats(false);
        trialEnd.start();
        HelpActions.openLicenseDialog(true);
    }
}
