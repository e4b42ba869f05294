package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class SerialConfigCancelListener 
implements ActionListener {

    /**
     * @param dialog the serial configuration window to close when the action is fired; may not be null
     */
    SerialConfigCancelListener(final SerialPortConfigDialog dialog) {
        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }

    private SerialPortConfigDialog dialog;

    @Override
    public final void actionPerformed(final ActionEvent event) {
        // Escape acts as Cancel: no validation, and confirmed becomes false before closing.
        dialog.finish(false);
    }
}
