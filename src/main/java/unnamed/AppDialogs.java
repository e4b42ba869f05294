/*
 * Builds and shows the application's modal option-pane dialogs: generic confirm, info, error and
 * panel dialogs, plus preset dialogs chosen by MessageKind in showMessage. Each show method finds
 * an owner with findParentWindow, creates the dialog with JOptionPane.createDialog, binds
 * single-letter shortcuts through registerKeys, then blocks on setVisible(true); most then turn
 * the pane's value into an int with getResultValue. The shortcut keystrokes are worked out once in
 * the singleton's constructor and shared by every dialog. showMessage also reads and writes
 * PreferenceStore flags that let the user suppress a dialog and replay a stored answer.
 */
package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.MidiTranslator;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class AppDialogs {
	/**
	 * The single shared instance, created on the first getInstance call; the static show methods
	 * go through it to reach registerKeys and the shortcut fields.
	 */
	private static AppDialogs instance;
	/**
	 * Filled by the constructor: firstKey, secondKey and thirdKey from the yes/no/cancel pane's
	 * buttons in the order found, okKey from the default pane's button; registerKeys binds them.
	 */
	private KeyStroke firstKey = null;
	private KeyStroke thirdKey = null;
	private KeyStroke secondKey = null;
	private KeyStroke okKey = null;
	
	public static AppDialogs getInstance() {
		if (instance == null) {
			instance = new AppDialogs();
		}
		return instance;
	}
	
	/**
	 * The panes built here are never shown; they only expose the button texts the look and feel
	 * supplies, so the shortcuts follow those labels.
	 */
	private AppDialogs() {
		// Use the first letter of each standard button text as its shortcut key.
		final JOptionPane optionPane = new JOptionPane("", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
		// Only JButtons directly inside a JPanel child of the pane are counted. Example: a button
		// panel holding Yes, No, Cancel gives firstKey from "Y", secondKey from "N" and thirdKey
		// from "C".
		int l = optionPane.getComponentCount();
		for (int j = 0; j < l; j++) {
			Component x = optionPane.getComponent(j);
			if (x instanceof JPanel) {
				JPanel panel = (JPanel) x;
				int l2 = panel.getComponentCount();
				for (int j2 = 0; j2 < l2; j2++) {
					Component y = panel.getComponent(j2);
					if (y instanceof JButton) {
        				JButton btn =(JButton) y;
        				String nthKey = btn.getText().substring(0,1);
        				if(firstKey==null) {
        					firstKey = KeyStroke.getKeyStroke(nthKey);
        				} 
        				else if(secondKey==null) {
        					secondKey = KeyStroke.getKeyStroke(nthKey);
        				}
        				else if(thirdKey==null) {
        					thirdKey = KeyStroke.getKeyStroke(nthKey);
        				}
        			}
				}
			}
		}
		
		// A default-option pane has a single OK button. Its first letter becomes okKey, which
		// is used as the OK shortcut.
		final JOptionPane optionPane2 = new JOptionPane("", JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
		// Same scan; only the first button found sets okKey.
		final int l3 = optionPane2.getComponentCount();
		for (int j = 0; j < l3; j++) {
			Component x = optionPane2.getComponent(j);
			if (x instanceof JPanel) {
				JPanel panel = (JPanel) x;
				int l2 = panel.getComponentCount();
				for (int j2 = 0; j2 < l2; j2++) {
					Component y = panel.getComponent(j2);
					if (y instanceof JButton) {
        				JButton btn =(JButton) y;
        				String nthKey = btn.getText().substring(0,1);
        				if(okKey==null) {
        					okKey = KeyStroke.getKeyStroke(nthKey);
        				} 
        			}
				}
			}
		}
	}
	
	/**
	 * If the active window is visible and not iconified, returns it.
	 * Otherwise, if the app frame is visible and not iconified, returns that.
	 * Otherwise, returns null because no parent window can be found.
	 * 
	 * @return Parent window for dialogs or null if no parent window is available
	 */
	public static Window findParentWindow() {
		KeyboardFocusManager mgr = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		Window activeWindow = mgr.getActiveWindow();
		// A Frame counts as iconified when the ICONIFIED bit is set in its extended state, even
		// alongside bits such as MAXIMIZED_BOTH; windows that are not Frames skip this test.
		if (activeWindow == null || !activeWindow.isVisible()
				|| (activeWindow instanceof Frame && (((Frame) activeWindow).getExtendedState() & Frame.ICONIFIED) != 0)) {
			// The app frame is consulted only once MidiTranslator has an instance that reports
			// started.
			if (MidiTranslator.hasInstance() && MidiTranslator.getInstance().isStarted()
					&& MidiTranslator.getAppFrame().isVisible()
					&& (MidiTranslator.getAppFrame().getExtendedState() & Frame.ICONIFIED) == 0) {
				Constants.log(AppDialogs.class, "Using AppFrame as parent.");
				return MidiTranslator.getAppFrame();
			}
			Constants.log(AppDialogs.class, "Cannot find parent window.");
			return null;
		}
		Constants.log(AppDialogs.class, "Using ActiveWindow as parent.");
		return activeWindow;
	}

	/**
	 * When no owner is found, shows the app frame and asks again; the second lookup applies the
	 * same tests, so null is still possible.
	 */
	public static Window findOrShowParentWindow() {
		Window retval = findParentWindow();
		if (retval != null)
			return retval;

		MidiTranslator.getAppFrame().showFrame(true);
		return findParentWindow();
	}

	/**
	 * Standard buttons and the shortcut listeners leave an Integer, returned as is; with custom
	 * options the value is the chosen option object, matched by identity to its index. Example:
	 * options Minimize, Quit, Cancel with results 10, 11, CANCEL_OPTION; choosing Quit gives 11. A
	 * null value, as left by closing the window, or no match gives CANCEL_OPTION.
	 */
	private static final int getResultValue(JOptionPane pane,
			int[] options)
	{
		int result = JOptionPane.CANCEL_OPTION;
		Object resultObj = pane.getValue();
		if (resultObj instanceof Integer) {
			result = (Integer) resultObj;
		} else if (options != null){
			Object[] opts = pane.getOptions();
			// The lengths must agree because the index found in opts is used directly in options.
			if (opts != null && opts.length == options.length) {
				for (int i = 0; i < opts.length; i++) {
					if (opts[i] == resultObj) {
						result = options[i];
						break;
					}
				}
			}
		}
		Constants.log(AppDialogs.class, "return value: " + result);
		return result;
	}

	public static void bounceAppIcon() {
		bounceAndFocus(findParentWindow());
	}

	/**
	 * The icon call happens even with a null parent; raising and focusing are queued with
	 * invokeLater so they run after events already pending on the event thread.
	 */
	private static void bounceAndFocus(Window parent) {
		MTHighLevel.bounceApplicationIcon(true);
		if (parent != null) {
			EventQueue.invokeLater(new WindowActivator(parent));
		}
	}

	/**
	 * Shows the dialog configured for msgKind and returns a JOptionPane result, or 10 (minimize)
	 * or 11 (quit) for exitOrMinimizeQuestion. Every kind with a dontDialogKey must set a
	 * non-empty checkBoxLabel, because that label creates the checkbox that is read after the
	 * dialog closes.
	 */
	public final int showMessage(MessageKind msgKind,
			final String text)
	{
		PreferenceKey dontDialogKey = null;
		String checkBoxLabel = "";
		String dialogText = "";
		String dialogTitle = "";
		int optType = JOptionPane.YES_NO_CANCEL_OPTION;
		int msgType = JOptionPane.QUESTION_MESSAGE;
		Object[] options = null;
		int[] optionResult = null;
		boolean activateApp = false;
		// Each case only fills the locals above; kinds without a dontDialogKey keep the empty
		// checkBoxLabel and so get no checkbox.
		switch (msgKind) {
			case logInfo: {
				dontDialogKey = PreferenceKey.keyCurrentDoNotShowLoggerWarning;
				dialogText =     "The log window can use a lot of processor resources of your <br>" +
								 "computer, especially when using rules. Since this can affect <br>" +
								 "real-time performance of MIDI Translator, you should use the <br>" +
								 "log window only during development of your presets.";
				checkBoxLabel = "Do not show in future";
				msgType = JOptionPane.INFORMATION_MESSAGE;
				optType = JOptionPane.DEFAULT_OPTION;
				dialogTitle = "Information";
				break;
			}
			case exitQuestion: {
				dontDialogKey = PreferenceKey.keyCurrentDontAskForClose;
				dialogText = "Do you really want to quit " + MTHighLevel.getAppFullName() + "?";
				checkBoxLabel = "Do not ask in future";
				msgType = JOptionPane.QUESTION_MESSAGE;
				dialogTitle = "Confirm";
				activateApp = true;
				break;
			}
			case exitOrMinimizeQuestion: {
				dontDialogKey = PreferenceKey.keyCurrentDontAskForQuitOrMinimize;
				dialogText = "Do you really want to quit " + MTHighLevel.getAppFullName() + "?<br/>"
						+ "Or do you want to minimize the window instead?";
				checkBoxLabel = "Always do this in future";
				// Custom buttons replace the standard ones, so optType is DEFAULT_OPTION and
				// getResultValue maps the clicked label through optionResult.
				options = new Object[3];
				optionResult = new int[3];
				options[0] = "Minimize";
				optionResult[0] = 10; // minimize
				options[1] = "Quit";
				optionResult[1] = 11; // quit
				options[2] = "Cancel";
				optionResult[2] = JOptionPane.CANCEL_OPTION;
				msgType = JOptionPane.QUESTION_MESSAGE;
				optType = JOptionPane.DEFAULT_OPTION;
				dialogTitle = "Quit or Minimize";
				activateApp = true;
				break;
			}
			case savedInfo: {
				dontDialogKey = PreferenceKey.keyCurrentDontShowSaveInfo;
				dialogText = "Project successfully saved.";
				msgType = JOptionPane.INFORMATION_MESSAGE;
				optType = JOptionPane.DEFAULT_OPTION;
				checkBoxLabel = "Do not show in future";
				dialogTitle = "Information";
				break;
			}
			case savedInfoNoPorts: {
				dontDialogKey = PreferenceKey.keyCurrentDontShowSaveNoPortsWarning;
				dialogText = "Warning: The project you have just saved does not have MIDI device selections.<br/>"
						+ "You should select appropriate MIDI devices in the project properties, preset properties, or in the MIDI actions.";
				msgType = JOptionPane.WARNING_MESSAGE;
				optType = JOptionPane.DEFAULT_OPTION;
				checkBoxLabel = "Do not show in future";
				dialogTitle = "Warning";
				break;
			}
			case overrideFileQuestion: {
				dialogText = "File already exists, do you want to overwrite it?";
				dialogTitle = "Information";
				break;
			}
			case saveProjectQuestion: {
				dialogText = "You have edited the project. Do you want to save it to a file?";
				dialogTitle = "Confirm";
				break;
			}
			case saveExistingProjectQuestion: {
				dialogText = "You have made changes to project \"" + text + "\".\nDo you want to save it?";
				dialogTitle = "Confirm";
				break;
			}
			case deletePresetQuestion: {
				dontDialogKey = PreferenceKey.keyCurrentDontAskForDeletePreset;
				dialogText = "Are you sure to delete preset \"" + text + "\"?";
				msgType = JOptionPane.QUESTION_MESSAGE;
				checkBoxLabel = "Do not ask in future";
				dialogTitle = "Confirm";
				break;
			}
			case deleteSelectedPresetQuestion: {
				dontDialogKey = PreferenceKey.keyCurrentDontAskForDeletePreset;
				dialogText = "Are you sure to delete the selected presets?";
				msgType = JOptionPane.QUESTION_MESSAGE;
				checkBoxLabel = "Do not ask in future";
				dialogTitle = "Confirm";
				break;
			}
			case deleteTranslatorQuestion: {
				dontDialogKey = PreferenceKey.keyCurrentDontAskForDeleteTranslator;
				dialogText = "Are you sure to delete translator \"" + text + "\"?";
				msgType = JOptionPane.QUESTION_MESSAGE;
				checkBoxLabel = "Do not ask in future";
				dialogTitle = "Confirm";
				break;
			}
			case deleteSelectedTranslatorsQuestion: {
				dontDialogKey = PreferenceKey.keyCurrentDontAskForDeleteTranslator;
				dialogText = "Are you sure to delete the selected translators ?";
				msgType = JOptionPane.QUESTION_MESSAGE;
				checkBoxLabel = "Do not ask in future";
				dialogTitle = "Confirm";
				break;
			}
			case undefinedExceptionInfo: {
				dialogText = "Problem starting up this program.\nPlease reinstall it.\n[" + text + "]";
				msgType = JOptionPane.ERROR_MESSAGE;
				optType = JOptionPane.DEFAULT_OPTION;
				dialogTitle = "Error";
				break;
			}
			case adjustVirtualMIDIPortsQuestion: {
				dontDialogKey = PreferenceKey.keyCurrentVirtualMidiDetectUsageDontAsk;
				dialogText = "This project file uses more virtual MIDI ports than you have configured.<br/>"
						+ "Press Yes to add the missing MIDI ports now.";
				msgType = JOptionPane.QUESTION_MESSAGE;
				checkBoxLabel = "Do not ask in future";
				dialogTitle = "Confirm";
				break;
			}
			// Every current constant has a case, so this is reached only by a constant added
			// without one; nothing is shown.
			default: {
				return JOptionPane.CANCEL_OPTION;
			}
		}

		if (!dialogTitle.isEmpty())
			dialogTitle += " - " + MTHighLevel.getAppFullName();

		// Answer for a suppressed dialog of any kind but exitOrMinimizeQuestion: YES_OPTION, equal
		// to OK_OPTION, so a suppressed confirmation counts as agreed.
		int retval = JOptionPane.YES_OPTION;

		boolean showDialog = true;
		// A stored true for dontDialogKey means the box was ticked earlier; the inner condition
		// assigns showDialog the negation of that flag while testing it.
		if (dontDialogKey != null) {
			// when the dialog is suppressed, quit or minimize answers with the stored choice
			if (!(showDialog = !PreferenceStore.getInstance().getBoolean(dontDialogKey))
					&& msgKind == MessageKind.exitOrMinimizeQuestion) {
				if (PreferenceStore.getInstance().getBoolean(PreferenceKey.keyCurrentOnWindowCloseDoMinimize))
					retval = 10;
				else
					retval = 11;
			}
		}
		if (showDialog) {
			// Looked up once so the same window is both raised and used as the dialog owner.
			Window parent = findParentWindow();
			if (activateApp)
				bounceAndFocus(parent);
			MessagePanel panel = new MessagePanel(dialogText, checkBoxLabel, "");
			JOptionPane pane = new JOptionPane(panel, msgType, optType);
			if (options != null)
				pane.setOptions(options);
			// attachDialog needs the created dialog for sizing, and keys must be registered before
			// setVisible(true), which blocks until the pane's value is set or the window closes.
			JDialog diag = pane.createDialog(parent, dialogTitle);
			panel.attachDialog(diag);
			Constants.setupDialog(diag);
			registerKeys(pane, diag, msgType, optType);
			diag.setVisible(true);
			retval = getResultValue(pane, optionResult);
			// Cancel, including closing the window, leaves preferences untouched. Otherwise the
			// checkbox state is stored, and for quit-or-minimize a ticked box also stores whether
			// Minimize was picked: Quit with the box ticked stores false, so the next call returns
			// 11 without a dialog.
			if (retval != JOptionPane.CANCEL_OPTION && dontDialogKey != null) {
				PreferenceStore.getInstance().put(dontDialogKey, Boolean.valueOf(panel.doNotShowCheckBox.isSelected()));
				if (panel.doNotShowCheckBox.isSelected() && msgKind == MessageKind.exitOrMinimizeQuestion)
					PreferenceStore.getInstance().put(PreferenceKey.keyCurrentOnWindowCloseDoMinimize, Boolean.valueOf(retval == 10));
			}

			diag.dispose();
		}

		return retval;
	}

	/**
	 * Returns YES_OPTION, NO_OPTION or CANCEL_OPTION, the last also when the window is closed.
	 */
	public static int showConfirm(String message) {
		JLabel label = new JLabel("<html>" + message + "</html>");
		JOptionPane pane = new JOptionPane(label, JOptionPane.QUESTION_MESSAGE,
				JOptionPane.YES_NO_CANCEL_OPTION);
		JDialog diag = pane.createDialog(findParentWindow(),
				"Confirm - " + MTHighLevel.getAppNameWithEdition());
		Constants.setupDialog(diag);
		getInstance().registerKeys(pane, diag, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
		ComponentSizer.fitSize(diag);
		diag.setVisible(true);
		int result = getResultValue(pane, null);
		diag.dispose();
		return result;
	}
	
	/**
	 * Same dialog as showConfirm, but No, Cancel and closing all give false.
	 */
	public static boolean confirm(String message) {
		JLabel label = new JLabel("<html>" + message + "</html>");
		JOptionPane pane = new JOptionPane(label, JOptionPane.QUESTION_MESSAGE,
				JOptionPane.YES_NO_CANCEL_OPTION);
		JDialog diag = pane.createDialog(findParentWindow(),
				"Confirm - " + MTHighLevel.getAppFullName());
		Constants.setupDialog(diag);
		getInstance().registerKeys(pane, diag, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
		ComponentSizer.fitSize(diag);
		diag.setVisible(true);
		int result = getResultValue(pane, null);
		diag.dispose();
		if (result == JOptionPane.YES_OPTION) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * No result is read; the okKey shortcut closes the dialog like the OK button.
	 */
	public static void showInfo(String message) {
		JLabel label = new JLabel("<html>" + message + "</html>");
		JOptionPane pane = new JOptionPane(label, JOptionPane.INFORMATION_MESSAGE,
				JOptionPane.DEFAULT_OPTION);
		JDialog diag = pane.createDialog(findParentWindow(),
				"Information - " + MTHighLevel.getAppFullName());
		Constants.setupDialog(diag);
		ComponentSizer.fitSize(diag);
		getInstance().registerKeys(pane, diag, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
		diag.setVisible(true);
		diag.dispose();
	}
	
	/**
	 * The app name is appended to title only if not already present. registerKeys binds no
	 * shortcuts for this PLAIN_MESSAGE and OK_CANCEL_OPTION pair.
	 */
	public static boolean showPanelDialog(String title, DialogContent content) {
		JOptionPane pane = new JOptionPane(content, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		if(title.indexOf(MTHighLevel.getAppFullName())<0) {
			title = title + " - " + MTHighLevel.getAppFullName();
		} 
		JDialog diag = pane.createDialog(findParentWindow(), title);
		Constants.setupDialog(diag);
		getInstance().registerKeys(pane, diag, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		ComponentSizer.fitSize(diag);
		diag.setVisible(true);
		int result = getResultValue(pane, null);
		diag.dispose();
		if (result == JOptionPane.OK_OPTION) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only when OK is chosen, either by button or by the okKey shortcut.
	 */
	public static boolean showError(String message) {
		JOptionPane pane = new JOptionPane(new HtmlLabel(message), JOptionPane.ERROR_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		JDialog diag = pane.createDialog(findParentWindow(), "Error - " + MTHighLevel.getAppFullName());
		Constants.setupDialog(diag);
		getInstance().registerKeys(pane, diag, JOptionPane.ERROR_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		ComponentSizer.fitSize(diag);
		diag.setVisible(true);
		int result = getResultValue(pane, null);
		diag.dispose();
		if (result == JOptionPane.OK_OPTION) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Keys go on the root pane with WHEN_IN_FOCUSED_WINDOW, so they fire whichever component has
	 * focus; each listener calls setValue, and a createDialog dialog closes when the value
	 * changes. DEFAULT_OPTION gets okKey, YES_NO_CANCEL_OPTION gets the three keys for Yes, No,
	 * Cancel, OK_CANCEL_OPTION gets keys only with ERROR_MESSAGE; any other pair gets none.
	 */
	private void registerKeys(JOptionPane pane, JDialog diag, int msg, int opt) {
		if (opt == JOptionPane.DEFAULT_OPTION) {
			diag.getRootPane().registerKeyboardAction(new OkActionListener(this, pane), okKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
		} else if( opt == JOptionPane.YES_NO_CANCEL_OPTION) {
			diag.getRootPane().registerKeyboardAction(new YesActionListener( this , pane), firstKey ,JComponent.WHEN_IN_FOCUSED_WINDOW);
			diag.getRootPane().registerKeyboardAction(new NoActionListener(this, pane), secondKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
			diag.getRootPane().registerKeyboardAction(new CancelActionListener(this, pane), thirdKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
		} else if( (msg == JOptionPane.ERROR_MESSAGE) && (opt == JOptionPane.OK_CANCEL_OPTION)) {
			// In the error dialog okKey means OK and thirdKey means Cancel.
			diag.getRootPane().registerKeyboardAction(new EscapeZeroListener(this, pane), okKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
			diag.getRootPane().registerKeyboardAction(new EscapeCancelListener( this, pane), thirdKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
		}
	}

	/**
	 * Returns true only if the button with that label closed the dialog.
	 */
	public static boolean showInfoWithButton(String message, String label) {
		// No checkbox, and an action button only for a non-empty label; its click sets
		// buttonClicked and hides the dialog. Pressing OK or okKey closes it with buttonClicked
		// still false.
		MessagePanel messagePanel = new MessagePanel(message, "", label);
		JOptionPane pane = new JOptionPane(messagePanel, JOptionPane.INFORMATION_MESSAGE,
				JOptionPane.DEFAULT_OPTION);
		JDialog diag = pane.createDialog(findParentWindow(),
				"Information - " + MTHighLevel.getAppFullName());
		Constants.setupDialog(diag);
		messagePanel.attachDialog(diag);
		ComponentSizer.fitSize(diag);
		getInstance().registerKeys(pane, diag, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
		diag.setVisible(true);
		diag.dispose();
		return messagePanel.buttonClicked;
	}

}
