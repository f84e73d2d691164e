// Stand-in for Minecraft's GUI drawing target (the game is not served by any registry here): it
// draws nothing and keeps every fill, outline and text, with its place and colour, to be read.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.FormattedCharSequence;

public class GuiGraphicsExtractor {
    public record Fill(int x1, int y1, int x2, int y2, int color) {}
    public record Outline(int x, int y, int width, int height, int color) {}
    public record Text(String text, int x, int y, int color, boolean shadow) {}

    public final List<Fill> fills = new ArrayList<>();
    public final List<Outline> outlines = new ArrayList<>();
    public final List<Text> texts = new ArrayList<>();

    public void fill(int x1, int y1, int x2, int y2, int color) { fills.add(new Fill(x1, y1, x2, y2, color)); }

    public void outline(int x, int y, int width, int height, int color) { outlines.add(new Outline(x, y, width, height, color)); }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) { texts.add(new Text(text, x, y, color, shadow)); }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { text(font, text.toString(), x, y, color, shadow); }
}
