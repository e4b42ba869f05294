package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Objects;

final class SerialConfigWindowListener
extends WindowAdapter {

    /**
     * @param dialog the serial configuration window to monitor; may not be null
     */
    SerialConfigWindowListener(final SerialPortConfigDialog dialog) {
        super();
        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }

    private SerialPortConfigDialog dialog;

    @Override
    public final void windowClosing(final WindowEvent event) {
        // The window close button closes without validating or applying anything, so show returns
        // false.
        dialog.close();
    }
}
