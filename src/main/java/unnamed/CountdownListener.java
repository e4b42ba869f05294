package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Fires once per second and drives the owner's countdown and OK button.
 */
final class CountdownListener
implements ActionListener {

    private PurchaseReminderDialog owner;

    /**
     * @param owner gets updated by this; may not be null
     */
    CountdownListener(PurchaseReminderDialog owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // If the dialog loses focus, the countdown restarts, so it must stay active the whole
        // time. The decrement below still runs, e.g. a start of 7 leaves 6.
        if (!owner.isActive()) {
            // restart the countdown while the dialog is not active
            owner.panel.getOkButton().setText("wait...");
            owner.countdown = owner.countdownStart;
        } else if (owner.countdown > 0) {
            owner.panel.getOkButton().setEnabled(false);
            owner.panel.getOkButton().setText(String.valueOf(owner.countdown));
        } else {
            if (owner.timed) {
                owner.panel.getOkButton().setText("OK");
            } else {
                owner.panel.getOkButton().setText("Exit");
            }
            owner.panel.getOkButton().setEnabled(true);
            // Stopped and dropped once OK is enabled, so no later tick can disable it again.
            if (owner.countdownTimer != null) {
                // don't use this timer any more
                owner.countdownTimer.stop();
                owner.countdownTimer = null;
            }
        }
        owner.countdown--;
    }
}
