package com.selrimex.mt.swing;

import java.awt.Window;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JDialog;

import unnamed.IconLoader;

/**
 * Program-wide settings and the log that the log window shows.
 */
public final class Constants {
    private Constants() {
    }

    /** Debug build: extra log output and the debug-only Help entries. */
    public static final boolean DEBUG = Boolean.getBoolean("mt.debug");

    private static final String OS = System.getProperty("os.name", "").toLowerCase();

    private static final List<String> logLines = new ArrayList<>();
    private static Consumer<String> logListener;

    public static boolean isWindows() {
        return OS.startsWith("windows");
    }

    public static boolean isMac() {
        return OS.startsWith("mac");
    }

    /** On the Mac, About sits in the application menu. */
    public static boolean isAboutInAppMenu() {
        return isMac();
    }

    /** The folder of the manual: the system property mt.docs, else docs in the working folder. */
    public static String getDocumentationDir() {
        return new File(System.getProperty("mt.docs", "docs")).getAbsolutePath();
    }

    /** Gives a window of the program the program's icon. */
    public static void registerWindow(Window w) {
        w.setIconImage(IconLoader.load("/icons/app.png").getImage());
    }

    public static void setupDialog(JDialog dialog) {
        registerWindow(dialog);
    }

    public static void log(Class source, String message) {
        String line = source.getSimpleName() + ": " + message;
        Consumer<String> listener;
        synchronized (logLines) {
            logLines.add(line);
            listener = logListener;
        }
        if (listener != null) {
            listener.accept(line);
        }
    }

    public static void logInfo(Class source, String message) {
        log(source, message);
    }

    /** Logged in debug builds only, as are debug and trace. */
    public static void logDebug(Class source, String message) {
        if (DEBUG) {
            log(source, message);
        }
    }

    public static void debug(Class source, String message) {
        logDebug(source, message);
    }

    public static void trace(Class source, String message) {
        logDebug(source, message);
    }

    public static void logError(Class source, String message, Throwable t) {
        StringWriter trace = new StringWriter();
        if (t != null) {
            t.printStackTrace(new PrintWriter(trace));
        }
        log(source, "ERROR: " + message + (t == null ? "" : "\n" + trace));
    }

    /** Logs a message that concerns the whole program, such as its exit. */
    public static void report(Object source, String message) {
        log(source == null ? Constants.class : source.getClass(), message);
    }

    /** @return the lines logged so far */
    public static List<String> getLogLines() {
        synchronized (logLines) {
            return new ArrayList<>(logLines);
        }
    }

    /** The listener is told of each line logged from now on (on the logging thread). */
    public static void setLogListener(Consumer<String> listener) {
        synchronized (logLines) {
            logListener = listener;
        }
    }
}
