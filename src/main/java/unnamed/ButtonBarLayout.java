package unnamed;

/**
 * A row of dialog buttons; a "variable" glue pushes the buttons after it to the right.
 */
public class ButtonBarLayout extends SpacedLayout {
    public ButtonBarLayout() {
        super(0, false, false, true);
    }
}
