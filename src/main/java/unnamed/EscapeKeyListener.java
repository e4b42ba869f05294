package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class EscapeKeyListener
implements ActionListener {

    private PurchaseReminderDialog dialog;

    /**
     * @param dialog the dialog this key binding belongs to; may not be null
     */
    EscapeKeyListener(final PurchaseReminderDialog dialog) {
        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(final ActionEvent event) {
        PurchaseReminderDialog notNulled = dialog;
        // Escape exits at once, even while OK is still disabled and in timed mode.
        ProgramExit.exit(true);
    }
}
