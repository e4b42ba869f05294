package unnamed;

import com.selrimex.mt.jni.MTATimerAction;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * The timer names from the engine, fetched once until invalidated, for the name combos.
 */
public final class ComboBoxSupport {
    private static String[] timerNames;

    private ComboBoxSupport() {
    }

    /** Fills the combo with the timer names; events are off while it does. */
    public static synchronized void loadTimerNames(JComboBox combo) {
        AppState.getInstance().setEventsEnabled(false);
        try {
            if (timerNames == null) {
                timerNames = MTATimerAction.getTimerNames();
            }
            combo.setModel(new DefaultComboBoxModel(timerNames));
        } finally {
            AppState.getInstance().setEventsEnabled(true);
        }
    }

    /** The next load fetches the names again. */
    public static synchronized void invalidateTimerNames() {
        timerNames = null;
    }
}
