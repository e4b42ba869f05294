package unnamed;

/**
 * Where a KeyedSectionPanel sits relative to the component it resizes.
 */
public enum LayoutAnchor {
    UNDER_ASSOCIATE
}
