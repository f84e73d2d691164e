// Stand-in for Minecraft's formatted text sequence (the game is not served by any registry here):
// plain text only.
package net.minecraft.util;

public final class FormattedCharSequence {
    private final String text;

    private FormattedCharSequence(String text) { this.text = text; }

    public static FormattedCharSequence forward(String text) { return new FormattedCharSequence(text); }

    @Override
    public String toString() { return text; }
}
