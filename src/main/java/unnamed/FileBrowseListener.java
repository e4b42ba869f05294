package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the file chooser at the current file name. Cancelling returns null and leaves the combo as
 * it was.
 */
final class FileBrowseListener implements ActionListener
{
	private VarSetActionPanel panel;

	FileBrowseListener(VarSetActionPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		String previous = panel.getSelectedStorageName(panel.fileCombo);
		String selectedFile = FileChooser.browse(previous);
		if (selectedFile != null)
		{
			// Changing the selection fires the combo's action event, so the panel applies the
			// action.
			panel.fileCombo.setSelectedItem(selectedFile);
		}
	}
}
