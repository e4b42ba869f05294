package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.MidiTranslator;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Help menu, licence and trial, exit, log window and AppDialogs. */
class HelpExitTest {
    private static MidiTranslator frame;
    private static final Path OPENED = Paths.get(System.getenv("MT_OPENED_LOG"));

    @BeforeAll
    static void start() throws Exception {
        frame = AppDriver.start();
    }

    private static void run(HelpActionId id) {
        AppDriver.later(() -> HelpActions.getAction(id).actionPerformed(null));
    }

    private static List<String> opened() throws Exception {
        return Files.exists(OPENED) ? Files.readAllLines(OPENED) : new ArrayList<>();
    }

    private static void waitOpened(String what) throws Exception {
        AppDriver.waitFor(() -> {
            try {
                return opened().stream().anyMatch(l -> l.contains(what));
            } catch (Exception e) {
                return false;
            }
        }, 10);
    }

    private static String dialogText(JDialog d) {
        StringBuilder sb = new StringBuilder();
        for (JLabel l : AppDriver.findAll(d, JLabel.class)) {
            sb.append(l.getText());
        }
        return sb.toString();
    }

    @Test
    void helpEntriesOpenTheManualAndTheEngineLinks() throws Exception {
        run(HelpActionId.help);
        waitOpened(Paths.get("docs", "manual.pdf").toAbsolutePath().toString());
        run(HelpActionId.getSupport);
        waitOpened(MTHighLevel.getSupportURL());
        run(HelpActionId.forums);
        waitOpened(MTHighLevel.getForumURL());
        run(HelpActionId.checkForUpdates);
        waitOpened(MTHighLevel.getUpdateURL());
        run(HelpActionId.purchase);
        waitOpened(MTHighLevel.getPurchaseURL());
    }

    @Test
    void demoMenuOffersTheTrialNoticeWhoseButtonOpensTheAccountPage() throws Exception {
        List<String> items = AppDriver.onEdt(() -> {
            JMenu help = frame.getJMenuBar().getMenu(frame.getJMenuBar().getMenuCount() - 1);
            List<String> texts = new ArrayList<>();
            for (int i = 0; i < help.getItemCount(); i++) {
                JMenuItem item = help.getItem(i);
                if (item != null) {
                    texts.add(item.getText());
                }
            }
            return texts;
        });
        assertTrue(MTHighLevel.isDemoOnly());
        assertTrue(items.contains("Enter License Key..."));
        assertFalse(items.contains("Change License..."));
        assertFalse(items.contains("Remove License Key..."));
        assertTrue(items.contains("About"));
        run(HelpActionId.enterLicenseKeyDummy);
        AppDriver.answer("My Account");
        waitOpened(MTHighLevel.getUserAccountURL());
    }

    @Test
    void licenceWindowRefusesKeysAndRemovingFindsNone() throws Exception {
        run(HelpActionId.licenseWindow);
        AboutDialog about = AppDriver.waitForWindow(AboutDialog.class, 10);
        AppDriver.doOnEdt(() -> AppDriver.find(about, JTextField.class, f -> true).setText("ABCD-1234"));
        JDialog same = AppDriver.answer("Apply");
        assertEquals(about, same);
        assertTrue(AppDriver.onEdt(() -> dialogText(about)).contains("not accepted"));
        assertFalse(MTHighLevel.isLicensed());
        AppDriver.answer("Close");

        run(HelpActionId.removeLicense);
        AppDriver.answer("Yes");
        AppDriver.waitFor(() -> AppDriver.onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && dialogText((JDialog) w).contains("There has not been a license key")) {
                    return true;
                }
            }
            return false;
        }), 10);
        AppDriver.answer("OK");
    }

    @Test
    void aboutBoxClosesOnEscape() throws Exception {
        run(HelpActionId.about);
        FrameDialog about = AppDriver.waitForWindow(FrameDialog.class, 10);
        AppDriver.doOnEdt(() -> about.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0))
                .actionPerformed(new ActionEvent(about, 0, "")));
        AppDriver.waitFor(() -> !about.isShowing(), 5);
    }

    @Test
    void timedReminderLetsOnlyOkGoOn() throws Exception {
        int exits = AppDriver.exitCalls;
        AppDriver.later(() -> HelpActions.openLicenseDialog(true));
        PurchaseReminderDialog d = AppDriver.waitForWindow(PurchaseReminderDialog.class, 10);
        assertFalse(AppDriver.onEdt(() -> d.panel.getOkButton().isEnabled()));
        AppDriver.click(d.panel.getPurchaseButton());
        waitOpened(MTHighLevel.getPurchaseURL());
        AppDriver.click(d.panel.getCancelButton());
        assertEquals(exits + 1, AppDriver.exitCalls);
        AppDriver.doOnEdt(() -> d.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0))
                .actionPerformed(new ActionEvent(d, 0, "")));
        assertEquals(exits + 2, AppDriver.exitCalls);
        // closing is ignored while OK waits
        AppDriver.doOnEdt(() -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
        assertEquals(exits + 2, AppDriver.exitCalls);
        AppDriver.doOnEdt(d::dispose);
    }

    @Test
    void endOfTrialReminderExitsOnOk() throws Exception {
        int exits = AppDriver.exitCalls;
        AppDriver.later(() -> HelpActions.openLicenseDialog(false));
        PurchaseReminderDialog d = AppDriver.waitForWindow(PurchaseReminderDialog.class, 10);
        AppDriver.waitFor(() -> AppDriver.onEdt(() -> d.panel.getOkButton().isEnabled()), 10);
        assertEquals("Exit", AppDriver.onEdt(() -> d.panel.getOkButton().getText()));
        AppDriver.click(d.panel.getOkButton());
        assertEquals(exits + 1, AppDriver.exitCalls);
        AppDriver.doOnEdt(d::dispose);
        MidiTranslator.exiting = false;
    }

    @Test
    void closingTheWindowAsksAndRemembersDoNotAsk() throws Exception {
        PreferenceStore.getInstance().put(PreferenceKey.keyCurrentDontAskForClose, false);
        int exits = AppDriver.exitCalls;
        Runnable close = () -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        AppDriver.later(close);
        AppDriver.answer("No");
        AppDriver.waitFor(() -> AppDriver.onEdt(() -> !anyDialogShowing()), 5);
        assertEquals(exits, AppDriver.exitCalls);

        AppDriver.later(close);
        JDialog asked = AppDriver.answer("Do not ask in future");
        AppDriver.click(AppDriver.find(asked, JButton.class, b -> "Yes".equals(b.getText())));
        AppDriver.waitFor(() -> AppDriver.exitCalls == exits + 1, 5);
        assertTrue(PreferenceStore.getInstance().getBoolean(PreferenceKey.keyCurrentDontAskForClose));

        AppDriver.later(close);
        AppDriver.waitFor(() -> AppDriver.exitCalls == exits + 2, 5);
        PreferenceStore.getInstance().put(PreferenceKey.keyCurrentDontAskForClose, false);
        MidiTranslator.exiting = false;
    }

    private static JDialog logWindow() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().startsWith("Log")) {
                return (JDialog) w;
            }
        }
        return null;
    }

    private static boolean anyDialogShowing() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test
    void logWindowFirstExplainsThenShowsWhatIsLogged() throws Exception {
        PreferenceStore.getInstance().put(PreferenceKey.keyCurrentDoNotShowLoggerWarning, false);
        MainPanel main = AppDriver.onEdt(() -> AppDriver.find(frame.getRootPane(), MainPanel.class, p -> true));
        AppDriver.later(() -> main.getActionMap().get(GlobalActionId.toggleLogWindow.name()).actionPerformed(null));
        AppDriver.answer("OK");
        AppDriver.waitFor(() -> AppDriver.onEdt(() -> logWindow() != null), 10);
        JDialog log = AppDriver.onEdt(HelpExitTest::logWindow);
        Constants.log(HelpExitTest.class, "a line for the log window");
        AppDriver.waitFor(() -> AppDriver.onEdt(() -> AppDriver.find(log, JTextArea.class, t -> true).getText())
                .contains("a line for the log window"), 5);
        AppDriver.doOnEdt(() -> main.getActionMap().get(GlobalActionId.toggleLogWindow.name()).actionPerformed(null));
        assertFalse(AppDriver.onEdt(log::isShowing));
    }

    private static int ask(MessageKind kind) throws Exception {
        AtomicInteger result = new AtomicInteger(Integer.MIN_VALUE);
        AppDriver.later(() -> result.set(AppDialogs.getInstance().showMessage(kind, "x")));
        AppDriver.waitFor(() -> result.get() != Integer.MIN_VALUE || AppDriver.onEdt(HelpExitTest::anyDialogShowing), 5);
        if (result.get() == Integer.MIN_VALUE) {
            return -100; // a dialog is showing
        }
        return result.get();
    }

    @Test
    void letterKeysAnswerAQuestionAndCancelStoresNothing() throws Exception {
        PreferenceStore.getInstance().put(PreferenceKey.keyCurrentDontAskForDeletePreset, false);
        AtomicInteger result = new AtomicInteger(Integer.MIN_VALUE);
        AppDriver.later(() -> result.set(AppDialogs.getInstance().showMessage(MessageKind.deletePresetQuestion, "p")));
        JDialog d = AppDriver.waitForWindow(JDialog.class, 5);
        AppDriver.doOnEdt(() -> AppDriver.find(d, JCheckBox.class, c -> true).setSelected(true));
        String no = UIManager.getString("OptionPane.noButtonText").substring(0, 1);
        AppDriver.doOnEdt(() -> d.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(no))
                .actionPerformed(new ActionEvent(d, 0, "")));
        AppDriver.waitFor(() -> result.get() != Integer.MIN_VALUE, 5);
        assertEquals(JOptionPane.NO_OPTION, result.get());
        assertTrue(PreferenceStore.getInstance().getBoolean(PreferenceKey.keyCurrentDontAskForDeletePreset));
        PreferenceStore.getInstance().put(PreferenceKey.keyCurrentDontAskForDeletePreset, false);

        result.set(Integer.MIN_VALUE);
        AppDriver.later(() -> result.set(AppDialogs.getInstance().showMessage(MessageKind.deleteTranslatorQuestion, "t")));
        JDialog t = AppDriver.waitForWindow(JDialog.class, 5);
        AppDriver.doOnEdt(() -> AppDriver.find(t, JCheckBox.class, c -> true).setSelected(true));
        AppDriver.answer("Cancel");
        AppDriver.waitFor(() -> result.get() != Integer.MIN_VALUE, 5);
        assertEquals(JOptionPane.CANCEL_OPTION, result.get());
        assertFalse(PreferenceStore.getInstance().getBoolean(PreferenceKey.keyCurrentDontAskForDeleteTranslator));
    }

    @Test
    void suppressedQuestionsAnswerWithTheStoredChoice() throws Exception {
        PreferenceStore store = PreferenceStore.getInstance();
        store.put(PreferenceKey.keyCurrentDontAskForDeletePreset, true);
        assertEquals(JOptionPane.YES_OPTION, ask(MessageKind.deletePresetQuestion));
        store.put(PreferenceKey.keyCurrentDontAskForQuitOrMinimize, true);
        store.put(PreferenceKey.keyCurrentOnWindowCloseDoMinimize, true);
        assertEquals(10, ask(MessageKind.exitOrMinimizeQuestion));
        store.put(PreferenceKey.keyCurrentOnWindowCloseDoMinimize, false);
        assertEquals(11, ask(MessageKind.exitOrMinimizeQuestion));
        store.put(PreferenceKey.keyCurrentDontAskForDeletePreset, false);
        store.put(PreferenceKey.keyCurrentDontAskForQuitOrMinimize, false);
    }
}
