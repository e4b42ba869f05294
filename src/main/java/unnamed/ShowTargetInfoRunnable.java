package unnamed;

/**
 * Puts the captured window text into the target field and its size into the status label, then
 * ends the capture.
 */
final class ShowTargetInfoRunnable implements Runnable
{
	private String title;
	private String dimensionText;
	private TargetWindowPanel panel;

	ShowTargetInfoRunnable(TargetWindowPanel panel, String title, String dimensionText)
	{
		this.title = title;
		this.dimensionText = dimensionText;
		this.panel = panel;
	}

	@Override
	public final void run()
	{
		ComponentSizer.setTextValue(panel.targetField, title);
		if (panel.statusLabel != null)
		{
			panel.statusLabel.setText(dimensionText);
		}
		panel.stopCapture(true);
	}
}
