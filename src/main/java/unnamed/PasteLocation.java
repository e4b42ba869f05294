package unnamed;

/**
 * Where pasted items are inserted.
 */
public enum PasteLocation {
    LEAD_SELECTION, AFTER_LAST_SELECTED, FIRST, LAST
}
