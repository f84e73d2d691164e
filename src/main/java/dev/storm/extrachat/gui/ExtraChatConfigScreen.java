/*
 * Lets the user reorder, toggle, delete, add and edit chat tabs on a working list of copies, and
 * writes it to the config only on Save & Close. The working list is filled once, and the
 * initialized flag stops child screens from reloading it when they return here and init runs
 * again. The editor, HUD position and export/import screens get this same list instance, and
 * import appends through onTabsImported. Buttons are rebuilt from the list after every change, and
 * extractRenderState repeats the same row layout for backgrounds and labels.
 */
package dev.storm.extrachat.gui;

import dev.storm.extrachat.ChatTabRegistry;
import dev.storm.extrachat.ExtraChatMod;
import dev.storm.extrachat.config.ChatFilterConfig;
import dev.storm.extrachat.config.ChatTab;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Main config screen. Lists all tabs in a scrollable list.
 * Each row has: [enable toggle] [up] [down] [name] [edit] [delete]
 * Bottom bar: [Add Tab] [HUD Pos] [Export] [Import] [Settings] [Save & Close] [Cancel]
 */
@Environment(EnvType.CLIENT)
public class ExtraChatConfigScreen extends Screen {

    private static final int ROW_H    = 28;
    private static final int ROW_GAP  = 3;
    private static final int LIST_TOP = 50;
    /**
     * The list area ends BOT_H above the bottom of the screen.
     */
    private static final int BOT_H    = 40; // height of bottom button bar

    private final Screen parent;
    private final List<ChatTab> workingTabs = new ArrayList<>();
    /**
     * This stays true for the life of this screen object, so edits survive trips into child
     * screens.
     */
    private boolean initialized = false;
    private int scrollOffset = 0;

    public ExtraChatConfigScreen(Screen parent) {
        super(Component.literal("Extra Chat Settings"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        if (!initialized) {
            workingTabs.clear();
            for (ChatTab tab : ExtraChatMod.getConfig().getTabs()) {
                // Copies are edited so that Cancel leaves the config's own tabs untouched.
                workingTabs.add(tab.copy());
            }
            initialized = true;
        }
        buildWidgets();
    }

    /** Replaces the tab at the index, or appends it if the index is past the end */
    public void onTabEdited(int index, ChatTab updated) {
        // An index equal to the size appends the tab.
        if (index < workingTabs.size()) {
            workingTabs.set(index, updated);
        } else {
            workingTabs.add(updated);
        }
    }

    /** Called by ExportImportScreen after import */
    public void onTabsImported(List<ChatTab> imported) {
        workingTabs.addAll(imported);
        // This rebuilds right away, although init also rebuilds when the screen is shown again.
        buildWidgets();
    }

    private void buildWidgets() {
        clearWidgets();

        int listBottom = height - BOT_H;
        // Rows start at LIST_TOP shifted up by the scroll amount, each taking 31 px (ROW_H +
        // ROW_GAP).
        int y = LIST_TOP - scrollOffset;

        for (int i = 0; i < workingTabs.size(); i++) {
            // Each button's handler captures its row index, which stays valid because every list
            // change is followed by a rebuild.
            final int idx = i;
            ChatTab tab = workingTabs.get(i);

            // Only render if in visible range
            if (y + ROW_H < LIST_TOP || y >= listBottom) {
                y += ROW_H + ROW_GAP;
                continue;
            }

            // Toggle enabled
            addRenderableWidget(Button.builder(
                    Component.literal(tab.isEnabled() ? "✓" : "✗"),
                    btn -> {
                        workingTabs.get(idx).setEnabled(!workingTabs.get(idx).isEnabled());
                        buildWidgets();
                    }
            ).bounds(8, y + 4, 20, 20).build());

            // Move up
            if (i > 0) {
                addRenderableWidget(Button.builder(
                        Component.literal("▲"),
                        btn -> {
                            ChatTab t = workingTabs.remove(idx);
                            workingTabs.add(idx - 1, t);
                            buildWidgets();
                        }
                ).bounds(32, y + 4, 18, 20).build());
            }

            // Move down
            if (i < workingTabs.size() - 1) {
                addRenderableWidget(Button.builder(
                        Component.literal("▼"),
                        btn -> {
                            ChatTab t = workingTabs.remove(idx);
                            workingTabs.add(idx + 1, t);
                            buildWidgets();
                        }
                ).bounds(52, y + 4, 18, 20).build());
            }

            // Edit button
            addRenderableWidget(Button.builder(
                    Component.literal("Edit"),
                    btn -> openEditor(idx)
            ).bounds(width - 94, y + 4, 40, 20).build());

            // Delete button
            addRenderableWidget(Button.builder(
                    Component.literal("✕"),
                    btn -> {
                        // The tab's registry state is cleared by name as soon as the row is
                        // deleted, before any save.
                        ChatTabRegistry.getInstance().clearTab(workingTabs.get(idx).getName());
                        workingTabs.remove(idx);
                        buildWidgets();
                    }
            ).bounds(width - 50, y + 4, 42, 20).build());

            y += ROW_H + ROW_GAP;
        }

        // Bottom bar
        int barY = height - BOT_H + 10;

        // Add tab
        addRenderableWidget(Button.builder(
                Component.literal("+ Add Tab"),
                btn -> {
                    // The default name uses the count after adding, so with three tabs the new one
                    // is "Tab 4".
                    ChatTab newTab = new ChatTab("Tab " + (workingTabs.size() + 1));
                    // The tab is added before the editor opens, so the editor gets a valid index
                    // for it.
                    workingTabs.add(newTab);
                    openEditor(workingTabs.size() - 1);
                }
        ).bounds(8, barY, 80, 20).build());

        // HUD position
        addRenderableWidget(Button.builder(
                Component.literal("HUD Pos"),
                btn -> minecraft.gui.setScreen(new HudPositionScreen(this, workingTabs, 0))
        ).bounds(92, barY, 60, 20).build());

        // Export
        addRenderableWidget(Button.builder(
                Component.literal("Export"),
                btn -> minecraft.gui.setScreen(new ExportImportScreen(this, workingTabs, true))
        ).bounds(156, barY, 50, 20).build());

        // Import
        addRenderableWidget(Button.builder(
                Component.literal("Import"),
                btn -> minecraft.gui.setScreen(new ExportImportScreen(this, workingTabs, false))
        ).bounds(210, barY, 50, 20).build());

        // Settings (global config)
        addRenderableWidget(Button.builder(
                Component.literal("⚙ Settings"),
                btn -> minecraft.gui.setScreen(new SettingsScreen(this))
        ).bounds(264, barY, 80, 20).build());

        // Save & Close
        addRenderableWidget(Button.builder(
                Component.literal("Save & Close"),
                btn -> saveAndClose()
        ).bounds(width - 204, barY, 100, 20).build());

        // Cancel
        addRenderableWidget(Button.builder(
                Component.literal("Cancel"),
                btn -> minecraft.gui.setScreen(parent)
        ).bounds(width - 100, barY, 92, 20).build());
    }

    private void openEditor(int idx) {
        minecraft.gui.setScreen(new ChatTabEditorScreen(this, workingTabs, idx));
    }

    private void saveAndClose() {
        ChatFilterConfig cfg = ExtraChatMod.getConfig();
        // Replace all tabs
        cfg.getTabs().clear();
        cfg.getTabs().addAll(workingTabs);
        // The config then holds the working objects themselves, not fresh copies.
        cfg.save();
        // Drop all registry state for the tabs
        ChatTabRegistry.getInstance().clearAll();
        minecraft.gui.setScreen(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float delta) {
        super.extractRenderState(gfx, mouseX, mouseY, delta);

        // Title
        String title = this.title.getString();
        gfx.text(font, title, width / 2 - font.width(title) / 2, 16, 0xFFFFFFFF, false);
        gfx.text(font, "On  ↔   Tab Name", 8, 36, 0xFFAAAAAA, false);
        gfx.text(font, "Rules", width / 2, 36, 0xFFAAAAAA, false);

        // Tab rows
        int listBottom = height - BOT_H;
        // This must use the same layout and visibility test as buildWidgets, or labels and buttons
        // drift apart.
        int y = LIST_TOP - scrollOffset;

        for (ChatTab tab : workingTabs) {
            if (y + ROW_H < LIST_TOP || y >= listBottom) {
                y += ROW_H + ROW_GAP;
                continue;
            }

            // Row background
            gfx.fill(0, y, width, y + ROW_H,
                    tab.isEnabled() ? 0x44000000 : 0x22000000);

            // Color swatch
            gfx.fill(0, y, 4, y + ROW_H, tab.getColor() | 0xFF000000);

            // Tab name label
            gfx.text(font, tab.getName(), 74, y + 9,
                    tab.isEnabled() ? 0xFFFFFFFF : 0xFF888888, false);

            // Rule count
            int ruleCount = tab.getRules().size();
            // Gives "no rules", "1 rule" or "N rules".
            String ruleLabel = ruleCount == 0 ? "no rules" : ruleCount + " rule" + (ruleCount > 1 ? "s" : "");
            gfx.text(font, ruleLabel, width / 2, y + 9, 0xFFAAAAAA, false);

            y += ROW_H + ROW_GAP;
        }

        if (workingTabs.isEmpty()) {
            gfx.text(font, "No tabs yet — click '+ Add Tab'",
                    width / 2 - font.width("No tabs yet — click '+ Add Tab'") / 2,
                    LIST_TOP + 16, 0xFF888888, false);
        }

        // Bottom bar separator
        gfx.fill(0, height - BOT_H, width, height - BOT_H + 1, 0x55FFFFFF);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double horizontal, double vertical) {
        // For example, with 10 tabs the total is 310, and at a screen height of 240 the visible
        // area is 150, so the offset is held between 0 and 160.
        int totalHeight = workingTabs.size() * (ROW_H + ROW_GAP);
        int visibleHeight = height - BOT_H - LIST_TOP;
        // Each wheel step of 1 moves 12 px, and scrolling up reduces the offset.
        scrollOffset = (int) Math.max(0,
                Math.min(Math.max(0, totalHeight - visibleHeight),
                        scrollOffset - vertical * 12));
        // Buttons are rebuilt because their positions depend on the offset.
        buildWidgets();
        return true;
    }

    @Override
    public void onClose() {
        // Escape leaves without saving, like Cancel.
        minecraft.gui.setScreen(parent);
    }
}
