/*
 * Returns the connected server entry's address, or null when the client or its current server is
 * absent.
 */
package dev.storm.extrachat;

import net.minecraft.client.Minecraft;

public final class ServerContext {
    private ServerContext() {}

    public static String currentAddress() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.getCurrentServer() == null) return null;
        return mc.getCurrentServer().ip;
    }
}
