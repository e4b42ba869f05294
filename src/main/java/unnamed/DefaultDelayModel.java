package unnamed;

import javax.swing.DefaultComboBoxModel;

/**
 * Suggested durations in milliseconds for the timer editor; any number or variable may be typed.
 */
public class DefaultDelayModel extends DefaultComboBoxModel<String> {
    public DefaultDelayModel() {
        super(new String[] {"0", "1", "10", "50", "100", "250", "500", "1000", "2000", "5000", "10000"});
    }
}
