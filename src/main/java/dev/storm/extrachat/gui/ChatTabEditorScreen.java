/*
 * Edits one chat tab through a copy taken from the shared list, so no change reaches the config
 * screen until Save passes the copy to onTabEdited with its index. Every handler changes the copy
 * or the screen's own state (scroll offset, open dropdown index, last test input) and then calls
 * buildWidgets, which throws away every widget and recreates it from that state. The test field
 * runs each rule's matches into testResults, whose indices follow the rule list, and rendering
 * draws the pass dots, regex marks and summary from it. The type dropdowns are not registered
 * widgets, so this screen draws them and routes clicks to them itself.
 */
package dev.storm.extrachat.gui;

import dev.storm.extrachat.config.ChatTab;
import dev.storm.extrachat.filter.FilterRule;
import dev.storm.extrachat.filter.FilterType;
import dev.storm.extrachat.filter.MatchMode;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Editor for a single chat tab.
 *
 * <p>Layout:
 * <ul>
 *   <li>Name row: [Name:] editbox</li>
 *   <li>Toggle row: [Show in All] toggle + [Match: OR/AND] toggle</li>
 *   <li>Test row: live input; filter results appear below it</li>
 *   <li>Rule list (scrollable): [Type ▾] [Value editbox] [✕]</li>
 *   <li>Bottom bar: [+ Add Rule] [Tab Settings] [Save] [Cancel]</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public class ChatTabEditorScreen extends Screen {

    // ── layout ────────────────────────────────────────────────────────────────
    private static final int HEADER_H   = 64;   // name row + toggle row
    private static final int TEST_ROW_H = 20;
    private static final int SUM_ROW_H  = 12;
    private static final int RULES_HDR_H = 14;
    /**
     * Top of row 0 when unscrolled; the rules header is drawn separately at the fixed y 100.
     */
    private static final int RULES_TOP  = 116;
    private static final int BOTTOM_H   = 36;
    /**
     * Rows are spaced ROW_H + ROW_GAP = 28 pixels apart, so unscrolled row 2 starts at 116 + 56 =
     * 172.
     */
    private static final int ROW_H      = 24;
    private static final int ROW_GAP    = 4;
    /**
     * Space kept left of each dropdown for the pass/fail dot, which is drawn at x 8.
     */
    private static final int DOT_W      = 12;

    // dropdown width so it doesn't overlap the value field
    private static final int DD_W = 148;

    // ── data ──────────────────────────────────────────────────────────────────
    private final ExtraChatConfigScreen configScreen;
    /**
     * Only passed on to TabSettingsScreen; this screen reads it just once, to copy the tab being
     * edited.
     */
    private final List<ChatTab>         allTabs;
    private final int                   tabIndex;
    /**
     * Every edit on this screen lands here; it reaches the config screen only through doSave.
     */
    private final ChatTab               workingTab;

    // ── widgets ───────────────────────────────────────────────────────────────
    private EditBox  nameField;
    private EditBox  testField;
    /**
     * Both lists run parallel to the tab's rules, with null in the slots of off-screen rows, so
     * index i always means rule i.
     */
    private final List<EditBox>             ruleValueFields = new ArrayList<>();
    private final List<FilterTypeDropdown>  dropdowns       = new ArrayList<>();

    /** Index of the currently open dropdown, or -1. */
    private int openDropdown = -1;

    // ── scroll ────────────────────────────────────────────────────────────────
    private int scrollOffset = 0;

    // ── test state ────────────────────────────────────────────────────────────
    private String       lastTestInput  = "";
    /**
     * One entry per rule, in rule order; runTest refills it completely.
     */
    private List<Boolean> testResults   = new ArrayList<>();

    // ─────────────────────────────────────────────────────────────────────────

    public ChatTabEditorScreen(ExtraChatConfigScreen configScreen, List<ChatTab> allTabs, int tabIndex) {
        super(Component.literal("Edit Tab"));
        this.configScreen = configScreen;
        this.allTabs      = allTabs;
        this.tabIndex     = tabIndex;
        // Edits go to a copy rather than to the list entry, so leaving without Save passes nothing
        // back.
        this.workingTab   = allTabs.get(tabIndex).copy();
    }

    // ── lifecycle ─────────────────────────────────────────────────────────────

    @Override
    protected void init() {
        super.init();
        // Minecraft calls init again when the window is resized, and buildWidgets recomputes every
        // position from width and height.
        buildWidgets();
    }

    /** (Re)builds all widgets from the current {@link #workingTab} state. */
    private void buildWidgets() {
        // The lists are cleared along with the widgets so that their indices restart at 0 and
        // again line up with the rules.
        clearWidgets();
        ruleValueFields.clear();
        dropdowns.clear();

        // ── name field ────────────────────────────────────────────────────────
        nameField = new EditBox(font, 50, 16, width - 58, 18, Component.literal("Tab name"));
        nameField.setMaxLength(64);
        nameField.setValue(workingTab.getName());
        // Every keystroke goes straight into the copy, which is why the title drawn in render
        // updates as you type.
        nameField.setResponder(workingTab::setName);
        addRenderableWidget(nameField);

        int row2Y = 40;

        // ── "show in All" toggle ──────────────────────────────────────────────
        addRenderableWidget(Button.builder(
                Component.literal("Show in All: " + (workingTab.isShowInAll() ? "✓" : "✗")),
                btn -> {
                    workingTab.setShowInAll(!workingTab.isShowInAll());
                    // Button labels are fixed when the button is built, so a rebuild is needed to
                    // show the new state.
                    buildWidgets();
                }
        ).bounds(8, row2Y, 120, 18).build());

        // ── AND / OR toggle ───────────────────────────────────────────────────
        MatchMode mode = workingTab.getMatchMode();
        addRenderableWidget(Button.builder(
                Component.literal("Match: " + mode.getDisplayName()),
                btn -> {
                    workingTab.setMatchMode(
                            mode == MatchMode.OR ? MatchMode.AND : MatchMode.OR);
                    buildWidgets();
                }
        ).bounds(132, row2Y, 140, 18).build());

        // ── test field ────────────────────────────────────────────────────────
        int testY = HEADER_H;
        // Moves the field right of the "Test:" label, which render draws at x 8.
        int labelW = font.width("Test: ") + 2;
        testField = new EditBox(font, 8 + labelW, testY, width - 16 - labelW, 18,
                Component.literal("type a message to test..."));
        testField.setMaxLength(512);
        // The value is restored before the responder is attached, and every rebuild reruns the
        // test, so testResults follows added, deleted and retyped rules.
        testField.setValue(lastTestInput);
        // The input is stored so that it survives the rebuilds and feeds runTest when rules
        // change.
        testField.setResponder(s -> { lastTestInput = s; runTest(s); });
        addRenderableWidget(testField);
        runTest(lastTestInput);

        // ── rule rows ─────────────────────────────────────────────────────────
        List<FilterRule> rules = workingTab.getRules();
        // Rows starting below this y would fall under the bottom bar.
        int listBottom = height - BOTTOM_H;

        for (int i = 0; i < rules.size(); i++) {
            // idx is captured for the delete button; removing a rule shifts the later ones down,
            // but the rebuild that follows recreates every button with fresh indices.
            final int idx = i;
            FilterRule rule = rules.get(i);
            int rowY = RULES_TOP + i * (ROW_H + ROW_GAP) - scrollOffset;

            // Example with scrollOffset 56: row 0 spans 60–84 and row 1 spans 88–112, both ending
            // above 116, so both are skipped; row 2 starts exactly at 116 and is shown.
            if (rowY + ROW_H < RULES_TOP || rowY > listBottom) {
                // off-screen – still add placeholders to keep list indices aligned
                dropdowns.add(null);
                ruleValueFields.add(null);
                continue;
            }

            // dropdown
            FilterTypeDropdown dd = new FilterTypeDropdown(8 + DOT_W, rowY, DD_W,
                    rule.getType(), newType -> {
                        // rule is the live object in the copy's list, so this changes the copy
                        // directly and marks its regex for recompiling.
                        rule.setType(newType);
                        openDropdown = -1;  // collapse on select
                        buildWidgets(); // refresh Regex validity indicator
                    });
            dropdowns.add(dd);

            // value field
            int fieldX = 8 + DOT_W + DD_W + 4;
            // The 36 pixels left free on the right hold the regex mark at width-34 and the delete
            // button at width-26.
            int fieldW = width - fieldX - 36;
            EditBox vf = new EditBox(font, fieldX, rowY + 3, fieldW, 18, Component.literal("value"));
            vf.setMaxLength(512);
            vf.setValue(rule.getValue());
            // The test text has not changed but the rule has, so the stored input is tested again.
            vf.setResponder(s -> { rule.setValue(s); runTest(lastTestInput); });
            ruleValueFields.add(vf);
            addRenderableWidget(vf);

            // delete button
            addRenderableWidget(Button.builder(
                    Component.literal("✕"),
                    btn -> { workingTab.getRules().remove(idx); openDropdown = -1; buildWidgets(); }
            ).bounds(width - 26, rowY + 2, 18, 20).build());
        }

        // Reopen the dropdown that was open before the rebuild
        if (openDropdown >= 0 && openDropdown < dropdowns.size() && dropdowns.get(openDropdown) != null) {
            // toggle is called on the recreated dropdown whose index is in openDropdown; if that
            // row is off-screen its slot is null and nothing is toggled, though openDropdown keeps
            // its value.
            dropdowns.get(openDropdown).toggle();
        }

        // ── bottom bar ────────────────────────────────────────────────────────
        int barY = height - BOTTOM_H + 8;

        addRenderableWidget(Button.builder(Component.literal("+ Add Rule"), btn -> {
            // A new rule has an empty value, and matches returns false for an empty value, so the
            // rule matches nothing until text is typed.
            workingTab.getRules().add(new FilterRule(FilterType.CONTAINS, ""));
            openDropdown = -1;
            buildWidgets();
        }).bounds(8, barY, 90, 20).build());

        // The same workingTab object is handed over, not a copy, so whatever that screen changes
        // on it is part of what Save later passes on.
        addRenderableWidget(Button.builder(Component.literal("Tab Settings"), btn ->
                minecraft.gui.setScreen(new TabSettingsScreen(this, workingTab, allTabs, tabIndex))
        ).bounds(104, barY, 110, 20).build());

        // Save spans width-208 to width-108 and Cancel spans width-104 to width-8, leaving a
        // 4-pixel gap between them.
        addRenderableWidget(Button.builder(Component.literal("Save"), btn -> doSave())
                .bounds(width - 208, barY, 100, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Cancel"), btn -> doCancel())
                .bounds(width - 104, barY, 96, 20).build());
    }

    // ── test matching ─────────────────────────────────────────────────────────

    private void runTest(String input) {
        // Cleared and rebuilt in full so that its size and order always follow the current rule
        // list.
        testResults.clear();
        for (FilterRule r : workingTab.getRules()) {
            testResults.add(r.matches(input));
        }
    }

    // ── actions ───────────────────────────────────────────────────────────────

    private void doSave() {
        // Only this call passes the edited copy back, under the index it was taken from.
        configScreen.onTabEdited(tabIndex, workingTab);
        minecraft.gui.setScreen(configScreen);
    }

    /**
     * Returns without calling onTabEdited, so the edits held in workingTab are not passed on.
     */
    private void doCancel() {
        minecraft.gui.setScreen(configScreen);
    }

    // ── rendering ─────────────────────────────────────────────────────────────

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float delta) {
        // The dropdowns are not registered widgets, so super does not draw them; this method draws
        // them further down.
        super.extractRenderState(gfx, mouseX, mouseY, delta);

        // title
        String title = "Edit Tab: \"" + workingTab.getName() + "\"";
        gfx.text(font, title, width / 2 - font.width(title) / 2, 5, 0xFFFFFFFF, false);

        // name label
        gfx.text(font, "Name:", 8, 20, 0xFFAAAAAA, false);

        // test row background
        int testY = HEADER_H;
        gfx.fill(0, testY - 2, width, testY + TEST_ROW_H, 0x33FFFFFF);
        gfx.text(font, "Test:", 8, testY + 5, 0xFFCCCCCC, false);

        // filter summary line
        int sumY = testY + TEST_ROW_H + 1;
        if (!lastTestInput.isEmpty()) {
            // accepts combines the rules according to the match mode; in AND mode the count shows,
            // for example, "[2/3 match]" when two of three rules pass.
            boolean tabAccepts = workingTab.accepts(lastTestInput);
            MatchMode mode     = workingTab.getMatchMode();
            String summary = tabAccepts ? "✓ Tab accepts this message (WILL appear)" : "✗ Tab rejects this message (will NOT appear)";
            if (mode == MatchMode.AND && !workingTab.getRules().isEmpty()) {
                long matched = testResults.stream().filter(b -> b).count();
                summary += "  [" + matched + "/" + workingTab.getRules().size() + " match]";
            }
            gfx.text(font, summary, 8, sumY, tabAccepts ? 0xFF55FF55 : 0xFFFF6666, false);
        } else {
            gfx.text(font, "Type above to test your rules", 8, sumY, 0xFF666666, false);
        }

        // rules section header
        int rHdrY = 100;
        gfx.fill(0, rHdrY, width, rHdrY + RULES_HDR_H, 0x33FFFFFF);
        String hdrLabel = workingTab.getMatchMode() == MatchMode.AND
                ? "Filter Rules — ALL must match (AND)"
                : "Filter Rules — any match routes message (OR)";
        gfx.text(font, hdrLabel, 8, rHdrY + 2, 0xFFCCCCCC, false);

        // per-rule indicators
        List<FilterRule> rules = workingTab.getRules();
        // Looping over dropdowns skips the null off-screen rows, and rowY below uses the same
        // formula as buildWidgets so each dot lines up with its row.
        for (int i = 0; i < dropdowns.size(); i++) {
            FilterTypeDropdown dd = dropdowns.get(i);
            if (dd == null) continue;

            // The open dropdown is skipped here and drawn once more at the end, over the other
            // rows.
            if (i != openDropdown) dd.render(gfx, mouseX, mouseY);

            int rowY = RULES_TOP + i * (ROW_H + ROW_GAP) - scrollOffset;

            // pass/fail dot
            if (i < testResults.size() && !lastTestInput.isEmpty()) {
                boolean result = testResults.get(i);
                gfx.text(font, result ? "●" : "○",
                        8, rowY + 6,
                        result ? 0xFF44FF44 : 0xFF666666, false);
            }

            // regex validity indicator (drawn to the right of the value field)
            if (i < rules.size() && rules.get(i).getType() == FilterType.REGEX) {
                // isRegexValid compiles the pattern anew on every frame, separately from the
                // cached pattern that matches uses.
                boolean valid = rules.get(i).isRegexValid();
                gfx.text(font, valid ? "✓" : "✗",
                        width - 34, rowY + 6,
                        valid ? 0xFF55FF55 : 0xFFFF5555, false);
            }
        }

        // The open list lies over the rows below it, so it is drawn last, on top.
        if (openDropdown >= 0 && dropdowns.get(openDropdown) != null) {
            dropdowns.get(openDropdown).render(gfx, mouseX, mouseY);
        }

        // empty-rules hint
        if (rules.isEmpty()) {
            // Centred by subtracting half the text's measured width from the screen's centre.
            gfx.text(font, "No rules yet. Click '+ Add Rule'.",
                    width / 2 - font.width("No rules yet. Click '+ Add Rule'.") / 2,
                    RULES_TOP + 10, 0xFFFF8855, false);
        }

        // separator above bottom bar
        gfx.fill(0, height - BOTTOM_H, width, height - BOTTOM_H + 1, 0x55FFFFFF);
    }

    // ── input ─────────────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x(), my = event.y();

        // Dropdowns get click priority: the open one first (its list lies over the rows below it),
        // then the others from last to first.
        for (int n = dropdowns.size(); n >= 0; n--) {
            // Maps the loop counter to a dropdown index: with 3 dropdowns and dropdown 1 open, n=3
            // gives 1, n=2 gives 2, n=1 gives -1 (already tried) and n=0 gives 0.
            int i = n == dropdowns.size() ? openDropdown : (n == openDropdown ? -1 : n);
            if (i < 0) continue;
            FilterTypeDropdown dd = dropdowns.get(i);
            if (dd == null) continue;
            // A true result means this dropdown consumed the click, so no other widget receives
            // it.
            if (dd.mouseClicked(mx, my)) {
                // close all dropdowns except this one
                for (int j = 0; j < dropdowns.size(); j++) {
                    if (j != i && dropdowns.get(j) != null) dropdowns.get(j).close();
                }
                // Records whether the click left this dropdown open; the rebuild then restores
                // that state on the new widgets.
                openDropdown = dd.isOpen() ? i : -1;
                buildWidgets(); // refresh Regex validity after selection may have changed
                return true;
            }
        }

        // Close open dropdown if user clicked elsewhere
        if (openDropdown >= 0) {
            // A click outside every dropdown closes them and rebuilds; the click then goes to the
            // freshly built widgets, which sit at the same positions, so it still reaches the
            // widget under the cursor.
            openDropdown = -1;
            dropdowns.forEach(dd -> { if (dd != null) dd.close(); });
            buildWidgets();
        }

        return super.mouseClicked(event, doubleClick);
    }

    public boolean mouseScrolled(double mx, double my, double horizontal, double vertical) {
        // Example: 10 rules give 280 pixels; with height 400, visible is 400-36-116 = 248, so the
        // offset is clamped to 0–32, and each wheel step moves it 12 pixels, with an upward scroll
        // lowering it.
        int total   = workingTab.getRules().size() * (ROW_H + ROW_GAP);
        int visible = height - BOTTOM_H - RULES_TOP;
        scrollOffset = (int) Math.max(0, Math.min(Math.max(0, total - visible),
                scrollOffset - vertical * 12.0));
        // Row positions are fixed into the widgets when they are built, so scrolling needs a
        // rebuild.
        buildWidgets();
        return true;
    }

    public void onClose() {
        // Closing the screen, for example with Escape, also returns to the config screen without
        // passing the copy back.
        minecraft.gui.setScreen(configScreen);
    }
}
