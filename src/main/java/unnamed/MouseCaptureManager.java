package unnamed;

import java.awt.EventQueue;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the engine's mouse capture events (Windows only) to the registered listeners on the event
 * thread. The engine calls the capture methods.
 */
public final class MouseCaptureManager {
    private static final MouseCaptureManager INSTANCE = new MouseCaptureManager();

    private final List<MouseEventListener> listeners = new CopyOnWriteArrayList<>();

    private MouseCaptureManager() {
    }

    public static MouseCaptureManager getInstance() {
        return INSTANCE;
    }

    public void register(MouseEventListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void unregister(MouseEventListener l) {
        listeners.remove(l);
    }

    public static void captureResult(int translatorId, int mode, int reserved, int x, int y, int width, int height,
            String windowText) {
        EventQueue.invokeLater(() -> {
            for (MouseEventListener l : INSTANCE.listeners) {
                l.onCaptureResult(translatorId, mode, reserved, x, y, width, height, windowText);
            }
        });
    }

    public static void captureStopped(int translatorId, int mode, int reserved) {
        EventQueue.invokeLater(() -> {
            for (MouseEventListener l : INSTANCE.listeners) {
                l.onCaptureStopped(translatorId, mode, reserved);
            }
        });
    }

    public static void captureUpdate(int translatorId, int mode, int flags, int x, int y) {
        EventQueue.invokeLater(() -> {
            for (MouseEventListener l : INSTANCE.listeners) {
                l.onCaptureUpdate(translatorId, mode, flags, x, y);
            }
        });
    }
}
