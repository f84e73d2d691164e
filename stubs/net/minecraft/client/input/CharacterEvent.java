// Stand-in for Minecraft's typed character event (the game is not served by any registry here).
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {}
