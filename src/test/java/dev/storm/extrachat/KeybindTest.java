/*
 * Sends real key events to the game window through TestHost.press, keyDown and keyUp, which tick
 * the client, and checks the bindings. H toggles the HUD, Alt+C and Alt+Shift+C cycle the active
 * tab, Delete clears and M minimizes the active tab, and a tab's own shortcut activates it.
 * startWithThreeTabs builds tabs A, B and C with one stored message each, and gives C a Ctrl+K
 * shortcut.
 */
package dev.storm.extrachat;

import static dev.storm.extrachat.TestHost.config;
import static dev.storm.extrachat.TestHost.rule;
import static dev.storm.extrachat.RoutingTest.stored;
import static dev.storm.extrachat.TestHost.tab;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.storm.extrachat.config.ChatFilterConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Real key presses on the game window, read by the mod at the end of each client tick. */
class KeybindTest {
    @TempDir Path dir;

    ChatFilterConfig startWithThreeTabs() throws Exception {
        // shortcutKey 75 with shortcutModifiers 2 is K with Ctrl in GLFW codes, as the presses in
        // tabShortcutActivatesItsTab show.
        TestHost.start(dir, config("", tab("A", "", rule("STARTS_WITH", "a")), tab("B", "", rule("STARTS_WITH", "b")),
                tab("C", "\"shortcutKey\": 75, \"shortcutModifiers\": 2, ", rule("STARTS_WITH", "c"))));
        // One message per tab lets a clear be checked against its neighbours.
        for (String m : List.of("a1", "b1", "c1")) TestHost.chat(m);
        return ExtraChatMod.getConfig();
    }

    @Test
    void toggleKeySwitchesTheHudAndSaves() throws Exception {
        Minecraft mc = TestHost.start(dir, null);
        TestHost.press("h");
        assertFalse(ExtraChatMod.getConfig().isHudVisible());
        // The toggle is saved to disk at once.
        assertTrue(Files.readString(dir.resolve("config/extrachat.json")).contains("\"hudVisible\": false"));
        TestHost.press("h");
        assertTrue(ExtraChatMod.getConfig().isHudVisible());

        // With the chat screen open, the key goes to the screen and the binding does not fire.
        mc.gui.setScreen(new ChatScreen(""));
        TestHost.press("h");
        assertTrue(ExtraChatMod.getConfig().isHudVisible(), "keys typed into a screen are not bindings");
    }

    @Test
    void heldKeyFiresOnce() throws Exception {
        TestHost.start(dir, null);
        // keyDown already ticks while the key is held, and two more ticks follow. The HUD still
        // ends hidden, so only one toggle fired.
        TestHost.keyDown("h");
        Minecraft.getInstance().tick();
        Minecraft.getInstance().tick();
        TestHost.keyUp("h");
        assertFalse(ExtraChatMod.getConfig().isHudVisible());
    }

    @Test
    void altCAndAltShiftCMoveTheActiveTabBothWays() throws Exception {
        ChatFilterConfig cfg = startWithThreeTabs();
        // From index 0, next goes to 1. Previous from 1 returns to 0, and previous from 0 wraps to
        // the last index, 2.
        TestHost.press("alt+c");
        assertEquals(1, cfg.getActiveTabIndex());
        TestHost.press("alt+shift+c");
        assertEquals(0, cfg.getActiveTabIndex());
        TestHost.press("alt+shift+c");
        assertEquals(2, cfg.getActiveTabIndex());
        TestHost.press("c");
        assertEquals(2, cfg.getActiveTabIndex(), "C without Alt is no binding");
    }

    @Test
    void deleteClearsAndMMinimizesTheActiveTab() throws Exception {
        ChatFilterConfig cfg = startWithThreeTabs();
        cfg.setActiveTabIndex(1);
        // Delete empties only the active tab B, and A keeps a1.
        TestHost.press("Delete");
        assertEquals(List.of(), stored("B"));
        assertEquals(List.of("a1"), stored("A"));
        TestHost.press("m");
        assertTrue(cfg.getTabs().get(1).isMinimized());
        assertFalse(cfg.getTabs().get(0).isMinimized());
    }

    @Test
    void tabShortcutActivatesItsTab() throws Exception {
        ChatFilterConfig cfg = startWithThreeTabs();
        // Plain K does not match, because C's stored modifiers require Ctrl.
        TestHost.press("k");
        assertEquals(0, cfg.getActiveTabIndex(), "the shortcut needs its Ctrl");
        TestHost.press("ctrl+k");
        assertEquals(2, cfg.getActiveTabIndex());
    }
}
