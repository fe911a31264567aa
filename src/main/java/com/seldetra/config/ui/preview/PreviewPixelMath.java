/*
 * Static helpers for preview pixel art: two coordinate masks that say which local cells of a small
 * heart sprite are filled, a clamped smoothstep easing, an RGB blend, and a one-pixel fill.
 * Callers can test a cell against a mask, choose its color, then draw it with px.
 */
package com.seldetra.config.ui.preview;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/**
 * 预览像素画共用的形状与颜色混合工具
 */
public final class PreviewPixelMath {
    private PreviewPixelMath() {
    }

    /**
     * Rows 1–7 only; row 1 has two lobes (x 2–3 and 5–6), and the shape narrows to x=4 in rows
     * 6–7.
     */
    public static boolean isInsideRainHeart(int localX, int localY) {
        return switch (localY) {
            case 1 -> localX == 2 || localX == 3 || localX == 5 || localX == 6;
            case 2, 3 -> localX >= 1 && localX <= 7;
            case 4 -> localX >= 2 && localX <= 6;
            case 5 -> localX >= 3 && localX <= 5;
            case 6, 7 -> localX == 4;
            default -> false;
        };
    }

    /**
     * Wider than the rain heart: row 1 spans x 1–7 with a notch at x=4.
     */
    public static boolean isInsideHeartLiquid(int localX, int localY) {
        return switch (localY) {
            case 1 -> localX >= 1 && localX <= 7 && localX != 4;
            case 2, 3, 4 -> localX >= 1 && localX <= 7;
            case 5 -> localX >= 2 && localX <= 6;
            case 6 -> localX >= 3 && localX <= 5;
            case 7 -> localX == 4;
            default -> false;
        };
    }

    public static float smoothStep(float value) {
        value = Mth.clamp(value, 0.0F, 1.0F);
        // Example: 0.25 gives 0.0625 × 2.5 = 0.15625.
        return value * value * (3.0F - 2.0F * value);
    }

    public static int lerpRgb(int from, int to, float t) {
        t = Mth.clamp(t, 0.0F, 1.0F);
        int fromR = from >> 16 & 255;
        int fromG = from >> 8 & 255;
        int fromB = from & 255;
        int toR = to >> 16 & 255;
        int toG = to >> 8 & 255;
        int toB = to & 255;
        int r = Mth.floor(fromR + (toR - fromR) * t);
        int g = Mth.floor(fromG + (toG - fromG) * t);
        int b = Mth.floor(fromB + (toB - fromB) * t);
        // Input alpha is dropped and the result is always opaque; blending 0x000000 to 0xFF0000 at
        // t=0.5 gives floor(127.5)=127, so 0xFF7F0000.
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Fills the single cell from (x, y) to (x+1, y+1).
     */
    public static void px(GuiGraphics graphics, int x, int y, int color) {
        graphics.fill(x, y, x + 1, y + 1, color);
    }
}
