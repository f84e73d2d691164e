// Stand-in for the game's start (Minecraft with Fabric Loader is not served by any registry here).
// It does the host's part and no more: picks the game folder, loads the mod's client entrypoint,
// joins a world, delivers messages, draws a HUD frame and prints its text, optionally presses keys
// on the game window (with xdotool) and draws again, then opens the Mod Menu config screen and
// prints its buttons.
//
// Arguments: [--gameDir DIR] [--server ADDRESS] [--messages FILE] [--press KEYS]... [MESSAGE]...
// A message is "chat: text", "game: text" or "overlay: text"; a bare text is a chat message.
// KEYS is an xdotool key name or combination, such as "h" or "alt+c".
package net.minecraft.client.main;

import com.terraformersmc.modmenu.api.ModMenuApi;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        String gameDir = "run", server = "";
        List<String> messages = new ArrayList<>(), presses = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--gameDir" -> gameDir = args[++i];
                case "--server" -> server = args[++i];
                case "--messages" -> messages.addAll(Files.readAllLines(Path.of(args[++i])));
                case "--press" -> presses.add(args[++i]);
                default -> messages.add(args[i]);
            }
        }

        FabricLoader.getInstance().setGameDir(Path.of(gameDir));
        Minecraft mc = Minecraft.getInstance();
        for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            mod.onInitializeClient();
        }
        mc.joinWorld(server);
        System.out.println("Joined a world " + (server.isBlank() ? "in singleplayer" : "on " + server));

        for (String line : messages) {
            if (line.isBlank()) continue;
            int colon = line.indexOf(": ");
            String kind = colon > 0 ? line.substring(0, colon) : "chat";
            Component text = Component.literal(colon > 0 && List.of("chat", "game", "overlay").contains(kind) ? line.substring(colon + 2) : line);
            switch (kind) {
                case "game" -> mc.getChatListener().handleSystemMessage(text, false);
                case "overlay" -> mc.getChatListener().handleSystemMessage(text, true);
                default -> mc.getChatListener().handlePlayerChatMessage(text);
            }
            System.out.println("Delivered " + line);
        }
        mc.tick();
        printFrame(mc);

        for (String keys : presses) {
            new ProcessBuilder("xdotool", "keydown", keys).inheritIO().start().waitFor();
            Thread.sleep(100);
            mc.tick();
            new ProcessBuilder("xdotool", "keyup", keys).inheritIO().start().waitFor();
            Thread.sleep(100);
            mc.tick();
            System.out.println("Pressed " + keys);
            printFrame(mc);
        }

        for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
            Screen screen = api.getModConfigScreenFactory().create(null);
            mc.gui.setScreen(screen);
            System.out.println("Opened config screen '" + screen.getTitle().getString() + "' with buttons:");
            for (AbstractWidget widget : screen.children()) {
                System.out.println("  [" + widget.getMessage().getString() + "] at " + widget.getX() + "," + widget.getY());
            }
        }
        System.exit(0);
    }

    private static void printFrame(Minecraft mc) {
        GuiGraphicsExtractor frame = mc.renderFrame();
        System.out.println("HUD frame (" + frame.texts.size() + " text(s)):");
        for (GuiGraphicsExtractor.Text t : frame.texts) System.out.println("  " + t.x() + "," + t.y() + "  " + t.text());
        if (mc.gui.getOverlayMessage() != null) System.out.println("Action bar: " + mc.gui.getOverlayMessage().getString());
    }
}
