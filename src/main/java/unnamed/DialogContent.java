package unnamed;

import javax.swing.JPanel;

/**
 * The content of an OK/Cancel dialog shown by AppDialogs.showPanelDialog.
 */
public class DialogContent extends JPanel {
}
