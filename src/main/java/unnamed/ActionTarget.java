package unnamed;

import javax.swing.ActionMap;
import javax.swing.InputMap;

/**
 * A component that the edit keys are bound to.
 */
public interface ActionTarget {
    InputMap getInputMap();

    ActionMap getActionMap();
}
