package unnamed;

/**
 * Result of ProgramExit.editProjectAliases.
 */
public enum AliasStatus {
    NO_ALIASES_TO_EDIT, EDITING
}
