package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.Constants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * The licence window (Change License...): the program's name and edition, its licence state, an
 * optional message and a field to enter a license key, which the engine checks.
 */
public class AboutDialog extends JDialog {
    private final JLabel stateLabel = new JLabel();
    private final HtmlLabel resultLabel = new HtmlLabel(true, true, " ");
    private final JTextField keyField = new JTextField(30);

    /**
     * @param message shown above the key field; null for none
     */
    public AboutDialog(Frame owner, String message) {
        super(owner, "Change License - " + MTHighLevel.getAppFullName());
        Constants.registerWindow(this);
        JPanel panel = new JPanel(new SpacedLayout(8, true, false));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        JLabel nameLabel = new JLabel(MTHighLevel.getAppNameWithEdition());
        nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD, nameLabel.getFont().getSize() + 3f));
        panel.add(nameLabel);
        updateState();
        panel.add(stateLabel);
        if (message != null && !message.isEmpty()) {
            HtmlLabel messageLabel = new HtmlLabel(true, true, message);
            panel.add(messageLabel);
        }
        panel.add(new DividerPanel());
        panel.add(new JLabel("License key:"));
        panel.add(keyField);
        panel.add(resultLabel);

        JButton applyButton = new JButton("Apply");
        applyButton.addActionListener(e -> applyKey());
        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(e -> setVisible(false));
        JPanel buttons = new JPanel(new ButtonBarLayout());
        buttons.add(Box.createHorizontalGlue(), "variable");
        buttons.add(applyButton);
        buttons.add(Box.createHorizontalStrut(5));
        buttons.add(closeButton);
        panel.add(buttons);

        setContentPane(panel);
        // Enter applies the key, Escape closes
        getRootPane().setDefaultButton(applyButton);
        getRootPane().registerKeyboardAction(e -> setVisible(false),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        ComponentSizer.fit(this);
        ComponentSizer.placeOnScreen((Component) this);
    }

    private void updateState() {
        stateLabel.setText("License: " + (MTHighLevel.isLicensed() ? "licensed" : "not licensed"));
    }

    /** Hands the entered key to the engine and says whether it was accepted. */
    private void applyKey() {
        String key = keyField.getText().trim();
        if (key.isEmpty()) {
            showResult("Please enter a license key.", true);
            return;
        }
        if (MTHighLevel.enterLicenseKey(key)) {
            showResult("The license key was accepted. Thank you!", false);
        } else {
            showResult("The license key was not accepted.", true);
        }
        updateState();
    }

    private void showResult(String text, boolean error) {
        resultLabel.setForeground(error ? Color.RED : new Color(0, 120, 0));
        resultLabel.setText(text);
        keyField.requestFocusInWindow();
        pack();
    }
}
