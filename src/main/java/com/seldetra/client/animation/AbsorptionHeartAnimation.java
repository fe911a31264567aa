/*
 * Keeps static per-frame state for the absorption hearts' appear animation: for each absorption
 * point (two per heart) it stores the render time at which that point starts animating in.
 * Rendering code must call beginFrame once per frame before asking for getHeartScale or
 * getHeartOffsetY per heart, because those read the frame time and point count it records. A new
 * player or level, or the first frame after reset, shows existing points at once with no
 * animation. Points gained later get start times staggered by heart, and lost points are cleared.
 * Progress eases from start time over the configured duration with a smootherstep curve.
 */
package com.seldetra.client.animation;

import com.seldetra.config.Config;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

public final class AbsorptionHeartAnimation {
    /**
     * Sentinel that getPointProgress compares with == to return full progress without timing.
     */
    private static final float FULLY_VISIBLE = -1000000.0F;
    /**
     * Marks an absent point; NaN is not finite, so getPointProgress yields 0 for it.
     */
    private static final float NOT_PRESENT = Float.NaN;
    private static Player trackedPlayer = null;
    private static ClientLevel trackedLevel = null;
    /**
     * -1 means no baseline yet, so the next beginFrame rebuilds instead of animating.
     */
    private static int trackedAbsorptionPoints = -1;
    private static float currentRenderTime = 0.0F;
    /**
     * Indexed by absorption point, not heart; may be longer than the tracked count, and extra
     * slots hold NOT_PRESENT.
     */
    private static float[] pointStartTimes = new float[0];

    private AbsorptionHeartAnimation() {
    }

    public static void beginFrame(Player player, int absorptionPoints, float renderTime) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Negative counts are treated as zero points.
        int safePoints = Math.max(0, absorptionPoints);
        currentRenderTime = renderTime;

        if (player == null || level == null) {
            reset();
            return;
        }

        // Reference comparison; any other player or level object counts as a new context.
        boolean contextChanged = trackedPlayer != player || trackedLevel != level;
        // Fresh context: existing points appear immediately so nothing pops in on join or world
        // change.
        if (contextChanged || trackedAbsorptionPoints < 0) {
            trackedPlayer = player;
            trackedLevel = level;
            trackedAbsorptionPoints = safePoints;
            ensureCapacity(safePoints);
            // Clear the whole array first so stale times from the previous context beyond
            // safePoints cannot show.
            Arrays.fill(pointStartTimes, NOT_PRESENT);
            for (int point = 0; point < safePoints; point++) {
                pointStartTimes[point] = FULLY_VISIBLE;
            }
            return;
        }

        // Sized for both counts so new writes and clearRemovedPoints stay in bounds.
        ensureCapacity(Math.max(safePoints, trackedAbsorptionPoints));

        // With animation off the state is still kept in step, so turning it back on does not
        // animate hearts that already exist.
        if (!Config.ABSORPTION_APPEAR_ANIMATION.get()) {
            for (int point = 0; point < safePoints; point++) {
                pointStartTimes[point] = FULLY_VISIBLE;
            }
            clearRemovedPoints(safePoints, trackedAbsorptionPoints);
            trackedAbsorptionPoints = safePoints;
            return;
        }

        if (safePoints > trackedAbsorptionPoints) {
            // Example: 5 tracked points growing to 10 with stagger s gives firstNewHeart 2; point
            // 5 (heart 2) delays 0, points 6–7 delay s, points 8–9 delay 2s. Before its start time
            // a point's elapsed time is negative and clamps to progress 0.
            int firstNewHeart = trackedAbsorptionPoints / 2;
            float stagger = Config.ABSORPTION_APPEAR_STAGGER.get().floatValue();

            for (int point = trackedAbsorptionPoints; point < safePoints; point++) {
                int heartIndex = point / 2;
                float delay = Math.max(0, heartIndex - firstNewHeart) * stagger;
                pointStartTimes[point] = renderTime + delay;
            }
        } else if (safePoints < trackedAbsorptionPoints) {
            clearRemovedPoints(safePoints, trackedAbsorptionPoints);
        }

        trackedAbsorptionPoints = safePoints;
    }

    /**
     * A heart follows its first point only, so a half-filled heart animates with that point.
     */
    public static float getHeartProgress(int logicalHeartIndex) {
        if (!Config.ABSORPTION_APPEAR_ANIMATION.get()) {
            return 1.0F;
        }

        if (logicalHeartIndex < 0) {
            return 1.0F;
        }

        int firstPoint = logicalHeartIndex * 2;
        // firstPoint < 0 catches int overflow of the doubling; hearts past the tracked count are
        // hidden.
        if (firstPoint < 0 || firstPoint >= trackedAbsorptionPoints) {
            return 0.0F;
        }

        return getPointProgress(firstPoint);
    }

    /**
     * Example: start scale 0.5, pop 0.2, progress 0.5 gives base 0.75 plus sin(π/2)·0.5·0.2 = 0.1,
     * so 0.85; at progress 1 the sine is about 0, so the scale settles near 1. The result never
     * drops below 0.05.
     */
    public static float getHeartScale(int logicalHeartIndex) {
        if (!Config.ABSORPTION_APPEAR_ANIMATION.get()) {
            return 1.0F;
        }

        float progress = getHeartProgress(logicalHeartIndex);
        float startScale = Mth.clamp(Config.ABSORPTION_APPEAR_START_SCALE.get().floatValue(), 0.05F, 1.0F);
        float popStrength = Math.max(0.0F, Config.ABSORPTION_APPEAR_POP_STRENGTH.get().floatValue());
        float baseScale = Mth.lerp(progress, startScale, 1.0F);
        float pop = (float) Math.sin(progress * Math.PI) * progress * popStrength;
        return Math.max(0.05F, baseScale + pop);
    }

    /**
     * Offset falls linearly from the rise distance at progress 0 to 0 at progress 1.
     */
    public static float getHeartOffsetY(int logicalHeartIndex) {
        if (!Config.ABSORPTION_APPEAR_ANIMATION.get()) {
            return 0.0F;
        }

        float progress = getHeartProgress(logicalHeartIndex);
        float riseDistance = Math.max(0.0F, Config.ABSORPTION_APPEAR_RISE_DISTANCE.get().floatValue());
        return (1.0F - progress) * riseDistance;
    }

    private static float getPointProgress(int pointIndex) {
        // Indices outside the array count as fully shown.
        if (pointIndex < 0 || pointIndex >= pointStartTimes.length) {
            return 1.0F;
        }

        float startTime = pointStartTimes[pointIndex];
        if (startTime == FULLY_VISIBLE) {
            return 1.0F;
        }

        if (!Float.isFinite(startTime)) {
            return 0.0F;
        }

        // A duration of at least 1 avoids division by zero or a negative duration.
        float duration = Math.max(1.0F, Config.ABSORPTION_APPEAR_DURATION.get().floatValue());
        float linear = Mth.clamp((currentRenderTime - startTime) / duration, 0.0F, 1.0F);
        // Smootherstep 6t⁵−15t⁴+10t³ has zero slope at both ends; t = 0.5 gives 0.5.
        return linear * linear * linear * (linear * (linear * 6.0F - 15.0F) + 10.0F);
    }

    private static void ensureCapacity(int requiredPoints) {
        if (requiredPoints <= pointStartTimes.length) {
            return;
        }

        int oldLength = pointStartTimes.length;
        // Grows to at least 16 and otherwise doubles: length 0 needing 3 becomes 16; length 16
        // needing 20 becomes 32.
        int newLength = Math.max(requiredPoints, Math.max(16, oldLength * 2));
        pointStartTimes = Arrays.copyOf(pointStartTimes, newLength);
        // copyOf pads with 0, which would read as a real start time, so new slots are set to
        // NOT_PRESENT.
        Arrays.fill(pointStartTimes, oldLength, newLength, NOT_PRESENT);
    }

    private static void clearRemovedPoints(int fromInclusive, int oldPointCount) {
        // Clamped to the array length so an old count larger than the array cannot overrun it.
        int end = Math.min(oldPointCount, pointStartTimes.length);
        for (int point = Math.max(0, fromInclusive); point < end; point++) {
            pointStartTimes[point] = NOT_PRESENT;
        }
    }

    /**
     * Leaves trackedAbsorptionPoints at -1, so the next beginFrame starts a fresh context.
     */
    public static void reset() {
        trackedPlayer = null;
        trackedLevel = null;
        trackedAbsorptionPoints = -1;
        currentRenderTime = 0.0F;
        pointStartTimes = new float[0];
    }
}
