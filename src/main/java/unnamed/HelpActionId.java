package unnamed;

/**
 * List of Help action IDs; the order sets the menu order.
 */
public enum HelpActionId {
    help,
    getSupport,
    forums,
    videoTutorials,
    checkForUpdates,
    purchase,
    purchaseReminder1,
    purchaseReminder2,
    enterLicenseKeyDummy,
    licenseWindow,
    removeLicense,
    about;

    /** Number of IDs; use this for the length of the action array. */
    public final static int COUNT = HelpActionId.values().length;

    /** Use this as slot in array of actions. */
    public final int index = ordinal();
}
