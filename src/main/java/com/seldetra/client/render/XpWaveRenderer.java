/*
 * Draws a one-time glowing wave that sweeps left to right across the 182x5 experience bar. render
 * takes settings from Config and the wave's start time from its caller; renderConfigPreview passes
 * settings directly. Both go through renderInternal, which turns age into an eased head position
 * and faded alpha, then draws a fading trail, a three-pixel head and three trailing sparks, all
 * clipped to the bar's columns.
 */
package com.seldetra.client.render;

import com.seldetra.config.Config;

import net.minecraft.client.gui.GuiGraphics;

public final class XpWaveRenderer {
    private static final int BAR_WIDTH = 182;
    private static final int BAR_HEIGHT = 5;

    /**
     * Duration at speed 1; getDurationTicks divides it by the speed.
     */
    private static final float BASE_DURATION_TICKS = 30.0F;
    /**
     * Pixels the head starts before and ends after the bar, so the wave enters and leaves off the
     * bar's edges.
     */
    private static final float HEAD_MARGIN = 6.0F;

    private XpWaveRenderer() {
    }

    public static void render(GuiGraphics g, int barX, int barY, float renderTime, float xpWaveStart) {
        // A negative start means no wave is running.
        if (!Config.XP_LEVEL_WAVE.get() || xpWaveStart < 0.0F) {
            return;
        }

        float age = renderTime - xpWaveStart;
        float speed = Config.XP_WAVE_SPEED.get().floatValue();
        float strength = Config.XP_WAVE_STRENGTH.get().floatValue();
        int trailLength = Config.XP_WAVE_TRAIL_LENGTH.get();

        renderInternal(g, barX, barY, age, speed, strength, trailLength);
    }

    public static void renderConfigPreview(GuiGraphics g, int barX, int barY, float ageTicks, float speed, float strength, int trailLength) {
        renderInternal(g, barX, barY, ageTicks, speed, strength, trailLength);
    }

    public static float getDurationTicks(float speed) {
        // Speed is floored at 0.05, so speed 1 gives 30 ticks, 2 gives 15, and 0 or less gives
        // 600.
        return BASE_DURATION_TICKS / Math.max(0.05F, speed);
    }

    private static void renderInternal(GuiGraphics g, int barX, int barY, float age, float speed, float strength, int trailLength) {
        float duration = getDurationTicks(speed);
        // Outside 0..duration nothing is drawn, so the wave ends by itself without the caller
        // resetting its start.
        if (age < 0.0F || age > duration) {
            return;
        }

        float linearProgress = age / duration;
        float progress = smoother01(linearProgress);

        // Fade lengths scale with duration but have floors: at 30 ticks it fades in over 3 and out
        // over the last 6; at 10 ticks the floors give 1.5 and 2.5.
        float fadeInDuration = Math.max(1.5F, duration * 0.10F);
        float fadeOutDuration = Math.max(2.5F, duration * 0.20F);

        float fadeIn = smoother01(age / fadeInDuration);
        float fadeOut = smoother01((duration - age) / fadeOutDuration);
        float alpha = fadeIn * fadeOut * Math.max(0.0F, strength);

        if (alpha <= 0.010F) {
            return;
        }

        // The head travels from just left of the bar to just right of it.
        float headX = barX - HEAD_MARGIN + progress * (BAR_WIDTH + HEAD_MARGIN * 2.0F);
        // Config trail length is clamped to 8..182 pixels, the bar's width.
        int safeTrailLength = Math.max(8, Math.min(BAR_WIDTH, trailLength));

        drawTrail(g, barX, barY, headX, alpha, safeTrailLength);
        drawHead(g, barX, barY, headX, alpha);
        drawInnerSparks(g, barX, barY, headX, alpha, safeTrailLength);
    }

    private static void drawTrail(GuiGraphics g, int barX, int barY, float headX, float alpha, int trailLength) {
        for (int offset = 1; offset <= trailLength; offset++) {
            int x = Math.round(headX - offset);
            if (!isInsideBar(x, barX)) {
                continue;
            }

            // Offset 1 sits right behind the head at position near 1, falling to 0 at the trail's
            // end; with length 40, offset 10 gives position 0.75 and strength about 0.90.
            float position = 1.0F - (float) offset / trailLength;
            float strength = smoother01(position);

            float trailAlpha = alpha * (0.060F + 0.300F * strength);

            px(g, x, barY + 1, applyAlpha(0xFF38C94D, trailAlpha * 0.54F));
            px(g, x, barY + 2, applyAlpha(0xFF70EF56, trailAlpha));
            px(g, x, barY + 3, applyAlpha(0xFF38C94D, trailAlpha * 0.54F));

            // Only the brightest part near the head gets a pale highlight over the middle row.
            if (strength > 0.62F) {
                px(g, x, barY + 2, applyAlpha(0xFFCEFF7A, trailAlpha * 0.52F));
            }
        }
    }

    private static void drawHead(GuiGraphics g, int barX, int barY, float headX, float alpha) {
        int centerX = Math.round(headX);

        // Columns run from a dimmer left pixel through a near-white centre to the dimmest right
        // one, on bar rows 1 to 3.
        drawBarPixel(g, barX, barY, centerX - 1, 1, 0xFFB7FF72, alpha * 0.30F);
        drawBarPixel(g, barX, barY, centerX - 1, 2, 0xFFE2FFB2, alpha * 0.46F);
        drawBarPixel(g, barX, barY, centerX - 1, 3, 0xFFB7FF72, alpha * 0.30F);

        drawBarPixel(g, barX, barY, centerX, 1, 0xFFE6FFC4, alpha * 0.60F);
        drawBarPixel(g, barX, barY, centerX, 2, 0xFFFFFFFF, alpha * 0.86F);
        drawBarPixel(g, barX, barY, centerX, 3, 0xFFE6FFC4, alpha * 0.60F);

        drawBarPixel(g, barX, barY, centerX + 1, 1, 0xFFA0F85F, alpha * 0.24F);
        drawBarPixel(g, barX, barY, centerX + 1, 2, 0xFFCFFF87, alpha * 0.42F);
        drawBarPixel(g, barX, barY, centerX + 1, 3, 0xFFA0F85F, alpha * 0.24F);
    }

    private static void drawInnerSparks(GuiGraphics g, int barX, int barY, float headX, float alpha, int trailLength) {
        // Spark distances scale with the trail; at length 42 they sit 10, 22 and 30 pixels behind
        // the head.
        float scale = trailLength / 42.0F;
        drawBarPixel(g, barX, barY, Math.round(headX - 10.0F * scale), 2, 0xFFBFFF73, alpha * 0.24F);
        drawBarPixel(g, barX, barY, Math.round(headX - 22.0F * scale), 1, 0xFF8EEF5A, alpha * 0.16F);
        drawBarPixel(g, barX, barY, Math.round(headX - 30.0F * scale), 3, 0xFF8EEF5A, alpha * 0.14F);
    }

    private static void drawBarPixel(GuiGraphics g, int barX, int barY, int x, int localY, int rgb, float alpha) {
        // Drops pixels outside the bar's rows or columns and near-invisible ones.
        if (localY < 0 || localY >= BAR_HEIGHT || !isInsideBar(x, barX) || alpha <= 0.010F) {
            return;
        }

        px(g, x, barY + localY, applyAlpha(rgb, alpha));
    }

    private static boolean isInsideBar(int x, int barX) {
        return x >= barX && x < barX + BAR_WIDTH;
    }

    private static float smoother01(float value) {
        value = Math.max(0.0F, Math.min(1.0F, value));
        return value * value * value * (value * (value * 6.0F - 15.0F) + 10.0F);
    }

    private static int applyAlpha(int color, float alpha) {
        // Truncates rather than rounds, so alpha 0.5 gives 127; alpha is clamped to 0..1 first.
        int a = Math.max(0, Math.min(255, (int) (Math.max(0.0F, Math.min(1.0F, alpha)) * 255.0F)));
        return (a << 24) | (color & 0x00FFFFFF);
    }

    private static void px(GuiGraphics g, int x, int y, int color) {
        g.fill(x, y, x + 1, y + 1, color);
    }
}
