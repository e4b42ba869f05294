/*
 * Builds and runs the Help menu actions through one shared handler instance that backs every
 * ActionItem, kept in a static array indexed by each HelpActionId's index. getAction, createMenu
 * and installAccelerators each call initActions first, so whichever runs first fills the array and
 * later calls reuse it. When a menu item or hotkey fires, actionPerformed maps the item's index
 * back to its id and opens the manual, a web page, a license dialog or the about frame. The
 * license helpers are public static so other code can open the same dialogs directly, and
 * licenseDialogOpen keeps non-forced reminder dialogs from stacking.
 */
package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.MidiTranslator;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.KeyStroke;

/**
 * Holds all help related actions.
 */
public final class HelpActions implements ActionHandler {
    // List of all actions; initialized by one-time call to initActions().
    private static ActionItem[] actions;
    
    // Singleton instance
    private final static HelpActions INSTANCE = new HelpActions();

    // Prevent external instantiation
    private HelpActions() { }


    /** Creates one-time instances of all actions. */
    private final static void initActions() {
        // Repeat calls return at once, so setup runs only once; the array is assigned before it is
        // filled so that register can write into it.
        if (actions != null) return;  // Has been created already
        actions = new ActionItem[HelpActionId.COUNT];

        register(HelpActionId.help,
                "Help", ActionResources.helpIcon,
                "See the user manual and tutorials",
                KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0x0) );

        register(HelpActionId.getSupport,
                "Get Support", null,
                "Check support options for " + MTHighLevel.getAppNameWithEdition() + " (online)", null);

        register(HelpActionId.videoTutorials,
                "Video Tutorials", null,
                "Go to the " + MTHighLevel.getAppNameWithEdition() + " video tutorials (online)", null);

        register(HelpActionId.forums,
                "Support Forums", null,
                "Go to the " + MTHighLevel.getAppNameWithEdition() + " support forums (online)", null);

        register(HelpActionId.checkForUpdates,
                "Check for Updates", null,
                "Check for an updated version (online)", null);

        register(HelpActionId.purchase,
                "Purchase MIDI Translator", null,
                "Purchase " + MTHighLevel.getAppNameWithEdition() + " (online)", null);

        // In debug builds the label gets a debug prefix; whether the item is shown at all is
        // decided in createMenu.
        register(HelpActionId.enterLicenseKeyDummy, (Constants.DEBUG?"(DEBUG) ":"") + "Enter License Key...",
                null, "Instructions for entering your license key.", null);

        register(HelpActionId.licenseWindow, "Change License...",
                null, "Enter a (new) license key.", null);

        register(HelpActionId.removeLicense, "Remove License Key...",
                null, "Remove your license key from this computer.", null);

        // The two reminder entries exist only in debug builds; otherwise their slots stay null and
        // every loop over the array skips them.
        if (Constants.DEBUG) {
            register(HelpActionId.purchaseReminder1, "(DEBUG) Purchase Reminder (Trial Start)...",
                    null, "", null);
            register(HelpActionId.purchaseReminder2, "(DEBUG) Purchase Reminder (Over)...",
                    null, "", null);
        }

        register(HelpActionId.about, "About",
                null, "About this software", null);

    }

    /** Registers an action in the specified slot in the list. */
    private final static void register(HelpActionId actionId, String label,
            ActionIcon icon, String desc, KeyStroke accKey) {
        // Stores at the id's index, so the array order, and with it the menu order, follows the
        // ids' indexes rather than the order of the register calls.
        actions[actionId.index] = new ActionItem(INSTANCE, actionId.index,
                label, icon, desc, accKey);
    }
    
    public final static ActionItem getAction(HelpActionId a) {
        // A null id yields null instead of failing on the index lookup.
        if (a == null) return null;
        initActions();
        return actions[a.index];
    }

    /** Creates the Help menu. */
    public final static JMenu createMenu() {
        initActions();

        final JMenu menu = new JMenu();
        menu.setText("Help");
        menu.setMnemonic('H');
        for (ActionItem action : actions) {
            if (action == null) continue;
            // The filters run in turn: About is dropped when the platform already offers it in the
            // application menu, a demo build drops the license window and remove-license entries,
            // and a full non-debug build drops the trial-only dummy entry; a full debug build
            // shows all of them.
            if (action.index == HelpActionId.about.index &&
                    Constants.isAboutInAppMenu()) {
                continue;  // Do not show the About dialog twice
            }
            if (MTHighLevel.isDemoOnly()) {
                if (action.index == HelpActionId.licenseWindow.index
                        ||
                        action.index == HelpActionId.removeLicense.index) {
                    continue;  // Full version only
                }
            }
            else if (action.index == HelpActionId.enterLicenseKeyDummy.index &&
                    !Constants.DEBUG) {
                continue;  // Demo version only
            }
            
            // A separator goes just before the license window and About items, and only when that
            // item passed the filters, so a demo build gets no separator before the license group.
            if (action.index == HelpActionId.licenseWindow.index) {
                menu.addSeparator();
            }
            else if (action.index == HelpActionId.about.index) {
                menu.addSeparator();
            }
            menu.add(action.createMenuItem() );
        }

        return menu;
    }

    /** Adds all Help accelerator keys. */
    public static void installAccelerators(MainPanel mainFrame) {
        initActions();
        int cond = JComponent.WHEN_IN_FOCUSED_WINDOW;
        InputMap inputMap = mainFrame.getInputMap(cond);
        ActionMap actionMap = mainFrame.getActionMap();
        // Only items with an accelerator are bound, and of the registered items only Help has one
        // (F1); each is bound in the panel's window-wide input map under its id's enum name, so
        // the key works while any component in that window has focus.
        for (ActionItem action : actions) {
            if (action == null) continue;
            KeyStroke accelerator = (KeyStroke)action.
                    getValue(Action.ACCELERATOR_KEY);
            if (accelerator == null) continue;  // No accelerator for this item

            String boundActionKey = HelpActionId.values()[action.index].name();
            inputMap.put(accelerator, boundActionKey);
            actionMap.put(boundActionKey, action);
        }
    }

    @Override
    public final void actionPerformed(ActionItem action, ActionEvent ev) {
        try {
        // Relies on each item's index being the position of its id in values(); the id order and
        // the indexes must stay in step.
        switch (HelpActionId.values()[action.index]) {
        case help:
            // open the user manual
            String file = Constants.getDocumentationDir() + "/manual.pdf";
            // The path is built with '/' and converted where the platform uses another separator,
            // so on Windows it ends in a backslash followed by manual.pdf.
            if (File.separatorChar != '/') {
                file = file.replace('/', File.separatorChar);
            }
            Browser.openFile(file);
            break;
        case getSupport:
            Browser.openUrl(MTHighLevel.getSupportURL() );
            break;
        case forums:
            Browser.openUrl(MTHighLevel.getForumURL() );
            break;
        case videoTutorials:
            Browser.openUrl("https://www.youtube.com/playlist?list=PLzwHsH6-VZ8Qy_dxsf0LqorjarvnDIFiy");
            break;
        case checkForUpdates:
            Browser.openUrl(MTHighLevel.getUpdateURL() );
            break;
        case purchase:
            Browser.openUrl(MTHighLevel.getPurchaseURL() );
            break;
        case purchaseReminder1:
            HelpActions.openLicenseDialog(true);
            break;
        case purchaseReminder2:
            HelpActions.openLicenseDialog(false);
            break;
        case enterLicenseKeyDummy:
            HelpActions.openAccountPage();
            break;
        case licenseWindow:
            // setVisible blocks until the modal dialog is closed, so dispose runs only after the
            // user is done with it.
            AboutDialog d = new AboutDialog(MidiTranslator.getInstance(), null);
            d.setModal(true);
            d.setVisible(true);
            d.dispose();
            break;
        case removeLicense:
            HelpActions.removeLicense();
            break;
        case about:
            HelpActions.showAbout();
            break;
        default:
            break;
        }
        } catch (Throwable e) {
            // Report unexpected error to the Log window
            String msg = "Error in help actions: " +
                    e.getLocalizedMessage();
            // Any failure, errors included, is logged with its cause and then shown to the user
            // under a title naming the action label, such as "executing Help|About: ".
            Constants.logError(this.getClass(), msg, e);

            String title = "executing Help|" + action.getValue(Action.NAME) +
                    ": ";
            MidiTranslator.reportError(null, title, e);
        }
    }


    /** In the trial version, explains how to get the full version and
     *  offers to open the user account page. */
    public static void openAccountPage() {
        // Only trial or debug builds show this notice; a full build returns without any dialog.
        if (!(MTHighLevel.isDemoOnly() || Constants.DEBUG)) {
            return;
        }
        final boolean ok = AppDialogs.showInfoWithButton(
                "This is the trial version, which <b>cannot be unlocked</b>." + "<br/>"
                + "<br/>" + "After purchase, please download and install the <b>full version</b> of "
                + MTHighLevel.getAppNameWithEdition() + "," + "<br/>"
                + "where you can then enter the license key." + "<br/>"
                + "<br/>" + "You will find the download link for the full version in your purchase "
                + "confirmation email." + "<br/>"
                + "<br/>" + "Or, create an Acmesoft account and log in to view your license and downloads:",
                "My Account");
        // The browser opens only when the user presses the account button.
        if (!ok) return;
        Browser.openUrl(MTHighLevel.getUserAccountURL() );
    }

    /** Removes the current user's license from this computer. */
    public static void removeLicense() {
        final String q =  "Do you really want to remove your license key "
                + "from this computer?";
        boolean isSure = AppDialogs.confirm(q);
        if (!isSure) return;

        // Result codes: 0 means the key was removed, 1 means no key was present, and any other
        // value is reported as an error.
        int error = MTHighLevel.removeCurrentUserLicense();
        if (error == 0) {
            AppDialogs.showInfo("Your license has been removed.");
        }
        else if (error == 1) {
            AppDialogs.showInfo("There has not been a "
                   + "license key on this computer to remove, or "
                   + "it is already removed.");
        }
        else {
            AppDialogs.showError("Error removing the license key "
                   + "from this computer.");
        }
    }


    /** Opens the frame dialog on the parent window. */
    public static void showAbout() {
        final FrameDialog f = new FrameDialog(AppDialogs.findParentWindow(),
                -1);
        f.open();
    }


    /** Opens the web browser and jumps to the purchase/upgrade page. */
    public static void openPurchasePage() {
        Browser.openUrl(MTHighLevel.getPurchaseURL() );
    }


    /** Signals whether a License Key Dialog is currently being shown. */
    private static volatile boolean licenseDialogOpen = false;

    /** Opens the License Key Entry dialog.
     * @param forceOpen If set to false, won't open another License Key Dialog
     *  on top of an existing one. */
    public static void openLicenseDialog(boolean forceOpen) {
        // With forceOpen false the call does nothing while another non-forced dialog is open;
        // forced calls neither check nor change the flag.
        if (!forceOpen) {
            if (licenseDialogOpen) return;
        }
        PurchaseReminderDialog pd = new PurchaseReminderDialog(MidiTranslator.getInstance(),
                forceOpen);
        pd.setModal(true);
        // The flag is set only around the blocking modal setVisible, so it is true exactly while a
        // non-forced dialog is on screen.
        if (!forceOpen) licenseDialogOpen = true;
        pd.setVisible(true);
        if (!forceOpen) licenseDialogOpen = false;
        pd.dispose();
    }

}  // End of class
