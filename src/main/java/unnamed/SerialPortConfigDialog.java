/*
 * Builds and runs an application-modal dialog that edits a serial port's baud rate, data bits,
 * stop bits, parity and MIDI exposure. The static show method is the only entry point: it builds
 * the controls, lays out one labelled combo box row per setting through addRow, loads the device's
 * current values, blocks in setVisible(true) and then returns the confirmed flag. The buttons, the
 * Enter and Escape keys and the window's close button all end in finish or close. finish validates
 * the editor contents and applies them to the device before setting confirmed, and it may keep the
 * dialog open for another try.
 */
package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.jni.SerialPortDevice;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.lookAndFeel.UpdatingComboboxUI;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

public final class SerialPortConfigDialog
extends JDialog
implements ActionListener {

    /**
     * Device that supplies the initial values in show and receives the new ones in finish.
     */
    private SerialPortDevice device;
    private JComboBox baudRateBox,
                      dataBitsBox,
                      stopBitsBox,
                      parityBox;
    private JCheckBox midiCheckBox;
    private JButton okButton,
                    cancelButton;

    /**
     * Result that show reads after the modal loop returns; only finish can set it true, and the
     * close-button path leaves it false.
     */
    private boolean confirmed;

    /**
     * These choices are offered as strings; both boxes using them are editable, so the typed text
     * decides the value and numbers outside these lists are allowed.
     */
    private final static String[] dataBitOptions = {"7", "8", "9", "10"};
    private final static String[] baudRateOptions = {"9600", "19200", "31250", "38400", "57600", "115200", "230400", "345600", "460800", "576000", "691200", "806400", "921600", "1036800"};

    /**
     * create serial port configuration dialog
     * @param serialDevice the device to configure
     */
    private SerialPortConfigDialog(final SerialPortDevice serialDevice) {
        // APPLICATION_MODAL makes setVisible(true) in show block until close hides the dialog,
        // which is why show can read confirmed right afterwards.
        super(AppDialogs.findParentWindow(), "Serial Port Config - " + MTHighLevel.getAppFullName(), Dialog.ModalityType.APPLICATION_MODAL);
        this.device = serialDevice;
        Constants.registerWindow(this);
        // intercept use of X window button to close window
        addWindowListener(new SerialConfigWindowListener(this));
    }

    /**
     * @param comboBox single combo box control
     * @return the number typed into the editor, or -1 if it is not a number
     */
    private int getNumericValue(final JComboBox comboBox) {
        // Reads the editor field's text instead of the selected item, so whatever is in the field
        // counts, whether or not it has become the selection. Examples: "31250" gives 31250; "",
        // "abc" or "9600.5" give -1 through the NumberFormatException; "-7" parses to -7, which
        // finish rejects too.
        ComboBoxEditor editor = comboBox.getEditor();
        String editorString = "";
        if (editor != null) {
            Component component = editor.getEditorComponent();
            if (component instanceof JTextField) {
                editorString = ((JTextField) component).getText();
            }
        }
        try {
            return Integer.parseInt(editorString);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * show a dialog for the given serial port
     * @param serialPort the device to configure
     * @return confirmed;  true if OK, false otherwise
     */
    public final static boolean show(final SerialPortDevice serialPort) {
        // The constructor is private, so every dialog is made here; the controls are created and
        // stored in the new dialog's fields before anything reads them.
        SerialPortConfigDialog dialog = new SerialPortConfigDialog(serialPort);
        JPanel dialogPanel = new JPanel();
        dialogPanel.setLayout(new SpacedLayout());
        dialogPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // prepare heading label
        HtmlLabel descLabel = new HtmlLabel("<html>Configure Serial Port: " + dialog.device.toString() + "</html>");
        // Adding 15 pixels to the preferred height leaves a gap below the heading; the measured
        // width is kept.
        Dimension titleSize = descLabel.getPreferredSize();
        titleSize.height += 15;
        descLabel.setPreferredSize(titleSize);

        // prepare combo boxes for editable values
        dialog.baudRateBox = new JComboBox(new DefaultComboBoxModel(baudRateOptions));
        // Baud rate and data bits accept typed values, while stop bits and parity below are
        // limited to enum choices, so their selection is either a model element or null.
        dialog.baudRateBox.setEditable(true);
        dialog.baudRateBox.setUI(new UpdatingComboboxUI());

        dialog.dataBitsBox = new JComboBox(new DefaultComboBoxModel(dataBitOptions));
        dialog.dataBitsBox.setEditable(true);
        dialog.dataBitsBox.setUI(new UpdatingComboboxUI());

        dialog.stopBitsBox = new JComboBox();
        dialog.stopBitsBox.setEditable(false);

        dialog.parityBox = new JComboBox();
        dialog.parityBox.setEditable(false);

        // allow user to choose the values
        dialog.stopBitsBox.setModel(new DefaultComboBoxModel<>(SerialPortDevice.StopBits.values()));
        // The models hold the SerialPortDevice enum constants themselves, which lets finish cast
        // the selected items back after its instanceof checks.
        dialog.parityBox.setModel(new DefaultComboBoxModel<>(SerialPortDevice.Parity.values()));

        JLabel baudRateLabel = new JLabel("Baud Rate:");
        JLabel dataBitsLabel = new JLabel("Data Bits:");
        JLabel stopBitsLabel = new JLabel("Stop Bits:");
        JLabel parityLabel = new JLabel("Parity:");
        // Every label gets the widest of the four label widths, so the combo boxes start at the
        // same x in each row; the row height is the larger of the baud rate box and its label,
        // reused for all rows.
        int maxWidth = Math.max(Math.max(Math.max(dataBitsLabel.getPreferredSize().width, baudRateLabel.getPreferredSize().width), stopBitsLabel.getPreferredSize().width), parityLabel.getPreferredSize().width);
        int maxHeight = Math.max(dialog.baudRateBox.getPreferredSize().height, baudRateLabel.getPreferredSize().height);

        // flow dialogPanel content
        dialogPanel.add(descLabel);
        dialogPanel.add(Box.createVerticalStrut(5));
        dialogPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
        dialogPanel.add(Box.createVerticalStrut(5));

        // add same-sized table rows for configuration values
        dialog.addRow(dialogPanel, baudRateLabel, maxWidth, maxHeight, dialog.baudRateBox);

        dialog.addRow(dialogPanel, dataBitsLabel, maxWidth, maxHeight, dialog.dataBitsBox);

        dialog.addRow(dialogPanel, stopBitsLabel, maxWidth, maxHeight, dialog.stopBitsBox);

        dialog.addRow(dialogPanel, parityLabel, maxWidth, maxHeight, dialog.parityBox);

        dialogPanel.add(Box.createVerticalStrut(5));
        dialogPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
        dialogPanel.add(Box.createVerticalStrut(5));

        // checkbox for MIDI exposure setting
        dialog.midiCheckBox = new JCheckBox("Use this Serial Port as MIDI device");
        dialog.midiCheckBox.setBackground(dialogPanel.getBackground());
        dialog.midiCheckBox.setMinimumSize(new Dimension(1, 1));
        dialogPanel.add(dialog.midiCheckBox);

        dialogPanel.add(Box.createVerticalStrut(5));
        dialogPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
        dialogPanel.add(Box.createVerticalStrut(5));
        dialog.okButton = new JButton("OK");
        dialog.cancelButton = new JButton("Cancel");
        JPanel okCancelPanel = PanelFactory.createPanel(3, true, false);
        okCancelPanel.setBackground(dialogPanel.getBackground());
        // Both buttons get the wider preferred width and the OK button's height so they match; for
        // example, preferred widths 47 and 75 make both 75 wide.
        int buttonWidth = Math.max(dialog.okButton.getPreferredSize().width, dialog.cancelButton.getPreferredSize().width);
        int buttonHeight = dialog.okButton.getPreferredSize().height;
        // The dialog itself listens to both buttons, and actionPerformed tells them apart by
        // source.
        dialog.okButton.addActionListener(dialog);
        ComponentSizer.setSize(dialog.okButton, buttonWidth, buttonHeight);
        dialog.cancelButton.addActionListener(dialog);
        ComponentSizer.setSize(dialog.cancelButton, buttonWidth, buttonHeight);
        okCancelPanel.add(Box.createHorizontalGlue(), "variable");
        okCancelPanel.add(dialog.okButton);
        okCancelPanel.add(Box.createHorizontalStrut(5));
        okCancelPanel.add(dialog.cancelButton);
        dialogPanel.add(okCancelPanel);

        dialogPanel.setSize(300, 500);
        dialog.setContentPane(dialogPanel);

        // support Esc/Enter key
        dialog.getRootPane().registerKeyboardAction(new SerialConfigCancelListener(dialog), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Enter confirms from anywhere in the focused window and Escape, registered just above,
        // cancels; both go through finish, so Enter still runs validation.
        dialog.getRootPane().registerKeyboardAction(new SerialConfigOkListener(dialog), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // set initial values
        dialog.baudRateBox.setSelectedItem(Integer.toString(dialog.device.getBaudRate()));
        // The numbers are selected as strings to match the string models; because these boxes are
        // editable, a value missing from the list, such as 14400, still appears in the editor.
        dialog.dataBitsBox.setSelectedItem(Integer.toString(dialog.device.getDataBits()));
        // The enum boxes are not editable, so a value that is not one of their constants leaves
        // the current selection unchanged.
        dialog.stopBitsBox.setSelectedItem(dialog.device.getStopBits());
        dialog.parityBox.setSelectedItem(dialog.device.getParity());
        dialog.midiCheckBox.setSelected(dialog.device.isExposedToMIDI());

        // fit size
        dialog.pack();
        // After pack, the width is capped at 300 for the minimum size, and the dialog is then set
        // to exactly 300 wide at the packed height. Example: a packed 420x260 gives minimum
        // 300x260 and size 300x260; a packed 250x260 gives minimum 250x260 and size 300x260.
        int w = dialog.getWidth();
        int h = dialog.getHeight();
        if (w > 300) {
            w = 300;
        }
        dialog.setMinimumSize(new Dimension(w, h));
        dialog.setSize(300, h);
        ComponentSizer.fit(dialog);
        ComponentSizer.placeOnScreen(dialog);

        // not confirmed unless the OK action sets it
        dialog.confirmed = false;
        dialog.baudRateBox.requestFocus();
        // Blocks here until close hides the dialog, either from finish or from the window
        // listener.
        dialog.setVisible(true);

        // the modal dialog has been closed; read the state set by the buttons
        boolean isConfirmed = dialog.confirmed;
        dialog.dispose();
        return isConfirmed;
    }

    /**
     * add one parameter row in dialog
     * @param dialogPanel the panel to add the row to
     * @param descLabel the label of the row
     * @param maxWidth the label width
     * @param maxHeight the label height
     * @param comboBox the value control of the row
     */
    private void addRow(final JPanel dialogPanel, final JLabel descLabel, final int maxWidth, final int maxHeight, final JComboBox comboBox) {
        // Up to 20 entries show without scrolling, so the 14 baud rates fit in one list.
        comboBox.setMaximumRowCount(20);
        comboBox.setMinimumSize(new Dimension(1, 1));
        // Each row is its own panel holding the label at the shared size, a 10-pixel gap, and the
        // combo box added with the "variable" constraint; a 5-pixel strut follows in the outer
        // panel.
        JPanel divPanel = PanelFactory.createPanel(3, true, false);
        divPanel.setBackground(dialogPanel.getBackground());
        ComponentSizer.setSize(descLabel, maxWidth, maxHeight);
        divPanel.add(descLabel);
        divPanel.add(Box.createHorizontalStrut(10));
        divPanel.add(comboBox, "variable");
        dialogPanel.add(divPanel);
        dialogPanel.add(Box.createVerticalStrut(5));
    }

    /**
     * store the selected values and close the dialog
     * @param ok true to apply the selected values, false to cancel
     */
    public final void finish(boolean ok) {
        // Validation collects every problem before deciding, so the error message can list them
        // all at once, each ending in an HTML line break.
        if (ok) {
            // consume the selected values
            String failures = "";
            // Any non-negative number passes here, including 0 or rates not in the list; whether
            // the device accepts it is left to device.set.
            int baudRate = getNumericValue(baudRateBox);
            if (baudRate < 0) {
                failures += "Invalid baud rate.<br>";
            }
            int dataBits = getNumericValue(dataBitsBox);
            // Data bits must be 5 to 32 inclusive: "8" passes, while "4" and the -1 returned for
            // non-numeric text fail.
            if (dataBits < 5 || dataBits > 32) {
                failures += "Invalid data bits.<br>";
            }
            Object parity = parityBox.getSelectedItem();
            // instanceof also rejects a null selection, so the casts in the device.set call below
            // cannot fail.
            if (!(parity instanceof SerialPortDevice.Parity)) {
                failures += "Invalid parity.<br>";
            }
            Object stopBits = stopBitsBox.getSelectedItem();
            if (!(stopBits instanceof SerialPortDevice.StopBits)) {
                failures += "Invalid stop bits.<br>";
            }
            if (failures.isEmpty()) {
                // The device is changed only if every field passed validation; a false return from
                // set is reported the same way as a validation failure.
                if (!device.set(baudRate, dataBits, (SerialPortDevice.Parity) parity, (SerialPortDevice.StopBits) stopBits)) {
                    failures += "Error occured setting these values.";
                }
            }
            // MIDI exposure is applied only after set succeeds, so a rejected configuration leaves
            // the exposure setting as it was.
            if (failures.isEmpty()) {
                device.setExposedToMIDI(midiCheckBox.isSelected());
            }
            if (failures.isEmpty() == false) {
                // A true result returns without closing, keeping the entered values for another
                // edit; otherwise the dialog closes unconfirmed even though OK was pressed.
                boolean retry = AppDialogs.showError(failures + "<br>Please choose other values.");
                if (retry) {
                    // continue editing
                    return;
                }
                // declined: the values were not applied, so the dialog closes unconfirmed
                ok = false;
            }
        }
        // Cancel, Escape and a declined retry all reach this line with ok false.
        confirmed = ok;
        close();
    }

    /**
     * Hides and disposes without touching confirmed; the window close button reaches this method
     * directly, so it counts as a cancel.
     */
    public final void close() {
        setVisible(false);
        dispose();
    }

    @Override
    public final void actionPerformed(final ActionEvent event) {
        // Only JButton sources are handled: the OK button means apply, and any other button
        // (Cancel) means cancel.
        if (event.getSource() instanceof JButton) {
            finish(this.okButton == event.getSource());
        }
    }
}
