/*
 * Drives the config screen that the Mod Menu entrypoint opens by clicking labelled widgets. Edits
 * to the tab list stay on the screen until Save & Close, and Cancel or Escape drop them and return
 * to the parent. A long list scrolls, and Export and Import round-trip tabs as JSON. open starts a
 * fresh host with the given tabs and shows the factory's screen over the parent; names reduces a
 * tab list to its names for comparison.
 */
package dev.storm.extrachat.gui;

import static dev.storm.extrachat.TestHost.config;
import static dev.storm.extrachat.TestHost.rule;
import static dev.storm.extrachat.TestHost.tab;
import static dev.storm.extrachat.TestHost.click;
import static dev.storm.extrachat.TestHost.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.storm.extrachat.ExtraChatMod;
import dev.storm.extrachat.TestHost;
import dev.storm.extrachat.config.ChatTab;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The config screen as Mod Menu opens it, with the export and import screens it leads to. */
class ConfigScreenTest {
    @TempDir Path dir;
    /**
     * assertSame against this instance proves that closing returns to the exact parent.
     */
    final Screen modList = new Screen(Component.literal("Mods")) {};

    /** Starts with the given tabs and opens the config screen from the modmenu entrypoint. */
    static Minecraft open(Path dir, Screen parent, String... tabs) throws Exception {
        Minecraft mc = TestHost.start(dir, config("", tabs));
        // The first modmenu entrypoint is taken as the mod's own.
        ModMenuApi api = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0);
        mc.gui.setScreen(api.getModConfigScreenFactory().create(parent));
        return mc;
    }

    static List<String> names(List<ChatTab> tabs) { return tabs.stream().map(ChatTab::getName).toList(); }

    @Test
    void editTheListThenSaveAndClose() throws Exception {
        Minecraft mc = open(dir, modList, tab("A", "", rule("CONTAINS", "a")), tab("B", ""));
        // This opens the editor for a new tab, and its Save returns to the list with a third row.
        click("+ Add Tab");
        assertInstanceOf(ChatTabEditorScreen.class, mc.gui.screen());
        click("Save");
        // The first ✓ switches A to disabled.
        click(widget("✓", 0));
        // The first ▼ moves A below B.
        click(widget("▼", 0));
        // The third ✕ deletes the newly added tab at index 2.
        click(widget("✕", 2));
        // The enabled markers now read in row order: B enabled, then A disabled.
        assertEquals(List.of("✓", "✗"), TestHost.labels().stream().filter(l -> l.equals("✓") || l.equals("✗")).toList());
        assertEquals(List.of("A", "B"), names(ExtraChatMod.getConfig().getTabs()), "nothing is written before Save & Close");

        click("Save & Close");
        assertSame(modList, mc.gui.screen());
        List<ChatTab> saved = ExtraChatMod.getConfig().getTabs();
        // Save & Close writes the reordered, reduced list to the config and to disk.
        assertEquals(List.of("B", "A"), names(saved));
        assertFalse(saved.get(1).isEnabled());
        assertTrue(Files.readString(dir.resolve("config/extrachat.json")).contains("\"name\": \"B\""));
    }

    @Test
    void cancelAndEscapeDropChanges() throws Exception {
        Minecraft mc = open(dir, modList, tab("A", ""));
        click("✕");
        click("Cancel");
        assertSame(modList, mc.gui.screen());
        assertEquals(List.of("A"), names(ExtraChatMod.getConfig().getTabs()));
        // Reopening resets the file to tab A and shows a new screen.
        open(dir, modList, tab("A", ""));
        click("✕");
        // Escape discards the deletion in the same way as Cancel.
        TestHost.press("Escape");
        assertSame(modList, mc.gui.screen());
        assertEquals(List.of("A"), names(ExtraChatMod.getConfig().getTabs()));
    }

    @Test
    void longListScrolls() throws Exception {
        String[] tabs = new String[12];
        for (int i = 0; i < tabs.length; i++) tabs[i] = tab("T" + i, "");
        Minecraft mc = open(dir, modList, tabs);
        // Nine of the twelve rows fit, so only nine Edit buttons exist.
        assertEquals(9, TestHost.labels().stream().filter(l -> l.equals("Edit")).count());
        // A large downward scroll stops at the end of the list.
        mc.mouseHandler.scroll(300, 200, -20);
        // Edit 8 is the last row drawn, and the editor's Save returns to the list, which is
        // scrolled again before the check.
        click(widget("Edit", 8));
        click("Save");
        mc.mouseHandler.scroll(300, 200, -20);
        // Scrolled to the end, the last row is shown: its Edit opens the last tab.
        click(widget("Edit", 8));
        // The editor title names T11, the last of the twelve tabs.
        assertTrue(TestHost.texts().contains("Edit Tab: \"T11\""));
    }

    @Test
    void exportShowsTheTabsAndImportAddsThem() throws Exception {
        // The two spaces in the value check that whitespace survives export and import.
        Minecraft mc = open(dir, modList, tab("A", "", rule("REGEX", "^x  y")));
        click("Export");
        // The Export screen shows the JSON in the field named JSON.
        String json = ((EditBox) widget("JSON")).getValue();
        assertTrue(json.startsWith("[{\"name\": \"A\""), json);
        click("Back");
        click("Import");
        EditBox field = (EditBox) widget("JSON");
        // A paste puts the whole text into the field at once.
        field.setValue(json);
        click("Import");
        // The status line counts the tabs added.
        assertTrue(TestHost.texts().contains("Imported 1 tab(s)!"));
        click("Back");
        click("Save & Close");
        List<ChatTab> tabs = ExtraChatMod.getConfig().getTabs();
        // Import appends a copy rather than replacing, leaving two tabs named A.
        assertEquals(List.of("A", "A"), names(tabs));
        assertEquals("^x  y", tabs.get(1).getRules().get(0).getValue());
        assertSame(modList, mc.gui.screen());
    }

    @Test
    void importOfEmptyOrBrokenJsonReportsAndAddsNothing() throws Exception {
        open(dir, modList, tab("A", ""));
        click("Import");
        // Importing the empty field reports that no tabs were found.
        click("Import");
        assertTrue(TestHost.texts().contains("No tabs found in JSON."));
        ((EditBox) widget("JSON")).setValue("[{\"name\": ");
        click("Import");
        assertTrue(TestHost.texts().stream().anyMatch(t -> t.startsWith("Invalid JSON: ")));
        click("Back");
        click("Save & Close");
        // Neither failed import added a tab.
        assertEquals(List.of("A"), names(ExtraChatMod.getConfig().getTabs()));
    }
}
