/*
 * Shows one text field that either holds the current tab list as single-line JSON to copy, or
 * takes pasted JSON to import. Export serialises the list when the screen initialises, and import
 * parses the field with Gson into ChatTab objects and passes them to the parent config screen,
 * which appends them. The Back button and onClose return to the parent screen.
 */
package dev.storm.extrachat.gui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import dev.storm.extrachat.config.ChatTab;

import java.lang.reflect.Type;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Simple screen for exporting the current tab config as JSON (for the user to copy)
 * or importing from a JSON string pasted by the user.
 */
@Environment(EnvType.CLIENT)
public class ExportImportScreen extends Screen {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * A TypeToken keeps the List<ChatTab> element type, which a plain List.class would lose, so
     * Gson builds ChatTab objects and not generic maps.
     */
    private static final Type TAB_LIST_TYPE =
            new TypeToken<List<ChatTab>>(){}.getType();

    private final ExtraChatConfigScreen parent;
    private final List<ChatTab> currentTabs;
    private final boolean isExport;

    private EditBox jsonField;
    private String statusMsg = "";
    private int statusColor = 0xFFFFFFFF;

    public ExportImportScreen(ExtraChatConfigScreen parent, List<ChatTab> currentTabs, boolean isExport) {
        super(Component.literal(isExport ? "Export Tabs" : "Import Tabs"));
        this.parent      = parent;
        this.currentTabs = currentTabs;
        this.isExport    = isExport;
    }

    @Override
    protected void init() {
        super.init();

        jsonField = new EditBox(this.font, 8, 36, width - 16, 18, Component.literal("JSON"));
        // The whole export string and any pasted text have to fit within this cap on the field's
        // length.
        jsonField.setMaxLength(65536);

        if (isExport) {
            // The field is a single-line EditBox, so each newline and the indentation after it are
            // stripped from the pretty-printed JSON; spaces inside values stay.
            String json = GSON.toJson(currentTabs).replaceAll("\n *", "");
            jsonField.setValue(json);
        }
        // init runs again on resize, and in export mode the JSON is rebuilt from currentTabs each
        // time.
        addRenderableWidget(jsonField);

        int barY = height - 28;

        if (isExport) {
            // Already has ctrl+C hint; just a Back button
            addRenderableWidget(Button.builder(
                    Component.literal("Back"),
                    btn -> minecraft.gui.setScreen(parent)
            ).bounds(width - 88, barY, 80, 20).build());
        } else {
            // Import button
            addRenderableWidget(Button.builder(
                    Component.literal("Import"),
                    btn -> doImport()
            ).bounds(8, barY, 80, 20).build());

            addRenderableWidget(Button.builder(
                    Component.literal("Back"),
                    btn -> minecraft.gui.setScreen(parent)
            ).bounds(width - 88, barY, 80, 20).build());
        }
    }

    private void doImport() {
        try {
            String raw = jsonField.getValue().trim();
            // Gson returns null for blank input, and the null check below reports that in the same
            // way as an empty array.
            List<ChatTab> imported = GSON.fromJson(raw, TAB_LIST_TYPE);
            if (imported == null || imported.isEmpty()) {
                statusMsg = "No tabs found in JSON.";
                statusColor = 0xFFFF6666;
                return;
            }
            // Append to parent's working list
            parent.onTabsImported(imported);
            statusMsg = "Imported " + imported.size() + " tab(s)!";
            statusColor = 0xFF55FF55;
        } catch (Exception e) {
            // Any parse or mapping failure is shown with the exception message, and nothing is
            // added.
            statusMsg = "Invalid JSON: " + e.getMessage();
            statusColor = 0xFFFF6666;
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float delta) {
        // The labels are drawn after super, so they sit on top of the widgets.
        super.extractRenderState(gfx, mouseX, mouseY, delta);

        // Title
        String t = title.getString();
        gfx.text(font, t, width / 2 - font.width(t) / 2, 12, 0xFFFFFFFF, false);

        String hint = isExport
                ? "Copy the JSON below (Ctrl+A, Ctrl+C):"
                : "Paste exported JSON below, then click Import:";
        gfx.text(font, hint, 8, 24, 0xFFAAAAAA, false);

        if (!statusMsg.isEmpty()) {
            // The status line is centred at y 60, just below the field, which spans 36 to 54.
            gfx.text(font, statusMsg, width / 2 - font.width(statusMsg) / 2, 60, statusColor, false);
        }
    }

    @Override
    public void onClose() {
        // Escape goes back to the parent screen, just like Back.
        minecraft.gui.setScreen(parent);
    }
}
