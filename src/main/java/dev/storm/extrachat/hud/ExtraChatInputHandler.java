package dev.storm.extrachat.hud;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.client.gui.screens.ChatScreen;

/**
 * Hands clicks and scrolls on the chat screen to the HUD first. One that the HUD consumed does not
 * reach the chat screen.
 */
public class ExtraChatInputHandler {
    public static void register() {
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            if (!(screen instanceof ChatScreen)) return;
            ScreenMouseEvents.allowMouseClick(screen).register((s, click) ->
                    !ExtraChatHud.onMouseClick(click.x(), click.y(), click.button()));
            ScreenMouseEvents.allowMouseScroll(screen).register((s, x, y, horizontal, vertical) ->
                    !ExtraChatHud.onMouseScroll(x, y, vertical));
        });
    }
}
