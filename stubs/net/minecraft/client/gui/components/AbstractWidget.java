// Stand-in for Minecraft's widget base (the game is not served by any registry here).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * A fixed box drawn as a flat fill, an outline and text, whose input handlers accept nothing
 * unless a subclass overrides them.
 */
public abstract class AbstractWidget {
    private final int x, y, width, height;
    private final Component message;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.width = width; this.height = height;
        this.message = message;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public Component getMessage() { return message; }
    public void setFocused(boolean focused) { this.focused = focused; }

    /**
     * Unlike the game's widget, this ignores whether the widget is active or visible.
     */
    public boolean isMouseOver(double mx, double my) {
        return mx >= x && mx < x + width && my >= y && my < y + height;
    }

    public boolean mouseClicked(MouseButtonEvent event) { return false; }
    public boolean keyPressed(KeyEvent event) { return false; }
    public boolean charTyped(CharacterEvent event) { return false; }

    /** Draws the widget as a box with its text; text is the label or the value. */
    public void extractRenderState(GuiGraphicsExtractor gfx, Font font) {
        gfx.fill(x, y, x + width, y + height, 0xFF202020);
        gfx.outline(x, y, width, height, focused ? 0xFFFFFFFF : 0xFF808080);
        gfx.text(font, text(), x + 4, y + (height - 8) / 2, 0xFFE0E0E0, false);
    }

    protected String text() { return message.getString(); }
}
