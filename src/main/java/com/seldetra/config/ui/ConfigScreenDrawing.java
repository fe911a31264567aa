package com.seldetra.config.ui;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Hit tests, colour helpers and outlines shared by the config screen's hand-drawn controls.
 * Colours are packed ARGB ints.
 */
final class ConfigScreenDrawing {
    private ConfigScreenDrawing() {
    }

    /**
     * Half-open test, so a point on the right or bottom edge is outside: rows on a 49 px stride
     * that are 47 px tall leave a 2 px gap that hits nothing. Render code passes int mouse
     * coordinates, input handlers pass doubles.
     */
    static boolean inside(double pointX, double pointY, int x, int y, int width, int height) {
        return pointX >= x && pointX < x + width && pointY >= y && pointY < y + height;
    }

    static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Replaces the alpha byte of the colour and keeps its RGB. The cast truncates, so 0.5 gives
     * alpha 127.
     */
    static int applyAlpha(int rgb, float alpha) {
        int a = (int) (clamp01(alpha) * 255.0F);
        return (a << 24) | (rgb & 0x00FFFFFF);
    }

    /**
     * Scales the colour's existing alpha by the factor and keeps its RGB, so a translucent colour
     * stays translucent: 0x88000000 at factor 0.5 gives alpha 0x44.
     */
    static int fadeColor(int argb, float factor) {
        int a = (int) ((argb >>> 24) * clamp01(factor));
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    /**
     * Blends each of the A, R, G and B channels linearly from one colour to the other; t is clamped
     * to 0..1 like PreviewPixelMath.lerpRgb, and channels are floored.
     */
    static int lerpArgb(int from, int to, float t) {
        t = clamp01(t);
        int a = lerpChannel(from >>> 24, to >>> 24, t);
        int r = lerpChannel(from >> 16 & 255, to >> 16 & 255, t);
        int g = lerpChannel(from >> 8 & 255, to >> 8 & 255, t);
        int b = lerpChannel(from & 255, to & 255, t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Draws a 1 px outline just inside the rectangle, like GuiGraphics.renderOutline.
     */
    static void drawBorder(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        graphics.fill(x, y, x + width, y + 1, color);
        graphics.fill(x, y + height - 1, x + width, y + height, color);
        graphics.fill(x, y + 1, x + 1, y + height - 1, color);
        graphics.fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    private static int lerpChannel(int from, int to, float t) {
        return (int) (from + (to - from) * t);
    }

    private static float clamp01(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }
}
