/*
 * Drives the mouse handler while a chat screen is open over a two-tab HUD, and checks which clicks
 * and scrolls the HUD takes and which pass through to the chat screen. openChat fills "Low" with
 * thirty lines and "High" with one. It then installs a ChatScreen subclass that records every
 * click and counts every scroll. An empty chatClicks list or a zero chatScrolls therefore means
 * the HUD consumed the event. Coordinates are GUI pixels on the layout described in openChat.
 */
package dev.storm.extrachat;

import static dev.storm.extrachat.TestHost.config;
import static dev.storm.extrachat.TestHost.rule;
import static dev.storm.extrachat.RoutingTest.stored;
import static dev.storm.extrachat.TestHost.tab;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.storm.extrachat.config.ChatTab;
import dev.storm.extrachat.config.HudLayoutMode;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.input.MouseButtonEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Clicks and scrolls through the host's mouse handling while the chat screen is open. */
class HudMouseTest {
    @TempDir Path dir;
    Minecraft mc;
    final List<MouseButtonEvent> chatClicks = new ArrayList<>();
    int chatScrolls;

    @BeforeEach
    void openChat() throws Exception {
        // Default windows on the 640x360 GUI: "Low" at y 184 and "High" at y 58, 280 wide, titles 13 high.
        mc = TestHost.start(dir, config("\"hudHideMode\": 0, ", tab("Low", "", rule("STARTS_WITH", "l")),
                tab("High", "", rule("STARTS_WITH", "h"))));
        // Thirty lines give "Low" more history than its window shows, so the scroll test has room
        // to move.
        for (int i = 0; i < 30; i++) TestHost.chat("l" + i);
        TestHost.chat("h1");
        // Both overrides return true, so events that fall through are only recorded and have no
        // other effect.
        mc.gui.setScreen(new ChatScreen("") {
            @Override
            public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
                chatClicks.add(event);
                return true;
            }

            @Override
            public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
                chatScrolls++;
                return true;
            }
        });
    }

    List<ChatTab> tabs() { return ExtraChatMod.getConfig().getTabs(); }

    @Test
    void titleStripLeftClickMinimizesAndRightClickClears() {
        // y 190 lies in Low's title strip (184 to 197), and button 0 is the left button.
        mc.mouseHandler.click(50, 190, 0);
        assertTrue(tabs().get(0).isMinimized());
        // y 64 lies in High's title strip (58 to 71), and button 1 is the right button, which
        // empties High's stored messages.
        mc.mouseHandler.click(50, 64, 1);
        assertEquals(List.of(), stored("High"));
        // The right-click also makes High, index 1, the active tab.
        assertEquals(1, ExtraChatMod.getConfig().getActiveTabIndex());
        assertEquals(List.of(), chatClicks);
    }

    @Test
    void tabBarClickSwitchesTab() {
        ExtraChatMod.getConfig().setHudLayoutMode(HudLayoutMode.TABBED);
        // The bar sits at y 190, two tabs of 140 px from x 4.
        mc.mouseHandler.click(160, 195, 0);
        assertEquals(1, ExtraChatMod.getConfig().getActiveTabIndex());
        assertEquals(List.of(), chatClicks);
        // Four tabs share a 100 px bar, so the last one still lies on it.
        tabs().add(new ChatTab("Third"));
        tabs().add(new ChatTab("Fourth"));
        ExtraChatMod.getConfig().setTabbedHudWidth(100);
        // Four tabs on a 100 px bar from x 4 are 25 px each (4, 29, 54, 79 to 104), so x 100 falls
        // in the fourth, index 3.
        mc.mouseHandler.click(100, 195, 0);
        assertEquals(3, ExtraChatMod.getConfig().getActiveTabIndex());
    }

    @Test
    void wheelUpOverAPanelShowsOlderLines() {
        // y 250 is inside Low's body (184 to 304). Three steps up and one down leave an offset of
        // 2, while High is untouched.
        mc.mouseHandler.scroll(50, 250, 3);
        mc.mouseHandler.scroll(50, 250, -1);
        assertEquals(2, tabs().get(0).getScrollOffset());
        assertEquals(0, tabs().get(1).getScrollOffset());
        List<String> texts = TestHost.texts();
        // An offset of 2 hides the two newest lines, l29 and l28, leaving l27 as the newest line
        // drawn.
        assertTrue(texts.contains("l27") && !texts.contains("l28"), texts.toString());
    }

    @Test
    void clickOnATitleDrawnPulledOnScreenMinimizes() {
        // At 0.8/0.95 "High" would reach past the screen, so it is drawn at 360,240.
        tabs().get(1).setHudX(0.8f);
        tabs().get(1).setHudY(0.95f);
        mc.mouseHandler.click(400, 245, 0);
        assertTrue(tabs().get(1).isMinimized());
    }

    @Test
    void clickAwayOrOnAHiddenHudReachesTheChatScreen() {
        // 500,20 is outside both windows: High ends at x 284 and starts at y 58.
        mc.mouseHandler.click(500, 20, 0);
        assertEquals(1, chatClicks.size());
        // Mode 1 hides the HUD while chatting, so the same title click now reaches the chat screen
        // and minimizes nothing.
        ExtraChatMod.getConfig().setHudHideMode(1);
        mc.mouseHandler.click(50, 190, 0);
        assertEquals(2, chatClicks.size());
        assertFalse(tabs().get(0).isMinimized());
        // The scroll reaches the chat screen as one event, whatever its amount, and Low's offset
        // stays 0.
        mc.mouseHandler.scroll(50, 250, 2);
        assertEquals(1, chatScrolls);
        assertEquals(0, tabs().get(0).getScrollOffset());
    }
}
