/*
 * Lists the HUD layouts, separate per-tab windows or one tabbed panel, each carrying a readable
 * display name.
 */
package dev.storm.extrachat.config;

public enum HudLayoutMode {
    SEPARATE_WINDOWS("Separate windows (classic)"),
    TABBED("Single tabbed panel");

    private final String displayName;

    HudLayoutMode(String displayName) { this.displayName = displayName; }

    public String getDisplayName() { return displayName; }
}
