package unnamed;

/**
 * Edit|Properties: shows the properties view with the editor of a level and moves the focus into
 * it.
 */
public final class PropertyEditor {
    private PropertyEditor() {
    }

    public static void editTranslatorProperties() {
        edit(PresetType.TRIGGER);
    }

    public static void editPresetProperties() {
        edit(PresetType.PRESET);
    }

    public static void editProjectProperties() {
        edit(PresetType.PROJECT);
    }

    private static void edit(PresetType type) {
        Workspace workspace = Workspace.getInstance();
        Workspace.showProperties(true);
        workspace.showEditor(type);
        workspace.getEditor(type).activate();
    }
}
