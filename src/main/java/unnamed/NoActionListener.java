/*
 * Key action for the second shortcut in yes/no/cancel dialogs: sets the pane's value to NO_OPTION,
 * closing the dialog and reading back as No.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class NoActionListener implements ActionListener {
		private JOptionPane pane;

		NoActionListener(AppDialogs dialogs, JOptionPane pane) {
			this.pane = pane;
		}
		
		@Override
		public final void actionPerformed(ActionEvent event) {
			pane.setValue(JOptionPane.NO_OPTION);
			
		}
	}
