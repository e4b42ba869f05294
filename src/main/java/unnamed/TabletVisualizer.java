package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.jni.TabletJNI;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.MidiTranslator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.Timer;

/**
 * A window that draws each tablet the engine knows as a rectangle with its name and whether it
 * is captured for the program. It redraws every second while shown and when it is activated.
 */
public final class TabletVisualizer extends JDialog {
    private static TabletVisualizer instance;

    private final Timer timer;

    private TabletVisualizer(Window owner) {
        super(owner, "Tablet Screen Visualizer - " + MTHighLevel.getAppFullName(), ModalityType.MODELESS);
        Constants.registerWindow(this);
        final JPanel canvas = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                paintTablets(g, getWidth(), getHeight());
            }
        };
        canvas.setBackground(Color.WHITE);
        canvas.setPreferredSize(new Dimension(440, 240));
        setContentPane(canvas);
        timer = new Timer(1000, e -> canvas.repaint());
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowActivated(WindowEvent e) {
                canvas.repaint();
            }

            @Override
            public void windowClosing(WindowEvent e) {
                timer.stop();
            }
        });
        getRootPane().registerKeyboardAction(e -> {
            timer.stop();
            setVisible(false);
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        pack();
        setLocationRelativeTo(owner);
    }

    /** Shows the visualizer window, made on the first call and reused. */
    public static void showVisualizer() {
        if (instance == null) {
            instance = new TabletVisualizer(MidiTranslator.hasInstance() ? MidiTranslator.getAppFrame() : null);
        }
        instance.timer.start();
        instance.repaint();
        instance.setVisible(true);
        instance.toFront();
    }

    /** Draws the tablets side by side, each a 4:3 rectangle. */
    private static void paintTablets(Graphics g, int width, int height) {
        int count = TabletJNI.getTabletCount();
        FontMetrics fm = g.getFontMetrics();
        if (count <= 0) {
            g.setColor(Color.GRAY);
            String text = "No tablet found.";
            g.drawString(text, (width - fm.stringWidth(text)) / 2, height / 2);
            return;
        }
        int margin = 20;
        int cellWidth = (width - margin) / count;
        int boxWidth = Math.max(10, Math.min(cellWidth - margin, (height - 2 * margin) * 4 / 3));
        int boxHeight = boxWidth * 3 / 4;
        int y = (height - boxHeight) / 2;
        for (int i = 0; i < count; i++) {
            boolean captured = TabletJNI.isTabletCaptured(i);
            int x = margin + i * cellWidth + (cellWidth - margin - boxWidth) / 2;
            g.setColor(captured ? new Color(200, 235, 200) : new Color(230, 230, 230));
            g.fillRect(x, y, boxWidth, boxHeight);
            g.setColor(captured ? new Color(40, 130, 40) : Color.GRAY);
            g.drawRect(x, y, boxWidth, boxHeight);
            g.setColor(Color.BLACK);
            String name = TabletJNI.getTabletName(i);
            String state = captured ? "captured" : "released";
            g.drawString(name, x + (boxWidth - fm.stringWidth(name)) / 2, y + boxHeight / 2 - 2);
            g.drawString(state, x + (boxWidth - fm.stringWidth(state)) / 2,
                    y + boxHeight / 2 + fm.getHeight());
        }
    }
}
