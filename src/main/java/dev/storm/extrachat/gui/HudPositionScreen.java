/*
 * Lets the user move and resize the chat HUD panels on a full-screen canvas, working on pixel
 * copies of their positions and sizes held in four parallel arrays. init reads stored X and Y as
 * fractions of the screen size and turns them into pixels, then clamps each panel. mouseClicked
 * picks the topmost panel under the pointer and decides between resizing and moving. mouseDragged
 * rewrites that panel's entry and clamps it again, and mouseReleased ends the drag. Done turns the
 * pixels back into fractions and writes them to the config or to each tab before returning to the
 * parent screen.
 */
package dev.storm.extrachat.gui;

import dev.storm.extrachat.ExtraChatMod;
import dev.storm.extrachat.config.ChatFilterConfig;
import dev.storm.extrachat.config.ChatTab;
import dev.storm.extrachat.config.HudLayoutMode;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Full-screen editor for the chat HUD windows. Drag top bars to move;
 * drag bottom-right handles to resize. Applies on Done.
 */
@Environment(EnvType.CLIENT)
public class HudPositionScreen extends Screen {

    private final Screen parent;
    private final List<ChatTab> tabs;
    private final int focusedIndex;
    private final boolean tabbedMode;
    /**
     * Left, top, width and height of each panel in screen pixels. There is one entry in tabbed
     * mode and one per tab otherwise, so index i matches tabs.get(i) only in separate-window mode.
     */
    private final int[] bx, by, bw, bh;

    /**
     * -1 means no drag is in progress. Any other value is the index of the panel being dragged.
     */
    private int draggingTab = -1;
    private boolean dragResize;
    /**
     * Offset between the pointer and the grabbed corner: the top-left corner when moving, the
     * bottom-right corner when resizing. It is kept so the panel does not jump to the pointer when
     * a drag starts.
     */
    private int dragOX, dragOY;

    private static final int HANDLE = 10;
    private static final int TITLE_H = 14;
    private static final int MIN_W = 100;
    private static final int MIN_H = 50;

    public HudPositionScreen(Screen parent, List<ChatTab> tabs, int focusedIndex) {
        super(Component.literal("HUD Position & Size"));
        this.parent = parent;
        this.tabs = tabs;
        this.focusedIndex = focusedIndex;
        // The layout mode is read only once, here, and it fixes the array length, so every later
        // loop over the arrays uses the same count.
        this.tabbedMode = ExtraChatMod.getConfig().getHudLayoutMode() == HudLayoutMode.TABBED;
        int count = tabbedMode ? 1 : tabs.size();
        bx = new int[count]; by = new int[count]; bw = new int[count]; bh = new int[count];
    }

    @Override
    protected void init() {
        super.init();
        ChatFilterConfig cfg = ExtraChatMod.getConfig();
        if (tabbedMode) {
            bw[0] = cfg.getTabbedHudWidth();
            bh[0] = cfg.getTabbedHudHeight();
            // Stored coordinates are fractions of the screen, so 0.25 on a 1920-pixel-wide screen
            // gives x = 480. With no custom position, the panel sits 4 px from the left with its
            // bottom 50 px above the screen's bottom edge.
            bx[0] = cfg.hasCustomTabbedHudPosition() ? (int) (cfg.getTabbedHudX() * width) : 4;
            by[0] = cfg.hasCustomTabbedHudPosition()
                    ? (int) (cfg.getTabbedHudY() * height)
                    : height - 50 - bh[0];
            clamp(0);
        } else {
            for (int i = 0; i < tabs.size(); i++) {
                ChatTab t = tabs.get(i);
                bw[i] = t.getHudWidth();
                bh[i] = t.getHudHeight();
                // Default panels stack upward with a 6-px gap. With height 480 and 120-px panels,
                // tab 0's top is 480 - 50 - 126 = 304 and tab 1's top is 480 - 50 - 252 = 178.
                bx[i] = t.hasCustomPosition() ? (int) (t.getHudX() * width) : 4;
                by[i] = t.hasCustomPosition()
                        ? (int) (t.getHudY() * height)
                        : height - 50 - (bh[i] + 6) * (i + 1);
                clamp(i);
            }
        }
        // Buttons are built after the arrays are filled, and the Done button's position depends on
        // the current width.
        buildButtons();
    }

    private void buildButtons() {
        // Clearing first keeps repeated calls from stacking duplicate buttons.
        clearWidgets();

        addRenderableWidget(Button.builder(Component.literal(tabbedMode ? "Reset Panel" : "Reset All"), b -> {
            if (tabbedMode) {
                bx[0] = 4;
                by[0] = height - 50 - 120;
                bw[0] = 280;
                bh[0] = 120;
                clamp(0);
            } else {
                for (int i = 0; i < tabs.size(); i++) {
                    // In separate mode, Reset writes -1 to each tab's stored X and Y at once,
                    // before Done is pressed, and then resets only the working arrays.
                    tabs.get(i).setHudX(-1.0F);
                    tabs.get(i).setHudY(-1.0F);
                    bx[i] = 4;
                    bw[i] = 280;
                    bh[i] = 120;
                    by[i] = height - 50 - (bh[i] + 6) * (i + 1);
                    clamp(i);
                }
            }
        }).bounds(8, 8, 90, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Done"), b -> {
            ChatFilterConfig cfg = ExtraChatMod.getConfig();
            if (tabbedMode) {
                // The cast makes this a float division, so the pixel value becomes a fraction: 480
                // / 1920 = 0.25. Integer division would give 0.
                cfg.setTabbedHudX((float) bx[0] / width);
                cfg.setTabbedHudY((float) by[0] / height);
                cfg.setTabbedHudWidth(bw[0]);
                cfg.setTabbedHudHeight(bh[0]);
                cfg.save();
            } else {
                for (int i = 0; i < tabs.size(); i++) {
                    tabs.get(i).setHudX((float) bx[i] / width);
                    tabs.get(i).setHudY((float) by[i] / height);
                    tabs.get(i).setHudWidth(bw[i]);
                    tabs.get(i).setHudHeight(bh[i]);
                }
            }
            minecraft.gui.setScreen(parent);
        }).bounds(width - 108, 8, 100, 20).build());
    }

    /**
     * Minimum size is enforced before position, because the position bounds use the final width
     * and height. The panel is not shrunk to fit the screen. If bw is wider than the screen, width
     * - bw is negative and x ends up 0. The top is held at 35 or more, below the button row at y 8
     * to 28.
     */
    private void clamp(int i) {
        bw[i] = Math.max(MIN_W, bw[i]);
        bh[i] = Math.max(MIN_H, bh[i]);
        bx[i] = Math.max(0, Math.min(width - bw[i], bx[i]));
        by[i] = Math.max(TITLE_H + 21, Math.min(height - bh[i], by[i]));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX,
                                    int mouseY, float delta) {
        // Panels are drawn after the superclass output, so they appear on top of it.
        super.extractRenderState(gfx, mouseX, mouseY, delta);

        String hint = "Drag title bar to move  \u00b7  Drag \u25E2 to resize";
        gfx.text(font, hint, width / 2 - font.width(hint) / 2, height - 14,
                 0xFFAAAAAA, false);

        int count = tabbedMode ? 1 : tabs.size();
        for (int i = 0; i < count; i++) {
            ChatTab t = tabbedMode ? null : tabs.get(i);
            String name = tabbedMode ? "Single Tabbed Panel" : t.getName();
            int col = tabbedMode ? 0xFFAA2222 : t.getColor();
            // In tabbed mode the single panel is always drawn as focused.
            boolean focused = tabbedMode || i == focusedIndex;

            // Box
            gfx.fill(bx[i] + 2, by[i] + 2, bx[i] + bw[i] + 2, by[i] + bh[i] + 2,
                     0x55000000);
            // The tab colour's alpha is replaced with 0x88, which makes the body translucent. The
            // title bar is fully opaque when focused and 0xCC otherwise.
            gfx.fill(bx[i], by[i], bx[i] + bw[i], by[i] + bh[i],
                     (col & 0x00FFFFFF) | 0x88000000);
            gfx.fill(bx[i], by[i], bx[i] + bw[i], by[i] + TITLE_H,
                     focused ? (col | 0xFF000000)
                             : (col & 0x00FFFFFF) | 0xCC000000);
            gfx.text(font, name, bx[i] + 4, by[i] + 3, 0xFFFFFFFF, false);
            gfx.outline(bx[i], by[i], bw[i], bh[i],
                        focused ? 0xFFFFFFFF : 0xFFAAAAAA);

            // Resize handle
            int hx = bx[i] + bw[i] - HANDLE, hy = by[i] + bh[i] - HANDLE;
            gfx.fill(hx, hy, bx[i] + bw[i], by[i] + bh[i], 0xFFCCCCCC);
            gfx.text(font, "\u25E2", hx + 1, hy + 1, 0xFF333333, false);

            // Size label
            gfx.text(font, bw[i] + "\u00D7" + bh[i],
                     bx[i] + 4, by[i] + TITLE_H + 3, 0xFFAAAAAA, false);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button starts a drag. Other buttons and misses pass through to the
        // superclass so the Reset and Done buttons still work.
        if (event.button() == 0) {
            int mx = (int) event.x(), my = (int) event.y();
            // Iterate reverse so topmost windows get priority
            for (int i = bx.length - 1; i >= 0; i--) {
                int hx = bx[i] + bw[i] - HANDLE, hy = by[i] + bh[i] - HANDLE;
                // Hit bounds use <=, so they include one more pixel on the right and bottom than
                // the filled handle does.
                if (mx >= hx && mx <= bx[i] + bw[i]
                        && my >= hy && my <= by[i] + bh[i]) {
                    draggingTab = i; dragResize = true;
                    // Storing the distance to the bottom-right corner lets mouseDragged add it
                    // back, so the corner follows the pointer exactly.
                    dragOX = (bx[i] + bw[i]) - mx;
                    dragOY = (by[i] + bh[i]) - my;
                    return true;
                }
                if (mx >= bx[i] && mx <= bx[i] + bw[i]
                        && my >= by[i] && my <= by[i] + TITLE_H) {
                    draggingTab = i; dragResize = false;
                    dragOX = mx - bx[i]; dragOY = my - by[i];
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        // Positions are derived from the absolute pointer plus the stored offset, not from dx and
        // dy, so rounding does not build up during a drag.
        if (draggingTab >= 0) {
            int mx = (int) event.x(), my = (int) event.y();
            if (dragResize) {
                // Example: left edge 100, corner grabbed at 380 with the pointer at 375 (offset
                // 5). Dragging to 425 gives width 425 + 5 - 100 = 330.
                bw[draggingTab] = (mx + dragOX) - bx[draggingTab];
                bh[draggingTab] = (my + dragOY) - by[draggingTab];
            } else {
                bx[draggingTab] = mx - dragOX;
                by[draggingTab] = my - dragOY;
            }
            // Clamping runs on every drag step, so the panel stops at the screen edges and at the
            // minimum size while the pointer keeps moving.
            clamp(draggingTab);
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Releasing any button ends the drag.
        draggingTab = -1;
        return super.mouseReleased(event);
    }

    @Override
    public void onClose() {
        // Leaving this way discards the working arrays. Only the tab X and Y values already
        // written by Reset remain.
        minecraft.gui.setScreen(parent);
    }
}
