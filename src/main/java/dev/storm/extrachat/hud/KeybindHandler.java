/*
 * Polls the configured hotkeys on each client tick while no screen is open and turns each fresh
 * press into an ExtraChatHud action. It also formats key and modifier combinations as readable
 * names. The tick callback gathers every configured key code and reads the current modifier state.
 * WAS_DOWN tracks each key's down and up state, so onPress runs only when a key goes down.
 * Negative key codes mean unassigned and are skipped.
 */
package dev.storm.extrachat.hud;

import dev.storm.extrachat.ExtraChatMod;
import dev.storm.extrachat.config.ChatFilterConfig;
import dev.storm.extrachat.config.ChatTab;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

import org.lwjgl.glfw.GLFW;

public class KeybindHandler {
    /**
     * Keys that were down at the last tick, so a held key fires its action only once.
     */
    private static final Set<Integer> WAS_DOWN = new HashSet<>();

    /**
     * Polls the configured keys at the end of each client tick while no screen is open.
     */
    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // With a screen open no keys are polled, so typing in chat triggers no bindings.
            if (client.gui.screen() != null) return;
            // Keys are read from the window whose GL context is current on the calling thread.
            long window = GLFW.glfwGetCurrentContext();
            ChatFilterConfig cfg = ExtraChatMod.getConfig();
            // A set, so a key used by several bindings is polled only once per tick; onPress then
            // checks that key against every binding.
            Set<Integer> keys = new HashSet<>(List.of(cfg.getKeybindToggleHud(), cfg.getKeybindNextTab(),
                    cfg.getKeybindPreviousTab(), cfg.getKeybindClearActiveTab(), cfg.getKeybindMinimizeActiveTab()));
            for (ChatTab tab : cfg.getTabs()) keys.add(tab.getShortcutKey());
            int mods = currentModifiers(window);
            for (int key : keys) {
                if (key < 0) continue;
                // A released key leaves WAS_DOWN. add returns true only on the first tick a key is
                // seen down, so onPress runs once per press.
                if (!down(window, key)) WAS_DOWN.remove(key);
                else if (WAS_DOWN.add(key)) onPress(cfg, key, mods);
            }
        });
    }

    private static void onPress(ChatFilterConfig cfg, int key, int mods) {
        // Toggle, clear and minimize match only with no modifiers held, while next, previous and
        // tab shortcuts compare against their configured modifiers. Every check runs, so a
        // combination bound to several actions fires all of them in this order.
        if (matches(key, mods, cfg.getKeybindToggleHud(), 0)) ExtraChatHud.toggleVisibility();
        if (matches(key, mods, cfg.getKeybindNextTab(), cfg.getKeybindNextTabModifiers())) ExtraChatHud.nextTab();
        if (matches(key, mods, cfg.getKeybindPreviousTab(), cfg.getKeybindPreviousTabModifiers())) ExtraChatHud.previousTab();
        if (matches(key, mods, cfg.getKeybindClearActiveTab(), 0)) ExtraChatHud.clearActiveTab();
        if (matches(key, mods, cfg.getKeybindMinimizeActiveTab(), 0)) ExtraChatHud.minimizeActiveTab();
        for (ChatTab tab : cfg.getTabs()) {
            if (matches(key, mods, tab.getShortcutKey(), tab.getShortcutModifiers())) ExtraChatHud.activateTab(tab);
        }
    }

    /**
     * Builds the GLFW mod flags from the keys held down. Either left or right key sets the flag.
     */
    public static int currentModifiers(long window) {
        int mods = 0;
        if (down(window, GLFW.GLFW_KEY_LEFT_SHIFT) || down(window, GLFW.GLFW_KEY_RIGHT_SHIFT)) mods |= GLFW.GLFW_MOD_SHIFT;
        if (down(window, GLFW.GLFW_KEY_LEFT_CONTROL) || down(window, GLFW.GLFW_KEY_RIGHT_CONTROL)) mods |= GLFW.GLFW_MOD_CONTROL;
        if (down(window, GLFW.GLFW_KEY_LEFT_ALT) || down(window, GLFW.GLFW_KEY_RIGHT_ALT)) mods |= GLFW.GLFW_MOD_ALT;
        if (down(window, GLFW.GLFW_KEY_LEFT_SUPER) || down(window, GLFW.GLFW_KEY_RIGHT_SUPER)) mods |= GLFW.GLFW_MOD_SUPER;
        return mods;
    }

    private static boolean down(long window, int key) {
        return GLFW.glfwGetKey(window, key) == GLFW.GLFW_PRESS;
    }

    /**
     * Only the four modifier bits are compared, so lock-key flags are ignored. An extra held
     * modifier still stops a match: a binding for K with no modifiers does not fire on Shift+K.
     */
    public static boolean matches(int eventKey, int eventMods, int configuredKey, int configuredMods) {
        return configuredKey >= 0
                && eventKey == configuredKey
                && normalize(eventMods) == normalize(configuredMods);
    }

    public static int normalize(int mods) {
        return mods & (GLFW.GLFW_MOD_SHIFT
                | GLFW.GLFW_MOD_CONTROL
                | GLFW.GLFW_MOD_ALT
                | GLFW.GLFW_MOD_SUPER);
    }

    /**
     * Modifiers are always listed as CTRL, ALT, SHIFT, SUPER, whatever order they were pressed in,
     * so Shift+Ctrl+K reads as CTRL + SHIFT + followed by the key name. A negative key reads as
     * UNASSIGNED.
     */
    public static String getShortcutName(int key, int mods) {
        if (key < 0)
            return "UNASSIGNED";
        StringBuilder out = new StringBuilder();
        mods = normalize(mods);
        if ((mods & GLFW.GLFW_MOD_CONTROL) != 0)
            out.append("CTRL + ");
        if ((mods & GLFW.GLFW_MOD_ALT) != 0)
            out.append("ALT + ");
        if ((mods & GLFW.GLFW_MOD_SHIFT) != 0)
            out.append("SHIFT + ");
        if ((mods & GLFW.GLFW_MOD_SUPER) != 0)
            out.append("SUPER + ");
        out.append(getKeyName(key));
        return out.toString();
    }

    /**
     * glfwGetKeyName gives a layout-based name for printable keys and null for others. Those fall
     * back to fixed labels, and unlisted codes read as KEY followed by the number.
     */
    public static String getKeyName(int glfwKey) {
        String name = GLFW.glfwGetKeyName(glfwKey, 0);
        if (name != null)
            return name.toUpperCase();
        return switch (glfwKey) {
            case GLFW.GLFW_KEY_SPACE -> "SPACE";
            case GLFW.GLFW_KEY_ENTER -> "ENTER";
            case GLFW.GLFW_KEY_TAB -> "TAB";
            case GLFW.GLFW_KEY_BACKSPACE -> "BACKSPACE";
            case GLFW.GLFW_KEY_INSERT -> "INSERT";
            case GLFW.GLFW_KEY_DELETE -> "DELETE";
            case GLFW.GLFW_KEY_RIGHT -> "→";
            case GLFW.GLFW_KEY_LEFT -> "←";
            case GLFW.GLFW_KEY_DOWN -> "↓";
            case GLFW.GLFW_KEY_UP -> "↑";
            case GLFW.GLFW_KEY_PAGE_UP -> "PAGE UP";
            case GLFW.GLFW_KEY_PAGE_DOWN -> "PAGE DOWN";
            case GLFW.GLFW_KEY_HOME -> "HOME";
            case GLFW.GLFW_KEY_END -> "END";
            default -> "KEY " + glfwKey;
        };
    }
}
