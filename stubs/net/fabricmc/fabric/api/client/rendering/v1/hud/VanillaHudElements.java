// Stand-in for Fabric API's ids of the game's own HUD elements (not served by any registry here).
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

public final class VanillaHudElements {
    private VanillaHudElements() {}

    public static final Identifier CHAT = Identifier.fromNamespaceAndPath("minecraft", "chat");
}
