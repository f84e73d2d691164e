// Stand-in for Minecraft's mouse button event (the game is not served by any registry here).
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {}
