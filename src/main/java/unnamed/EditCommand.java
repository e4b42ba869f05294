package unnamed;

/**
 * The Edit actions. The id is the ordinal; the Edit menu follows this order, and the move commands
 * must stay together from mUp to mBottom.
 */
public enum EditCommand {
    newPreset, newTranslator, cut, copy, paste, duplicate, rename, delete,
    activate, deactivate, mUp, mDown, mTop, mBottom, saveAsText, properties;

    public final static int COUNT = EditCommand.values().length;

    public final int id = ordinal();
}
