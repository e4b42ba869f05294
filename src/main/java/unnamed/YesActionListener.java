/*
 * Key action for the first shortcut in yes/no/cancel dialogs: sets the pane's value to YES_OPTION,
 * closing the dialog so confirm returns true.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class YesActionListener implements ActionListener {
		private JOptionPane pane;

		YesActionListener(AppDialogs dialogs, JOptionPane pane) {
			this.pane = pane;
		}
		
		@Override
		public final void actionPerformed(ActionEvent event) {
			pane.setValue(JOptionPane.YES_OPTION);
			
		}
	}
