/*
 * Plays a brief crack flash on one heart over 11 ticks. progressFromElapsedTicks maps elapsed
 * ticks to progress in 0..1, or -1 when the animation is not running. previewProgress loops the
 * animation with an equally long pause. draw turns progress into an alpha that rises quickly and
 * fades over the second half, then paints a fixed cluster of crack pixels.
 */
package com.seldetra.client.render;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

public final class HeartCrackRenderer {
    public static final float ANIMATION_DURATION_TICKS = 11.0F;

    private static final float PREVIEW_PAUSE_TICKS = 11.0F;

    private HeartCrackRenderer() {
    }

    public static float progressFromElapsedTicks(float elapsedTicks) {
        if (elapsedTicks < 0.0F || elapsedTicks >= ANIMATION_DURATION_TICKS) {
            // -1 marks "not running". If it is passed to draw, it is clamped to 0, where the
            // fade-in is 0, so nothing is drawn.
            return -1.0F;
        }

        return Mth.clamp(elapsedTicks / ANIMATION_DURATION_TICKS, 0.0F, 1.0F);
    }

    public static float previewProgress(float previewTimeTicks) {
        float cycleTicks = ANIMATION_DURATION_TICKS + PREVIEW_PAUSE_TICKS;
        // The cycle is 22 ticks. Java's % keeps the sign of the dividend, so -3 becomes 19 after
        // the shift, which falls in the pause and yields -1.
        float cycleTime = previewTimeTicks % cycleTicks;

        if (cycleTime < 0.0F) {
            cycleTime += cycleTicks;
        }

        return progressFromElapsedTicks(cycleTime);
    }

    public static void draw(GuiGraphics g, int heartX, int heartY, float progress) {
        draw(g, heartX, heartY, progress, 1.0F);
    }

    public static void draw(GuiGraphics g, int heartX, int heartY, float progress, float opacity) {
        progress = Mth.clamp(progress, 0.0F, 1.0F);
        opacity = Mth.clamp(opacity, 0.0F, 1.0F);

        if (opacity <= 0.01F) {
            return;
        }

        float animationAlpha = animationAlpha(progress) * opacity;

        if (animationAlpha <= 0.01F) {
            return;
        }

        drawCrackPixels(g, heartX, heartY, animationAlpha);
    }

    private static float animationAlpha(float progress) {
        // Fully visible between progress 0.18 and 0.48, rising before and falling after: at
        // progress 0.3 the alpha is 1.
        float fadeIn = smoothstep(0.00F, 0.18F, progress);
        float fadeOut = 1.0F - smoothstep(0.48F, 1.00F, progress);

        return Mth.clamp(fadeIn * fadeOut, 0.0F, 1.0F);
    }

    private static void drawCrackPixels(GuiGraphics g, int heartX, int heartY, float alpha) {
        int shadow = applyAlpha(0xFF4A0508, alpha * 0.85F);
        int redEdge = applyAlpha(0xFF9B1018, alpha * 0.90F);
        int light = applyAlpha(0xFFFFC8C2, alpha * 0.95F);
        int white = applyAlpha(0xFFFFFFFF, alpha);

        // Later fills blend over earlier ones on the same pixel, so (4,3) stacks red edge, light
        // and white, and the order sets the final look.
        px(g, heartX + 5, heartY + 3, shadow);
        px(g, heartX + 4, heartY + 4, shadow);

        px(g, heartX + 4, heartY + 3, redEdge);
        px(g, heartX + 3, heartY + 4, redEdge);

        px(g, heartX + 5, heartY + 2, light);

        px(g, heartX + 4, heartY + 3, light);
        px(g, heartX + 3, heartY + 4, light);

        px(g, heartX + 5, heartY + 2, white);

        px(g, heartX + 4, heartY + 3, white);
    }

    /**
     * A zero or reversed range acts as a hard step at `to` rather than dividing by zero.
     */
    private static float smoothstep(float from, float to, float value) {
        if (to <= from) {
            return value >= to ? 1.0F : 0.0F;
        }

        float t = Mth.clamp((value - from) / (to - from), 0.0F, 1.0F);

        return t * t * (3.0F - 2.0F * t);
    }

    private static int applyAlpha(int color, float alpha) {
        // Rounds rather than truncates, so 0.5 gives 128.
        int a = Math.max(0, Math.min(255, Math.round(Mth.clamp(alpha, 0.0F, 1.0F) * 255.0F)));

        return (a << 24) | (color & 0x00FFFFFF);
    }

    private static void px(GuiGraphics g, int x, int y, int color) {
        g.fill(x, y, x + 1, y + 1, color);
    }
}
