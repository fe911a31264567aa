/*
 * Draws a short light sweep across the row of hearts once health is full. renderHeart reads the
 * config and derives the age from render time minus the shine start tick. renderPreviewHeart
 * passes age, duration and strength directly. Both go through renderHeartAtAge, which turns age
 * into eased progress and a fade alpha. It places one diagonal wave across the whole widest row
 * and shifts it into each heart's column, so neighbouring hearts show consecutive slices of the
 * same sweep. Each heart then gets layered glow pixels and a small sparkle, clipped to a
 * hand-coded heart interior mask.
 */
package com.seldetra.client.render;

import com.seldetra.config.Config;

import net.minecraft.client.gui.GuiGraphics;

public final class FullHealthShineRenderer {
    /**
     * Hearts are 9 px wide but placed 8 px apart, so neighbours share one column.
     */
    private static final int HEART_SIZE = 9;
    private static final int HEART_SPACING_X = 8;

    private static final float SUBTLE_SHINE_MULTIPLIER = 0.55F;

    private FullHealthShineRenderer() {
    }

    public static void renderHeart(
            GuiGraphics g,
            int heartX,
            int heartY,
            int heartColumn,
            int heartsInWidestRow,
            boolean halfHeart,
            float renderTime,
            float shineStartTick
    ) {
        if (!Config.FULL_HEALTH_SHINE.get()) {
            return;
        }

        // A negative start tick means no shine is running. An empty row leaves no width to sweep.
        if (shineStartTick < 0.0F || heartsInWidestRow <= 0) {
            return;
        }

        float duration = Config.FULL_HEALTH_SHINE_DURATION.get();

        // Age is measured in ticks, so renderTime and shineStartTick must share the same time
        // base.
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

    /*
     * Draws the shine at a given age and duration, without using the real player state.
     */
    public static void renderPreviewHeart(
            GuiGraphics g,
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
            GuiGraphics g,
            int heartX,
            int heartY,
            int heartColumn,
            int heartsInWidestRow,
            boolean halfHeart,
            float age,
            float duration,
            float strength
    ) {
        if (heartsInWidestRow <= 0 || duration <= 0.0F) {
            return;
        }

        // Nothing is drawn outside [0, duration], so the shine stops by itself once the age passes
        // the duration.
        if (age < 0.0F || age > duration) {
            return;
        }

        float linearProgress = age / duration;
        float progress = smoother01(linearProgress);

        // The shine fades in over the first 5 ticks and out over the last 8. With duration 20 at
        // age 2, fadeIn = smoother01(0.4) ≈ 0.317.
        float fadeIn = smoother01(age / 5.0F);

        float endTicks = 8.0F;
        float remaining = duration - age;
        float fadeOut = smoother01(remaining / endTicks);

        float alpha = fadeIn * fadeOut * strength * SUBTLE_SHINE_MULTIPLIER;

        if (alpha <= 0.01F) {
            return;
        }

        // Span from the first heart's left edge to the last heart's right edge: 10 hearts give
        // 9*8+9 = 81.
        int rowWidth = ((heartsInWidestRow - 1) * HEART_SPACING_X) + HEART_SIZE;

        // The band is 32% of the row width, kept between 18 and 26 px: 81 gives 25.92, and 3
        // hearts (25 px) give 18.
        float waveWidth = Math.min(
                26.0F,
                Math.max(
                        18.0F,
                        rowWidth * 0.32F
                )
        );

        // At progress 0 the wave sits waveWidth left of the row, and at progress 1 it sits
        // waveWidth right of it, so it enters and leaves fully off the hearts.
        float waveX = -waveWidth + progress * (rowWidth + waveWidth * 2.0F);

        // Converts the wave to this heart's coordinates: a heart in column 3 subtracts 24.
        float localWaveX = waveX - heartColumn * HEART_SPACING_X;

        drawHeartShine(
                g,
                heartX,
                heartY,
                localWaveX,
                alpha,
                halfHeart
        );

        drawSoftSparkle(
                g,
                heartX,
                heartY,
                localWaveX,
                alpha,
                halfHeart
        );
    }

    private static void drawHeartShine(
            GuiGraphics g,
            int heartX,
            int heartY,
            float localWaveX,
            float alpha,
            boolean halfHeart
    ) {
        for (int localY = 1; localY <= 6; localY++) {
            // The band's center moves 0.44 px right per row, which makes the sweep lean
            // diagonally.
            float diagonalCenter = localWaveX + localY * 0.44F - 1.35F;

            for (int localX = 1; localX <= 7; localX++) {
                // A half heart is lit only in its left columns, up to x = 4.
                if (halfHeart && localX > 4) {
                    continue;
                }

                if (!isInsideHeartFill(localX, localY)) {
                    continue;
                }

                float distance = Math.abs(localX - diagonalCenter);

                // Three falloff widths give a soft halo, a mid band and a narrow core. A pixel 1
                // px from the center gets outer and middle glow but no core, which only reaches
                // pixels within 0.72 px. The layers are filled in turn and stack on the same
                // pixel.
                float outerGlow = smoother01(1.0F - distance / 3.35F);
                float middleGlow = smoother01(1.0F - distance / 1.85F);
                float coreGlow = smoother01(1.0F - distance / 0.72F);

                if (outerGlow > 0.01F) {
                    px(
                            g,
                            heartX + localX,
                            heartY + localY,
                            applyAlpha(0xFFFFE5A3, alpha * outerGlow * 0.18F)
                    );
                }

                if (middleGlow > 0.01F) {
                    px(
                            g,
                            heartX + localX,
                            heartY + localY,
                            applyAlpha(0xFFFFF2CC, alpha * middleGlow * 0.31F)
                    );
                }

                if (coreGlow > 0.01F) {
                    px(
                            g,
                            heartX + localX,
                            heartY + localY,
                            applyAlpha(0xFFFFFFFF, alpha * coreGlow * 0.74F)
                    );
                }
            }
        }
    }

    private static void drawSoftSparkle(
            GuiGraphics g,
            int heartX,
            int heartY,
            float localWaveX,
            float alpha,
            boolean halfHeart
    ) {
        // The sparkle runs 2.1 px ahead of the band. Its alpha is split between two columns by the
        // fractional part, so position 3.3 gives column 3 70% and column 4 30%, which lets it
        // glide between pixels.
        float sparklePosition = localWaveX + 2.10F;

        int leftX = (int) Math.floor(sparklePosition);
        float fraction = sparklePosition - leftX;

        drawSparkleAt(
                g,
                heartX,
                heartY,
                leftX,
                alpha * (1.0F - fraction),
                halfHeart
        );

        drawSparkleAt(
                g,
                heartX,
                heartY,
                leftX + 1,
                alpha * fraction,
                halfHeart
        );
    }

    private static void drawSparkleAt(
            GuiGraphics g,
            int heartX,
            int heartY,
            int centerX,
            float alpha,
            boolean halfHeart
    ) {
        if (alpha <= 0.01F) {
            return;
        }

        // Plus-shaped cluster: one pixel in row 1, three across row 2 with the brightest in the
        // middle, and one in row 3.
        sparklePixel(g, heartX, heartY, centerX, 1, 0xFFFFFFFF, alpha * 0.48F, halfHeart);

        sparklePixel(g, heartX, heartY, centerX - 1, 2, 0xFFFFF7D8, alpha * 0.30F, halfHeart);
        sparklePixel(g, heartX, heartY, centerX + 1, 2, 0xFFFFF7D8, alpha * 0.30F, halfHeart);

        sparklePixel(g, heartX, heartY, centerX, 2, 0xFFFFFFFF, alpha * 0.62F, halfHeart);
        sparklePixel(g, heartX, heartY, centerX, 3, 0xFFFFF7D8, alpha * 0.34F, halfHeart);
    }

    private static void sparklePixel(
            GuiGraphics g,
            int heartX,
            int heartY,
            int localX,
            int localY,
            int rgb,
            float alpha,
            boolean halfHeart
    ) {
        // Pixels outside the 9x9 box, on a half heart's right side, or outside the interior mask
        // are dropped.
        if (localX < 0 || localX >= HEART_SIZE || localY < 0 || localY >= HEART_SIZE) {
            return;
        }

        if (halfHeart && localX > 4) {
            return;
        }

        if (!isInsideHeartFill(localX, localY)) {
            return;
        }

        if (alpha <= 0.01F) {
            return;
        }

        px(g, heartX + localX, heartY + localY, applyAlpha(rgb, alpha));
    }

    /**
     * Interior of the heart sprite: two lobes in row 1, full width in rows 2 and 3, tapering to a
     * single pixel at row 6. Rows 0, 7 and 8 and columns 0 and 8 are always outside.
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

    /**
     * Quintic smootherstep 6t^5 - 15t^4 + 10t^3 after clamping to [0,1]. It is flat at both ends,
     * and 0.5 maps to 0.5.
     */
    private static float smoother01(float value) {
        value = Math.max(0.0F, Math.min(1.0F, value));
        return value * value * value * (value * (value * 6.0F - 15.0F) + 10.0F);
    }

    /**
     * Replaces the color's alpha byte. Alpha is truncated, so 0.5 gives 127, and values above 1
     * clamp to 255.
     */
    private static int applyAlpha(int color, float alpha) {
        int a = Math.max(0, Math.min(255, (int) (alpha * 255.0F)));
        return (a << 24) | (color & 0x00FFFFFF);
    }

    private static void px(GuiGraphics g, int x, int y, int color) {
        g.fill(x, y, x + 1, y + 1, color);
    }
}
