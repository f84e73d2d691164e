// Stand-in for Minecraft's frame timing (the game is not served by any registry here).
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = new DeltaTracker() {};
}
