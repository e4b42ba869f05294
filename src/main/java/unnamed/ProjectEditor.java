package unnamed;

import com.selrimex.mt.jni.Device;
import com.selrimex.mt.jni.DeviceManager;
import com.selrimex.mt.jni.MIDI;
import com.selrimex.mt.jni.MIDI$Alias;
import com.selrimex.mt.jni.MTHighLevel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;

/**
 * The project's editor: [0] its default MIDI ports, [1] the port aliases it uses and the port each
 * points at, [2] the MIDI Router (MIDI Thru routes). Every tab reloads from the engine when it is
 * shown and on project selection.
 */
public class ProjectEditor extends EditorPanel implements ActionListener {
    private static final String NO_TARGET = "(none)";

    private final JTabbedPane tabs = new JTabbedPane();
    private final MidiPortList inputPorts;
    private final MidiPortList outputPorts;
    private final JPanel aliasRows;
    private final DefaultListModel<String> routeModel = new DefaultListModel<>();
    private final JList<String> routeList = new JList<>(routeModel);
    private final JComboBox<MIDI$Alias> sourceBox = new JComboBox<>();
    private final JComboBox<MIDI$Alias> destinationBox = new JComboBox<>();
    private final JButton addRouteButton = new JButton("Add");
    private final JButton removeRouteButton = new JButton("Remove");
    /** True while the fields are filled from the engine, so their events store nothing. */
    private boolean loading;

    public ProjectEditor() {
        setLayout(new BorderLayout());

        // [0] default ports
        JPanel portsTab = createTab("Default MIDI Ports for all presets of this project. "
                + "A preset's own default ports and a translator's ports override them.<br/>"
                + "A port is used when the port is checked in the list. Port Aliases are displayed in italics.");
        inputPorts = new MidiPortList(true, SettingsScope.PROJECT);
        inputPorts.bindKey(PreferenceKey.keyEditWindowProjectSizeMIDIIn);
        portsTab.add(inputPorts);
        outputPorts = new MidiPortList(false, SettingsScope.PROJECT);
        outputPorts.bindKey(PreferenceKey.keyEditWindowProjectSizeMIDIOut);
        portsTab.add(outputPorts);
        PanelFactory.finishLayout(portsTab);
        tabs.addTab("Default MIDI Ports", portsTab);

        // [1] aliases used in the project
        JPanel aliasTab = createTab("The MIDI Port Aliases used in this project. "
                + "Choose the MIDI port each alias stands for.");
        aliasRows = new JPanel(new SpacedLayout(5, true, false));
        aliasRows.setOpaque(false);
        aliasRows.setAlignmentX(LEFT_ALIGNMENT);
        aliasTab.add(aliasRows);
        PanelFactory.finishLayout(aliasTab);
        tabs.addTab("Port Aliases", aliasTab);

        // [2] MIDI Router
        JPanel routerTab = createTab("MIDI Thru: every message arriving at the source port is "
                + "also sent to the destination port.");
        routeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        routeList.addListSelectionListener(e -> updateRouteButtons());
        JScrollPane routeScroll = new JScrollPane(routeList);
        routeScroll.setAlignmentX(LEFT_ALIGNMENT);
        routeScroll.setPreferredSize(new Dimension(300, 140));
        routeScroll.setMaximumSize(new Dimension(Integer.MAX_VALUE, 140));
        routerTab.add(new JLabel("Routes:"));
        routerTab.add(routeScroll);
        JPanel removeRow = PanelFactory.createPanel(5, false, false);
        removeRow.add(Box.createHorizontalGlue(), "variable");
        removeRow.add(removeRouteButton);
        PanelFactory.fixHeight(removeRow);
        routerTab.add(removeRow);
        routerTab.add(new DividerPanel());
        routerTab.add(new JLabel("New route:"));
        JPanel addRow = PanelFactory.createPanel(5, false, false);
        addRow.add(sourceBox, "variable");
        addRow.add(new JLabel("\u2192"));
        addRow.add(destinationBox, "variable");
        addRow.add(addRouteButton);
        PanelFactory.fixHeight(addRow);
        routerTab.add(addRow);
        PanelFactory.finishLayout(routerTab);
        sourceBox.setToolTipText("Source: a MIDI input port");
        destinationBox.setToolTipText("Destination: a MIDI output port");
        addRouteButton.addActionListener(this);
        removeRouteButton.addActionListener(this);
        tabs.addTab("MIDI Router", routerTab);

        tabs.addChangeListener(e -> reloadTab(tabs.getSelectedIndex()));
        add(tabs, BorderLayout.CENTER);
    }

    /** A tab's column: its description on top. */
    private static JPanel createTab(String description) {
        JPanel tab = new JPanel(new SpacedLayout(5, true, false));
        tab.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        HtmlLabel label = new HtmlLabel(true, true, description);
        ComponentSizer.fitLabel(label);
        tab.add(label);
        return tab;
    }

    @Override
    public void openTab(int index) {
        if (index >= 0 && index < tabs.getTabCount()) {
            tabs.setSelectedIndex(index);
            reloadTab(index);
        }
    }

    @Override
    public void onStateChanged(PresetEvent event) {
        switch (event) {
        case PROJECT_SELECTED:
        case EDITPANEL_CHANGED:
        case REDISPLAY_PRESET:
            reloadTab(tabs.getSelectedIndex());
            break;
        default:
            break;
        }
    }

    private void reloadTab(int index) {
        loading = true;
        try {
            switch (index) {
            case 0:
                inputPorts.refreshPorts(0, true);
                outputPorts.refreshPorts(0, true);
                break;
            case 1:
                reloadAliases();
                break;
            case 2:
                reloadRoutes();
                break;
            default:
                break;
            }
        } finally {
            loading = false;
        }
    }

    /** One row per alias the project uses: its name and a combo of the ports it can point at. */
    private void reloadAliases() {
        aliasRows.removeAll();
        for (DeviceManager manager : MTHighLevel.getDeviceManagers()) {
            manager.update();
            for (Object o : manager.getDevices(false, true, true, false)) {
                MIDI$Alias alias = findAlias(((Device) o).getName());
                if (alias != null) {
                    aliasRows.add(createAliasRow(alias));
                }
            }
        }
        if (aliasRows.getComponentCount() == 0) {
            aliasRows.add(new JLabel("This project does not use any MIDI Port Aliases."));
        }
        aliasRows.revalidate();
        aliasRows.repaint();
    }

    /** @return the alias entry of the port table with that name, or null */
    private static MIDI$Alias findAlias(String name) {
        MIDI$Alias entry;
        for (int i = 0; (entry = MIDI.getAliasByIndex(i)) != null; i++) {
            if (entry.isAlias() && entry.getName().equals(name)) {
                return entry;
            }
        }
        return null;
    }

    private JPanel createAliasRow(final MIDI$Alias alias) {
        JPanel row = PanelFactory.createPanel(10, false, false);
        JLabel name = new JLabel(alias.getName());
        name.setFont(name.getFont().deriveFont(Font.ITALIC));
        name.setPreferredSize(new Dimension(Math.max(150, name.getPreferredSize().width),
                name.getPreferredSize().height));
        final JComboBox<Object> targetBox = new JComboBox<>();
        targetBox.addItem(NO_TARGET);
        MIDI$Alias entry;
        for (int i = 0; (entry = MIDI.getAliasByIndex(i)) != null; i++) {
            if (!entry.isAlias() && ((alias.isInput() && entry.isInput())
                    || (alias.isOutput() && entry.isOutput()))) {
                targetBox.addItem(entry);
            }
        }
        MIDI$Alias target = alias.getTarget();
        targetBox.setSelectedItem(target == null ? NO_TARGET : target);
        targetBox.addActionListener(e -> {
            if (loading) {
                return;
            }
            Object chosen = targetBox.getSelectedItem();
            alias.setTarget(chosen instanceof MIDI$Alias ? (MIDI$Alias) chosen : null);
            AppState.getInstance().setModified(true);
        });
        row.add(name);
        row.add(targetBox, "variable");
        PanelFactory.fixHeight(row);
        return row;
    }

    private void reloadRoutes() {
        int selected = routeList.getSelectedIndex();
        routeModel.clear();
        for (int i = 0, n = MIDI.getRouteCount(); i < n; i++) {
            MIDI$Alias source = MIDI.getRouteSource(i);
            MIDI$Alias destination = MIDI.getRouteDestination(i);
            routeModel.addElement((source == null ? "?" : source.getName()) + " \u2192 "
                    + (destination == null ? "?" : destination.getName()));
        }
        if (selected >= 0 && selected < routeModel.size()) {
            routeList.setSelectedIndex(selected);
        }
        fillPorts(sourceBox, MIDI.getPorts(true));
        fillPorts(destinationBox, MIDI.getPorts(false));
        updateRouteButtons();
    }

    /** Fills the combo with the ports and keeps its choice where that port is still there. */
    private static void fillPorts(JComboBox<MIDI$Alias> box, MIDI$Alias[] ports) {
        Object chosen = box.getSelectedItem();
        box.removeAllItems();
        for (MIDI$Alias port : ports) {
            box.addItem(port);
        }
        if (chosen != null) {
            box.setSelectedItem(chosen);
        }
    }

    private void updateRouteButtons() {
        removeRouteButton.setEnabled(routeList.getSelectedIndex() >= 0);
        addRouteButton.setEnabled(sourceBox.getItemCount() > 0 && destinationBox.getItemCount() > 0);
    }

    /** Add and Remove of the MIDI Router tab. */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == addRouteButton) {
            MIDI$Alias source = (MIDI$Alias) sourceBox.getSelectedItem();
            MIDI$Alias destination = (MIDI$Alias) destinationBox.getSelectedItem();
            if (source == null || destination == null) {
                return;
            }
            MIDI.addRoute(source, destination);
            AppState.getInstance().setModified(true);
            reloadTab(2);
            routeList.setSelectedIndex(routeModel.indexOf(source.getName() + " \u2192 " + destination.getName()));
        } else if (e.getSource() == removeRouteButton) {
            int route = routeList.getSelectedIndex();
            if (route < 0) {
                return;
            }
            MIDI.removeRoute(route);
            AppState.getInstance().setModified(true);
            routeList.clearSelection();
            reloadTab(2);
        }
    }
}
