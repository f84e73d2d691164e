// Stand-in for Minecraft's client world (the game is not served by any registry here): only its
// presence matters.
package net.minecraft.client.multiplayer;

public class ClientLevel {}
