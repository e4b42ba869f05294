package com.selrimex.mt.swing.actions;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;

/**
 * Puts the text form of copied presets or translators on the system clipboard and reads items
 * back. Within one run the engine's clipboard data is kept with the text; text from elsewhere,
 * such as another run, is parsed: a translator item is one "Translator:" line, a preset item is a
 * "Preset:" line with the "Translator:" lines after it, up to the next "Preset:" or blank line.
 */
abstract class ClipboardTransfer {
    private static String keptText;
    private static ArrayList keptData;
    private static boolean keptPresets;

    private final String text;
    private final ArrayList data;
    private final boolean presets;

    ClipboardTransfer(String text, ArrayList existingData, boolean presets) {
        this.text = text;
        this.data = existingData == null ? new ArrayList() : existingData;
        this.presets = presets;
    }

    /** Puts the text on the system clipboard and keeps the data with it. */
    public void transfer() {
        clipboard().setContents(new StringSelection(text), null);
        synchronized (ClipboardTransfer.class) {
            keptText = text;
            keptData = data;
            keptPresets = presets;
        }
    }

    /** @return the preset items (String[] lines each) or the translator items on the clipboard */
    static ArrayList items(boolean presets) {
        String text = clipboardText();
        if (text == null) {
            return new ArrayList();
        }
        synchronized (ClipboardTransfer.class) {
            if (text.equals(keptText) && presets == keptPresets) {
                return new ArrayList(keptData);
            }
        }
        return parse(text, presets);
    }

    private static ArrayList parse(String text, boolean presets) {
        ArrayList presetItems = new ArrayList();
        ArrayList translatorItems = new ArrayList();
        ArrayList current = null;
        for (String raw : text.split("\r?\n|\r")) {
            String line = raw.trim();
            if (line.startsWith("Preset:")) {
                current = new ArrayList();
                current.add(line);
                presetItems.add(current);
            } else if (line.startsWith("Translator:")) {
                if (current != null) {
                    current.add(line);
                } else {
                    translatorItems.add(new String[] { line });
                }
            } else if (line.isEmpty()) {
                current = null;
            }
        }
        if (!presets) {
            return translatorItems;
        }
        ArrayList result = new ArrayList();
        for (Object item : presetItems) {
            result.add(((ArrayList) item).toArray(new String[0]));
        }
        return result;
    }

    private static String clipboardText() {
        try {
            return (String) clipboard().getData(DataFlavor.stringFlavor);
        } catch (Exception e) {
            // no text on the clipboard, or the clipboard is busy
            return null;
        }
    }

    private static Clipboard clipboard() {
        return Toolkit.getDefaultToolkit().getSystemClipboard();
    }
}
