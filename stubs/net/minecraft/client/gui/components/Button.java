// Stand-in for Minecraft's button (the game is not served by any registry here): a left click
// inside it presses it.
package net.minecraft.client.gui.components;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Presses only on a left click inside its bounds; unlike the game's button, Enter or Space while
 * it is focused does not press it.
 */
public class Button extends AbstractWidget {
    private final OnPress onPress;

    private Button(int x, int y, int w, int h, Component message, OnPress onPress) {
        super(x, y, w, h, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) { return new Builder(message, onPress); }

    public void onPress() { onPress.onPress(this); }

    @Override
    public boolean mouseClicked(MouseButtonEvent event) {
        if (event.button() != 0 || !isMouseOver(event.x(), event.y())) return false;
        onPress();
        return true;
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, w = 150, h = 20;

        private Builder(Component message, OnPress onPress) { this.message = message; this.onPress = onPress; }

        public Builder bounds(int x, int y, int w, int h) {
            this.x = x; this.y = y; this.w = w; this.h = h;
            return this;
        }

        public Button build() { return new Button(x, y, w, h, message, onPress); }
    }
}
