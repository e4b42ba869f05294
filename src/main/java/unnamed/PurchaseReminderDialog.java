/*
 * Shows the trial panel in a non-resizable dialog whose OK button stays disabled until a
 * one-second Swing timer counts down to zero. The timer runs through CountdownListener, which
 * reads and writes the shared countdown, countdownStart, timed and countdownTimer fields. All
 * three panel buttons report to this dialog's actionPerformed. Cancel, Escape and a permitted
 * window close end the program; in timed mode OK only dismisses the dialog, otherwise it exits.
 */
package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.Constants;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.Timer;

public final class PurchaseReminderDialog
extends JDialog
implements ActionListener {

    TrialInfoPanel panel;

    int countdown,
    countdownStart;

    boolean timed;

    Timer countdownTimer;

    /**
     * show a dialog suggesting to buy the program after the trial period
     * @param parent the owner window
     * @param timed the dialog has a countdown if true
     */
    public PurchaseReminderDialog(final MainFrame parent, final boolean timed) {
        super((Window) parent);
        this.timed = timed;
        this.panel = new TrialInfoPanel(timed);
        this.panel.getOkButton().setEnabled(false);
        super.setTitle(MTHighLevel.getAppNameWithEdition() + " - Purchase Reminder");
        super.setContentPane(panel);
        this.panel.getOkButton().addActionListener(this);
        this.panel.getCancelButton().addActionListener(this);
        this.panel.getPurchaseButton().addActionListener(this);
        super.setResizable(false);

        if (timed) {
            // Timed mode waits 5 to 14 ticks: Math.random() is below 1, so the cast adds 0 to 9.
            // Untimed mode starts at 1, so the first tick shows "1" and the second enables the
            // button labelled Exit.
            this.countdownStart = 5 + (int) (Math.random() * 10);
        } else {
            this.countdownStart = 1;
        }
        this.countdown = countdownStart;
        ActionListener countdownListener = new CountdownListener(this);
        this.countdownTimer = new Timer(1000, countdownListener);
        this.countdownTimer.setRepeats(true);
        // The first tick fires after 1 ms, so the number shows at once; later ticks come every
        // second, and CountdownListener restarts the count whenever the dialog is not the active
        // window.
        this.countdownTimer.setInitialDelay(1);
        this.countdownTimer.start();
        // closing the window exits the program
        super.addWindowListener(new ExpiredWindowListener(this));

        // escape key exits the program
        getRootPane().registerKeyboardAction(new EscapeKeyListener(this), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        Constants.registerWindow(this);
    }

    @Override
    public final void setVisible(boolean visible) {
        // Size and screen position are fixed just before the dialog is shown.
        if (visible) {
            ComponentSizer.fit(this);
            ComponentSizer.placeOnScreen((Component) this);
        }
        super.setVisible(visible);
    }

    @Override
    protected final void processWindowEvent(final WindowEvent event) {
        switch (event.getID()) {
            case WindowEvent.WINDOW_CLOSING:
                // While the countdown runs, the closing event is dropped: neither listeners such
                // as ExpiredWindowListener nor the default close operation see it, so the window
                // stays open.
                if (panel.getOkButton().isEnabled()) {
                    super.processWindowEvent(event);
                    ProgramExit.exit(true);
                }
                break;
            default:
                super.processWindowEvent(event);
                break;
        }
    }

    @Override
    public final void actionPerformed(final ActionEvent event) {
        if (event.getSource() == panel.getCancelButton()) {
            ProgramExit.exit(true);
        } else if (event.getSource() == panel.getOkButton()) {
            // The timed flag also chose the button text, "OK" to dismiss or "Exit" to quit.
            if (timed) {
                setVisible(false);
                dispose();
            } else {
                ProgramExit.exit(true);
            }
        } else if (event.getSource() == panel.getPurchaseButton()) {
            HelpActions.openPurchasePage();
        }
    }
}
