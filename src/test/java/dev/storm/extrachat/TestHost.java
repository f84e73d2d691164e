package dev.storm.extrachat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Runs the mod in the stand-in host as the game does: the client entrypoint is created from
 * fabric.mod.json once per test JVM, and each test gets its own game folder and config.
 */
public final class TestHost {
    private static Minecraft mc;

    private TestHost() {}

    /** Starts over in a new game folder with the given config file contents (null for none). */
    public static Minecraft start(Path gameDir, String configJson) throws Exception {
        FabricLoader.getInstance().setGameDir(gameDir);
        if (configJson != null) {
            Files.createDirectories(gameDir.resolve("config"));
            Files.writeString(gameDir.resolve("config/extrachat.json"), configJson);
        }
        if (mc == null) {
            mc = Minecraft.getInstance();
            for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
                mod.onInitializeClient();
            }
            // The window's first key events come late; a lone Shift takes that delay.
            xdotool("key", "shift");
        } else {
            ExtraChatMod.reloadConfig();
        }
        mc.gui.setScreen(null);
        mc.gui.getChat().clearMessages();
        mc.gui.setOverlayMessage(null);
        mc.joinWorld("");
        return mc;
    }

    /** Config JSON: a tab with extra fields ("key": value, ...) and its rules. */
    public static String tab(String name, String extra, String... rules) {
        return "{\"name\": \"" + name + "\", " + extra + "\"rules\": [" + String.join(",", rules) + "]}";
    }

    public static String rule(String type, String value) {
        return "{\"type\": \"" + type + "\", \"value\": \"" + value + "\"}";
    }

    public static String config(String extra, String... tabs) {
        return "{" + extra + "\"tabs\": [" + String.join(",", tabs) + "]}";
    }

    public static void chat(String text) { mc.getChatListener().handlePlayerChatMessage(Component.literal(text)); }

    public static void game(String text, boolean overlay) { mc.getChatListener().handleSystemMessage(Component.literal(text), overlay); }

    public static List<String> texts() { return mc.renderFrame().texts.stream().map(GuiGraphicsExtractor.Text::text).toList(); }

    /** Holds the keys (an xdotool name such as "alt+c") down over one tick, then releases them. */
    public static void press(String keys) throws Exception {
        keyDown(keys);
        keyUp(keys);
    }

    public static void keyDown(String keys) throws Exception { xdotool("keydown", keys); }

    public static void keyUp(String keys) throws Exception { xdotool("keyup", keys); }

    /** Types the text into the focused field through the window's real key input. */
    public static void type(String text) throws Exception { xdotool("type", text); }

    private static void xdotool(String... args) throws Exception {
        List<String> command = new java.util.ArrayList<>(List.of("xdotool"));
        command.addAll(List.of(args));
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) throw new IllegalStateException("xdotool failed");
        // The X server may hand the events on a little later; a held key still fires only once.
        for (int i = 0; i < 4; i++) {
            Thread.sleep(40);
            mc.tick();
        }
    }

    public static AbstractWidget widget(String label) { return widget(label, 0); }

    /** The n-th widget (from 0) with the given label, for rows that repeat their buttons. */
    public static AbstractWidget widget(String label, int n) {
        return mc.gui.screen().children().stream().filter(w -> w.getMessage().getString().equals(label)).skip(n).findFirst()
                .orElseThrow(() -> new AssertionError("No widget '" + label + "' #" + n + " in " + labels()));
    }

    public static List<String> labels() {
        return mc.gui.screen().children().stream().map(w -> w.getMessage().getString()).toList();
    }

    /** Clicks the middle of the widget with the given label (a button's label or a field's name). */
    public static void click(String label) { click(widget(label)); }

    public static void click(AbstractWidget w) { mc.mouseHandler.click(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0); }

    /** Focuses the field by a click and types into it, replacing what it held. */
    public static void fill(EditBox box, String text) throws Exception {
        click(box);
        if (!box.getValue().isEmpty()) xdotool("key", "--repeat", String.valueOf(box.getValue().length()), "BackSpace");
        type(text);
    }
}
