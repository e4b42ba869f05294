package unnamed;

/**
 * List of Tablet Actions IDs.
 */
public enum TabletActionId {
    /**
     * Declaration order sets each slot and the Tablet menu order; ignore's slot always stays null.
     */
    captureAllTablets,
    releaseAllTablets,
    viewVisualizer,
    tabletMapping,
    ignore; // not registered as an action
   

    /** Number of IDs; use this for the length of the action array. */
    public final static int COUNT = TabletActionId.values().length;

    /** Use this as slot in array of actions. */
    public final int index = ordinal();
}
