package unnamed;

import java.awt.Toolkit;

/**
 * Shortcut modifier and icons of the actions.
 */
public final class ActionResources {
    private ActionResources() {
    }

    /** The platform's menu shortcut modifier (Ctrl, or Command on the Mac). */
    public static final int menuMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
    public static final int SHORTCUT_MASK = menuMask;

    public static final ActionIcon helpIcon = new ActionIcon("help");
    public static final ActionIcon panicIcon = new ActionIcon("panic");
    public static final ActionIcon stopIcon = new ActionIcon("stop");
    public static final ActionIcon addPresetIcon = new ActionIcon("addPreset");
    public static final ActionIcon addTranslatorIcon = new ActionIcon("addTranslator");
    public static final ActionIcon renameIcon = new ActionIcon("rename");
    public static final ActionIcon deleteIcon = new ActionIcon("delete");
    public static final ActionIcon duplicateIcon = new ActionIcon("duplicate");
    public static final ActionIcon cutIcon = new ActionIcon("cut");
    public static final ActionIcon copyIcon = new ActionIcon("copy");
    public static final ActionIcon pasteIcon = new ActionIcon("paste");
    public static final ActionIcon propertiesIcon = new ActionIcon("properties");
}
