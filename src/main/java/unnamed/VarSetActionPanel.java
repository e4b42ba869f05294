package unnamed;

import com.selrimex.mt.jni.MTAVarSetJNI;
import com.selrimex.mt.jni.MtActionType;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.TranslatorSelection;
import com.selrimex.mt.swing.lookAndFeel.LineHighlightTextArea;
import com.selrimex.mt.swing.lookAndFeel.UpdatingComboboxUI;

import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Editor for a VarSet action: save or load all or selected variables, either to named persistent
 * storage or to a file. Every control change writes the whole action back at once through
 * applyAction.
 */
public class VarSetActionPanel extends ActionEditPanel implements ActionListener, DocumentListener
{
	private JRadioButton saveAllButton;
	private JRadioButton saveSelectedButton;
	private JRadioButton loadAllButton;
	private JRadioButton loadSelectedButton;
	private HtmlLabel hintLabel;
	private JRadioButton persistentRadio;
	private JComboBox storageCombo;
	private JRadioButton fileRadio;
	JComboBox fileCombo;
	private JButton browseButton;
	private JCheckBox clearFirstCheck;
	private JCheckBox overwriteCheck;
	private JCheckBox globalStorageCheck;
	private HtmlLabel listLabel;
	private LineHighlightTextArea includedArea;
	private JScrollPane includedScroll;
	private KeyedSectionPanel includedEditor;
	private HtmlLabel excludedLabel;
	private LineHighlightTextArea excludedArea;
	private JScrollPane excludedScroll;
	private KeyedSectionPanel excludedEditor;

	/**
	 * Name lists are cached statically and shared by all panels. The reset methods clear the
	 * loaded flag so the next load fetches again; the old array stays until then.
	 */
	private static boolean s_filenamesLoaded = false;
	private static boolean s_storageNamesLoaded = false;
	private static String[] s_filenames = null;
	private static String[] s_storageNames = null;

	// text update events are applied only while this is 0
	private volatile int m_suppressUpdates = 0;

	public VarSetActionPanel(boolean incoming)
	{
		super(incoming);
	}

	@Override
	public final MtActionType getActionType()
	{
		return MtActionType.ttVarSet;
	}

	// add 1 radio button
	private JRadioButton addRadioButton(String label, ButtonGroup group, JPanel toPanel)
	{
		JRadioButton radio = new JRadioButton(label);
		group.add(radio);
		radio.addActionListener(this);
		toPanel.add(radio);
		return radio;
	}

	/**
	 * Adds an editable combo as its own row, indented 20 px, with an optional component to its
	 * right. Selecting or editing an entry applies the action.
	 */
	private JComboBox createComboRow(JComponent second)
	{
		JComboBox combo = new JComboBox();
		combo.setEditable(true);
		combo.setUI(new UpdatingComboboxUI());
		combo.setMaximumRowCount(20);
		ComponentSizer.setHeight(combo, 21);
		combo.setAlignmentX(0.0f);
		combo.addActionListener(this);

		JPanel row = PanelFactory.createPanel(3, true, false);
		row.add(Box.createHorizontalStrut(20));
		row.add(combo, "variable");
		if (second != null)
		{
			row.add(second);
		}
		add(row);
		return combo;
	}

	private JCheckBox addCheckBox(String label)
	{
		JCheckBox check = new JCheckBox(label);
		check.addActionListener(this);
		add(check);
		return check;
	}

	private LineHighlightTextArea createTextArea()
	{
		LineHighlightTextArea area = new LineHighlightTextArea();
		area.setWrapStyleWord(true);
		area.setLineWrap(true);
		area.setOpaque(true);
		// Null makes the area inherit its container's focus traversal keys, so Tab and Shift+Tab
		// move focus instead of being typed into the list.
		area.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
		area.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
		// Every edit of the text applies the action.
		area.getDocument().addDocumentListener(this);
		return area;
	}

	private JScrollPane createScrollPane(LineHighlightTextArea area)
	{
		JScrollPane pane = new JScrollPane(area);
		pane.setOpaque(true);
		pane.getViewport().setOpaque(true);
		pane.setPreferredSize(new Dimension(10, 50));
		add(pane);
		return pane;
	}

	@Override
	public final void buildControls()
	{
		setLayout(new SpacedLayout(0, true, true));

		// load or save
		ButtonGroup radiosLoadSave = new ButtonGroup();

		// Both rows share one button group, so at most one of the four modes is selected.
		JPanel saveRow = new JPanel(new ButtonRowLayout(0, 1, 0));
		saveAllButton = addRadioButton("Save All", radiosLoadSave, saveRow);
		saveSelectedButton = addRadioButton("Save Selected", radiosLoadSave, saveRow);
		add(saveRow);

		JPanel loadRow = new JPanel(new ButtonRowLayout(0, 1, 0));
		loadAllButton = addRadioButton("Load All", radiosLoadSave, loadRow);
		loadSelectedButton = addRadioButton("Load Selected", radiosLoadSave, loadRow);
		add(loadRow);
		ComponentSizer.matchWidth(saveAllButton);
		ComponentSizer.matchWidth(saveSelectedButton);
		ComponentSizer.matchWidth(loadAllButton);
		ComponentSizer.matchWidth(loadSelectedButton);

		hintLabel = new HtmlLabel("");
		add(hintLabel);

		add(Box.createVerticalStrut(3));
		add(new DividerPanel());
		add(Box.createVerticalStrut(3));

		// persistent/file selection
		ButtonGroup radiosStorage = new ButtonGroup();

		// The storage target radios use a separate group, independent of the load/save choice.
		persistentRadio = addRadioButton("Persistent Storage", radiosStorage, this);
		storageCombo = createComboRow(null);
		storageCombo.setMaximumSize(new Dimension(300, 21));
		storageCombo.setToolTipText("Enter the name of the variable storage. Variables are stored in global, persistent storage under this name.");

		globalStorageCheck = new JCheckBox("Global Storage");
		globalStorageCheck.addActionListener(this);
		globalStorageCheck.setAlignmentX(0.0f);
		JPanel cbGlobal = PanelFactory.createPanel(3, true, false);
		cbGlobal.add(Box.createHorizontalStrut(20));
		cbGlobal.add(globalStorageCheck, "variable");
		add(cbGlobal);
		add(Box.createVerticalStrut(3));
		
		fileRadio = addRadioButton("File", radiosStorage, this);
		browseButton = new JButton("...");
		browseButton.setMaximumSize(new Dimension(31, 21));

		fileCombo = createComboRow(browseButton);
		browseButton.addActionListener(new FileBrowseListener(this));

		add(Box.createVerticalStrut(6));
		add(new DividerPanel());
		add(Box.createVerticalStrut(3));

		// The label is set per mode in updateEnabledState; under Save Selected this box means
		// Overwrite.
		clearFirstCheck = addCheckBox("");
		// Display only: this box is always checked and disabled, and its value is never sent. It
		// takes the place of the hidden first box under Save All.
		overwriteCheck = addCheckBox("Overwrite");
		overwriteCheck.setSelected(true);
		overwriteCheck.setEnabled(false);

		listLabel = new HtmlLabel("List of variables:");
		add(listLabel);
		includedArea = createTextArea();
		includedScroll = createScrollPane(includedArea);
		includedEditor = new KeyedSectionPanel(includedScroll, LayoutAnchor.UNDER_ASSOCIATE, 4, PreferenceKey.keyEditWindowActionVarSetIncluded);
		add(includedEditor);

		excludedLabel = new HtmlLabel("Excluded variables:");
		excludedLabel.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
		add(excludedLabel);
		excludedArea = createTextArea();
		excludedScroll = createScrollPane(excludedArea);
		excludedEditor = new KeyedSectionPanel(excludedScroll, LayoutAnchor.UNDER_ASSOCIATE, 4, PreferenceKey.keyEditWindowActionVarSetExcluded);
		add(excludedEditor);
	}

	/**
	 * Relabels and shows or hides controls for the selected mode and target. The last branch also
	 * runs when no mode is selected.
	 */
	private void updateEnabledState()
	{
		if (loadAllButton.isSelected())
		{
			hintLabel.setText("Load all variables from storage or file.");
			clearFirstCheck.setVisible(true);
			clearFirstCheck.setText("Clear all variables first (except excluded ones)");
			clearFirstCheck.setToolTipText("All global variables are set to 0 before loading the variables, if the storage or file exists.");
		}
		else if (loadSelectedButton.isSelected())
		{
			hintLabel.setText("Load the list of variables from storage or file.");
			clearFirstCheck.setVisible(true);
			clearFirstCheck.setText("Clear the selected variables first");
			clearFirstCheck.setToolTipText("The selected variables are set to 0 before loading the variables, if the storage or file exists.");
			listLabel.setText("List of variables to load:");
		}
		else if (saveAllButton.isSelected())
		{
			hintLabel.setText("Save all variables which are not zero (except any excluded variables).");
			clearFirstCheck.setVisible(false);
			listLabel.setText("List of additional variables to save:");
		}
		else
		{
			hintLabel.setText("Save the list of variables.");
			clearFirstCheck.setVisible(true);
			clearFirstCheck.setText("Overwrite");
			clearFirstCheck.setToolTipText("Overwrite the storage or file");
			listLabel.setText("List of variables to save:");
		}

		// the fixed Overwrite checkbox is shown while the other checkbox is hidden
		overwriteCheck.setVisible(!clearFirstCheck.isVisible());

		// Dropping the old preferred size lets the box be sized from its new text rather than from
		// the previous label.
		clearFirstCheck.setPreferredSize(null);
		PanelFactory.fitToPreferredSize(clearFirstCheck);

		storageCombo.setEnabled(persistentRadio.isSelected());
		globalStorageCheck.setEnabled(persistentRadio.isSelected());
		fileCombo.setEnabled(fileRadio.isSelected());
		if (browseButton != null)
		{
			browseButton.setEnabled(fileRadio.isSelected());
		}

		// Save All shows both lists: the additional variables to save and the variables to
		// exclude.
		boolean enableIncludeArea = (saveAllButton.isSelected() || saveSelectedButton.isSelected() || loadSelectedButton.isSelected());
		listLabel.setVisible(enableIncludeArea);
		includedScroll.setVisible(enableIncludeArea);
		includedEditor.setVisible(enableIncludeArea);

		boolean enableExcludeArea = (saveAllButton.isSelected() || loadAllButton.isSelected());
		excludedLabel.setVisible(enableExcludeArea);
		excludedScroll.setVisible(enableExcludeArea);
		excludedEditor.setVisible(enableExcludeArea);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		updateEnabledState();
		applyAction();
	}

	/**
	 * An empty editable combo yields null, which becomes "" so callers only need to test isEmpty.
	 */
	final String getSelectedStorageName(JComboBox combo)
	{
		String name = (String) combo.getSelectedItem();
		return (name == null ? "" : name);
	}

	/**
	 * Writes the current controls to the selected translator's action. Nothing happens until the
	 * app is ready and a translator is selected. A missing mode, target or name shows a warning
	 * and writes nothing.
	 */
	@Override
	public final void applyAction()
	{
		if (AppState.getInstance().isReady() == false)
		{
			return;
		}
		TranslatorSelection selection = TranslatorSelection.getInstance();
		if (selection.hasTranslator() == false)
		{
			return;
		}
		try
		{
			Constants.debug(getClass(), "Update VarSet Action");

			MTAVarSetJNI.Type type = null;
			if (saveAllButton.isSelected())
			{
				type = MTAVarSetJNI.Type.SAVE_ALL;
			}
			else if (saveSelectedButton.isSelected())
			{
				type = MTAVarSetJNI.Type.SAVE_SELECTED;
			}
			else if (loadAllButton.isSelected())
			{
				type = MTAVarSetJNI.Type.LOAD_ALL;
			}
			else if (loadSelectedButton.isSelected())
			{
				type = MTAVarSetJNI.Type.LOAD_SELECTED;
			}
			if (type == null)
			{
				Dialogs.warn("please select Load or Save");
				return;
			}

			boolean useFile = fileRadio.isSelected();
			if (useFile == false)
			{
				boolean usePersistent = persistentRadio.isSelected();
				if (usePersistent == false)
				{
					Dialogs.warn("please select file or storage");
					return;
				}
			}

			JComboBox combo = (useFile ? fileCombo : storageCombo);
			String storageName = getSelectedStorageName(combo);
			if (storageName.isEmpty())
			{
				Dialogs.warn(useFile ? "please enter a filename" : "please enter a storage name");
				return;
			}

			// Both lists and the clear-first flag are sent whatever the mode, so hidden controls
			// still send their last values.
			MTAVarSetJNI.setAction(selection.translatorId, selection.mode, 0, type, useFile, storageName, clearFirstCheck.isSelected(), globalStorageCheck.isSelected(),
					includedArea.getText(), excludedArea.getText());
			AppState.getInstance().setModified(true);
			Dialogs.refresh();

			// Only the cache for the target just used is cleared, so the next load re-reads that
			// list.
			if (useFile)
			{
				resetFilenameCache();
			}
			else
			{
				resetStorageCache();
			}
		}
		catch (Exception ex)
		{
			Dialogs.warn(ex.getMessage());
		}
	}

	/**
	 * Fetches storage names once until reset. Events are off during the fetch and are turned back
	 * on even if it throws. The loaded flag is set only after a successful fetch. A new model
	 * selects its first name, so callers set their own selection afterwards.
	 */
	private static synchronized void loadStorageNames(JComboBox combo)
	{
		if (s_storageNamesLoaded == false || s_storageNames == null)
		{
			AppState.getInstance().setEventsEnabled(false);
			try
			{
				s_storageNames = MTAVarSetJNI.getFilenames(false);
				Constants.trace(VarSetActionPanel.class, "got " + s_storageNames.length + " VarSet names.");
			}
			finally
			{
				AppState.getInstance().setEventsEnabled(true);
			}
			s_storageNamesLoaded = true;
		}
		if (combo != null)
		{
			combo.setModel(new DefaultComboBoxModel<String>(s_storageNames));
		}
	}

	/**
	 * Same as loadStorageNames, but for file names.
	 */
	private static synchronized void loadFilenames(JComboBox combo)
	{
		if (s_filenamesLoaded == false || s_filenames == null)
		{
			AppState.getInstance().setEventsEnabled(false);
			try
			{
				s_filenames = MTAVarSetJNI.getFilenames(true);
				Constants.trace(VarSetActionPanel.class, "got " + s_filenames.length + " filenames.");
			}
			finally
			{
				AppState.getInstance().setEventsEnabled(true);
			}
			s_filenamesLoaded = true;
		}
		if (combo != null)
		{
			combo.setModel(new DefaultComboBoxModel<String>(s_filenames));
		}
	}

	private static synchronized void resetStorageCache()
	{
		s_storageNamesLoaded = false;
	}

	private static synchronized void resetFilenameCache()
	{
		s_filenamesLoaded = false;
	}

	/**
	 * Fills the controls from an action, which must be an MTAVarSetJNI. Events stay off while
	 * filling and are re-enabled even if a step throws.
	 */
	@Override
	public final void displayAction(Object action)
	{
		Constants.debug(getClass(), "Display VarSet Action");
		AppState.getInstance().setEventsEnabled(false);
		try
		{
			MTAVarSetJNI var = (MTAVarSetJNI) action;
			MTAVarSetJNI.Type type = var.getType();
			// Only the matching mode is selected; an unknown type leaves none selected.
			saveAllButton.setSelected(type == MTAVarSetJNI.Type.SAVE_ALL);
			saveSelectedButton.setSelected(type == MTAVarSetJNI.Type.SAVE_SELECTED);
			loadAllButton.setSelected(type == MTAVarSetJNI.Type.LOAD_ALL);
			loadSelectedButton.setSelected(type == MTAVarSetJNI.Type.LOAD_SELECTED);
	
			boolean isFile = var.isFile();
			persistentRadio.setSelected(!isFile);
			fileRadio.setSelected(isFile);
			// Only the combo of the active target is refilled and set. The global storage flag is
			// read only for storage.
			if (isFile)
			{
				loadFilenames(fileCombo);
				fileCombo.setSelectedItem(var.getFilename());
			}
			else
			{
				loadStorageNames(storageCombo);
				storageCombo.setSelectedItem(var.getFilename());
				globalStorageCheck.setSelected(var.isGlobalStorage());
			}
	
			includedArea.setText(var.getIncludedVariablesString());
			excludedArea.setText(var.getExcludedVariablesString());
	
			// Under Save All the clear-first box is hidden and keeps its previous value.
			if (saveAllButton.isSelected() == false)
			{
				clearFirstCheck.setSelected(var.getClearFirst());
			}
		}
		finally
		{
			AppState.getInstance().setEventsEnabled(true);
		}

		updateEnabledState();
	}

	/**
	 * Defaults to Save All and Persistent Storage only where nothing is selected yet. After the
	 * name list loads, the combo shows its first entry.
	 */
	@Override
	public final void resetAction()
	{
		Constants.debug(getClass(), "Reset VarSet Action");

		if (loadAllButton.isSelected() == false && loadSelectedButton.isSelected() == false && saveAllButton.isSelected() == false && saveSelectedButton.isSelected() == false)
		{
			saveAllButton.setSelected(true);
		}

		if (fileRadio.isSelected() == false && persistentRadio.isSelected() == false)
		{
			persistentRadio.setSelected(true);
		}

		boolean isFile = fileRadio.isSelected();
		if (isFile)
		{
			loadFilenames(fileCombo);
		}
		else
		{
			loadStorageNames(storageCombo);
		}

		updateEnabledState();
	}

	/**
	 * Text edits apply the action at each change.
	 */
	@Override
	public void insertUpdate(DocumentEvent e)
	{
		if (m_suppressUpdates == 0)
		{
			applyAction();
		}
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		if (m_suppressUpdates == 0)
		{
			applyAction();
		}
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
		if (m_suppressUpdates == 0)
		{
			applyAction();
		}
	}
}
