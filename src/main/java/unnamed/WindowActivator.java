/*
 * Raises a window and requests its focus; bounceAndFocus queues it on the event thread.
 */
package unnamed;

import java.awt.Window;

final class WindowActivator implements Runnable {
	private Window window;

	WindowActivator(Window window) {
		this.window = window;
	}

	@Override
	public final void run() {
		window.toFront();
		window.requestFocus();
	}
}
