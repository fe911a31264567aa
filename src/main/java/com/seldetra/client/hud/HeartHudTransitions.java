/*
 * Animates the health hearts per heart slot: a staggered reveal after a respawn, and a fade-out or
 * staggered reveal when the health HUD is hidden or shown by game mode. The static fields hold
 * that state for this class and its subclasses. updateGameModeTransition watches visibility and
 * stamps start times from HeartAnimationClock. The appearance getters turn render time and heart
 * index into a 0..1 value, and pushRespawnHeartAppearance turns that value into a pose transform.
 * The finish methods clear the start times once the last heart's animation has ended.
 */
package com.seldetra.client.hud;

import com.seldetra.client.animation.HeartAnimationClock;
import com.seldetra.compat.AutoHudCompat;
import com.seldetra.config.Config;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

abstract class HeartHudTransitions extends HeartHudState {

    /**
     * Durations and staggers are in ticks at speed 1 and are divided by the configured speed.
     */
    protected static final float RESPAWN_REVEAL_BASE_STAGGER_TICKS = 1.40F;
    protected static final float RESPAWN_REVEAL_BASE_FADE_TICKS = 10.00F;
    protected static final float RESPAWN_REVEAL_MIN_FADE_TICKS = 3.25F;
    protected static final float RESPAWN_REVEAL_START_SCALE = 0.72F;
    protected static final float RESPAWN_REVEAL_START_OFFSET_Y = 1.35F;
    protected static final float GAME_MODE_FADE_BASE_TICKS = 12.00F;
    protected static final float GAME_MODE_FADE_MIN_TICKS = 3.50F;
    protected static final float GAME_MODE_REVEAL_BASE_STAGGER_TICKS = 1.35F;
    protected static final float GAME_MODE_REVEAL_BASE_FADE_TICKS = 9.00F;
    protected static final float GAME_MODE_REVEAL_MIN_FADE_TICKS = 3.25F;
    protected static final float GAME_MODE_REVEAL_START_SCALE = 0.74F;
    protected static final float GAME_MODE_REVEAL_START_OFFSET_Y = 1.25F;

    protected static Player respawnTrackedPlayer = null;
    protected static boolean respawnDeathObserved = false;
    /**
     * A negative value means no respawn reveal is running, and every getter then reports full
     * appearance.
     */
    protected static float respawnRevealStartTime = -1.0F;

    protected static Player gameModeTrackedPlayer = null;
    protected static boolean gameModeStateInitialized = false;
    /**
     * Starts true and is overwritten with the real visibility on the first update for a player.
     */
    protected static boolean lastHealthHudVisible = true;
    protected static boolean gameModeTransitionActive = false;
    protected static boolean gameModeTransitionShowing = false;
    /**
     * A negative value means no game-mode transition, and it is kept together with
     * gameModeTransitionActive.
     */
    protected static float gameModeTransitionStartTime = -1.0F;

    protected static float getRespawnHeartAppearance(int heartIndex, float renderTime) {
        float respawnAppearance = getRespawnOnlyAppearance(heartIndex, renderTime);
        float gameModeAppearance = getGameModeHeartAppearance(heartIndex, renderTime);
        // The two effects multiply, so either can hide a heart; for example, respawn 0.5 times
        // game mode 1.0 gives 0.5.
        return Mth.clamp(respawnAppearance * gameModeAppearance, 0.0F, 1.0F);
    }


    public static float getHotBathOverlayAppearance(int heartIndex, boolean absorptionSlot, float renderTime) {
        // Absorption slots take no part in the respawn reveal, only in the game-mode transition.
        return absorptionSlot ? getGameModeHeartAppearance(heartIndex, renderTime) : getRespawnHeartAppearance(heartIndex, renderTime);
    }

    protected static float getRespawnOnlyAppearance(int heartIndex, float renderTime) {
        if (!Config.RESPAWN_HEART_REVEAL.get()) return 1.0F;
        if (respawnRevealStartTime < 0.0F) return 1.0F;

        // The 0.05 floor keeps the divisions below finite and positive when the config speed is
        // zero or negative.
        float speed = Math.max(0.05F, Config.RESPAWN_HEART_REVEAL_SPEED.get().floatValue());
        float stagger = RESPAWN_REVEAL_BASE_STAGGER_TICKS / speed;
        float fadeDuration = Math.max(RESPAWN_REVEAL_MIN_FADE_TICKS, RESPAWN_REVEAL_BASE_FADE_TICKS / speed);
        // At speed 1, heart 3 waits 3 × 1.4 = 4.2 ticks; at 9.2 ticks after the start its localAge
        // is 5 of a 10-tick fade, and smoother01(0.5) gives 0.5.
        float localAge = renderTime - respawnRevealStartTime - heartIndex * stagger;
        if (localAge <= 0.0F) return 0.0F;
        if (localAge >= fadeDuration) return 1.0F;
        return smoother01(localAge / fadeDuration);
    }

    protected static float getGameModeHeartAppearance(int heartIndex, float renderTime) {
        if (!Config.GAME_MODE_HEART_TRANSITION.get()) return 1.0F;
        if (!gameModeTransitionActive || gameModeTransitionStartTime < 0.0F) return 1.0F;

        float speed = Math.max(0.05F, Config.GAME_MODE_HEART_TRANSITION_SPEED.get().floatValue());
        float age = renderTime - gameModeTransitionStartTime;
        // Hiding fades every heart together, with no per-index stagger; at speed 2 the fade lasts
        // max(3.5, 6) = 6 ticks.
        if (!gameModeTransitionShowing) {
            float duration = Math.max(GAME_MODE_FADE_MIN_TICKS, GAME_MODE_FADE_BASE_TICKS / speed);
            // smoother01 clamps its input, so past the duration this returns 0 and the hearts stay
            // hidden.
            return 1.0F - smoother01(age / duration);
        }

        float stagger = GAME_MODE_REVEAL_BASE_STAGGER_TICKS / speed;
        float fadeDuration = Math.max(GAME_MODE_REVEAL_MIN_FADE_TICKS, GAME_MODE_REVEAL_BASE_FADE_TICKS / speed);
        float localAge = age - heartIndex * stagger;
        if (localAge <= 0.0F) return 0.0F;
        if (localAge >= fadeDuration) return 1.0F;
        return smoother01(localAge / fadeDuration);
    }

    public static void pushRespawnHeartAppearance(GuiGraphics g, int heartX, int heartY, float appearance) {
        float smoothAppearance = Mth.clamp(appearance, 0.0F, 1.0F);

        // A fade-out barely shrinks and does not drop; a reveal uses the game-mode values while a
        // transition is active and the respawn values otherwise.
        boolean dissolvingIntoCreative = gameModeTransitionActive && !gameModeTransitionShowing;
        float startScale = dissolvingIntoCreative ? 0.96F : (gameModeTransitionActive ? GAME_MODE_REVEAL_START_SCALE : RESPAWN_REVEAL_START_SCALE);
        float startOffsetY = dissolvingIntoCreative ? 0.0F : (gameModeTransitionActive ? GAME_MODE_REVEAL_START_OFFSET_Y : RESPAWN_REVEAL_START_OFFSET_Y);
        // At appearance 0 in a respawn reveal, the heart is drawn at 0.72 scale and 1.35 units
        // lower; at 1 it is unchanged.
        float scale = Mth.lerp(smoothAppearance, startScale, 1.0F);
        float verticalOffset = (1.0F - smoothAppearance) * startOffsetY;

        // The scale is applied about this point so the heart shrinks in place instead of toward
        // the origin.
        float centerX = heartX + 4.5F;
        float centerY = heartY + 4.5F;
        // The pushed pose is not popped here, so the caller pops it after drawing the heart.
        g.pose().pushPose();
        g.pose().translate(0.0F, verticalOffset, 0.0F);
        g.pose().translate(centerX, centerY, 0.0F);
        g.pose().scale(scale, scale, 1.0F);
        g.pose().translate(-centerX, -centerY, 0.0F);
    }

    protected static void finishRespawnRevealIfComplete(float renderTime, int visibleGameModeSlots) {
        if (respawnRevealStartTime < 0.0F) return;
        if (!Config.RESPAWN_HEART_REVEAL.get()) {
            respawnRevealStartTime = -1.0F;
            return;
        }

        // The last slot finishes last: with 10 slots at speed 1 the reveal ends after 9 × 1.4 + 10
        // = 22.6 ticks; the minimum of 1 slot still waits one full fade.
        int slotCount = Math.max(1, visibleGameModeSlots);
        float speed = Math.max(0.05F, Config.RESPAWN_HEART_REVEAL_SPEED.get().floatValue());
        float stagger = RESPAWN_REVEAL_BASE_STAGGER_TICKS / speed;
        float fadeDuration = Math.max(RESPAWN_REVEAL_MIN_FADE_TICKS, RESPAWN_REVEAL_BASE_FADE_TICKS / speed);
        float totalDuration = (slotCount - 1) * stagger + fadeDuration;
        if (renderTime - respawnRevealStartTime >= totalDuration) {
            respawnRevealStartTime = -1.0F;
        }
    }

    protected static void updateGameModeTransition(Minecraft mc, Player player) {
        // Without a game mode or GUI there is nothing to compare, so tracking starts over.
        if (mc.gameMode == null || mc.gui == null) {
            resetGameModeTransitionState();
            return;
        }

        boolean visibleNow = isHealthHudVisible(mc, player);
        // On the first update or after a player change, visibility is only recorded, so joining a
        // world does not play a transition.
        if (!gameModeStateInitialized || gameModeTrackedPlayer != player) {
            gameModeTrackedPlayer = player;
            gameModeStateInitialized = true;
            lastHealthHudVisible = visibleNow;
            gameModeTransitionActive = false;
            gameModeTransitionStartTime = -1.0F;
            return;
        }

        if (visibleNow != lastHealthHudVisible) {
            lastHealthHudVisible = visibleNow;
            if (Config.GAME_MODE_HEART_TRANSITION.get()) {
                gameModeTransitionShowing = visibleNow;
                gameModeTransitionActive = true;
                // The start time comes from the same clock the render-time arguments use, so ages
                // compare directly.
                gameModeTransitionStartTime = HeartAnimationClock.getTicks(mc);
                if (visibleNow) {
                    // Keep Auto HUD from hiding the hearts while they fade back in.
                    AutoHudCompat.forceTemporaryReveal();
                }
            } else {
                gameModeTransitionActive = false;
                gameModeTransitionStartTime = -1.0F;
            }
        }

        // Turning the option off mid-transition stops it at once instead of letting it finish.
        if (!Config.GAME_MODE_HEART_TRANSITION.get()) {
            gameModeTransitionActive = false;
            gameModeTransitionStartTime = -1.0F;
        }
    }

    protected static boolean isHealthHudVisible(Minecraft mc, Player player) {
        // Hearts count as visible only when the game mode lets the player be hurt and the player
        // is not a spectator.
        return mc.gameMode != null && mc.gameMode.canHurtPlayer() && !player.isSpectator();
    }

    protected static void finishGameModeTransitionIfComplete(float renderTime, int visibleGameModeSlots) {
        if (!gameModeTransitionActive || gameModeTransitionStartTime < 0.0F) return;
        if (!Config.GAME_MODE_HEART_TRANSITION.get()) {
            gameModeTransitionActive = false;
            gameModeTransitionStartTime = -1.0F;
            return;
        }

        float speed = Math.max(0.05F, Config.GAME_MODE_HEART_TRANSITION_SPEED.get().floatValue());
        float totalDuration;
        if (gameModeTransitionShowing) {
            int slotCount = Math.max(1, visibleGameModeSlots);
            float stagger = GAME_MODE_REVEAL_BASE_STAGGER_TICKS / speed;
            float fadeDuration = Math.max(GAME_MODE_REVEAL_MIN_FADE_TICKS, GAME_MODE_REVEAL_BASE_FADE_TICKS / speed);
            totalDuration = (slotCount - 1) * stagger + fadeDuration;
        } else {
            // A fade-out has no stagger, so its total length is one fade duration.
            totalDuration = Math.max(GAME_MODE_FADE_MIN_TICKS, GAME_MODE_FADE_BASE_TICKS / speed);
        }

        if (renderTime - gameModeTransitionStartTime >= totalDuration) {
            gameModeTransitionActive = false;
            gameModeTransitionStartTime = -1.0F;
        }
    }

    /**
     * After this, the next updateGameModeTransition call re-initialises from the current
     * visibility.
     */
    protected static void resetGameModeTransitionState() {
        gameModeTrackedPlayer = null;
        gameModeStateInitialized = false;
        lastHealthHudVisible = true;
        gameModeTransitionActive = false;
        gameModeTransitionShowing = false;
        gameModeTransitionStartTime = -1.0F;
    }

    // Smootherstep easing on a value clamped to [0, 1].
    protected static float smoother01(float value) {
        value = Mth.clamp(value, 0.0F, 1.0F);
        // The endpoints map to 0 and 1 with zero slope; smoother01(0.5) = 0.125 × (0.5 × (3 − 15)
        // + 10) = 0.5.
        return value * value * value * (value * (value * 6.0F - 15.0F) + 10.0F);
    }

    /**
     * Clearing the start time makes getRespawnOnlyAppearance return 1 until a new reveal is
     * started.
     */
    protected static void resetRespawnRevealState() {
        respawnTrackedPlayer = null;
        respawnDeathObserved = false;
        respawnRevealStartTime = -1.0F;
    }

}
