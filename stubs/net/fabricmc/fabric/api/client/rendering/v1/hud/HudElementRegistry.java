// Stand-in for Fabric API's HUD element registry (not served by any registry here): an ordered list
// of elements that the host draws each frame, starting with the game's chat.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private HudElementRegistry() {}

    private record Entry(Identifier id, HudElement element) {}

    private static final List<Entry> ELEMENTS = new ArrayList<>(List.of(new Entry(VanillaHudElements.CHAT,
            (gfx, delta) -> Minecraft.getInstance().gui.getChat().render(gfx))));

    public static void attachElementBefore(Identifier beforeThis, Identifier id, HudElement element) {
        for (int i = 0; i < ELEMENTS.size(); i++) {
            if (ELEMENTS.get(i).id().equals(beforeThis)) {
                ELEMENTS.add(i, new Entry(id, element));
                return;
            }
        }
        throw new IllegalArgumentException("No HUD element " + beforeThis);
    }

    /** Host side: the elements in drawing order. */
    public static List<HudElement> elements() {
        return ELEMENTS.stream().map(Entry::element).toList();
    }
}
