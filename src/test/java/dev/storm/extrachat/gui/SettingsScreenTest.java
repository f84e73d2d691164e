/*
 * Drives the general settings screen end to end. Each test opens the config screen on its own
 * folder, presses Settings, then clicks buttons by their current label, captures key combinations
 * and fills fields. It then checks the live config, the drawn labels and texts, and the saved
 * JSON. A toggle's label shows its present state, so clicking "Timestamps: ✓" turns timestamps
 * off. Tab 'B' is given CTRL + K (GLFW key 75, modifier 2) as its own shortcut so that the
 * conflict check has something to hit.
 */
package dev.storm.extrachat.gui;

import static dev.storm.extrachat.TestHost.click;
import static dev.storm.extrachat.TestHost.fill;
import static dev.storm.extrachat.TestHost.tab;
import static dev.storm.extrachat.TestHost.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.storm.extrachat.ExtraChatMod;
import dev.storm.extrachat.TestHost;
import dev.storm.extrachat.config.ChatFilterConfig;
import dev.storm.extrachat.config.HudLayoutMode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** General settings from the config screen's Settings button. */
class SettingsScreenTest {
    /**
     * JUnit gives each test a new empty folder, so the extrachat.json saved under its config
     * folder never carries over between tests.
     */
    @TempDir Path dir;

    Minecraft open() throws Exception {
        Minecraft mc = ConfigScreenTest.open(dir, null, tab("B", "\"shortcutKey\": 75, \"shortcutModifiers\": 2, "));
        click("⚙ Settings");
        return mc;
    }

    /**
     * Clicking the binding's button starts the capture. The modifier, if any, is held only around
     * the key press so that the captured combination includes it; a null modifier records a bare
     * key.
     */
    void capture(String button, String modifier, String key) throws Exception {
        click(button);
        if (modifier != null) TestHost.keyDown(modifier);
        TestHost.press(key);
        if (modifier != null) TestHost.keyUp(modifier);
    }

    @Test
    void changeEverythingApplyThenSaveAndClose() throws Exception {
        Minecraft mc = open();
        click("HUD layout: Separate windows (classic)");
        click("HUD enabled: ✓");
        // Two clicks cycle the visibility mode from Hide in chat through Hide on screens to the
        // mode stored as 0.
        click("HUD visibility: Hide in chat");
        click("HUD visibility: Hide on screens");
        click("Timestamps: ✓");
        click("Global text shadow: ✗");
        // The labels give the defaults: next tab on ALT + C and minimize on M. The minimize
        // capture holds shift, yet only X is kept.
        capture("Next tab: [ALT + C]", "ctrl", "n");
        capture("Minimize active tab: [M]", "shift", "x");
        fill((EditBox) widget("History"), "500");
        fill((EditBox) widget("Tab bar height"), "20");
        // Apply updates the config and the file but keeps the settings screen open, so the edits
        // that follow still start from here.
        click("Apply");
        assertInstanceOf(SettingsScreen.class, mc.gui.screen());
        ChatFilterConfig cfg = ExtraChatMod.getConfig();
        assertEquals(HudLayoutMode.TABBED, cfg.getHudLayoutMode());
        assertFalse(cfg.isHudVisible());
        assertEquals(0, cfg.getHudHideMode());
        assertFalse(cfg.isShowTimestamp());
        assertTrue(cfg.isGlobalTextShadow());
        assertEquals(GLFW.GLFW_KEY_N, cfg.getKeybindNextTab());
        assertEquals(GLFW.GLFW_MOD_CONTROL, cfg.getKeybindNextTabModifiers());
        assertEquals(GLFW.GLFW_KEY_X, cfg.getKeybindMinimizeActiveTab());
        assertTrue(TestHost.labels().contains("Minimize active tab: [X]"), "clear and minimize keep no modifiers");
        assertEquals(500, cfg.getMaxMessagesPerTab());
        assertEquals(20, cfg.getTabBarHeight());
        // Reading the file checks that Apply also wrote to disk, not only into memory.
        assertTrue(Files.readString(dir.resolve("config/extrachat.json")).contains("\"maxMessagesPerTab\": 500"));

        // Timestamps are off after Apply, so this click turns them back on. The check below reads
        // the change through the cfg reference taken after Apply.
        click("Timestamps: ✗");
        click("Save & Close");
        assertInstanceOf(ExtraChatConfigScreen.class, mc.gui.screen());
        assertTrue(cfg.isShowTimestamp());
    }

    @Test
    void undoDefaultsResetKeysAndCancel() throws Exception {
        Minecraft mc = open();
        // Three undoable steps follow: the timestamp toggle, the key capture and Defaults, hence
        // the count of 3.
        click("Timestamps: ✓");
        capture("Clear active tab: [DELETE]", null, "z");
        click("Defaults");
        assertTrue(TestHost.labels().contains("Timestamps: ✓"));
        assertTrue(TestHost.texts().contains("Undo available (3)"));
        // One Undo reverts only Defaults, which brings back both earlier edits.
        click("Undo");
        assertTrue(TestHost.labels().containsAll(List.of("Timestamps: ✗", "Clear active tab: [Z]")));
        // Reset keys is itself undoable. The first Undo restores Z, and the second undoes the
        // original capture and returns DELETE.
        click("Reset keys");
        assertTrue(TestHost.labels().contains("Clear active tab: [DELETE]"));
        click("Undo");
        assertTrue(TestHost.labels().contains("Clear active tab: [Z]"));
        click("Undo");
        assertTrue(TestHost.labels().contains("Clear active tab: [DELETE]"));
        // Cancel leaves without applying, so the stored timestamp setting keeps its starting
        // value.
        click("Cancel");
        assertInstanceOf(ExtraChatConfigScreen.class, mc.gui.screen());
        assertTrue(ExtraChatMod.getConfig().isShowTimestamp());
    }

    @Test
    void captureEscapeAndConflictWarnings() throws Exception {
        Minecraft mc = open();
        // Escape during a capture ends just the capture: the screen stays and the binding keeps
        // ALT + SHIFT + C.
        click("Previous tab: [ALT + SHIFT + C]");
        TestHost.press("Escape");
        assertInstanceOf(SettingsScreen.class, mc.gui.screen(), "Escape only ends the capture");
        assertTrue(TestHost.labels().contains("Previous tab: [ALT + SHIFT + C]"));
        // Giving previous tab the next-tab combination raises a warning rather than refusing the
        // key.
        capture("Previous tab: [ALT + SHIFT + C]", "alt", "c");
        assertTrue(TestHost.texts().contains("Shortcut conflict: Next tab and Previous tab both use ALT + C"));
        // CTRL + K is tab 'B''s own shortcut, so the general binding now clashes with a tab.
        capture("Next tab: [ALT + C]", "ctrl", "k");
        assertTrue(TestHost.texts().contains("Shortcut conflict with tab 'B': CTRL + K"));
        // With no capture running, Escape leaves the screen without applying, so next tab still
        // uses C.
        TestHost.press("Escape");
        assertInstanceOf(ExtraChatConfigScreen.class, mc.gui.screen());
        assertEquals(GLFW.GLFW_KEY_C, ExtraChatMod.getConfig().getKeybindNextTab());
    }
}
