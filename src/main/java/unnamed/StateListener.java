package unnamed;

/**
 * Told of selection and editing events through AppState.fire.
 */
public interface StateListener {
    void onStateChanged(PresetEvent event);
}
