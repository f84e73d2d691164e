/*
 * Edits one chat tab's look, and every control writes straight into the tab as it changes, so
 * leaving by Back or Escape needs no save step. init creates the color picker, which is handed
 * tab::setColor, and fixes the slider geometry before build lays out the buttons and number
 * fields. Each toggle flips its flag and calls build again so the labels show the new state. The
 * opacity slider is not a widget: extractRenderState draws it from sliderX, sliderY and sliderW,
 * and the mouse handlers hit-test the same bounds, with the picker getting first claim on each
 * mouse event.
 */
package dev.storm.extrachat.gui;

import dev.storm.extrachat.config.ChatTab;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

@Environment(EnvType.CLIENT)
public class TabAppearanceScreen extends Screen {

    private final Screen parent;
    private final ChatTab tab;

    /**
     * The picker is never added with addRenderableWidget, so clearWidgets in build leaves it in
     * place; it is drawn and fed mouse events by hand.
     */
    private ColorPickerWidget picker;
    /**
     * Set by a press inside the bar and cleared on any release; while it is set, drags keep
     * updating opacity even once the pointer leaves the bar.
     */
    private boolean dragging;
    /**
     * Shared by the drawing, the hit test and the opacity mapping, and recomputed in init so they
     * follow the screen width.
     */
    private int sliderX, sliderY, sliderW;
    private EditBox lineField;
    private EditBox padField;
    private EditBox titleField;

    public TabAppearanceScreen(Screen parent, ChatTab tab){
        super(Component.literal("Tab Appearance"));
        this.parent = parent;
        this.tab = tab;
    }

    @Override
    protected void init(){
        super.init();

        int cx = width / 2;

        // Created only in init, so the rebuilds caused by the toggles don't replace it; it starts
        // from the tab's current color.
        picker = new ColorPickerWidget(
            cx - 25, 38, 50, 20,
            tab.getColor(), font,
            tab::setColor
        );

        sliderX = cx - 150;
        sliderY = 82;
        sliderW = 300;

        build();
    }

    private void build(){
        // Without this, every rebuild would stack a fresh set of buttons and fields on top of the
        // old ones.
        clearWidgets();

        int x = width / 2 - 150;
        int y = 112;

        // Button labels are fixed when the button is built, so each toggle rebuilds the screen to
        // refresh its label.
        addRenderableWidget(Button.builder(
            Component.literal("Show border: " + (tab.isShowBorder() ? "✓" : "✗")),
            b -> { tab.setShowBorder(!tab.isShowBorder()); build(); }
        ).bounds(x, y, 145, 20).build());

        addRenderableWidget(Button.builder(
            Component.literal("Show title: " + (tab.isShowTitle() ? "✓" : "✗")),
            b -> { tab.setShowTitle(!tab.isShowTitle()); build(); }
        ).bounds(x + 155, y, 145, 20).build());


        y += 28;

        addRenderableWidget(Button.builder(
                Component.literal("Text shadow source: " + (tab.isUseGlobalTextShadow() ? "Global" : "This tab")),
                b -> { tab.setUseGlobalTextShadow(!tab.isUseGlobalTextShadow()); build(); }
        ).bounds(x, y, 190, 20).build());

        addRenderableWidget(Button.builder(
                Component.literal("Tab text shadow: " + (tab.isTextShadow() ? "✓" : "✗")),
                b -> { tab.setTextShadow(!tab.isTextShadow()); build(); }
        ).bounds(x + 200, y, 100, 20).build());
        y += 32;

        // The responder runs on each edit, and text that Integer.parseInt rejects, such as "", "-"
        // or letters, leaves the tab's value as it was. No range check happens here, so any int,
        // including negatives, reaches the setter.
        lineField = field(
            x, y, 90,
            String.valueOf(tab.getLineHeight()),
            s -> { try { tab.setLineHeight(Integer.parseInt(s)); } catch (Exception ignored) {} }
        );

        padField = field(
            x + 105, y, 90,
            String.valueOf(tab.getInnerPadding()),
            s -> { try { tab.setInnerPadding(Integer.parseInt(s)); } catch (Exception ignored) {} }
        );

        titleField = field(
            x + 210, y, 90,
            String.valueOf(tab.getTitleHeight()),
            s -> { try { tab.setTitleHeight(Integer.parseInt(s)); } catch (Exception ignored) {} }
        );

        y += 36;

        addRenderableWidget(Button.builder(
            Component.literal("Back"),
            b -> minecraft.gui.setScreen(parent)
        ).bounds(width / 2 - 50, height - 34, 100, 20).build());
    }

    private EditBox field(
        int x, int y, int w,
        String v,
        Consumer<String> c
    ){
        // The responder is attached only after setValue, so the prefilled text is not passed to
        // it.
        EditBox e = new EditBox(font, x, y, w, 20, Component.empty());
        e.setValue(v);
        e.setResponder(c);
        addRenderableWidget(e);
        return e;
    }

    // Maps the mouse x position on the slider to an opacity in 0..255
    private void opacity(double mx){
        // With sliderW 300, a click 150 px right of sliderX gives 150 / 300 * 255 = 127.5, which
        // the cast truncates to 127. Points left of the bar give 0, and points right of it give
        // 255.
        tab.setHudOpacity((int)Math.max(
            0,
            Math.min(255, ((mx - sliderX) / sliderW) * 255)
        ));
    }

    @Override
    public void extractRenderState(
        GuiGraphicsExtractor g,
        int mx,
        int my,
        float d
    ){
        super.extractRenderState(g, mx, my, d);

        String t = "Appearance — \"" + tab.getName() + "\"";

        g.text(
            font,
            t,
            width / 2 - font.width(t) / 2,
            12,
            0xFFFFFFFF,
            false
        );

        g.text(
            font,
            "Tab color",
            width / 2 - font.width("Tab color") / 2,
            27,
            0xFFAAAAAA,
            false
        );

        g.text(
            font,
            "Background opacity",
            sliderX,
            sliderY - 11,
            0xFFAAAAAA,
            false
        );

        g.fill(
            sliderX,
            sliderY,
            sliderX + sliderW,
            sliderY + 12,
            0xFF333333
        );

        // The filled width follows the stored value, so opacity 127 fills 127 / 255 * 300 ≈ 149 px
        // of the 300 px bar.
        int fw = (int)((tab.getHudOpacity() / 255f) * sliderW);

        g.fill(
            sliderX,
            sliderY,
            sliderX + fw,
            sliderY + 12,
            0xFF5588FF
        );

        g.text(
            font,
            tab.getHudOpacity() + "/255",
            sliderX + sliderW - 38,
            sliderY - 11,
            0xFFCCCCCC,
            false
        );

        int x = width / 2 - 150;

        // The fields start at y 172 (112 + 28 + 32), so these labels at y 160 sit just above them,
        // using the same column offsets as build.
        g.text(
            font,
            "Line height",
            x,
            160,
            0xFFAAAAAA,
            false
        );

        g.text(
            font,
            "Padding",
            x + 105,
            160,
            0xFFAAAAAA,
            false
        );

        g.text(
            font,
            "Title height",
            x + 210,
            160,
            0xFFAAAAAA,
            false
        );

        // Drawn after everything else so it lies on top; the null check covers a render before
        // init.
        if(picker != null)
            picker.render(g, width, height, mx, my);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean dc){
        // Clicks the picker consumes never reach the slider or the buttons.
        if(picker != null && picker.mouseClicked(e.x(), e.y(), e.button()))
            return true;

        // The bounds are inclusive and match the 12 px bar drawn in extractRenderState.
        if(
            e.x() >= sliderX &&
            e.x() <= sliderX + sliderW &&
            e.y() >= sliderY &&
            e.y() <= sliderY + 12
        ){
            dragging = true;
            opacity(e.x());
            return true;
        }

        return super.mouseClicked(e, dc);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent e, double dx, double dy){
        if(picker != null && picker.mouseDragged(e.x(), e.y()))
            return true;

        if(dragging){
            opacity(e.x());
            return true;
        }

        return super.mouseDragged(e, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent e){
        // Cleared first, so a release anywhere ends a slider drag. The picker's result is ignored
        // and super still runs.
        dragging = false;

        if(picker != null)
            picker.mouseReleased(e.x(), e.y());

        return super.mouseReleased(e);
    }

    @Override
    public void onClose(){
        minecraft.gui.setScreen(parent);
    }
}
