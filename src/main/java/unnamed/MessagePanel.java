/*
 * Body for showMessage and showInfoWithButton: an HtmlLabel, then an action button and a checkbox,
 * each added only for a non-empty label. attachDialog must receive the dialog so the panel can
 * size it and its button can hide it; hiding ends the modal wait with buttonClicked set.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

final class MessagePanel extends JPanel implements ActionListener {
	private HtmlLabel messageLabel;
	private JButton actionButton;
	boolean buttonClicked = false;
	/**
	 * Null when no checkbox label was given; showMessage reads it only for kinds that set both a
	 * key and a label.
	 */
	JCheckBox doNotShowCheckBox;
	private JDialog dialog;

	public MessagePanel(String labelText, String checkBoxLabel, String buttonLabel) {
		setLayout(new SpacedLayout(10, false, false));

		messageLabel = new HtmlLabel(labelText);
		add(messageLabel);

		if (!buttonLabel.isEmpty()) {
			actionButton = new JButton(buttonLabel);
			actionButton.addActionListener(this);
			actionButton.setMaximumSize(actionButton.getPreferredSize());
			add(actionButton);
		}

		if (!checkBoxLabel.isEmpty()) {
			doNotShowCheckBox = new JCheckBox(checkBoxLabel);
			add(doNotShowCheckBox);
		}
	}

	public final void attachDialog(JDialog dialog) {
		this.dialog = dialog;
		ComponentSizer.fitSize(this.dialog);
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == actionButton) {
			buttonClicked = true;
			if (dialog != null) {
				dialog.setVisible(false);
			}
		}
	}
	
}
