/*
 * Paints a fixed crack of single pixels at local offsets 3..5 across and 2..4 down within a heart
 * sprite. It uses four colours in a set order: shadow, red, light, white. Later pixels are drawn
 * over earlier ones at shared spots, and the caller's alpha scales every layer.
 */
package com.seldetra;

/**
 * Draws a tiny diagonal crack line over a heart sprite.
 */
public final class HeartCrackRenderer {
    private HeartCrackRenderer() {
    }

    public static void draw(net.minecraft.client.gui.GuiGraphics g, int heartX, int heartY, float alpha) {
        // Very faint cracks are skipped entirely. Above this threshold, alpha is capped at 1 on
        // the next line.
        if (alpha <= 0.01F) {
            return;
        }

        alpha = Math.max(0.0F, Math.min(1.0F, alpha));

        int shadow = applyAlpha(0xFF4A0508, alpha * 0.85F);
        int redEdge = applyAlpha(0xFF9B1018, alpha * 0.90F);
        int light = applyAlpha(0xFFFFC8C2, alpha * 0.95F);
        int white = applyAlpha(0xFFFFFFFF, alpha);

        // Shadow first so the bright line always reads.
        px(g, heartX + 5, heartY + 3, shadow);
        px(g, heartX + 4, heartY + 4, shadow);

        // Colored crack body.
        px(g, heartX + 4, heartY + 3, redEdge);
        px(g, heartX + 3, heartY + 4, redEdge);
        px(g, heartX + 5, heartY + 2, light);
        // These light pixels land on the same spots as the red body and the shadow-adjacent
        // diagonal, drawn over them.
        px(g, heartX + 4, heartY + 3, light);
        px(g, heartX + 3, heartY + 4, light);

        // White highlight on top.
        px(g, heartX + 5, heartY + 2, white);
        px(g, heartX + 4, heartY + 3, white);
    }

    private static int applyAlpha(int color, float alpha) {
        // Truncates alpha*255 and overwrites the colour's alpha byte, e.g. 0.9 gives 229.
        int a = Math.max(0, Math.min(255, (int) (alpha * 255.0F)));
        return (a << 24) | (color & 0x00FFFFFF);
    }

    private static void px(net.minecraft.client.gui.GuiGraphics g, int x, int y, int color) {
        g.fill(x, y, x + 1, y + 1, color);
    }
}
