/*
 * Replaces the vanilla player health GUI layer with a custom heart bar, drawn either as stacked
 * rows of ten hearts or, when the overflowing-bars compat reports it is loaded, as one health row
 * and one absorption row whose extra points are drawn as overflow layers. A client tick handler
 * tracks death, respawn and changes in whether the health HUD should show, and starts staggered
 * reveal or fade animations from those changes. The health-layer render handler updates per-frame
 * effect state (low-health pulse, danger heartbeat, damage blink and crack, full-health shine),
 * draws every heart slot inside nested pose transforms, and then draws overlays on top. A
 * post-render handler on the experience bar starts an XP wave when a level threshold is crossed.
 * All state sits in static fields shared by these handlers, is keyed to the current player
 * instance, UUID or level, and uses -1 as the "not running" start time.
 */
package com.seldetra;

import com.seldetra.client.animation.AbsorptionHeartAnimation;
import com.seldetra.client.animation.Animation;
import com.seldetra.client.animation.HeartAnimationClock;
import com.seldetra.client.render.NoDamageComboGlow;
import com.seldetra.client.render.PoisonBubbleRenderer;
import com.seldetra.client.render.RegenerationWaveRenderer;
import com.seldetra.client.render.TotemHeartRebuildRenderer;
import com.seldetra.client.render.XpWaveRenderer;
import com.seldetra.client.state.RegenerationWaveState;
import com.seldetra.compat.OverflowingBarsCompat;
import com.seldetra.compat.PartialHeartsCompat;
import com.seldetra.config.Config;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Random;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Every member is static, so exactly one client player's animation state is held between frames
 * and ticks, and each piece of state is re-initialised when its tracked player or level changes.
 */
public class HeartHud {
    /**
     * Layout grid: hearts are 8 px apart horizontally, and each further row of 10 sits 10 px
     * higher than the one before, so rows stack upward from startY.
     */
    private static final int HEARTS_PER_ROW = 10;
    private static final int HEART_SPACING_X = 8;
    private static final int HEART_SPACING_Y = 10;
    /**
     * The crack overlay lasts 4 ticks after a health drop; getDamageCrackAlpha keeps it opaque for
     * the first 2 of those ticks and then fades it.
     */
    private static final int CRACK_DURATION_TICKS = 4;
    /**
     * Respawn reveal timing is divided by the configured speed: at speed 1 each heart starts 1.4
     * ticks after the previous one and fades in over 10 ticks, and the fade never gets shorter
     * than 3.25 ticks.
     */
    private static final float RESPAWN_REVEAL_BASE_STAGGER_TICKS = 1.40f;
    private static final float RESPAWN_REVEAL_BASE_FADE_TICKS = 10.0f;
    private static final float RESPAWN_REVEAL_MIN_FADE_TICKS = 3.25f;
    /**
     * Each revealing heart starts at 72% size and 1.35 px lower, and grows and rises to its normal
     * place as it appears.
     */
    private static final float RESPAWN_REVEAL_START_SCALE = 0.72f;
    private static final float RESPAWN_REVEAL_START_OFFSET_Y = 1.35f;
    /**
     * When the hearts hide, they all fade out together over 12 ticks divided by speed, with a
     * floor of 3.5 ticks; when they show again they are staggered like the respawn reveal.
     */
    private static final float GAME_MODE_FADE_BASE_TICKS = 12.0f;
    private static final float GAME_MODE_FADE_MIN_TICKS = 3.50f;
    private static final float GAME_MODE_REVEAL_BASE_STAGGER_TICKS = 1.35f;
    private static final float GAME_MODE_REVEAL_BASE_FADE_TICKS = 9.0f;
    private static final float GAME_MODE_REVEAL_MIN_FADE_TICKS = 3.25f;
    private static final float GAME_MODE_REVEAL_START_SCALE = 0.74f;
    private static final float GAME_MODE_REVEAL_START_OFFSET_Y = 1.25f;

    /**
     * Shared generator for the vanilla-style low-health shake. It is reseeded from guiTicks before
     * each layout loop, so the 0 or 1 px jitter per heart stays the same for every frame within
     * one GUI tick.
     */
    private static final Random RANDOM = new Random();
    /**
     * 4 health points (two hearts) is the ceiling for the custom pulse, the danger heartbeat and
     * the overflow layout's pulse check.
     */
    private static final float LOW_HEALTH_PULSE_THRESHOLD = 4.0f;
    /**
     * Double beat: the first beat swells to 1.20x over 4.6 ticks, then after a 1.1 tick gap a
     * second beat swells to 1.115x over 3.6 ticks, leaving 14.4 - 9.3 = 5.1 ticks of rest in each
     * 14.4 tick cycle.
     */
    private static final float LOW_HEALTH_PULSE_FIRST_SCALE = 1.20f;
    private static final float LOW_HEALTH_PULSE_SECOND_SCALE = 1.115f;
    private static final float LOW_HEALTH_PULSE_FIRST_DURATION = 4.60f;
    private static final float LOW_HEALTH_PULSE_BETWEEN_BEATS = 1.10f;
    private static final float LOW_HEALTH_PULSE_SECOND_DURATION = 3.60f;
    private static final float LOW_HEALTH_PULSE_CYCLE_DURATION = 14.4f;

    /**
     * Used instead of the set above once health is at or below 2; the numbers are the same as that
     * set, so the beat looks identical.
     */
    private static final float TWO_HP_PULSE_FIRST_SCALE = 1.20f;
    private static final float TWO_HP_PULSE_SECOND_SCALE = 1.115f;
    private static final float TWO_HP_PULSE_FIRST_DURATION = 4.60f;
    private static final float TWO_HP_PULSE_BETWEEN_BEATS = 1.10f;
    private static final float TWO_HP_PULSE_SECOND_DURATION = 3.60f;
    private static final float TWO_HP_PULSE_CYCLE_DURATION = 14.4f;

    /**
     * A mob within 10 blocks (measured from the player) drives the heartbeat. The scan repeats
     * only every 4 game ticks, and the cycle shortens from 20 ticks at the edge to 13 ticks when
     * the mob is next to the player.
     */
    private static final float DANGER_HEARTBEAT_RADIUS = 10.0f;
    private static final int DANGER_SCAN_INTERVAL_TICKS = 4;
    private static final float DANGER_HEARTBEAT_EDGE_CYCLE = 20.0f;
    private static final float DANGER_HEARTBEAT_CLOSE_CYCLE = 13.0f;
    private static final float DANGER_HEARTBEAT_EDGE_FIRST_SCALE = 1.16f;
    private static final float DANGER_HEARTBEAT_CLOSE_FIRST_SCALE = 1.22f;
    private static final float DANGER_HEARTBEAT_EDGE_SECOND_SCALE = 1.085f;
    private static final float DANGER_HEARTBEAT_CLOSE_SECOND_SCALE = 1.125f;

    /**
     * Damage-tracking state for updateVanillaHealthBlink: last seen health in whole points (-1
     * means not yet recorded), the time of the last blink-starting change, the time the outline
     * blink ends, and the time the crack ends.
     */
    private static int lastHealth = -1;
    private static float lastHealthTime = 0;
    private static float healthBlinkTime = 0;
    private static float damageCrackEndTime = -1f;

    /**
     * XP wave state, updated only while the experience bar renders. lastPlayerId also gates the
     * crack reset in updateXpWave.
     */
    private static int lastLevel = -1;
    private static float xpWaveStart = -1f;
    private static UUID lastPlayerId = null;
    private static Player damageStatePlayer = null;
    private static ClientLevel damageStateLevel = null;

    /**
     * Raw (unrounded) health and max health from the previous frame, so the shine can detect a
     * rise to full while max health stays the same.
     */
    private static UUID fullHealthShinePlayerId = null;
    private static float lastRawHealthForFullShine = -1f;
    private static float lastMaxHealthForFullShine = -1f;
    private static float fullHealthShineStart = -1f;

    /**
     * Low-health pulse state: the beat phase is measured from the frame health first entered the
     * pulse range.
     */
    private static UUID lowHealthPulsePlayerId = null;
    private static boolean wasInLowHealthPulseRange = false;
    private static float lowHealthPulseStartTime = -1f;

    /**
     * Danger heartbeat state: the last scan's game time (MIN_VALUE forces a scan), the cached 0..1
     * proximity, and the heartbeat's start time.
     */
    private static Player dangerStatePlayer = null;
    private static ClientLevel dangerStateLevel = null;
    private static long lastDangerScanGameTime = Long.MIN_VALUE;
    private static float cachedDangerProximity = 0f;
    private static boolean wasDangerHeartbeatActive = false;
    private static float dangerHeartbeatStartTime = -1f;

    /**
     * Respawn tracking compares player instances: the client player object is recreated on
     * respawn, so an instance change after an observed death marks a real respawn.
     */
    private static Player respawnTrackedPlayer = null;
    private static boolean respawnDeathObserved = false;
    private static float respawnRevealStartTime = -1f;

    /**
     * Game-mode transition state: the last seen HUD visibility, whether a transition is running,
     * and whether it is revealing (true) or hiding (false) the hearts.
     */
    private static Player gameModeTrackedPlayer = null;
    private static boolean gameModeStateInitialized = false;
    private static boolean lastHealthHudVisible = true;
    private static boolean gameModeTransitionActive = false;
    private static boolean gameModeTransitionShowing = false;
    private static float gameModeTransitionStartTime = -1f;

    /**
     * Runs once per client tick after the game tick. It keeps the game-mode transition and
     * respawn-reveal state current even on ticks when the health layer is not rendered.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        // With no player, level or GUI, both trackers are cleared, so the next player to appear is
        // recorded fresh rather than compared against a stale one.
        if (player == null || mc.level == null || mc.gui == null) {
            resetRespawnRevealState();
            resetGameModeTransitionState();
            return;
        }

        // Called every tick, so a change to hidden is noticed even while the hidden HUD is no
        // longer rendering the health layer.
        updateGameModeTransition(mc, player);

        // Health at or below zero counts as dead even before the death flag is set, so a brief
        // zero-health frame still marks a death.
        boolean deadNow = player.isDeadOrDying() || player.getHealth() <= 0f;
        // First sighting only records the current death state; no reveal starts, so joining a
        // world does not animate the hearts.
        if (respawnTrackedPlayer == null) {
            respawnTrackedPlayer = player;
            respawnDeathObserved = deadNow;
            respawnRevealStartTime = -1f;
            return;
        }

        // A new player instance means the client player was recreated.
        // Only a tracked player that actually entered death and then returned counts as a respawn reveal.
        if (respawnTrackedPlayer != player) {
            // A new instance starts the reveal only if the old one was seen dead and the new one
            // is alive. A recreation for any other reason, such as changing dimension while alive,
            // leaves the reveal off.
            boolean realRespawn = respawnDeathObserved && !deadNow;
            respawnTrackedPlayer = player;
            respawnDeathObserved = deadNow;

            if (realRespawn && Config.RESPAWN_HEART_REVEAL.get()) {
                respawnRevealStartTime = HeartAnimationClock.getTicks(mc);
            } else {
                respawnRevealStartTime = -1f;
            }
            return;
        }

        // Same instance: a death clears any running reveal, and the first alive tick after a death
        // starts a new reveal. The flag is cleared in both cases so the reveal starts only once.
        if (deadNow) {
            respawnDeathObserved = true;
            respawnRevealStartTime = -1f;
        } else if (respawnDeathObserved) {
            respawnDeathObserved = false;
            if (Config.RESPAWN_HEART_REVEAL.get()) {
                respawnRevealStartTime = HeartAnimationClock.getTicks(mc);
            }
        }

        // Turning the option off mid-reveal stops it at once, and the hearts snap to full
        // appearance.
        if (!Config.RESPAWN_HEART_REVEAL.get()) {
            respawnRevealStartTime = -1f;
        }
    }
    
    // Highest priority, also receiving canceled events, so this renderer replaces the vanilla health layer.
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void onRender(RenderGuiLayerEvent.Pre event) {

        // Draws the hearts in place of the vanilla health layer and ignores every other layer. It
        // updates transition and effect state, draws one of the two layouts and the totem rebuild,
        // ends any finished transitions, and adds overlays only while the HUD is visible.
        if (!event.getName().equals(VanillaGuiLayers.PLAYER_HEALTH)) return;

        Minecraft mc = Minecraft.getInstance();

        Player player = mc.player;

        // A null gameMode is also checked here because isHealthHudVisible and the transition logic
        // both read it.
        if (player == null || mc.level == null || mc.gameMode == null) return;

        // Called again at render time so the visibility used for this frame matches the game mode
        // at this moment, not at the last tick.
        updateGameModeTransition(mc, player);
        boolean healthHudVisible = isHealthHudVisible(mc, player);
        // True while the hearts are fading out after the HUD became hidden. The hearts must still
        // be drawn during that fade even though the HUD is no longer visible.
        boolean renderHiddenModeTransition = Config.GAME_MODE_HEART_TRANSITION.get()
                && gameModeTransitionActive
                && !gameModeTransitionShowing;
        // Hidden and not fading: per-frame effect state is cleared and the method returns without
        // cancelling the event.
        if (!healthHudVisible && !renderHiddenModeTransition) {
            resetDamageState();
            resetDangerHeartbeatState();
            AbsorptionHeartAnimation.reset();
            HeartRenderer.resetUnderwaterState();
            return;
        }
        // Hearts drawn only for the fade-out: effect state is cleared anyway so damage, danger and
        // absorption animations start clean when the hearts come back.
        if (!healthHudVisible) {
            resetDamageState();
            resetDangerHeartbeatState();
            AbsorptionHeartAnimation.reset();
            HeartRenderer.resetUnderwaterState();
        }

        // Cancelling stops the vanilla hearts from drawing beneath the custom ones.
        event.setCanceled(true);

        GuiGraphics g = event.getGuiGraphics();

        // Ensure GUI state is predictable even if a previous overlay left blending changed.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.setColor(1f, 1f, 1f, 1f);
        // The begin-frame calls prepare per-frame state for the underwater, rain and poison
        // renderers before any heart is drawn. Their matching render calls come after the hearts.
        HeartRenderer.beginUnderwaterFrame(player);
        HeartRenderer.beginRainFrame(player);
        PoisonBubbleRenderer.beginFrame(player);

        float hp = player.getHealth();
        float maxHp = player.getMaxHealth();

        // If EFFECT_SUPPORT is turned off, absorption hearts are not drawn.
        float absorption = Config.EFFECT_SUPPORT.get() ? player.getAbsorptionAmount() : 0.0f;
        boolean partialHeartsActive = PartialHeartsCompat.isActive();

        // Rounded up to whole points, as in vanilla: 5.3 HP becomes 6 points, which is three full
        // hearts in the non-partial path.
        int currentHealth = Mth.ceil(hp);
        int maxHealthPoints = Mth.ceil(maxHp);
        int absorptionPoints = Mth.ceil(absorption);

        // guiTicks (an integer) drives the vanilla-compatible regeneration jump and the shake
        // seed; renderTime (a float) drives every custom animation.
        int guiTicks = mc.gui.getGuiTicks();

        float renderTime = HeartAnimationClock.getTicks(mc);

        // Must run before either layout, because the layouts read per-absorption-heart progress
        // from the animation for this frame.
        AbsorptionHeartAnimation.beginFrame(player, absorptionPoints, renderTime);

        float lowHealthPulseScale = 1.0f;
        float dangerHeartbeatScale = 1.0f;
        // Effect state advances only while the HUD is visible. During a hide fade the pulse and
        // heartbeat scales stay at 1 and the blink and shine state are left alone.
        if (healthHudVisible) {
            updateLowHealthPulse(player, hp, renderTime);
            lowHealthPulseScale = getLowHealthPulseScale(hp, renderTime);
            float dangerProximity = updateDangerHeartbeat(player, mc.level, hp, renderTime);
            dangerHeartbeatScale = getDangerHeartbeatScale(hp, renderTime, dangerProximity);

            updateVanillaHealthBlink(player, mc.level, currentHealth, renderTime);
            updateFullHealthShine(player, hp, maxHp, renderTime);
        }

        // The 0.001 tolerance treats float health that is a hair under max as full.
        boolean isAtFullHealth = hp >= (maxHp - 0.001f);
        // While the blink end time lies ahead, the outline alternates every 3 ticks of remaining
        // time: 10 ticks left gives 10/3 = 3, which is odd, so the outline shows; 7 left gives 2,
        // which is even, so it does not.
        boolean whiteOutlineBlink = healthBlinkTime > renderTime && (int) ((healthBlinkTime - renderTime) / 3) % 2 == 1;
        float crackAlpha = getDamageCrackAlpha(renderTime);
        float animatedHeartAlpha = Animation.getHeartAlpha(mc);
        // The animated full heart replaces the half heart only when the partial-hearts compat is
        // inactive, the option is on, and health is at or below the configured blink threshold.
        boolean canUseAnimatedHeart = !partialHeartsActive
                && Config.REPLACE_HALF_HEART.get()
                && hp <= Config.BLINK_FROM_HEALTH.get().floatValue();

        // Same anchor as the vanilla health bar: 91 px left of the screen centre and 39 px above
        // the bottom.
        int startX = mc.getWindow().getGuiScaledWidth() / 2 - 91;
        int startY = mc.getWindow().getGuiScaledHeight() - 39;

        boolean overflowingBars = OverflowingBarsCompat.isLoaded();

        // The wave state is prepared before any heart is drawn, because the per-heart bounce
        // offsets are read during drawing. For example, 20 max points and 5 absorption points give
        // 10 + 3 = 13 slots in the row layout.
        if (Config.CUSTOM_REGENERATION_EFFECT.get() && player.hasEffect(MobEffects.REGENERATION)) {
            int regenerationWaveSlots;
            if (overflowingBars) {
                int normalSlots = OverflowingBarsCompat.getNormalHeartSlots(maxHealthPoints);
                int absorptionSlots = OverflowingBarsCompat.getAbsorptionHeartSlots(absorptionPoints, normalSlots);
                regenerationWaveSlots = normalSlots + absorptionSlots;
            } else {
                regenerationWaveSlots = Mth.ceil(maxHealthPoints / 2.0f) + Mth.ceil(absorptionPoints / 2.0f);
            }
            RegenerationWaveRenderer.prepareWaveState(guiTicks, regenerationWaveSlots);
        }

        // Either value is -1 when no vanilla jumping heart applies, and -1 matches no slot.
        int vanillaRegenHeartIndex = overflowingBars
                ? getOverflowingBarsRegenerationHeartIndex(player, guiTicks, maxHealthPoints)
                : getVanillaRegenerationHeartIndex(player, guiTicks, maxHealthPoints);

        if (overflowingBars) {
            renderOverflowingBarsLayout(g, player, startX, startY, hp, absorption, currentHealth, maxHealthPoints,
                    absorptionPoints, lowHealthPulseScale, dangerHeartbeatScale, whiteOutlineBlink, crackAlpha,
                    animatedHeartAlpha, canUseAnimatedHeart, partialHeartsActive, vanillaRegenHeartIndex, guiTicks, renderTime);
        } else {
            renderStandardLayout(g, player, startX, startY, hp, absorption, currentHealth, maxHealthPoints,
                    absorptionPoints, lowHealthPulseScale, dangerHeartbeatScale, whiteOutlineBlink, crackAlpha,
                    animatedHeartAlpha, canUseAnimatedHeart, partialHeartsActive, vanillaRegenHeartIndex, guiTicks, renderTime);
        }

        // The totem rebuild effect is drawn after both layouts, on top of the hearts, and is not
        // gated on HUD visibility.
        TotemHeartRebuildRenderer.render(g, mc, player, startX, startY,
                currentHealth, maxHealthPoints, absorptionPoints, overflowingBars, renderTime);

        // The number of health slots sets how long the staggered reveals run before their state
        // can be cleared.
        int visibleHealthSlots = overflowingBars
                ? OverflowingBarsCompat.getNormalHeartSlots(maxHealthPoints)
                : Mth.ceil(maxHealthPoints / 2.0f);
        finishRespawnRevealIfComplete(renderTime, visibleHealthSlots);
        finishGameModeTransitionIfComplete(renderTime, visibleHealthSlots);

        // Overlays draw only when the HUD is truly visible, so none of them appear during a hide
        // fade.
        if (healthHudVisible) {
            PoisonBubbleRenderer.render(g, player);
            HeartRenderer.renderUnderwaterOverlays(g, player);

            // Reset blend and color state again before the final overlays.
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            g.setColor(1f, 1f, 1f, 1f);

            // Full-health shine is drawn over the finished hearts.
            if (isAtFullHealth && isFullHealthShineActive(renderTime)) {
                if (overflowingBars) {
                    renderOverflowingBarsFullHealthShine(g, startX, startY, maxHealthPoints, vanillaRegenHeartIndex, renderTime);
                } else {
                    renderFullHealthShineRows(g, startX, startY, Mth.ceil(maxHealthPoints / 2.0f), maxHealthPoints, vanillaRegenHeartIndex, renderTime);
                }
            }

            // The wave overlay draws whenever the option is on. Its slot counts are rebuilt here
            // from the same helpers the layouts use, so the wave lines up with the hearts.
            if (Config.CUSTOM_REGENERATION_EFFECT.get()) {
                if (overflowingBars) {
                    int normalSlots = OverflowingBarsCompat.getNormalHeartSlots(maxHealthPoints);
                    int absorptionSlots = OverflowingBarsCompat.getAbsorptionHeartSlots(absorptionPoints, normalSlots);
                    int absorptionCapacity = OverflowingBarsCompat.getAbsorptionCapacityPoints(normalSlots);
                    RegenerationWaveRenderer.renderOverflowingBars(
                            g,
                            player,
                            startX,
                            startY,
                            normalSlots,
                            absorptionSlots,
                            currentHealth,
                            absorptionPoints,
                            absorptionCapacity,
                            guiTicks
                    );
                } else {
                    int maxHealthHearts = Mth.ceil(maxHealthPoints / 2.0f);
                    int absorptionHearts = Mth.ceil(absorptionPoints / 2.0f);
                    renderRegenerationWaveRows(g, player, startX, startY, maxHealthHearts + absorptionHearts, guiTicks);
                }
            }

            // Rain is drawn above the custom regeneration wave and the full-health shine.
            HeartRenderer.renderRainDrops(g, player);

            // Layer counters sit 2 px left of the bar: the health count beside the health row and
            // the absorption count one row higher.
            if (overflowingBars) {
                int normalSlots = OverflowingBarsCompat.getNormalHeartSlots(maxHealthPoints);
                int absorptionCapacity = OverflowingBarsCompat.getAbsorptionCapacityPoints(normalSlots);
                OverflowingBarsCompat.drawHealthRowCount(g, startX - 2, startY, currentHealth);
                OverflowingBarsCompat.drawAbsorptionRowCount(g, startX - 2, startY - HEART_SPACING_Y, absorptionPoints, absorptionCapacity);
            }
        }

        // Restore the default color and blend state for the following layers.
        g.flush();
        g.setColor(1f, 1f, 1f, 1f);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /**
     * Draws max-health hearts first and then absorption hearts, continuing in the same 10-per-row
     * grid upward. Each slot draws an empty background and then its fill. Pose pushes nest as
     * respawn transform, then pulse or absorption transform, and are popped in reverse order so
     * the pose stack stays balanced for every slot.
     */
    private static void renderStandardLayout(GuiGraphics g,
                                             Player player,
                                             int startX,
                                             int startY,
                                             float hp,
                                             float absorption,
                                             int currentHealth,
                                             int maxHealthPoints,
                                             int absorptionPoints,
                                             float lowHealthPulseScale,
                                             float dangerHeartbeatScale,
                                             boolean whiteOutlineBlink,
                                             float crackAlpha,
                                             float animatedHeartAlpha,
                                             boolean canUseAnimatedHeart,
                                             boolean partialHeartsActive,
                                             int vanillaRegenHeartIndex,
                                             int guiTicks,
                                             float renderTime) {
        // Max points round up to hearts: 19 points give 10 slots, the last of them half.
        int maxHealthHearts = Mth.ceil(maxHealthPoints / 2.0f);

        // With partial hearts, raw HP decides: 7.4 HP gives 3 full hearts and a 1.4-point partial
        // heart. Without it, the rounded 8 points give 4 full hearts and no half heart.
        int fullHealthHearts = partialHeartsActive
                ? Mth.floor(Math.max(0.0f, hp) / 2.0f)
                : currentHealth / 2;
        float partialHealthAmount = Math.max(0.0f, hp - fullHealthHearts * 2.0f);
        boolean hasPartialHealthHeart = partialHeartsActive
                ? partialHealthAmount > 0.001f
                : currentHealth % 2 == 1;
        // Absorption hearts round up the same way: 5 points give 3 slots.
        int absorptionHearts = Mth.ceil(absorptionPoints / 2.0f);
        int totalHearts = maxHealthHearts + absorptionHearts;

        // The vanilla-style shake applies only when the custom pulse is off, no danger beat is
        // swelling, and rounded health is 4 or less.
        boolean useVanillaLowHealthShake = !Config.LOW_HEALTH_PULSE.get()
                && dangerHeartbeatScale <= 1.001f
                && currentHealth <= 4.0f;
        if (useVanillaLowHealthShake) {
            // The seed depends only on the GUI tick, and the loop draws random numbers in the same
            // order every frame, so each heart's jitter holds for the whole tick.
            RANDOM.setSeed(guiTicks * 312871L);
        }

        for (int i = 0; i < totalHearts; i++) {
            int row = i / HEARTS_PER_ROW;
            int col = i % HEARTS_PER_ROW;
            int x = startX + col * HEART_SPACING_X;
            int baseY = startY - row * HEART_SPACING_Y;

            // The vanilla regeneration jump lifts a single health heart 2 px; it is skipped when
            // the custom wave handles regeneration.
            if (!Config.CUSTOM_REGENERATION_EFFECT.get()
                    && i < maxHealthHearts
                    && i == vanillaRegenHeartIndex) {
                baseY -= 2;
            }

            if (useVanillaLowHealthShake) {
                baseY += RANDOM.nextInt(2);
            }

            // At most one health slot is partial: the slot just after the last full heart.
            boolean fullHeart = i < maxHealthHearts && i < fullHealthHearts;
            boolean partialHeart = i < maxHealthHearts
                    && i == fullHealthHearts
                    && hasPartialHealthHeart;
            int absorptionIndex = i >= maxHealthHearts ? i - maxHealthHearts : -1;
            // The absorption left for slot k is absorption - 2k. With 5 absorption, slot 0 has 5,
            // slot 1 has 3 and slot 2 has 1, so slots 0 and 1 are full and slot 2 is half.
            float absorptionHpForThisHeart = absorptionIndex >= 0
                    ? absorption - absorptionIndex * 2.0f
                    : 0.0f;
            boolean filledSlot = fullHeart || partialHeart || absorptionHpForThisHeart > 0.0f;
            // The regeneration bounce moves only filled slots; empty containers stay on the
            // baseline.
            int y = filledSlot ? baseY + getRegenerationHeartYOffset(i) : baseY;
            // Respawn and game-mode appearance apply only to health hearts; absorption hearts use
            // their own appearance animation.
            float respawnAppearance = i < maxHealthHearts ? getRespawnHeartAppearance(i, renderTime) : 1.0f;
            boolean respawnTransformActive = i < maxHealthHearts && respawnAppearance < 0.999f;
            if (respawnTransformActive) {
                pushRespawnHeartAppearance(g, x, y, respawnAppearance);
            }

            // The stronger of the low-health pulse and the danger heartbeat wins, and only filled
            // health hearts pulse.
            float heartPulseScale = Math.max(lowHealthPulseScale, dangerHeartbeatScale);
            boolean pulseThisHeart = heartPulseScale > 1.001f
                    && i < maxHealthHearts
                    && isFilledNormalHealthHeart(i, fullHealthHearts, hasPartialHealthHeart);
            float absorptionAppearance = absorptionIndex >= 0
                    ? AbsorptionHeartAnimation.getHeartProgress(absorptionIndex)
                    : 1.0f;

            // During the damage or heal blink, health containers get the flashing outline in place
            // of the plain empty heart.
            if (whiteOutlineBlink && i < maxHealthHearts) {
                HeartRenderer.drawEmptyHeartFlash(g, x, y, respawnAppearance);
            } else if (i >= maxHealthHearts) {
                HeartRenderer.drawEmptyHeart(g, x, y, absorptionAppearance);
            } else {
                HeartRenderer.drawEmptyHeart(g, x, y, respawnAppearance);
            }

            if (i < maxHealthHearts) {
                if (fullHeart || partialHeart) {
                    if (pulseThisHeart) {
                        pushHeartPulse(g, x, y, heartPulseScale);
                    }
                    if (fullHeart) {
                        HeartRenderer.drawHealthHeart(g, player, x, y, respawnAppearance);
                    } else if (partialHeartsActive) {
                        // The compat hook is bracketed in try/finally, so its per-heart state is
                        // always ended even if drawing throws.
                        PartialHeartsCompat.beginHeart(hp);
                        try {
                            HeartRenderer.drawHealthHeart(g, player, x, y, respawnAppearance);
                        } finally {
                            PartialHeartsCompat.endHeart();
                        }
                    } else if (canUseAnimatedHeart) {
                        HeartRenderer.drawHealthHeart(g, player, x, y, animatedHeartAlpha * respawnAppearance);
                        if (crackAlpha > 0.01f) {
                            HeartCrackRenderer.draw(g, x, y, Math.min(animatedHeartAlpha * respawnAppearance, crackAlpha));
                        }
                    } else {
                        HeartRenderer.drawHalfHealthHeart(g, player, x, y, respawnAppearance);
                    }
                    // The combo glow is skipped only for a partial heart drawn through the compat;
                    // every other filled health heart gets it.
                    if (!partialHeartsActive || !partialHeart) {
                        boolean comboGlowHalfHeart = partialHeart && !canUseAnimatedHeart;
                        NoDamageComboGlow.renderHeart(g, x, y, comboGlowHalfHeart, respawnAppearance, renderTime);
                    }
                    if (pulseThisHeart) {
                        g.pose().popPose();
                    }
                }
            } else {
                // The grow-in transform is pushed only while this absorption heart is still
                // appearing and the option is on.
                boolean absorptionTransformActive = absorptionAppearance < 0.999f
                        && Config.ABSORPTION_APPEAR_ANIMATION.get();
                if (absorptionTransformActive) {
                    pushAbsorptionHeartAppearance(g, x, y, absorptionIndex);
                }
                // Two or more points left for this slot draws a full absorption heart; a fraction
                // draws a partial, animated or half heart.
                if (absorptionHpForThisHeart >= 2.0f) {
                    HeartRenderer.drawAbsorptionHeart(g, x, y, absorptionAppearance);
                } else if (absorptionHpForThisHeart > 0.0f) {
                    if (partialHeartsActive) {
                        PartialHeartsCompat.beginHeart(absorption);
                        try {
                            HeartRenderer.drawAbsorptionHeart(g, x, y, absorptionAppearance);
                        } finally {
                            PartialHeartsCompat.endHeart();
                        }
                    } else if (canUseAnimatedHeart) {
                        float combinedAlpha = absorptionAppearance * animatedHeartAlpha;
                        HeartRenderer.drawAbsorptionHeart(g, x, y, combinedAlpha);
                        if (crackAlpha > 0.01f) {
                            HeartCrackRenderer.draw(g, x, y, Math.min(combinedAlpha, crackAlpha));
                        }
                    } else {
                        HeartRenderer.drawHalfAbsorptionHeart(g, x, y, absorptionAppearance);
                    }
                }
                if (absorptionTransformActive) {
                    g.pose().popPose();
                }
            }

            // Popped last because the respawn transform was pushed first and wraps everything
            // drawn for this slot.
            if (respawnTransformActive) {
                g.pose().popPose();
            }
        }
    }

    /**
     * Draws the layout used with the overflowing-bars compat. Health occupies one row of normal
     * slots holding 20 points per layer, and absorption occupies the slots after it, with a
     * capacity the compat gives. Points past a full layer are drawn as overflow textures over the
     * slots covered by the current layer's remainder.
     */
    private static void renderOverflowingBarsLayout(GuiGraphics g,
                                                    Player player,
                                                    int startX,
                                                    int startY,
                                                    float hp,
                                                    float absorption,
                                                    int currentHealth,
                                                    int maxHealthPoints,
                                                    int absorptionPoints,
                                                    float lowHealthPulseScale,
                                                    float dangerHeartbeatScale,
                                                    boolean whiteOutlineBlink,
                                                    float crackAlpha,
                                                    float animatedHeartAlpha,
                                                    boolean canUseAnimatedHeart,
                                                    boolean partialHeartsActive,
                                                    int vanillaRegenHeartIndex,
                                                    int guiTicks,
                                                    float renderTime) {
        int normalSlots = OverflowingBarsCompat.getNormalHeartSlots(maxHealthPoints);
        int absorptionSlots = OverflowingBarsCompat.getAbsorptionHeartSlots(absorptionPoints, normalSlots);
        int absorptionCapacity = OverflowingBarsCompat.getAbsorptionCapacityPoints(normalSlots);
        int totalSlots = normalSlots + absorptionSlots;
        // Layer remainders and overflow flags come from the compat; the exact float amounts in the
        // current layer feed the partial-hearts checks.
        int healthRemainder = OverflowingBarsCompat.getLayerRemainder(currentHealth, 20);
        boolean healthOverflows = OverflowingBarsCompat.isOverflowLayer(currentHealth, 20);
        float healthLayerAmount = getExactLayerAmount(hp, 20);
        int absorptionRemainder = OverflowingBarsCompat.getLayerRemainder(absorptionPoints, absorptionCapacity);
        boolean absorptionOverflows = OverflowingBarsCompat.isOverflowLayer(absorptionPoints, absorptionCapacity);
        float absorptionLayerAmount = getExactLayerAmount(absorption, absorptionCapacity);

        // Unlike the row layout, the shake threshold here counts health plus absorption points.
        boolean useVanillaLowHealthShake = !Config.LOW_HEALTH_PULSE.get()
                && dangerHeartbeatScale <= 1.001f
                && currentHealth + absorptionPoints <= 4.0f;
        if (useVanillaLowHealthShake) {
            RANDOM.setSeed(guiTicks * 312871L);
        }

        for (int i = 0; i < totalSlots; i++) {
            int row = i / HEARTS_PER_ROW;
            int col = i % HEARTS_PER_ROW;
            int x = startX + col * HEART_SPACING_X;
            int baseY = startY - row * HEART_SPACING_Y;

            if (!Config.CUSTOM_REGENERATION_EFFECT.get()
                    && i < normalSlots
                    && i == vanillaRegenHeartIndex) {
                baseY -= 2;
            }

            if (useVanillaLowHealthShake) {
                baseY += RANDOM.nextInt(2);
            }

            boolean healthSlot = i < normalSlots;
            // Slot i covers health points 2i and 2i + 1 of the first 20. Once health exceeds 20
            // every health slot is filled, and the overflow layer is drawn on top.
            int healthPointOffset = healthSlot ? i * 2 : -1;
            boolean healthFilled = healthSlot
                    && healthPointOffset < Math.min(currentHealth, 20);
            int absorptionIndex = healthSlot ? -1 : i - normalSlots;
            int absorptionPointOffset = absorptionIndex >= 0 ? absorptionIndex * 2 : -1;
            // Absorption fills at most one layer's capacity; a capacity of zero leaves every
            // absorption slot empty.
            boolean absorptionFilled = absorptionCapacity > 0
                    && absorptionPointOffset >= 0
                    && absorptionPointOffset < Math.min(absorptionPoints, absorptionCapacity);
            boolean filledSlot = healthFilled || absorptionFilled;
            int y = filledSlot ? baseY + getRegenerationHeartYOffset(i) : baseY;
            float respawnAppearance = healthSlot ? getRespawnHeartAppearance(i, renderTime) : 1.0f;
            boolean respawnTransformActive = healthSlot && respawnAppearance < 0.999f;
            if (respawnTransformActive) {
                pushRespawnHeartAppearance(g, x, y, respawnAppearance);
            }
            float baseAbsorptionAppearance = absorptionIndex >= 0
                    ? AbsorptionHeartAnimation.getHeartProgress(absorptionIndex)
                    : 1.0f;

            if (whiteOutlineBlink && healthSlot) {
                HeartRenderer.drawEmptyHeartFlash(g, x, y, respawnAppearance);
            } else if (!healthSlot) {
                HeartRenderer.drawEmptyHeart(g, x, y, baseAbsorptionAppearance);
            } else {
                HeartRenderer.drawEmptyHeart(g, x, y, respawnAppearance);
            }

            if (healthSlot) {
                int pointOffset = healthPointOffset;

                // An empty health slot has only its container. The respawn transform is popped
                // before continue so the stack stays balanced.
                if (!healthFilled) {
                    if (respawnTransformActive) {
                        g.pose().popPose();
                    }
                    continue;
                }

                // Partial either from the exact layer amount (compat) or from odd rounded health
                // whose last point falls in this slot of the current layer.
                boolean partialHeart = partialHeartsActive
                        ? isExactPartialSlot(pointOffset, healthLayerAmount)
                        : (currentHealth & 1) == 1 && pointOffset + 1 == healthRemainder;
                // Slots up to the current layer's remainder get the overflow texture; slots past
                // it keep the plain full-heart texture of the layer beneath.
                boolean overflowLayer = healthOverflows && pointOffset + 1 <= healthRemainder;
                float heartPulseScale = Math.max(lowHealthPulseScale, dangerHeartbeatScale);
                // This pulse depends only on rounded health being 4 or less, not on the heart's
                // index, so every filled health slot swells together.
                boolean pulseThisHeart = heartPulseScale > 1.001f && currentHealth <= LOW_HEALTH_PULSE_THRESHOLD;
                if (pulseThisHeart) {
                    pushHeartPulse(g, x, y, heartPulseScale);
                }

                if (overflowLayer) {
                    if (partialHeart) {
                        // A partial overflow heart first draws the layer beneath as a full heart,
                        // so the half-drawn top layer shows it through instead of an empty
                        // container.
                        HeartRenderer.drawOverflowingUnderlyingHealthHeart(g, player, x, y, respawnAppearance);
                        if (partialHeartsActive) {
                            PartialHeartsCompat.beginHeart(hp);
                            try {
                                HeartRenderer.drawOverflowingHealthHeart(g, player, x, y, false, respawnAppearance);
                            } finally {
                                PartialHeartsCompat.endHeart();
                            }
                        } else {
                            HeartRenderer.drawOverflowingHealthHeart(g, player, x, y, true, respawnAppearance);
                        }
                    } else {
                        HeartRenderer.drawOverflowingHealthHeart(g, player, x, y, false, respawnAppearance);
                    }
                } else if (partialHeart) {
                    // The animated heart is used only while all health fits in one layer; above 20
                    // points the half heart keeps its normal texture.
                    boolean useAnimatedFullHeart = canUseAnimatedHeart && currentHealth <= 20;
                    if (partialHeartsActive) {
                        PartialHeartsCompat.beginHeart(hp);
                        try {
                            HeartRenderer.drawHealthHeart(g, player, x, y, respawnAppearance);
                        } finally {
                            PartialHeartsCompat.endHeart();
                        }
                    } else if (useAnimatedFullHeart) {
                        HeartRenderer.drawHealthHeart(g, player, x, y, animatedHeartAlpha * respawnAppearance);
                        if (crackAlpha > 0.01f) {
                            HeartCrackRenderer.draw(g, x, y, Math.min(animatedHeartAlpha * respawnAppearance, crackAlpha));
                        }
                    } else {
                        HeartRenderer.drawHalfHealthHeart(g, player, x, y, respawnAppearance);
                    }
                } else {
                    HeartRenderer.drawHealthHeart(g, player, x, y, respawnAppearance);
                }
                if (!partialHeartsActive || !partialHeart) {
                    // The glow marks a half heart only when one is drawn as a half texture: not an
                    // overflow heart, and not the animated full heart.
                    boolean comboGlowHalfHeart = partialHeart && !overflowLayer && (!canUseAnimatedHeart || currentHealth > 20);
                    NoDamageComboGlow.renderHeart(g, x, y, comboGlowHalfHeart, respawnAppearance, renderTime);
                }
                if (pulseThisHeart) {
                    g.pose().popPose();
                }
                if (respawnTransformActive) {
                    g.pose().popPose();
                }
                continue;
            }

            // Skips empty absorption slots; their containers are already drawn.
            if (absorptionCapacity <= 0 || !absorptionFilled) {
                continue;
            }

            int pointOffset = absorptionPointOffset;
            boolean partialHeart = partialHeartsActive
                    ? isExactPartialSlot(pointOffset, absorptionLayerAmount)
                    : (absorptionPoints & 1) == 1 && pointOffset + 1 == absorptionRemainder;
            boolean overflowLayer = absorptionOverflows && pointOffset + 1 <= absorptionRemainder;
            if (overflowLayer) {
                // Animation progress is tracked per logical heart across layers. With capacity 20
                // (10 hearts), 25 points give (24)/20 = layer 1, so slot 3 uses index 13; 45
                // points give layer 2 and index 23. Layer 0 is never used here, because this
                // branch only runs when absorption overflows.
                int heartsPerLayer = absorptionCapacity / 2;
                int activeLayer = Math.max(1, (absorptionPoints - 1) / absorptionCapacity);
                int overflowHeartIndex = activeLayer * heartsPerLayer + absorptionIndex;
                float overflowAppearance = AbsorptionHeartAnimation.getHeartProgress(overflowHeartIndex);

                // The layer beneath is drawn first when the top heart is half or still growing in,
                // so no empty container shows through it.
                if (partialHeart || overflowAppearance < 0.999f) {
                    HeartRenderer.drawOverflowingUnderlyingAbsorptionHeart(g, player, x, y);
                }
                boolean overflowTransformActive = overflowAppearance < 0.999f
                        && Config.ABSORPTION_APPEAR_ANIMATION.get();
                if (overflowTransformActive) {
                    pushAbsorptionHeartAppearance(g, x, y, overflowHeartIndex);
                }
                if (partialHeart && partialHeartsActive) {
                    PartialHeartsCompat.beginHeart(absorption);
                    try {
                        HeartRenderer.drawOverflowingAbsorptionHeart(g, player, x, y, false, overflowAppearance);
                    } finally {
                        PartialHeartsCompat.endHeart();
                    }
                } else {
                    HeartRenderer.drawOverflowingAbsorptionHeart(g, player, x, y, partialHeart, overflowAppearance);
                }
                if (overflowTransformActive) {
                    g.pose().popPose();
                }
            } else if (partialHeart) {
                boolean baseTransformActive = baseAbsorptionAppearance < 0.999f
                        && Config.ABSORPTION_APPEAR_ANIMATION.get();
                if (baseTransformActive) {
                    pushAbsorptionHeartAppearance(g, x, y, absorptionIndex);
                }
                boolean useAnimatedFullHeart = canUseAnimatedHeart && currentHealth <= 20;
                if (partialHeartsActive) {
                    PartialHeartsCompat.beginHeart(absorption);
                    try {
                        HeartRenderer.drawAbsorptionHeart(g, x, y, baseAbsorptionAppearance);
                    } finally {
                        PartialHeartsCompat.endHeart();
                    }
                } else if (useAnimatedFullHeart) {
                    float combinedAlpha = baseAbsorptionAppearance * animatedHeartAlpha;
                    HeartRenderer.drawAbsorptionHeart(g, x, y, combinedAlpha);
                    if (crackAlpha > 0.01f) {
                        HeartCrackRenderer.draw(g, x, y, Math.min(combinedAlpha, crackAlpha));
                    }
                } else {
                    HeartRenderer.drawHalfAbsorptionHeart(g, x, y, baseAbsorptionAppearance);
                }
                if (baseTransformActive) {
                    g.pose().popPose();
                }
            } else {
                boolean baseTransformActive = baseAbsorptionAppearance < 0.999f
                        && Config.ABSORPTION_APPEAR_ANIMATION.get();
                if (baseTransformActive) {
                    pushAbsorptionHeartAppearance(g, x, y, absorptionIndex);
                }
                HeartRenderer.drawAbsorptionHeart(g, x, y, baseAbsorptionAppearance);
                if (baseTransformActive) {
                    g.pose().popPose();
                }
            }
        }
    }

    // Exact amount shown in the current layer; a zero remainder with positive points counts as a full layer.
    private static float getExactLayerAmount(float points, int layerCapacity) {
        // Zero or negative points, or a non-positive capacity, give 0. Otherwise 27 points in a
        // 20-point layer give 7, and exactly 40 give a remainder of 0, which is reported as a full
        // 20.
        if (points <= 0.0f || layerCapacity <= 0) return 0.0f;
        float remainder = points % layerCapacity;
        return remainder <= 0.001f ? layerCapacity : remainder;
    }

    private static boolean isExactPartialSlot(int pointOffset, float layerAmount) {
        // A slot covers two points starting at pointOffset. With a layer amount of 7.4, offset 6
        // holds 1.4 and is partial, offset 4 holds 3.4 and counts as full, and offset 8 holds -0.6
        // and counts as empty.
        float amountInSlot = layerAmount - pointOffset;
        return amountInSlot > 0.001f && amountInSlot < 1.999f;
    }

    private static float getRespawnHeartAppearance(int heartIndex, float renderTime) {
        // The respawn and game-mode factors multiply, and each is 1 when idle, so either animation
        // alone fully controls a heart.
        float respawnAppearance = getRespawnOnlyAppearance(heartIndex, renderTime);
        float gameModeAppearance = getGameModeHeartAppearance(heartIndex, renderTime);
        return Mth.clamp(respawnAppearance * gameModeAppearance, 0.0f, 1.0f);
    }

    private static float getRespawnOnlyAppearance(int heartIndex, float renderTime) {
        // Speed is floored at 0.05 so durations stay finite. At speed 1, heart 3 at 8 ticks has a
        // local age of 8 - 3 × 1.4 = 3.8; 3.8 / 10 = 0.38, which smoothstep maps to about 0.28.
        if (!Config.RESPAWN_HEART_REVEAL.get() || respawnRevealStartTime < 0f) return 1.0f;

        float speed = Math.max(0.05f, Config.RESPAWN_HEART_REVEAL_SPEED.get().floatValue());
        float stagger = RESPAWN_REVEAL_BASE_STAGGER_TICKS / speed;
        float fadeDuration = Math.max(RESPAWN_REVEAL_MIN_FADE_TICKS, RESPAWN_REVEAL_BASE_FADE_TICKS / speed);
        float localAge = renderTime - respawnRevealStartTime - heartIndex * stagger;
        if (localAge <= 0f) return 0f;
        if (localAge >= fadeDuration) return 1f;

        return smoother01(localAge / fadeDuration);
    }

    private static float getGameModeHeartAppearance(int heartIndex, float renderTime) {
        // Idle transitions give full appearance, so this factor has no effect outside a
        // transition.
        if (!Config.GAME_MODE_HEART_TRANSITION.get() || !gameModeTransitionActive || gameModeTransitionStartTime < 0f) {
            return 1.0f;
        }

        float speed = Math.max(0.05f, Config.GAME_MODE_HEART_TRANSITION_SPEED.get().floatValue());
        float age = renderTime - gameModeTransitionStartTime;
        // When hiding, all hearts fade out together: at speed 1 over max(3.5, 12) = 12 ticks, with
        // no per-heart delay.
        if (!gameModeTransitionShowing) {
            float duration = Math.max(GAME_MODE_FADE_MIN_TICKS, GAME_MODE_FADE_BASE_TICKS / speed);
            return 1.0f - smoother01(age / duration);
        }

        // When showing, hearts reveal one after another, 1.35 ticks apart at speed 1, each fading
        // in over 9 ticks.
        float stagger = GAME_MODE_REVEAL_BASE_STAGGER_TICKS / speed;
        float fadeDuration = Math.max(GAME_MODE_REVEAL_MIN_FADE_TICKS,
                GAME_MODE_REVEAL_BASE_FADE_TICKS / speed);
        float localAge = age - heartIndex * stagger;
        if (localAge <= 0f) return 0f;
        if (localAge >= fadeDuration) return 1f;

        return smoother01(localAge / fadeDuration);
    }

    /**
     * Pushes a pose the caller must pop. The heart scales about its centre (x + 4.5, y + 4.5) and
     * sits lower by the remaining offset. A respawn heart at appearance 0.5 is drawn at 0.86x size
     * and 0.675 px down.
     */
    private static void pushRespawnHeartAppearance(GuiGraphics g, int heartX, int heartY, float appearance) {
        float smoothAppearance = Mth.clamp(appearance, 0.0f, 1.0f);
        // A hide fade uses an almost full-size start and no offset, so the hearts shrink slightly
        // in place; a game-mode reveal and a respawn reveal each use their own start values.
        boolean dissolvingIntoCreative = gameModeTransitionActive && !gameModeTransitionShowing;
        float startScale = dissolvingIntoCreative
                ? 0.96f
                : gameModeTransitionActive ? GAME_MODE_REVEAL_START_SCALE : RESPAWN_REVEAL_START_SCALE;
        float startOffsetY = dissolvingIntoCreative
                ? 0.0f
                : gameModeTransitionActive
                ? GAME_MODE_REVEAL_START_OFFSET_Y
                : RESPAWN_REVEAL_START_OFFSET_Y;
        float scale = Mth.lerp(smoothAppearance, startScale, 1.0f);
        float verticalOffset = (1.0f - smoothAppearance) * startOffsetY;
        float centerX = heartX + 4.5f;
        float centerY = heartY + 4.5f;

        g.pose().pushPose();
        // The vertical slide is applied outside the scale, so the offset is in unscaled GUI
        // pixels.
        g.pose().translate(0.0f, verticalOffset, 0.0f);
        g.pose().translate(centerX, centerY, 0.0f);
        g.pose().scale(scale, scale, 1.0f);
        g.pose().translate(-centerX, -centerY, 0.0f);
    }

    private static void finishRespawnRevealIfComplete(float renderTime, int visibleHealthSlots) {
        // Clears the reveal once the last heart has finished, so getRespawnOnlyAppearance stops
        // animating. Ten slots at speed 1 take 9 × 1.4 + 10 = 22.6 ticks.
        if (respawnRevealStartTime < 0f) return;
        if (!Config.RESPAWN_HEART_REVEAL.get()) {
            respawnRevealStartTime = -1f;
            return;
        }

        // At least one slot is counted so the total never falls below one fade duration.
        int slotCount = Math.max(1, visibleHealthSlots);
        float speed = Math.max(0.05f, Config.RESPAWN_HEART_REVEAL_SPEED.get().floatValue());
        float stagger = RESPAWN_REVEAL_BASE_STAGGER_TICKS / speed;
        float fadeDuration = Math.max(RESPAWN_REVEAL_MIN_FADE_TICKS, RESPAWN_REVEAL_BASE_FADE_TICKS / speed);
        float totalDuration = (slotCount - 1) * stagger + fadeDuration;
        if (renderTime - respawnRevealStartTime >= totalDuration) {
            respawnRevealStartTime = -1f;
        }
    }

    /**
     * Detects changes in health-HUD visibility and starts a reveal or fade. The first call for
     * each player instance only records the current visibility, so respawning or joining does not
     * trigger a game-mode transition.
     */
    private static void updateGameModeTransition(Minecraft mc, Player player) {
        if (mc.gameMode == null || mc.gui == null) {
            resetGameModeTransitionState();
            return;
        }

        boolean visibleNow = isHealthHudVisible(mc, player);
        if (!gameModeStateInitialized || gameModeTrackedPlayer != player) {
            gameModeTrackedPlayer = player;
            gameModeStateInitialized = true;
            lastHealthHudVisible = visibleNow;
            gameModeTransitionActive = false;
            gameModeTransitionStartTime = -1f;
            return;
        }

        // A change while a transition is running restarts it from now in the new direction.
        if (visibleNow != lastHealthHudVisible) {
            lastHealthHudVisible = visibleNow;
            if (Config.GAME_MODE_HEART_TRANSITION.get()) {
                gameModeTransitionShowing = visibleNow;
                gameModeTransitionActive = true;
                gameModeTransitionStartTime = HeartAnimationClock.getTicks(mc);
            } else {
                gameModeTransitionActive = false;
                gameModeTransitionStartTime = -1f;
            }
        }

        // Turning the option off at any time stops a running transition, so hearts return to full
        // appearance.
        if (!Config.GAME_MODE_HEART_TRANSITION.get()) {
            gameModeTransitionActive = false;
            gameModeTransitionStartTime = -1f;
        }
    }

    private static boolean isHealthHudVisible(Minecraft mc, Player player) {
        // Hearts show only in game modes where the player can be hurt and never for spectators, so
        // creative hides them.
        return mc.gameMode != null && mc.gameMode.canHurtPlayer() && !player.isSpectator();
    }

    private static void finishGameModeTransitionIfComplete(float renderTime, int visibleHealthSlots) {
        // Ends the transition once its full length has passed. Hiding lasts one fade; showing
        // lasts the stagger chain plus one fade, computed like the respawn reveal.
        if (!gameModeTransitionActive || gameModeTransitionStartTime < 0f) return;
        if (!Config.GAME_MODE_HEART_TRANSITION.get()) {
            gameModeTransitionActive = false;
            gameModeTransitionStartTime = -1f;
            return;
        }

        float totalDuration;
        float speed = Math.max(0.05f, Config.GAME_MODE_HEART_TRANSITION_SPEED.get().floatValue());
        if (gameModeTransitionShowing) {
            int slotCount = Math.max(1, visibleHealthSlots);
            float stagger = GAME_MODE_REVEAL_BASE_STAGGER_TICKS / speed;
            float fadeDuration = Math.max(GAME_MODE_REVEAL_MIN_FADE_TICKS,
                    GAME_MODE_REVEAL_BASE_FADE_TICKS / speed);
            totalDuration = (slotCount - 1) * stagger + fadeDuration;
        } else {
            totalDuration = Math.max(GAME_MODE_FADE_MIN_TICKS, GAME_MODE_FADE_BASE_TICKS / speed);
        }

        if (renderTime - gameModeTransitionStartTime >= totalDuration) {
            gameModeTransitionActive = false;
            gameModeTransitionStartTime = -1f;
        }
    }

    /**
     * Visibility defaults to shown; the next update re-initialises from the real state because the
     * initialised flag is cleared.
     */
    private static void resetGameModeTransitionState() {
        gameModeTrackedPlayer = null;
        gameModeStateInitialized = false;
        lastHealthHudVisible = true;
        gameModeTransitionActive = false;
        gameModeTransitionShowing = false;
        gameModeTransitionStartTime = -1f;
    }

    private static float smoother01(float value) {
        // Smootherstep 6t^5 - 15t^4 + 10t^3 on a clamped input: 0 and 1 map to themselves with
        // flat slopes at both ends. For example, 0.5 maps to 0.5.
        value = Mth.clamp(value, 0.0f, 1.0f);
        return value * value * value * (value * (value * 6.0f - 15.0f) + 10.0f);
    }

    private static void resetRespawnRevealState() {
        respawnTrackedPlayer = null;
        respawnDeathObserved = false;
        respawnRevealStartTime = -1f;
    }

    /**
     * Row baseline plus this heart's regeneration bounce (zero or negative pixels).
     */
    private static int getHeartY(int startY, int row, int heartIndex) {
        return startY - row * HEART_SPACING_Y + getRegenerationHeartYOffset(heartIndex);
    }

    private static int getRegenerationHeartYOffset(int heartIndex) {
        // With the custom effect off the bounce is 0, so the offset is 0.
        float customBounce = 0.0f;
        if (Config.CUSTOM_REGENERATION_EFFECT.get()) {
            customBounce = Animation.getRegenBounce(
                    Minecraft.getInstance(),
                    heartIndex,
                    RegenerationWaveState.get());
        }
        // The bounce is scaled by 1/2.3, smoothstepped, rounded up and negated to move upward: a
        // bounce of 1.15 gives 0.5, then 0.5, then ceil 1, so the heart is 1 px higher.
        float easedCustomBounce = customBounce / 2.3f;
        easedCustomBounce = easedCustomBounce * easedCustomBounce * (3.0f - 2.0f * easedCustomBounce);
        return easedCustomBounce <= 0.0f ? 0 : -Mth.ceil(easedCustomBounce);
    }

    /**
     * With overflowing bars, only one row of health slots exists, so the cycle is capped at 20 + 5
     * = 25 ticks even for higher max health. guiTicks 27 gives index 2. Indices 10 to 24 match no
     * slot, which leaves a pause between jumps.
     */
    private static int getOverflowingBarsRegenerationHeartIndex(Player player, int guiTicks, int maxHealthPoints) {
        if (Config.CUSTOM_REGENERATION_EFFECT.get()) return -1;
        if (player == null || !player.hasEffect(MobEffects.REGENERATION)) return -1;

        int compactHealthPoints = Math.min(20, maxHealthPoints);
        int cycleLength = Mth.ceil(compactHealthPoints + 5.0f);
        if (cycleLength <= 0) return -1;
        return guiTicks % cycleLength;
    }

    /**
     * Health is one row here, so every slot sits on row 0. The half shine goes on the slot holding
     * the last odd point of max health in its layer.
     */
    private static void renderOverflowingBarsFullHealthShine(GuiGraphics g,
                                                             int startX,
                                                             int startY,
                                                             int maxHealthPoints,
                                                             int vanillaRegenHeartIndex,
                                                             float renderTime) {
        int normalSlots = OverflowingBarsCompat.getNormalHeartSlots(maxHealthPoints);
        int remainder = OverflowingBarsCompat.getLayerRemainder(maxHealthPoints, 20);
        for (int i = 0; i < normalSlots; i++) {
            int x = startX + i * HEART_SPACING_X;
            int y = getHeartY(startY, 0, i);
            if (!Config.CUSTOM_REGENERATION_EFFECT.get() && i == vanillaRegenHeartIndex) y -= 2;
            boolean halfHeart = (maxHealthPoints & 1) == 1 && i * 2 + 1 == remainder;
            FullHealthShineRenderer.renderHeart(g, x, y, i, normalSlots, halfHeart, renderTime, fullHealthShineStart);
        }
    }

    /**
     * Runs after the vanilla experience bar draws, so the wave sits on top of it. It only runs
     * when the game mode shows experience.
     */
    @SubscribeEvent
    public static void onRenderExperienceBar(RenderGuiLayerEvent.Post event) {
        if (!event.getName().equals(VanillaGuiLayers.EXPERIENCE_BAR)) return;

        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null || mc.level == null || mc.gameMode == null || !mc.gameMode.hasExperience()) return;

        float renderTime = HeartAnimationClock.getTicks(mc);
        updateXpWave(player, renderTime);
        // Without a started wave there is nothing to draw.
        if (xpWaveStart < 0f) return;

        int barX = mc.getWindow().getGuiScaledWidth() / 2 - 91;
        // The wave's y sits 3 px below the top of the vanilla experience bar, which is 32 px above
        // the bottom of the screen.
        int barY = mc.getWindow().getGuiScaledHeight() - 32 + 3;
        XpWaveRenderer.render(event.getGuiGraphics(), barX, barY, renderTime, xpWaveStart);
    }

    /**
     * Records when health enters the pulse range so the beat starts at phase 0. A new player UUID
     * re-initialises the state and starts a pulse at once if already in range.
     */
    private static void updateLowHealthPulse(Player player, float currentHealth, float renderTime) {
        UUID currentPlayerId = player.getUUID();
        boolean shouldPulse = Config.LOW_HEALTH_PULSE.get() && currentHealth <= LOW_HEALTH_PULSE_THRESHOLD;

        if (lowHealthPulsePlayerId == null || !lowHealthPulsePlayerId.equals(currentPlayerId)) {
            lowHealthPulsePlayerId = currentPlayerId;
            wasInLowHealthPulseRange = shouldPulse;
            lowHealthPulseStartTime = shouldPulse ? renderTime : -1f;
            return;
        }

        // Re-entering the range restarts the phase; leaving it clears the start time.
        if (shouldPulse && !wasInLowHealthPulseRange) {
            lowHealthPulseStartTime = renderTime;
        } else if (!shouldPulse) {
            lowHealthPulseStartTime = -1f;
        }

        wasInLowHealthPulseRange = shouldPulse;
    }

    private static float getLowHealthPulseScale(float currentHealth, float renderTime) {
        // The pulse scale is 1 unless the option is on, health is in range, and a start time is
        // recorded.
        if (!Config.LOW_HEALTH_PULSE.get() || currentHealth > LOW_HEALTH_PULSE_THRESHOLD || lowHealthPulseStartTime < 0f) {
            return 1.0f;
        }

        boolean oneHeartLeft = currentHealth <= 2f;
        float cycleDuration = oneHeartLeft ? TWO_HP_PULSE_CYCLE_DURATION : LOW_HEALTH_PULSE_CYCLE_DURATION;
        float firstDuration = oneHeartLeft ? TWO_HP_PULSE_FIRST_DURATION : LOW_HEALTH_PULSE_FIRST_DURATION;
        float betweenBeats = oneHeartLeft ? TWO_HP_PULSE_BETWEEN_BEATS : LOW_HEALTH_PULSE_BETWEEN_BEATS;
        float secondDuration = oneHeartLeft ? TWO_HP_PULSE_SECOND_DURATION : LOW_HEALTH_PULSE_SECOND_DURATION;
        float firstScale = oneHeartLeft ? TWO_HP_PULSE_FIRST_SCALE : LOW_HEALTH_PULSE_FIRST_SCALE;
        float secondScale = oneHeartLeft ? TWO_HP_PULSE_SECOND_SCALE : LOW_HEALTH_PULSE_SECOND_SCALE;

        // At phase 2.3 the first beat is halfway (2.3 / 4.6 = 0.5), its peak, so the scale is
        // 1.20. At phase 7.5 the second beat, which starts at 5.7, is at 1.8 / 3.6 = 0.5, giving
        // 1.115. Phase 10 falls in the rest and gives 1.
        float phase = positiveModulo(renderTime - lowHealthPulseStartTime, cycleDuration);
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
     * Returns the 0..1 proximity of the nearest hostile mob, or 0. Only runs when the option is on
     * and health is at or below 4; otherwise all heartbeat state is cleared.
     */
    private static float updateDangerHeartbeat(Player player, ClientLevel level, float currentHealth, float renderTime) {
        if (!Config.DANGER_HEARTBEAT.get() || currentHealth > LOW_HEALTH_PULSE_THRESHOLD) {
            cachedDangerProximity = 0f;
            wasDangerHeartbeatActive = false;
            dangerHeartbeatStartTime = -1f;
            return 0f;
        }

        // A new player instance or level throws away the cached scan, since the mobs around the
        // player are different.
        boolean contextChanged = dangerStatePlayer != player || dangerStateLevel != level;
        long gameTime = level.getGameTime();
        if (contextChanged) {
            dangerStatePlayer = player;
            dangerStateLevel = level;
            lastDangerScanGameTime = Long.MIN_VALUE;
            cachedDangerProximity = 0f;
            wasDangerHeartbeatActive = false;
            dangerHeartbeatStartTime = -1f;
        }

        // The entity scan runs every 4 game ticks rather than every frame; frames in between reuse
        // the cached proximity.
        if (lastDangerScanGameTime == Long.MIN_VALUE || gameTime - lastDangerScanGameTime >= DANGER_SCAN_INTERVAL_TICKS) {
            lastDangerScanGameTime = gameTime;
            cachedDangerProximity = scanDangerProximity(player, level);
        }

        boolean active = cachedDangerProximity > 0.001f;
        // The heartbeat phase starts when a threat first appears and is cleared when none remains.
        if (active && !wasDangerHeartbeatActive) {
            dangerHeartbeatStartTime = renderTime;
        } else if (!active) {
            dangerHeartbeatStartTime = -1f;
        }

        wasDangerHeartbeatActive = active;
        return cachedDangerProximity;
    }

    private static float scanDangerProximity(Player player, ClientLevel level) {
        // Starting the search at the radius squared means a mob counts only if it is strictly
        // closer than 10 blocks, even though the box's corners reach farther.
        double nearestDistanceSquared = DANGER_HEARTBEAT_RADIUS * DANGER_HEARTBEAT_RADIUS;
        boolean found = false;
        for (Mob mob : level.getEntitiesOfClass(
                Mob.class,
                player.getBoundingBox().inflate(DANGER_HEARTBEAT_RADIUS, 6.0, DANGER_HEARTBEAT_RADIUS),
                candidate -> candidate.isAlive()
                        && candidate instanceof Enemy
                        && !candidate.isAlliedTo(player)
                        && candidate.canAttack(player))) {
            double distanceSquared = mob.distanceToSqr(player);
            if (distanceSquared < nearestDistanceSquared) {
                nearestDistanceSquared = distanceSquared;
                found = true;
            }
        }

        if (!found) return 0f;
        // Proximity falls linearly with distance: a mob 4 blocks away gives 1 - 4/10 = 0.6.
        float distance = (float) Math.sqrt(nearestDistanceSquared);
        return Mth.clamp(1f - distance / DANGER_HEARTBEAT_RADIUS, 0f, 1f);
    }

    private static float getDangerHeartbeatScale(float currentHealth, float renderTime, float dangerProximity) {
        if (!Config.DANGER_HEARTBEAT.get()
                || currentHealth > LOW_HEALTH_PULSE_THRESHOLD
                || dangerProximity <= 0.001f
                || dangerHeartbeatStartTime < 0f) {
            return 1.0f;
        }

        // At proximity 0.6 the cycle is 20 + 0.6 × (13 - 20) = 15.8 ticks. The beats take 31% and
        // 25% of the cycle with a 7% gap between them, and peak at 1.196x and 1.109x.
        float cycleDuration = Mth.lerp(dangerProximity, DANGER_HEARTBEAT_EDGE_CYCLE, DANGER_HEARTBEAT_CLOSE_CYCLE);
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

    private static float positiveModulo(float value, float modulo) {
        // Java's % keeps the sign, so a time before the start (such as after a clock reset) would
        // be negative: -3 mod 14.4 becomes 11.4.
        float result = value % modulo;
        return result < 0f ? result + modulo : result;
    }

    private static float getSoftBeat(float progress) {
        // Rises from 0 to 1 over the first half and falls back over the second, each half
        // smootherstep-shaped: progress 0.25 mirrors to 0.5, which gives 0.5.
        progress = Mth.clamp(progress, 0f, 1f);
        float mirrored = progress <= 0.5f ? progress * 2f : (1f - progress) * 2f;
        return mirrored * mirrored * mirrored * (mirrored * (mirrored * 6f - 15f) + 10f);
    }

    private static void resetDangerHeartbeatState() {
        dangerStatePlayer = null;
        dangerStateLevel = null;
        lastDangerScanGameTime = Long.MIN_VALUE;
        cachedDangerProximity = 0f;
        wasDangerHeartbeatActive = false;
        dangerHeartbeatStartTime = -1f;
    }

    private static boolean isFilledNormalHealthHeart(int heartIndex, int fullHealthHearts, boolean hasPartialHealthHeart) {
        // && binds tighter than ||, so the partial slot counts only when it exists and is exactly
        // the slot after the last full heart.
        return heartIndex < fullHealthHearts || hasPartialHealthHeart && heartIndex == fullHealthHearts;
    }

    /**
     * Uses the logical heart index, which includes the layer offset for overflow hearts, so each
     * layer's hearts animate on their own. The caller pops this pose.
     */
    private static void pushAbsorptionHeartAppearance(GuiGraphics g, int heartX, int heartY, int logicalHeartIndex) {
        float scale = AbsorptionHeartAnimation.getHeartScale(logicalHeartIndex);
        float verticalOffset = AbsorptionHeartAnimation.getHeartOffsetY(logicalHeartIndex);
        float centerX = heartX + 4.5f;
        float centerY = heartY + 4.5f;

        g.pose().pushPose();
        g.pose().translate(0.0f, verticalOffset, 0.0f);
        g.pose().translate(centerX, centerY, 0.0f);
        g.pose().scale(scale, scale, 1.0f);
        g.pose().translate(-centerX, -centerY, 0.0f);
    }

    /**
     * Scales about the heart's centre with no offset, so the pulse grows evenly in all directions.
     * The caller pops this pose.
     */
    private static void pushHeartPulse(GuiGraphics g, int heartX, int heartY, float scale) {
        float centerX = heartX + 4.5f;
        float centerY = heartY + 4.5f;

        g.pose().pushPose();
        g.pose().translate(centerX, centerY, 0.0f);
        g.pose().scale(scale, scale, 1.0f);
        g.pose().translate(-centerX, -centerY, 0.0f);
    }

    private static float getDamageCrackAlpha(float renderTime) {
        // Opaque for the first half of the 4-tick crack, then fading linearly: with 1 tick
        // remaining the alpha is 0.5, and with no end time set it is 0.
        float remainingTicks = damageCrackEndTime - renderTime;
        if (remainingTicks <= 0f) return 0.0f;
        return Math.min(1.0f, remainingTicks / 2.0f);
    }

    /**
     * Mirrors the vanilla jumping-heart index: the cycle is max points + 5, so 20 max points give
     * a 25-tick cycle in which a heart is raised for 10 of every 25 GUI ticks.
     */
    private static int getVanillaRegenerationHeartIndex(Player player, int guiTicks, int maxHealthPoints) {
        if (Config.CUSTOM_REGENERATION_EFFECT.get()) {
            // The custom regeneration wave replaces the vanilla jumping heart.
            return -1;
        }
        if (player == null || !player.hasEffect(MobEffects.REGENERATION)) return -1;

        int cycleLength = Mth.ceil(maxHealthPoints + 5.0f);
        if (cycleLength <= 0) return -1;
        return guiTicks % cycleLength;
    }

    /**
     * Splits the wave into rows of up to 10: 13 hearts give a row of 10 and then a row of 3, whose
     * first global index is 10. Each call receives the total so the wave spans all rows.
     */
    private static void renderRegenerationWaveRows(GuiGraphics g,
                                                   Player player,
                                                   int startX,
                                                   int startY,
                                                   int totalHearts,
                                                   int guiTicks) {
        int remaining = totalHearts;
        int row = 0;
        while (remaining > 0) {
            int heartsInRow = Math.min(remaining, HEARTS_PER_ROW);
            int rowY = startY - row * HEART_SPACING_Y;
            RegenerationWaveRenderer.render(g, player, startX, rowY, heartsInRow, guiTicks, row * HEARTS_PER_ROW, totalHearts);
            remaining -= HEARTS_PER_ROW;
            row++;
        }
    }

    private static void renderFullHealthShineRows(GuiGraphics g,
                                                  int startX,
                                                  int startY,
                                                  int maxHealthHearts,
                                                  int maxHealthPoints,
                                                  int vanillaRegenHeartIndex,
                                                  float renderTime) {
        // Each heart receives its column and the width of the widest row, so every row's shine
        // sweeps across in the same way.
        int heartsInWidestRow = Math.min(HEARTS_PER_ROW, maxHealthHearts);
        boolean hasHalfFullHealthHeart = maxHealthPoints % 2 == 1;

        for (int i = 0; i < maxHealthHearts; i++) {
            int row = i / HEARTS_PER_ROW;
            int col = i % HEARTS_PER_ROW;
            int x = startX + col * HEART_SPACING_X;
            float customBounce = 0.0f;
            if (Config.CUSTOM_REGENERATION_EFFECT.get()) {
                customBounce = Animation.getRegenBounce(
                        Minecraft.getInstance(),
                        i,
                        RegenerationWaveState.get());
            }
            // Applies the same eased regeneration bounce as the hearts, but subtracts it as a
            // float and truncates, so the shine follows the jumping hearts.
            float easedCustomBounce = customBounce / 2.3f;
            easedCustomBounce = easedCustomBounce * easedCustomBounce * (3.0f - 2.0f * easedCustomBounce);
            int y = (int) (startY - row * HEART_SPACING_Y - easedCustomBounce);
            if (!Config.CUSTOM_REGENERATION_EFFECT.get() && i == vanillaRegenHeartIndex) {
                y -= 2;
            }

            // Only the last heart can be half, and only when max health is odd.
            boolean halfHeart = hasHalfFullHealthHeart && i == maxHealthHearts - 1;
            FullHealthShineRenderer.renderHeart(g, x, y, col, heartsInWidestRow, halfHeart, renderTime, fullHealthShineStart);
        }
    }

    /**
     * The shine runs from its start for the configured number of ticks, and the configured
     * duration is re-read every frame.
     */
    private static boolean isFullHealthShineActive(float renderTime) {
        if (!Config.FULL_HEALTH_SHINE.get()) return false;
        if (fullHealthShineStart < 0f) return false;

        float age = renderTime - fullHealthShineStart;
        return age >= 0f && age <= Config.FULL_HEALTH_SHINE_DURATION.get();
    }

    private static void updateFullHealthShine(Player player, float currentHealth, float maxHealth, float renderTime) {
        UUID currentPlayerId = player.getUUID();

        // The first 40 ticks after a player spawns only record health, so loading in at full
        // health does not shine.
        if (fullHealthShinePlayerId == null || !fullHealthShinePlayerId.equals(currentPlayerId) || player.tickCount < 40) {
            // Player changed or just spawned: initialize silently.
            fullHealthShinePlayerId = currentPlayerId;
            lastRawHealthForFullShine = currentHealth;
            lastMaxHealthForFullShine = maxHealth;
            fullHealthShineStart = -1f;
            return;
        }

        boolean sameMaxHealth = Math.abs(maxHealth - lastMaxHealthForFullShine) < 0.001f;
        boolean wasFullHealth = lastRawHealthForFullShine >= (lastMaxHealthForFullShine - 0.001f);
        boolean isFullHealth = currentHealth >= (maxHealth - 0.001f);
        boolean healthIncreased = currentHealth > lastRawHealthForFullShine + 0.001f;

        // Triggers only on a rise into full health with max health unchanged, so losing max
        // health, or being full already, starts nothing.
        if (Config.FULL_HEALTH_SHINE.get()
                && sameMaxHealth
                && healthIncreased
                && !wasFullHealth
                && isFullHealth) {
            // Trigger only when health rises to full while max health stays the same.
            fullHealthShineStart = renderTime;
        }

        // Any frame below full cancels a running shine.
        if (!isFullHealth) {
            fullHealthShineStart = -1f;
        }

        lastRawHealthForFullShine = currentHealth;
        lastMaxHealthForFullShine = maxHealth;
    }

    /**
     * Starts the XP wave when the level rises through a qualifying level. The crack end time is
     * also cleared here on a player change, even though cracks belong to the health layer.
     */
    private static void updateXpWave(Player player, float renderTime) {
        UUID currentPlayerId = player.getUUID();
        int level = player.experienceLevel;

        if (lastPlayerId == null || !lastPlayerId.equals(currentPlayerId)) {
            lastPlayerId = currentPlayerId;
            lastLevel = level;
            xpWaveStart = -1f;
            damageCrackEndTime = -1f;
            return;
        }

        // Levels gained in the first 40 ticks after spawning, such as levels set on login, are
        // recorded without a wave.
        if (player.tickCount < 40) {
            lastLevel = level;
            xpWaveStart = -1f;
            return;
        }

        if (!Config.XP_LEVEL_WAVE.get()) {
            lastLevel = level;
            xpWaveStart = -1f;
            return;
        }

        if (lastLevel < 0) {
            lastLevel = level;
            return;
        }

        // Only level increases start a wave; a decrease cancels it.
        if (level < lastLevel) {
            lastLevel = level;
            xpWaveStart = -1f;
            return;
        }

        if (level > lastLevel) {
            int interval = Math.max(1, Config.XP_WAVE_LEVEL_INTERVAL.get());
            int minimumLevel = Math.max(0, Config.XP_WAVE_MINIMUM_LEVEL.get());

            // Every level passed is checked, so a jump from 4 to 11 with interval 5 fires on 5,
            // and with a minimum of 10 it fires on 10. The first match starts the wave.
            for (int checkedLevel = lastLevel + 1; checkedLevel <= level; checkedLevel++) {
                if (checkedLevel >= minimumLevel && checkedLevel % interval == 0) {
                    xpWaveStart = renderTime;
                    break;
                }
            }
            lastLevel = level;
        }
    }

    /**
     * Tracks rounded health between frames to start the damage crack and the outline blink. A new
     * player instance or level records the current health without flashing.
     */
    private static void updateVanillaHealthBlink(Player player, ClientLevel level, int currentHealth, float renderTime) {
        if (damageStatePlayer != player || damageStateLevel != level) {
            // Player or level changed: do not compare against
            // stale health and do not start a false flash/blink.
            damageStatePlayer = player;
            damageStateLevel = level;
            lastHealth = currentHealth;
            lastHealthTime = renderTime;
            healthBlinkTime = 0;
            damageCrackEndTime = -1f;
            return;
        }

        if (lastHealth < 0) {
            lastHealth = currentHealth;
            lastHealthTime = renderTime;
            healthBlinkTime = 0;
            damageCrackEndTime = -1f;
            return;
        }

        // Any drop in rounded health starts a 4-tick crack while the option is on; turning the
        // option off clears it.
        if (Config.DAMAGE_HEART_CRACK.get()) {
            if (currentHealth < lastHealth) {
                damageCrackEndTime = renderTime + CRACK_DURATION_TICKS;
            }
        } else {
            damageCrackEndTime = -1f;
        }

        // Blinks only while the player has hurt-invulnerability ticks: 20 ticks after damage, 10
        // after healing.
        if (currentHealth < lastHealth && player.invulnerableTime > 0) {
            lastHealthTime = renderTime;
            healthBlinkTime = renderTime + 20;
        } else if (currentHealth > lastHealth && player.invulnerableTime > 0) {
            lastHealthTime = renderTime;
            healthBlinkTime = renderTime + 10;
        }

        // The blink reference time moves up to now after more than 20 ticks without a
        // blink-starting change.
        if (renderTime - lastHealthTime > 20) {
            lastHealth = currentHealth;
            lastHealthTime = renderTime;
        }

        lastHealth = currentHealth;
    }

    /**
     * Clearing the tracked player and level makes the next update take its first-frame path, which
     * records health without a blink or crack.
     */
    private static void resetDamageState() {
        damageStatePlayer = null;
        damageStateLevel = null;
        lastHealth = -1;
        lastHealthTime = 0;
        healthBlinkTime = 0;
        damageCrackEndTime = -1f;
    }
}
