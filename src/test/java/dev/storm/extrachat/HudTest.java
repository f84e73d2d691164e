/*
 * Renders frames and checks the text the HUD draws: the separate-window and tabbed layouts, the
 * three hide modes and the visibility switch, wrapping and scroll clamping in a narrow window, and
 * the title of a minimized tab. Messages enter through TestHost.chat and are routed by the tab
 * rules. TestHost.texts then gives every drawn string of one frame, in draw order, to compare
 * against.
 */
package dev.storm.extrachat;

import static dev.storm.extrachat.TestHost.config;
import static dev.storm.extrachat.TestHost.rule;
import static dev.storm.extrachat.TestHost.tab;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.storm.extrachat.config.ChatTab;

import java.nio.file.Path;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HudTest {
    @TempDir Path dir;

    /**
     * Shared tabs for these tests: Trade claims messages containing "sell", and Party claims those
     * starting with "[P]".
     */
    static final String TWO_TABS = tab("Trade", "", rule("CONTAINS", "sell"))
            + "," + tab("Party", "", rule("STARTS_WITH", "[P]"));

    @Test
    void separateWindowsDrawEachTabWithItsMessagesAndArrivalTime() throws Exception {
        TestHost.start(dir, config("", TWO_TABS));
        // Reading the clock before and after chatting lets the minute roll over between messages,
        // so a timestamp may match either value.
        String before = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
        TestHost.chat("sell wood");
        TestHost.chat("[P] hi");
        String after = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
        List<String> texts = TestHost.texts();
        // Timestamps are drawn as separate "[HH:mm] " pieces. Dropping them leaves the titles and
        // messages in draw order.
        assertEquals(List.of("▼ Trade", "sell wood", "▼ Party", "[P] hi"),
                texts.stream().filter(t -> !t.startsWith("[" + before) && !t.startsWith("[" + after)).toList());
        // Exactly one timestamp piece is drawn per message.
        assertEquals(2, texts.stream().filter(t -> t.equals("[" + before + "] ") || t.equals("[" + after + "] ")).count());
    }

    @Test
    void tabbedPanelDrawsTheBarAndOnlyTheActiveTab() throws Exception {
        // activeTabIndex 1 selects Party, and showTimestamp false removes the time pieces so the
        // list can be matched exactly. The bar draws the plain tab names without the ▼ marker.
        TestHost.start(dir, config("\"hudLayoutMode\": \"TABBED\", \"showTimestamp\": false, \"activeTabIndex\": 1, ", TWO_TABS));
        TestHost.chat("sell wood");
        TestHost.chat("[P] hi");
        assertEquals(List.of("Trade", "Party", "[P] hi"), TestHost.texts());
    }

    @Test
    void hideModesAndTheHudSwitch() throws Exception {
        Minecraft mc = TestHost.start(dir, config("\"hudHideMode\": 1, \"showTimestamp\": false, ", TWO_TABS));
        TestHost.chat("[P] hi");
        mc.gui.setScreen(new ChatScreen(""));
        assertFalse(TestHost.texts().contains("[P] hi"), "mode 1 hides while chatting");
        // An anonymous plain Screen serves as any screen other than chat.
        mc.gui.setScreen(new Screen(Component.literal("Other")) {});
        assertTrue(TestHost.texts().contains("[P] hi"), "mode 1 shows over other screens");
        ExtraChatMod.getConfig().setHudHideMode(2);
        assertFalse(TestHost.texts().contains("[P] hi"), "mode 2 hides over any screen");
        // Mode is reset to 0 before chat is reopened, so mode 0 is checked while chatting.
        ExtraChatMod.getConfig().setHudHideMode(0);
        mc.gui.setScreen(new ChatScreen(""));
        assertTrue(TestHost.texts().contains("[P] hi"), "mode 0 always shows");
        // Turning hudVisible off hides the HUD even under mode 0.
        ExtraChatMod.getConfig().setHudVisible(false);
        assertFalse(TestHost.texts().contains("[P] hi"));
    }

    @Test
    void longMessagesWrapScrollAndAMinimizedTabShowsOnlyItsTitle() throws Exception {
        // A 120x60 window holds three wrapped lines of about two words each.
        TestHost.start(dir, config("", tab("Narrow", "\"hudWidth\": 120, \"hudHeight\": 60, ", rule("CONTAINS", "word"))));
        TestHost.chat("word ".repeat(12).trim());
        // Six wrapped lines, three fit: the newest three show, and only the first line has a timestamp.
        assertEquals(List.of("▼ Narrow", "word word", "word word", "word word"), TestHost.texts());
        ChatTab tab = ExtraChatMod.getConfig().getTabs().get(0);
        // The offset of 10 is more than the history allows. Six lines with three visible clamp it
        // to 3.
        tab.setScrollOffset(10);
        List<String> texts = TestHost.texts();
        // At the oldest position the first wrapped line is visible, so its timestamp piece is
        // drawn right after the title.
        assertTrue(texts.get(1).startsWith("["), texts.toString());
        assertEquals(3, tab.getScrollOffset(), "scrolling stops at the oldest line");
        // A minimized tab switches its marker to ▶ and drops its body.
        tab.setMinimized(true);
        assertEquals(List.of("▶ Narrow"), TestHost.texts());
    }
}
