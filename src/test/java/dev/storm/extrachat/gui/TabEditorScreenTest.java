/*
 * Tests the per-tab rule editor reached from the first row's Edit button. It covers renaming,
 * match mode and Show in All, adding, deleting and retyping rules, and the live test field that
 * marks each rule against a sample message. Rule type lists are driven by raw mouse clicks at GUI
 * coordinates. Type boxes sit 28 px apart (y 116, 144, 172), and an open list starts 24 px below
 * its box with 16 px entries. Edits reach the config only through the editor's Save followed by
 * Save & Close on the config screen.
 */
package dev.storm.extrachat.gui;

import static dev.storm.extrachat.TestHost.click;
import static dev.storm.extrachat.TestHost.fill;
import static dev.storm.extrachat.TestHost.rule;
import static dev.storm.extrachat.TestHost.tab;
import static dev.storm.extrachat.TestHost.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.storm.extrachat.ExtraChatMod;
import dev.storm.extrachat.TestHost;
import dev.storm.extrachat.config.ChatTab;
import dev.storm.extrachat.filter.FilterType;
import dev.storm.extrachat.filter.MatchMode;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The tab editor, opened from a row's Edit button on the config screen. */
class TabEditorScreenTest {
    @TempDir Path dir;

    Minecraft openEditor(String tab) throws Exception {
        Minecraft mc = ConfigScreenTest.open(dir, new Screen(Component.literal("Mods")) {}, tab);
        // Edit hits the first row's button, so the editor opens on the first tab passed in.
        click("Edit");
        return mc;
    }

    @Test
    void editEveryPartThenSave() throws Exception {
        Minecraft mc = openEditor(tab("A", "", rule("CONTAINS", "gold")));
        fill((EditBox) widget("Tab name"), "Gold");
        // The labels show the current state: Show in All is off and matching is OR, so these
        // clicks turn Show in All on and switch to AND.
        click("Show in All: ✗");
        click("Match: OR (any rule)");
        // Two added rules give three rows. The empty third row is deleted below, leaving the
        // original rule and the one set to sell.
        click("+ Add Rule");
        click("+ Add Rule");
        fill((EditBox) widget("value", 1), "sell");
        // The second row's type box at y 144 opens its list; Regex is the ninth entry.
        mc.mouseHandler.click(60, 154, 0);
        // The list starts at 144 + 20 + 4 = 168 and its entries are 16 px tall, so the ninth runs
        // from 296 to 312 and this click lands in its middle.
        mc.mouseHandler.click(60, 144 + 20 + 4 + 8 * 16 + 8, 0);
        click(widget("✕", 2));
        // The message sell gold satisfies both remaining rules, so both rows show ● and the AND
        // summary counts 2/2.
        fill((EditBox) widget("type a message to test..."), "sell gold");
        List<String> texts = TestHost.texts();
        // The full text list is passed as the failure message to show what was drawn.
        assertEquals(2, texts.stream().filter(t -> t.equals("●")).count(), texts.toString());
        assertTrue(texts.contains("✓ Tab accepts this message (WILL appear)  [2/2 match]"), texts.toString());
        assertTrue(texts.contains("Filter Rules — ALL must match (AND)"));

        // Save only returns to the config screen; the asserts read the config after Save & Close.
        click("Save");
        assertInstanceOf(ExtraChatConfigScreen.class, mc.gui.screen());
        click("Save & Close");
        ChatTab saved = ExtraChatMod.getConfig().getTabs().get(0);
        assertEquals("Gold", saved.getName());
        assertTrue(saved.isShowInAll());
        assertEquals(MatchMode.AND, saved.getMatchMode());
        assertEquals(2, saved.getRules().size());
        assertEquals(FilterType.REGEX, saved.getRules().get(1).getType());
        assertEquals("sell", saved.getRules().get(1).getValue());
    }

    @Test
    void testFieldMarksEachRuleAndABadRegex() throws Exception {
        // The pattern ([ is not a valid regular expression, and the test checks that the editor
        // marks it instead of failing.
        Minecraft mc = openEditor(tab("A", "", rule("REGEX", "(["), rule("STARTS_WITH", "ab")));
        fill((EditBox) widget("type a message to test..."), "abc");
        List<String> texts = TestHost.texts();
        // Only the starts-with rule matches abc, giving a single ●; under OR that one match is
        // enough to accept.
        assertEquals(List.of("○", "✗", "●"), texts.stream().filter(t -> List.of("●", "○", "✗").contains(t)).toList());
        assertTrue(texts.contains("✓ Tab accepts this message (WILL appear)"));
        // Switching to AND turns the same single match into a rejection with a 1/2 count.
        click("Match: OR (any rule)");
        assertTrue(TestHost.texts().contains("✗ Tab rejects this message (will NOT appear)  [1/2 match]"));
        // A click outside an open list closes it without choosing.
        mc.mouseHandler.click(60, 126, 0);
        // y 20 lies above the rule rows, so this click falls outside rule 0's list, and the saved
        // type stays REGEX.
        mc.mouseHandler.click(400, 20, 0);
        click("Save");
        click("Save & Close");
        assertEquals(FilterType.REGEX, ExtraChatMod.getConfig().getTabs().get(0).getRules().get(0).getType());
    }

    @Test
    void anOpenListTakesTheClickOverLaterRows() throws Exception {
        Minecraft mc = openEditor(tab("A", "", rule("CONTAINS", "a"), rule("CONTAINS", "b"), rule("CONTAINS", "c")));
        // Rule 0's list opens below its box at y 116 and covers rule 2's box at y 172.
        mc.mouseHandler.click(60, 126, 0);
        List<String> texts = TestHost.texts();
        // Regex is the last entry and texts come in draw order, so the open list is painted after
        // every row and can cover them.
        assertEquals("Regex", texts.get(texts.size() - 1), "the open list is drawn last");
        // "Starts With" is the third entry, at y 172 to 188.
        mc.mouseHandler.click(60, 180, 0);
        // Only rule 0 changed, so rule 2's box under the list did not take the click.
        assertEquals(List.of("Starts With ▼", "Contains ▼", "Contains ▼"),
                TestHost.texts().stream().filter(t -> t.endsWith(" ▼")).toList());
    }

    /**
     * One ● or ○ per rule, in row order, for the current test message.
     */
    List<String> dots() { return TestHost.texts().stream().filter(t -> t.equals("●") || t.equals("○")).toList(); }

    @Test
    void dotsFollowDeletedAndEditedRules() throws Exception {
        openEditor(tab("A", "", rule("STARTS_WITH", "[G]"), rule("CONTAINS", "wts"), rule("REGEX", "^\\\\[Trade\\\\]")));
        fill((EditBox) widget("type a message to test..."), "[G] wts sword");
        // Deleting the wts row leaves the [G] row matching and the Trade regex not matching, so
        // the marks become ● ○.
        click(widget("✕", 1));
        assertEquals(List.of("●", "○"), dots());
        // Value box 1 is now the former third row. sword is found in the message, so its mark
        // turns ●, which shows that the marks follow the rows after a deletion.
        fill((EditBox) widget("value", 1), "sword");
        assertEquals(List.of("●", "●"), dots());
    }

    @Test
    void cancelAndEscapeDropTheEdits() throws Exception {
        Minecraft mc = openEditor(tab("A", "", rule("CONTAINS", "x")));
        click("+ Add Rule");
        // Cancel drops the added rule, and Escape drops the second visit's Show in All toggle.
        click("Cancel");
        click("Edit");
        click("Show in All: ✗");
        TestHost.press("Escape");
        assertInstanceOf(ExtraChatConfigScreen.class, mc.gui.screen());
        click("Save & Close");
        ChatTab saved = ExtraChatMod.getConfig().getTabs().get(0);
        // One rule and Show in All off are the values from before either visit.
        assertEquals(1, saved.getRules().size());
        assertFalse(saved.isShowInAll());
    }
}
