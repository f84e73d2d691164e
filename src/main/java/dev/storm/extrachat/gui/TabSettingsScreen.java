/*
 * Hub screen for one chat tab: it opens the appearance and server-list screens with itself as
 * parent and records a per-tab keyboard shortcut. Clicking the shortcut button sets
 * listeningShortcut and rebuilds so the label prompts, and keyPressed then stores the next
 * non-modifier key with the modifiers read from GLFW. Each frame, shortcutConflict checks the
 * stored shortcut against the config's next and previous tab keybinds and against every other tab
 * in allTabs, and shows the first clash in red. A clashing shortcut is still saved.
 */
package dev.storm.extrachat.gui;

import dev.storm.extrachat.ExtraChatMod;
import dev.storm.extrachat.config.ChatFilterConfig;
import dev.storm.extrachat.config.ChatTab;
import dev.storm.extrachat.hud.KeybindHandler;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class TabSettingsScreen extends Screen {

    private final Screen parent;
    private final ChatTab tab;
    private final List<ChatTab> allTabs;
    /**
     * Must be this tab's position in allTabs; it is used only to skip the tab itself in the
     * conflict check.
     */
    private final int tabIndex;

    /**
     * True from clicking the shortcut button until the next key is captured, Escape is pressed, or
     * Clear is clicked.
     */
    private boolean listeningShortcut;

    public TabSettingsScreen(Screen parent, ChatTab tab, List<ChatTab> allTabs, int tabIndex){
        super(Component.literal("Tab Settings"));

        this.parent = parent;
        this.tab = tab;
        this.allTabs = allTabs;
        this.tabIndex = tabIndex;
    }

    @Override
    protected void init(){
        super.init();
        build();
    }

    private void build(){
        clearWidgets();

        int x = width / 2 - 170;
        int y = 48;

        addRenderableWidget(Button.builder(
            Component.literal("Appearance"),
            b -> minecraft.gui.setScreen(new TabAppearanceScreen(this, tab))
        ).bounds(x, y, 340, 20).build());

        y += 30;

        String shortcut = listeningShortcut
            ? "Tab shortcut: Press a key combination..."
            : "Tab shortcut: [" + KeybindHandler.getShortcutName(tab.getShortcutKey(), tab.getShortcutModifiers()) + "]";

        addRenderableWidget(Button.builder(
            Component.literal(shortcut),
            b -> {
                listeningShortcut = true;
                build();
            }
        ).bounds(x, y, 250, 20).build());

        addRenderableWidget(Button.builder(
            Component.literal("Clear"),
            b -> {
                // A key of -1 means no shortcut; shortcutConflict treats any negative key as
                // unset, so cleared tabs never clash, even with each other.
                tab.setShortcutKey(-1);
                tab.setShortcutModifiers(0);
                listeningShortcut = false;
                build();
            }
        ).bounds(x + 258, y, 82, 20).build());

        y += 30;

        String serverLabel = tab.isServerRestricted()
            ? "Servers: " + tab.getServerAddresses().size() + " configured"
            : "Servers: active everywhere";

        addRenderableWidget(Button.builder(
            Component.literal(serverLabel),
            b -> minecraft.gui.setScreen(new TabServerSettingsScreen(this, tab))
        ).bounds(x, y, 340, 20).build());

        addRenderableWidget(Button.builder(
            Component.literal("Back"),
            b -> minecraft.gui.setScreen(parent)
        ).bounds(width / 2 - 50, height - 34, 100, 20).build());
    }

    /**
     * Returns the first clash message or null. It checks the next-tab keybind, then the
     * previous-tab keybind, then the other tabs in list order. Modifiers on both sides pass
     * through KeybindHandler.normalize before they are compared.
     */
    private String shortcutConflict(){
        int key = tab.getShortcutKey();
        int mods = tab.getShortcutModifiers();

        if(key < 0)
            return null;

        ChatFilterConfig cfg = ExtraChatMod.getConfig();

        if(
            key == cfg.getKeybindNextTab() &&
            KeybindHandler.normalize(mods) ==
            KeybindHandler.normalize(cfg.getKeybindNextTabModifiers())
        ){
            return "Shortcut conflict with a general tab shortcut.";
        }

        if(
            key == cfg.getKeybindPreviousTab() &&
            KeybindHandler.normalize(mods) ==
            KeybindHandler.normalize(cfg.getKeybindPreviousTabModifiers())
        ){
            return "Shortcut conflict with a general tab shortcut.";
        }

        for(int i = 0; i < allTabs.size(); i++){
            // Self is skipped by position, not by identity, so a wrong tabIndex would report this
            // tab clashing with itself.
            if(i == tabIndex)
                continue;

            ChatTab other = allTabs.get(i);

            if(
                other.getShortcutKey() == key &&
                KeybindHandler.normalize(other.getShortcutModifiers()) ==
                KeybindHandler.normalize(mods)
            ){
                return "Shortcut conflict with tab '" + other.getName() + "'.";
            }
        }

        return null;
    }

    @Override
    public boolean keyPressed(KeyEvent event){
        // While listening, the next key is captured instead of reaching the screen. Escape cancels
        // and keeps the old shortcut, so Escape itself can never be bound. A modifier key alone
        // keeps waiting, so the key after it is stored with the modifiers held.
        if(listeningShortcut){
            if(event.key() == GLFW.GLFW_KEY_ESCAPE){
                listeningShortcut = false;
                build();
                return true;
            }

            // In GLFW this range covers the left and right shift, control, alt and super keys.
            if(event.key() >= GLFW.GLFW_KEY_LEFT_SHIFT && event.key() <= GLFW.GLFW_KEY_RIGHT_SUPER)
                return true;

            tab.setShortcutKey(event.key());

            // Modifiers are read from the current GLFW window's key state at the time of the
            // press.
            tab.setShortcutModifiers(
                KeybindHandler.currentModifiers(
                    GLFW.glfwGetCurrentContext()
                )
            );

            listeningShortcut = false;
            build();
            return true;
        }

        return super.keyPressed(event);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float d){
        super.extractRenderState(g, mx, my, d);

        String titleText = "Tab Settings — \"" + tab.getName() + "\"";

        g.text(
            font,
            titleText,
            width / 2 - font.width(titleText) / 2,
            14,
            0xFFFFFFFF,
            false
        );

        String subtitle = "Only settings for this tab are shown here.";

        g.text(
            font,
            subtitle,
            width / 2 - font.width(subtitle) / 2,
            28,
            0xFFAAAAAA,
            false
        );

        // Recomputed every frame, so the warning follows the current shortcut. It is drawn at y
        // 142, below the server button.
        String conflict = shortcutConflict();

        if(conflict != null){
            g.text(
                font,
                conflict,
                width / 2 - font.width(conflict) / 2,
                142,
                0xFFFF5555,
                false
            );
        }
    }

    @Override
    public void onClose(){
        // Escape returns to the parent screen instead of closing all screens.
        minecraft.gui.setScreen(parent);
    }
}
