/*
 * Stateless helpers that turn HeartAnimationClock ticks and Config values into per-frame heart
 * effects: a pulsing alpha, a three-frame fire heart index, and a regeneration bounce that only
 * lifts hearts just ahead of a moving wave position.
 */
package com.seldetra.client.animation;

import com.seldetra.config.Config;

import net.minecraft.client.Minecraft;
import net.minecraft.world.effect.MobEffects;

public class Animation {

    public static float getHeartAlpha(Minecraft mc) {
        float ticks = HeartAnimationClock.getTicks(mc);

        float minAlpha = Config.MIN_ALPHA.get().floatValue();
        float maxAlpha = Config.MAX_ALPHA.get().floatValue();
        // Reversed bounds are swapped so the pulse still spans the configured range.
        if (maxAlpha < minAlpha) {
            float temp = maxAlpha;
            maxAlpha = minAlpha;
            minAlpha = temp;
        }

        int animationFps = Config.ANIMATION_FPS.get();
        // Quantises time to the frame rate at 20 ticks per second: at 10 fps, tick 27 is 1.35 s,
        // floored to 1.3 s, which is 26 ticks.
        if (animationFps > 0) {
            float seconds = ticks / 20.0f;
            float steppedSeconds = (float) Math.floor(seconds * animationFps) / animationFps;
            ticks = steppedSeconds * 20.0f;
        }

        float speed = Config.ANIMATION_SPEED.get().floatValue();
        float animationTime = ticks * (speed * 0.05f);
        float wave = (float) Math.sin(animationTime) * 0.5f + 0.5f;
        // Smoothstep keeps the wave in 0..1 but lingers at the extremes.
        wave = wave * wave * (3.0f - 2.0f * wave);
        return minAlpha + (maxAlpha - minAlpha) * wave;
    }

    public static int getFireHeartFrame(Minecraft mc) {
        int speed = Math.max(1, Config.FIRE_HEART_ANIMATION_SPEED.get());
        float time = HeartAnimationClock.getTicks(mc);
        // Advances one frame every speed ticks, cycling 0–2; speed 4 at tick 9 gives frame 2, and
        // at tick 13 gives frame 0. floorMod keeps the frame non-negative.
        return Math.floorMod((int) Math.floor(time / speed), 3);
    }

    public static float getRegenBounce(Minecraft mc, float heartIndex, float waveX) {
        if (!Config.CUSTOM_REGENERATION_EFFECT.get()) return 0.0f;
        if (mc == null || mc.level == null || mc.player == null || !mc.player.hasEffect(MobEffects.REGENERATION)) {
            return 0.0f;
        }

        float time = HeartAnimationClock.getTicks(mc);
        float heartX = heartIndex * 8.0f;

        float TRIGGER_OFFSET = 2.0f;
        float WAVE_HALF_WIDTH = 6.0f;

        float triggerPoint = waveX - TRIGGER_OFFSET;
        float dist = heartX - triggerPoint;
        float influence = 0.0f;

        // Only hearts up to 6 units ahead of waveX − 2 are lifted. Example: waveX 6 and heart 1
        // give dist 4 and influence 1/3 before easing.
        if (dist > 0 && dist < WAVE_HALF_WIDTH) {
            influence = 1.0f - (dist / WAVE_HALF_WIDTH);
            // Smooth step smoothing for the trigger ramp
            influence = influence * influence * influence * (influence * (influence * 6f - 15f) + 10f);
        }

        float maxHeight = 3.5f;
        float speed = 0.35f;
        // Half-sine from 0 up to 1 and back, repeating about every 2.86 ticks.
        float phase = (time * speed) % 1.0f;
        float wave = (float) Math.sin(phase * Math.PI);

        float bounce = wave * maxHeight;

        // Scale the bounce by how close the heart is to the wave front
        return bounce * influence * 0.66f;
    }
}
