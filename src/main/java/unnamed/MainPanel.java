package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;

/**
 * The content of the main window: on the left the project outline, the preset list and the
 * translator list; on the right the properties view; at the bottom the status bar.
 */
public class MainPanel extends JPanel {

    public MainPanel() {
        super(new BorderLayout());
        JScrollPane presets = new JScrollPane(PresetTable.getInstance());
        JScrollPane translators = new JScrollPane(TranslatorTable.getInstance());
        ProjectTable outline = ProjectTable.getInstance();
        outline.setPreferredSize(new Dimension(320, 220));
        presets.setPreferredSize(new Dimension(320, 200));
        translators.setPreferredSize(new Dimension(320, 280));

        JSplitPane lists = split(JSplitPane.VERTICAL_SPLIT, presets, translators, 0.4);
        JSplitPane left = split(JSplitPane.VERTICAL_SPLIT, outline, lists, 0.3);
        add(split(JSplitPane.HORIZONTAL_SPLIT, left, Workspace.getInstance().getPropertiesView(), 0), BorderLayout.CENTER);

        JPanel status = new JPanel(new BorderLayout(8, 0));
        status.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        status.add(MidiStatusButton.getInstance().button, BorderLayout.WEST);
        status.add(Dialogs.getMessageLine(), BorderLayout.CENTER);
        add(status, BorderLayout.SOUTH);

        GlobalActions.installAccelerators(this);
        HelpActions.installAccelerators(this);
    }

    /** A split pane that leaves F6 and F8 to the global keys. */
    private static JSplitPane split(int orientation, Component a, Component b, double weight) {
        JSplitPane pane = new JSplitPane(orientation, true, a, b);
        pane.setResizeWeight(weight);
        pane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0), "none");
        pane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), "none");
        return pane;
    }
}
