package unnamed;

import com.selrimex.mt.jni.Device;
import com.selrimex.mt.jni.DeviceManager;
import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.MidiTranslator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * The settings window: one page per device manager of the engine, each listing its devices with
 * Configure... and Add Alias.... One window, reused; it reloads its pages whenever it is opened
 * or activated.
 */
public final class SettingsWindow extends JDialog {
    /** The type code of serial ports, the devices DeviceManager.configureDialog has a dialog for. */
    private static final int SERIAL_PORT_TYPE = ('S' << 24) | ('e' << 16) | ('r' << 8) | 'P';

    private static SettingsWindow instance;

    private final JTabbedPane tabs = new JTabbedPane();
    private final List<DevicePage> pages = new ArrayList<>();

    private SettingsWindow(Window owner) {
        super(owner, "Settings - " + MTHighLevel.getAppFullName(), ModalityType.MODELESS);
        Constants.registerWindow(this);
        for (DeviceManager manager : MTHighLevel.getDeviceManagers()) {
            DevicePage page = new DevicePage(manager);
            pages.add(page);
            tabs.addTab(manager.getName(), page);
        }
        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(tabs, BorderLayout.CENTER);
        JButton close = new JButton("Close");
        close.addActionListener(e -> setVisible(false));
        JPanel buttons = new JPanel(new ButtonBarLayout());
        buttons.add(Box.createHorizontalGlue(), "variable");
        buttons.add(close);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().registerKeyboardAction(e -> setVisible(false),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowActivated(WindowEvent e) {
                reload();
            }
        });
        setSize(480, 400);
        setLocationRelativeTo(owner);
    }

    /**
     * Opens the settings window at the page with that name (the name of a device manager); an
     * unknown name keeps the page shown last.
     */
    public static void open(String page) {
        if (instance == null) {
            instance = new SettingsWindow(MidiTranslator.hasInstance() ? MidiTranslator.getAppFrame() : null);
        }
        instance.reload();
        for (int i = 0; i < instance.tabs.getTabCount(); i++) {
            if (instance.tabs.getTitleAt(i).equals(page)) {
                instance.tabs.setSelectedIndex(i);
            }
        }
        instance.setVisible(true);
        instance.toFront();
    }

    private void reload() {
        for (DevicePage page : pages) {
            page.reload();
        }
    }

    /** The devices of one manager, with the buttons that act on them. */
    private static final class DevicePage extends JPanel {
        private final DeviceManager manager;
        private final DefaultListModel<Device> model = new DefaultListModel<>();
        private final JList<Device> list = new JList<>(model);
        private final JButton configureButton = new JButton("Configure...");
        private final JButton aliasButton = new JButton("Add Alias...");

        DevicePage(DeviceManager manager) {
            super(new BorderLayout(0, 8));
            this.manager = manager;
            setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            list.setCellRenderer(new DefaultListCellRenderer() {
                @Override
                public Component getListCellRendererComponent(JList<?> l, Object value, int index,
                        boolean selected, boolean focused) {
                    super.getListCellRendererComponent(l, value, index, selected, focused);
                    if (((Device) value).isAlias()) {
                        setFont(getFont().deriveFont(Font.ITALIC));
                    }
                    return this;
                }
            });
            list.addListSelectionListener(e -> updateButtons());
            JScrollPane scroll = new JScrollPane(list);
            scroll.setPreferredSize(new Dimension(300, 200));
            add(scroll, BorderLayout.CENTER);

            configureButton.setToolTipText("Change the settings of the selected device (serial ports)");
            configureButton.addActionListener(e -> configure());
            aliasButton.setToolTipText("Create a MIDI Port Alias, a name that can stand for a MIDI port");
            aliasButton.addActionListener(e -> addAlias());
            JPanel buttons = new JPanel(new ButtonBarLayout());
            buttons.add(configureButton);
            buttons.add(Box.createHorizontalStrut(5));
            buttons.add(aliasButton);
            buttons.add(Box.createHorizontalGlue(), "variable");
            add(buttons, BorderLayout.SOUTH);
        }

        /** Reloads the devices; the selected device stays selected while it is there. */
        void reload() {
            Device selected = list.getSelectedValue();
            manager.update();
            model.clear();
            for (Object device : manager.getDevices(true, true, true, true)) {
                model.addElement((Device) device);
            }
            if (selected != null) {
                list.setSelectedValue(selected, true);
            }
            updateButtons();
        }

        private void updateButtons() {
            Device device = list.getSelectedValue();
            configureButton.setEnabled(device != null && device.getDeviceType() == SERIAL_PORT_TYPE);
        }

        private void configure() {
            Device device = list.getSelectedValue();
            if (device != null) {
                manager.configureDialog(device);
                reload();
            }
        }

        private void addAlias() {
            String name = JOptionPane.showInputDialog(SwingUtilities.getWindowAncestor(this),
                    "Name of the new MIDI Port Alias:", "Add Alias - " + MTHighLevel.getAppFullName(),
                    JOptionPane.QUESTION_MESSAGE);
            if (name == null) {
                return;  // cancelled
            }
            name = name.trim();
            if (name.isEmpty()) {
                AppDialogs.showError("Please enter a name for the alias.");
                return;
            }
            Device alias = manager.createAlias(name);
            if (alias == null) {
                AppDialogs.showError("The alias \"" + name + "\" could not be created.<br>"
                        + "The name may be in use already, or the devices of this page take no aliases.");
                return;
            }
            reload();
            list.setSelectedValue(alias, true);
            // the port lists of the editors show the new alias
            AppState.getInstance().fire(PresetEvent.EDITPANEL_CHANGED);
        }
    }
}
