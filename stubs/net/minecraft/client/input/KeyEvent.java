// Stand-in for Minecraft's key press event (the game is not served by any registry here).
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {}
