package unnamed;

/**
 * Posted with invokeLater so that stopCapture runs on the event dispatch thread.
 */
final class CaptureStopRunnable implements Runnable
{
	private TargetWindowPanel panel;

	CaptureStopRunnable(TargetWindowPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public final void run()
	{
		panel.stopCapture(false);
	}
}
