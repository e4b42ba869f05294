package unnamed;

import java.awt.event.ActionEvent;

/**
 * Runs the ActionItems of one group (Edit, MIDI, Help, ...).
 */
public interface ActionHandler {
    void actionPerformed(ActionItem action, ActionEvent ev);
}
