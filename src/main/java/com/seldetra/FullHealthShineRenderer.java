/*
 * Paints a short diagonal light sweep over heart sprites, one heart per call, keeping no state
 * between calls. renderHeart reads the enable switch, duration and strength from config and
 * measures age from a caller-supplied start tick. renderPreviewHeart passes the same values in
 * directly and skips the switch. Both go to renderHeartAtAge, which turns age into an eased wave
 * position along the whole row and shifts it into the current heart's column. drawHeartShine then
 * paints layered glow bands and drawSoftSparkle adds a small star, both clipped to the heart's
 * fill mask. Hearts line up into one continuous sweep only when every heart in the row is drawn
 * with the same age and heartsInWidestRow.
 */
package com.seldetra;

import com.seldetra.config.Config;

/**
 * Draws the diagonal shine used by both the normal HUD and the config preview.
 * The sweep crosses the widest heart row once over the given duration and
 * stops rendering after the duration has passed.
 */
public final class FullHealthShineRenderer {
    /**
     * Sprite edge length in pixels; sparkle pixels with a local coordinate outside 0..8 are
     * dropped.
     */
    private static final int HEART_SIZE = 9;
    /**
     * Horizontal step between hearts, one less than the sprite width, so neighbours share a
     * column; used for both the row width and the per-column offset.
     */
    private static final int HEART_SPACING_X = 8;
    /**
     * Scales every shine alpha, so strength 1.0 peaks at 0.55 opacity.
     */
    private static final float SUBTLE_SHINE_MULTIPLIER = 0.55F;

    private FullHealthShineRenderer() {
    }

    public static void renderHeart(
            net.minecraft.client.gui.GuiGraphics g,
            int heartX,
            int heartY,
            int heartColumn,
            int heartsInWidestRow,
            boolean halfHeart,
            float renderTime,
            float shineStartTick
    ) {
        // The HUD path honours the enable switch; the preview path does not check it.
        if (!Config.FULL_HEALTH_SHINE.get()) {
            return;
        }
        // A negative start tick is taken as "no sweep started", and an empty row has nothing to
        // cross.
        if (shineStartTick < 0.0F || heartsInWidestRow <= 0) {
            return;
        }

        float duration = Config.FULL_HEALTH_SHINE_DURATION.get();
        // Age uses the same units as renderTime and shineStartTick, so both must come from one
        // clock.
        float age = renderTime - shineStartTick;

        renderHeartAtAge(
                g,
                heartX,
                heartY,
                heartColumn,
                heartsInWidestRow,
                halfHeart,
                age,
                duration,
                Config.FULL_HEALTH_SHINE_STRENGTH.get().floatValue()
        );
    }

    public static void renderPreviewHeart(
            net.minecraft.client.gui.GuiGraphics g,
            int heartX,
            int heartY,
            int heartColumn,
            int heartsInWidestRow,
            boolean halfHeart,
            float ageTicks,
            float durationTicks,
            float strength
    ) {
        renderHeartAtAge(
                g,
                heartX,
                heartY,
                heartColumn,
                heartsInWidestRow,
                halfHeart,
                ageTicks,
                durationTicks,
                strength
        );
    }

    private static void renderHeartAtAge(
            net.minecraft.client.gui.GuiGraphics g,
            int heartX,
            int heartY,
            int heartColumn,
            int heartsInWidestRow,
            boolean halfHeart,
            float age,
            float duration,
            float strength
    ) {
        if (heartsInWidestRow <= 0) {
            return;
        }
        if (duration <= 0.0F) {
            return;
        }
        // Outside [0, duration] nothing is drawn, so each start tick plays the sweep once and then
        // stops.
        if (age < 0.0F || age > duration) {
            return;
        }

        float linearProgress = age / duration;
        float progress = smoother01(linearProgress);

        // Fades in over the first 5 units of age and out over the last 8, e.g. age 2 gives
        // smoother01(0.4) ≈ 0.32. If duration is under 13 the two ramps overlap and the peak stays
        // below full strength.
        float fadeIn = smoother01(age / 5.0F);
        float fadeOut = smoother01((duration - age) / 8.0F);

        float alpha = fadeIn * fadeOut * strength * SUBTLE_SHINE_MULTIPLIER;
        // Skips near-invisible frames, e.g. the very start, where fadeIn is close to 0.
        if (alpha <= 0.01F) {
            return;
        }

        // Pixel width of the widest row, e.g. 10 hearts give 9*8 + 9 = 81.
        int rowWidth = ((heartsInWidestRow - 1) * HEART_SPACING_X) + HEART_SIZE;

        // The sweep starts one wave width before the widest heart row and ends
        // one wave width after it.
        float waveWidth = Math.min(26.0F, Math.max(18.0F, rowWidth * 0.32F));
        // For a row width of 81, waveWidth is 25.92 and waveX runs from -25.92 to 106.92; at
        // progress 0.5 it is 40.5.
        float waveX = -waveWidth + (progress * (rowWidth + (waveWidth * 2.0F)));

        // Convert from global row X to local sprite X. A positive value relative
        // to the current heart column means the wave has reached/passed this heart.
        float localWaveX = waveX - (heartColumn * HEART_SPACING_X);

        // The shine is drawn before the sparkle so the sparkle sits on top. Continuing the
        // example, the heart in column 5 gets localWaveX = 40.5 - 40 = 0.5.
        drawHeartShine(g, heartX, heartY, localWaveX, alpha, halfHeart);
        drawSoftSparkle(g, heartX, heartY, localWaveX, alpha, halfHeart);
    }

    private static void drawHeartShine(
            net.minecraft.client.gui.GuiGraphics g,
            int heartX,
            int heartY,
            float localWaveX,
            float alpha,
            boolean halfHeart
    ) {
        // Rows 1..6 are the only rows isInsideHeartFill accepts.
        for (int localY = 1; localY <= 6; localY++) {
            // The band centre moves 0.44 px right per row, which tilts the band into a diagonal;
            // 1.35 shifts it left.
            float diagonalCenter = localWaveX + (localY * 0.44F) - 1.35F;

            for (int localX = 1; localX <= 7; localX++) {
                // A half heart only shows its left columns, so the shine stops at column 4.
                if (halfHeart && localX > 4) {
                    continue;
                }
                if (!isInsideHeartFill(localX, localY)) {
                    continue;
                }

                // Distance is horizontal only, measured from this row's band centre.
                float distance = Math.abs(localX - diagonalCenter);

                // Three bands of half-width 3.35, 1.85 and 0.72 px are stacked on the same pixel,
                // so the centre gets all three layers. At distance 1, core is 0, middle is
                // smoother01(0.46) and outer is smoother01(0.70).
                float outerGlow = smoother01(1.0F - (distance / 3.35F));
                float middleGlow = smoother01(1.0F - (distance / 1.85F));
                float coreGlow = smoother01(1.0F - (distance / 0.72F));

                if (outerGlow > 0.01F) {
                    px(g, heartX + localX, heartY + localY,
                            applyAlpha(0xFFFFE5A3, alpha * outerGlow * 0.18F));
                }
                if (middleGlow > 0.01F) {
                    px(g, heartX + localX, heartY + localY,
                            applyAlpha(0xFFFFF2CC, alpha * middleGlow * 0.31F));
                }
                if (coreGlow > 0.01F) {
                    px(g, heartX + localX, heartY + localY,
                            applyAlpha(0xFFFFFFFF, alpha * coreGlow * 0.74F));
                }
            }
        }
    }

    private static void drawSoftSparkle(
            net.minecraft.client.gui.GuiGraphics g,
            int heartX,
            int heartY,
            float localWaveX,
            float alpha,
            boolean halfHeart
    ) {
        // A small cross that follows the diagonal, split between the two
        // nearest columns so it moves smoothly.
        float sparklePosition = localWaveX + 2.1F;
        // Splits the star between two columns by the fractional part, e.g. position 3.3 gives
        // column 3 70% of alpha and column 4 30%.
        int leftX = (int) Math.floor(sparklePosition);
        float fraction = sparklePosition - leftX;

        drawSparkleAt(g, heartX, heartY, leftX, alpha * (1.0F - fraction), halfHeart);
        drawSparkleAt(g, heartX, heartY, leftX + 1, alpha * fraction, halfHeart);
    }

    private static void drawSparkleAt(
            net.minecraft.client.gui.GuiGraphics g,
            int heartX,
            int heartY,
            int centerX,
            float alpha,
            boolean halfHeart
    ) {
        // Drops the faint half of the split, e.g. when the fraction is almost 0 or 1.
        if (alpha <= 0.01F) {
            return;
        }

        // Compact star made from a few pixels.
        sparklePixel(g, heartX, heartY, centerX, 1, 0xFFFFFFFF, alpha * 0.48F, halfHeart);
        // The five pixels form a plus shape over local rows 1..3 centred on column centerX,
        // brightest in the middle.
        sparklePixel(g, heartX, heartY, centerX - 1, 2, 0xFFFFF7D8, alpha * 0.30F, halfHeart);
        sparklePixel(g, heartX, heartY, centerX + 1, 2, 0xFFFFF7D8, alpha * 0.30F, halfHeart);
        sparklePixel(g, heartX, heartY, centerX, 2, 0xFFFFFFFF, alpha * 0.62F, halfHeart);
        sparklePixel(g, heartX, heartY, centerX, 3, 0xFFFFF7D8, alpha * 0.34F, halfHeart);
    }

    private static void sparklePixel(
            net.minecraft.client.gui.GuiGraphics g,
            int heartX,
            int heartY,
            int localX,
            int localY,
            int rgb,
            float alpha,
            boolean halfHeart
    ) {
        // Both sparkle columns can fall outside the sprite as the wave enters or leaves, so
        // out-of-range pixels are skipped here.
        if (localX < 0 || localX >= HEART_SIZE || localY < 0 || localY >= HEART_SIZE) {
            return;
        }
        if (halfHeart && localX > 4) {
            return;
        }
        // Star pixels off the fill mask are dropped, so near the heart's edges the star appears
        // clipped.
        if (!isInsideHeartFill(localX, localY)) {
            return;
        }
        if (alpha <= 0.01F) {
            return;
        }
        px(g, heartX + localX, heartY + localY, applyAlpha(rgb, alpha));
    }

    /**
     * Fill mask for the 9x9 sprite: two lobes in row 1, full width in rows 2 and 3, then narrowing
     * to a single point at row 6. Every other row returns false.
     */
    private static boolean isInsideHeartFill(int x, int y) {
        if (x < 0 || x > 8 || y < 0 || y > 8) {
            return false;
        }

        return switch (y) {
            case 1 -> x == 2 || x == 3 || x == 5 || x == 6;
            case 2, 3 -> x >= 1 && x <= 7;
            case 4 -> x >= 2 && x <= 6;
            case 5 -> x >= 3 && x <= 5;
            case 6 -> x == 4;
            default -> false;
        };
    }

    private static float smoother01(float value) {
        // Clamping makes out-of-range input saturate, e.g. age/5 for ages beyond 5 yields 1.
        value = Math.max(0.0F, Math.min(1.0F, value));

        // Quintic smoothstep: softer derivative at both ends, so the sweep
        // does not pop in or out.
        return value * value * value * (value * (value * 6.0F - 15.0F) + 10.0F);
    }

    private static int applyAlpha(int color, float alpha) {
        // Truncates rather than rounds, e.g. alpha 0.5 gives 127, and replaces the colour's own
        // alpha byte.
        int a = Math.max(0, Math.min(255, (int) (alpha * 255.0F)));
        return (a << 24) | (color & 0x00FFFFFF);
    }

    private static void px(net.minecraft.client.gui.GuiGraphics g, int x, int y, int color) {
        // Fills exactly one pixel, from (x, y) up to but not including (x+1, y+1).
        g.fill(x, y, x + 1, y + 1, color);
    }
}
