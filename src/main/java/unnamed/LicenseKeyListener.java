/*
 * Action listener for the Enter License Key button that opens the account page when fired; the
 * owner panel must be non-null.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class LicenseKeyListener
implements ActionListener {

    LicenseKeyListener(TrialInfoPanel owner) {
        Objects.requireNonNull(owner);
    }

    @Override
    public final void actionPerformed(final ActionEvent event) {
        HelpActions.openAccountPage();
    }

}
