/*
 * Window listener that reacts to the purchase reminder being closed. If the program is not already
 * exiting, it reports an expired exit through Constants.report and ends the program through
 * ProgramExit.
 */
package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.MidiTranslator;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Objects;

final class ExpiredWindowListener
extends WindowAdapter {

    /**
     * @param dialog the trial info window to monitor; may not be null
     */
    ExpiredWindowListener(final PurchaseReminderDialog dialog) {
        super();
        Objects.requireNonNull(dialog);
    }

    @Override
    public final void windowClosing(final WindowEvent event) {
        if (!MidiTranslator.exiting) {
            Constants.report(null, MTHighLevel.getAppFullName() + " exit (expired).");
            ProgramExit.exit(true);
        }
    }
}
