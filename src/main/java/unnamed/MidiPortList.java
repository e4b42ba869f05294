package unnamed;

import com.selrimex.mt.jni.MIDI;
import com.selrimex.mt.jni.MIDI$Alias;
import com.selrimex.mt.swing.TranslatorSelection;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The entries of the MIDI port table for one direction, each with a checkbox that tells whether
 * it is a default port of the selected preset (scope PRESET) or of the project (scope PROJECT).
 * Aliases are shown in italics.
 */
public class MidiPortList extends JPanel implements ActionListener {
    private final boolean input;
    private final SettingsScope scope;
    private final JPanel entries;
    private final JScrollPane scrollPane;
    private MIDI$Alias[] ports = new MIDI$Alias[0];

    public MidiPortList(boolean input, SettingsScope scope) {
        this.input = input;
        this.scope = scope;
        setOpaque(false);
        setAlignmentX(LEFT_ALIGNMENT);
        setLayout(new SpacedLayout(2, true, false));

        JLabel title = new JLabel(input ? "MIDI Input Ports" : "MIDI Output Ports");
        title.setFont(title.getFont().deriveFont(Font.BOLD));
        add(title);

        entries = new JPanel();
        entries.setLayout(new BoxLayout(entries, BoxLayout.Y_AXIS));
        entries.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        scrollPane = new JScrollPane(entries);
        scrollPane.setPreferredSize(new Dimension(250, 110));
        scrollPane.getVerticalScrollBar().setUnitIncrement(16);
        add(scrollPane);
        refreshPorts(0, true);
    }

    /** The list's height is restored from the key now and kept there when the user drags it. */
    public void bindKey(PreferenceKey key) {
        add(new KeyedSectionPanel(scrollPane, LayoutAnchor.UNDER_ASSOCIATE, 6, key));
        revalidate();
    }

    /** Only the width grows: extra height is left to the sections below. */
    @Override
    public Dimension getMaximumSize() {
        return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
    }

    /**
     * Reloads the entries of the port table and their checks. Default ports belong to a preset or
     * to the project, not to a translator, so translatorId and all do not narrow what is loaded:
     * every entry of the direction is shown.
     */
    public void refreshPorts(int translatorId, boolean all) {
        ports = MIDI.getPorts(input);
        int owner = getOwner();
        entries.removeAll();
        for (MIDI$Alias port : ports) {
            JCheckBox box = new JCheckBox(port.getName());
            box.setOpaque(false);
            if (port.isAlias()) {
                box.setFont(box.getFont().deriveFont(Font.ITALIC));
                box.setToolTipText("Port Alias");
            }
            box.setEnabled(owner != NO_OWNER);
            box.setSelected(owner != NO_OWNER && MIDI.isDefaultPort(owner, port, input));
            box.addActionListener(this);
            entries.add(box);
        }
        if (ports.length == 0) {
            entries.add(new JLabel("(no ports)"));
        }
        entries.revalidate();
        entries.repaint();
    }

    /** Value of getOwner when the scope is PRESET and no preset is selected. */
    private static final int NO_OWNER = -2;

    /** @return the preset index, -1 for the project, or NO_OWNER */
    private int getOwner() {
        if (scope == SettingsScope.PROJECT) {
            return -1;
        }
        TranslatorSelection selection = TranslatorSelection.getInstance();
        return selection.hasPreset() ? selection.presetIndex : NO_OWNER;
    }

    /** A click on a checkbox stores that port as default port (or no longer) of the owner. */
    @Override
    public void actionPerformed(ActionEvent e) {
        int index = entries.getComponentZOrder((JCheckBox) e.getSource());
        int owner = getOwner();
        if (index < 0 || index >= ports.length || owner == NO_OWNER) {
            return;
        }
        boolean on = ((JCheckBox) e.getSource()).isSelected();
        MIDI.setDefaultPort(owner, ports[index], input, on);
        AppState.getInstance().setModified(true);
    }
}
