package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.AppDriver.click;
import static unnamed.AppDriver.doOnEdt;
import static unnamed.AppDriver.find;
import static unnamed.AppDriver.findAll;
import static unnamed.AppDriver.onEdt;

import com.selrimex.mt.jni.MTAPerformJNI;
import com.selrimex.mt.jni.MTATimerAction;
import com.selrimex.mt.jni.MTAVarSetJNI;
import com.selrimex.mt.jni.MtAction;
import com.selrimex.mt.jni.MtActionType;
import com.selrimex.mt.jni.PresetJNI;
import com.selrimex.mt.jni.TTransMouseAction;
import com.selrimex.mt.jni.TranslatorJNI;
import com.selrimex.mt.swing.Constants;

import java.awt.Component;
import java.awt.Container;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The translator editor and its action panels, as the program made them, over the engine stand-in. */
class TranslatorEditorTest {
    private static int preset;
    private static EditorPanel editor;

    @BeforeAll
    static void makeTranslators() throws Exception {
        editor = AppDriver.start().getMainFrame().getEditor(PresetType.TRIGGER);
        doOnEdt(() -> {
            preset = PresetJNI.getPresetCount();
            PresetJNI.addPreset(preset, "editor tests");
            for (int i = 0; i < 8; i++) {
                TranslatorJNI.addTranslator(preset, i, "tr" + i);
            }
            PresetTable.getInstance().rebuildModel();
        });
    }

    private static void select(int translator) {
        doOnEdt(() -> PresetTable.getInstance().selectRows(preset, preset, false, translator));
    }

    private static <C extends Component> C nth(Container root, Class<C> type, int i) {
        return onEdt(() -> findAll(root, type).get(i));
    }

    /** The panel's text field that is no combo's editor. */
    private static JTextField field(Container root) {
        return onEdt(() -> find(root, JTextField.class, f -> !(f.getParent() instanceof JComboBox)));
    }

    private static AbstractButton button(Container root, String text) {
        return onEdt(() -> find(root, AbstractButton.class, b -> text.equals(b.getText())));
    }

    private static JComboBox<?> typeBox(boolean incoming) {
        return onEdt(() -> findAll(editor, JComboBox.class).stream()
                .filter(c -> c.getItemCount() > 0 && "(none)".equals(c.getItemAt(0))).toList().get(incoming ? 0 : 1));
    }

    private static <P extends ActionEditPanel> P panel(Class<P> type, boolean incoming) {
        return onEdt(() -> find(editor, type, p -> p.isIncoming() == incoming));
    }

    private static void choose(JComboBox<?> box, Object item) {
        doOnEdt(() -> box.setSelectedItem(item));
    }

    private static void type(JTextComponent text, String s) {
        doOnEdt(() -> text.setText(s));
    }

    /** Types into an editable combo and presses Enter. */
    private static void enter(JComboBox<?> box, String s) {
        JTextField text = (JTextField) box.getEditor().getEditorComponent();
        doOnEdt(() -> {
            text.setText(s);
            text.postActionEvent();
        });
    }

    private static void set(AbstractButton box, boolean on) {
        doOnEdt(() -> {
            if (box.isSelected() != on) {
                box.doClick();
            }
        });
    }

    private static String line() {
        return onEdt(() -> Dialogs.getMessageLine().getText());
    }

    /** The combo's list holds the name. */
    private static boolean offers(JComboBox<?> box, String name) {
        return onEdt(() -> ((DefaultComboBoxModel<?>) box.getModel()).getIndexOf(name) >= 0);
    }

    private static <A extends MtAction> A read(A action, int translator) {
        action.init(preset, translator, false);
        return action;
    }

    private static List<Object> selected(List<JComboBox> boxes) {
        return onEdt(() -> boxes.stream().map(b -> (Object) b.getSelectedItem()).toList());
    }

    private static boolean shown(Component c) {
        return onEdt(c::isShowing);
    }

    @Test
    void editorStoresNameEnabledAndPerformEditsAndRefusesABlankName() {
        select(0);
        JTextField name = nth(editor, JTextField.class, 0);
        assertEquals("tr0", onEdt(name::getText));
        type(name, "first");
        click(button(editor, "Enabled"));
        assertEquals("first", TranslatorJNI.getTranslatorName(preset, 0));
        assertFalse(TranslatorJNI.isTranslatorEnabled(preset, 0));

        choose(typeBox(true), "Perform");
        PerformActionPanel in = panel(PerformActionPanel.class, true);
        JComboBox<?> names = nth(in, JComboBox.class, 0);
        enter(names, "pfIn");
        JTextField params = field(in);
        type(params, "a1, 5");
        MTAPerformJNI stored = new MTAPerformJNI();
        stored.init(preset, 0, true);
        assertEquals(List.of("pfIn", "a1, 5"), List.of(stored.getName(), stored.getParams()));

        enter(names, "  ");
        assertEquals("please enter or select a perform name", line());
        assertEquals("pfIn", stored.getName());
        enter(names, "pfIn");
        assertTrue(line().isBlank());

        // the next translator's name list offers the new name; each shows its own action again
        select(1);
        choose(typeBox(true), "Perform");
        assertTrue(offers(names, "pfIn"));
        choose(names, "pfIn");
        type(params, "b2");
        AppState.getInstance().setModified(false);
        select(0);
        assertFalse(AppState.getInstance().isModified());
        assertEquals("Perform", onEdt(typeBox(true)::getSelectedItem));
        assertEquals(List.of("pfIn", "a1, 5"), onEdt(() -> List.of(names.getSelectedItem(), params.getText())));
        assertEquals(List.of("a1, 5", "first"), List.of(stored.getParams(), onEdt(name::getText)));
        assertFalse(onEdt(button(editor, "Enabled")::isSelected));
    }

    @Test
    void timerSavesAVariableCountShowsItAgainAndTestsStartAndStop() {
        select(2);
        choose(typeBox(false), "Timer");
        TimerActionPanel p = panel(TimerActionPanel.class, false);
        List<JComboBox> boxes = onEdt(() -> findAll(p, JComboBox.class));
        click(button(p, "Activate Timer"));
        click(button(p, "Multiple Times"));
        choose(boxes.get(0), "tmA");
        choose(boxes.get(1), "c1");
        choose(boxes.get(2), "500");
        choose(boxes.get(3), "250");
        type(field(p), "x1, 7");
        MTATimerAction t = read(new MTATimerAction(), 2);
        assertEquals(MTATimerAction.Type.tttOutgoingStart, t.getType());
        assertEquals(List.of("tmA", "c1", "500", "250", "x1, 7"),
                List.of(t.getName(), t.getRepetitionStr(), t.getInitialDelayStr(), t.getDelayStr(), t.getUserParams()));

        select(3);
        select(2);
        assertEquals(List.of("tmA", "c1", "500", "250"), selected(boxes));
        assertTrue(onEdt(button(p, "Multiple Times")::isSelected));
        assertTrue(shown(boxes.get(1)) && shown(boxes.get(3)));
        assertTrue(offers(boxes.get(0), "tmA"));

        int before = Constants.getLogLines().size();
        click(button(p, "Start"));
        click(button(p, "Stop"));
        List<String> log = Constants.getLogLines();
        assertTrue(log.subList(before, log.size()).stream().anyMatch(l -> l.contains("Timer 'tmA' started")));
        assertTrue(log.subList(before, log.size()).stream().anyMatch(l -> l.contains("Timer 'tmA' stopped")));
    }

    @Test
    void timerRefusesEachBadValueWithItsMessageAndKillNeedsOnlyAName() {
        select(4);
        choose(typeBox(false), "Timer");
        TimerActionPanel p = panel(TimerActionPanel.class, false);
        List<JComboBox> boxes = onEdt(() -> findAll(p, JComboBox.class));
        JComboBox<?> name = boxes.get(0), count = boxes.get(1), initial = boxes.get(2), repeat = boxes.get(3);
        choose(name, "");
        assertEquals("timer must have a name", line());
        click(button(p, "Activate Timer"));
        click(button(p, "Multiple Times"));
        choose(count, "0");
        choose(initial, "1000");
        choose(repeat, "1000");
        choose(name, "tmV");
        assertEquals("repeat count: must be greater than zero", line());
        assertEquals(MtActionType.ttNone, TranslatorJNI.getActionType(preset, 4, false));

        choose(count, "3");
        assertTrue(line().isBlank());
        choose(initial, "-5");
        assertEquals("initial delay: must be greater than zero", line());
        choose(initial, "0");
        choose(repeat, "-1");
        assertEquals("repeat delay: must be 0 or greater", line());
        choose(repeat, "0");
        assertTrue(line().isBlank());
        MTATimerAction t = read(new MTATimerAction(), 4);
        assertEquals(List.of("3", "0", "0"), List.of(t.getRepetitionStr(), t.getInitialDelayStr(), t.getDelayStr()));

        click(button(p, "Infinitely"));
        assertEquals("repeat delay: must be 1 or greater", line());
        assertEquals("3", t.getRepetitionStr());
        assertTrue(!shown(count) && shown(repeat));
        click(button(p, "Once"));
        assertEquals("1", t.getRepetitionStr());
        assertTrue(!shown(count) && !shown(repeat) && shown(initial));
        choose(initial, "1x");
        assertTrue(line().startsWith("initial delay"));

        click(button(p, "Kill Timer"));
        assertTrue(line().isBlank());
        assertEquals(MTATimerAction.Type.tttOutgoingStop, t.getType());
        assertEquals("tmV", t.getName());
        assertFalse(shown(initial));
    }

    @Test
    void varSetSavesStorageAndFileShowsThemAgainAndWarnsOfAMissingName() {
        select(5);
        choose(typeBox(false), "VarSet");
        VarSetActionPanel p = panel(VarSetActionPanel.class, false);
        JComboBox<?> storage = nth(p, JComboBox.class, 0), file = nth(p, JComboBox.class, 1);
        JTextArea included = nth(p, JTextArea.class, 0), excluded = nth(p, JTextArea.class, 1);
        AbstractButton loadAll = button(p, "Load All"), loadSelected = button(p, "Load Selected");
        AbstractButton persistent = button(p, "Persistent Storage"), useFile = button(p, "File");
        AbstractButton global = button(p, "Global Storage");
        click(persistent);
        choose(storage, "");
        assertEquals("please enter a storage name", line());
        choose(file, "");
        click(useFile);
        assertEquals("please enter a filename", line());
        assertEquals(MtActionType.ttNone, TranslatorJNI.getActionType(preset, 5, false));
        choose(file, "vars.txt");
        assertTrue(line().isBlank());
        click(loadAll);
        AbstractButton clear = button(p, "Clear all variables first (except excluded ones)");
        set(clear, true);
        type(excluded, "x9");

        select(6);
        choose(typeBox(false), "VarSet");
        assertTrue(offers(file, "vars.txt"));
        click(loadSelected);
        click(persistent);
        choose(storage, "stA");
        set(global, true);
        set(clear, false);
        type(included, "v1 v2");

        MTAVarSetJNI five = read(new MTAVarSetJNI(), 5), six = read(new MTAVarSetJNI(), 6);
        assertEquals(List.of(MTAVarSetJNI.Type.LOAD_ALL, true, "vars.txt", true, "x9"),
                List.of(five.getType(), five.isFile(), five.getFilename(), five.getClearFirst(), five.getExcludedVariablesString()));
        assertEquals(List.of(MTAVarSetJNI.Type.LOAD_SELECTED, false, "stA", true, false, "v1 v2"),
                List.of(six.getType(), six.isFile(), six.getFilename(), six.isGlobalStorage(), six.getClearFirst(),
                        six.getIncludedVariablesString()));

        // showing each again shows what was saved and changes nothing
        select(5);
        assertEquals(List.of(true, true, "vars.txt", true, "x9"), onEdt(() -> List.of(loadAll.isSelected(),
                useFile.isSelected(), file.getSelectedItem(), clear.isSelected(), excluded.getText())));
        select(6);
        assertEquals(List.of(true, true, "stA", true, false, "v1 v2"), onEdt(() -> List.of(loadSelected.isSelected(),
                persistent.isSelected(), storage.getSelectedItem(), global.isSelected(), clear.isSelected(), included.getText())));
        assertTrue(offers(storage, "stA"));
        assertEquals(List.of(true, false), List.of(five.getClearFirst(), six.getClearFirst()));
        assertEquals(List.of("", "v1 v2"), List.of(five.getIncludedVariablesString(), six.getIncludedVariablesString()));
    }

    @Test
    void typeSwitchEmptiesOrResetsTheSideAndMouseStoresItsTargetOnFirstEdit() {
        MTAPerformJNI.setAction(preset, 7, false, "pfOut", "");
        select(7);
        JComboBox<?> out = typeBox(false);
        assertEquals("Perform", onEdt(out::getSelectedItem));
        assertEquals("pfOut", onEdt(nth(panel(PerformActionPanel.class, false), JComboBox.class, 0)::getSelectedItem));
        choose(out, "(none)");
        assertEquals(MtActionType.ttNone, TranslatorJNI.getActionType(preset, 7, false));
        assertFalse(shown(panel(PerformActionPanel.class, false)));

        choose(out, "Mouse");
        MouseActionPanel m = panel(MouseActionPanel.class, false);
        AbstractButton inject = button(m, "Windows: inject event (advanced)");
        JTextField target = field(m);
        assertEquals(MtActionType.ttNone, TranslatorJNI.getActionType(preset, 7, false));
        click(inject);
        type(target, "Edit1");
        assertEquals(MtActionType.ttMouse, TranslatorJNI.getActionType(preset, 7, false));
        assertEquals("Edit1", read(new TTransMouseAction(), 7).getWindowsTargetWindow());

        select(6);
        select(7);
        assertEquals("Mouse", onEdt(out::getSelectedItem));
        assertTrue(onEdt(inject::isSelected) && shown(target));
        assertEquals("Edit1", onEdt(target::getText));
        click(inject);
        assertEquals("", read(new TTransMouseAction(), 7).getWindowsTargetWindow());

        choose(out, "(none)");
        choose(out, "Mouse");
        assertFalse(onEdt(inject::isSelected));
        assertEquals("", onEdt(target::getText));
        assertEquals(MtActionType.ttNone, TranslatorJNI.getActionType(preset, 7, false));
    }
}
