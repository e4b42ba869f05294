package unnamed;

import java.awt.Component;

/**
 * An editor of default settings, such as the default MIDI ports of a preset. It hands the
 * selection events on to onPresetEvent.
 */
public abstract class SettingsPanel extends EditorPanel {

    /**
     * The part hidden while nothing is selected: every component of the panel. Showing or hiding
     * it leaves the panel's own visibility to the properties view that shows it.
     */
    protected final Component content = new Component() {
        @Override
        public void setVisible(boolean visible) {
            for (Component c : SettingsPanel.this.getComponents()) {
                c.setVisible(visible);
            }
        }
    };

    @Override
    public void onStateChanged(PresetEvent event) {
        onPresetEvent(event);
    }

    /** Reloads the panel for the event, where the event concerns it. */
    public abstract void onPresetEvent(PresetEvent event);
}
