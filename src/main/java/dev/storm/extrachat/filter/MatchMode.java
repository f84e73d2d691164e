package dev.storm.extrachat.filter;

/** Defines how a tab combines its filter rules. */
public enum MatchMode {
    /**
     * Gson saves the constant name, so renaming a constant breaks existing config files.
     */
    OR("OR (any rule)"),
    AND("AND (all rules)");

    private final String displayName;

    MatchMode(String displayName) { this.displayName = displayName; }

    public String getDisplayName() { return displayName; }
}
