package com.selrimex.mt.swing.actions;

import java.util.ArrayList;

/**
 * Copied translators on the system clipboard.
 */
public class ClipboardTransferTranslator extends ClipboardTransfer {

    /**
     * @param text the text form put on the clipboard
     * @param existingData the engine's clipboard data of the translators, a String[] each
     */
    public ClipboardTransferTranslator(String text, ArrayList existingData) {
        super(text, existingData, false);
    }

    /** @return the translators on the clipboard that are not part of a preset, a String[] each */
    public static ArrayList getClipboardItems() {
        return items(false);
    }

    public static boolean hasClipboardData() {
        return !getClipboardItems().isEmpty();
    }
}
