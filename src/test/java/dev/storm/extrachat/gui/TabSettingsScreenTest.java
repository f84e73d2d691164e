/*
 * Covers the tab settings screen opened from the first tab's editor, together with its Appearance
 * and server-list screens. Tab 'A' is the one edited, while tab 'B' carries CTRL + K (key 75,
 * modifier 2) so that shortcut conflicts can arise. Each test changes values through clicks, typed
 * text and raw mouse input. It then backs out level by level with saveAll, since the tab reaches
 * the stored config only when the config screen's Save & Close runs.
 */
package dev.storm.extrachat.gui;

import static dev.storm.extrachat.TestHost.click;
import static dev.storm.extrachat.TestHost.fill;
import static dev.storm.extrachat.TestHost.rule;
import static dev.storm.extrachat.TestHost.tab;
import static dev.storm.extrachat.TestHost.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.storm.extrachat.ExtraChatMod;
import dev.storm.extrachat.TestHost;
import dev.storm.extrachat.config.ChatTab;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tab settings, appearance and servers, reached from the tab editor of the first tab. */
class TabSettingsScreenTest {
    @TempDir Path dir;

    Minecraft openSettings() throws Exception {
        Minecraft mc = ConfigScreenTest.open(dir, new Screen(Component.literal("Mods")) {},
                tab("A", "", rule("CONTAINS", "a")), tab("B", "\"shortcutKey\": 75, \"shortcutModifiers\": 2, "));
        click("Edit");
        click("Tab Settings");
        assertInstanceOf(TabSettingsScreen.class, mc.gui.screen());
        return mc;
    }

    /** Leaves the settings screens through Back, Save and Save & Close, and returns the saved first tab. */
    ChatTab saveAll() {
        click("Back");
        click("Save");
        click("Save & Close");
        return ExtraChatMod.getConfig().getTabs().get(0);
    }

    /**
     * Unlike the general settings helper, this one requires a modifier. The label must match the
     * shortcut currently shown, or the click finds no button.
     */
    void capture(String current, String modifier, String key) throws Exception {
        click("Tab shortcut: [" + current + "]");
        TestHost.keyDown(modifier);
        TestHost.press(key);
        TestHost.keyUp(modifier);
    }

    @Test
    void shortcutCaptureConflictsAndClear() throws Exception {
        openSettings();
        // While the capture runs, the button label switches to a prompt.
        click("Tab shortcut: [UNASSIGNED]");
        assertTrue(TestHost.labels().contains("Tab shortcut: Press a key combination..."));
        TestHost.press("Escape");
        assertInstanceOf(TabSettingsScreen.class, Minecraft.getInstance().gui.screen(), "Escape only ends the capture");

        // ALT + C is the default next-tab binding, so this tab shortcut clashes with a general
        // one.
        capture("UNASSIGNED", "alt", "c");
        assertTrue(TestHost.texts().contains("Shortcut conflict with a general tab shortcut."));
        // CTRL + K is tab 'B''s shortcut, and the label shows it was taken despite the warning.
        capture("ALT + C", "ctrl", "k");
        assertTrue(TestHost.labels().contains("Tab shortcut: [CTRL + K]"));
        assertTrue(TestHost.texts().contains("Shortcut conflict with tab 'B'."));
        // Clear unassigns the shortcut and removes the conflict text.
        click("Clear");
        assertFalse(TestHost.texts().stream().anyMatch(t -> t.startsWith("Shortcut conflict")));
        capture("UNASSIGNED", "ctrl", "j");
        ChatTab saved = saveAll();
        // 74 and 2 are the GLFW codes for J and the control modifier.
        assertEquals(74, saved.getShortcutKey());
        assertEquals(2, saved.getShortcutModifiers());
    }

    @Test
    void appearanceEditsTheTabInPlace() throws Exception {
        Minecraft mc = openSettings();
        click("Appearance");
        // The colour swatch is at 295,38; its popup opens below it with the hue ring around 385,136.
        mc.mouseHandler.click(320, 48, 0);
        TestHost.texts();
        // This point is about 58 px right of the ring centre at 385,136; the asserts only require
        // full red and blue below 0x80.
        mc.mouseHandler.click(443, 136, 0);
        mc.mouseHandler.click(320, 48, 0);
        // The opacity slider runs from x 170 to 470 at y 82.
        mc.mouseHandler.click(320, 88, 0);
        // Dragging 280 px right reaches x 600, past the 470 end, so opacity clamps to 255.
        mc.mouseHandler.drag(600, 88, 0, 280, 0);
        mc.mouseHandler.release(600, 88, 0);
        // This drag follows the release, and the 255/255 check shows it no longer moves the
        // slider.
        mc.mouseHandler.drag(170, 88, 0, -430, 0);
        click("Show border: ✓");
        click("Show title: ✓");
        // The labels show the current state: the shadow source becomes per-tab, then the tab's own
        // shadow is switched on.
        click("Text shadow source: Global");
        click("Tab text shadow: ✗");
        // The three unlabelled boxes are read back as line height, inner padding and title height.
        fill((EditBox) widget("", 0), "15");
        // The typed x does not change the stored 15.
        TestHost.type("x");
        fill((EditBox) widget("", 1), "7");
        // The 99 does not survive: the saved title height is 28.
        fill((EditBox) widget("", 2), "99");
        assertTrue(TestHost.texts().contains("255/255"));
        // This Back leaves Appearance; saveAll then backs out of tab settings.
        click("Back");

        ChatTab saved = saveAll();
        // Red channel of the saved colour; the hex string is the failure message.
        assertEquals(0xFF, (saved.getColor() >> 16) & 0xFF, Integer.toHexString(saved.getColor()));
        assertTrue((saved.getColor() & 0xFF) < 0x80, Integer.toHexString(saved.getColor()));
        assertEquals(255, saved.getHudOpacity());
        assertFalse(saved.isShowBorder());
        assertFalse(saved.isShowTitle());
        assertFalse(saved.isUseGlobalTextShadow());
        assertTrue(saved.isTextShadow());
        assertEquals(15, saved.getLineHeight());
        assertEquals(7, saved.getInnerPadding());
        assertEquals(28, saved.getTitleHeight());
    }

    @Test
    void serverListEditsApplyOrCancel() throws Exception {
        openSettings();
        // The button opens the server list, and turning Server-specific on makes the saved tab
        // server-restricted.
        click("Servers: active everywhere");
        click("Server-specific: ✗");
        // The blank entry and the upper-case repeat are not kept; the trace below only holds if
        // the list starts as [first, fourth].
        for (String address : List.of("play.example.net", "  ", "PLAY.example.net", "hub.example.net")) {
            fill((EditBox) widget("IP address"), address);
            click("Add server");
        }
        assertTrue(TestHost.texts().containsAll(List.of("play.example.net", "hub.example.net")));
        // Starting from [first, fourth], the down, up and down moves give [fourth, first].
        // Removing row 1 and adding the new entry then leaves [fourth, new].
        click(widget("↓", 0));
        click(widget("↑", 1));
        click(widget("↓", 0));
        click(widget("✕", 1));
        fill((EditBox) widget("IP address"), "mini.example.net");
        click("Add server");
        // Apply commits the list to the tab and returns, so the button reports 2 configured.
        click("Apply");
        assertTrue(TestHost.labels().contains("Servers: 2 configured"));

        click("Servers: 2 configured");
        click("Clear all");
        click("Server-specific: ✓");
        // Cancel discards Clear all and the Server-specific toggle, which leaves the applied list.
        click("Cancel");
        ChatTab saved = saveAll();
        assertTrue(saved.isServerRestricted());
        assertEquals(List.of("hub.example.net", "mini.example.net"), saved.getServerAddresses());
    }
}
