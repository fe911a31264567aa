/*
 * Keeps the client-side timing state for an animated heart HUD: a double-beat pulse at low health,
 * a heartbeat that speeds up as hostile mobs get closer, a damage crack, a full-health shine, an
 * XP level wave and a vanilla-style health blink. Each update method is called with the current
 * player, health and a render time in ticks. It compares these with the values stored on the
 * previous call and records the time an effect starts, or -1 when the effect is off. The matching
 * get and is methods turn those start times into scale factors, progress values or flags. A change
 * of player UUID, or of player and level identity, stores new baselines instead of firing effects,
 * and resetSessionState clears every field.
 */
package com.seldetra.client.hud;

import com.seldetra.client.render.HeartCrackRenderer;
import com.seldetra.config.Config;

import java.util.Random;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

/**
 * All members are static, so every subclass reads and writes one shared copy of this state.
 */
abstract class HeartHudState {
    protected static final int HEARTS_PER_ROW = 10;
    protected static final int HEART_SPACING_X = 8;
    protected static final int HEART_SPACING_Y = 10;
    protected static final Random RANDOM = new Random();
    /**
     * In health points, so 4.0 is two hearts; both the low-health pulse and the danger heartbeat
     * run only at or below it.
     */
    protected static final float LOW_HEALTH_PULSE_THRESHOLD = 4.0f;

    protected static final float LOW_HEALTH_PULSE_FIRST_SCALE = 1.20f;
    protected static final float LOW_HEALTH_PULSE_SECOND_SCALE = 1.115f;
    protected static final float LOW_HEALTH_PULSE_FIRST_DURATION = 4.6f;
    protected static final float LOW_HEALTH_PULSE_BETWEEN_BEATS = 1.1f;
    protected static final float LOW_HEALTH_PULSE_SECOND_DURATION = 3.6f;

    /**
     * In ticks: the first beat runs from 0 to 4.6, the gap to 5.7, the second beat from 5.7 to
     * 9.3, and the rest of the cycle up to 14.4 stays at scale 1.
     */
    protected static final float LOW_HEALTH_PULSE_CYCLE_DURATION = 14.4f;

    protected static final float TWO_HP_PULSE_FIRST_SCALE = 1.20f;
    protected static final float TWO_HP_PULSE_SECOND_SCALE = 1.115f;
    protected static final float TWO_HP_PULSE_FIRST_DURATION = 4.6f;
    protected static final float TWO_HP_PULSE_BETWEEN_BEATS = 1.1f;
    protected static final float TWO_HP_PULSE_SECOND_DURATION = 3.6f;

    protected static final float TWO_HP_PULSE_CYCLE_DURATION = 14.4f;

    /**
     * Horizontal reach in blocks; scanDangerProximity inflates the search box by only 6
     * vertically.
     */
    protected static final float DANGER_HEARTBEAT_RADIUS = 10.0f;
    protected static final int DANGER_SCAN_INTERVAL_TICKS = 4;
    /**
     * The cycle length is interpolated from 20 ticks for a mob at the radius edge down to 13 ticks
     * for a mob at zero distance.
     */
    protected static final float DANGER_HEARTBEAT_EDGE_CYCLE = 20.0f;
    protected static final float DANGER_HEARTBEAT_CLOSE_CYCLE = 13.0f;
    protected static final float DANGER_HEARTBEAT_EDGE_FIRST_SCALE = 1.16f;
    protected static final float DANGER_HEARTBEAT_CLOSE_FIRST_SCALE = 1.22f;
    protected static final float DANGER_HEARTBEAT_EDGE_SECOND_SCALE = 1.085f;
    protected static final float DANGER_HEARTBEAT_CLOSE_SECOND_SCALE = 1.125f;

    /**
     * -1 means no health baseline yet, so the next blink update only stores values.
     */
    protected static int lastHealth = -1;
    protected static float lastHealthTime = 0.0f;
    protected static float healthBlinkTime = 0.0f;
    protected static float damageCrackStartTime = -1.0f;
    /**
     * Compared by reference, so a new Player or ClientLevel instance for the same player still
     * reseeds the damage state.
     */
    protected static Player damageStatePlayer = null;
    protected static ClientLevel damageStateLevel = null;
    protected static UUID lastPlayerId = null;
    protected static int lastLevel = -1;
    protected static float xpWaveStart = -1.0f;
    protected static UUID fullHealthShinePlayerId = null;
    protected static float lastRawHealthForFullShine = -1.0f;
    protected static float lastMaxHealthForFullShine = -1.0f;
    protected static float fullHealthShineStart = -1.0f;
    protected static UUID lowHealthPulsePlayerId = null;
    protected static boolean wasInLowHealthPulseRange = false;
    protected static float lowHealthPulseStartTime = -1.0f;
    protected static Player dangerStatePlayer = null;
    protected static ClientLevel dangerStateLevel = null;
    /**
     * MIN_VALUE marks "never scanned". It is checked before the subtraction because gameTime minus
     * MIN_VALUE would overflow to a negative number and block the scan.
     */
    protected static long lastDangerScanGameTime = Long.MIN_VALUE;
    protected static float cachedDangerProximity = 0.0f;
    protected static boolean wasDangerHeartbeatActive = false;
    protected static float dangerHeartbeatStartTime = -1.0f;

    /**
     * Records lowHealthPulseStartTime only on the frame health enters the pulse range, so the beat
     * phase stays continuous across later frames. On the first call for a new player UUID it only
     * stores baselines, though a player already at low health starts pulsing at once.
     */
    protected static void updateLowHealthPulse(Player player, float currentHealth, float renderTime) {
        UUID currentPlayerId = player.getUUID();
        boolean shouldPulse = Config.REPLACE_HALF_HEART.get()
                && Config.LOW_HEALTH_PULSE.get()
                && currentHealth <= LOW_HEALTH_PULSE_THRESHOLD;

        if (lowHealthPulsePlayerId == null || !lowHealthPulsePlayerId.equals(currentPlayerId)) {
            lowHealthPulsePlayerId = currentPlayerId;
            wasInLowHealthPulseRange = shouldPulse;
            lowHealthPulseStartTime = shouldPulse ? renderTime : -1.0f;
            return;
        }

        if (shouldPulse && !wasInLowHealthPulseRange) {
            lowHealthPulseStartTime = renderTime;
        } else if (!shouldPulse) {
            lowHealthPulseStartTime = -1.0f;
        }

        wasInLowHealthPulseRange = shouldPulse;
    }

    /**
     * Returns 1 whenever pulsing is off or has no start time. Example at 3 health: an age of 2.3
     * ticks falls in the first beat at progress 0.5, getSoftBeat returns 1, and the scale peaks at
     * 1.20.
     */
    protected static float getLowHealthPulseScale(float currentHealth, float renderTime) {
        if (!Config.REPLACE_HALF_HEART.get()
                || !Config.LOW_HEALTH_PULSE.get()
                || currentHealth > LOW_HEALTH_PULSE_THRESHOLD
                || lowHealthPulseStartTime < 0.0f) {
            return 1.0f;
        }

        // The one-heart (TWO_HP) and LOW_HEALTH constant sets currently hold equal values, so both health bands
        // pulse the same until one set is changed.
        boolean oneHeartLeft = currentHealth <= 2.0f;
        float cycleDuration = oneHeartLeft ? TWO_HP_PULSE_CYCLE_DURATION : LOW_HEALTH_PULSE_CYCLE_DURATION;
        float firstDuration = oneHeartLeft ? TWO_HP_PULSE_FIRST_DURATION : LOW_HEALTH_PULSE_FIRST_DURATION;
        float betweenBeats = oneHeartLeft ? TWO_HP_PULSE_BETWEEN_BEATS : LOW_HEALTH_PULSE_BETWEEN_BEATS;
        float secondDuration = oneHeartLeft ? TWO_HP_PULSE_SECOND_DURATION : LOW_HEALTH_PULSE_SECOND_DURATION;
        float firstScale = oneHeartLeft ? TWO_HP_PULSE_FIRST_SCALE : LOW_HEALTH_PULSE_FIRST_SCALE;
        float secondScale = oneHeartLeft ? TWO_HP_PULSE_SECOND_SCALE : LOW_HEALTH_PULSE_SECOND_SCALE;

        float age = renderTime - lowHealthPulseStartTime;
        // positiveModulo keeps the phase in [0, cycleDuration) even if renderTime drops below the
        // recorded start.
        float phase = positiveModulo(age, cycleDuration);

        if (phase < firstDuration) {
            return 1.0f + (firstScale - 1.0f) * getSoftBeat(phase / firstDuration);
        }

        float secondBeatStart = firstDuration + betweenBeats;
        if (phase >= secondBeatStart && phase < secondBeatStart + secondDuration) {
            return 1.0f + (secondScale - 1.0f) * getSoftBeat((phase - secondBeatStart) / secondDuration);
        }

        return 1.0f;
    }

    /**
     * Returns the cached proximity (0 to 1) and keeps dangerHeartbeatStartTime set only while a
     * threat is present. When the feature is disabled or health is above the threshold, it clears
     * proximity and start time so the beat restarts cleanly later.
     */
    protected static float updateDangerHeartbeat(Player player, ClientLevel level, float currentHealth, float renderTime) {
        if (!Config.REPLACE_HALF_HEART.get()
                || !Config.DANGER_HEARTBEAT.get()
                || currentHealth > LOW_HEALTH_PULSE_THRESHOLD) {
            cachedDangerProximity = 0.0f;
            wasDangerHeartbeatActive = false;
            dangerHeartbeatStartTime = -1.0f;
            return 0.0f;
        }

        // Reference comparison: a new player or level object drops the cached scan and forces a
        // fresh one below.
        boolean contextChanged = dangerStatePlayer != player || dangerStateLevel != level;
        long gameTime = level.getGameTime();

        if (contextChanged) {
            dangerStatePlayer = player;
            dangerStateLevel = level;
            lastDangerScanGameTime = Long.MIN_VALUE;
            cachedDangerProximity = 0.0f;
            wasDangerHeartbeatActive = false;
            dangerHeartbeatStartTime = -1.0f;
        }

        // Scans at most once every 4 game ticks. Frames in between reuse cachedDangerProximity,
        // which limits the entity queries.
        if (lastDangerScanGameTime == Long.MIN_VALUE || gameTime - lastDangerScanGameTime >= DANGER_SCAN_INTERVAL_TICKS) {
            lastDangerScanGameTime = gameTime;
            cachedDangerProximity = scanDangerProximity(player, level);
        }

        // The 0.001 cutoff matches the gate in getDangerHeartbeatScale, so a start time is set
        // exactly when the scale method will animate.
        boolean active = cachedDangerProximity > 0.001f;
        if (active && !wasDangerHeartbeatActive) {
            dangerHeartbeatStartTime = renderTime;
        } else if (!active) {
            dangerHeartbeatStartTime = -1.0f;
        }

        wasDangerHeartbeatActive = active;
        return cachedDangerProximity;
    }

    /**
     * Collects living Enemy mobs in a box 10 blocks out horizontally and 6 vertically that are not
     * allied to the player and can attack it. Only mobs strictly closer than 10 blocks count, so
     * mobs in the box corners are ignored. Example: the nearest mob at 4 blocks gives 1 - 4/10 =
     * 0.6.
     */
    protected static float scanDangerProximity(Player player, ClientLevel level) {
        double nearestDistanceSquared = DANGER_HEARTBEAT_RADIUS * DANGER_HEARTBEAT_RADIUS;
        boolean found = false;

        for (Mob mob : level.getEntitiesOfClass(
                Mob.class,
                player.getBoundingBox().inflate(DANGER_HEARTBEAT_RADIUS, 6.0, DANGER_HEARTBEAT_RADIUS),
                candidate -> candidate.isAlive() && candidate instanceof Enemy
                        && !candidate.isAlliedTo(player)
                        && candidate.canAttack(player))) {
            double distanceSquared = mob.distanceToSqr(player);
            // Strict less-than against the starting radius squared means a mob at exactly 10
            // blocks leaves found false.
            if (distanceSquared < nearestDistanceSquared) {
                nearestDistanceSquared = distanceSquared;
                found = true;
            }
        }

        if (!found) {
            return 0.0f;
        }

        float distance = (float) Math.sqrt(nearestDistanceSquared);
        return Mth.clamp(1.0f - (distance / DANGER_HEARTBEAT_RADIUS), 0.0f, 1.0f);
    }

    protected static float getDangerHeartbeatScale(float currentHealth, float renderTime, float dangerProximity) {
        if (!Config.REPLACE_HALF_HEART.get()
                || !Config.DANGER_HEARTBEAT.get()
                || currentHealth > LOW_HEALTH_PULSE_THRESHOLD
                || dangerProximity <= 0.001f
                || dangerHeartbeatStartTime < 0.0f) {
            return 1.0f;
        }

        // Example at proximity 0.6: the cycle is 20 + 0.6 × (13 - 20) = 15.8 ticks, the first beat
        // lasts 4.9 ticks, the gap 1.1 and the second beat 3.95, and the first scale is 1.196.
        float cycleDuration = Mth.lerp(dangerProximity, DANGER_HEARTBEAT_EDGE_CYCLE, DANGER_HEARTBEAT_CLOSE_CYCLE);
        // These fractions add up to 0.63, so the last 37% of each cycle rests at scale 1.
        float firstDuration = cycleDuration * 0.31f;
        float betweenBeats = cycleDuration * 0.07f;
        float secondDuration = cycleDuration * 0.25f;
        float phase = positiveModulo(renderTime - dangerHeartbeatStartTime, cycleDuration);
        float firstScale = Mth.lerp(dangerProximity, DANGER_HEARTBEAT_EDGE_FIRST_SCALE, DANGER_HEARTBEAT_CLOSE_FIRST_SCALE);
        float secondScale = Mth.lerp(dangerProximity, DANGER_HEARTBEAT_EDGE_SECOND_SCALE, DANGER_HEARTBEAT_CLOSE_SECOND_SCALE);

        if (phase < firstDuration) {
            return 1.0f + (firstScale - 1.0f) * getSoftBeat(phase / firstDuration);
        }

        float secondBeatStart = firstDuration + betweenBeats;
        if (phase >= secondBeatStart && phase < secondBeatStart + secondDuration) {
            return 1.0f + (secondScale - 1.0f) * getSoftBeat((phase - secondBeatStart) / secondDuration);
        }

        return 1.0f;
    }

    /**
     * Java's % keeps the sign of the dividend, so -3 % 14.4 is -3, and adding the modulo gives
     * 11.4.
     */
    protected static float positiveModulo(float value, float modulo) {
        float result = value % modulo;
        return result < 0.0f ? result + modulo : result;
    }

    // Smootherstep rise up to the midpoint of the beat and back down again.
    protected static float getSoftBeat(float progress) {
        progress = Mth.clamp(progress, 0.0f, 1.0f);
        float mirrored = progress <= 0.5f ? progress * 2.0f : (1.0f - progress) * 2.0f;
        return mirrored * mirrored * mirrored * (mirrored * (mirrored * 6.0f - 15.0f) + 10.0f);
    }

    /**
     * Clears the cached context and sets the scan marker back to MIN_VALUE, so the next update
     * scans at once.
     */
    protected static void resetDangerHeartbeatState() {
        dangerStatePlayer = null;
        dangerStateLevel = null;
        lastDangerScanGameTime = Long.MIN_VALUE;
        cachedDangerProximity = 0.0f;
        wasDangerHeartbeatActive = false;
        dangerHeartbeatStartTime = -1.0f;
    }

    protected static float getDamageCrackProgress(float renderTime) {
        // -1 means no crack: none recorded, or the renderer's animation is over.
        return damageCrackStartTime < 0.0f ? -1.0f : HeartCrackRenderer.progressFromElapsedTicks(renderTime - damageCrackStartTime);
    }

    /**
     * The shine counts as active only while its age falls within the configured duration; the age
     * >= 0 check excludes a render time earlier than the recorded start.
     */
    protected static boolean isFullHealthShineActive(float renderTime) {
        if (!Config.FULL_HEALTH_SHINE.get()) {
            return false;
        }
        if (fullHealthShineStart < 0.0f) {
            return false;
        }

        float age = renderTime - fullHealthShineStart;
        return age >= 0.0f && age <= Config.FULL_HEALTH_SHINE_DURATION.get();
    }

    /**
     * Starts the shine only when health rises from below max to max while max health stays the
     * same. Example: max 20, last 18, now 20 starts it; max going from 20 to 24 with health 24
     * does not. For a new UUID, or during the player's first 40 ticks, it only stores baselines,
     * so spawning at full health never shines.
     */
    protected static void updateFullHealthShine(Player player, float currentHealth, float maxHealth, float renderTime) {
        UUID currentPlayerId = player.getUUID();

        if (fullHealthShinePlayerId == null
                || !fullHealthShinePlayerId.equals(currentPlayerId)
                || player.tickCount < 40) {
            fullHealthShinePlayerId = currentPlayerId;
            lastRawHealthForFullShine = currentHealth;
            lastMaxHealthForFullShine = maxHealth;
            fullHealthShineStart = -1.0f;
            return;
        }

        boolean sameMaxHealth = Math.abs(maxHealth - lastMaxHealthForFullShine) < 0.001f;
        boolean wasFullHealth = lastRawHealthForFullShine >= lastMaxHealthForFullShine - 0.001f;
        boolean isFullHealth = currentHealth >= maxHealth - 0.001f;
        boolean healthIncreased = currentHealth > lastRawHealthForFullShine + 0.001f;

        if (Config.FULL_HEALTH_SHINE.get()
                && sameMaxHealth
                && healthIncreased
                && !wasFullHealth
                && isFullHealth) {
            fullHealthShineStart = renderTime;
        }

        // Dropping below full health at any point cancels a running shine.
        if (!isFullHealth) {
            fullHealthShineStart = -1.0f;
        }

        lastRawHealthForFullShine = currentHealth;
        lastMaxHealthForFullShine = maxHealth;
    }

    /**
     * Starts the wave at the first level crossed that is at or above the configured minimum and a
     * multiple of the interval. Example: interval 5, minimum 10, level 8 to 12 checks 9, then 10,
     * and fires. A player change also clears damageCrackStartTime.
     */
    protected static void updateXpWave(Player player, float renderTime) {
        UUID currentPlayerId = player.getUUID();
        int level = player.experienceLevel;

        if (lastPlayerId == null || !lastPlayerId.equals(currentPlayerId)) {
            lastPlayerId = currentPlayerId;
            lastLevel = level;
            xpWaveStart = -1.0f;
            damageCrackStartTime = -1.0f;
            return;
        }

        // During the player's first 40 ticks the level is tracked without firing, so levels loaded
        // at spawn produce no wave.
        if (player.tickCount < 40) {
            lastLevel = level;
            xpWaveStart = -1.0f;
            return;
        }

        if (!Config.XP_LEVEL_WAVE.get()) {
            lastLevel = level;
            xpWaveStart = -1.0f;
            return;
        }

        // A negative stored level counts as no baseline; this call only records the current level.
        if (lastLevel < 0) {
            lastLevel = level;
            return;
        }

        // A level drop cancels any running wave and rebases.
        if (level < lastLevel) {
            lastLevel = level;
            xpWaveStart = -1.0f;
            return;
        }

        if (level > lastLevel) {
            // Clamping the interval to at least 1 avoids % by zero, and clamping the minimum to 0
            // ignores negative config values.
            int interval = Math.max(1, Config.XP_WAVE_LEVEL_INTERVAL.get());
            int minimumLevel = Math.max(0, Config.XP_WAVE_MINIMUM_LEVEL.get());

            for (int checkedLevel = lastLevel + 1; checkedLevel <= level; checkedLevel++) {
                if (checkedLevel >= minimumLevel && checkedLevel % interval == 0) {
                    xpWaveStart = renderTime;
                    break;
                }
            }

            // Updated even when no crossed level qualified, so those levels are not checked again.
            lastLevel = level;
        }
    }

    /**
     * Uses whole-number health. A drop while the player is invulnerable sets the blink end 20
     * ticks ahead, and a rise sets it 10 ticks ahead. The first call for a new player or level
     * object, or after a reset, only stores baselines.
     */
    protected static void updateVanillaHealthBlink(Player player, ClientLevel level, int currentHealth, float renderTime) {
        if (damageStatePlayer != player || damageStateLevel != level) {
            damageStatePlayer = player;
            damageStateLevel = level;
            lastHealth = currentHealth;
            lastHealthTime = renderTime;
            healthBlinkTime = 0.0f;
            damageCrackStartTime = -1.0f;
            return;
        }

        if (lastHealth < 0) {
            lastHealth = currentHealth;
            lastHealthTime = renderTime;
            healthBlinkTime = 0.0f;
            damageCrackStartTime = -1.0f;
            return;
        }

        // Each new drop restarts the crack animation from the latest hit.
        if (Config.DAMAGE_HEART_CRACK.get() && currentHealth < lastHealth) {
            damageCrackStartTime = renderTime;
        } else if (!Config.DAMAGE_HEART_CRACK.get()) {
            damageCrackStartTime = -1.0f;
        }

        // invulnerableTime > 0 limits blinks to changes that come with the player's hurt cooldown.
        if (currentHealth < lastHealth && player.invulnerableTime > 0) {
            lastHealthTime = renderTime;
            healthBlinkTime = renderTime + 20.0f;
        } else if (currentHealth > lastHealth && player.invulnerableTime > 0) {
            lastHealthTime = renderTime;
            healthBlinkTime = renderTime + 10.0f;
        }

        if (renderTime - lastHealthTime > 20.0f) {
            lastHealth = currentHealth;
            lastHealthTime = renderTime;
        }

        lastHealth = currentHealth;
    }

    /**
     * Sets lastHealth back to -1 so the next blink update only records a baseline.
     */
    protected static void resetDamageState() {
        damageStatePlayer = null;
        damageStateLevel = null;
        lastHealth = -1;
        lastHealthTime = 0.0f;
        healthBlinkTime = 0.0f;
        damageCrackStartTime = -1.0f;
    }

    /**
     * Combines both partial resets with the XP, shine and pulse fields, so every effect stores new
     * baselines on its next update instead of comparing against another session's values.
     */
    static void resetSessionState() {
        resetDamageState();
        resetDangerHeartbeatState();
        lastPlayerId = null;
        lastLevel = -1;
        xpWaveStart = -1.0f;
        fullHealthShinePlayerId = null;
        lastRawHealthForFullShine = -1.0f;
        lastMaxHealthForFullShine = -1.0f;
        fullHealthShineStart = -1.0f;
        lowHealthPulsePlayerId = null;
        wasInLowHealthPulseRange = false;
        lowHealthPulseStartTime = -1.0f;
    }
}
