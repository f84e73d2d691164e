/*
 * Edits general settings through draft fields copied from the config when the screen is built.
 * Every button changes only the drafts and then rebuilds all widgets so the labels show the new
 * values. Before most changes, a State snapshot of the drafts is pushed onto a bounded undo stack,
 * which Undo pops. Nothing reaches the config until apply writes every draft, saves, and clears
 * the undo history. A key button sets listening, and keyPressed then stores the next non-modifier
 * key into the matching draft.
 */
package dev.storm.extrachat.gui;

import dev.storm.extrachat.ExtraChatMod;
import dev.storm.extrachat.config.ChatFilterConfig;
import dev.storm.extrachat.config.ChatTab;
import dev.storm.extrachat.config.HudLayoutMode;
import dev.storm.extrachat.hud.KeybindHandler;

import java.util.ArrayDeque;
import java.util.Deque;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * General settings with a draft session: Apply keeps the screen open,
 * Save closes it, Defaults resets drafts only, and Undo restores the
 * previous draft state. Escape cancels the session.
 */
@Environment(EnvType.CLIENT)
public class SettingsScreen extends Screen {

    private final Screen parent;
    /**
     * The config object is fetched once. It is read at construction and written only in apply; the
     * conflict check also reads its tabs.
     */
    private final ChatFilterConfig cfg;

    /**
     * Draft copies of the config values. Widgets and render read these fields, not the config.
     */
    private int nextKey, nextMods, prevKey, prevMods, clearKey, minKey,
            limit, hideMode, tabBarHeight;
    private boolean hudEnabled, showTime, globalShadow;
    private HudLayoutMode layout;
    /**
     * -1 means no key is being captured. Values 1 to 4 name the key button waiting for input:
     * next, previous, clear, minimize.
     */
    private int listening = -1;
    private EditBox limitField, barField;
    /**
     * Recorded by build so render can place the field labels 11 px above the numeric boxes.
     */
    private int numericFieldsY;

    /**
     * Used as a stack: push and pop work at the front, and the oldest snapshots are dropped from
     * the back.
     */
    private final Deque<State> undo = new ArrayDeque<>();

    /**
     * An immutable snapshot of every draft field. The component order must match the argument
     * order in state().
     */
    private record State(int nextKey, int nextMods, int prevKey, int prevMods,
                         int clearKey, int minKey, int limit, int hideMode,
                         int tabBarHeight, boolean hudEnabled,
                         boolean showTime, boolean globalShadow,
                         HudLayoutMode layout) {}

    public SettingsScreen(Screen parent) {
        super(Component.literal("Extra Chat \u2014 General Settings"));
        this.parent = parent;
        this.cfg = ExtraChatMod.getConfig();
        // Drafts are loaded only here, not in init. Rebuilding the widgets keeps unsaved drafts,
        // while reopening the screen starts again from the config.
        loadFromConfig();
    }

    private void loadFromConfig() {
        nextKey = cfg.getKeybindNextTab();
        nextMods = cfg.getKeybindNextTabModifiers();
        prevKey = cfg.getKeybindPreviousTab();
        prevMods = cfg.getKeybindPreviousTabModifiers();
        clearKey = cfg.getKeybindClearActiveTab();
        minKey = cfg.getKeybindMinimizeActiveTab();
        limit = cfg.getMaxMessagesPerTab();
        hideMode = cfg.getHudHideMode();
        hudEnabled = cfg.isHudVisible();
        showTime = cfg.isShowTimestamp();
        layout = cfg.getHudLayoutMode();
        globalShadow = cfg.isGlobalTextShadow();
        tabBarHeight = cfg.getTabBarHeight();
    }

    private State state() {
        return new State(nextKey, nextMods, prevKey, prevMods, clearKey,
                minKey, limit, hideMode, tabBarHeight, hudEnabled,
                showTime, globalShadow, layout);
    }

    private void restore(State s) {
        nextKey = s.nextKey; nextMods = s.nextMods; prevKey = s.prevKey;
        prevMods = s.prevMods; clearKey = s.clearKey; minKey = s.minKey;
        limit = s.limit; hideMode = s.hideMode; tabBarHeight = s.tabBarHeight;
        hudEnabled = s.hudEnabled; showTime = s.showTime;
        globalShadow = s.globalShadow; layout = s.layout;
    }

    private void remember() {
        undo.push(state());
        while (undo.size() > 30) undo.removeLast();
    }

    @Override
    protected void init() {
        super.init();
        build();
    }

    private String shortcut(int id, int key) {
        // Only next tab (1) and previous tab (2) store modifiers. Clear and minimize are shown
        // with no modifiers because they keep only a key.
        int mods = id == 1 ? nextMods : id == 2 ? prevMods : 0;
        return KeybindHandler.getShortcutName(key, mods);
    }

    private Button keyButton(String label, int id, int key, int x, int y) {
        // Pressing a key button only marks it as listening and rebuilds so its label changes.
        // Pressing another key button moves the capture to that one.
        String text = listening == id
                ? "Press a key..."
                : label + ": [" + shortcut(id, key) + "]";
        return Button.builder(Component.literal(text), b -> {
            listening = id;
            build();
        }).bounds(x, y, 210, 20).build();
    }

    /**
     * Widget labels are fixed when the widgets are created, so every draft change calls this to
     * recreate all widgets from the current drafts.
     */
    private void build() {
        clearWidgets();
        int x = width / 2 - 220;
        int y = 42;

        addRenderableWidget(Button.builder(Component.literal("HUD layout: "
                + layout.getDisplayName()), b -> {
            remember();
            // Toggles between the two modes. Any value other than SEPARATE_WINDOWS becomes
            // SEPARATE_WINDOWS.
            layout = layout == HudLayoutMode.SEPARATE_WINDOWS
                    ? HudLayoutMode.TABBED
                    : HudLayoutMode.SEPARATE_WINDOWS;
            build();
        }).bounds(x, y, 440, 20).build());

        y += 28;
        addRenderableWidget(Button.builder(Component.literal("HUD enabled: "
                + (hudEnabled ? "\u2713" : "\u2717")), b -> {
            remember();
            hudEnabled = !hudEnabled;
            build();
        }).bounds(x, y, 210, 20).build());
        addRenderableWidget(keyButton("Next tab", 1, nextKey, x + 230, y));

        y += 26;
        addRenderableWidget(keyButton("Previous tab", 2, prevKey, x, y));
        addRenderableWidget(keyButton("Clear active tab", 3, clearKey,
                x + 230, y));
        y += 26;
        addRenderableWidget(keyButton("Minimize active tab", 4, minKey, x, y));
        addRenderableWidget(Button.builder(Component.literal("Reset keys"),
                b -> {
            remember();
            // Resets only the six key drafts, unlike Defaults, and counts as a single undo step.
            nextKey = GLFW.GLFW_KEY_C; nextMods = GLFW.GLFW_MOD_ALT; prevKey = GLFW.GLFW_KEY_C;
            prevMods = GLFW.GLFW_MOD_ALT | GLFW.GLFW_MOD_SHIFT;
            clearKey = GLFW.GLFW_KEY_DELETE; minKey = GLFW.GLFW_KEY_M;
            build();
        }).bounds(x + 230, y, 210, 20).build());

        y += 34;
        // Only 0 and 1 have their own labels. Any other value is shown as "Hide on screens".
        String modeLabel = switch (hideMode) {
            case 0 -> "Always";
            case 1 -> "Hide in chat";
            default -> "Hide on screens";
        };
        addRenderableWidget(Button.builder(Component.literal("HUD visibility: "
                + modeLabel), b -> {
            remember();
            // Cycles 0 → 1 → 2 → 0.
            hideMode = (hideMode + 1) % 3;
            build();
        }).bounds(x, y, 210, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Timestamps: "
                + (showTime ? "\u2713" : "\u2717")), b -> {
            remember();
            showTime = !showTime;
            build();
        }).bounds(x + 230, y, 210, 20).build());

        y += 28;
        addRenderableWidget(Button.builder(Component.literal(
                "Global text shadow: " + (globalShadow ? "\u2713" : "\u2717")),
                b -> {
            remember();
            globalShadow = !globalShadow;
            build();
        }).bounds(x, y, 210, 20).build());

        y += 32;
        numericFieldsY = y;
        limitField = new EditBox(font, x + 230, y, 100, 20,
                Component.literal("History"));
        // The box is refilled from the draft on every rebuild. Typed text survives other button
        // presses because the responder has already stored it.
        limitField.setValue(String.valueOf(limit));
        limitField.setResponder(v -> {
            // The draft is updated on each edit. Text that does not parse keeps the last value, so
            // typing "20x" leaves the limit at 20. Typing does not push an undo snapshot.
            try { limit = Integer.parseInt(v); } catch (Exception ignored) {}
        });
        addRenderableWidget(limitField);
        barField = new EditBox(font, x + 340, y, 100, 20,
                Component.literal("Tab bar height"));
        barField.setValue(String.valueOf(tabBarHeight));
        barField.setResponder(v -> {
            try { tabBarHeight = Integer.parseInt(v); } catch (Exception ignored) {}
        });
        addRenderableWidget(barField);

        int by = height - 34;
        addRenderableWidget(Button.builder(Component.literal("Undo"),
                b -> undoLast()).bounds(x, by, 76, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Defaults"),
                b -> defaults()).bounds(x + 81, by, 76, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Apply"),
                b -> apply(false)).bounds(x + 162, by, 76, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Save & Close"),
                b -> apply(true)).bounds(x + 243, by, 111, 20).build());
        // Cancel returns without applying, so all drafts are discarded.
        addRenderableWidget(Button.builder(Component.literal("Cancel"),
                b -> minecraft.gui.setScreen(parent)).bounds(x + 359, by, 81, 20).build());
    }

    private void undoLast() {
        // Does nothing when there is no history.
        if (!undo.isEmpty()) {
            restore(undo.pop());
            build();
        }
    }

    private void defaults() {
        // The snapshot is taken first, so Defaults itself can be undone. Only drafts change, and
        // nothing is saved until Apply or Save & Close.
        remember();
        nextKey = GLFW.GLFW_KEY_C; nextMods = GLFW.GLFW_MOD_ALT; prevKey = GLFW.GLFW_KEY_C;
        prevMods = GLFW.GLFW_MOD_ALT | GLFW.GLFW_MOD_SHIFT;
        clearKey = GLFW.GLFW_KEY_DELETE; minKey = GLFW.GLFW_KEY_M; limit = 200; hideMode = 1;
        tabBarHeight = 16; hudEnabled = true; showTime = true;
        globalShadow = false; layout = HudLayoutMode.SEPARATE_WINDOWS;
        build();
    }

    private void apply(boolean close) {
        cfg.setHudLayoutMode(layout);
        cfg.setHudVisible(hudEnabled);
        cfg.setKeybindNextTab(nextKey);
        cfg.setKeybindNextTabModifiers(nextMods);
        cfg.setKeybindPreviousTab(prevKey);
        cfg.setKeybindPreviousTabModifiers(prevMods);
        cfg.setKeybindClearActiveTab(clearKey);
        cfg.setKeybindMinimizeActiveTab(minKey);
        cfg.setMaxMessagesPerTab(limit);
        cfg.setHudHideMode(hideMode);
        cfg.setShowTimestamp(showTime);
        cfg.setGlobalTextShadow(globalShadow);
        cfg.setTabBarHeight(tabBarHeight);
        cfg.save();
        // After saving, older snapshots no longer lead back to an unsaved state, so the history is
        // cleared and Undo cannot step past the save.
        undo.clear();
        // Apply keeps the screen open with the drafts as they are, while Save & Close returns to
        // the parent.
        if (close) minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        // While capturing, every key is taken. Escape cancels the capture instead of closing the
        // screen, and a modifier key alone keeps waiting for the key pressed with it.
        if (listening >= 0) {
            if (e.key() == GLFW.GLFW_KEY_ESCAPE) {
                listening = -1;
                build();
                return true;
            }
            // GLFW numbers the left and right Shift, Control, Alt and Super keys as one contiguous
            // range, so this single check skips all of them.
            if (e.key() >= GLFW.GLFW_KEY_LEFT_SHIFT && e.key() <= GLFW.GLFW_KEY_RIGHT_SUPER) return true;
            // The snapshot is pushed only after Escape and lone modifiers have been filtered out,
            // so those keys leave no undo entry.
            remember();
            // Modifiers are read from the GLFW window state at the moment of the key press, but
            // only the next and previous bindings keep them.
            int mods = KeybindHandler.currentModifiers(GLFW.glfwGetCurrentContext());
            switch (listening) {
                case 1 -> { nextKey = e.key(); nextMods = mods; }
                case 2 -> { prevKey = e.key(); prevMods = mods; }
                case 3 -> clearKey = e.key();
                case 4 -> minKey = e.key();
                default -> {}
            }
            listening = -1;
            build();
            return true;
        }
        // Outside capture, Escape reaches the superclass, which closes the screen through onClose
        // without applying.
        return super.keyPressed(e);
    }

    /**
     * Compares only the next and previous shortcuts: first with each other, then with every tab
     * that has a shortcut key of 0 or more. Modifiers are compared after normalize. Returns the
     * first conflict found, or null when there is none.
     */
    private String conflictWarning() {
        String next = KeybindHandler.getShortcutName(nextKey, nextMods);
        if (nextKey == prevKey && KeybindHandler.normalize(nextMods) == KeybindHandler.normalize(prevMods)) {
            return "Shortcut conflict: Next tab and Previous tab both use " + next;
        }
        for (ChatTab tab : cfg.getTabs()) {
            if (tab.getShortcutKey() < 0) continue;
            int k = tab.getShortcutKey(), m = tab.getShortcutModifiers();
            if ((k == nextKey && KeybindHandler.normalize(m) == KeybindHandler.normalize(nextMods))
                    || (k == prevKey && KeybindHandler.normalize(m) == KeybindHandler.normalize(prevMods))) {
                return "Shortcut conflict with tab '" + tab.getName()
                        + "': " + KeybindHandler.getShortcutName(k, m);
            }
        }
        return null;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float d) {
        // The conflict check runs on every frame, so the warning follows the drafts as they
        // change.
        super.extractRenderState(g, mx, my, d);
        String t = title.getString();
        g.text(font, t, width / 2 - font.width(t) / 2, 14, 0xFFFFFFFF, false);
        int x = width / 2 - 220;
        g.text(font, "Default remains the classic separate-window system.",
                x, 30, 0xFFAAAAAA, false);
        g.text(font, "History limit", x + 230, numericFieldsY - 11, 0xFFAAAAAA, false);
        g.text(font, "Tab bar height", x + 340, numericFieldsY - 11, 0xFFAAAAAA, false);
        String conflict = conflictWarning();
        if (conflict != null) {
            g.text(font, conflict, x, 168, 0xFFFF5555, false);
        }
        if (!undo.isEmpty()) {
            g.text(font, "Undo available (" + undo.size() + ")",
                    x, height - 48, 0xFFAAAAAA, false);
        }
    }

    @Override
    public void onClose() {
        // Returns to the parent without applying, which ends the draft session.
        minecraft.gui.setScreen(parent);
    }
}
