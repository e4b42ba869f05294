/*
 * Builds the Edit menu, the popup menu and the keyboard bindings for a fixed set of edit commands,
 * and carries out each command on translators or presets through native JNI calls. One shared
 * instance receives every triggered action through actionPerformed. It also receives application
 * state changes through onStateChanged, which recomputes an enabled flag per command from the
 * selection and the clipboard and pushes those flags to the action items. The static actions array
 * is built lazily by the first call to getAction, createEditMenu, createPopupMenu or bindKeys, and
 * that same call registers the instance as a state listener. Each command first resolves an edit
 * context (project, preset, translator or other) and then branches on it.
 */
package unnamed;

import com.selrimex.mt.jni.PresetJNI;
import com.selrimex.mt.jni.ProjectJNI;
import com.selrimex.mt.jni.TranslatorJNI;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.MidiTranslator;
import com.selrimex.mt.swing.TranslatorSelection;
import com.selrimex.mt.swing.actions.ClipboardTransferPreset;
import com.selrimex.mt.swing.actions.ClipboardTransferTranslator;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class EditActions implements StateListener, ActionHandler {
	/**
	 * Enabled flag per command, indexed by command id. Rewritten as a whole on each relevant state
	 * change and then copied onto the action items by index.
	 */
	private boolean enabled[] = new boolean[EditCommand.COUNT];

	/**
	 * Null until initActions runs. The slot index is the command id, and any slot that initActions
	 * does not fill stays null, which is why every loop over this array skips null entries.
	 */
	private static ActionItem actions[];

	/**
	 * Created eagerly, and the constructor is private. All action items and the state listener
	 * therefore share this one object, its enabled flags and its save dialog.
	 */
	private static EditActions instance = new EditActions();

	/**
	 * Created on the first Save As Text and reused afterwards, so its file filter is set only
	 * once.
	 */
	private FilePicker saveAsTextDialog = null;

	private EditActions() {
	}

	/**
	 * Idempotent: once the array exists, later calls return at once. The listener registration
	 * below therefore happens only on the first call.
	 */
	private static void initActions() {
		if (EditActions.actions != null)
			return;

		AppState.getInstance().addListener(EditActions.instance);

		EditActions.actions = new ActionItem[EditCommand.COUNT];
		KeyStroke keyRename = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0);
		KeyStroke keyNewTranslator = KeyStroke.getKeyStroke(KeyEvent.VK_T,
				ActionResources.menuMask | KeyEvent.SHIFT_DOWN_MASK);
		KeyStroke keyNewPreset = KeyStroke.getKeyStroke(KeyEvent.VK_P,
				ActionResources.menuMask | KeyEvent.SHIFT_DOWN_MASK);
		KeyStroke keyDuplicate = KeyStroke.getKeyStroke(KeyEvent.VK_D,
				ActionResources.menuMask);
		KeyStroke keyMoveUp = KeyStroke.getKeyStroke(KeyEvent.VK_UP,
				ActionResources.menuMask);
		KeyStroke keyMoveDown = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,
				ActionResources.menuMask);
		KeyStroke keyMoveTop = KeyStroke.getKeyStroke(KeyEvent.VK_UP,
				ActionResources.menuMask | KeyEvent.SHIFT_DOWN_MASK);
		KeyStroke keyMoveBottom = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,
				ActionResources.menuMask | KeyEvent.SHIFT_DOWN_MASK);

		// Mac keyboards map Delete to Backspace, so the delete shortcut depends on the platform.
		KeyStroke keyDelete;

		if (Constants.isMac()) {
			keyDelete = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0);
		} else {
			keyDelete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		}

		KeyStroke keyCut = KeyStroke.getKeyStroke(KeyEvent.VK_X,
				ActionResources.menuMask);
		// The alternate keys stay null outside Windows. They are stored as null in the items, and
		// bindKeys then binds only the primary key.
		KeyStroke keyCutAlt = null;

		KeyStroke keyCopy = KeyStroke.getKeyStroke(KeyEvent.VK_C,
				ActionResources.menuMask);
		KeyStroke keyCopyAlt = null;

		KeyStroke keyPaste = KeyStroke.getKeyStroke(KeyEvent.VK_V,
				ActionResources.menuMask);
		KeyStroke keyPasteAlt = null;

		// Windows adds the classic Shift+Delete, menu-mask+Insert and Shift+Insert clipboard keys
		// as second bindings next to X/C/V.
		if (Constants.isWindows()) {
			keyCutAlt = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,
					KeyEvent.SHIFT_DOWN_MASK);
			keyCopyAlt = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,
					ActionResources.menuMask);
			keyPasteAlt = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,
					KeyEvent.SHIFT_DOWN_MASK);
		}

		KeyStroke keyProperties = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);

		// The two "new" commands are plain ActionItems rather than ShortcutActionItems. bindKeys
		// puts only ShortcutActionItems into the input map, so their keystrokes go only to the
		// ActionItem constructor.
		EditActions.addBasicAction(EditCommand.newPreset, "Add Preset",
				ActionResources.addPresetIcon, "Create a new Preset",
				keyNewPreset);
		EditActions.addBasicAction(EditCommand.newTranslator,
				"Add Translator", ActionResources.addTranslatorIcon,
				"Create a new Translator Entry", keyNewTranslator);
		EditActions.addAction(EditCommand.rename, "Rename",
				ActionResources.renameIcon,
				"Rename: give this item a new name", keyRename);
		EditActions.addAction(EditCommand.delete, "Delete",
				ActionResources.deleteIcon, "Delete this item", keyDelete);
		EditActions
				.addAction(
						EditCommand.duplicate,
						"Duplicate",
						ActionResources.duplicateIcon,
						"Duplicate: duplicate this item with the same content",
						keyDuplicate);
		// Activate and Deactivate have neither an icon nor a shortcut.
		EditActions.addAction(EditCommand.activate, "Activate", null,
				"Activate this item", null);
		EditActions.addAction(EditCommand.deactivate, "Deactivate", null,
				"Deactivate this item", null);
		EditActions.addAction(EditCommand.mUp, "Up", null, "Move up", keyMoveUp);
		EditActions.addAction(EditCommand.mDown, "Down", null, "Move down",
				keyMoveDown);
		EditActions.addAction(EditCommand.mTop, "Top", null, "Move to top",
				keyMoveTop);
		EditActions.addAction(EditCommand.mBottom, "Bottom", null,
				"Move to bottom", keyMoveBottom);
		EditActions.addAction(EditCommand.saveAsText,
				"Export Preset As Text File...", null,
				"Export this preset as a text file", null);
		EditActions.addActionWithShortcuts(EditCommand.cut, "Cut",
				ActionResources.cutIcon,
				"Cut to Clipboard: Copy selected item(s) to clipboard"
						+ " and delete them", keyCut, keyCutAlt);
		EditActions.addActionWithShortcuts(EditCommand.copy, "Copy",
				ActionResources.copyIcon,
				"Copy selected item(s) into clipboard", keyCopy, keyCopyAlt);
		EditActions.addActionWithShortcuts(EditCommand.paste, "Paste",
				ActionResources.pasteIcon,
				"Paste: insert item(s) from clipboard", keyPaste, keyPasteAlt);
		EditActions.addAction(EditCommand.properties, "Properties",
				ActionResources.propertiesIcon, "Edit properties of this item",
				keyProperties);
	}

	private static void addAction(EditCommand command, String name,
			ActionIcon icon, String description, KeyStroke keyMask) {
		// Same as addActionWithShortcuts, with no alternate keystroke.
		EditActions.addActionWithShortcuts(command, name, icon, description,
				keyMask, null);
	}

	private static void addActionWithShortcuts(EditCommand command,
			String name, ActionIcon icon, String description, KeyStroke keyMask,
			KeyStroke altKey) {
		// Stores the item at the command's id, replacing anything already there. The command name
		// is passed in as well, next to the numeric id.
		EditActions.actions[command.id] = new ShortcutActionItem(
				EditActions.instance, command.id, name, icon,
				description, command.name(), keyMask, altKey);
	}

	private static void addBasicAction(EditCommand command, String name,
			ActionIcon icon, String description, KeyStroke keyMask) {
		EditActions.actions[command.id] = new ActionItem(
				EditActions.instance, command.id, name, icon,
				description, keyMask);
	}

	/**
	 * A null command returns null without triggering initialisation. Otherwise the result is
	 * whatever initActions stored for that id, which is null for a command it never registered.
	 */
	public static ActionItem getAction(EditCommand command) {
		if (command == null)
			return null;
		EditActions.initActions();
		return EditActions.actions[command.id];
	}

	/**
	 * Walks the actions in id order, so the menu order is the command id order. Ids from mUp
	 * through mBottom are diverted into a "Move" submenu. That submenu is attached to the parent
	 * at the point where the mUp item is reached, so those ids are expected to form one contiguous
	 * range starting with mUp.
	 */
	private static void addMenuItems(JComponent menu) {
		JComponent subMenu = menu;

		JMenu moveMenu = new JMenu("Move");

		for (ActionItem item : EditActions.actions) {
			if (item == null)
				continue; // skip if not set

			// Resets to the parent menu on each pass, so only the move commands land in the
			// submenu.
			subMenu = menu;

			if (item.index == EditCommand.mUp.id)
				menu.add(moveMenu);

			if (item.index >= EditCommand.mUp.id
					&& item.index <= EditCommand.mBottom.id)
				subMenu = moveMenu;

			subMenu.add(item.createMenuItem());

			// JComponent has no addSeparator, so the call is dispatched on the concrete menu type.
			// A separator follows delete and newTranslator.
			if (item.index == EditCommand.delete.id
					|| item.index == EditCommand.newTranslator.id) {
				// add a separator after
				if (subMenu instanceof JMenu)
					((JMenu) subMenu).addSeparator();
				else if (subMenu instanceof JPopupMenu)
					((JPopupMenu) subMenu).addSeparator();
			}
		}
	}

	/**
	 * initActions must run before addMenuItems, because addMenuItems iterates the array directly
	 * and would fail on null.
	 */
	public static JMenu createEditMenu() {
		EditActions.initActions();

		JMenu menuEdit = new JMenu();
		menuEdit.setText("Edit");
		menuEdit.setMnemonic('E');

		// add actions and separators
		EditActions.addMenuItems(menuEdit);

		return menuEdit;
	}

	/**
	 * Holds the same items as the Edit menu. Each call creates fresh menu components through
	 * createMenuItem, all backed by the shared action objects.
	 */
	public static JPopupMenu createPopupMenu() {
		EditActions.initActions();

		JPopupMenu menu = new JPopupMenu();
		// add actions and separators
		EditActions.addMenuItems(menu);

		return menu;
	}

	/**
	 * Binds only ShortcutActionItems whose accelerator is set. The primary and alternate
	 * keystrokes map to the same action key, so a single ActionMap entry serves both. The
	 * alternate key is registered only when a primary key exists.
	 */
	public static void bindKeys(ActionTarget target) {
		EditActions.initActions();
		InputMap inputMap = target.getInputMap();
		ActionMap actionMap = target.getActionMap();

		for (ActionItem item : EditActions.actions) {
			if (item instanceof ShortcutActionItem) {
				ShortcutActionItem scItem = (ShortcutActionItem) item;

				KeyStroke keyStroke = (KeyStroke) scItem
						.getValue(Action.ACCELERATOR_KEY);
				if (keyStroke != null) {
					inputMap.put(keyStroke, scItem.actionKey);
					actionMap.put(scItem.actionKey, scItem);

					keyStroke = scItem.altKeyStroke;
					if (keyStroke != null) {
						inputMap.put(keyStroke, scItem.actionKey);
					}
				}
			}
		}
	}

	/**
	 * An explicit selection wins, checked in the order project, preset, translator. Without one,
	 * the application's preset type decides, and TRIGGER maps to the translator context. Example:
	 * nothing selected and presetType TRIGGER gives Translator; nothing selected and no matching
	 * type gives Other.
	 */
	public static EditContext currentContext() {
		EditContext context = EditContext.Other;

		TranslatorSelection selection = TranslatorSelection.getInstance();

		if (selection.isProjectSelected()) {
			context = EditContext.Project;
		} else if (selection.isPresetSelected()) {
			context = EditContext.Preset;
		} else if (selection.isTranslatorSelected()) {
			context = EditContext.Translator;
		} else if (AppState.getInstance().presetType == PresetType.TRIGGER) {
			context = EditContext.Translator;
		} else if (AppState.getInstance().presetType == PresetType.PRESET) {
			context = EditContext.Preset;
		} else if (AppState.getInstance().presetType == PresetType.PROJECT) {
			context = EditContext.Project;
		}

		return context;
	}

	@Override
	public final void actionPerformed(ActionItem action, ActionEvent event) {
		// The context is computed once, before dispatch, and every branch below uses that
		// snapshot.
		EditContext context = EditActions.currentContext();

		try {
			// EditCommand.values() is indexed with action.index, which is the command's id, so each
			// EditCommand id must equal its ordinal or the wrong command runs.
			EditCommand command = EditCommand.values()[action.index];
			switch (command) {
			// In the Other context, Properties does nothing.
			case properties:
				if (context == EditContext.Translator) {
					PropertyEditor.editTranslatorProperties();
				} else if (context == EditContext.Preset) {
					PropertyEditor.editPresetProperties();
				} else if (context == EditContext.Project) {
					PropertyEditor.editProjectProperties();
				}
				break;
			case copy:
				EditActions.copyItems(context, false);
				break;
			case cut:
				EditActions.copyItems(context, true);
				break;
			// Duplicate reads the selected rows' data from the native side and pastes it straight
			// after the last selected item. The system clipboard is neither read nor changed.
			case duplicate:
				EditActions.pasteItems(context,
						EditActions.readClipboard(context),
						PasteLocation.AFTER_LAST_SELECTED);
				break;
			case delete:
				// Delete asks for confirmation. Cut calls deleteItems with false, so it removes
				// rows without asking.
				EditActions.deleteItems(context, true);
				break;
			case rename:
				EditActions.startRename(context);
				break;
			case activate:
				EditActions.setActive(context, true);
				break;
			case deactivate:
				EditActions.setActive(context, false);
				break;
			case mUp:
			case mTop:
			case mDown:
			case mBottom:
				// Moves the selected translators inside the selected preset. The natively stored
				// order is changed first, each table row is updated, and the table model is
				// rebuilt only once at the end.
				if (context == EditContext.Translator) {
					TranslatorSelection selection = TranslatorSelection
							.getInstance();
					if (selection.hasTranslatorSelection()) {
						int maxRow = TranslatorTable.getInstance().rowCount();
						int[] selected = TranslatorTable.getInstance()
								.getSelectedRows();
						// New index of each moved row, kept parallel to selected, so selection and
						// logging can pair old and new positions.
						int[] moved = new int[selected.length];

						// check the move possibility, to it even makes sense
						boolean moveUp = (command == EditCommand.mUp || command == EditCommand.mTop);

						// The edge checks read selected[0] as the topmost row and the last entry
						// as the bottommost, so the rows are expected in ascending order. If the
						// selection already touches the edge in the move direction, nothing moves
						// at all. Example: {0,3} with Up returns without moving row 3.
						if ((moveUp && (selected[0] == 0))
								|| (!moveUp && selected[selected.length - 1] == maxRow - 1)) {
							return;
						}

						switch (command) {
						// Keeps the gaps between the selected rows. Example: {2,5} moves row 2 to
						// 0, then newPosition becomes 0+(5-2)=3, so row 5 moves to 3. Row 5 still
						// sits at 5 when it is moved, because moving row 2 upward does not shift
						// rows below it.
						case mTop: {
							int newPosition = 0;
							for (int s = 0; s < selected.length; ++s) {
								int from = selected[s];
								int to = newPosition;
								moved[s] = to;

								TranslatorJNI.moveTranslator(selection.presetRow,
										from, to);

								TranslatorTable.getInstance().updateRows(from,
										to);

								if (s + 1 < selected.length)
									newPosition = newPosition
											+ selected[s + 1] - selected[s];
							}
							break;
						}
						// Runs top to bottom, so each row takes the slot just above it. Example:
						// {3,4} moves 3 to 2, then 4 to 3.
						case mUp:
							for (int s = 0; s < selected.length; ++s) {
								int from = selected[s];
								int to = selected[s] - 1;
								moved[s] = to;

								TranslatorJNI.moveTranslator(selection.presetRow,
										from, to);
								TranslatorTable.getInstance().updateRows(from,
										to);
							}
							break;
						// Runs bottom to top, so a lower row moves out before the row above takes
						// its place. Example: {3,4} moves 4 to 5, then 3 to 4.
						case mDown:
							for (int s = selected.length - 1; s >= 0; --s) {
								int from = selected[s];
								int to = selected[s] + 1;
								moved[s] = to;

								TranslatorJNI.moveTranslator(selection.presetRow,
										from, to);

								TranslatorTable.getInstance().updateRows(from,
										to);
							}
							break;
						// Mirror of Top, anchored at the last row. Example: maxRow 10 and {2,5}
						// move row 5 to 9, then newPosition becomes 9-(5-2)=6, so row 2 moves to
						// 6.
						case mBottom: {
							int newPosition = maxRow - 1;
							for (int s = selected.length - 1; s >= 0; --s) {
								int from = selected[s];
								int to = newPosition;
								moved[s] = to;

								TranslatorJNI.moveTranslator(selection.presetRow,
										from, to);
								TranslatorTable.getInstance().updateRows(from,
										to);
								if (s - 1 >= 0)
									newPosition = newPosition
											- (selected[s] - selected[s - 1]);
							}
							break;
						}
						default:
							break;
						}
						// The rebuild runs only after every native move, so the view is rebuilt
						// once from the final order.
						TranslatorTable.getInstance().rebuildModel();

						for (int s = 0; s < moved.length; ++s) {
							TranslatorTable.getInstance().setSelectionRange(
									moved[s], moved[s]);

							Constants.log(EditActions.class,
									"Moved translator from: " + selected[s]
											+ " to: " + moved[s] + "]");
						}

						// Scrolls to the leading edge of the moved block: the topmost row for
						// Up/Top, the bottommost for Down/Bottom.
						if (moveUp)
							TranslatorTable.getInstance().scrollToRow(moved[0]);
						else
							TranslatorTable.getInstance().scrollToRow(
									moved[selected.length - 1]);

						// Reached only when a move ran. An early return above leaves the project
						// unmodified.
						AppState.getInstance().setModified(true);
					}
				} else if (context == EditContext.Preset) {
					TranslatorSelection selection = TranslatorSelection
							.getInstance();

					// Presets use the general selection test, whereas translators require a
					// translator selection.
					if (selection.hasSelection()) {
						int maxRow = PresetTable.getInstance().rowCount();
						int[] selected = PresetTable.getInstance()
								.getSelectedRows();
						int[] moved = new int[selected.length];

						// check the move possibility, to see if it even makes
						// sense
						boolean moveUp = (command == EditCommand.mUp || command == EditCommand.mTop);

						if ((moveUp && selected[0] == 0)
								|| (!moveUp && selected[selected.length - 1] == maxRow - 1)) {
							return;
						}

						switch (command) {
						case mTop: {
							int newPosition = 0;
							for (int s = 0; s < selected.length; ++s) {
								int from = selected[s];
								int to = newPosition;
								moved[s] = to;

								PresetJNI.movePreset(from, to);
								PresetTable.getInstance().updateRows(to, from);

								if (s + 1 < selected.length)
									newPosition = newPosition
											+ selected[s + 1] - selected[s];
							}
							break;
						}
						case mUp:
							for (int s = 0; s < selected.length; ++s) {
								int from = selected[s];
								int to = selected[s] - 1;
								moved[s] = to;

								// For Up and Down the table row is updated only when the native
								// move reports success. moved[] is filled either way, so the
								// reselection below still uses the computed target.
								if (PresetJNI.movePreset(from, to))
									PresetTable.getInstance().updateRows(from,
											to);
							}
							break;
						case mDown:
							for (int s = selected.length - 1; s >= 0; --s) {
								int from = selected[s];
								int to = selected[s] + 1;
								moved[s] = to;

								if (PresetJNI.movePreset(from, to))
									PresetTable.getInstance().updateRows(from,
											to);
							}
							break;
						case mBottom: {
							int newPosition = maxRow - 1;
							for (int s = selected.length - 1; s >= 0; --s) {
								int from = selected[s];
								int to = newPosition;
								moved[s] = to;

								PresetJNI.movePreset(from, to);
								PresetTable.getInstance().updateRows(from, to);

								if (s - 1 >= 0)
									newPosition = newPosition
											- (selected[s] - selected[s - 1]);
							}
							break;
						}
						default:
							break;
						}
						// Same rebuild, reselection and scroll sequence as for translators,
						// applied to the preset table.
						PresetTable.getInstance().rebuildModel();

						for (int i = 0; i < moved.length; ++i) {
							PresetTable.getInstance().setSelectionRange(
									moved[i], moved[i]);
							Constants.log(EditActions.class,
									"Moved presets from: " + selected[i]
											+ " to: " + moved[i] + "]");
						}
						if (moveUp)
							PresetTable.getInstance().scrollToRow(moved[0]);
						else
							PresetTable.getInstance().scrollToRow(
									moved[selected.length - 1]);

						AppState.getInstance().setModified(true);
					}
				}
				break;
			case newPreset:
				// Moves the preset selection to the row below the current one, synchronously.
				EditActions.selectNextPreset();
				break;
			case newTranslator:
				EditActions.scheduleSelectPreset(TranslatorSelection.getInstance().translatorRow + 1);
				break;
			case paste:

				// Paste acts only when the selected kind of item matches the context. In the
				// preset context, if pasting presets inserts nothing, the translator clipboard is
				// tried next and inserted into the selected preset.
				if (context == EditContext.Translator
						&& TranslatorSelection.getInstance()
								.isTranslatorSelected()) {
					// A raw list whose entries are String[] rows, as pasteItems casts them.
					ArrayList data = ClipboardTransferTranslator.getClipboardItems();
					EditActions.pasteItems(context, data,
							PasteLocation.LEAD_SELECTION);
				} else if (context == EditContext.Preset
						&& TranslatorSelection.getInstance().isPresetSelected()) {
					if (!EditActions
							.pasteItems(context, ClipboardTransferPreset
									.getClipboardItems(),
									PasteLocation.LEAD_SELECTION)) {
						// try to paste into selected/active translator
						EditActions
								.pasteItems(EditContext.Translator,
										ClipboardTransferTranslator
												.getClipboardItems(),
										PasteLocation.LEAD_SELECTION);

					}
				}
				break;

			case saveAsText:
				TranslatorSelection selection = TranslatorSelection
						.getInstance();

				// Exports only the lead preset, selection.presetRow, even when several presets are
				// selected.
				if (selection.hasSelection()) {
					if (this.saveAsTextDialog == null) {
						this.saveAsTextDialog = new FilePicker(
								"Save As Text");
						this.saveAsTextDialog
								.setFileFilter(ProgramExit.textFileFilter());
					}
					// Starts in the last project directory, but only if that path still names a
					// directory.
					File currentDir = new File(PreferenceStore.getInstance()
							.getString(PreferenceKey.keyLastProjectDir));
					if (currentDir.isDirectory())
						this.saveAsTextDialog.setDirectory(currentDir);
					String[] presetNames = ProjectJNI.getPresetNames();
					// Proposes the preset's native name plus ".txt". presetRow indexes the native
					// name array directly.
					this.saveAsTextDialog.setFileName(presetNames[selection
							.presetRow]
							+ ".txt");

					int returnVal = this.saveAsTextDialog
							.showSaveDialog(AppDialogs.findParentWindow());

					// Only an approved dialog leads to a save.
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						File preparedFile = this.saveAsTextDialog
								.getSelectedFile();
						String fileName = preparedFile.getAbsolutePath();
						// The extension is added before the existence check, so that the file
						// which is written is the one checked.
						if (!fileName.endsWith(".txt")) {
							fileName = fileName + ".txt";
							preparedFile = new File(fileName);
						}

						// Defaults to YES, so a new file is written without a prompt. An existing
						// writable file asks before overwriting. An existing read-only file shows
						// an error and cancels.
						int select = JOptionPane.YES_OPTION;

						if (preparedFile.exists()) {
							if (preparedFile.canWrite()) {
								select = AppDialogs.getInstance().showMessage(
										MessageKind.overrideFileQuestion, null);
							} else {
								MidiTranslator
										.showErrorMessage("013",
												"you do not have write access to this file.");
								select = JOptionPane.CANCEL_OPTION;
							}
						}

						if (select == JOptionPane.YES_OPTION) {
							// Writes to the path string that already has the extension, not to the
							// chooser's raw selection.
							PresetJNI.savePresetAsTextFile(fileName,
									selection.presetRow);
						}
					}

				}

				break;

			default:
				break;
			}
		} catch (Throwable t) {
			Constants.logError(this.getClass(),
					"Error in edit actions: " + t.getLocalizedMessage(), t);
			MidiTranslator.reportError(null, "executing Edit|"
					+ action.getValue(Action.NAME) + ": ", t);
		}
	}

	@Override
	public final void onStateChanged(PresetEvent event) {
		// Only selection and edit-panel events recompute the flags. Any other event leaves the
		// items as they are.
		if (event == PresetEvent.TRANSLATOR_SELECTED
				|| event == PresetEvent.PRESET_SELECTED
				|| event == PresetEvent.PROJECT_SELECTED
				|| event == PresetEvent.EDITPANEL_CHANGED) {

			TranslatorSelection selection = TranslatorSelection.getInstance();

			EditContext context = EditActions.currentContext();

			if (context == EditContext.Translator) {
				// In the translator context, every flag first follows whether translators are
				// selected, and the overrides below follow. Save As Text is always off here. Paste
				// follows only the translator clipboard, whatever the selection.
				boolean actionsEnabled = selection.hasTranslatorSelection();

				for (int i = 0; i < this.enabled.length; ++i)
					this.enabled[i] = actionsEnabled;

				this.enabled[EditCommand.newPreset.id] = true;
				this.enabled[EditCommand.newTranslator.id] = true;

				this.enabled[EditCommand.saveAsText.id] = false;

				this.enabled[EditCommand.paste.id] = ClipboardTransferTranslator
						.hasClipboardData();

				if (actionsEnabled) {
					boolean onlyMulti = selection.isMultiTranslator();

					// Rename needs exactly one item, so a multi-selection disables it.
					this.enabled[EditCommand.rename.id] = !onlyMulti;
				}

			} else if (context == EditContext.Preset) {
				// In the preset context, Paste is on if either clipboard holds data. Rename and
				// Save As Text need a single preset.
				boolean actionsEnabled = selection.hasSelection();

				for (int i = 0; i < this.enabled.length; ++i)
					this.enabled[i] = actionsEnabled;

				this.enabled[EditCommand.newPreset.id] = true;
				this.enabled[EditCommand.newTranslator.id] = true;
				this.enabled[EditCommand.paste.id] = (ClipboardTransferTranslator
						.hasClipboardData() || ClipboardTransferPreset
						.hasClipboardData());

				if (actionsEnabled) {
					boolean onlyMulti = selection.isMultiPreset();

					this.enabled[EditCommand.rename.id] = !onlyMulti;
					this.enabled[EditCommand.saveAsText.id] = !onlyMulti;
				}

			} else {
				// Other and Project contexts both land here, with everything off. Example: in the
				// Project context only New Preset, New Translator and Properties end up enabled.
				for (int i = 0; i < this.enabled.length; ++i)
					this.enabled[i] = false;
			}

			// always on
			this.enabled[EditCommand.newPreset.id] = true;
			this.enabled[EditCommand.newTranslator.id] = true;

			// Properties is on in every context except Other, even with no selection.
			this.enabled[EditCommand.properties.id] = (context != EditContext.Other);

			for (ActionItem item : EditActions.actions) {
				if (item == null)
					continue;

				// Each item reads its flag through its own index, which is the command id.
				item.setEnabled(this.enabled[item.index]);
			}
		}
	}

	public static void selectNextPreset() {
		TranslatorSelection selection = TranslatorSelection.getInstance();

		// Selects the row after the lead preset. A lead row of -1 would select row 0.
		EditActions.selectPreset(selection.presetRow + 1);
	}

	/**
	 * Any open translator cell editor is removed first, so it is not left on a table whose rows
	 * are about to change. Focus moves to the preset table before selecting. The refresh is
	 * deferred with invokeLater until after the pending events.
	 */
	public static void selectPreset(int newPresetRow) {
		if (TranslatorTable.getInstance().isEditing()) {
			TranslatorTable.getInstance().removeEditor();
		}

		PresetTable.getInstance().requestFocusInWindow();
		PresetTable.getInstance().selectPresetRow(newPresetRow);

		SwingUtilities.invokeLater(new PresetRefreshTask());
	}

	/**
	 * stopCellEditing ends an open preset cell edit first. The row itself is selected later on the
	 * event thread by SelectRowTask, not during this call.
	 */
	public static void scheduleSelectPreset(int newPresetRow) {
		// asynchronous new preset selection
		if (PresetTable.getInstance().isEditing()) {
			PresetTable.getInstance().getCellEditor().stopCellEditing();
		}

		SwingUtilities.invokeLater(new SelectRowTask(newPresetRow));
	}

	/**
	 * Opens the cell editor on column 1 of the lead row and scrolls that row into view. In both
	 * branches the editor component is handed to PresetTable's static setter.
	 */
	public static void startRename(EditContext context) {
		TranslatorSelection selection = TranslatorSelection.getInstance();

		if (context == EditContext.Translator
				&& TranslatorSelection.getInstance().isTranslatorSelected()) {
			if (selection.hasTranslatorSelection()) {
				TranslatorTable.getInstance().editCellAt(
						selection.translatorRow, 1);

				Component editorComp = TranslatorTable.getInstance()
						.getEditorComponent();

				PresetTable.setEditorComponent(editorComp);

				TranslatorTable.getInstance().scrollToRow(
						selection.translatorRow);
			}

		} else if (context == EditContext.Preset
				&& TranslatorSelection.getInstance().isPresetSelected()) {
			if (selection.hasSelection()) {
				PresetTable.getInstance().editCellAt(selection.presetRow,
						1);

				Component editorComp = PresetTable.getInstance()
						.getEditorComponent();

				PresetTable.setEditorComponent(editorComp);

				PresetTable.getInstance().scrollToRow(
						selection.presetRow);
			}
		}
	}

	/**
	 * For translators, each selected row is toggled natively and refreshed, then the project tree
	 * model is refreshed. The preset branch only toggles natively and marks the project modified;
	 * it refreshes nothing here.
	 */
	public static void setActive(EditContext context, boolean active) {
		if (context == EditContext.Translator) {

			// Activate / Deactivate selected translator

			TranslatorSelection selection = TranslatorSelection.getInstance();

			if (selection.hasTranslatorSelection()) {
				int[] selectedRows = TranslatorTable.getInstance()
						.getSelectedRows();

				for (int i = 0; i < selectedRows.length; ++i) {
					TranslatorJNI.setTranslatorEnabled(
							selection.presetRow, selectedRows[i], active);
					TranslatorTable.getInstance().refreshRow(selectedRows[i]);
				}
				MidiTranslator.getInstance().getProjects().getModel().treeModel
						.refresh();

				AppState.getInstance().setModified(true);

				TranslatorTable.getInstance().repaint();
			}
		} else if (context == EditContext.Preset) {

			// Activate / Deactivate selected Preset(s)
			TranslatorSelection selection = TranslatorSelection.getInstance();

			if (selection.hasSelection()) {
				int selectedRows[] = PresetTable.getInstance().getSelectedRows();

				for (int i = 0; i < selectedRows.length; ++i) {
					PresetJNI.setPresetActive(selectedRows[i], active);
				}

				AppState.getInstance().setModified(true);

			}
		}
	}

	// /////////////////////////////////////////////////////////////////////
	// clipboard operations
	// /////////////////////////////////////////////////////////////////////

	private static ArrayList readClipboard(EditContext context) {
		// Reads native transfer data for each selected row; the system clipboard is not involved.
		// Rows whose data is null are skipped, so the list can be shorter than the selection.
		// Without a selection the list is empty. For the Other and Project contexts the result is
		// null, which pasteItems treats as nothing to paste.
		if (context == EditContext.Translator) {
			ArrayList dataRows = new ArrayList();
			TranslatorSelection selection = TranslatorSelection.getInstance();

			if (selection.hasTranslatorSelection()) {

				int[] selectedRows = TranslatorTable.getInstance()
						.getSelectedRows();

				dataRows.ensureCapacity(selectedRows.length);

				for (int i = 0; i < selectedRows.length; ++i) {
					String[] rowData = TranslatorJNI.getClipboardData(
							selection.presetRow, selectedRows[i]);
					if (rowData != null)
						dataRows.add(rowData);
				}
			}

			return dataRows;

		} else if (context == EditContext.Preset) {
			ArrayList dataRows = new ArrayList();
			TranslatorSelection selection = TranslatorSelection.getInstance();

			if (selection.hasSelection()) {

				int[] selectedRows = PresetTable.getInstance().getSelectedRows();

				dataRows.ensureCapacity(selectedRows.length);

				for (int i = 0; i < selectedRows.length; ++i) {
					String[] rowData = PresetJNI.getClipboardData(selectedRows[i]);
					if (rowData != null)
						dataRows.add(rowData);
				}
			}

			return dataRows;

		} else
			// do nothing
			return null;
	}

	private static boolean pasteItems(EditContext context,
			ArrayList dataItems, PasteLocation where) {
		// Returns true only when at least one item was inserted. Callers such as Paste rely on
		// that to decide whether to try the translator clipboard next.
		if (context == EditContext.Translator) {
			if (dataItems == null)
				return false;

			TranslatorSelection selection = TranslatorSelection.getInstance();
			// A translator paste needs a selected preset, because startPreset names the preset
			// that receives the items.
			if (selection.hasSelection()) {
				int startPreset = selection.presetRow;

				// With several translators selected there is no single lead row, so the paste goes
				// after the last selected one instead.
				if (where == PasteLocation.LEAD_SELECTION
						&& selection.isMultiTranslator())
					where = PasteLocation.AFTER_LAST_SELECTED;

				int insertPosition = 0;
				switch (where) {
				case LEAD_SELECTION:
					insertPosition = selection.translatorRow;
					// A negative lead row means no row is selected, so the items are appended.
					// Example: translatorRow -1 with 7 translators gives position 7.
					if (insertPosition < 0)
						insertPosition = TranslatorJNI
								.getTranslatorCount(startPreset);
					break;
				case AFTER_LAST_SELECTED:
					insertPosition = selection.lastTranslatorRow() + 1;
					// lastTranslatorRow()+1 equals 0 only when the last row is -1, meaning none
					// selected. The items are then appended as well.
					if (insertPosition == 0)
						insertPosition = TranslatorJNI
								.getTranslatorCount(startPreset);
					break;
				case FIRST:
					insertPosition = 0;
					break;
				case LAST:
					insertPosition = TranslatorJNI
							.getTranslatorCount(startPreset);
					break;
				default:
					break;
				}

				int position = insertPosition;

				// The position advances only after a successful insert, so a rejected item leaves
				// no gap. Example: three items at 4 with the second failing fill rows 4 and 5,
				// ending at position 6.
				for (int t = 0; t < dataItems.size(); ++t) {
					if (TranslatorJNI.addFromClipboardData(startPreset,
							(String[]) dataItems.get(t), position)) {
						position++;
					}
				}

				// Equal positions mean nothing was inserted, so nothing is refreshed and false is
				// returned. Otherwise every row from the insertion point to the end is updated,
				// because the later rows shifted down.
				if (insertPosition != position) {
					AppState.getInstance().setModified(true);
					TranslatorTable.getInstance().updateRows(insertPosition,
							TranslatorJNI.getTranslatorCount(startPreset));
					// Selects exactly the inserted block. In the example above that is rows 4 to
					// 5.
					TranslatorTable.getInstance().selectRowRange(
							insertPosition, position - 1);
					TranslatorTable.getInstance().scrollToRow(position - 1);

					AppState.getInstance().fire(
							PresetEvent.TRANSLATOR_SELECTED);

					return true;
				}
			}
			return false;

		} else if (context == EditContext.Preset) {
			if (dataItems == null)
				return false;

			TranslatorSelection selection = TranslatorSelection.getInstance();

			// Unlike translators, a preset paste does not require a selection. Without a lead row
			// it appends at the preset count.
			if (where == PasteLocation.LEAD_SELECTION
					&& selection.isMultiPreset())
				where = PasteLocation.AFTER_LAST_SELECTED;

			int insertPosition = 0;
			switch (where) {
			case LEAD_SELECTION:
				insertPosition = selection.presetRow;
				if (insertPosition < 0)
					insertPosition = PresetJNI.getPresetCount();
				break;
			case AFTER_LAST_SELECTED:
				insertPosition = selection.lastPresetRow() + 1;
				if (insertPosition == 0)
					insertPosition = PresetJNI.getPresetCount();
				break;
			case FIRST:
				insertPosition = 0;
				break;
			case LAST:
				insertPosition = PresetJNI.getPresetCount();
				break;
			default:
				break;
			}

			int position = insertPosition;

			// Same gap-free insertion as for translators, one preset per String[] entry.
			for (int p = 0; p < dataItems.size(); ++p) {
				if (PresetJNI.addFromClipboardData((String[]) dataItems
						.get(p), position))
					position++;
			}

			if (insertPosition != position) {
				AppState.getInstance().setModified(true);
				PresetTable.getInstance().updateRows(insertPosition,
						PresetJNI.getPresetCount());
				PresetTable.getInstance().selectRowRange(insertPosition,
						position - 1);
				PresetTable.getInstance().scrollToRow(position - 1);

				TranslatorTable.getInstance().selectRowAt(-1, true, -1);

				AppState.getInstance().fire(PresetEvent.PRESET_SELECTED);

				return true;
			}
			return false;
		}
		else
			return false;
	}

	/**
	 * Builds a text form of the selection for the system clipboard and pairs it with the native
	 * row data from readClipboard in one transfer. Cut then deletes the same rows without
	 * confirmation.
	 */
	private static void copyItems(EditContext context, boolean cut) {
		// copy active item(s) into clipboard, optionally, delete selected
		// items
		if (context == EditContext.Translator
				&& TranslatorSelection.getInstance().isTranslatorSelected()) {

			TranslatorSelection selection = TranslatorSelection.getInstance();
			if (selection.hasTranslatorSelection()) {

				int[] selectedRows = TranslatorTable.getInstance()
						.getSelectedRows();

				// clipboard data of the selected items
				ArrayList existingClipboardData = EditActions.readClipboard(context);

				String eol = System.getProperty("line.separator");
				StringBuffer listOfPresets = new StringBuffer();

				// build a list of strings to be pasted into the clipboard
				//
				for (int i = 0; i < selectedRows.length; ++i) {
					String[] presetLines = TranslatorJNI.exportAsText(selection
							.presetRow, selectedRows[i]);

					// Each translator's export lines end with the separator, with one blank line
					// between translators and none after the last. Example: two translators of two
					// lines each give a1, a2, blank, b1, b2.
					for (int t = 0; t < presetLines.length; ++t) {
						listOfPresets.append(presetLines[t] + eol);
					}

					if (i < selectedRows.length - 1)
						listOfPresets.append(eol); // add separation newline

				}

				ClipboardTransferTranslator clipboardTransferTranslator = new ClipboardTransferTranslator(
						listOfPresets.toString(), existingClipboardData);
				clipboardTransferTranslator.transfer();

				if (cut)
					EditActions.deleteItems(context, false);

				AppState.getInstance().fire(
						PresetEvent.TRANSLATOR_SELECTED);
			}
		} else if (context == EditContext.Preset
				&& TranslatorSelection.getInstance().isPresetSelected()) {
			// ---------------------------------------------------------------------------//
			// Cut / Copy of preset(s)

			TranslatorSelection selection = TranslatorSelection.getInstance();

			if (selection.hasSelection()) {
				// clipboard data of the selected items
				ArrayList existingClipboardData = EditActions.readClipboard(context);

				StringBuffer buffer = new StringBuffer();
				String eol = System.getProperty("line.separator");

				// build a list of strings to be pasted into the clipboard
				//
				int selectedRows[] = PresetTable.getInstance().getSelectedRows();
				// A single preset exports its full text. Several presets produce only "index:
				// name" lines, for example "0: X" and "2: Y", while the native data still covers
				// every selected preset.
				if (selectedRows.length == 1) {
					String[] presetLines = PresetJNI.exportAsText(selectedRows[0]);
					if (presetLines != null) {
						for (String line : presetLines) {
							buffer.append(line + eol);
						}
					}
				} else {
					for (int i = 0; i < selectedRows.length; ++i) {
						buffer.append(Integer.toString(selectedRows[i]) + ": "
								+ PresetJNI.getPresetName(selectedRows[i]) + eol);
					}
				}

				ClipboardTransferPreset clipboardTransferPreset = new ClipboardTransferPreset(
						buffer.toString(), existingClipboardData);
				clipboardTransferPreset.transfer();

				if (cut)
					EditActions.deleteItems(context, false);

				AppState.getInstance().fire(PresetEvent.PRESET_SELECTED);
			}
		}
	}

	private static void deleteItems(EditContext context, boolean confirm) {
		// ---------------------------------------------------------------------------//
		// Delete of translators or presets
		int select = JOptionPane.OK_OPTION;

		if (context == EditContext.Translator
				&& TranslatorSelection.getInstance().isTranslatorSelected()) {
			TranslatorSelection selection = TranslatorSelection.getInstance();

			// The guard tests the general selection, not the translator selection, before any
			// dialog is shown.
			if (!selection.hasSelection())
				return;

			if (confirm) {
				if (selection.isMultiTranslator()) {
					select = AppDialogs.getInstance().showMessage(
							MessageKind.deleteSelectedTranslatorsQuestion, "");
				} else {
					select = AppDialogs.getInstance().showMessage(
							MessageKind.deleteTranslatorQuestion,
							TranslatorTable.getInstance()
									.translatorNameAt(
											selection.translatorRow));
				}
			}

			if (select == JOptionPane.OK_OPTION) {
				// The open editor is removed first, so it does not stay attached to a row that is
				// about to disappear.
				if (TranslatorTable.getInstance().isEditing()) {
					TranslatorTable.getInstance().removeEditor();
				}
				int selectedRows[] = TranslatorTable.getInstance()
						.getSelectedRows();
				int visibleRow = -1;
				boolean deleted = false;
				// Deletes from the highest index down, so the lower indices still point at the
				// same rows. Example: {2,5} deletes 5 first, and row 2 is still at index 2.
				for (int i = selectedRows.length - 1; i >= 0; --i) {
					// An exception from the native delete is swallowed and that row stays. Only a
					// successful delete removes the table row and sets deleted, and only that
					// marks the project modified.
					try {
						TranslatorJNI.deleteTranslator(selection
								.presetRow, selectedRows[i]);
						deleted = true;
						TranslatorTable.getInstance()
								.removeRow(selectedRows[i]);
					} catch (Exception e) {
					}
				}
				if (deleted) {
					AppState.getInstance().setModified(true);
					int rows = TranslatorTable.getInstance().rowCount();
					if (rows > 0) {
						// After the delete, the selection goes to the first originally selected
						// index, clamped to the new last row. Example: 3 rows left and
						// selected[0]=4 gives row 2.
						visibleRow = selectedRows[0];
						if (visibleRow >= rows - 1)
							visibleRow = rows - 1;
					}

					if (visibleRow >= 0) {
						TranslatorTable
								.getInstance()
								.updateRows(
										visibleRow,
										TranslatorJNI
												.getTranslatorCount(selection
														.presetRow));

						TranslatorTable.getInstance().selectRowRange(
								visibleRow, visibleRow);
					} else {
						// With no rows left there is nothing to select, so TRANSLATOR_DELETED is
						// fired instead.
						AppState.getInstance().fire(
								PresetEvent.TRANSLATOR_DELETED);
					}
				}
				return;
			}
			return;
		} else if (context == EditContext.Preset
				&& TranslatorSelection.getInstance().isPresetSelected()) {

			// ---------------------------------------------------------------------------//
			// Delete of one or more presets

			TranslatorSelection selection = TranslatorSelection.getInstance();

			if (!selection.hasSelection())
				return;

			if (confirm) {

				if (selection.isMultiPreset()) {
					select = AppDialogs.getInstance().showMessage(
							MessageKind.deleteSelectedPresetQuestion, "");
				} else {
					select = AppDialogs.getInstance().showMessage(
							MessageKind.deletePresetQuestion,
							PresetTable.getInstance().presetNameAt(
									selection.presetRow));
				}
			}

			if (select == JOptionPane.OK_OPTION) {
				if (PresetTable.getInstance().isEditing()) {
					PresetTable.getInstance().removeEditor();
				}
				// Preset deletion, like translator deletion, walks the selected rows from the
				// highest index down.
				int selectedRows[] = PresetTable.getInstance().getSelectedRows();
				int visibleRow = -1;
				boolean deleted = false;

				for (int i = selectedRows.length - 1; i >= 0; --i) {
					// Here the native call signals failure by its boolean result rather than by an
					// exception. A preset whose delete fails keeps its table row.
					if (PresetJNI.deletePreset(selectedRows[i])) {
						PresetTable.getInstance().removePresetRow(selectedRows[i]);
						deleted = true;
					}
				}
				if (deleted) {
					AppState.getInstance().setModified(true);
					int rows = PresetTable.getInstance().rowCount();
					if (rows > 0) {
						// Same clamping as for translators. Example: selected[0]=6 with 4 presets
						// left selects row 3.
						visibleRow = selectedRows[0];
						if (visibleRow >= rows - 1)
							visibleRow = rows - 1;
					}

					if (visibleRow >= 0) {
						PresetTable.getInstance().updateRows(visibleRow,
								PresetJNI.getPresetCount());

						PresetTable.getInstance().selectRows(visibleRow,
								visibleRow, true);
					} else {
						// Once the last preset is gone, the translator table is cleared before
						// PRESET_DELETED is fired, because no preset remains to show translators
						// for.
						TranslatorTable.getInstance().clearTable();
						AppState.getInstance().fire(
								PresetEvent.PRESET_DELETED);
					}
				}
				return;
			}
		}
	}
}
