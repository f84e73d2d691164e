// Stand-in for Fabric API's per-screen mouse events (not served by any registry here). A listener
// that returns false keeps the click or scroll from the screen.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

public final class ScreenMouseEvents {
    private ScreenMouseEvents() {}

    private static final Map<Screen, Event<AllowMouseClick>> CLICKS = new WeakHashMap<>();
    private static final Map<Screen, Event<AllowMouseScroll>> SCROLLS = new WeakHashMap<>();

    public static Event<AllowMouseClick> allowMouseClick(Screen screen) {
        return CLICKS.computeIfAbsent(screen, s -> new Event<>(ls -> (sc, click) -> {
            for (AllowMouseClick l : ls) if (!l.allowMouseClick(sc, click)) return false;
            return true;
        }));
    }

    public static Event<AllowMouseScroll> allowMouseScroll(Screen screen) {
        return SCROLLS.computeIfAbsent(screen, s -> new Event<>(ls -> (sc, x, y, h, v) -> {
            for (AllowMouseScroll l : ls) if (!l.allowMouseScroll(sc, x, y, h, v)) return false;
            return true;
        }));
    }

    public interface AllowMouseClick {
        boolean allowMouseClick(Screen screen, MouseButtonEvent click);
    }

    public interface AllowMouseScroll {
        boolean allowMouseScroll(Screen screen, double mouseX, double mouseY, double horizontalAmount, double verticalAmount);
    }
}
