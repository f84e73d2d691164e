package dev.storm.extrachat.filter;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A single filter rule that decides whether a chat message should be routed
 * to a specific {@link dev.storm.extrachat.config.ChatTab}.
 */
public class FilterRule {

    private FilterType type;
    private String value;

    /** Pre-compiled pattern, kept in sync with {@link #value} for REGEX type. */
    private transient Pattern compiledPattern;
    /**
     * Starts true so the first regex match compiles the pattern lazily. Rules that are never
     * tested as REGEX never compile anything.
     */
    private transient boolean patternDirty = true;

    public FilterRule() {
        this.type  = FilterType.CONTAINS;
        this.value = "";
    }

    public FilterRule(FilterType type, String value) {
        this.type  = type;
        this.value = value;
    }

    // -------------------------------------------------------------------------
    // Matching
    // -------------------------------------------------------------------------

    /**
     * Returns {@code true} if {@code text} satisfies this rule.
     *
     * @param text the message text to test
     */
    public boolean matches(String text) {
        // A null or empty value never matches, for every type. This keeps a blank rule, including
        // a blank regex, from matching every message.
        if (text == null || value == null || value.isEmpty()) return false;

        return switch (type) {
            case CONTAINS                 -> text.contains(value);
            case CONTAINS_IGNORE_CASE     -> text.toLowerCase().contains(value.toLowerCase());
            case STARTS_WITH              -> text.startsWith(value);
            case STARTS_WITH_IGNORE_CASE  -> text.toLowerCase().startsWith(value.toLowerCase());
            case ENDS_WITH                -> text.endsWith(value);
            case ENDS_WITH_IGNORE_CASE    -> text.toLowerCase().endsWith(value.toLowerCase());
            case EQUALS                   -> text.equals(value);
            case EQUALS_IGNORE_CASE       -> text.equalsIgnoreCase(value);
            case REGEX                    -> matchesRegex(text);
        };
    }

    private boolean matchesRegex(String text) {
        if (patternDirty) recompile();
        // find() matches anywhere in the text, so "abc" matches "xabcx". A whole-message match
        // needs explicit ^ and $ anchors.
        return compiledPattern != null && compiledPattern.matcher(text).find();
    }

    private void recompile() {
        // Cleared before compiling so an invalid pattern is tried only once. It then stays null,
        // and never matches, until setType or setValue marks it dirty again.
        patternDirty = false;
        try {
            compiledPattern = Pattern.compile(value);
        } catch (PatternSyntaxException e) {
            compiledPattern = null; // invalid regex – will never match
        }
    }

    /**
     * Returns {@code true} if this rule's regex is syntactically valid (always
     * {@code true} for non-regex rule types).
     */
    public boolean isRegexValid() {
        // Compiles on every call and never touches the cached pattern, so it can run while the
        // cache is stale.
        if (type != FilterType.REGEX) return true;
        try {
            Pattern.compile(value);
            return true;
        } catch (PatternSyntaxException e) {
            return false;
        }
    }

    // -------------------------------------------------------------------------
    // Accessors
    // -------------------------------------------------------------------------

    public FilterType getType() { return type; }

    public void setType(FilterType t) {
        this.type = t;
        this.patternDirty = true;
    }

    public String getValue() { return value; }

    public void setValue(String v) {
        this.value = v;
        this.patternDirty = true;
    }

    /** Returns a copy of this rule. */
    public FilterRule copy() {
        // The copy shares no pattern cache and compiles its own on first use.
        return new FilterRule(type, value);
    }
}
