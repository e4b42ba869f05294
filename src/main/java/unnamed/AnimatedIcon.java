package unnamed;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.Timer;

/**
 * Blinks a base icon: it fades out and in over the given number of frames, repainting component
 * on every frame.
 */
public class AnimatedIcon implements Icon {
    private final Icon base;
    private final int frames;
    private final boolean startHidden;
    private final boolean loop;
    private final Timer timer;
    private int frame;
    private int cyclesLeft;

    /** The component to repaint on every frame. */
    public Component component;

    /**
     * @param frames frames of one blink
     * @param startHidden a blink starts with the icon faded out
     * @param loop start over after the last frame
     */
    public AnimatedIcon(Icon base, int frames, boolean startHidden, boolean loop) {
        this.base = base;
        this.frames = Math.max(frames, 2);
        this.startHidden = startHidden;
        this.loop = loop;
        timer = new Timer(1000 / this.frames, e -> nextFrame());
    }

    /**
     * @param cycles number of blinks, -1 for no limit
     * @param restart start from the first frame
     */
    public void start(int cycles, boolean restart) {
        cyclesLeft = cycles;
        if (restart) {
            frame = 0;
        }
        timer.start();
    }

    public void stop() {
        timer.stop();
        frame = 0;
        if (component != null) {
            component.repaint();
        }
    }

    private void nextFrame() {
        frame++;
        if (frame >= frames) {
            frame = 0;
            if (cyclesLeft > 0) {
                cyclesLeft--;
            }
            if (!loop || cyclesLeft == 0) {
                stop();
            }
        }
        if (component != null) {
            component.repaint();
        }
    }

    /** Opacity of the current frame: a triangle from 1 down to 0 and back (or the reverse). */
    private float alpha() {
        float half = frames / 2f;
        float a = Math.abs(frame - half) / half;
        return startHidden ? 1f - a : a;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha()));
        base.paintIcon(c, g2, x, y);
        g2.dispose();
    }

    @Override
    public int getIconWidth() {
        return base.getIconWidth();
    }

    @Override
    public int getIconHeight() {
        return base.getIconHeight();
    }
}
