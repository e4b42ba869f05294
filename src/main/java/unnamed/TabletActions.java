/*
 * Provides the Tablet menu and its actions, capture and release of all tablets, the visualizer and
 * the mapping settings, through one shared handler that builds a static array of ActionItems
 * indexed by TabletActionId ordinal on first use. getAction and createMenu both trigger that
 * build. When no tablet is present the array stays empty, so the menu has no items and getAction
 * returns null for every id.
 */
package unnamed;

import com.selrimex.mt.jni.TabletJNI;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.MidiTranslator;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.KeyStroke;

/**
 * Holds all Tablet related actions.
 */
public final class TabletActions implements ActionHandler {
    // List of all actions; initialized by one-time call to initActions().
    private static ActionItem[] actions;
    
    // Singleton instance
    private final static TabletActions INSTANCE = new TabletActions();

    // Prevent external instantiation
    private TabletActions() { }


    /** Creates one-time instances of all actions. */
    private final static void initActions() {
        if (actions != null) return;  // Has been created already
        // The array is assigned before the tablet check, so a machine without a tablet keeps an
        // all-null array and the check is not repeated on later calls.
        actions = new ActionItem[TabletActionId.COUNT];
        if (!TabletJNI.hasTablet() ) return;

        KeyStroke accKey1 = KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionResources.SHORTCUT_MASK);
        KeyStroke accKey2 = KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionResources.SHORTCUT_MASK | KeyEvent.SHIFT_DOWN_MASK);
        // Register order differs from slot order, so the menu lists capture, release, visualizer,
        // then mapping, by index; the ignore id is never registered and its slot stays null.
        register(TabletActionId.captureAllTablets,
            "Capture All Tablets", null,
            "Capture All Tablets for use with MIDI Translator", accKey1);
        register(TabletActionId.releaseAllTablets,
            "Release All Tablets", null,
            "Release all Tablets and do not use them with MIDI Translator", accKey2);
        register(TabletActionId.tabletMapping,
            "Tablet Mapping", null,
            "Change Tablet Mapping if you have multiple tablets", null);
        register(TabletActionId.viewVisualizer,
            "Tablet Screen Viusalizer", null,
            "Tablet Screen Viusalizer", null);
    }

    /** Registers an action in the specified slot in the list. */
    private final static void register(TabletActionId actionId, String label,
            Icon icon, String desc, KeyStroke accKey) {
        actions[actionId.index] = new ActionItem(INSTANCE, actionId.index,
                label, null, desc, accKey);
    }

    public final static ActionItem getAction(TabletActionId a) {
        if (a == null) return null;
        initActions();
        return actions[a.index];
    }

    /** Creates the Tablet menu. */
    public final static JMenu createMenu() {
        initActions();

        final JMenu menu = new JMenu();
        menu.setText("Tablet");
        menu.setMnemonic('N');
        for (ActionItem action : actions) {
            if (action == null) continue;
            menu.add(action.createMenuItem() );
        }

        return menu;
    }


    /** Runs the assigned tablet action. */
    @Override
    public final void actionPerformed(ActionItem action, ActionEvent ev) {
        try {
        TabletActionId actionId = TabletActionId.values()[action.index];
        switch (actionId) {
        // captureAllTablets shares its branch with default, so any id without its own case, such
        // as ignore, also enables tablets; -1 selects all tablets.
        case captureAllTablets:
        default:
            int tabletid = -1;  // all tablets
            boolean active = true;
            TabletJNI.setMappedTabletEnabled(tabletid, active);
            break;
        case releaseAllTablets:
            // Release reuses the locals declared in the branch above, since all cases of a switch
            // share one scope.
            tabletid = -1;  // all tablets
            active = false;
            TabletJNI.setMappedTabletEnabled(tabletid, active);
            break;
        case viewVisualizer: TabletVisualizer.showVisualizer(); break;
        case tabletMapping: Workspace.openSettings("Tablet"); break;
        }  // End switch

        } catch (Throwable e) {
            // Report unexpected error to the Log window
            String msg = "Error in tablet actions: " +
                    e.getLocalizedMessage();
            // Failures are logged and then shown under a title naming the action label, such as
            // "executing Tablet|Tablet Mapping: ".
            Constants.logError(this.getClass(), msg, e);

            String title = "executing Tablet|" + action.getValue(Action.NAME) +
                    ": ";
            MidiTranslator.reportError(null, title, e);
        }
    }


}  // End of class
