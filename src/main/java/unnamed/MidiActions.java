/*
 * Builds the MIDI menu and runs its actions through one shared handler, keeping the ActionItems in
 * a static array indexed by each MidiActionId ordinal. getAction and createMenu both call
 * initActions first, so whichever runs first fills the array once. actionPerformed dispatches by
 * the item's index to the port editors, settings, a device rescan, alias editing, the
 * RAW-to-Simple conversion or the panic/engine toggle. updateEngineIcon keeps the status button's
 * icon in line with the engine state, caching the last state so that it swaps icons only when that
 * state changes.
 */
package unnamed;

import com.selrimex.mt.jni.MIDI;
import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.jni.ProjectJNI;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.MidiTranslator;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.KeyStroke;

/**
 * Holds all MIDI related actions.
 */
public final class MidiActions implements ActionHandler {
    // List of all actions; initialized by one-time call to initActions().
    private static ActionItem[] actions;
    
    // Singleton instance
    private final static MidiActions INSTANCE = new MidiActions();

    // Prevent external instantiation
    private MidiActions() { }


    /** Creates one-time instances of all actions. */
    private final static void initActions() {
        // Repeat calls return at once; the array is assigned before register writes into its
        // slots.
        if (actions != null) return;  // Has been created already
        actions = new ActionItem[MidiActionId.COUNT];

        register(MidiActionId.projectDefaultPorts,
            "Project Default MIDI Ports", null,
            "Edit the Project Default MIDI Ports", null);
        register(MidiActionId.presetDefaultPorts,
            "Preset Default MIDI Ports", null,
            "Edit the Preset Default MIDI Ports...", null);
        register(MidiActionId.virtualMidiPorts,
            "Virtual MIDI Ports...", null,
            "Go to the Virtual MIDI Ports Settings", null);
        register(MidiActionId.midiRouter,
            "MIDI Router (MIDI Thru)", null,
            "Edit MIDI Thru connections in the MIDI Router", null);
        register(MidiActionId.forceReloadMidi,
            "Rescan MIDI Devices", null,
            "Rescan the list of MIDI devices", null);
        register(MidiActionId.editProjectAliases,
            "Edit Project Port Aliases", null,
            "Edit all MIDI Port Aliases which are used in the current project", null);
        register(MidiActionId.convertToSimpleMIDI,
            "Convert RAW MIDI to Simple MIDI", null,
            "For all RAW MIDI actions, convert to Simple MIDI in the current project", null);
        // Panic is the only item here with an icon and a hotkey, Shift+Escape.
        register(MidiActionId.panicMidi,
            "Panic: stop/start all MIDI messages", ActionResources.panicIcon,
            "Panic: stop all MIDI messages and reset MIDI devices and stop the engine (Shift+ESC)",
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, InputEvent.SHIFT_DOWN_MASK));
    }

    /** Registers an action in the specified slot in the list. */
    private final static void register(MidiActionId actionId, String label,
            ActionIcon icon, String desc, KeyStroke accKey) {
        actions[actionId.index] = new ActionItem(INSTANCE, actionId.index,
                label, icon, desc, accKey);
    }

    public final static ActionItem getAction(MidiActionId a) {
        if (a == null) return null;
        initActions();
        return actions[a.index];
    }

    /** Creates the MIDI menu. */
    public final static JMenu createMenu() {
        initActions();

        final JMenu menu = new JMenu();
        menu.setMnemonic('M');
        menu.setText("MIDI");
        // Items follow ordinal order, with separators after the MIDI Router and the conversion
        // item, giving three groups: ports and router, maintenance tools, then panic.
        for (ActionItem action : actions) {
            if (action == null) continue;
            menu.add(action.createMenuItem() );

            if (action.index == MidiActionId.midiRouter.index) {
                menu.addSeparator();
            }
            else if (action.index == MidiActionId.convertToSimpleMIDI.index) {
                menu.addSeparator();
            }
        }

        return menu;
    }


    /** Runs the assigned MIDI action. */
    @Override
    public final void actionPerformed(ActionItem action, ActionEvent ev) {
        try {
        // Mapping the slot back to its id works because index is defined as ordinal().
        MidiActionId actionId = MidiActionId.values()[action.index];
        switch (actionId) {
        case projectDefaultPorts: Workspace.editProjectDefaultPorts(); break;
        case presetDefaultPorts: Workspace.editPresetDefaultPorts(); break;
        case virtualMidiPorts: Workspace.openSettings("Virtual MIDI Ports"); break;
        case midiRouter:
            Workspace.openPanel(PresetType.PROJECT, 2); 
            break;

        case forceReloadMidi:
            MIDI.refreshDevList(true);
            break;

        case editProjectAliases: 
            AliasStatus stat = ProgramExit.editProjectAliases();
            // Only the no-aliases status gets a message; every other status returns quietly.
            if (stat == AliasStatus.NO_ALIASES_TO_EDIT) {
                final String msg = "This project does not use any MIDI Port Aliases.";
                AppDialogs.showInfo(msg);
            }
            break;
        case convertToSimpleMIDI:
            // The busy state is paired with endBusy in the finally block, so it ends even if the
            // conversion throws.
            MidiTranslator.beginBusy();
            try {
                int converted = ProjectJNI.convertProjectToSimpleMIDI();
                // A negative count is a failure and zero means nothing was converted; a positive
                // count marks the project modified, redisplays the preset and refreshes before
                // reporting, e.g. 3 yields "3 MIDI actions were successfully converted from RAW to
                // Simple MIDI.".
                if (converted < 0) {
                    AppDialogs.showError("An error occurred before conversion to Simple MIDI.");
                } else if (converted == 0) {
                    final String msg = "No MIDI action could be converted from RAW to Simple MIDI.";
                    AppDialogs.showInfo(msg);
                } else {
                    AppState.getInstance().setModified(true);
                    AppState.getInstance().fire(PresetEvent.REDISPLAY_PRESET);
                    AppState.getInstance().refresh();
                    String msg;
                    if (converted == 1) {
                        msg = "One MIDI action was successfully converted from RAW to Simple MIDI.";
                    } else {
                        msg = converted + " MIDI actions were successfully converted from RAW to Simple MIDI.";
                    }
                    AppDialogs.showInfo(msg);
                }
            } finally {
                MidiTranslator.endBusy();
            }
            break;
        case panicMidi:
            // Panic when the engine runs, otherwise restart it
            if (MTHighLevel.isEngineEnabled() ) {
                MTHighLevel.panic(); 
            } else {
                MTHighLevel.setEngineEnabled(true);
            }
            // The engine state is read again afterwards instead of assuming the branch's outcome,
            // since panic, as its description says, also stops the engine.
            updateEngineIcon();
            break;
        default:
            break;
        }  // End switch

        } catch (Throwable e) {
            // Report unexpected error to the Log window
            String msg = "Error in MIDI actions: " +
                    e.getLocalizedMessage();
            Constants.logError(this.getClass(), msg, e);

            String title = "executing MIDI|" + action.getValue(Action.NAME) +
                    ": ";
            MidiTranslator.reportError(null, title, e);
        }
    }

    // Engine state shown by the status button icon
    private static boolean engineEnabled = true;
    
    /** Switches the Engine/Panic icon when the engine state has changed. */
    public static void updateEngineIcon() {
       boolean enabled = MTHighLevel.isEngineEnabled();

       // The cached state starts as enabled, so nothing changes until the engine is first seen
       // disabled; after that the icon is swapped only on transitions.
       if (enabled == engineEnabled) return;

       engineEnabled = enabled;
       if (enabled) {
           // A running animation from the disabled state is stopped before the plain panic icon
           // takes its place.
           Icon icon = MidiStatusButton.getInstance().button.getIcon();
           if (icon instanceof AnimatedIcon) {
               AnimatedIcon anim = (AnimatedIcon)icon;
               anim.stop();
           }
           MidiStatusButton.getInstance().button.setIcon
                   (ActionResources.panicIcon);
       } else {
           ActionIcon baseIcon = ActionResources.stopIcon;
           // While the engine is off, the stop icon is wrapped in an animation tied to the button,
           // so the button keeps showing it animated until the engine is enabled again.
           AnimatedIcon anim = new AnimatedIcon(baseIcon, 12, false, true);
           anim.component = MidiStatusButton.getInstance().button;
           anim.start(-1, false);
           MidiStatusButton.getInstance().button.setIcon
                   (anim);
       }
    }


}  // End of class
