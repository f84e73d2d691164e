// Stand-in for Minecraft's mouse handler (the game is not served by any registry here): hands a
// click, drag, release or scroll in GUI coordinates to the open screen, asking the screen's allow
// events first.
package net.minecraft.client;

import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

public class MouseHandler {
    private final Minecraft minecraft;

    MouseHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    public void click(double x, double y, int button) {
        Screen screen = minecraft.gui.screen();
        MouseButtonEvent event = new MouseButtonEvent(x, y, button);
        if (screen != null && ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, event)) {
            screen.mouseClicked(event, false);
        }
    }

    public void drag(double x, double y, int button, double dx, double dy) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) screen.mouseDragged(new MouseButtonEvent(x, y, button), dx, dy);
    }

    public void release(double x, double y, int button) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) screen.mouseReleased(new MouseButtonEvent(x, y, button));
    }

    public void scroll(double x, double y, double vertical) {
        Screen screen = minecraft.gui.screen();
        if (screen != null && ScreenMouseEvents.allowMouseScroll(screen).invoker().allowMouseScroll(screen, x, y, 0, vertical)) {
            screen.mouseScrolled(x, y, 0, vertical);
        }
    }
}
