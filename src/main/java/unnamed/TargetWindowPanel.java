package unnamed;

import com.selrimex.mt.jni.MouseJNI;
import com.selrimex.mt.jni.TTransMouseAction;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.TranslatorSelection;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Settings for injecting a key or mouse event straight into a Windows control named by its
 * identifier text. The Capture and Find buttons and the status label exist only on Windows;
 * elsewhere they stay null.
 */
public class TargetWindowPanel extends JPanel implements MouseEventListener, ActionListener, DocumentListener
{
	public JTextField targetField;
	private JButton captureButton;
	private JButton findButton;
	public JCheckBox enableCheck; // inject event into control
	public HtmlLabel statusLabel; // size

	public boolean mouseMode;
	private ActionEditPanel owner;
	public boolean updatesEnabled;
	private boolean capturing;
	/**
	 * System.nanoTime of the last capture stop, used to ignore a restart within 50 ms.
	 */
	private long captureEndTime;

	public TargetWindowPanel(boolean asMouseAction, ActionEditPanel owner)
	{
		mouseMode = asMouseAction;
		this.owner = owner;
	}

	/**
	 * The enable checkbox must stay the first child. updateVisibility shows or hides every other
	 * child and reads the last child's visibility as the current state.
	 */
	public final void buildUi()
	{
		setLayout(new SpacedLayout(3, true, false));

		enableCheck = new JCheckBox("Windows: inject event (advanced)");
		enableCheck.addActionListener(this);
		add(enableCheck);
		PanelFactory.fitToPreferredSize(enableCheck);

		HtmlLabel label = new HtmlLabel(true, true,
				"By specifying a target window directly, you can inject the " + (mouseMode ? "mouse" : "key") +
						" event directly to a Windows control. Different from regular emulation, the target program "
						+ " does not need to be in focus. Injected events are Windows specific. This entire outgoing action is ignored on other systems.");
		label.setBorder(BorderFactory.createEmptyBorder(0, 23, 0, 0));
		add(label);

		if (mouseMode)
		{
			label = new HtmlLabel("For injected mouse positioning, the X and Y coordinates are relative to the given control.");
			label.setBorder(BorderFactory.createEmptyBorder(0, 23, 0, 0));
			add(label);
		}

		label = new HtmlLabel("Note: injecting events does not work with all Windows target programs!");
		label.setBorder(BorderFactory.createEmptyBorder(0, 23, 0, 0));
		ComponentSizer.matchWidth(label);
		add(label);

		label = new HtmlLabel("Target Control Identifier:");
		label.setBorder(BorderFactory.createEmptyBorder(0, 23, 0, 0));
		ComponentSizer.matchWidth(label);
		add(label);

		JPanel identifierPanel = PanelFactory.createPanel(3, true, false);
		identifierPanel.setBorder(BorderFactory.createEmptyBorder(0, 23, 0, 0));
		targetField = new JTextField();
		targetField.getDocument().addDocumentListener(this);
		identifierPanel.add(targetField, "variable");
		if (Constants.isWindows())
		{
			captureButton = new JButton("Capture...");
			captureButton.addActionListener(this);
			identifierPanel.add(captureButton);
			findButton = new JButton("Find");
			findButton.addActionListener(this);
			identifierPanel.add(findButton);
		}
		add(identifierPanel);
		ComponentSizer.setHeight(identifierPanel, 21);

		if (Constants.isWindows())
		{
			statusLabel = new HtmlLabel();
			statusLabel.setBorder(BorderFactory.createEmptyBorder(0, 23, 0, 0));
			add(statusLabel);
		}

		updateVisibility(false);
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
		// called on text style change
		owner.applyAction();
		if (statusLabel != null)
		{
			statusLabel.setText("");
		}
	}

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		owner.applyAction();
		if (statusLabel != null)
		{
			statusLabel.setText("");
		}
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		owner.applyAction();
		if (statusLabel != null)
		{
			statusLabel.setText("");
		}
	}

	public final void applyWindowTarget(TTransMouseAction mouseAction)
	{
		assert (mouseMode);
		mouseAction.setWindowsTargetWindow(getTargetWindowText());
	}

	/**
	 * Returns "" while injection is off, so no target is stored, but the typed text is kept.
	 */
	public final String getTargetWindowText()
	{
		return (enableCheck.isSelected() ? targetField.getText() : "");
	}

	public final void resetPanel()
	{
		updatesEnabled = false;
		try
		{
			enableCheck.setSelected(false);
			targetField.setText("");
			updateVisibility(false);
			stopCaptureOnEdt();
			if (statusLabel != null)
			{
				statusLabel.setText("");
			}
		}
		finally
		{
			updatesEnabled = true;
		}
	}

	/**
	 * Does nothing before buildUi has added the children. Children are toggled only when the last
	 * child's visibility differs from the checkbox.
	 */
	public final void updateVisibility(boolean scrollToVisibleIfShow)
	{
		if (getComponentCount() < 2)
		{
			return;
		}

		boolean showControls = enableCheck.isSelected();
		if (showControls != getComponent(getComponentCount() - 1).isVisible())
		{
			for (int i = 0; i < getComponentCount(); ++i)
			{
				Component comp = getComponent(i);
				if (comp != enableCheck)
				{
					comp.setVisible(showControls);
				}
			}
		}

		if (showControls && findButton != null)
		{
			findButton.setEnabled(!targetField.getText().isEmpty());
		}
		ComponentSizer.refreshLayout(this, 5);
		if (scrollToVisibleIfShow && showControls)
		{
			// The extra 30 px below the panel is also scrolled into view.
			scrollRectToVisible(new Rectangle(0, 0, getWidth(), getHeight() + 30));
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (updatesEnabled == false)
		{
			return;
		}

		if (e.getSource() == enableCheck)
		{
			updateVisibility(true);
			// With an empty field the sent target is "" whether the box is checked or not, so
			// there is nothing to apply.
			if (targetField.getText().isEmpty() == false)
			{
				owner.applyAction();
			}
			if (enableCheck.isSelected() == false)
			{
				stopCaptureOnEdt();
			}
			if (updatesEnabled)
			{
				owner.notifyChanged();
			}
		}
		else if (e.getSource() == captureButton && captureButton != null)
		{
			// capture button pressed: start capturing the target window
			if (capturing == false)
			{
				// Presses within 50 ms (50*1000*1000 ns) of the last stop are ignored.
				if (System.nanoTime() - captureEndTime < 50 * 1000 * 1000)
				{
					Constants.trace(getClass(), "Mouse Capture: do not restart within 50ms of capture end.");
					return;
				}
				// register for capture events
				MouseCaptureManager.getInstance().register(this);

				TranslatorSelection selection = TranslatorSelection.getInstance();
				capturing = MouseJNI.startCaptureTargetWindow(selection.translatorId, selection.mode, 0);
				if (capturing == false)
				{
					AppDialogs.showError("Cannot capture mouse.");
				}
				else
				{
					setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				}
				if (statusLabel != null)
				{
					statusLabel.setText("");
				}
			}
			// A press during a running capture leaves it running.
			if (capturing)
			{
				captureButton.setBackground(Color.green);
			}
			else
			{
				stopCaptureOnEdt();
			}
		}
		else if (e.getSource() == findButton && statusLabel != null)
		{
			int size = MouseJNI.identifyTargetWindow(getTargetWindowText());
			// -1 means no control matched the identifier.
			if (size == -1)
			{
				statusLabel.setText("Target Control cannot be found! Maybe the target application is not started?");
			}
			else
			{
				// Width is in the high 16 bits and height in the low 16; for example, 0x03200258
				// gives 800x600.
				int width = (size >> 16) & 65535; // HIWORD(LPARAM)
				int height = size & 65535; // LOWORD(LPARAM)
				String text = "Target Window dimension: " + width + "x" + height + " pixels";
				statusLabel.setText(text);
			}
		}
	}

	/**
	 * Disabling also ends any running capture; enabling re-syncs the visible controls.
	 */
	public final void setEnabledState(boolean enable)
	{
		updatesEnabled = enable;
		if (enable)
		{
			updateVisibility(false);
		}
		else
		{
			stopCaptureOnEdt();
		}
	}

	/**
	 * Touches Swing components; from other threads, call it through stopCaptureOnEdt. Records the
	 * stop time for the 50 ms guard. The cursor is reset even when no capture is running.
	 */
	final void stopCapture(boolean silent)
	{
		if (capturing)
		{
			captureEndTime = System.nanoTime();

			captureButton.setBackground(getBackground());
			MouseCaptureManager.getInstance().unregister(this);

			MouseJNI.stopCaptureMouse();
			capturing = false;
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	final void stopCaptureOnEdt()
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			stopCapture(false);
		}
		else
		{
			SwingUtilities.invokeLater(new CaptureStopRunnable(this));
		}
	}

	/**
	 * A result for another translator or mode, or with a nonzero reserved value, ends the capture
	 * without being used. Otherwise, after 100 ms the field and status are filled and the capture
	 * ends.
	 */
	@Override
	public final void onCaptureResult(int translatorId, int mode, int reserved, int x, int y, int width, int height, String windowText)
	{
		TranslatorSelection selection = TranslatorSelection.getInstance();
		if (translatorId != selection.translatorId || mode != selection.mode || reserved != 0)
		{
			stopCaptureOnEdt();
		}
		else
		{
			// show the captured window and stop capturing after a short delay
			String infoText = "Target Window dimension: " + width + "x" + height + " pixels";
			ComponentSizer.runDelayed(new ShowTargetInfoRunnable(this, windowText, infoText), 100);
		}
	}

	@Override
	public final void onCaptureStopped(int translatorId, int mode, int reserved)
	{
		stopCaptureOnEdt();
	}

	/**
	 * Position updates during capture are ignored.
	 */
	@Override
	public final void onCaptureUpdate(int translatorId, int mode, int flags, int x, int y)
	{
	}
}
