package unnamed;

import java.util.prefs.Preferences;

/**
 * The user preferences, kept with java.util.prefs under the node named by the system property
 * mt.prefs (default com/selrimex/mt).
 */
public final class PreferenceStore {
    private static PreferenceStore instance;

    private final Preferences node;

    private PreferenceStore() {
        node = Preferences.userRoot().node(System.getProperty("mt.prefs", "com/selrimex/mt"));
    }

    public static synchronized PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore();
        }
        return instance;
    }

    public boolean getBoolean(PreferenceKey key) {
        return node.getBoolean(key.name(), false);
    }

    /** @return the stored text, or "" */
    public String getString(PreferenceKey key) {
        return node.get(key.name(), "");
    }

    public int getInt(PreferenceKey key, int defaultValue) {
        return node.getInt(key.name(), defaultValue);
    }

    /** Stores the value's text. */
    public void put(PreferenceKey key, Object value) {
        node.put(key.name(), String.valueOf(value));
    }
}
