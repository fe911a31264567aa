/*
 * Keeps one static animation time that all callers share and drive together, with every field
 * guarded by the class lock. Each getTicks call both advances the clock by the real time since the
 * previous call and returns it. Calling it several times in a frame therefore adds only the small
 * gaps between calls. The first call, a level change, or a call after reset re-seeds the time from
 * the level's game time. Pause easing runs through sampleSpeed, which interpolates between
 * transitionFromSpeed and transitionToSpeed over a fixed duration.
 */
package com.seldetra.client.animation;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;

/**
 * Shared frame-paced clock for overlay-driven heart animations.
 *
 * The clock starts at the level's game time and then advances from real
 * client frame time at 20 ticks per second. While the pause menu is open it
 * eases down to a stop, and eases back up once the menu closes.
 */
public final class HeartAnimationClock {
    private static final double TICKS_PER_SECOND = 20.0D;
    /**
     * A single step is capped at 100 ms, so after a stall the clock advances at most 2 ticks.
     */
    private static final long MAX_DELTA_NANOS = 100_000_000L;
    /**
     * Easing to a stop takes 240 ms and easing back to full speed takes 200 ms.
     */
    private static final long PAUSE_EASE_NANOS = 240_000_000L;
    private static final long RESUME_EASE_NANOS = 200_000_000L;

    private static ClientLevel trackedLevel = null;
    private static long lastUpdateNanos = -1L;
    private static long transitionStartNanos = -1L;
    /**
     * Kept at least 1 so the division in sampleSpeed never divides by zero.
     */
    private static long transitionDurationNanos = 1L;
    private static double animationTicks = 0.0D;
    private static float currentSpeed = 1.0F;
    private static float transitionFromSpeed = 1.0F;
    private static float transitionToSpeed = 1.0F;

    private HeartAnimationClock() {
    }

    public static synchronized float getTicks(Minecraft mc) {
        // Without a level, all state is cleared so the next level starts fresh.
        if (mc == null || mc.level == null) {
            reset();
            return 0.0F;
        }

        long now = System.nanoTime();
        // Game time plus the partial tick, used only when seeding the clock.
        float sourceTicks = mc.level.getGameTime() + mc.getTimer().getGameTimeDeltaPartialTick(false);

        // Seeding does not advance the clock. If the pause menu is already open, the clock starts
        // at speed 0 with no easing.
        if (trackedLevel != mc.level || lastUpdateNanos < 0L) {
            trackedLevel = mc.level;
            animationTicks = sourceTicks;
            lastUpdateNanos = now;
            boolean pauseMenuOpen = mc.screen instanceof PauseScreen;
            currentSpeed = pauseMenuOpen ? 0.0F : 1.0F;
            transitionFromSpeed = currentSpeed;
            transitionToSpeed = currentSpeed;
            transitionStartNanos = now;
            transitionDurationNanos = 1L;
            return (float) animationTicks;
        }

        // Elapsed time is clamped to [0, 100 ms] so a backwards or huge nanoTime difference cannot
        // rewind or leap the clock.
        long elapsedNanos = Math.max(0L, Math.min(MAX_DELTA_NANOS, now - lastUpdateNanos));
        float nextSpeed = sampleSpeed(now);
        double elapsedSeconds = elapsedNanos / 1_000_000_000.0D;
        // Averages the speeds at both ends of the step. For example, falling from 1 to 0.5 over 50
        // ms adds 0.05 * 20 * 0.75 = 0.75 ticks.
        double averageSpeed = (currentSpeed + nextSpeed) * 0.5D;
        animationTicks += elapsedSeconds * TICKS_PER_SECOND * averageSpeed;
        currentSpeed = nextSpeed;
        lastUpdateNanos = now;

        boolean wantsPaused = mc.screen instanceof PauseScreen;
        float wantedSpeed = wantsPaused ? 0.0F : 1.0F;

        // A new transition starts only when the wanted speed differs from the current target, so
        // an ease is not restarted every frame. It starts from currentSpeed, so a reversal
        // mid-ease continues from the present speed. The change first takes effect on the next
        // call.
        if (Math.abs(wantedSpeed - transitionToSpeed) > 0.0001F) {
            transitionFromSpeed = currentSpeed;
            transitionToSpeed = wantedSpeed;
            transitionStartNanos = now;
            // Slowing down uses the pause duration and speeding up uses the resume duration.
            transitionDurationNanos = wantedSpeed < currentSpeed ? PAUSE_EASE_NANOS : RESUME_EASE_NANOS;
        }

        return (float) animationTicks;
    }

    private static float sampleSpeed(long now) {
        // With no transition pending, the target speed is returned without reading the time.
        if (Math.abs(transitionFromSpeed - transitionToSpeed) <= 0.0001F) {
            return transitionToSpeed;
        }

        // For example, 120 ms into a 240 ms pause gives progress 0.5, eased 0.5, so the speed is
        // 0.5 on the way from 1 to 0.
        float progress = Mth.clamp((float) (now - transitionStartNanos) / (float) transitionDurationNanos, 0.0F, 1.0F);
        float eased = smoother01(progress);
        float speed = Mth.lerp(eased, transitionFromSpeed, transitionToSpeed);

        // Once finished, the start speed is collapsed onto the target so later calls take the
        // early return.
        if (progress >= 1.0F) {
            transitionFromSpeed = transitionToSpeed;
            speed = transitionToSpeed;
        }

        return speed;
    }

    private static float smoother01(float value) {
        value = Mth.clamp(value, 0.0F, 1.0F);
        return value * value * value * (value * (value * 6.0F - 15.0F) + 10.0F);
    }

    /**
     * Leaves lastUpdateNanos at -1 so the next getTicks call re-seeds from the level.
     */
    public static synchronized void reset() {
        trackedLevel = null;
        lastUpdateNanos = -1L;
        transitionStartNanos = -1L;
        transitionDurationNanos = 1L;
        animationTicks = 0.0D;
        currentSpeed = 1.0F;
        transitionFromSpeed = 1.0F;
        transitionToSpeed = 1.0F;
    }
}
