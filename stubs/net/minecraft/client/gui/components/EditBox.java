// Stand-in for Minecraft's text field (the game is not served by any registry here): a click
// focuses it, typed characters are appended, Backspace deletes the last one, and every change,
// setValue included, goes to the responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String getValue() { return value; }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    public void setMaxLength(int maxLength) { this.maxLength = maxLength; }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    @Override
    public boolean mouseClicked(MouseButtonEvent event) { return isMouseOver(event.x(), event.y()); }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() != GLFW.GLFW_KEY_BACKSPACE || value.isEmpty()) return false;
        setValue(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (value.length() >= maxLength) return false;
        setValue(value + Character.toString(event.codepoint()));
        return true;
    }

    @Override
    protected String text() { return value; }
}
