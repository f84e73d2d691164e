// Stand-in for the Minecraft client (the game is not served by any registry here): no renderer and
// no world, only the window, the GUI, input delivery, ticks and the current server.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.chat.ChatListener;

import org.lwjgl.glfw.GLFW;

public class Minecraft {
    private static Minecraft instance;

    public ClientLevel level;
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    private final Window window = new Window();
    private final ChatListener chatListener = new ChatListener(this);
    private ServerData currentServer;

    private Minecraft() {
        keyboardHandler.setup(window.handle());
    }

    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public Window getWindow() { return window; }
    public ServerData getCurrentServer() { return currentServer; }
    public ChatListener getChatListener() { return chatListener; }

    /** Host side: enters a world, on the given server or, for a blank address, in singleplayer. */
    public void joinWorld(String address) {
        level = new ClientLevel();
        currentServer = address == null || address.isBlank() ? null : new ServerData(address);
    }

    /** Host side: one client tick polls the window's input, then fires the end-of-tick event. */
    public void tick() {
        GLFW.glfwPollEvents();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Host side: draws one frame (HUD elements, then the open screen) and returns what was drawn. */
    public GuiGraphicsExtractor renderFrame() {
        GuiGraphicsExtractor gfx = new GuiGraphicsExtractor();
        gui.render(gfx, DeltaTracker.ZERO);
        return gfx;
    }
}
