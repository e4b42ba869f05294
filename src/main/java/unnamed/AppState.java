package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The state the editors share: the selected level, whether the program is ready, whether editing
 * events are handled, whether the project is modified, and the StateListeners.
 */
public final class AppState {
    private static final AppState INSTANCE = new AppState();

    /** The level that is selected and shown in the properties view. */
    public PresetType presetType = PresetType.PROJECT;

    private volatile boolean ready = false;
    /** How many callers have switched the editing events off and not yet on again. */
    private int eventsOff = 0;
    private volatile boolean modified = false;
    private final List<StateListener> listeners = new CopyOnWriteArrayList<>();

    private AppState() {
    }

    public static AppState getInstance() {
        return INSTANCE;
    }

    /** True once the main window is built, while the editing events are on. */
    public boolean isReady() {
        return ready && isEventsEnabled();
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /** While false, the editors do not store the changes their fields report. */
    public synchronized boolean isEventsEnabled() {
        return eventsOff == 0;
    }

    /**
     * Switching off nests: the events are on again once every setEventsEnabled(false) has been
     * followed by its setEventsEnabled(true), as the callers pair them in try/finally.
     */
    public synchronized void setEventsEnabled(boolean enabled) {
        if (!enabled) {
            eventsOff++;
        } else if (eventsOff > 0) {
            eventsOff--;
        }
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public void addListener(StateListener listener) {
        listeners.add(listener);
    }

    public void fire(PresetEvent event) {
        for (StateListener l : listeners) {
            l.onStateChanged(event);
        }
    }

    /** Reloads the project outline and both lists from the engine. */
    public void refresh() {
        ProjectTable.getInstance().getModel().treeModel.refresh();
        PresetTable.getInstance().rebuildModel();
        TranslatorTable.getInstance().rebuildModel();
    }
}
