package unnamed;

import javax.swing.JLabel;

/**
 * The logo shown at the top of the trial window.
 */
public class LogoLabel extends JLabel {
}
