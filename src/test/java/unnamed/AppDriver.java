package unnamed;

import static org.junit.jupiter.api.Assertions.fail;

import com.selrimex.mt.swing.MidiTranslator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the program once per test JVM through its main class, goes through the
 * trial reminder as a user does, and finds and clicks components on the event thread.
 */
public final class AppDriver {
    private static MidiTranslator app;
    /** Set instead of ending the JVM when the program calls System.exit. */
    public static volatile int exitCalls = 0;

    private AppDriver() {
    }

    /** The running program's main window, after OK in the timed trial reminder. */
    public static synchronized MidiTranslator start() throws Exception {
        if (app == null) {
            trapExit();
            MidiTranslator.main(new String[0]);
            PurchaseReminderDialog reminder = waitForWindow(PurchaseReminderDialog.class, 10);
            waitFor(() -> onEdt(() -> reminder.panel.getOkButton().isEnabled()), 20);
            click(reminder.panel.getOkButton());
            waitFor(() -> !reminder.isVisible(), 5);
            app = MidiTranslator.getInstance();
        }
        return app;
    }

    /** From now on System.exit on the event thread (where the program exits) only counts the call. */
    public static void trapExit() {
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkExit(int status) {
                    if (!SwingUtilities.isEventDispatchThread()) {
                        return;
                    }
                    exitCalls++;
                    throw new SecurityException("exit trapped by the test");
                }

                @Override
                public void checkPermission(Permission perm) {
                }
            });
        }
    }

    public static <T> T onEdt(Callable<T> c) {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(c.call());
                } catch (SecurityException e) {
                    // the program called System.exit, which the trap counted
                } catch (Exception e) {
                    error.set(e);
                }
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        if (error.get() != null) {
            throw new AssertionError(error.get());
        }
        return result.get();
    }

    public static void doOnEdt(Runnable r) {
        onEdt(() -> {
            r.run();
            return null;
        });
    }

    /** Runs r later on the event thread, for actions that open a modal dialog. */
    public static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met within " + seconds + " s");
            }
            Thread.sleep(50);
        }
    }

    /** Waits for a showing window of that class. */
    public static <W extends Window> W waitForWindow(Class<W> type, int seconds) throws InterruptedException {
        AtomicReference<W> found = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    found.set(type.cast(w));
                    return true;
                }
            }
            return false;
        }, seconds);
        return found.get();
    }

    /** Waits for a showing dialog with a button of that text, and clicks it. */
    public static JDialog answer(String buttonText) throws InterruptedException {
        AtomicReference<JDialog> dialog = new AtomicReference<>();
        AtomicReference<AbstractButton> button = new AtomicReference<>();
        waitFor(() -> onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    AbstractButton b = find((JDialog) w, AbstractButton.class, x -> buttonText.equals(x.getText()));
                    if (b != null) {
                        dialog.set((JDialog) w);
                        button.set(b);
                        return true;
                    }
                }
            }
            return false;
        }), 10);
        click(button.get());
        return dialog.get();
    }

    public static void click(AbstractButton button) {
        doOnEdt(button::doClick);
    }

    /** The first component of that type below root that matches, or null. */
    public static <C extends Component> C find(Container root, Class<C> type, Predicate<C> match) {
        List<C> all = findAll(root, type);
        for (C c : all) {
            if (match.test(c)) {
                return c;
            }
        }
        return null;
    }

    public static <C extends Component> List<C> findAll(Container root, Class<C> type) {
        List<C> out = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                out.add(type.cast(c));
            }
            if (c instanceof Container) {
                out.addAll(findAll((Container) c, type));
            }
        }
        return out;
    }
}
