/*
 * Key action bound to okKey in default-option dialogs: sets the pane's value to OK_OPTION, closing
 * the dialog as the OK button would.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class OkActionListener implements ActionListener {
		private JOptionPane pane;

		OkActionListener(AppDialogs dialogs, JOptionPane pane) {
			this.pane = pane;
		}
		
		@Override
		public final void actionPerformed(ActionEvent event) {
			pane.setValue(JOptionPane.OK_OPTION);
			
		}
	}
