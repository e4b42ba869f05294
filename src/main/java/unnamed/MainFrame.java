package unnamed;

import com.selrimex.mt.swing.Constants;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * The main window: the menu bar (Edit, MIDI, Tablet when there is a tablet, Help) and the
 * MainPanel. Closing it asks whether to exit.
 */
public class MainFrame extends JFrame {

    public MainFrame() {
        Constants.registerWindow(this);
        JMenuBar bar = new JMenuBar();
        bar.add(ProjectTable.refreshAfter(EditActions.createEditMenu()));
        bar.add(MidiActions.createMenu());
        JMenu tablet = TabletActions.createMenu();
        if (tablet.getItemCount() > 0) {
            bar.add(tablet);
        }
        bar.add(HelpActions.createMenu());
        setJMenuBar(bar);
        setContentPane(new MainPanel());
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                ProgramExit.exit(false);
            }
        });
        pack();
        setLocationRelativeTo(null);
    }

    /** @return the editor of that level in the properties view */
    public EditorPanel getEditor(PresetType type) {
        return Workspace.getInstance().getEditor(type);
    }

    /** Shows the window, de-iconified and in front, or hides it. */
    public void showFrame(boolean show) {
        if (!show) {
            setVisible(false);
            return;
        }
        setVisible(true);
        if ((getExtendedState() & Frame.ICONIFIED) != 0) {
            setExtendedState(getExtendedState() & ~Frame.ICONIFIED);
        }
        toFront();
    }
}
