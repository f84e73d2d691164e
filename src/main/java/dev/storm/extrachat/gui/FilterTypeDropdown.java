package dev.storm.extrachat.gui;

import dev.storm.extrachat.filter.FilterType;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Custom dropdown for selecting a FilterType.
 */
public class FilterTypeDropdown {

    /**
     * values() returns a fresh array on every call, so it is cached once; list order follows the
     * enum's declaration order.
     */
    private static final FilterType[] TYPES = FilterType.values();
    private static final int ITEM_H = 16;
    private static final int PAD = 4;

    private final int x, y, w;
    private FilterType current;
    private boolean open = false;
    private final Consumer<FilterType> onSelect;
    private final Font font;

    public FilterTypeDropdown(int x, int y, int w, FilterType initial,
                              Consumer<FilterType> onSelect) {
        this.x = x; this.y = y; this.w = w;
        this.current = initial;
        this.onSelect = onSelect;
        this.font = Minecraft.getInstance().font;
    }

    /**
     * Only flips visibility; the selection is unchanged until a list item is clicked.
     */
    public void toggle() { open = !open; }
    public void close() { open = false; }
    public boolean isOpen() { return open; }
    public FilterType getCurrent() { return current; }

    public void render(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        // Main box
        gfx.fill(x, y, x + w, y + 20, open ? 0xFF335577 : 0xFF1A2A3A);
        gfx.outline(x, y, w, 20, 0xFF5577AA);
        gfx.text(font, current.getDisplayName() + " \u25BC", x + PAD, y + 6, 0xFFFFFFFF, false);

        if (!open) return;

        // Dropdown list
        int dropY = y + 20;
        // Item rows plus top and bottom padding, e.g. 3 types give 3 * 16 + 8 = 56 px.
        // mouseClicked must compute the same height.
        int totalH = TYPES.length * ITEM_H + PAD * 2;
        gfx.fill(x - 1, dropY - 1, x + w + 1, dropY + totalH + 1, 0xFF111111);
        gfx.fill(x, dropY, x + w, dropY + totalH, 0xFF1A2030);

        for (int i = 0; i < TYPES.length; i++) {
            int iy = dropY + PAD + i * ITEM_H;
            boolean hovered = mouseX >= x && mouseX < x + w
                    && mouseY >= iy && mouseY < iy + ITEM_H;
            if (hovered) gfx.fill(x, iy, x + w, iy + ITEM_H, 0xFF2244AA);
            // Thin accent strip on the left marks the selected type, even while another row is
            // hovered.
            if (TYPES[i] == current) gfx.fill(x, iy, x + 3, iy + ITEM_H, 0xFF4499FF);
            gfx.text(font, TYPES[i].getDisplayName(),
                     x + PAD + 4, iy + 3,
                     TYPES[i] == current ? 0xFFFFFFAA : 0xFFCCCCCC, false);
        }
    }

    /** Returns true if the click was consumed by the dropdown. */
    public boolean mouseClicked(double mx, double my) {
        // Click on main box -> toggle
        if (mx >= x && mx < x + w && my >= y && my < y + 20) {
            // Clicking the header consumes the click whether it opens or closes the list.
            toggle();
            return true;
        }
        // Click on dropdown list
        if (!open) return false;
        int dropY = y + 20;
        int totalH = TYPES.length * ITEM_H + PAD * 2;
        if (mx >= x && mx < x + w && my >= dropY && my < dropY + totalH) {
            // Row index relative to the first item. A click in the top or bottom padding strip
            // gives idx -1 or TYPES.length, which is rejected, but the click is still consumed.
            int idx = (int) Math.floor((my - dropY - PAD) / ITEM_H);
            if (idx >= 0 && idx < TYPES.length) {
                current = TYPES[idx];
                // The callback runs after current is updated but before the list closes.
                onSelect.accept(current);
                open = false;
            }
            return true;
        }
        // Click outside -> close
        open = false;
        return false;
    }
}
