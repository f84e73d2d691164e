/*
 * Edits which servers a chat tab is limited to, on a private copy: the constructor copies the
 * tab's restricted flag and address list into restricted and working, and only Apply writes them
 * back, while Cancel and Escape drop them. build recreates every widget from that copy after each
 * change, including move and remove buttons for just the rows that fit between TOP and the footer
 * at the current scroll. extractRenderState draws row text with the same position formula and
 * visibility test, so buttons and text stay aligned, and mouseScrolled moves the offset and
 * rebuilds.
 */
package dev.storm.extrachat.gui;

import dev.storm.extrachat.config.ChatTab;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

@Environment(EnvType.CLIENT)
public class TabServerSettingsScreen extends Screen {
    /**
     * Top y of the list and the pitch per row: a 20 px row plus a 6 px gap.
     */
    private static final int TOP = 70;
    private static final int ROW = 26;

    private final Screen parent;
    private final ChatTab tab;
    private final List<String> working = new ArrayList<>();
    private boolean restricted;
    private EditBox addressField;
    /**
     * Pixel offset subtracted from every row's y, kept between 0 and the list height minus the
     * visible height.
     */
    private int scroll;

    public TabServerSettingsScreen(Screen parent, ChatTab tab) {
        super(Component.literal("Tab Server Settings"));
        this.parent = parent;
        this.tab = tab;
        this.restricted = tab.isServerRestricted();
        this.working.addAll(tab.getServerAddresses());
    }

    @Override
    protected void init() {
        super.init();
        build();
    }

    private void build() {
        clearWidgets();
        addRenderableWidget(Button.builder(
                        Component.literal("Server-specific: " + (restricted ? "✓" : "✗")),
                        b -> {
                            restricted = !restricted;
                            build();
                        }
                ).bounds(8, 34, 160, 20)
                .build());

        // Recreated on each build, so text typed but not yet added is lost when any button
        // rebuilds the screen. The width fills up to the Add button with a 6 px gap, but never
        // less than 90.
        addressField = new EditBox(
                font,
                176,
                34,
                Math.max(90, width - 270),
                20,
                Component.literal("IP address")
        );
        addressField.setMaxLength(255);
        addRenderableWidget(addressField);

        addRenderableWidget(Button.builder(
                        Component.literal("Add server"),
                        b -> addServer()
                ).bounds(width - 88, 34, 80, 20)
                .build());

        // The bottom 40 px are kept for the Apply, Cancel and Clear all row.
        int bottom = height - 40;
        // A shorter list pulls the scroll back, as mouseScrolled clamps it.
        scroll = Math.max(0, Math.min(Math.max(0, working.size() * ROW - (bottom - TOP)), scroll));
        for (int i = 0; i < working.size(); i++) {
            // Example: height 240 gives bottom 200 and 130 px of list; 10 rows (260 px) allow
            // scroll up to 130, which puts row 5 at y 70 + 130 - 130 = 70.
            int y = TOP + i * ROW - scroll;
            // A row that would be partly cut off is skipped entirely rather than clipped.
            if (y < TOP || y + 20 > bottom) continue;
            // The lambdas need an effectively final copy of the loop index.
            int index = i;
            addRenderableWidget(Button.builder(
                            Component.literal("↑"),
                            b -> move(index, -1)
                    ).bounds(width - 94, y, 24, 20)
                    .build());
            addRenderableWidget(Button.builder(
                            Component.literal("↓"),
                            b -> move(index, 1)
                    ).bounds(width - 68, y, 24, 20)
                    .build());
            addRenderableWidget(Button.builder(
                            Component.literal("✕"),
                            b -> {
                                // Removing shifts the later indices, and the rebuild gives every
                                // row buttons bound to its new index.
                                working.remove(index);
                                build();
                            }
                    ).bounds(width - 40, y, 32, 20)
                    .build());
        }

        addRenderableWidget(Button.builder(
                        Component.literal("Apply"),
                        b -> apply()
                ).bounds(width / 2 - 154, height - 30, 96, 20)
                .build());
        addRenderableWidget(Button.builder(
                        Component.literal("Cancel"),
                        b -> minecraft.gui.setScreen(parent)
                ).bounds(width / 2 - 48, height - 30, 96, 20)
                .build());
        addRenderableWidget(Button.builder(
                        Component.literal("Clear all"),
                        b -> {
                            working.clear();
                            build();
                        }
                ).bounds(width / 2 + 58, height - 30, 96, 20)
                .build());
    }

    private void addServer() {
        String value = addressField.getValue().trim();
        // Blank input is ignored, and so is an address already present in any letter case; build
        // still runs and clears the field.
        if (!value.isEmpty() && working.stream().noneMatch(v -> v.equalsIgnoreCase(value))) {
            working.add(value);
        }
        build();
    }

    private void move(int index, int direction) {
        int target = index + direction;
        // Moving the first row up or the last row down does nothing.
        if (target < 0 || target >= working.size()) return;
        // For [a, b, c], move(1, 1) removes b to get [a, c], then inserts it at 2 to get [a, c,
        // b].
        String value = working.remove(index);
        working.add(target, value);
        build();
    }

    private void apply() {
        tab.setServerRestricted(restricted);
        // The tab receives a fresh list rather than this screen's working list.
        tab.setServerAddresses(new ArrayList<>(working));
        minecraft.gui.setScreen(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float d) {
        super.extractRenderState(g, mx, my, d);
        String title = "Servers for tab: " + tab.getName();
        g.text(font, title, width / 2 - font.width(title) / 2, 12, 0xFFFFFFFF, false);
        g.text(
                font,
                restricted
                        ? "This tab is active only on the listed servers."
                        : "This tab is active on every server.",
                8,
                58,
                0xFFAAAAAA,
                false
        );

        int bottom = height - 40;
        for (int i = 0; i < working.size(); i++) {
            int y = TOP + i * ROW - scroll;
            // Same visibility test as build, so text is drawn only where row buttons exist.
            if (y < TOP || y + 20 > bottom) continue;
            g.fill(8, y, width - 100, y + 20, 0x44000000);
            g.text(font, working.get(i), 14, y + 6, 0xFFFFFFFF, false);
        }
        if (working.isEmpty()) {
            g.text(font, "No servers added.", 12, TOP + 8, 0xFF888888, false);
        }
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double ha, double va) {
        int total = working.size() * ROW;
        int visible = height - 40 - TOP;
        // A positive va, a scroll up, lowers the offset by 12 px per unit, so from 24 one notch
        // gives 12. The clamp stops at 0 and at the last full page.
        scroll = (int) Math.max(0, Math.min(Math.max(0, total - visible), scroll - va * 12));
        build();
        return true;
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
