/*
 * Tracks which client level and player the heart HUD state belongs to, and clears that state when
 * either changes or goes away. updateContext runs at the start of each client tick and from
 * HeartHud's handlers, comparing the live level and player against weakly held references. A new
 * level or a first context resets everything, while a new player in the same level resets only
 * player state. Logging out, or unloading the tracked or current level, forces a full reset. Weak
 * references keep this static state from holding an old level or player alive.
 */
package com.seldetra.client.hud;

import com.seldetra.client.animation.AbsorptionHeartAnimation;
import com.seldetra.client.animation.HeartAnimationClock;
import com.seldetra.client.render.ArmorShineRenderer;
import com.seldetra.client.render.HeartRenderer;
import com.seldetra.client.render.NoDamageComboGlow;
import com.seldetra.client.render.PoisonBubbleRenderer;
import com.seldetra.client.render.TotemHeartRebuildRenderer;
import com.seldetra.compat.AutoHudCompat;
import com.seldetra.compat.ColdSweatCompat;
import com.seldetra.compat.FancyHealthBarCompat;
import com.seldetra.compat.HotBathCompat;
import com.seldetra.compat.InsaneStaminaCompat;
import com.seldetra.compat.LegendarySurvivalOverhaulCompat;

import java.lang.ref.WeakReference;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * Resets per-session heart HUD client state on logout, level unload,
 * level change and player replacement.
 */
@EventBusSubscriber(modid = "seldetra", value = Dist.CLIENT)
public final class HeartHudLifecycle {

    private static WeakReference<ClientLevel> currentLevel = new WeakReference<>(null);
    private static WeakReference<Player> currentPlayer = new WeakReference<>(null);
    /**
     * Set once a level and player are captured, so that when the world goes away updateContext
     * resets once rather than on every tick.
     */
    private static boolean contextActive = false;

    private HeartHudLifecycle() {
    }

    /**
     * HIGHEST priority brings the context up to date before other pre-tick listeners read HUD
     * state.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onClientTick(ClientTickEvent.Pre event) {
        updateContext(Minecraft.getInstance());
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        resetSession();
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Either the tracked level or the current level matches, so the reset still happens after
        // the weak reference has already cleared.
        if (event.getLevel() instanceof ClientLevel level
                && (level == currentLevel.get() || level == Minecraft.getInstance().level)) {
            resetSession();
        }
    }

    static void updateContext(Minecraft mc) {
        ClientLevel level = mc.level;
        Player player = mc.player;

        if (level == null || player == null || mc.gui == null) {
            if (contextActive) {
                resetSession();
            }
            return;
        }

        // Example: moving to another dimension creates a new ClientLevel, so the full reset runs
        // and the animation clock restarts.
        if (!contextActive || currentLevel.get() != level) {
            resetSession();
            currentLevel = new WeakReference<>(level);
            currentPlayer = new WeakReference<>(player);
            contextActive = true;
            return;
        }

        // In the same level with a different Player instance, as after a respawn, only player
        // state is reset. Respawn reveal and game mode transition state are kept for HeartHud to
        // read.
        if (currentPlayer.get() != player) {
            resetPlayerState();
            currentPlayer = new WeakReference<>(player);
        }
    }

    /**
     * The references are cleared first, so the next updateContext with a live world treats it as a
     * new context.
     */
    private static void resetSession() {
        currentLevel.clear();
        currentPlayer.clear();
        contextActive = false;
        resetPlayerState();
        HeartHudTransitions.resetRespawnRevealState();
        HeartHudTransitions.resetGameModeTransitionState();
        HeartAnimationClock.reset();
    }

    /**
     * Resets per-player state across the renderers and compat caches. Transition state and the
     * animation clock are left alone.
     */
    private static void resetPlayerState() {
        HeartHudState.resetSessionState();
        AbsorptionHeartAnimation.reset();
        HeartRenderer.resetClientState();
        PoisonBubbleRenderer.reset();
        ArmorShineRenderer.resetAllState();
        NoDamageComboGlow.resetAll();
        TotemHeartRebuildRenderer.resetAll();
        AutoHudCompat.resetLocalState();
        FancyHealthBarCompat.resetDamageTracking();
        InsaneStaminaCompat.resetCriticalOverlay();
        ColdSweatCompat.resetCache();
        LegendarySurvivalOverhaulCompat.resetCache();
        HotBathCompat.resetCache();
    }
}
