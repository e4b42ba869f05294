/*
 * Builds the content column of the purchase reminder: logo, welcome line, a trial or end-of-trial
 * message, the time limit, a large purchase button, a divider and a button bar. The trial flag
 * picks the message text and decides whether the bar also holds the license key and Cancel
 * buttons. The purchase, OK and Cancel buttons are created lazily by their getters, which the
 * constructor calls, so later callers get the same instances that sit in the panel and can attach
 * listeners to them.
 */
package unnamed;

import com.selrimex.mt.jni.MTHighLevel;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

public final class TrialInfoPanel
extends JPanel {

    private boolean trial;
    private int timeoutMinutes;

    private JButton purchaseButton,
    /**
     * used if using this panel in a dialog
     */
    okButton,
    /**
     * used if using this panel in a dialog
     * used in trial mode
     */
    cancelButton;

    private HtmlLabel welcomeLabel,
    trialLabel,
    limitLabel;

    private LogoLabel logoButton;

    private JPanel buttonPanel;

    private JButton licenseButton;

    /**
     * create a dialog panel with purchase button and button bar
     * @param trial set to false for use in trial timeout window
     */
    public TrialInfoPanel(final boolean trial) {
        super();
        this.trial = trial;
        // A non-positive timeout falls back to 20 minutes, and that value appears in both the
        // trial text and the limit text.
        timeoutMinutes = MTHighLevel.getDemoTimeoutMinutes();
        if (timeoutMinutes <= 0) {
            timeoutMinutes = 20;
        }
        setBackground(ColorScheme.background);
        setLayout(new SpacedLayout(5, true, true));
        setBorder(BorderFactory.createEmptyBorder(5, 15, 10, 15));
        // The panel font is one point larger than the inherited one; the welcome and trial labels
        // add 3 more, so a 12-point start gives 13 for the panel and bold 16 for those labels.
        setFont(new Font(this.getFont().getName(), Font.PLAIN, this.getFont().getSize() + 1));

        if (logoButton == null) {
            this.logoButton = new LogoLabel();
            logoButton.setIcon(IconLoader.load("/icons/bomelogo100p.png"));
            logoButton.setToolTipText("Go to Bome Software web site");
            logoButton.setAlignmentX(CENTER_ALIGNMENT);
        }
        add(logoButton);
        add(Box.createVerticalStrut(20));

        if (welcomeLabel == null) {
            String text = "Welcome to " + MTHighLevel.getAppFullName() + "!";
            welcomeLabel = new HtmlLabel(text, 0);
            Font usedFont = new Font(getFont().getName(), Font.BOLD, getFont().getSize() + 3);
            welcomeLabel.setFont(usedFont);
        }
        add(welcomeLabel, "variable");
        add(Box.createVerticalStrut(20));

        if (trialLabel == null) {
            // Trial mode states the trial length; otherwise the text announces the end of the
            // trial, and <br/> splits it onto two lines.
            if (this.trial) {
                String text = "Trial time: " + this.timeoutMinutes + " minutes.";
                this.trialLabel = new HtmlLabel(text, 0);
            } else {
                String text = "End of trial.<br/>Restart the program for another " + this.timeoutMinutes + " minute trial.";
                this.trialLabel = new HtmlLabel(text, 0);
            }
            // The trial message is the only label here given a theme-dependent color.
            if (ColorScheme.useDarkTheme) {
                trialLabel.setForeground(ColorScheme.darkForeground);
            } else {
                trialLabel.setForeground(ColorScheme.lightForeground);
            }
            trialLabel.setBackground(getBackground());
            trialLabel.setAlignmentX(CENTER_ALIGNMENT);
            Font usedFont = new Font(getFont().getName(), Font.BOLD, getFont().getSize() + 3);
            trialLabel.setFont(usedFont);
        }
        add(trialLabel, "variable");

        if (limitLabel == null) {
            String text = "Run this program as often as you like, each time for a maximum of " + this.timeoutMinutes + " minutes.";
            limitLabel = new HtmlLabel(text, 0);
            limitLabel.setAlignmentX(CENTER_ALIGNMENT);
        }
        add(limitLabel, "variable");
        add(Box.createVerticalStrut(20));
        // This first call creates the purchase button; PurchaseReminderDialog later fetches the
        // same instance to attach its listener.
        add(getPurchaseButton());
        add(Box.createVerticalStrut(20));
        add(new DividerPanel());
        if (buttonPanel == null) {
            buttonPanel = new JPanel();
            buttonPanel.setLayout(new ButtonBarLayout());
            buttonPanel.setBackground(this.getBackground());
            // In trial mode the bar reads: license key button, flexible glue, OK, a 5-pixel gap,
            // Cancel; otherwise it holds only glue and OK.
            if (this.trial) {
                if (licenseButton == null) {
                    licenseButton = new JButton("Enter License Key");
                    // The license key button handles its own click through LicenseKeyListener
                    // rather than through the dialog.
                    licenseButton.addActionListener(new LicenseKeyListener(this));
                }
                buttonPanel.add(licenseButton);
            }
            buttonPanel.add(Box.createHorizontalGlue(), "variable");
            buttonPanel.add(getOkButton());
            if (this.trial) {
                buttonPanel.add(Box.createHorizontalStrut(5));
                buttonPanel.add(getCancelButton());
            }
            buttonPanel.setMinimumSize(new Dimension(300, 10));
        }
        add(buttonPanel);
    }

    /**
     * @return purchase button of this panel
     */
    final JButton getPurchaseButton() {
        if (purchaseButton == null) {
            this.purchaseButton = new JButton("Purchase Now");
            if (ColorScheme.useDarkTheme) {
                purchaseButton.setBackground(ColorScheme.darkButtonBackground);
            } else {
                purchaseButton.setBackground(ColorScheme.lightButtonBackground);
            }
            purchaseButton.setForeground(ColorScheme.buttonForeground);
            purchaseButton.setIcon(IconLoader.load("/icons/cart20p.png"));
            purchaseButton.setAlignmentX(CENTER_ALIGNMENT);
            // The new size is the preferred size plus 50 by 30 pixels, measured before the bold
            // 16-point font is set; for example, a preferred 130x26 becomes 180x56.
            Dimension buttonSize = purchaseButton.getPreferredSize();
            ComponentSizer.setSize(purchaseButton, buttonSize.width + 50, buttonSize.height + 30);
            Font buttonFont = new Font(this.getFont().getName(), Font.BOLD, 16);
            purchaseButton.setFont(buttonFont);
        }
        return purchaseButton;
    }

    /**
     * @return OK button in case this panel is used in a dialog
     */
    public final JButton getOkButton() {
        // Lazy creation makes every call return one shared button, so a caller's listener lands on
        // the button placed in the bar.
        if (okButton == null) {
            this.okButton = new JButton("OK");
        }
        return this.okButton;
    }

    /**
     * @return cancel button in case this panel is used in a dialog
     */
    public final JButton getCancelButton() {
        // Created on the first call even when the panel is not in trial mode; in that mode the
        // button is never added to the bar.
        if (cancelButton == null) {
            this.cancelButton = new JButton("Cancel");
        }
        return cancelButton;
    }
}
