/*
 * Edits a Perform action for the current preset and translator selection, on the incoming or
 * outgoing side chosen at construction. createControls builds an editable name combo box and a
 * parameters field, and every edit in either one calls apply. apply reads both values, writes them
 * through MTAPerformJNI.setAction, marks the application state modified and marks the name list
 * stale. The name list lives in static fields shared by every instance and is fetched from
 * MTAPerformJNI on first use and again after each save. loadAction switches events off before
 * filling the controls, and apply does nothing while they are off.
 */
package unnamed;

import com.selrimex.mt.jni.MTAPerformJNI;
import com.selrimex.mt.jni.MtActionType;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.TranslatorSelection;
import com.selrimex.mt.swing.lookAndFeel.UpdatingComboboxUI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The panel listens to its own combo box as ActionListener and to the parameters document as
 * DocumentListener, so every selection or keystroke is saved at once.
 */
public class PerformActionPanel extends ActionEditPanel implements ActionListener, DocumentListener
{
    // editor controls
    private JComboBox performNameBox;
    private JTextField paramsField;
    
    // list of names.
    private static boolean namesLoaded = false;
    /**
     * Shared by all panel instances and touched only inside the class-locked loadPerformNames and
     * invalidateNames; namesLoaded false forces the next load to query MTAPerformJNI again.
     */
    private static String[] performNames = null;
    
    /**
     * in is handed to ActionEditPanel; createControls and apply read the side back through
     * isIncoming.
     */
    public PerformActionPanel(boolean in)
    {
        super(in);
    }
    
    @Override
    public final MtActionType getActionType()
    {
        return MtActionType.ttPerform;
    }
    
    // creates the editor controls
    @Override
    public final void createControls()
    {
        // defaults
        setLayout(new SpacedLayout(3, true, true));
        
        // help text
        final HtmlLabel helpText = new HtmlLabel();
        // Only the help text differs between the two sides; the controls below are the same for
        // both.
        if(isIncoming())
        {
            // informing incoming actions that they need to respond
            helpText.setText("This action is triggered when an Outgoing Perform action is executed.<br/>The variables you specify in the Parameters will be set to the corresponding values passed in the Outgoing Perform action.");
        }
        else
        {
            helpText.setText("This outgoing action allows you to trigger one or more Incoming Perform actions.<br/>In the parameters, you can optionally specify variables or numbers, separated by commas. These parameters are passed to the corresponding incoming action.<br/>Every execution of this Outgoing Perform action will trigger matching Incoming actions.");
        }
        add(helpText);
        add(Box.createVerticalStrut(5));

        // combo / name list
        add(new JLabel("Perform name:"));
        // Editable so a name that is not in the list yet can be typed; that is why apply reads the
        // editor text rather than the selection.
        performNameBox = new JComboBox();
        performNameBox.setEditable(true);
        performNameBox.setUI(new UpdatingComboboxUI());
        performNameBox.setMaximumRowCount(20);
        ComponentSizer.setHeight(performNameBox, 21);
        performNameBox.setMaximumSize(new Dimension(300, 21));
        performNameBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Picking or committing an entry fires actionPerformed, which saves through apply.
        performNameBox.addActionListener(this);
        add(performNameBox, "variable");
        
        // parameters
        add(new JLabel("Parameters:"));
        paramsField = new JTextField();
        ComponentSizer.setHeight(paramsField, 21);
        paramsField.setMaximumSize(new Dimension(300, 21));
        paramsField.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(paramsField, "variable");
        // Every insert or removal of text in the field calls apply, so each keystroke is written.
        paramsField.getDocument().addDocumentListener(this);
    }
    
    // action handling
    @Override
    public void actionPerformed(ActionEvent e)
    {
        apply();
    }
    
    // form submission
    @Override
    public final void apply()
    {
        // While events are off, as during loadAction, apply returns before reading anything, so
        // filling the controls in code is not written back.
        if(!AppState.getInstance().isEventsEnabled())
            return;
        
        final TranslatorSelection sel = TranslatorSelection.getInstance();
        // Without a valid preset and translator selection there is nowhere to write, so the edit
        // is dropped silently.
        if(!sel.isValid())
            return;
        
        try
        {
            Constants.logDebug(getClass(), "Update Perform Action");
            
            // get name, this may be a new one...
            String name = ((JTextField)performNameBox.getEditor().getEditorComponent()).getText();
            // The editor text holds what the user typed, even a new name; the selected item is
            // only a fallback when that text is null.
            if(name == null)
                name = (String)performNameBox.getSelectedItem();
            
            // validate
            if(name == null || name.trim().length() == 0)
            {
                // An empty or whitespace-only name such as "  " stops here with an error, and
                // nothing is written.
                Dialogs.showError("please enter or select a perform name");
                return;
            }
            
            // parameters
            String params = paramsField.getText().trim();

            // update...
            MTAPerformJNI.setAction(sel.presetIndex, sel.translatorIndex, isIncoming(), name, params);
            
            // mark file as dirty
            AppState.getInstance().setModified(true);
            
            // clear dialogues
            Dialogs.clearError();
            
            // force reload
            invalidateNames();
        }
        catch(Exception exc)
        {
            // Any exception, for example from setAction, ends here with its message shown; the
            // steps after the failing one, such as setModified and invalidateNames, do not run.
            Dialogs.showError(exc.getMessage());
        }
    }
    
    /**
     * Synchronized on the class so all panels share one cached array and never fetch it twice at
     * the same time. The JNI fetch runs only when the cache is stale or empty; a non-null combo
     * then gets a new DefaultComboBoxModel built from the shared array.
     */
    private static synchronized void loadPerformNames(JComboBox combo)
    {
        // load names from JNI (if required)
        if(!namesLoaded || performNames == null)
        {
            // disable events while loading.
            AppState.getInstance().setEventsEnabled(false);
            
            try
            {
                performNames = MTAPerformJNI.getPerformNames();
                Constants.logInfo(PerformActionPanel.class, "got " + performNames.length + " perform names.");
            }
            finally
            {
                // Ends this method's own switch-off; a caller's switch-off stays in force.
                AppState.getInstance().setEventsEnabled(true);
            }
            // Set only after a successful fetch; if getPerformNames throws, the exception leaves
            // the method with the flag unchanged, and the next call tries again.
            namesLoaded = true;
        }
        
        // use list to populate box
        if(combo != null)
            combo.setModel(new DefaultComboBoxModel(performNames));
    }
    
    // invalidates the perform names
    private static synchronized void invalidateNames()
    {
        // Only marks the cache stale and keeps the array; it is called after each save so that a
        // newly typed name appears at the next load.
        namesLoaded = false;
    }

    // activating panel / loading data
    @Override
    public final void loadAction(Object value)
    {
        // disable events while the fields are populated.
        AppState.getInstance().setEventsEnabled(false);
        
        // populate fields with data from action object
        try
        {
            // get object
            final MTAPerformJNI action = (MTAPerformJNI)value;
            
            // populate combo box / name list
            loadPerformNames(performNameBox);
            
            // select correct name
            performNameBox.setSelectedItem(action.getName());

            // parameters
            paramsField.setText(action.getParams());
        }
        finally
        {
            // turn events back on
            AppState.getInstance().setEventsEnabled(true);
        }
    }
    
    // reloads the name list
    @Override
    public final void loadCachedValues()
    {
        // Reloads only the name list and leaves the parameters field untouched; the cached names
        // are used unless a save has marked them stale.
        loadPerformNames(performNameBox);
    }
    
    // document listeners
    @Override
    public void insertUpdate(DocumentEvent e)
    {
        // Typing into the parameters field saves immediately.
        apply();
    }
    
    @Override
    public void removeUpdate(DocumentEvent e)
    {
        // Deleting text saves too, so clearing the field stores empty parameters.
        apply();
    }
    
    @Override
    public void changedUpdate(DocumentEvent e)
    {
        // Attribute changes on the document also go through apply.
        apply();
    }
}
