/*
 * Key action bound to okKey in error dialogs: sets the pane's value to OK_OPTION, closing the
 * dialog so showError returns true.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class EscapeZeroListener implements ActionListener {
		private JOptionPane pane;

		EscapeZeroListener(AppDialogs dialogs, JOptionPane pane) {
			this.pane = pane;
		}
		
		@Override
		public final void actionPerformed(ActionEvent event) {
			pane.setValue(JOptionPane.OK_OPTION);
			
		}
	}
