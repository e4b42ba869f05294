package unnamed;

import java.awt.Insets;

import javax.swing.JButton;

/**
 * The status bar button that shows the engine state; pressing it runs MIDI panic, or restarts a
 * stopped engine.
 */
public final class MidiStatusButton {
    private static MidiStatusButton instance;

    public final JButton button;

    public static MidiStatusButton getInstance() {
        if (instance == null) {
            instance = new MidiStatusButton();
        }
        return instance;
    }

    private MidiStatusButton() {
        button = new JButton(MidiActions.getAction(MidiActionId.panicMidi));
        button.setHideActionText(true);
        button.setIcon(ActionResources.panicIcon);
        button.setFocusable(false);
        button.setMargin(new Insets(1, 1, 1, 1));
    }
}
