/*
 * Holds the user's settings for chat tabs and the HUD and keeps them as pretty-printed JSON in the
 * Fabric config directory. loadOrCreate reads the file through Gson, repairs null tab and rule
 * lists, rewrites two older tab-switch key defaults and saves when it does. If no file exists, it
 * creates one from defaults. Setters clamp most numbers into fixed ranges, but values read from
 * the file skip the setters, so this class's getters return them as stored. Callers change the
 * shared instance and call save to write it back.
 */
package dev.storm.extrachat.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.storm.extrachat.ExtraChatMod;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.lwjgl.glfw.GLFW;

public class ChatFilterConfig {
    /**
     * serializeNulls writes null fields as explicit JSON nulls, and reading one back sets the
     * field to null instead of keeping its default, which is why the load path and
     * getHudLayoutMode check for null.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().serializeNulls().create();
    private static final String FILE = "extrachat.json";

    /**
     * Order matters: the routing code in ExtraChatMod and ChatTabRegistry walks this list front to
     * back, and the first enabled, available, matching tab decides where a message goes.
     */
    private List<ChatTab> tabs = new ArrayList<>();
    private boolean showAllTab = true;
    private int maxMessagesPerTab = 200;
    private boolean hudVisible = true;
    private int hudHideMode = 1;
    private int keybindToggleHud = GLFW.GLFW_KEY_H;
    private boolean showTimestamp = true;
    private HudLayoutMode hudLayoutMode = HudLayoutMode.SEPARATE_WINDOWS;
    private int activeTabIndex = 0;
    private int keybindNextTab = GLFW.GLFW_KEY_C;
    private int keybindNextTabModifiers = GLFW.GLFW_MOD_ALT;
    private int keybindPreviousTab = GLFW.GLFW_KEY_C;
    private int keybindPreviousTabModifiers = GLFW.GLFW_MOD_ALT | GLFW.GLFW_MOD_SHIFT;
    private int keybindClearActiveTab = GLFW.GLFW_KEY_DELETE;
    private int keybindMinimizeActiveTab = GLFW.GLFW_KEY_M;
    private boolean globalTextShadow = false;
    private int tabBarHeight = 16;
    /**
     * -1 means no saved position for the tabbed panel; hasCustomTabbedHudPosition needs both
     * coordinates at 0 or more.
     */
    private float tabbedHudX = -1f;
    private float tabbedHudY = -1f;
    private int tabbedHudWidth = 280;
    private int tabbedHudHeight = 120;

    /**
     * Always returns a usable config: a missing file is replaced by saved defaults, and any read
     * or parse exception is logged and gives fresh defaults.
     */
    public static ChatFilterConfig loadOrCreate() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve(FILE);
        if (path.toFile().exists()) {
            try (Reader r = new FileReader(path.toFile(), StandardCharsets.UTF_8)) {
                // Gson builds the object through the no-argument constructor, so keys missing from
                // the file keep the defaults above, and it assigns fields directly, bypassing the
                // setter clamps.
                ChatFilterConfig cfg = GSON.fromJson(r, ChatFilterConfig.class);
                // Gson returns null when the reader holds no JSON value, as with an empty file.
                if (cfg == null) cfg = new ChatFilterConfig();
                if (cfg.tabs == null) cfg.tabs = new ArrayList<>();
                // Every tab needs a non-null rules list because ChatTab.accepts calls
                // rules.isEmpty() without a null check.
                for (ChatTab t : cfg.tabs) if (t.getRules() == null) t.setRules(new ArrayList<>());
                // Migrate older default tab-switch bindings to the current defaults.
                if (cfg.keybindNextTab == GLFW.GLFW_KEY_RIGHT_BRACKET
                        && cfg.keybindPreviousTab == GLFW.GLFW_KEY_LEFT_BRACKET) {
                    // This check looks only at the keys, so any stored modifiers are overwritten
                    // as well; afterwards both keys are C, so the F check below cannot fire in the
                    // same load.
                    cfg.keybindNextTab = GLFW.GLFW_KEY_C;
                    cfg.keybindNextTabModifiers = GLFW.GLFW_MOD_ALT;
                    cfg.keybindPreviousTab = GLFW.GLFW_KEY_C;
                    cfg.keybindPreviousTabModifiers = GLFW.GLFW_MOD_ALT | GLFW.GLFW_MOD_SHIFT;
                    // save catches its own exceptions, so a failed write still returns the
                    // migrated config for this session and does not reach the catch below.
                    cfg.save();
                }
                // Alt+F forward with Alt+Shift+F back is another older default; only the keys
                // change, because its modifiers already equal the current defaults.
                if (cfg.keybindNextTab == GLFW.GLFW_KEY_F
                        && cfg.keybindNextTabModifiers == GLFW.GLFW_MOD_ALT
                        && cfg.keybindPreviousTab == GLFW.GLFW_KEY_F
                        && cfg.keybindPreviousTabModifiers == (GLFW.GLFW_MOD_ALT | GLFW.GLFW_MOD_SHIFT)) {
                    cfg.keybindNextTab = GLFW.GLFW_KEY_C;
                    cfg.keybindPreviousTab = GLFW.GLFW_KEY_C;
                    cfg.save();
                }
                return cfg;
            } catch (Exception e) {
                ExtraChatMod.LOGGER.error("[ExtraChat] Load failed, using defaults.", e);
                // The defaults are not saved here, so a file that fails to load stays as the user
                // wrote it.
                return new ChatFilterConfig();
            }
        }
        // No file yet: the defaults are written so a file exists to edit.
        ChatFilterConfig d = new ChatFilterConfig();
        d.save();
        return d;
    }

    public void save() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve(FILE);
        try {
            // The config directory is created first so the FileWriter below does not fail on a
            // missing parent.
            path.getParent().toFile().mkdirs();
            // FileWriter truncates the file, so every save rewrites the whole object; errors are
            // only logged, so callers cannot tell whether the write succeeded.
            try (Writer w = new FileWriter(path.toFile(), StandardCharsets.UTF_8)) { GSON.toJson(this, w); }
        } catch (Exception e) { ExtraChatMod.LOGGER.error("[ExtraChat] Save failed.", e); }
    }

    public List<ChatTab> getTabs() { return tabs; }
    public void setTabs(List<ChatTab> v) { tabs = v; }
    public boolean isShowAllTab() { return showAllTab; }
    public void setShowAllTab(boolean v) { showAllTab = v; }
    public int getMaxMessagesPerTab() { return maxMessagesPerTab; }
    /**
     * Clamped to 10..2000; for example, 5 becomes 10 and 5000 becomes 2000. ChatTabRegistry trims
     * an over-full tab only when its next message arrives.
     */
    public void setMaxMessagesPerTab(int v) { maxMessagesPerTab = Math.max(10, Math.min(2000, v)); }

    public boolean isHudVisible() { return hudVisible; }
    public void setHudVisible(boolean v) { hudVisible = v; }
    public int getHudHideMode() { return hudHideMode; }
    /**
     * Kept in 0..2; for example, -1 becomes 0 and 7 becomes 2.
     */
    public void setHudHideMode(int v) { hudHideMode = Math.max(0, Math.min(2, v)); }
    public int getKeybindToggleHud() { return keybindToggleHud; }
    public void setKeybindToggleHud(int v) { keybindToggleHud = v; }
    public boolean isShowTimestamp() { return showTimestamp; }
    public void setShowTimestamp(boolean v) { showTimestamp = v; }
    /**
     * Reads an explicit null from the file as SEPARATE_WINDOWS, the same value the setter
     * substitutes for null.
     */
    public HudLayoutMode getHudLayoutMode() { return hudLayoutMode == null ? HudLayoutMode.SEPARATE_WINDOWS : hudLayoutMode; }
    public void setHudLayoutMode(HudLayoutMode v) { hudLayoutMode = v == null ? HudLayoutMode.SEPARATE_WINDOWS : v; }
    public int getActiveTabIndex() { return activeTabIndex; }
    /**
     * Only negative values are raised to 0; the index is not compared with the tab count here, so
     * readers must bound it themselves.
     */
    public void setActiveTabIndex(int v) { activeTabIndex = Math.max(0, v); }
    public int getKeybindNextTab() { return keybindNextTab; }
    public void setKeybindNextTab(int v) { keybindNextTab = v; }
    public int getKeybindNextTabModifiers() { return keybindNextTabModifiers; }
    public void setKeybindNextTabModifiers(int v) { keybindNextTabModifiers = v; }
    public int getKeybindPreviousTab() { return keybindPreviousTab; }
    public void setKeybindPreviousTab(int v) { keybindPreviousTab = v; }
    public int getKeybindPreviousTabModifiers() { return keybindPreviousTabModifiers; }
    public void setKeybindPreviousTabModifiers(int v) { keybindPreviousTabModifiers = v; }
    public int getKeybindClearActiveTab() { return keybindClearActiveTab; }
    public void setKeybindClearActiveTab(int v) { keybindClearActiveTab = v; }
    public int getKeybindMinimizeActiveTab() { return keybindMinimizeActiveTab; }
    public void setKeybindMinimizeActiveTab(int v) { keybindMinimizeActiveTab = v; }
    public boolean isGlobalTextShadow() { return globalTextShadow; }
    public void setGlobalTextShadow(boolean v) { globalTextShadow = v; }
    public int getTabBarHeight() { return tabBarHeight; }
    /**
     * Kept in 12..28; for example, 10 becomes 12 and 40 becomes 28.
     */
    public void setTabBarHeight(int v) { tabBarHeight = Math.max(12, Math.min(28, v)); }
    public float getTabbedHudX() { return tabbedHudX; }
    public void setTabbedHudX(float v) { tabbedHudX = v; }
    public float getTabbedHudY() { return tabbedHudY; }
    public void setTabbedHudY(float v) { tabbedHudY = v; }
    public int getTabbedHudWidth() { return tabbedHudWidth; }
    /**
     * Only a lower bound applies: widths below 100 become 100 and larger values pass unchanged;
     * the height setter below works the same way with 50.
     */
    public void setTabbedHudWidth(int v) { tabbedHudWidth = Math.max(100, v); }
    public int getTabbedHudHeight() { return tabbedHudHeight; }
    public void setTabbedHudHeight(int v) { tabbedHudHeight = Math.max(50, v); }
    /**
     * Both coordinates must be 0 or more; the default -1 on either one counts as no saved
     * position.
     */
    public boolean hasCustomTabbedHudPosition() { return tabbedHudX >= 0f && tabbedHudY >= 0f; }
}
