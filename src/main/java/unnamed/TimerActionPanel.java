/*
 * Edits an outgoing Timer action for the current preset and translator. The action is either a
 * start, which names a timer with a repeat count, initial delay, repeat delay and parameters, or a
 * stop, which names only the timer. createControls builds the controls and registers the panel on
 * every combo box, radio button, test button and the parameters document, so any edit runs
 * applyTimer. applyTimer validates the values into VarOrNumber objects and writes them through
 * MTATimerAction.setStart or setStop. After a successful save the values are cached in instance
 * fields, which loadCachedValues puts back, while loadAction fills the panel from a stored action;
 * updateVisibility hides whatever the chosen mode does not use.
 */
package unnamed;

import com.selrimex.mt.jni.MTATimerAction;
import com.selrimex.mt.jni.MtActionType;
import com.selrimex.mt.jni.VarOrNumber;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.TranslatorSelection;
import com.selrimex.mt.swing.lookAndFeel.UpdatingComboboxUI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * 
 * Panel which enables the user to create and modify 
 * timer actions.
 * 
 */
public final class TimerActionPanel extends ActionEditPanel implements ActionListener, DocumentListener
{
    // panels
    private JPanel repeatTypePanel;
    private JPanel repeatCountPanel;
    private JPanel initialDelayPanel;
    private JPanel repeatDelayPanel;
    /**
     * Holds the Start and Stop test buttons; it is hidden along with the other start-only panels
     * when Kill Timer is chosen.
     */
    private JPanel testPanel;
    
    // all of the compoents
    private JComboBox nameBox = null;
    private JLabel initialDelayLabel = null;
    private JComboBox initialDelayBox = null;
    private JComboBox repeatDelayBox = null;
    private JComboBox repeatCountBox = null;
    /**
     * onceButton, multipleButton and infinitelyButton share one ButtonGroup, so one repeat mode is
     * chosen at a time, starting with Once; activateButton and killButton form a second group.
     */
    private JRadioButton onceButton = null;
    private JRadioButton infinitelyButton = null;
    private JRadioButton multipleButton = null;
    private JRadioButton activateButton = null;
    private JRadioButton killButton = null;
    private JButton startButton = null;
    private JButton stopButton = null;
    
    // cached values for populating the panel.
    private MTATimerAction.Type outgoingType = MTATimerAction.Type.tttOutgoingStart;
    /**
     * These fields keep the last values saved by applyTimer and seed loadCachedValues; before any
     * save the defaults below apply, such as delays of 1000 ms.
     */
    private String lastTimerName = "";
    /**
     * The default count of 2 is a number above 1, so populateFields shows it under Multiple Times.
     */
    private VarOrNumber repeatCountValue = new VarOrNumber(VarOrNumber.Type.vonNumber, 2);
    private String initialDelayText = "1000";
    private String repeatDelayText = "1000";    
    private String userParams = "";
    
    // more components
    private JLabel parametersLabel;
    private JTextField paramsField;
    
    /**
     * Passing false tells ActionEditPanel that this panel only edits outgoing actions.
     */
    public TimerActionPanel()
    {
        // outgoing only action
        super(false);
    }
    
    @Override
    public final MtActionType getActionType()
    {
        // timer actions always outgoing
        return MtActionType.ttTimer;
    }
    
    @Override
    public final void createControls()
    {
        setLayout(new SpacedLayout(3, true, false));

        // test buttons
        startButton = new JButton("Start");
        // Start and Stop are created first but placed in the test panel at the end;
        // actionPerformed tells their clicks apart by event source.
        startButton.addActionListener(this);

        stopButton = new JButton("Stop");
        stopButton.addActionListener(this);
        
        // start / stop
        final ButtonGroup activateGroup = new ButtonGroup();
        final JPanel activatePanel = PanelFactory.createPanel(3, true, false);
        // createRadioButton registers this panel, so switching between Activate and Kill reaches
        // the final branch of actionPerformed, which saves and updates visibility.
        activateButton = createRadioButton("Activate Timer", true, activateGroup, true, false);
        activatePanel.add(activateButton);
        activatePanel.add(Box.createHorizontalStrut(6));
        killButton = createRadioButton("Kill Timer", false, activateGroup, false, true);
        activatePanel.add(killButton);
        ComponentSizer.setHeight(activatePanel, 21);
        add(activatePanel);
        add(Box.createVerticalStrut(5));
        
        // name
        final JLabel nameLabel = createLabel("Timer name:");
        add(nameLabel, "variable");
        // Editable and with no initial value or delay model; populateFields and selectName fill
        // its list through ComboBoxSupport.loadTimerNames.
        nameBox = createComboBox(true, null, false);
        ComponentSizer.setHeight(nameBox, 21);
        nameBox.setMaximumSize(new Dimension(300, 21));
        nameBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(nameBox, "variable");
        add(Box.createVerticalStrut(5));
        
        // timer repetitions
        final ButtonGroup repeatGroup = new ButtonGroup();
        repeatTypePanel = PanelFactory.createPanel(3, true, false);
        onceButton = createRadioButton("Once", true, repeatGroup, true, false);
        repeatTypePanel.add(onceButton);
        repeatTypePanel.add(Box.createHorizontalStrut(4));
        // The middle button passes true for both sides and so gets no horizontal padding; Once
        // keeps 3 px on its right and Infinitely keeps 3 px on its left.
        multipleButton = createRadioButton("Multiple Times", false, repeatGroup, true, true);
        repeatTypePanel.add(multipleButton);
        repeatTypePanel.add(Box.createHorizontalStrut(4));
        infinitelyButton = createRadioButton("Infinitely", false, repeatGroup, false, true);
        repeatTypePanel.add(infinitelyButton);
        ComponentSizer.setHeight(repeatTypePanel, 21);
        add(repeatTypePanel);
        
        // number of repetitions
        repeatCountPanel = PanelFactory.createPanel(3, true, false);
        JLabel countLabel = createLabel("Repeat Count:");
        repeatCountPanel.add(countLabel, "variable");
        repeatCountBox = createComboBox(true, repeatCountValue.toString(), true);
        repeatCountPanel.add(repeatCountBox, "variable");
        add(repeatCountPanel);
        
        // initial duration
        initialDelayPanel = PanelFactory.createPanel(3, true, false);
        initialDelayLabel = createLabel("Initial Duration (ms):");
        initialDelayPanel.add(initialDelayLabel, "variable");
        // The three numeric boxes use DefaultDelayModel and start from the cached text, for
        // example "1000" for both delays before any save.
        initialDelayBox = createComboBox(true, initialDelayText, true);
        initialDelayPanel.add(initialDelayBox, "variable");
        add(initialDelayPanel);
        
        // repeat duration
        repeatDelayPanel = PanelFactory.createPanel(3, true, false);
        JLabel repeatLabel = createLabel("Repeat Duration (ms):");
        repeatDelayPanel.add(repeatLabel, "variable");
        repeatDelayBox = createComboBox(true, repeatDelayText, true);
        repeatDelayPanel.add(repeatDelayBox, "variable");
        add(repeatDelayPanel);
        
        // resize labels to be the same size so the combos line up
        Dimension labelSize = new Dimension(0, 21);
        // The width is the widest of the three labels plus 5 px. For example, widths of 80, 120
        // and 130 give 135, and using that as both the preferred and the maximum size on every
        // label lines the combo boxes up.
        labelSize.width = Math.max(countLabel.getPreferredSize().width, initialDelayLabel.getPreferredSize().width);
        labelSize.width = Math.max(labelSize.width, repeatLabel.getPreferredSize().width) + 5;
        countLabel.setPreferredSize(labelSize);
        initialDelayLabel.setPreferredSize(labelSize);
        repeatLabel.setPreferredSize(labelSize);
        countLabel.setMaximumSize(labelSize);
        initialDelayLabel.setMaximumSize(labelSize);
        repeatLabel.setMaximumSize(labelSize);
        
        // fix height on components
        PanelFactory.fixHeight(repeatCountBox);
        PanelFactory.fixHeight(initialDelayBox);
        PanelFactory.fixHeight(repeatDelayBox);
        
        // parameters
        parametersLabel = createLabel("Parameters:");
        parametersLabel.setToolTipText("An optional list of comma-separated numbers or variables which are sent to the corresponding Incoming Timer Action.");

        add(parametersLabel, "variable");
        paramsField = new JTextField();
        ComponentSizer.setHeight(paramsField, 21);
        paramsField.setMaximumSize(new Dimension(300, 21));
        paramsField.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(paramsField, "variable");
        // Each edit of the parameters text runs applyTimer and is saved at once.
        paramsField.getDocument().addDocumentListener(this);
        
        add(Box.createVerticalStrut(8));
        
        // test
        testPanel = PanelFactory.createPanel(3, true, false);
        testPanel.add(createLabel("Test:"));
        testPanel.add(startButton);
        testPanel.add(stopButton);
        add(testPanel);
        // Applies the starting state of Activate and Once: the repeat delay and count panels are
        // hidden from the outset, and the initial label reads "Duration (ms):".
        updateVisibility();
    }
    
    /**
     * Start and Stop only test the timer through executeTimer and save nothing. Any other source,
     * meaning a combo box or a radio button, saves the form and refreshes visibility.
     */
    @Override
    public final void actionPerformed(ActionEvent e)
    {
        // must get translator selection object.
        if(e.getSource() == startButton)
        {
            TranslatorSelection sel = TranslatorSelection.getInstance();
            if(sel.isValid())
            {
                try
                {
                    // The last argument picks stop (true) or start (false); a failing test call
                    // shows its error.
                    MTATimerAction.executeTimer(sel.presetIndex, sel.translatorIndex, false, false);
                }
                catch(Exception e1)
                {
                    Dialogs.showError(e1.getLocalizedMessage());
                }
            }
        }
        else if(e.getSource() == stopButton)
        {
            TranslatorSelection sel = TranslatorSelection.getInstance();
            if(sel.isValid())
            {
                try
                {
                    MTATimerAction.executeTimer(sel.presetIndex, sel.translatorIndex, false, true);
                }
                catch(Exception e1)
                {
                    Dialogs.showError(e1.getLocalizedMessage());
                }
            }
        }
        // radio buttons
        else
        {
            // Combo edits come through here as well, so they also re-run updateVisibility, though
            // only radio changes alter what is shown.
            applyTimer(false);
            updateVisibility();
        }
    }
    
    // updates the visibility of each button.
    private void updateVisibility()
    {
        // Kill hides everything except the activation buttons and the name. Once shows the initial
        // delay, labelled as a plain duration. Infinitely adds the repeat delay, and Multiple also
        // shows the repeat count.
        boolean once = onceButton.isSelected();
        boolean multi = multipleButton.isSelected();
        boolean kill = killButton.isSelected();
        
        initialDelayPanel.setVisible(!kill);
        repeatDelayPanel.setVisible(!once && !kill);
        repeatCountPanel.setVisible(multi && !kill);
        repeatTypePanel.setVisible(!kill);
        testPanel.setVisible(!kill);
        
        // The else belongs to the inner if, so the label changes only while the initial panel is
        // shown; with Kill selected it keeps whatever text it last had.
        if(initialDelayPanel.isVisible())
            if(repeatDelayPanel.isVisible())
                initialDelayLabel.setText("Initial Duration (ms):");
            else
                initialDelayLabel.setText("Duration (ms):");
        parametersLabel.setVisible(!kill);
        paramsField.setVisible(!kill);
    }
    
    /**
     * Saves the current data of the panel.
     */
    @Override
    public final void apply()
    {
        // The public save path always writes (tempOnly false), subject to the same event and
        // selection checks as every other call.
        applyTimer(false);
    }
    
    // applies the timers changes.
    private void applyTimer(boolean tempOnly)
    {
        // only make updates when events are enabled.
        AppState appState = AppState.getInstance();
        // With tempOnly true, all parsing and range checks run and errors are shown or cleared,
        // but every write, the modified flag and the cached fields are skipped. While events are
        // off, the method returns before any check, whatever tempOnly is.
        if(!appState.isEventsEnabled())
            return;
        
        // get translator selection
        TranslatorSelection sel = TranslatorSelection.getInstance();
        if(!sel.isValid())
            return;

        try
        {
            // get name of timer
            String name = (String)nameBox.getSelectedItem();
            // Unlike the perform panel, this reads the selected item rather than the editor text;
            // an empty or null name throws, and the catch below shows the message.
            if(name == null || name.length() == 0)
                throw new IllegalArgumentException("timer must have a name");
            
            // build parameters.
            VarOrNumber cycs = null, delay = null, redelay = null;
            // For a stop, all three values stay null; they are read only in the start branch
            // further down.
            if(!killButton.isSelected())
            {
                // repetition count.
                if(onceButton.isSelected())
                {
                    cycs = new VarOrNumber(VarOrNumber.Type.vonNumber, 1);
                }
                else if(multipleButton.isSelected())
                {
                    String val = (String)repeatCountBox.getSelectedItem();
                    // VarOrNumber decides from the text whether it is a variable or a number. Only
                    // numeric counts are range-checked here, so "0" or "-3" stops with an error
                    // while a variable is accepted as it is.
                    cycs = new VarOrNumber(val, "repeat count");
                    
                    // make sure the value is valid.
                    if(cycs.getType() == VarOrNumber.Type.vonNumber)
                    {
                        if(cycs.getNumberOrIndex() <= 0)
                        {
                            Dialogs.showError("repeat count: must be greater than zero"); 
                            // Returning here writes nothing, so the action saved earlier stays as
                            // it was.
                            return;
                        }
                    }
                }
                else
                {
                    // Infinitely is stored as a count of 0, and populateFields maps that back to
                    // the Infinitely button.
                    cycs = new VarOrNumber(VarOrNumber.Type.vonNumber, 0);
                }
                
                // initial delay
                String val = initialDelayBox.getSelectedItem().toString();
                // Only negative numeric delays are refused, so 0 passes; a variable is not
                // checked.
                delay = new VarOrNumber(val, "initial delay");
                if(delay.getType() == VarOrNumber.Type.vonNumber && delay.getNumberOrIndex() < 0)
                {
                    Dialogs.showError("initial delay: must be greater than zero");
                    return;
                }                
                
                // repeat delay
                if(!onceButton.isSelected())
                {
                    val = repeatDelayBox.getSelectedItem().toString();
                    redelay = new VarOrNumber(val, "repeat delay");
                    // With Infinitely a numeric repeat delay must be at least 1, so 0 is refused,
                    // while Multiple allows 0; variables skip both checks.
                    if(redelay.getType() == VarOrNumber.Type.vonNumber)
                    {
                        if(infinitelyButton.isSelected() && redelay.getNumberOrIndex() <= 0)
                        {
                            Dialogs.showError("repeat delay: must be 1 or greater");
                            return;
                        }
                        else if(multipleButton.isSelected() && redelay.getNumberOrIndex() < 0)
                        {
                            Dialogs.showError("repeat delay: must be 0 or greater");
                            return;
                        }
                    }
                }
                else
                {
                    // a single run uses a fixed repeat delay of 1
                    redelay = new VarOrNumber(VarOrNumber.Type.vonNumber, 1);
                }
            }
            
            // save
            if(!tempOnly)
            {
                // tempOnly skips this whole block. A stop writes only the name, and the cached
                // count, delays and params keep their earlier values.
                if(killButton.isSelected())
                {
                    Constants.logDebug(getClass(), "Init STOP timer: name : " + name);
                    MTATimerAction.setStop(sel.presetIndex, sel.translatorIndex, name);
                    outgoingType = MTATimerAction.Type.tttOutgoingStop;
                }
                else
                {
                    // params
                    String params = paramsField.getText().trim();
                    
                    Constants.logDebug(getClass(), "Init START timer: name : " + name + 
                            " InitialDelay(" + delay.getType() + "): " + delay.getNumberOrIndex() + 
                            " RepetitionsDelay (" + redelay.getType() + "): " + redelay.getNumberOrIndex() +
                            " Repetitions(" + cycs.getType() + "): " + cycs.getNumberOrIndex() +
                            " Params: '" + params + '\'');
                    
                    // setStart receives every parsed value plus the trimmed parameters. The cache
                    // fields are refreshed only after the call succeeds, so if it fails,
                    // loadCachedValues still shows the previous start.
                    MTATimerAction.setStart(sel.presetIndex, sel.translatorIndex, name, cycs, delay, redelay, params);
                    outgoingType = MTATimerAction.Type.tttOutgoingStart;
                    repeatCountValue = cycs;
                    // Cached as text through toString so populateFields can put the values
                    // straight back into the editable delay boxes.
                    initialDelayText = delay.toString();
                    repeatDelayText = redelay.toString();
                    userParams = params;
                }
                
                // update application state 
                AppState.getInstance().setModified(true);
                // Runs after every stop or start save; populateFields and selectName reload
                // nameBox's list through ComboBoxSupport.loadTimerNames.
                ComboBoxSupport.invalidateTimerNames();
                
                // store the last timer name.
                lastTimerName = name;
            }
            
            // clear errors
            Dialogs.clearError();
        }
        catch(Exception exc)
        {
            // Exceptions such as the missing-name IllegalArgumentException or a failing setStart
            // or setStop end here; the message is shown and nothing after the throw runs.
            Dialogs.showError(exc.getLocalizedMessage());
        }
    }
    
    // sets the field data
    private void populateFields(String name, VarOrNumber rptCount, String initialDuration, String repeatDuration, String params)
    {
        // name
        ComboBoxSupport.loadTimerNames(nameBox);     // reload the name list
        // The name list is replaced first, and the name is then selected in the fresh list.
        nameBox.setSelectedItem(name);
        
        // rpt count.
        boolean multi = false;
        boolean inf = false;
        // Maps the stored count back to a mode: a variable means Multiple, a number of 0 or less
        // means Infinitely, exactly 1 means Once, and anything above 1 means Multiple. For
        // example, 2 selects Multiple and 1 selects Once.
        if(!rptCount.isNumber())
        {
            multi = true;
        }
        else
        {
            int val = rptCount.getNumber();
            if(val <= 1)
            {
                if(val <= 0)
                    inf = true;
            }
            else
            {
                // val is >1 - therefore this is multi.
                multi = true;
            }
        }
        
        // setSelected changes the group without firing actionPerformed, so each caller runs
        // updateVisibility afterwards.
        if(inf)
            infinitelyButton.setSelected(true);
        else if(multi)
            multipleButton.setSelected(true);
        else
            onceButton.setSelected(true);
        
        // initial delay
        initialDelayBox.setSelectedItem(initialDuration);
        // All three boxes are set even when their panels are hidden, so a later switch of mode
        // shows the loaded values.
        repeatDelayBox.setSelectedItem(repeatDuration);
        repeatCountBox.setSelectedItem(rptCount.toString());
        
        // params
        paramsField.setText(params);
    }
    
    // only sets the name
    private void selectName(String name)
    {
        // Used for stop actions, which carry no delays or count; the other fields keep whatever
        // they held before.
        ComboBoxSupport.loadTimerNames(nameBox);     // reload the name list
        nameBox.setSelectedItem(name);        
    }
    
    @Override
    public final void loadAction(Object value)
    {
        // disable events while the fields are populated.
        AppState.getInstance().setEventsEnabled(false);
        
        // populate fields with data from action object
        try
        {
            // Any value other than an MTATimerAction fails the cast with ClassCastException; the
            // finally still turns events back on.
            MTATimerAction action = (MTATimerAction)value;
            String name = action.getName();
            
            MTATimerAction.Type type = action.getType();
            // Types other than start and stop leave the buttons and fields as they were.
            if(type == MTATimerAction.Type.tttOutgoingStart)
            {
                // activate
                activateButton.setSelected(true);
                populateFields(name, action.getRepetitions(), 
                        action.getInitialDelayStr(), 
                        action.getDelayStr(), action.getUserParams());
            }
            else if(type == MTATimerAction.Type.tttOutgoingStop)
            {
                // kill
                killButton.setSelected(true);
                selectName(name);
            }
            
            // validate without saving.
            applyTimer(true);
            // Must follow the button changes, because setSelected alone does not refresh the
            // panels.
            updateVisibility();
        }
        finally
        {
            // turn events back on
            AppState.getInstance().setEventsEnabled(true);
        }
    }
    
    @Override
    public final void loadCachedValues()
    {
        // disable events while the fields are populated.
        AppState.getInstance().setEventsEnabled(false);
        
        // populate fields with the cached values
        try
        {
            // Every field is filled from the cache even for a stop; a stop then reselects
            // lastTimerName and switches to Kill.
            populateFields(lastTimerName, repeatCountValue, initialDelayText, repeatDelayText, userParams);

            // activation
            if(outgoingType == MTATimerAction.Type.tttOutgoingStart)
            {
                activateButton.setSelected(true);
            }
            else if(outgoingType == MTATimerAction.Type.tttOutgoingStop)
            {
                selectName(lastTimerName);
                killButton.setSelected(true);
            }
            
            // updates
            updateVisibility();
        }
        finally
        {
            // turn events back on
            AppState.getInstance().setEventsEnabled(true);
        }
    }
    
    /**
     * delay selects a DefaultDelayModel instead of an empty default model. A non-null value
     * becomes the initial selection before the listener is attached, so setting it sends nothing
     * to this panel.
     */
    private JComboBox createComboBox(boolean enabled, Object value, boolean delay)
    {
        // create combo
        JComboBox combo;
        if(delay)
            combo = new JComboBox(new DefaultDelayModel());
        else
            combo = new JComboBox();
        
        // editable
        combo.setEditable(true);
        if(value != null)
            combo.setSelectedItem(value);
        
        // look and feel
        combo.setUI(new UpdatingComboboxUI());

        // size
        combo.setPreferredSize(new Dimension(combo.getPreferredSize().width, 21));
        // Height is pinned at 21 for the preferred, minimum and maximum sizes, while the width can
        // stretch without limit.
        combo.setMinimumSize(new Dimension(1, 21));
        combo.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));
        
        // listener
        combo.addActionListener(this);
        
        combo.setMaximumRowCount(20);
        
        return combo;
    }

    /**
     * left and right each drop the 3 px padding on their side; for example, left true and right
     * false gives insets of 3, 0, 3, 3. Every button gets this panel as its listener and joins
     * group when one is given.
     */
    private JRadioButton createRadioButton(String label, boolean sel, ButtonGroup group, boolean left, boolean right)
    {
        JRadioButton button = new JRadioButton(label, sel);
        int ldiff = 3, rdiff = 3;
        if(left)
            ldiff = 0;
        if(right)
            rdiff = 0;
        button.setBorder(BorderFactory.createEmptyBorder(3, ldiff, 3, rdiff));
        if(group != null)
            group.add(button);
        button.addActionListener(this);
        return button;
    }

    private JLabel createLabel(String label)
    {
        JLabel lbl = new JLabel(label);
        // A minimum width of 10 lets the layout shrink the label well below its text width.
        lbl.setMinimumSize(new Dimension(10, 1));
        return lbl;
    }
    
    @Override
    public final void insertUpdate(DocumentEvent e)
    {
        // Typing in the parameters field saves immediately.
        applyTimer(false);
    }
    
    @Override
    public final void removeUpdate(DocumentEvent e)
    {
        // Deleting text saves too, so clearing the field stores empty parameters on the next start
        // save.
        applyTimer(false);
    }
    
    @Override
    public final void changedUpdate(DocumentEvent e)
    {
        // Attribute changes on the document also trigger a full save.
        applyTimer(false);
    }
}
