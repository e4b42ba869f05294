package com.selrimex.mt.swing.actions;

import java.util.ArrayList;

/**
 * Copied presets on the system clipboard.
 */
public class ClipboardTransferPreset extends ClipboardTransfer {

    /**
     * @param text the text form put on the clipboard
     * @param existingData the engine's clipboard data of the presets, a String[] each
     */
    public ClipboardTransferPreset(String text, ArrayList existingData) {
        super(text, existingData, true);
    }

    /** @return the presets on the clipboard, a String[] of lines each */
    public static ArrayList getClipboardItems() {
        return items(true);
    }

    public static boolean hasClipboardData() {
        return !getClipboardItems().isEmpty();
    }
}
