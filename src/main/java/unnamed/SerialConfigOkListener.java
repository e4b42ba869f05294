package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class SerialConfigOkListener 
implements ActionListener {

    /**
     * @param dialog the serial configuration window to confirm when the action is fired; may not be null
     */
    SerialConfigOkListener(final SerialPortConfigDialog dialog) {
        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }

    private SerialPortConfigDialog dialog;

    @Override
    public final void actionPerformed(final ActionEvent event) {
        // Enter acts as OK: values are checked, and the dialog may stay open on error.
        dialog.finish(true);
    }
}
