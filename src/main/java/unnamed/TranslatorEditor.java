package unnamed;

import com.selrimex.mt.jni.MTAPerformJNI;
import com.selrimex.mt.jni.MTATimerAction;
import com.selrimex.mt.jni.MTAVarSetJNI;
import com.selrimex.mt.jni.MtAction;
import com.selrimex.mt.jni.MtActionType;
import com.selrimex.mt.jni.TTransMouseAction;
import com.selrimex.mt.jni.TranslatorJNI;
import com.selrimex.mt.swing.TranslatorSelection;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Editor of the selected translator: its name, whether it is enabled, and its incoming and
 * outgoing action, each chosen by type and edited in the panel of that type. Every edit is
 * stored at once.
 */
public class TranslatorEditor extends EditorPanel implements ActionListener, DocumentListener, PropertyChangeListener {
    private static final String NONE = "(none)";

    private final JPanel content;
    private final JTextField nameField;
    private final JCheckBox enabledCheck;
    private final Side incoming;
    private final Side outgoing;

    // true while the controls are filled from the engine
    private boolean updating = false;

    public TranslatorEditor() {
        setLayout(new SpacedLayout());
        content = new JPanel(new SpacedLayout(5, true, false));
        content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        add(content);

        JPanel nameRow = PanelFactory.createPanel(3, true, false);
        nameRow.add(new JLabel("Name:"));
        nameField = new JTextField();
        nameField.getDocument().addDocumentListener(this);
        nameRow.add(nameField, "variable");
        ComponentSizer.setHeight(nameRow, 21);
        content.add(nameRow);

        enabledCheck = new JCheckBox("Enabled");
        enabledCheck.addActionListener(this);
        content.add(enabledCheck);
        content.add(Box.createVerticalStrut(3));

        incoming = new Side(true, "Incoming Action", new ActionEditPanel[] {new PerformActionPanel(true)});
        outgoing = new Side(false, "Outgoing Action", new ActionEditPanel[] {new PerformActionPanel(false),
                new TimerActionPanel(), new VarSetActionPanel(false), new MouseActionPanel()});
        content.add(incoming.section);
        content.add(outgoing.section);
        PanelFactory.finishLayout(content);

        // the side holding the focus is the side the user works in
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", this);
    }

    @Override
    public void onStateChanged(PresetEvent event) {
        if (event != PresetEvent.TRANSLATOR_SELECTED && event != PresetEvent.REDISPLAY_PRESET
                && event != PresetEvent.EDITPANEL_CHANGED) {
            return;
        }
        if (AppState.getInstance().presetType != PresetType.TRIGGER) {
            return;
        }
        TranslatorSelection sel = TranslatorSelection.getInstance();
        content.setVisible(sel.isValid());
        if (sel.isValid()) {
            if (event == PresetEvent.TRANSLATOR_SELECTED) {
                // a message about the translator shown before does not stay
                Dialogs.clearError();
            }
            display(sel);
        }
        revalidate();
        repaint();
    }

    /** Fills name, enabled state and both sides from the engine. */
    private void display(TranslatorSelection sel) {
        updating = true;
        try {
            ComponentSizer.setTextValue(nameField, TranslatorJNI.getTranslatorName(sel.presetIndex, sel.translatorIndex));
            enabledCheck.setSelected(TranslatorJNI.isTranslatorEnabled(sel.presetIndex, sel.translatorIndex));
            incoming.display(sel);
            outgoing.display(sel);
        } finally {
            updating = false;
        }
    }

    /** Stores the enabled state or reacts to a type chosen in a combo. */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (updating || !AppState.getInstance().isEventsEnabled()) {
            return;
        }
        TranslatorSelection sel = TranslatorSelection.getInstance();
        if (!sel.isValid()) {
            return;
        }
        if (e.getSource() == enabledCheck) {
            TranslatorJNI.setTranslatorEnabled(sel.presetIndex, sel.translatorIndex, enabledCheck.isSelected());
            translatorChanged(sel);
        } else if (e.getSource() == incoming.typeBox) {
            incoming.typeChosen(sel);
        } else if (e.getSource() == outgoing.typeBox) {
            outgoing.typeChosen(sel);
        }
    }

    /** Stores the name as it is typed. */
    private void nameEdited() {
        if (updating || !AppState.getInstance().isEventsEnabled()) {
            return;
        }
        TranslatorSelection sel = TranslatorSelection.getInstance();
        if (!sel.isValid()) {
            return;
        }
        TranslatorJNI.setTranslatorName(sel.presetIndex, sel.translatorIndex, nameField.getText());
        translatorChanged(sel);
    }

    // the lists show the new name or state
    private void translatorChanged(TranslatorSelection sel) {
        AppState.getInstance().setModified(true);
        TranslatorTable.getInstance().refreshRow(sel.translatorIndex);
        ProjectTable.getInstance().getModel().treeModel.refresh();
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        nameEdited();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        nameEdited();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        nameEdited();
    }

    /** Sets TranslatorSelection.mode when the focus moves into one of the sides. */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        Object owner = evt.getNewValue();
        if (!(owner instanceof Component)) {
            return;
        }
        if (SwingUtilities.isDescendingFrom((Component) owner, incoming.section)) {
            incoming.select();
        } else if (SwingUtilities.isDescendingFrom((Component) owner, outgoing.section)) {
            outgoing.select();
        }
    }

    /** Creates the wrapper of an action type, or null for a type without one. */
    private static MtAction createWrapper(MtActionType type) {
        switch (type) {
        case ttPerform:
            return new MTAPerformJNI();
        case ttTimer:
            return new MTATimerAction();
        case ttVarSet:
            return new MTAVarSetJNI();
        case ttMouse:
            return new TTransMouseAction();
        default:
            return null;
        }
    }

    /** One side of the translator: a titled section with the type combo and the type's panels. */
    private final class Side {
        final boolean isInput;
        final JPanel section;
        final JComboBox<String> typeBox;
        final ActionEditPanel[] panels;
        // combo index of the panel shown, 0 for none
        int shown = 0;

        Side(boolean isInput, String title, ActionEditPanel[] panels) {
            this.isInput = isInput;
            this.panels = panels;
            section = new JPanel(new SpacedLayout(5, true, false));
            section.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(title),
                    BorderFactory.createEmptyBorder(3, 5, 5, 5)));

            typeBox = new JComboBox<>();
            typeBox.addItem(NONE);
            JPanel typeRow = PanelFactory.createPanel(3, true, false);
            typeRow.add(new JLabel("Type:"));
            typeRow.add(typeBox);
            ComponentSizer.setHeight(typeRow, 21);
            section.add(typeRow);

            for (ActionEditPanel panel : panels) {
                typeBox.addItem(typeName(panel.getActionType()));
                panel.buildControls();
                panel.setVisible(false);
                section.add(panel);
            }
            typeBox.addActionListener(TranslatorEditor.this);
        }

        /** This side becomes the side the user works in. */
        void select() {
            TranslatorSelection.getInstance().mode = isInput ? 0 : 1;
        }

        /** Shows the stored action of this side; a type the side does not offer shows "(none)". */
        void display(TranslatorSelection sel) {
            MtActionType type = TranslatorJNI.getActionType(sel.presetIndex, sel.translatorIndex, isInput);
            int index = 0;
            for (int i = 0; i < panels.length; i++) {
                if (panels[i].getActionType() == type) {
                    index = i + 1;
                }
            }
            AppState appState = AppState.getInstance();
            appState.setEventsEnabled(false);
            try {
                typeBox.setSelectedIndex(index);
            } finally {
                appState.setEventsEnabled(true);
            }
            ActionEditPanel panel = showPanel(index);
            if (panel != null) {
                MtAction wrapper = createWrapper(type);
                wrapper.init(sel.presetIndex, sel.translatorIndex, isInput);
                panel.displayAction(wrapper);
            }
        }

        /** The user chose a type: "(none)" empties the side, another type shows its panel. */
        void typeChosen(TranslatorSelection sel) {
            if (typeBox.getSelectedIndex() == shown) {
                return;
            }
            select();
            ActionEditPanel panel = showPanel(typeBox.getSelectedIndex());
            if (panel == null) {
                TranslatorJNI.clearAction(sel.presetIndex, sel.translatorIndex, isInput);
                AppState.getInstance().setModified(true);
                Dialogs.clearError();
            } else {
                panel.resetAction();
            }
            TranslatorEditor.this.revalidate();
            TranslatorEditor.this.repaint();
        }

        /** Makes the panel at combo index visible (0: none) and returns it. */
        private ActionEditPanel showPanel(int index) {
            shown = index;
            for (int i = 0; i < panels.length; i++) {
                panels[i].setVisible(i + 1 == index);
            }
            return index > 0 ? panels[index - 1] : null;
        }
    }

    private static String typeName(MtActionType type) {
        switch (type) {
        case ttPerform:
            return "Perform";
        case ttTimer:
            return "Timer";
        case ttVarSet:
            return "VarSet";
        case ttMouse:
            return "Mouse";
        default:
            return type.name();
        }
    }
}
