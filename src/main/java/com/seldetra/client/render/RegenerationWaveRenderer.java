/*
 * Draws a white shimmer that sweeps left to right across filled health and absorption hearts while
 * the player has Regeneration, plus a preview variant driven by a caller-supplied time. Both
 * in-game entry points call prepareWaveState, which turns the animation clock into one horizontal
 * wave position, caches it by clock value and heart count, and publishes it to
 * RegenerationWaveState. Each filled heart is then lifted by an eased bounce, given a depth glow
 * scaled by its distance from the wave, and overlaid with a slanted shine stripe. Every pixel
 * passes through the heart-fill mask, and half hearts are clipped to their left columns.
 */
package com.seldetra.client.render;

import com.seldetra.client.animation.Animation;
import com.seldetra.client.animation.HeartAnimationClock;
import com.seldetra.client.state.RegenerationWaveState;
import com.seldetra.compat.OverflowingBarsCompat;
import com.seldetra.config.Config;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

public class RegenerationWaveRenderer {
    /**
     * ARGB colors with full alpha; applyAlpha replaces the top byte, so only their RGB parts reach
     * the screen.
     */
    private static final int WHITE_HOT = 0xFFFFFFFF;
    private static final int WHITE = 0xFFFDFDFD;
    private static final int SOFT_WHITE = 0xFFF8F8F8;
    private static final int WARM_WHITE = 0xFFF3F3F3;

    /**
     * Hearts are 9 px wide but placed 8 px apart; the spacing also sets each heart's position on
     * the wave track.
     */
    private static final int HEART_SIZE = 9;
    private static final int HEART_SPACING_X = 8;

    /**
     * The wave advances WAVE_SPEED px per clock tick and runs WAVE_WIDTH px past each end of the
     * track, so it enters and leaves beyond the outer hearts.
     */
    private static final float WAVE_SPEED = 2.25f;
    private static final float WAVE_WIDTH = 13.0f;

    /**
     * Cache of the last computed wave; preparedTotalHearts starts at -1, which never equals the
     * clamped count of at least 1, so the first call always computes.
     */
    private static int preparedGuiTicks = Integer.MIN_VALUE;
    private static int preparedTimeBits = 0;
    private static int preparedTotalHearts = -1;
    private static float preparedWaveX = 0.0f;

    public static float prepareWaveState(int guiTicks, int totalHearts) {
        Minecraft mc = Minecraft.getInstance();

        // Without a level this publishes and returns 0 and leaves the cache untouched.
        if (mc.level == null) {
            RegenerationWaveState.set(0.0f);
            return 0.0f;
        }

        // Clamping keeps the track at least 8 px, so the modulo below never divides by a zero
        // cycle width.
        int safeTotalHearts = Math.max(1, totalHearts);

        float time = HeartAnimationClock.getTicks(mc);

        // Comparing the float's bits means only an identical clock value with the same heart count
        // reuses the cached position, letting several rows drawn at one time share one
        // computation; guiTicks is not part of this key.
        int timeBits = Float.floatToIntBits(time);
        if ((preparedTimeBits == timeBits)
                && (preparedTotalHearts == safeTotalHearts)) {
            return preparedWaveX;
        }

        // Worked example: 10 hearts give a track of 80 and a cycle of 106; at time 50, 112.5 % 106
        // = 6.5, minus 13 yields -6.5, so the wave runs from -13 up to 93 before wrapping.
        float fullTrackWidth = safeTotalHearts * HEART_SPACING_X;
        float cycleWidth = fullTrackWidth + WAVE_WIDTH * 2.0f;

        preparedWaveX = (time * WAVE_SPEED % cycleWidth) - WAVE_WIDTH;

        preparedGuiTicks = guiTicks;
        preparedTimeBits = timeBits;
        preparedTotalHearts = safeTotalHearts;

        // Cache hits return earlier without calling set, since the same value was already
        // published.
        RegenerationWaveState.set(preparedWaveX);

        return preparedWaveX;
    }

    /**
     * Draws one row; firstHeartIndex is the row's offset within the whole bar, so the wave stays
     * continuous across rows, and totalHearts fixes the cycle length.
     */
    public static void render(GuiGraphics g,
                              Player player,
                              int startX,
                              int rowY,
                              int heartsInRow,
                              int guiTicks,
                              int firstHeartIndex,
                              int totalHearts) {
        if (!Config.CUSTOM_REGENERATION_EFFECT.get()) return;
        if (player == null) return;
        if (!player.hasEffect(MobEffects.REGENERATION)) return;

        Minecraft mc = Minecraft.getInstance();

        if (mc.level == null) return;

        // Rounding up counts fractional health as a whole point: 7.2 health becomes 8 points, four
        // full hearts; 7 becomes three full hearts plus a half.
        int displayedHealthPoints = (int) Math.ceil(player.getHealth());

        int fullNormalHearts = displayedHealthPoints / 2;
        boolean hasHalfNormalHeart = (displayedHealthPoints % 2) == 1;

        // Indexes at or beyond this count are absorption hearts; a max health of 19 still yields
        // ceil(9.5) = 10 normal slots.
        int maxNormalHearts = (int) Math.ceil(player.getMaxHealth() / 2.0f);

        // With EFFECT_SUPPORT off, absorption counts as 0, so absorption slots stay unfilled and
        // get no shimmer.
        float absorption = Config.EFFECT_SUPPORT.get()
                ? player.getAbsorptionAmount()
                : 0.0f;

        float globalWaveX = prepareWaveState(guiTicks, totalHearts);

        for (int i = 0; i < heartsInRow; i++) {
            int heartIndex = firstHeartIndex + i;

            boolean filled;
            boolean halfHeart;

            // A half heart counts as filled, and halfHeart marks only the slot at
            // fullNormalHearts.
            if (heartIndex < maxNormalHearts) {
                filled = heartIndex < fullNormalHearts
                        || (hasHalfNormalHeart && heartIndex == fullNormalHearts);

                halfHeart = hasHalfNormalHeart
                        && heartIndex == fullNormalHearts;
            } else {
                // Each absorption heart holds 2 points; with absorption 3, slot 0 has 3 left
                // (full), slot 1 has 1 (half), slot 2 has -1 (skipped).
                int absorptionIndex = heartIndex - maxNormalHearts;

                float absorptionForThisHeart =
                        absorption - absorptionIndex * 2.0f;

                filled = absorptionForThisHeart > 0.0f;
                halfHeart =
                        absorptionForThisHeart > 0.0f
                                && absorptionForThisHeart < 2.0f;
            }

            // Empty hearts get neither bounce nor light.
            if (!filled) continue;

            int heartX = startX + i * HEART_SPACING_X;

            float bounce = Animation.getRegenBounce(
                    mc,
                    heartIndex,
                    globalWaveX
            );

            // Normalises the bounce by 2.3 and applies smoothstep 3t²−2t³; a bounce of 1.15 gives
            // t = 0.5 and a lift of 0.5 px.
            float easedBounce = bounce / 2.3f;
            easedBounce = easedBounce * easedBounce * (3.0f - 2.0f * easedBounce);

            // The int cast truncates toward zero, so for a positive rowY any lift between 0 and 1
            // still raises the heart one pixel, e.g. 100 − 0.5 = 99.5 becomes 99.
            int heartY = (int) (rowY - easedBounce);

            // localWaveX is the wave position in this heart's own pixel space: 0 puts the wave at
            // its left edge, 4 at its center column.
            float heartGlobalX = heartIndex * HEART_SPACING_X;
            float localWaveX = globalWaveX - heartGlobalX;
            float brightness = getBrightness(localWaveX);

            // The glow is skipped when negligible, but the shine is always attempted; pixels
            // falling outside the fill mask are dropped individually.
            if (brightness > 0.01f) {
                drawDepthBrightness(g, heartX, heartY, brightness, halfHeart);
            }

            drawMovingWhiteShine(
                    g,
                    heartX,
                    heartY,
                    localWaveX,
                    brightness,
                    halfHeart
            );
        }
    }

    /**
     * Variant for a layered bar where the caller supplies slot counts and point totals; slots are
     * laid out ten per row, stacked upward 10 px apart.
     */
    public static void renderOverflowingBars(GuiGraphics g,
                                             Player player,
                                             int startX,
                                             int startY,
                                             int normalSlots,
                                             int absorptionSlots,
                                             int currentHealthPoints,
                                             int absorptionPoints,
                                             int absorptionCapacityPoints,
                                             int guiTicks) {
        if (!Config.CUSTOM_REGENERATION_EFFECT.get()) return;
        if (player == null) return;
        if (!player.hasEffect(MobEffects.REGENERATION)) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        int totalSlots = normalSlots + absorptionSlots;
        // Returning on zero slots also keeps the wave cycle width positive.
        if (totalSlots <= 0) return;

        float globalWaveX = prepareWaveState(guiTicks, totalSlots);

        // Health uses a layer size of 20 points; the remainder and overflow flags from the compat
        // helper decide the half-heart test below.
        int healthRemainder = OverflowingBarsCompat.getLayerRemainder(
                currentHealthPoints,
                20
        );
        boolean healthOverflows = OverflowingBarsCompat.isOverflowLayer(
                currentHealthPoints,
                20
        );

        int absorptionRemainder = OverflowingBarsCompat.getLayerRemainder(
                absorptionPoints,
                absorptionCapacityPoints
        );
        boolean absorptionOverflows = OverflowingBarsCompat.isOverflowLayer(
                absorptionPoints,
                absorptionCapacityPoints
        );

        for (int heartIndex = 0; heartIndex < totalSlots; heartIndex++) {
            boolean filled;
            boolean halfHeart;

            if (heartIndex < normalSlots) {
                int pointOffset = heartIndex * 2;

                // Health is capped at 20 points here; with 7 points, slots 0–3 (offsets 0, 2, 4,
                // 6) are filled.
                filled = pointOffset < Math.min(currentHealthPoints, 20);

                // The half slot is the one whose odd point equals the layer remainder; when the
                // remainder is 7, slot 3 (offset 6, point 7) is half, unless the layer is marked
                // as overflowing.
                boolean topLayerHalf = (currentHealthPoints & 1) == 1
                        && pointOffset + 1 == healthRemainder;

                halfHeart = topLayerHalf && !healthOverflows;
            } else {
                int absorptionIndex = heartIndex - normalSlots;
                int pointOffset = absorptionIndex * 2;

                // A capacity of 0 leaves every absorption slot unfilled.
                filled = absorptionCapacityPoints > 0
                        && pointOffset < Math.min(
                        absorptionPoints,
                        absorptionCapacityPoints
                );

                boolean topLayerHalf = (absorptionPoints & 1) == 1
                        && pointOffset + 1 == absorptionRemainder;

                halfHeart = topLayerHalf && !absorptionOverflows;
            }

            if (!filled) continue;

            // Example: index 13 lands in row 1, column 3, drawn 24 px right of startX and 10 px
            // above startY.
            int row = heartIndex / 10;
            int col = heartIndex % 10;

            int heartX = startX + col * HEART_SPACING_X;

            float bounce =
                    Animation.getRegenBounce(
                            mc,
                            heartIndex,
                            globalWaveX
                    );

            float easedBounce = bounce / 2.3f;
            easedBounce = easedBounce * easedBounce * (3.0f - 2.0f * easedBounce);

            int heartY = (int) (startY - row * 10 - easedBounce);

            // Using the linear index rather than the column places index 10 at track x 80, even
            // though it is drawn at column 0, so the wave crosses row 0 before row 1.
            float heartGlobalX = heartIndex * HEART_SPACING_X;
            float localWaveX = globalWaveX - heartGlobalX;

            float brightness = getBrightness(localWaveX);

            if (brightness > 0.01f) {
                drawDepthBrightness(g, heartX, heartY, brightness, halfHeart);
            }

            drawMovingWhiteShine(
                    g,
                    heartX,
                    heartY,
                    localWaveX,
                    brightness,
                    halfHeart
            );
        }
    }

    /**
     * Peaks when the wave sits on the heart's center column 4, falls off linearly over 7 px, then
     * is smoothstepped and scaled to at most 0.32; localWaveX 7.5 gives distance 3.5, raw 0.5,
     * smoothstep 0.5, result 0.16, while 11 or beyond, or -3 or below, gives 0.
     */
    private static float getBrightness(float localWaveX) {
        float heartCenter = (HEART_SIZE - 1) / 2.0f;
        float distance = Math.abs(localWaveX - heartCenter);

        float radius = 7.0f;
        float brightness = 1.0f - distance / radius;

        if (brightness < 0.0f) brightness = 0.0f;
        if (brightness > 1.0f) brightness = 1.0f;

        brightness = brightness * brightness * (3.0f - 2.0f * brightness);

        return brightness * 0.32f;
    }

    /**
     * A fixed weight map that is strongest at column 4 in rows 2–3 and fades toward the edges and
     * the tip; with brightness capped at 0.32, the strongest pixel reaches an alpha of about 81
     * out of 255.
     */
    private static void drawDepthBrightness(GuiGraphics g,
                                            int x,
                                            int y,
                                            float brightness,
                                            boolean halfHeart) {
        drawDepthPixel(g, x, y, 2, 1, brightness * 0.38f, halfHeart);
        drawDepthPixel(g, x, y, 3, 1, brightness * 0.55f, halfHeart);
        drawDepthPixel(g, x, y, 5, 1, brightness * 0.55f, halfHeart);
        drawDepthPixel(g, x, y, 6, 1, brightness * 0.38f, halfHeart);

        drawDepthPixel(g, x, y, 1, 2, brightness * 0.35f, halfHeart);
        drawDepthPixel(g, x, y, 2, 2, brightness * 0.60f, halfHeart);
        drawDepthPixel(g, x, y, 3, 2, brightness * 0.82f, halfHeart);
        drawDepthPixel(g, x, y, 4, 2, brightness * 1.00f, halfHeart);
        drawDepthPixel(g, x, y, 5, 2, brightness * 0.82f, halfHeart);
        drawDepthPixel(g, x, y, 6, 2, brightness * 0.60f, halfHeart);
        drawDepthPixel(g, x, y, 7, 2, brightness * 0.35f, halfHeart);

        drawDepthPixel(g, x, y, 1, 3, brightness * 0.30f, halfHeart);
        drawDepthPixel(g, x, y, 2, 3, brightness * 0.58f, halfHeart);
        drawDepthPixel(g, x, y, 3, 3, brightness * 0.85f, halfHeart);
        drawDepthPixel(g, x, y, 4, 3, brightness * 1.00f, halfHeart);
        drawDepthPixel(g, x, y, 5, 3, brightness * 0.85f, halfHeart);
        drawDepthPixel(g, x, y, 6, 3, brightness * 0.58f, halfHeart);
        drawDepthPixel(g, x, y, 7, 3, brightness * 0.30f, halfHeart);

        drawDepthPixel(g, x, y, 2, 4, brightness * 0.35f, halfHeart);
        drawDepthPixel(g, x, y, 3, 4, brightness * 0.70f, halfHeart);
        drawDepthPixel(g, x, y, 4, 4, brightness * 0.92f, halfHeart);
        drawDepthPixel(g, x, y, 5, 4, brightness * 0.70f, halfHeart);
        drawDepthPixel(g, x, y, 6, 4, brightness * 0.35f, halfHeart);

        drawDepthPixel(g, x, y, 3, 5, brightness * 0.38f, halfHeart);
        drawDepthPixel(g, x, y, 4, 5, brightness * 0.62f, halfHeart);
        drawDepthPixel(g, x, y, 5, 5, brightness * 0.38f, halfHeart);

        drawDepthPixel(g, x, y, 4, 6, brightness * 0.25f, halfHeart);
    }

    private static void drawDepthPixel(GuiGraphics g,
                                       int heartX,
                                       int heartY,
                                       int localX,
                                       int localY,
                                       float alpha,
                                       boolean halfHeart) {
        // Half hearts keep only columns 0–4, which includes the center column.
        if (halfHeart && localX > 4) return;
        if (!isInsideHeartFill(localX, localY)) return;

        int color = applyAlpha(SOFT_WHITE, alpha);
        px(g, heartX + localX, heartY + localY, color);
    }

    private static void drawMovingWhiteShine(GuiGraphics g,
                                             int x,
                                             int y,
                                             float localWaveX,
                                             float brightness,
                                             boolean halfHeart) {
        // The shine strengthens while the glow is bright: at peak brightness 0.32 the boost is
        // 1.448, which pushes the 0.85 core to 1.23 before drawShinePixel caps it.
        float centerBoost = 1.0f + brightness * 1.4f;

        // The stripe center moves 0.65 px right per row, so it leans down-right; for localWaveX 0,
        // rows 0–8 are centered on columns 0, 1, 1, 2, 3, 3, 4, 5, 5.
        for (int localY = 0; localY < HEART_SIZE; localY++) {
            int center = Math.round(localWaveX + localY * 0.65f);

            // Top rows are three pixels wide, middle rows two and lower rows one; rows 0, 7 and 8
            // lie outside the fill mask, so only rows 1–6 ever paint.
            if (localY <= 2) {
                drawShinePixel(
                        g,
                        x,
                        y,
                        center - 1,
                        localY,
                        SOFT_WHITE,
                        0.12f * centerBoost,
                        halfHeart
                );

                drawShinePixel(
                        g,
                        x,
                        y,
                        center,
                        localY,
                        WHITE_HOT,
                        0.75f * centerBoost,
                        halfHeart
                );

                drawShinePixel(
                        g,
                        x,
                        y,
                        center + 1,
                        localY,
                        WHITE,
                        0.18f * centerBoost,
                        halfHeart
                );
            } else if (localY <= 5) {
                drawShinePixel(
                        g,
                        x,
                        y,
                        center,
                        localY,
                        WHITE_HOT,
                        0.85f * centerBoost,
                        halfHeart
                );

                drawShinePixel(
                        g,
                        x,
                        y,
                        center + 1,
                        localY,
                        WHITE,
                        0.22f * centerBoost,
                        halfHeart
                );
            } else {
                drawShinePixel(
                        g,
                        x,
                        y,
                        center,
                        localY,
                        WARM_WHITE,
                        0.30f * centerBoost,
                        halfHeart
                );
            }
        }
    }

    private static void drawShinePixel(GuiGraphics g,
                                       int heartX,
                                       int heartY,
                                       int localX,
                                       int localY,
                                       int rgbColor,
                                       float alpha,
                                       boolean halfHeart) {
        if (halfHeart && localX > 4) return;
        if (!isInsideHeartFill(localX, localY)) return;

        // Capping alpha at 0.95 keeps the shine from fully covering the heart beneath it.
        int color = applyAlpha(rgbColor, Math.min(alpha, 0.95f));
        px(g, heartX + localX, heartY + localY, color);
    }

    /**
     * Interior mask: row 1 has two lobes (columns 2–3 and 5–6), rows 2–3 span columns 1–7, and the
     * shape narrows to column 4 alone at row 6; every other coordinate is rejected.
     */
    private static boolean isInsideHeartFill(int x, int y) {
        if (x < 0 || x > 8 || y < 0 || y > 8) return false;

        return switch (y) {
            case 1 -> x == 2 || x == 3 || x == 5 || x == 6;
            case 2 -> x >= 1 && x <= 7;
            case 3 -> x >= 1 && x <= 7;
            case 4 -> x >= 2 && x <= 6;
            case 5 -> x >= 3 && x <= 5;
            case 6 -> x == 4;
            default -> false;
        };
    }

    /**
     * Clamps to 0–255 after truncation, e.g. an alpha of 0.5 gives 127 and 1.23 gives 255.
     */
    private static int applyAlpha(int color, float alpha) {
        int a = Math.max(
                0,
                Math.min(
                        255,
                        (int) (alpha * 255.0f)
                )
        );

        // Replaces the alpha byte while keeping the RGB bits.
        return (a << 24) | (color & 0x00FFFFFF);
    }

    private static void px(GuiGraphics g, int x, int y, int color) {
        // fill covers a 1×1 rectangle at (x, y).
        g.fill(x, y, x + 1, y + 1, color);
    }

    /**
     * Applies the same easing and truncation as the in-game path, but the bounce comes from the
     * local preview formula instead of Animation.
     */
    public static int getConfigPreviewHeartY(
            int baseY,
            int heartIndex,
            float previewTime,
            int totalHearts
    ) {
        float globalWaveX = getConfigPreviewWaveX(previewTime, totalHearts);

        float bounce = getConfigPreviewBounce(
                heartIndex,
                globalWaveX,
                previewTime
        );

        float easedBounce = bounce / 2.3f;

        easedBounce = easedBounce * easedBounce
                * (3.0f - 2.0f * easedBounce);

        return (int) (baseY - easedBounce);
    }

    public static void renderConfigPreview(
            GuiGraphics g,
            int startX,
            int baseY,
            int heartCount,
            boolean halfLastHeart,
            float previewTime,
            int totalHearts
    ) {
        // Besides null graphics, a non-positive totalHearts also returns, unlike the in-game path,
        // which clamps it to 1.
        if (g == null || heartCount <= 0 || totalHearts <= 0) {
            return;
        }

        float globalWaveX = getConfigPreviewWaveX(
                previewTime,
                totalHearts
        );

        for (int i = 0; i < heartCount; i++) {
            int heartX = startX + i * HEART_SPACING_X;

            // getConfigPreviewHeartY recomputes the same wave from the same inputs, so the bounce
            // matches globalWaveX.
            int heartY = getConfigPreviewHeartY(
                    baseY,
                    i,
                    previewTime,
                    totalHearts
            );

            float localWaveX = globalWaveX - i * HEART_SPACING_X;
            float brightness = getBrightness(localWaveX);

            // Only the last preview heart can be drawn as a half heart.
            boolean halfHeart =
                    halfLastHeart && i == heartCount - 1;

            if (brightness > 0.01f) {
                drawDepthBrightness(
                        g,
                        heartX,
                        heartY,
                        brightness,
                        halfHeart
                );
            }

            drawMovingWhiteShine(
                    g,
                    heartX,
                    heartY,
                    localWaveX,
                    brightness,
                    halfHeart
            );
        }
    }

    /**
     * The same track formula as prepareWaveState, but without cache or publishing; Java's % keeps
     * the dividend's sign, so negative remainders are shifted up one cycle, e.g. with 10 hearts,
     * time -10 gives -22.5 → 83.5 → 70.5.
     */
    private static float getConfigPreviewWaveX(
            float previewTime,
            int totalHearts
    ) {
        float waveWidth = WAVE_WIDTH;

        float fullTrackWidth =
                Math.max(1, totalHearts) * HEART_SPACING_X;

        float cycleWidth =
                fullTrackWidth + waveWidth * 2.0f;

        float wrapped =
                (previewTime * WAVE_SPEED) % cycleWidth;

        if (wrapped < 0.0f) {
            wrapped += cycleWidth;
        }

        return wrapped - waveWidth;
    }

    /**
     * Lifts hearts lying up to 6 px ahead of a trigger point 2 px behind the wave, with the lift
     * timed by a repeating sine pulse.
     */
    private static float getConfigPreviewBounce(
            int heartIndex,
            float globalWaveX,
            float previewTime
    ) {
        float heartX = heartIndex * HEART_SPACING_X;
        float triggerPoint = globalWaveX - 2.0f;
        float distance = heartX - triggerPoint;

        float influence = 0.0f;

        // Distance must lie strictly between 0 and 6; the smootherstep 6t⁵−15t⁴+10t³ gives full
        // influence at the trigger point and none at 6, e.g. distance 3 → t = 0.5 → 0.5.
        if (distance > 0.0f && distance < 6.0f) {
            influence = 1.0f - (distance / 6.0f);

            influence =
                    influence
                            * influence
                            * influence
                            * (influence * (influence * 6.0f - 15.0f) + 10.0f);
        }

        // The phase repeats every 1/0.35 ≈ 2.86 time units, and sin(phase·π) rises from 0 to 1 and
        // back within each cycle.
        float phase =
                (previewTime * 0.35f) % 1.0f;

        if (phase < 0.0f) {
            phase += 1.0f;
        }

        float wave =
                (float) Math.sin(phase * Math.PI);

        // The peak lift is 3.5 × 0.66 = 2.31, just above the 2.3 divisor, so full influence eases
        // to about one pixel.
        return wave * 3.5f * influence * 0.66f;
    }
}
