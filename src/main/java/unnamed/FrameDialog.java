package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.Constants;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * The About box: an undecorated window with the program's name and edition. It closes on a mouse
 * click or Escape, or after the given time.
 */
public class FrameDialog extends JDialog {
    private final int ms;

    /**
     * @param ms milliseconds until it closes by itself; -1 keeps it open until a click or Escape
     */
    public FrameDialog(Window parent, int ms) {
        super(parent, "About " + MTHighLevel.getAppFullName());
        this.ms = ms;
        setUndecorated(true);
        Constants.registerWindow(this);
        JPanel panel = new JPanel(new SpacedLayout(6, true, false));
        panel.setBackground(Color.WHITE);
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(20, 30, 20, 30)));
        JLabel name = centered(MTHighLevel.getAppFullName());
        name.setFont(name.getFont().deriveFont(Font.BOLD, name.getFont().getSize() + 6f));
        panel.add(name);
        panel.add(centered(MTHighLevel.getAppNameWithEdition()));
        panel.add(centered("Translates MIDI and other events into actions."));
        JLabel hint = centered("Click or press Escape to close.");
        hint.setForeground(Color.GRAY);
        panel.add(hint);
        setContentPane(panel);

        MouseAdapter click = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                close();
            }
        };
        panel.addMouseListener(click);
        getRootPane().registerKeyboardAction(e -> close(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        pack();
        ComponentSizer.placeOnScreen(this);
    }

    private static JLabel centered(String text) {
        return new JLabel(text, SwingConstants.CENTER);
    }

    /** Shows the box; it closes by itself after the time given, if any. */
    public void open() {
        setVisible(true);
        toFront();
        if (ms >= 0) {
            ComponentSizer.runDelayed(this::close, ms);
        }
    }

    private void close() {
        setVisible(false);
        dispose();
    }
}
