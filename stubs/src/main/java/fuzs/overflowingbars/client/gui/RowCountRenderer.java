// Stand-in for Overflowing Bars' RowCountRenderer (mod overflowingbars), written from what OverflowingBarsCompat calls, not from the mod's code.
package fuzs.overflowingbars.client.gui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** Draws how many layers a bar holds ("2x") beside its row. */
public final class RowCountRenderer {
    /** Colour of the count; the start sets it as overflowingbars.rowCountColor=<rgb>. */
    public static int rowCountColor = 0xFFFFFF;

    /** A bar of 20 points a layer. */
    public static void drawBarRowCount(GuiGraphics graphics, int x, int y, int points, boolean left, Font font) {
        drawBarRowCount(graphics, x, y, points, left, 20, font);
    }

    /**
     * Draws the layer count, ceil(points / maxPoints), for bars of more than one layer: ending at x when left,
     * else starting at x, on the row's text line.
     */
    public static void drawBarRowCount(GuiGraphics graphics, int x, int y, int points, boolean left, int maxPoints, Font font) {
        if (maxPoints <= 0 || points <= maxPoints) {
            return;
        }
        String text = ((points + maxPoints - 1) / maxPoints) + "x";
        int textX = left ? x - font.width(text) : x;
        graphics.drawString(font, text, textX, y + 1, 0xFF000000 | rowCountColor, true);
    }
}
