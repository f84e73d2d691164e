/*
 * Drags boxes on the HUD position screen, opened from the config screen's HUD Pos button, and
 * checks the sizes shown and saved, the minimum sizes, Reset All and Reset Panel, and that windows
 * without a stored place are boxed where the HUD draws them. drag presses, moves and releases the
 * left button, passing the total movement as the drag delta. Separate-window changes reach the
 * config at Save & Close. Tabbed-panel changes are on the config and on disk after Done.
 */
package dev.storm.extrachat.gui;

import static dev.storm.extrachat.TestHost.click;
import static dev.storm.extrachat.TestHost.tab;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.storm.extrachat.ExtraChatMod;
import dev.storm.extrachat.TestHost;
import dev.storm.extrachat.config.ChatFilterConfig;
import dev.storm.extrachat.config.ChatTab;
import dev.storm.extrachat.config.HudLayoutMode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The HUD position screen from the config screen's HUD Pos button, on the 640x360 GUI. */
class HudPositionScreenTest {
    @TempDir Path dir;

    void drag(Minecraft mc, int fromX, int fromY, int toX, int toY) {
        mc.mouseHandler.click(fromX, fromY, 0);
        mc.mouseHandler.drag(toX, toY, 0, toX - fromX, toY - fromY);
        mc.mouseHandler.release(toX, toY, 0);
    }

    @Test
    void separateWindowsMoveResizeAndDone() throws Exception {
        Minecraft mc = ConfigScreenTest.open(dir, new Screen(Component.literal("Mods")) {}, tab("A", ""), tab("B", ""));
        click("HUD Pos");
        // A's box starts at 4,184 and B's at 4,58, both 280x120.
        drag(mc, 50, 188, 150, 148);
        // 280,174 is at B's lower-right corner (B spans 4 to 284 across and 58 to 178 down).
        // Dragging it by +50,+30 resizes B to 330x150.
        drag(mc, 280, 174, 330, 204);
        assertTrue(TestHost.texts().contains("330×150"));
        // Dragging the corner to 0,0 would leave no size. The box stops at 100x50.
        drag(mc, 330, 204, 0, 0);
        assertTrue(TestHost.texts().contains("100×50"), "not below the minimum");
        click("Done");
        click("Save & Close");
        ChatTab a = ExtraChatMod.getConfig().getTabs().get(0), b = ExtraChatMod.getConfig().getTabs().get(1);
        assertEquals(104 / 640f, a.getHudX());
        assertEquals(144 / 360f, a.getHudY());
        // A was only moved, so it keeps its 280 width.
        assertEquals(280, a.getHudWidth());
        assertEquals(120, b.getHudWidth(), "a tab window keeps its own 120 px floor");
        // The saved B is 120x60, not the 100x50 that the box showed.
        assertEquals(60, b.getHudHeight());

        // A new config screen with no parent starts from the saved config.
        mc.gui.setScreen(new ExtraChatConfigScreen(null));
        click("HUD Pos");
        click("Reset All");
        assertTrue(TestHost.texts().contains("280×120"));
        TestHost.press("Escape");
        click("Save & Close");
        // After Reset All, A's saved hudX is −1, even though Escape left the position screen
        // without Done.
        assertEquals(-1f, ExtraChatMod.getConfig().getTabs().get(0).getHudX(), "Reset All writes at once");
    }

    /**
     * The y of each window title in one rendered frame, in draw order.
     */
    static List<Integer> titleYs(Minecraft mc) {
        return mc.renderFrame().texts.stream().filter(t -> t.text().startsWith("▼ ")).map(GuiGraphicsExtractor.Text::y).toList();
    }

    @Test
    void windowsWithoutAPlaceAreBoxedWhereTheHudDrawsThem() throws Exception {
        Minecraft mc = ConfigScreenTest.open(dir, null, tab("A", ""), tab("B", ""));
        // Title positions drawn before the position screen is opened, with no stored placement.
        List<Integer> drawn = titleYs(mc);
        click("HUD Pos");
        click("Done");
        click("Save & Close");
        // Opening the screen and pressing Done without dragging leaves the windows where they were
        // drawn.
        assertEquals(drawn, titleYs(mc));
        mc.gui.setScreen(new ExtraChatConfigScreen(null));
        click("HUD Pos");
        click("Reset All");
        click("Done");
        click("Save & Close");
        // After Reset All, the windows also stay where the HUD first drew them.
        assertEquals(drawn, titleYs(mc));
    }

    @Test
    void tabbedPanelMovesAndResets() throws Exception {
        Minecraft mc = ConfigScreenTest.open(dir, null, tab("A", ""));
        ChatFilterConfig cfg = ExtraChatMod.getConfig();
        cfg.setHudLayoutMode(HudLayoutMode.TABBED);
        click("HUD Pos");
        // In tabbed mode the screen shows one box for the panel.
        assertTrue(TestHost.texts().contains("Single Tabbed Panel"));
        // The panel starts at 4,190.
        drag(mc, 50, 195, 250, 100);
        click("Done");
        assertEquals(204 / 640f, cfg.getTabbedHudX());
        assertEquals(95 / 360f, cfg.getTabbedHudY());
        // Done writes the panel position to disk before any Save & Close.
        assertTrue(Files.readString(dir.resolve("config/extrachat.json")).contains("\"tabbedHudY\": " + 95 / 360f));

        click("HUD Pos");
        click("Reset Panel");
        click("Done");
        // Reset Panel restores x 4 and a width of 280.
        assertEquals(4 / 640f, cfg.getTabbedHudX());
        assertEquals(280, cfg.getTabbedHudWidth());
    }
}
