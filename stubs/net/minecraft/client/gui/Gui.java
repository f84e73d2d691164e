// Stand-in for Minecraft's in-game GUI (the game is not served by any registry here): the open
// screen, the chat list, the action bar, and the frame that draws the HUD elements in order.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class Gui {
    private final Minecraft minecraft;
    private final ChatComponent chat = new ChatComponent();
    private Screen screen;
    private Component overlayMessage;

    public Gui(Minecraft minecraft) { this.minecraft = minecraft; }

    public Screen screen() { return screen; }

    /** Opens the screen as the game does: sizes it, runs its init, then fires AFTER_INIT. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen == null) return;
        int w = minecraft.getWindow().getGuiScaledWidth(), h = minecraft.getWindow().getGuiScaledHeight();
        screen.init(minecraft, w, h);
        ScreenEvents.AFTER_INIT.invoker().afterInit(minecraft, screen, w, h);
    }

    public ChatComponent getChat() { return chat; }

    public Component getOverlayMessage() { return overlayMessage; }
    public void setOverlayMessage(Component message) { overlayMessage = message; }

    public void render(GuiGraphicsExtractor gfx, DeltaTracker delta) {
        for (HudElement element : HudElementRegistry.elements()) element.render(gfx, delta);
        if (screen != null) screen.extractRenderState(gfx, 0, 0, 0f);
    }
}
