/*
 * Describes one chat tab: its filter rules and how they combine, whether its matches also stay in
 * vanilla chat, its HUD window size and styling, a shortcut key, and an optional list of servers
 * it is limited to. accepts decides whether a message's plain text belongs to the tab, and
 * isAvailableOnServer decides whether the tab applies on the current server. The shown routing
 * code checks isEnabled and both of these before it uses a tab. Tabs are loaded and saved with the
 * config JSON, so several getters repair nulls or values below their minimums when read. copy
 * makes a duplicate with its own rule and address lists.
 */
package dev.storm.extrachat.config;

import dev.storm.extrachat.filter.FilterRule;
import dev.storm.extrachat.filter.MatchMode;

import java.util.ArrayList;
import java.util.List;

public class ChatTab {
    private String name;
    private boolean enabled;
    private boolean showInAll;
    private List<FilterRule> rules;
    private int color;
    /**
     * -1 on either coordinate means no saved position; see hasCustomPosition.
     */
    private float hudX = -1f;
    private float hudY = -1f;
    private int hudWidth = 280;
    private int hudHeight = 120;
    private boolean minimized = false;
    private MatchMode matchMode = MatchMode.OR;
    /**
     * transient keeps the scroll position out of the JSON, so it is 0 after every load; copy also
     * leaves it at 0.
     */
    private transient int scrollOffset = 0;

    private int hudOpacity = 170;
    private boolean showBorder = true;
    private int lineHeight = 10;
    private int innerPadding = 4;
    private boolean textShadow = false;
    private boolean useGlobalTextShadow = true;
    private boolean showTitle = true;
    private int titleHeight = 13;
    private int textColor = 0xFFFFFFFF;
    private int timestampColor = 0xFF888888;

    private int shortcutKey = -1;
    private int shortcutModifiers = 0;

    private boolean serverRestricted = false;
    /**
     * Consulted only while serverRestricted is true; otherwise the tab applies everywhere.
     */
    private List<String> serverAddresses = new ArrayList<>();

    /**
     * With no rules, accepts returns false, so a new tab catches nothing until it gets a rule.
     * Because showInAll is false, messages it does match are kept out of vanilla chat.
     */
    public ChatTab() { this.name = "New Tab"; this.enabled = true; this.showInAll = false; this.rules = new ArrayList<>(); this.color = 0x804488FF; }
    public ChatTab(String name) { this(); this.name = name; }

    public boolean accepts(String text) {
        // Disabled tabs and tabs without rules never accept. Without the empty check, AND over
        // zero rules would accept every message.
        if (!enabled || rules.isEmpty()) return false;
        // With two rules where only the first matches the text, AND returns false at the second
        // rule, while OR below returns true at the first. A null matchMode takes the OR branch,
        // which agrees with getMatchMode.
        if (matchMode == MatchMode.AND) { for (FilterRule r : rules) if (!r.matches(text)) return false; return true; }
        for (FilterRule r : rules) if (r.matches(text)) return true; return false;
    }

    /**
     * Duplicates every field that is saved to JSON. Rules are copied one by one through
     * FilterRule.copy and the address list is rebuilt, so the copy gets its own lists.
     */
    public ChatTab copy() {
        ChatTab c = new ChatTab(name); c.enabled = enabled; c.showInAll = showInAll; c.color = color;
        c.hudX = hudX; c.hudY = hudY; c.hudWidth = hudWidth; c.hudHeight = hudHeight; c.minimized = minimized; c.matchMode = matchMode;
        c.hudOpacity = hudOpacity; c.showBorder = showBorder; c.lineHeight = lineHeight; c.innerPadding = innerPadding;
        c.textShadow = textShadow; c.useGlobalTextShadow = useGlobalTextShadow;
        c.showTitle = showTitle; c.titleHeight = titleHeight;
        c.textColor = textColor; c.timestampColor = timestampColor;
        c.shortcutKey = shortcutKey; c.shortcutModifiers = shortcutModifiers;
        // getServerAddresses is used instead of the field, so a null list from JSON copies as an
        // empty list.
        c.serverRestricted = serverRestricted; c.serverAddresses = new ArrayList<>(getServerAddresses());
        // c.rules is the empty list created by the constructor, so the copied rules are appended
        // to it in the same order.
        for (FilterRule r : rules) c.rules.add(r.copy()); return c;
    }

    public String getName() { return name; }
    public void setName(String v) { name = v; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean v) { enabled = v; }
    public boolean isShowInAll() { return showInAll; }
    public void setShowInAll(boolean v) { showInAll = v; }
    public List<FilterRule> getRules() { return rules; }
    public void setRules(List<FilterRule> v) { rules = v; }
    public int getColor() { return color; }
    public void setColor(int v) { color = v; }
    public float getHudX() { return hudX; }
    public void setHudX(float v) { hudX = v; }
    public float getHudY() { return hudY; }
    public void setHudY(float v) { hudY = v; }
    public int getHudWidth() { return hudWidth; }
    /**
     * Minimum 120; the height setter below has a minimum of 60.
     */
    public void setHudWidth(int v) { hudWidth = Math.max(120, v); }
    public int getHudHeight() { return hudHeight; }
    public void setHudHeight(int v) { hudHeight = Math.max(60, v); }
    public boolean hasCustomPosition() { return hudX >= 0f && hudY >= 0f; }
    public boolean isMinimized() { return minimized; }
    public void setMinimized(boolean v) { minimized = v; }
    /**
     * A null read from JSON is reported as OR, the same mode accepts falls back to.
     */
    public MatchMode getMatchMode() { return matchMode == null ? MatchMode.OR : matchMode; }
    public void setMatchMode(MatchMode v) { matchMode = v; }
    public int getScrollOffset() { return scrollOffset; }
    public void setScrollOffset(int v) { scrollOffset = v; }
    public int getHudOpacity() { return hudOpacity; }
    public void setHudOpacity(int v) { hudOpacity = Math.max(0, Math.min(255, v)); }
    public boolean isShowBorder() { return showBorder; }
    public void setShowBorder(boolean v) { showBorder = v; }
    /**
     * The getter repeats the lower bound because values loaded from JSON skip the setter; for
     * example, a stored 5 reads as 9. getInnerPadding and getTitleHeight guard the same way.
     */
    public int getLineHeight() { return Math.max(9, lineHeight); }
    public void setLineHeight(int v) { lineHeight = Math.max(9, Math.min(20, v)); }
    public int getInnerPadding() { return Math.max(0, innerPadding); }
    public void setInnerPadding(int v) { innerPadding = Math.max(0, Math.min(12, v)); }
    public boolean isTextShadow() { return textShadow; }
    public void setTextShadow(boolean v) { textShadow = v; }
    public boolean isUseGlobalTextShadow() { return useGlobalTextShadow; }
    public void setUseGlobalTextShadow(boolean v) { useGlobalTextShadow = v; }
    public boolean isShowTitle() { return showTitle; }
    public void setShowTitle(boolean v) { showTitle = v; }
    public int getTitleHeight() { return Math.max(11, titleHeight); }
    public void setTitleHeight(int v) { titleHeight = Math.max(11, Math.min(28, v)); }
    public int getTextColor() { return textColor; }
    public void setTextColor(int v) { textColor = v; }
    public int getTimestampColor() { return timestampColor; }
    public void setTimestampColor(int v) { timestampColor = v; }

    public int getShortcutKey() { return shortcutKey; }
    public void setShortcutKey(int v) { shortcutKey = v; }
    public int getShortcutModifiers() { return shortcutModifiers; }
    public void setShortcutModifiers(int v) { shortcutModifiers = v; }

    public boolean isServerRestricted() { return serverRestricted; }
    public void setServerRestricted(boolean v) { serverRestricted = v; }
    /**
     * Replaces a null list from JSON with an empty one and returns the live list, so callers can
     * add or remove addresses through it.
     */
    public List<String> getServerAddresses() {
        if (serverAddresses == null) serverAddresses = new ArrayList<>();
        return serverAddresses;
    }
    public void setServerAddresses(List<String> v) { serverAddresses = v == null ? new ArrayList<>() : v; }
    /**
     * A restricted tab needs a non-blank address that, after normalizing, equals one in the list;
     * for example, a configured "Host:25565" matches a current "host".
     */
    public boolean isAvailableOnServer(String address) {
        if (!serverRestricted) return true;
        // ServerContext gives null when there is no current server, which turns a restricted tab
        // off.
        if (address == null || address.isBlank()) return false;
        String normalized = normalizeAddress(address);
        for (String configured : getServerAddresses()) if (normalizeAddress(configured).equals(normalized)) return true;
        return false;
    }

    // Lower-cases the address and strips the default port so "host" and "host:25565" compare equal.
    private static String normalizeAddress(String address) {
        String value = address == null ? "" : address.trim().toLowerCase();
        // Only this port suffix is removed: "host:25565" has length 10, so substring(0, 4) gives
        // "host", while "host:25566" keeps its port and does not equal "host".
        if (value.endsWith(":25565")) value = value.substring(0, value.length() - 6);
        return value;
    }
}
