/*
 * Key action bound to thirdKey in error dialogs: sets the pane's value to CANCEL_OPTION, closing
 * the dialog so showError returns false.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class EscapeCancelListener implements ActionListener {
		private JOptionPane pane;

		EscapeCancelListener(AppDialogs dialogs, JOptionPane pane){
			this.pane = pane;
		}
		@Override
		public final void actionPerformed(ActionEvent event) {
			pane.setValue(JOptionPane.CANCEL_OPTION);
			
		}
	}
