package unnamed;

import com.selrimex.mt.swing.TranslatorSelection;

import java.awt.Color;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.UIManager;

/**
 * Default MIDI input and output ports for the whole preset.
 */
public final class MidiPortsPanel extends SettingsPanel
{
	private MidiPortList inputPorts;
	private MidiPortList outputPorts;

	public MidiPortsPanel()
	{
		// If the look and feel has no such key, null is set and the panel takes its parent's
		// background.
		setBackground((Color) UIManager.get("Panel.background.darker"));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		HtmlLabel overview = new HtmlLabel(true, true,
				"Default MIDI ports for all MIDI Translations in this preset. "
						+ "You can override these default ports in individual translator entries.<br/>"
						+ "A port is used when the port is checked in the list. Port Aliases are displayed in italics.");
		ComponentSizer.fitLabel(overview);
		add(overview);
		add(Box.createVerticalStrut(5)); // space before first port list

		// input ports
		inputPorts = new MidiPortList(true, SettingsScope.PRESET);
		inputPorts.bindKey(PreferenceKey.keyEditWindowPresetSizeMIDIIn);
		add(inputPorts);

		// output ports
		outputPorts = new MidiPortList(false, SettingsScope.PRESET);
		outputPorts.bindKey(PreferenceKey.keyEditWindowPresetSizeMIDIOut);
		add(outputPorts);

		PanelFactory.finishLayout(this);
	}

	/**
	 * Refreshes only for presets of type PRESET, on preset, edit panel or project selection, and
	 * only once the app is ready. Events are off during the refresh and are re-enabled even if it
	 * throws.
	 */
	@Override
	public final void onPresetEvent(PresetEvent event)
	{
		boolean accept = false;
		if (AppState.getInstance().presetType == PresetType.PRESET)
		{
			switch (event)
			{
			case PRESET_SELECTED:
			case EDITPANEL_CHANGED:
			case PROJECT_SELECTED:
				accept = true;
				break;
			}
		}
		if (accept == false)
		{
			return;
		}
		if (AppState.getInstance().isReady() == false)
		{
			return;
		}
		AppState.getInstance().setEventsEnabled(false);
		try
		{
			TranslatorSelection selection = TranslatorSelection.getInstance();
			int translatorId = selection.translatorId;
			boolean showContent = selection.hasPreset();
			// Only a project selection passes true as the second argument.
			boolean all = (event == PresetEvent.PROJECT_SELECTED);
			inputPorts.refreshPorts(translatorId, all);
			outputPorts.refreshPorts(translatorId, all);
			// The content is hidden while no preset is selected.
			this.content.setVisible(showContent);
		}
		finally
		{
			AppState.getInstance().setEventsEnabled(true);
		}
	}
}
