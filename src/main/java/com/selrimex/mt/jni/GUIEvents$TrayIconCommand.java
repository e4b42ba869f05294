package com.selrimex.mt.jni;

/**
 * Commands to control the TrayIcon.
 */
public enum GUIEvents$TrayIconCommand {
    /**
     * Declaration order fixes each constant's ordinal, so reordering changes ordinal values.
     */
    NONE, SHOW, EXIT, MINIMIZE, HIDE, SHOW_MAIN_MONITOR
}
