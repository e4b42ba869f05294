package unnamed;

/**
 * Receives the engine's mouse capture events through MouseCaptureManager.
 */
public interface MouseEventListener {
    void onCaptureResult(int translatorId, int mode, int reserved, int x, int y, int width, int height, String windowText);

    void onCaptureStopped(int translatorId, int mode, int reserved);

    void onCaptureUpdate(int translatorId, int mode, int flags, int x, int y);
}
