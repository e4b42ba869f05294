package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.MidiTranslator;
import com.selrimex.mt.swing.TranslatorSelection;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The properties view with the editor of the selected level (project, preset, translator), and
 * the windows opened from the main window: the log and the settings.
 */
public final class Workspace implements StateListener {
    private static Workspace instance;
    private static JDialog logWindow;

    /** The editors, indexed by PresetType ordinal. */
    private final EditorPanel[] editors = new EditorPanel[PresetType.values().length];
    private final CardLayout cardLayout = new CardLayout();
    private final Cards cards = new Cards();
    private final JScrollPane view;
    private PresetType shown;

    public static Workspace getInstance() {
        if (instance == null) {
            instance = new Workspace();
        }
        return instance;
    }

    private Workspace() {
        editors[PresetType.PROJECT.ordinal()] = new ProjectEditor();
        editors[PresetType.PRESET.ordinal()] = new MidiPortsPanel();
        editors[PresetType.TRIGGER.ordinal()] = new TranslatorEditor();
        for (PresetType type : PresetType.values()) {
            cards.add(getEditor(type), type.name());
        }
        shown = AppState.getInstance().presetType;
        cardLayout.show(cards, shown.name());
        view = new JScrollPane(cards) {
            @Override
            public boolean requestFocusInWindow() {
                return getEditor(shown).activate();
            }
        };
        view.setPreferredSize(new Dimension(620, 500));
        AppState.getInstance().addListener(this);
    }

    /** The scroll pane that shows the editor of the selected level. */
    public JComponent getPropertiesView() {
        return view;
    }

    public EditorPanel getEditor(PresetType type) {
        return editors[type.ordinal()];
    }

    @Override
    public void onStateChanged(PresetEvent event) {
        if (event == PresetEvent.PROJECT_SELECTED || event == PresetEvent.PRESET_SELECTED
                || event == PresetEvent.TRANSLATOR_SELECTED) {
            showEditor(AppState.getInstance().presetType);
        }
    }

    /** Makes type the shown level; switching the editor fires EDITPANEL_CHANGED. */
    void showEditor(PresetType type) {
        AppState.getInstance().presetType = type;
        if (type == shown) {
            return;
        }
        shown = type;
        cardLayout.show(cards, type.name());
        view.getViewport().setViewPosition(new Point(0, 0));
        view.revalidate();
        view.repaint();
        AppState.getInstance().fire(PresetEvent.EDITPANEL_CHANGED);
    }

    public static void showProperties(boolean show) {
        JComponent v = getInstance().view;
        if (v.isVisible() != show) {
            v.setVisible(show);
            if (v.getParent() != null) {
                ((JComponent) v.getParent()).revalidate();
            }
        }
    }

    /**
     * Selects that level (the project; the selected preset alone, or the first one), shows its
     * editor and opens the tab with that index.
     */
    public static void openPanel(PresetType type, int index) {
        Workspace w = getInstance();
        if (type == PresetType.PROJECT) {
            ProjectTable.getInstance().selectProject();
        } else if (type == PresetType.PRESET) {
            TranslatorSelection selection = TranslatorSelection.getInstance();
            int row = selection.hasPreset() ? selection.presetRow : 0;
            if (row < PresetTable.getInstance().rowCount()) {
                PresetTable.getInstance().selectRows(row, row, false);
            }
        }
        w.showEditor(type);
        showProperties(true);
        w.getEditor(type).openTab(index);
    }

    public static void editProjectDefaultPorts() {
        openPanel(PresetType.PROJECT, 0);
    }

    public static void editPresetDefaultPorts() {
        openPanel(PresetType.PRESET, 0);
    }

    public static void openSettings(String page) {
        SettingsWindow.open(page);
    }

    /**
     * Shows the log window, or hides it if it is showing. Before it first opens, the log
     * information message is shown.
     */
    public static void showLogWindow() {
        if (logWindow == null) {
            AppDialogs.getInstance().showMessage(MessageKind.logInfo, "");
            logWindow = createLogWindow();
        } else if (logWindow.isVisible()) {
            logWindow.setVisible(false);
            return;
        }
        logWindow.setVisible(true);
        logWindow.toFront();
    }

    private static JDialog createLogWindow() {
        JDialog window = new JDialog(MidiTranslator.getAppFrame(), "Log - " + MTHighLevel.getAppFullName());
        Constants.setupDialog(window);
        JTextArea text = new JTextArea(25, 90);
        text.setEditable(false);
        text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        for (String line : Constants.getLogLines()) {
            text.append(line + "\n");
        }
        Constants.setLogListener(line -> SwingUtilities.invokeLater(() -> {
            text.append(line + "\n");
            text.setCaretPosition(text.getDocument().getLength());
        }));
        window.getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
        window.pack();
        window.setLocationRelativeTo(MidiTranslator.getAppFrame());
        return window;
    }

    /** The editors as cards; the shown one gives the size and follows the view's width. */
    private final class Cards extends JPanel implements Scrollable {
        Cards() {
            super(cardLayout);
        }

        @Override
        public Dimension getPreferredSize() {
            for (Component c : getComponents()) {
                if (c.isVisible()) {
                    return c.getPreferredSize();
                }
            }
            return super.getPreferredSize();
        }

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }

        @Override
        public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction) {
            return 16;
        }

        @Override
        public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction) {
            return Math.max(16, orientation == SwingConstants.VERTICAL ? visible.height - 16 : visible.width - 16);
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            return true;
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {
            return getParent() instanceof JViewport && getParent().getHeight() > getPreferredSize().height;
        }
    }
}
