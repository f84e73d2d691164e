// Stand-in for Minecraft's font (the game is not served by any registry here): every character is
// 6 px wide and a line is 9 px high.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final int CHAR_W = 6;

    public final int lineHeight = 9;

    public int width(String text) { return text.codePointCount(0, text.length()) * CHAR_W; }

    /** The longest start of the text that fits the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.min(text.codePointCount(0, text.length()), Math.max(0, maxWidth / CHAR_W));
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /** Wraps the text into lines no wider than maxWidth, breaking after a space where one fits. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String rest = text.getString();
        while (width(rest) > maxWidth) {
            String head = plainSubstrByWidth(rest, maxWidth);
            int space = head.lastIndexOf(' ');
            int cut = space > 0 ? space + 1 : Math.max(1, head.length());
            lines.add(FormattedCharSequence.forward(rest.substring(0, cut).stripTrailing()));
            rest = rest.substring(cut);
        }
        lines.add(FormattedCharSequence.forward(rest));
        return lines;
    }
}
