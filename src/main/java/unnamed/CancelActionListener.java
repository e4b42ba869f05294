/*
 * Key action for the third shortcut in yes/no/cancel dialogs: sets the pane's value to
 * CANCEL_OPTION, closing the dialog and reading back as Cancel.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class CancelActionListener implements ActionListener {
		private JOptionPane pane;

		CancelActionListener(AppDialogs dialogs, JOptionPane pane){
			this.pane = pane;
		}
		@Override
		public final void actionPerformed(ActionEvent event) {
			pane.setValue(JOptionPane.CANCEL_OPTION);
			
		}
	}
