package unnamed;

import com.selrimex.mt.jni.PresetJNI;
import com.selrimex.mt.jni.TranslatorJNI;
import com.selrimex.mt.swing.TranslatorSelection;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The project as an outline: the project, its presets and their translators, with the active and
 * enabled state. Selecting a row selects that level in the lists.
 */
public class ProjectTable extends JScrollPane {
    private static ProjectTable instance;
    private static boolean refreshPending;

    /** A list that gets the focus from another part of the main window: the edit context changed. */
    static final FocusListener FOCUS = new FocusAdapter() {
        @Override
        public void focusGained(FocusEvent e) {
            Component from = e.getOppositeComponent();
            if (!e.isTemporary() && from != null
                    && SwingUtilities.getWindowAncestor(from) == SwingUtilities.getWindowAncestor(e.getComponent())) {
                AppState.getInstance().fire(PresetEvent.EDITPANEL_CHANGED);
            }
        }
    };

    private final Model model = new Model();
    private final JTree tree;
    private final DefaultMutableTreeNode root;

    /** While set, tree selection changes are not handed on to the lists. */
    private boolean quiet;

    public static ProjectTable getInstance() {
        if (instance == null) {
            instance = new ProjectTable();
        }
        return instance;
    }

    private ProjectTable() {
        root = (DefaultMutableTreeNode) model.treeModel.getRoot();
        tree = new JTree(model.treeModel);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(e -> {
            if (!quiet) {
                nodeSelected(e.getNewLeadSelectionPath());
            }
        });
        tree.addFocusListener(FOCUS);
        setViewportView(tree);
        model.treeModel.refresh();
    }

    public Model getModel() {
        return model;
    }

    @Override
    public boolean requestFocusInWindow() {
        return tree.requestFocusInWindow();
    }

    /** Selects the project: no preset or translator is selected, PROJECT_SELECTED is fired. */
    public void selectProject() {
        TranslatorSelection.getInstance().select(-1, -1);
        PresetTable.getInstance().clearQuietly();
        TranslatorTable.getInstance().reload();
        AppState.getInstance().presetType = PresetType.PROJECT;
        showSelection();
        AppState.getInstance().fire(PresetEvent.PROJECT_SELECTED);
    }

    private void nodeSelected(TreePath path) {
        if (path == null) {
            return;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        if (node == root) {
            selectProject();
        } else if (node.getParent() == root) {
            int preset = root.getIndex(node);
            PresetTable.getInstance().selectRows(preset, preset, false);
        } else {
            DefaultMutableTreeNode presetNode = (DefaultMutableTreeNode) node.getParent();
            int preset = root.getIndex(presetNode);
            PresetTable.getInstance().selectRows(preset, preset, false, presetNode.getIndex(node));
        }
    }

    /** Marks the row of the selected level. */
    void showSelection() {
        TranslatorSelection selection = TranslatorSelection.getInstance();
        DefaultMutableTreeNode node = null;
        if (AppState.getInstance().presetType == PresetType.PROJECT) {
            node = root;
        } else if (selection.hasPreset() && selection.presetRow < root.getChildCount()) {
            node = (DefaultMutableTreeNode) root.getChildAt(selection.presetRow);
            if (selection.hasTranslator() && selection.translatorRow < node.getChildCount()) {
                node = (DefaultMutableTreeNode) node.getChildAt(selection.translatorRow);
            }
        }
        boolean was = quiet;
        quiet = true;
        try {
            if (node == null) {
                tree.clearSelection();
            } else {
                TreePath path = new TreePath(node.getPath());
                tree.setSelectionPath(path);
                tree.scrollPathToVisible(path);
            }
        } finally {
            quiet = was;
        }
    }

    /** Reloads the outline and repaints the lists, once, after the current event. */
    static void refreshLater() {
        if (instance == null || refreshPending) {
            return;
        }
        refreshPending = true;
        SwingUtilities.invokeLater(() -> {
            refreshPending = false;
            instance.model.treeModel.refresh();
            PresetTable.getInstance().repaint();
            TranslatorTable.getInstance().repaint();
        });
    }

    /** The menu's items refresh the outline and the lists after their action, which may change items. */
    static <T extends Component> T refreshAfter(T menu) {
        Component[] items = menu instanceof JMenu ? ((JMenu) menu).getMenuComponents()
                : ((java.awt.Container) menu).getComponents();
        for (Component c : items) {
            if (c instanceof JMenu) {
                refreshAfter(c);
            } else if (c instanceof JMenuItem) {
                ((JMenuItem) c).addActionListener(e -> refreshLater());
            }
        }
        return menu;
    }

    /** The data of the outline. */
    public final class Model {
        public final OutlineModel treeModel = new OutlineModel();
    }

    /** The tree model of the outline, read from the engine. */
    public final class OutlineModel extends DefaultTreeModel {
        OutlineModel() {
            super(new DefaultMutableTreeNode("Project"));
        }

        /** Reloads presets and translators from the engine; open presets stay open. */
        public void refresh() {
            DefaultMutableTreeNode top = (DefaultMutableTreeNode) getRoot();
            List<Integer> expanded = new ArrayList<>();
            for (int p = 0; p < top.getChildCount(); p++) {
                if (tree.isExpanded(new TreePath(((DefaultMutableTreeNode) top.getChildAt(p)).getPath()))) {
                    expanded.add(p);
                }
            }
            top.removeAllChildren();
            for (int p = 0, presets = PresetJNI.getPresetCount(); p < presets; p++) {
                DefaultMutableTreeNode preset = new DefaultMutableTreeNode(PresetJNI.getPresetName(p)
                        + (PresetJNI.isPresetActive(p) ? "" : " (inactive)"));
                for (int t = 0, translators = TranslatorJNI.getTranslatorCount(p); t < translators; t++) {
                    preset.add(new DefaultMutableTreeNode(TranslatorJNI.getTranslatorName(p, t)
                            + (TranslatorJNI.isTranslatorEnabled(p, t) ? "" : " (disabled)")));
                }
                top.add(preset);
            }
            boolean was = quiet;
            quiet = true;
            try {
                nodeStructureChanged(top);
                tree.expandPath(new TreePath(top));
                for (int p : expanded) {
                    if (p < top.getChildCount()) {
                        tree.expandPath(new TreePath(((DefaultMutableTreeNode) top.getChildAt(p)).getPath()));
                    }
                }
            } finally {
                quiet = was;
            }
            showSelection();
        }
    }
}
