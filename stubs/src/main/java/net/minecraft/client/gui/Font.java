// Stand-in for Minecraft's Font (host): only what SeldeTra calls; a fixed-width font, 6 px a character.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        return text.length() <= chars ? text : text.substring(0, chars);
    }

    /** Word wrap as vanilla: lines break at the last space that fits (the space is dropped), else mid-word. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int fit = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String rest : text.getString().split("\n", -1)) {
            while (rest.length() > fit) {
                int cut = rest.lastIndexOf(' ', fit);
                lines.add(sequence(cut > 0 ? rest.substring(0, cut) : rest.substring(0, fit)));
                rest = cut > 0 ? rest.substring(cut + 1) : rest.substring(fit);
            }
            lines.add(sequence(rest));
        }
        return lines;
    }

    private static FormattedCharSequence sequence(String line) {
        return sink -> {
            for (int i = 0; i < line.length(); i++) {
                if (!sink.accept(i, Style.EMPTY, line.charAt(i))) {
                    return false;
                }
            }
            return true;
        };
    }
}
