package unnamed;

import static java.awt.event.KeyEvent.*;
import static org.junit.jupiter.api.Assertions.*;
import static unnamed.AppDriver.*;
import static unnamed.EditCommand.*;

import com.selrimex.mt.jni.PresetJNI;
import com.selrimex.mt.jni.TranslatorJNI;
import com.selrimex.mt.swing.MidiTranslator;
import com.selrimex.mt.swing.TranslatorSelection;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Edit jobs on presets and translators, and the global keys, through keys and menus. */
class EditActionsTest {
    private static final int S = ActionResources.menuMask, SH = SHIFT_DOWN_MASK | S;
    private static final Clipboard CLIP = Toolkit.getDefaultToolkit().getSystemClipboard();
    private static MidiTranslator frame;
    private static PresetTable P;
    private static TranslatorTable T;
    private static Component outline;

    @BeforeAll
    static void startApp() throws Exception {
        frame = start();
        P = PresetTable.getInstance();
        T = TranslatorTable.getInstance();
        outline = frame.getProjects().getViewport().getView();
    }

    /** A new preset at the end with the translators t0, t1, ...; returns its index. */
    private static int preset(String name, int translators) {
        return onEdt(() -> {
            int p = PresetJNI.getPresetCount();
            PresetJNI.addPreset(p, name);
            for (int i = 0; i < translators; i++) {
                TranslatorJNI.addTranslator(p, i, "t" + i);
            }
            P.rebuildModel();
            return p;
        });
    }

    private static Component owner() {
        return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
    }

    private static void focused(Component c) throws Exception {
        waitFor(() -> onEdt(() -> owner() != null && SwingUtilities.isDescendingFrom(owner(), c)), 5);
    }

    /** Clicks into c (the window has no manager here to give the focus back after a dialog). */
    private static void focus(Component c) throws Exception {
        doOnEdt(() -> {
            frame.toFront();
            c.requestFocus();
        });
        focused(c);
    }

    /** Clicks the rows of the list, Ctrl-clicking the further ones. */
    private static void pick(JTable t, int... rows) throws Exception {
        focus(t);
        doOnEdt(() -> IntStream.range(0, rows.length).forEach(i -> t.changeSelection(rows[i], 1, i > 0, false)));
    }

    /** Presses the key where the focus is, or was before a dialog. */
    private static void key(int code, int mods) throws Exception {
        Component back = onEdt(() -> owner() != null ? null : frame.getMostRecentFocusOwner());
        if (back != null) {
            focus(back);
        }
        later(() -> owner().dispatchEvent(new KeyEvent(owner(), KEY_PRESSED, 0, mods, code, CHAR_UNDEFINED)));
        for (int i = 0; i < 3; i++) {
            doOnEdt(() -> { }); // and what the job left for later
        }
    }

    /** Clicks the item of that command in the menu. */
    private static void menu(JComponent menu, EditCommand c) {
        JMenuItem item = onEdt(() -> find(menu, JMenuItem.class, m -> m.getAction() == EditActions.getAction(c)));
        later(item::doClick);
        doOnEdt(() -> { });
    }

    private static JComponent editMenu() {
        return frame.getJMenuBar().getMenu(0).getPopupMenu();
    }

    private static List<String> names(int p) {
        return onEdt(() -> IntStream.range(0, TranslatorJNI.getTranslatorCount(p))
                .mapToObj(t -> TranslatorJNI.getTranslatorName(p, t)).toList());
    }

    private static int[] rows(JTable t) {
        return onEdt(t::getSelectedRows);
    }

    private static boolean on(EditCommand c) {
        return onEdt(() -> EditActions.getAction(c).isEnabled());
    }

    /** The outline's text of the preset, or of its translator. */
    private static String node(int... path) {
        return onEdt(() -> {
            TreeNode n = (TreeNode) frame.getProjects().getModel().treeModel.getRoot();
            for (int i : path) {
                n = n.getChildAt(i);
            }
            return n.toString();
        });
    }

    private static String clipText() throws Exception {
        return (String) CLIP.getData(DataFlavor.stringFlavor);
    }

    private static String text(String[]... items) {
        String eol = System.lineSeparator();
        return Arrays.stream(items).map(l -> String.join(eol, l) + eol).collect(Collectors.joining(eol));
    }

    /** Answers the question, ticking "Do not ask in future" first if dontAsk; returns its text. */
    private static String answer(String button, boolean dontAsk) throws Exception {
        JDialog d = waitForWindow(JDialog.class, 5);
        String text = onEdt(() -> findAll(d, JLabel.class).toString());
        if (dontAsk) {
            click(find(d, JCheckBox.class, b -> "Do not ask in future".equals(b.getText())));
        }
        AppDriver.answer(button);
        waitFor(() -> !d.isShowing(), 5);
        doOnEdt(() -> { }); // the job goes on after the answer
        return text;
    }

    @Test
    void addPresetAndTranslatorInsertAfterTheSelectionOrAtTheTopAndSelectTheNewItem() throws Exception {
        int p = preset("add", 2);
        pick(P, p);
        key(VK_P, SH);
        assertEquals("New Preset", PresetJNI.getPresetName(p + 1));
        assertEquals(p + 1, TranslatorSelection.getInstance().presetRow);
        assertEquals(0, TranslatorJNI.getTranslatorCount(p + 1) + onEdt(T::getRowCount));
        pick(P, p);
        pick(T, 0);
        key(VK_T, SH);
        assertEquals(List.of("t0", "New Translator", "t1"), names(p));
        assertArrayEquals(new int[] {1}, rows(T));
        focus(outline);
        doOnEdt(() -> ((JTree) outline).setSelectionRow(0)); // the project: no preset selected
        key(VK_P, SH);
        assertEquals("New Preset", PresetJNI.getPresetName(0));
        assertEquals("add", PresetJNI.getPresetName(p + 1));
        assertArrayEquals(new int[] {0}, rows(P));
        doOnEdt(() -> {
            PresetJNI.deletePreset(0);
            P.rebuildModel();
        });
    }

    @Test
    void renameEditsTheNameCellAndTheOutlineShowsTheNewName() throws Exception {
        int p = preset("before", 1);
        for (JTable t : new JTable[] {P, T}) {
            pick(t, t == P ? p : 0);
            key(VK_F2, 0);
            assertEquals(1, onEdt(t::getEditingColumn));
            doOnEdt(() -> {
                ((javax.swing.text.JTextComponent) t.getEditorComponent()).setText("renamed");
                t.getCellEditor().stopCellEditing();
            });
        }
        assertEquals("renamed", PresetJNI.getPresetName(p));
        assertEquals(List.of("renamed"), names(p));
        waitFor(() -> node(p).equals("renamed") && node(p, 0).equals("renamed"), 5);
    }

    @Test
    void deleteAsksRemembersDoNotAskAndSelectsTheNextOrTheNewLastRow() throws Exception {
        int p = preset("d0", 5);
        preset("d1", 0);
        preset("d2", 0);
        PreferenceStore prefs = PreferenceStore.getInstance();
        prefs.put(PreferenceKey.keyCurrentDontAskForDeleteTranslator, false);
        prefs.put(PreferenceKey.keyCurrentDontAskForDeletePreset, false);
        try {
            pick(P, p);
            pick(T, 3, 4);
            key(VK_DELETE, 0);
            assertTrue(answer("No", false).contains("the selected translators"));
            key(VK_DELETE, 0);
            answer("Yes", true);
            assertEquals(List.of("t0", "t1", "t2"), names(p));
            assertArrayEquals(new int[] {2}, rows(T));
            pick(T, 0);
            key(VK_DELETE, 0); // not asked now
            assertEquals(List.of("t1", "t2"), names(p));
            assertArrayEquals(new int[] {0}, rows(T));

            pick(P, p + 1);
            key(VK_DELETE, 0);
            assertTrue(answer("Cancel", false).contains("preset \"d1\""));
            key(VK_DELETE, 0);
            answer("Yes", false);
            assertEquals("d2", PresetJNI.getPresetName(p + 1));
            assertArrayEquals(new int[] {p + 1}, rows(P));
            pick(P, p + 1); // the translator list got the focus
            key(VK_DELETE, 0);
            answer("Yes", true);
            assertEquals(p + 1, PresetJNI.getPresetCount());
            assertArrayEquals(new int[] {p}, rows(P));
            assertTrue(prefs.getBoolean(PreferenceKey.keyCurrentDontAskForDeletePreset));
        } finally {
            prefs.put(PreferenceKey.keyCurrentDontAskForDeleteTranslator, false);
            prefs.put(PreferenceKey.keyCurrentDontAskForDeletePreset, false);
        }
    }

    @Test
    void duplicateCopiesTheSelectedItemsAfterTheLastSelectedOne() throws Exception {
        int p = preset("dup", 4);
        pick(P, p);
        pick(T, 0, 2);
        key(VK_D, S);
        assertEquals(List.of("t0", "t1", "t2", "t0", "t2", "t3"), names(p));
        assertArrayEquals(new int[] {3, 4}, rows(T));
        pick(P, p);
        key(VK_D, S);
        assertEquals("dup", PresetJNI.getPresetName(p + 1));
        assertEquals(names(p), names(p + 1));
        assertArrayEquals(new int[] {p + 1}, rows(P));
    }

    @Test
    void activateAndDeactivateShowInTheListAndTheOutline() throws Exception {
        int p = preset("act", 2);
        pick(P, p);
        pick(T, 0, 1);
        menu(editMenu(), deactivate);
        waitFor(() -> node(p, 1).equals("t1 (disabled)"), 5);
        assertEquals(false, onEdt(() -> T.getValueAt(0, 0)));
        menu(editMenu(), activate);
        waitFor(() -> node(p, 0).equals("t0"), 5);
        assertTrue(TranslatorJNI.isTranslatorEnabled(p, 1));
        pick(P, p);
        menu(P.getComponentPopupMenu(), deactivate);
        waitFor(() -> node(p).equals("act (inactive)"), 5);
        assertEquals(false, onEdt(() -> P.getValueAt(p, 0)));
    }

    @Test
    void moveTranslatorsKeepsTheGapsAndTheSelectionAndStopsAtTheEdge() throws Exception {
        int p = preset("move", 6);
        pick(P, p);
        pick(T, 1, 3);
        key(VK_UP, S);
        key(VK_UP, S); // at the top already
        assertEquals(List.of("t1", "t0", "t3", "t2", "t4", "t5"), names(p));
        assertArrayEquals(new int[] {0, 2}, rows(T));
        key(VK_DOWN, SH);
        assertEquals(List.of("t0", "t2", "t4", "t1", "t5", "t3"), names(p));
        assertArrayEquals(new int[] {3, 5}, rows(T));
        key(VK_UP, SH);
        key(VK_DOWN, S);
        assertEquals(List.of("t0", "t1", "t2", "t3", "t4", "t5"), names(p));
        assertArrayEquals(new int[] {1, 3}, rows(T));
    }

    @Test
    void movePresetsToTheTopAndBottomKeepsTheirGap() throws Exception {
        int p = preset("m0", 0);
        for (int i = 1; i < 4; i++) {
            preset("m" + i, 0);
        }
        int last = p + 3;
        pick(P, p + 1, last);
        key(VK_UP, SH);
        assertEquals("m1 m3", PresetJNI.getPresetName(0) + " " + PresetJNI.getPresetName(2));
        assertArrayEquals(new int[] {0, 2}, rows(P));
        key(VK_DOWN, SH);
        key(VK_UP, S);
        assertEquals("m1 m3", PresetJNI.getPresetName(last - 3) + " " + PresetJNI.getPresetName(last - 1));
        assertArrayEquals(new int[] {last - 3, last - 1}, rows(P));
    }

    @Test
    void copyCutAndPasteTranslatorsAtTheLeadOrAfterAMultiSelection() throws Exception {
        int p = preset("clip", 4);
        pick(P, p);
        pick(T, 1, 3);
        key(VK_C, S);
        assertEquals(text(TranslatorJNI.exportAsText(p, 1), TranslatorJNI.exportAsText(p, 3)), clipText());
        pick(T, 0);
        key(VK_V, S);
        assertEquals(List.of("t1", "t3", "t0", "t1", "t2", "t3"), names(p));
        assertArrayEquals(new int[] {0, 1}, rows(T));
        pick(T, 2);
        key(VK_X, S); // not asked
        assertEquals(List.of("t1", "t3", "t1", "t2", "t3"), names(p));
        assertTrue(clipText().startsWith("Translator: t0 "));
        pick(T, 0, 1);
        key(VK_V, S);
        assertEquals(List.of("t1", "t3", "t0", "t1", "t2", "t3"), names(p));
        assertArrayEquals(new int[] {2}, rows(T));
    }

    @Test
    void pastePresetsAtTheLeadTranslatorsIntoAPresetAndTextFromAnotherRun() throws Exception {
        int p = preset("src", 2);
        int q = preset("dst", 1);
        pick(P, p);
        key(VK_C, S);
        String copied = clipText();
        assertEquals(text(PresetJNI.exportAsText(p)), copied);
        pick(P, q);
        key(VK_V, S);
        assertEquals("src dst", PresetJNI.getPresetName(q) + " " + PresetJNI.getPresetName(q + 1));
        assertEquals(List.of("t0", "t1"), names(q));
        assertArrayEquals(new int[] {q}, rows(P));
        pick(P, p);
        pick(T, 1);
        key(VK_C, S);
        pick(P, q + 1);
        key(VK_V, S); // no preset on the clipboard: its translators go into the preset
        assertEquals(List.of("t0", "t1"), names(q + 1));
        doOnEdt(() -> CLIP.setContents(new StringSelection(copied), null));
        key(VK_V, S);
        assertEquals("src", PresetJNI.getPresetName(q + 1));
        assertEquals(List.of("t0", "t1"), names(q + 1));
    }

    /** Export Preset As Text File...: the user keeps the suggestion or types a name and saves. */
    private static String export(String name) throws Exception {
        menu(editMenu(), saveAsText);
        FileDialog fd = waitForWindow(FileDialog.class, 10);
        String suggested = onEdt(() -> new File(fd.getDirectory(), fd.getFile()).toString());
        doOnEdt(() -> {
            if (name != null) {
                fd.setFile(name);
            }
            fd.setVisible(false); // Save (the dialog is native here, not a Swing one)
        });
        doOnEdt(() -> { });
        return suggested;
    }

    private static boolean chattr(String flag, Path file) throws Exception {
        return new ProcessBuilder("chattr", flag, file.toString()).start().waitFor() == 0;
    }

    @Test
    void exportSuggestsTheNameAddsTxtAsksBeforeOverwritingAndRefusesAReadOnlyFile() throws Exception {
        Path dir = Files.createTempDirectory("export");
        Path file = dir.resolve("exported.txt");
        String lastDir = PreferenceStore.getInstance().getString(PreferenceKey.keyLastProjectDir);
        PreferenceStore.getInstance().put(PreferenceKey.keyLastProjectDir, dir);
        int p = preset("exported", 2);
        List<String> lines = List.of(PresetJNI.exportAsText(p));
        pick(P, p);
        boolean immutable = false;
        try {
            assertEquals(file.toString(), export(null));
            assertEquals(lines, Files.readAllLines(file));
            export("plain");
            assertEquals(lines, Files.readAllLines(dir.resolve("plain.txt")));
            Files.writeString(dir.resolve("plain.txt"), "old");
            export("plain"); // the name without .txt finds the existing text file
            assertTrue(answer("No", false).contains("overwrite"));
            assertEquals("old", Files.readString(dir.resolve("plain.txt")));
            Files.writeString(file, "old");
            export(null);
            assertTrue(answer("Yes", false).contains("overwrite"));
            assertEquals(lines, Files.readAllLines(file));
            Files.writeString(file, "old");
            file.toFile().setWritable(false);
            // root may write anyway, unless the file is immutable
            immutable = file.toFile().canWrite() && chattr("+i", file);
            export(null);
            assertTrue(answer("OK", false).contains("Error 013"));
            assertEquals("old", Files.readString(file));
        } finally {
            if (immutable) {
                chattr("-i", file);
            }
            PreferenceStore.getInstance().put(PreferenceKey.keyLastProjectDir, lastDir);
        }
    }

    @Test
    void propertiesOpensTheEditorOfTheSelectedTranslator() throws Exception {
        pick(P, preset("props", 1));
        pick(T, 0);
        key(VK_ENTER, 0);
        focused(frame.getEditor(PresetType.TRIGGER));
    }

    @Test
    void editActionsAreEnabledForTheFocusedListAndItsSelection() throws Exception {
        int p = preset("en0", 2);
        preset("en1", 0);
        pick(P, p);
        assertTrue(on(rename) && on(saveAsText) && on(delete));
        pick(P, p, p + 1);
        assertFalse(on(rename) || on(saveAsText));
        assertTrue(on(delete) && on(duplicate));
        pick(P, p);
        doOnEdt(() -> CLIP.setContents(new StringSelection("words"), null));
        pick(T, 0);
        assertTrue(on(rename) && on(cut));
        assertFalse(on(saveAsText) || on(paste));
        pick(T, 0, 1);
        assertFalse(on(rename));
        focus(outline);
        assertFalse(on(delete) || on(copy) || on(mUp));
        assertTrue(on(newPreset) && on(newTranslator) && on(properties));
    }

    private static String at() {
        TranslatorSelection s = TranslatorSelection.getInstance();
        return onEdt(() -> s.presetRow + "/" + s.translatorRow);
    }

    @Test
    void globalKeysStepTranslatorsAcrossPresetsAndStepPresetsWrapping() throws Exception {
        int a = preset("ga", 2);
        preset("gb", 0);
        int c = preset("gc", 1);
        pick(P, a);
        pick(T, 1);
        key(VK_N, S);
        assertEquals(c + "/0", at()); // over the empty preset
        key(VK_M, S);
        assertEquals(a + "/1", at());
        key(VK_N, SH);
        assertEquals(a + 1 + "/-1", at());
        pick(P, c);
        key(VK_N, SH);
        assertEquals("0/-1", at());
        key(VK_M, SH);
        assertEquals(c + "/-1", at());
    }

    @Test
    void globalKeysMoveTheFocusAndShowTheProperties() throws Exception {
        int p = preset("focus", 1);
        pick(P, p);
        pick(T, 0);
        key(VK_0, S);
        focused(outline);
        key(VK_F6, 0);
        focused(P);
        key(VK_F6, 0);
        focused(T);
        key(VK_BACK_QUOTE, ALT_DOWN_MASK);
        focused(frame.getEditor(PresetType.TRIGGER));
        key(VK_F6, 0);
        focused(outline);
        key(VK_2, S);
        focused(T);
        key(VK_1, S);
        focused(P);
        doOnEdt(() -> Workspace.showProperties(false));
        key(VK_F7, 0);
        focused(frame.getEditor(PresetType.TRIGGER));
        assertTrue(onEdt(() -> Workspace.getInstance().getPropertiesView().isShowing()));
    }
}
