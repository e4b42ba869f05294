package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.AppDriver.click;
import static unnamed.AppDriver.doOnEdt;
import static unnamed.AppDriver.find;
import static unnamed.AppDriver.findAll;
import static unnamed.AppDriver.onEdt;
import static unnamed.AppDriver.waitFor;
import static unnamed.AppDriver.waitForWindow;
import static unnamed.MidiActionId.*;

import com.selrimex.mt.jni.Device;
import com.selrimex.mt.jni.DeviceManager;
import com.selrimex.mt.jni.MIDI;
import com.selrimex.mt.jni.MIDI$Alias;
import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.jni.MtActionType;
import com.selrimex.mt.jni.PresetJNI;
import com.selrimex.mt.jni.SerialPortDevice;
import com.selrimex.mt.jni.TabletJNI;
import com.selrimex.mt.jni.TranslatorJNI;
import com.selrimex.mt.swing.Constants;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The MIDI and Tablet menu jobs, run as the menus run them, with the port lists and the settings window. */
class MidiDevicesTest {

    @BeforeAll
    static void start() throws Exception {
        AppDriver.start();
    }

    private static void run(MidiActionId id) {
        doOnEdt(() -> MidiActions.getAction(id).actionPerformed(null));
    }

    private static void later(MidiActionId id) {
        AppDriver.later(() -> MidiActions.getAction(id).actionPerformed(null));
    }

    private static void tablet(TabletActionId id) {
        doOnEdt(() -> TabletActions.getAction(id).actionPerformed(null));
    }

    /** Waits for a message dialog, types input into its field if given, clicks the button; returns the message. */
    private static String reply(String button, String input) throws Exception {
        JOptionPane[] pane = new JOptionPane[1];
        waitFor(() -> onEdt(() -> {
            for (Window w : Window.getWindows()) {
                pane[0] = w instanceof JDialog && w.isShowing() ? find((JDialog) w, JOptionPane.class, x -> true) : pane[0];
            }
            return pane[0] != null;
        }), 10);
        String text = onEdt(() -> {
            if (input != null) {
                find(pane[0], JTextField.class, x -> true).setText(input);
            }
            return findAll(pane[0], JLabel.class).stream().map(JLabel::getText).collect(Collectors.joining(" "));
        });
        click(find(pane[0], AbstractButton.class, b -> button.equals(b.getText())));
        return text;
    }

    private static <C extends JComponent> C in(Container root, Class<C> type, String text) {
        return onEdt(() -> find(root, type, c -> text == null || text.equals(c instanceof AbstractButton
                ? ((AbstractButton) c).getText() : c instanceof JLabel ? ((JLabel) c).getText() : null)));
    }

    private static List<MidiPortList> lists(PresetType type) {
        return onEdt(() -> findAll(Workspace.getInstance().getEditor(type), MidiPortList.class));
    }

    private static int projectTab() {
        return onEdt(() -> find(Workspace.getInstance().getEditor(PresetType.PROJECT), JTabbedPane.class, t -> true).getSelectedIndex());
    }

    /** The page the settings window shows, after checking its name. */
    private static Container page(String name) throws Exception {
        SettingsWindow w = waitForWindow(SettingsWindow.class, 5);
        JTabbedPane tabs = in(w, JTabbedPane.class, null);
        assertEquals(name, onEdt(() -> tabs.getTitleAt(tabs.getSelectedIndex())));
        return onEdt(() -> (Container) tabs.getSelectedComponent());
    }

    private static void closeSettings() throws Exception {
        SettingsWindow w = waitForWindow(SettingsWindow.class, 5);
        doOnEdt(() -> w.setVisible(false));
    }

    @Test
    void presetDefaultPortsAreStoredShownAgainAndKeepTheirHeight() throws Exception {
        doOnEdt(() -> PresetTable.getInstance().selectPresetRow(PresetJNI.getPresetCount()));
        int preset = PresetJNI.getPresetCount() - 1;
        run(presetDefaultPorts);
        MIDI$Alias first = MIDI.getPorts(true)[0];
        MidiPortList input = lists(PresetType.PRESET).get(0);
        AppState.getInstance().setModified(false);
        click(in(input, JCheckBox.class, first.getName()));
        assertTrue(MIDI.isDefaultPort(preset, first, true));
        assertTrue(AppState.getInstance().isModified());

        doOnEdt(() -> {
            ProjectTable.getInstance().selectProject();
            PresetTable.getInstance().selectRows(preset, preset, false);
        });
        assertTrue(in(input, JCheckBox.class, first.getName()).isSelected());
        assertFalse(in(lists(PresetType.PRESET).get(1), JCheckBox.class, first.getName()).isSelected());

        // dragging the grip under the list keeps its height under the list's key
        PreferenceKey key = PreferenceKey.keyEditWindowPresetSizeMIDIIn;
        int before = PreferenceStore.getInstance().getInt(key, -1);
        JScrollPane scroll = in(input, JScrollPane.class, null);
        KeyedSectionPanel grip = in(input, KeyedSectionPanel.class, null);
        int height = onEdt(scroll::getHeight);
        doOnEdt(() -> {
            for (int[] e : new int[][] {{MouseEvent.MOUSE_PRESSED, 100}, {MouseEvent.MOUSE_DRAGGED, 140}, {MouseEvent.MOUSE_RELEASED, 140}}) {
                grip.dispatchEvent(new MouseEvent(grip, e[0], 0, 0, 1, 1, 1, e[1], 1, false, MouseEvent.BUTTON1));
            }
        });
        assertEquals(Math.max(20, height + 40), PreferenceStore.getInstance().getInt(key, -1));
        PreferenceStore.getInstance().put(key, before);
    }

    @Test
    void projectDefaultPortsTickAndUntick() {
        run(projectDefaultPorts);
        assertEquals(0, projectTab());
        MIDI$Alias first = MIDI.getPorts(false)[0];
        JCheckBox out = in(lists(PresetType.PROJECT).get(1), JCheckBox.class, first.getName());
        AppState.getInstance().setModified(false);
        click(out);
        assertTrue(MIDI.isDefaultPort(-1, first, false));
        assertTrue(AppState.getInstance().isModified());
        click(out);
        assertFalse(MIDI.isDefaultPort(-1, first, false));
    }

    @Test
    void virtualPortsPageAddsAnAliasThatTheOpenPortListsShow() throws Exception {
        run(projectDefaultPorts);
        run(virtualMidiPorts);
        Container page = page("Virtual MIDI Ports");
        JList<?> devices = in(page, JList.class, null);
        assertEquals("Virtual MIDI Port 1", onEdt(() -> devices.getModel().getElementAt(0).toString()));
        int count = onEdt(() -> devices.getModel().getSize());
        AbstractButton add = in(page, AbstractButton.class, "Add Alias...");
        AppDriver.later(add::doClick);
        reply("OK", "Stage Left");
        waitFor(() -> onEdt(() -> String.valueOf(devices.getSelectedValue()).equals("Stage Left")), 5);
        MidiPortList input = lists(PresetType.PROJECT).get(0);
        assertTrue(in(input, JCheckBox.class, "Stage Left").getFont().isItalic());
        assertFalse(in(input, JCheckBox.class, "Virtual MIDI Port 1").getFont().isItalic());
        assertEquals(count + 1, onEdt(() -> devices.getModel().getSize()));
        closeSettings();
    }

    private static SerialPortConfigDialog configure(Device serial) throws Exception {
        doOnEdt(() -> Workspace.openSettings("Serial Ports"));
        Container page = page("Serial Ports");
        doOnEdt(() -> find(page, JList.class, x -> true).setSelectedValue(serial, false));
        AppDriver.later(in(page, AbstractButton.class, "Configure...")::doClick);
        return waitForWindow(SerialPortConfigDialog.class, 5);
    }

    private static JComboBox<?> combo(SerialPortConfigDialog d, int row) {
        return findAll(d.getContentPane(), JComboBox.class).get(row);
    }

    private static JTextField text(SerialPortConfigDialog d, int row) {
        return (JTextField) combo(d, row).getEditor().getEditorComponent();
    }

    private static void type(SerialPortConfigDialog d, String baud, String bits) {
        doOnEdt(() -> {
            text(d, 0).setText(baud);
            text(d, 1).setText(bits);
        });
    }

    private static String values(SerialPortDevice s) {
        return s.getBaudRate() + " " + s.getDataBits() + " " + s.getStopBits() + " " + s.getParity() + " " + s.isExposedToMIDI();
    }

    @Test
    void serialPortConfigureShowsStoresAndChecksValues() throws Exception {
        DeviceManager serials = MTHighLevel.getDeviceManager("Serial Ports");
        serials.update();
        List<?> all = serials.getDevices(true, true, true, true);
        Assumptions.assumeFalse(all.isEmpty(), "this machine has no serial port");
        Device serial = (Device) all.get(0);
        SerialPortDevice port = new SerialPortDevice(serial);
        boolean exposed = port.isExposedToMIDI();
        SerialPortConfigDialog d = configure(serial);
        JCheckBox midiBox = in(d.getContentPane(), JCheckBox.class, null);
        assertEquals(values(port), onEdt(() -> text(d, 0).getText() + " " + text(d, 1).getText() + " "
                + combo(d, 2).getSelectedItem() + " " + combo(d, 3).getSelectedItem() + " " + midiBox.isSelected()));
        type(d, "38400", "7");
        doOnEdt(() -> {
            combo(d, 2).setSelectedItem(SerialPortDevice.StopBits.TWO);
            combo(d, 3).setSelectedItem(SerialPortDevice.Parity.EVEN);
            midiBox.setSelected(!exposed);
        });
        click(in(d.getContentPane(), AbstractButton.class, "OK"));
        assertFalse(onEdt(d::isShowing));
        assertEquals("38400 7 2 EVEN " + !exposed, values(port));

        // every invalid value in one error; its OK goes back to editing, Escape cancels
        SerialPortConfigDialog d1 = configure(serial);
        type(d1, "fast", "40");
        AppDriver.later(in(d1.getContentPane(), AbstractButton.class, "OK")::doClick);
        String error = reply("OK", null);
        assertTrue(error.contains("Invalid baud rate.") && error.contains("Invalid data bits."), error);
        assertTrue(onEdt(d1::isShowing));
        doOnEdt(() -> d1.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0)).actionPerformed(null));
        assertFalse(onEdt(d1::isShowing));
        // Enter is OK; values the engine refuses give an error whose Cancel closes
        SerialPortConfigDialog d2 = configure(serial);
        type(d2, "0", "8");
        AppDriver.later(() -> d2.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)).actionPerformed(null));
        assertTrue(reply("Cancel", null).contains("Error occured setting these values."));
        waitFor(() -> !d2.isShowing(), 5);
        // the close button stores nothing
        SerialPortConfigDialog d3 = configure(serial);
        type(d3, "9600", "8");
        doOnEdt(() -> d3.dispatchEvent(new WindowEvent(d3, WindowEvent.WINDOW_CLOSING)));
        assertFalse(onEdt(d3::isShowing));
        assertEquals("38400 7 2 EVEN " + !exposed, values(port));
        closeSettings();
    }

    @Test
    void rescanMidiDevicesAsksTheEngine() {
        long before = Constants.getLogLines().stream().filter(l -> l.contains("rescanned")).count();
        run(forceReloadMidi);
        assertEquals(before + 1, Constants.getLogLines().stream().filter(l -> l.contains("rescanned")).count());
    }

    @Test
    void editProjectAliasesSaysNoneOrPointsAUsedAliasAtAPort() throws Exception {
        MTHighLevel.getDeviceManager("Virtual MIDI Ports").createAlias("Keys");
        later(editProjectAliases);
        assertTrue(reply("OK", null).contains("This project does not use any MIDI Port Aliases."));

        MIDI$Alias[] ports = MIDI.getPorts(true);
        MIDI$Alias alias = ports[ports.length - 1];
        assertEquals("Keys", alias.getName());
        MIDI.setDefaultPort(-1, alias, true, true);
        try {
            run(editProjectAliases);
            assertEquals(1, projectTab());
            JLabel row = in(Workspace.getInstance().getEditor(PresetType.PROJECT), JLabel.class, "Keys");
            JComboBox<?> target = in(row.getParent(), JComboBox.class, null);
            doOnEdt(() -> target.setSelectedItem(ports[0]));
            assertEquals(ports[0], alias.getTarget());
        } finally {
            MIDI.setDefaultPort(-1, alias, true, false);
        }
    }

    @Test
    void midiRouterAddsAndRemovesRoutes() {
        run(midiRouter);
        assertEquals(2, projectTab());
        Container editor = Workspace.getInstance().getEditor(PresetType.PROJECT);
        int before = MIDI.getRouteCount();
        MIDI$Alias source = MIDI.getPorts(true)[0];
        MIDI$Alias destination = MIDI.getPorts(false)[1];
        doOnEdt(() -> {
            List<JComboBox> boxes = findAll(editor, JComboBox.class);
            boxes.get(boxes.size() - 2).setSelectedItem(source);
            boxes.get(boxes.size() - 1).setSelectedItem(destination);
        });
        click(in(editor, AbstractButton.class, "Add"));
        assertEquals(before + 1, MIDI.getRouteCount());
        assertEquals(source, MIDI.getRouteSource(before));
        assertEquals(destination, MIDI.getRouteDestination(before));
        JList<?> routes = in(editor, JList.class, null);
        assertEquals(source + " \u2192 " + destination, onEdt(routes::getSelectedValue));
        click(in(editor, AbstractButton.class, "Remove"));
        assertEquals(before, MIDI.getRouteCount());
        assertEquals(before, onEdt(() -> routes.getModel().getSize()));
    }

    @Test
    void convertRawMidiCountsMarksModifiedAndRedisplays() throws Exception {
        later(convertToSimpleMIDI);
        reply("OK", null);  // whatever other tests left
        int preset = PresetJNI.getPresetCount();
        PresetJNI.addPreset(preset, "raw");
        TranslatorJNI.addFromClipboardData(preset, new String[] {
            "Translator: r enabled=1 in=RawMidi;data=90%2040%2064 out=RawMidi;data=80%2040%2000"}, 0);
        AppState.getInstance().setModified(false);
        later(convertToSimpleMIDI);
        assertTrue(reply("OK", null).contains("2 MIDI actions were successfully converted"));
        assertEquals(MtActionType.ttSimpleMidi, TranslatorJNI.getActionType(preset, 0, true));
        assertEquals(MtActionType.ttSimpleMidi, TranslatorJNI.getActionType(preset, 0, false));
        assertTrue(AppState.getInstance().isModified());
        assertEquals(PresetJNI.getPresetCount(), (int) onEdt(PresetTable.getInstance()::rowCount));
        later(convertToSimpleMIDI);
        assertTrue(reply("OK", null).contains("No MIDI action could be converted"));
    }

    @Test
    void panicByShiftEscapeStopsTheEngineAndTheButtonRestartsIt() {
        doOnEdt(() -> {
            MTHighLevel.setEngineEnabled(true);
            MidiActions.updateEngineIcon();
        });
        AbstractButton button = MidiStatusButton.getInstance().button;
        doOnEdt(() -> SwingUtilities.processKeyBindings(new KeyEvent(button, KeyEvent.KEY_PRESSED, 0,
                KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED)));
        assertFalse(MTHighLevel.isEngineEnabled());
        assertTrue(onEdt(button::getIcon) instanceof AnimatedIcon);
        click(button);
        assertTrue(MTHighLevel.isEngineEnabled());
        assertSame(ActionResources.panicIcon, onEdt(button::getIcon));
    }

    /** Whether the visualizer draws a tablet in its captured colour. */
    private static boolean drawsCaptured(TabletVisualizer v) {
        return onEdt(() -> {
            Container c = v.getContentPane();
            BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics g = img.getGraphics();
            c.paint(g);
            g.dispose();
            for (int i = 0; i < img.getWidth() * img.getHeight(); i++) {
                if ((img.getRGB(i % img.getWidth(), i / img.getWidth()) & 0xFFFFFF) == 0xC8EBC8) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    void tabletMenuCapturesReleasesVisualizesAndMaps() throws Exception {
        tablet(TabletActionId.captureAllTablets);
        assertTrue(TabletJNI.isTabletCaptured(0));
        tablet(TabletActionId.viewVisualizer);
        TabletVisualizer v = waitForWindow(TabletVisualizer.class, 5);
        assertTrue(drawsCaptured(v));
        tablet(TabletActionId.releaseAllTablets);
        assertFalse(TabletJNI.isTabletCaptured(0));
        assertFalse(drawsCaptured(v));
        doOnEdt(() -> v.setVisible(false));

        tablet(TabletActionId.tabletMapping);
        page("Tablet");
        closeSettings();
    }
}
