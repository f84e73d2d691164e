// Stand-in for Minecraft's server entry (the game is not served by any registry here).
package net.minecraft.client.multiplayer;

public class ServerData {
    public String ip;

    public ServerData(String ip) { this.ip = ip; }
}
