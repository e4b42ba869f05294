package com.selrimex.mt.swing.lookAndFeel;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Combo box look whose popup list is as wide as its widest entry, recomputed each time it opens, so
 * entries added since are shown in full.
 */
public class UpdatingComboboxUI extends BasicComboBoxUI {

    @Override
    protected ComboPopup createPopup() {
        return new BasicComboPopup(comboBox) {
            @Override
            protected Rectangle computePopupBounds(int px, int py, int pw, int ph) {
                Dimension pref = list.getPreferredSize();
                return super.computePopupBounds(px, py, Math.max(pw, pref.width + 20), ph);
            }
        };
    }
}
