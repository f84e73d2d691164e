/*
 * Checks how the config loader handles a missing file, null lists, obsolete tab-switch keybinds
 * and malformed JSON. Each test either writes extrachat.json into a fresh game folder or omits it,
 * through TestHost.start. It then reads the loaded values through ExtraChatMod.getConfig and,
 * where it matters, the file left on disk.
 */
package dev.storm.extrachat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.storm.extrachat.config.ChatFilterConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class ConfigTest {
    /**
     * JUnit makes a new empty folder for each test method, so one test's config file never reaches
     * another.
     */
    @TempDir Path dir;

    @Test
    void missingFileGivesDefaultsAndWritesThem() throws Exception {
        // A null config means no file is written, so loading starts from defaults and must save
        // them.
        TestHost.start(dir, null);
        ChatFilterConfig cfg = ExtraChatMod.getConfig();
        assertTrue(cfg.getTabs().isEmpty());
        assertEquals(200, cfg.getMaxMessagesPerTab());
        assertEquals(GLFW.GLFW_KEY_H, cfg.getKeybindToggleHud());
        // The expected fragment, with a space after the colon, shows the defaults are written
        // pretty-printed.
        assertTrue(Files.readString(dir.resolve("config/extrachat.json")).contains("\"maxMessagesPerTab\": 200"));
    }

    @Test
    void nullTabsAndRulesAreRepaired() throws Exception {
        TestHost.start(dir, "{\"tabs\": null}");
        assertTrue(ExtraChatMod.getConfig().getTabs().isEmpty());

        // A second start in the same test overwrites the file and reloads it, because the host is
        // already initialised.
        TestHost.start(dir, "{\"tabs\": [{\"name\": \"A\", \"enabled\": true, \"rules\": null, \"matchMode\": null}]}");
        assertTrue(ExtraChatMod.getConfig().getTabs().get(0).getRules().isEmpty());
        TestHost.chat("hello");
        // The tab whose rules were repaired to an empty list draws only its title and stores
        // nothing, while "hello" is still drawn in the frame.
        assertEquals(List.of("▼ A", "hello"), TestHost.texts(), "the tab with no rules claims nothing");
    }

    @Test
    void oldTabSwitchKeysMigrate() throws Exception {
        // The old file holds only key codes and no modifier fields. Both keys are moved to C, with
        // Alt for next and Alt+Shift for previous, and the result is saved as 67 (GLFW_KEY_C).
        TestHost.start(dir, "{\"keybindNextTab\": 93, \"keybindPreviousTab\": 91}");
        ChatFilterConfig cfg = ExtraChatMod.getConfig();
        assertEquals(GLFW.GLFW_KEY_C, cfg.getKeybindNextTab());
        assertEquals(GLFW.GLFW_MOD_ALT, cfg.getKeybindNextTabModifiers());
        assertEquals(GLFW.GLFW_KEY_C, cfg.getKeybindPreviousTab());
        assertEquals(GLFW.GLFW_MOD_ALT | GLFW.GLFW_MOD_SHIFT, cfg.getKeybindPreviousTabModifiers());
        assertTrue(Files.readString(dir.resolve("config/extrachat.json")).contains("\"keybindNextTab\": 67"));

        // With the GLFW modifier bits Shift 1, Ctrl 2 and Alt 4, this is F with Alt for next and F
        // with Alt+Shift for previous, so both also migrate to C.
        TestHost.start(dir, "{\"keybindNextTab\": 70, \"keybindNextTabModifiers\": 4,"
                + " \"keybindPreviousTab\": 70, \"keybindPreviousTabModifiers\": 5}");
        assertEquals(GLFW.GLFW_KEY_C, ExtraChatMod.getConfig().getKeybindNextTab());
        assertEquals(GLFW.GLFW_KEY_C, ExtraChatMod.getConfig().getKeybindPreviousTab());

        // Alt+F with other modifiers is a user's own choice and stays.
        TestHost.start(dir, "{\"keybindNextTab\": 70, \"keybindNextTabModifiers\": 2,"
                + " \"keybindPreviousTab\": 70, \"keybindPreviousTabModifiers\": 5}");
        // Next tab has Ctrl (2) here rather than Alt, so it stays on F.
        assertEquals(GLFW.GLFW_KEY_F, ExtraChatMod.getConfig().getKeybindNextTab());
    }

    @Test
    void brokenFileFallsBackToDefaults() throws Exception {
        TestHost.start(dir, "{not json");
        assertTrue(ExtraChatMod.getConfig().getTabs().isEmpty());
        assertEquals(200, ExtraChatMod.getConfig().getMaxMessagesPerTab());
        // Falling back to defaults does not overwrite the unreadable file.
        assertEquals("{not json", Files.readString(dir.resolve("config/extrachat.json")), "the user's file is kept");
    }
}
