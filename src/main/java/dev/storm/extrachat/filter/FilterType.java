/*
 * Lists the ways a rule can compare its value with message text. Each constant carries a readable
 * label that toString returns, so any widget that prints a constant shows the label rather than
 * the constant's name.
 */
package dev.storm.extrachat.filter;

/** Defines how a filter rule matches a message string. */
public enum FilterType {
    CONTAINS("Contains"),
    CONTAINS_IGNORE_CASE("Contains (Ignore Case)"),
    STARTS_WITH("Starts With"),
    STARTS_WITH_IGNORE_CASE("Starts With (Ignore Case)"),
    ENDS_WITH("Ends With"),
    ENDS_WITH_IGNORE_CASE("Ends With (Ignore Case)"),
    EQUALS("Equals"),
    EQUALS_IGNORE_CASE("Equals (Ignore Case)"),
    REGEX("Regex");

    private final String displayName;

    FilterType(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
