// Stand-in for Minecraft's keyboard handler (the game is not served by any registry here): the
// window's GLFW key and character callbacks hand presses and typed characters to the open screen.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {
    private final Minecraft minecraft;

    KeyboardHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    void setup(long window) {
        GLFW.glfwSetKeyCallback(window, (w, key, scancode, action, mods) -> {
            Screen screen = minecraft.gui.screen();
            if (screen != null && action != GLFW.GLFW_RELEASE) screen.keyPressed(new KeyEvent(key, scancode, mods));
        });
        GLFW.glfwSetCharCallback(window, (w, codepoint) -> {
            Screen screen = minecraft.gui.screen();
            if (screen != null) screen.charTyped(new CharacterEvent(codepoint, 0));
        });
    }
}
