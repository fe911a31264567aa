/*
 * Replaces the vanilla player health layer with custom-drawn hearts and adds a wave over the
 * experience bar, driven by three client event handlers. The client tick handler refreshes session
 * context and follows the Player instance across ticks to detect a real respawn, which starts the
 * respawn heart reveal. The health render reads that reveal and the game mode transition state and
 * ends each one once it is complete. Each frame it computes health points, animation scales, blink
 * and alpha once, picks a screen origin shifted by several compat offsets, then hands off to the
 * standard or overflowing-bars layout before layering overlays on top. Blink times, transition
 * flags, the wave start and similar values live in static fields inherited from the superclass and
 * are shared by all three handlers.
 */
package com.seldetra.client.hud;

import com.seldetra.client.animation.AbsorptionHeartAnimation;
import com.seldetra.client.animation.Animation;
import com.seldetra.client.animation.HeartAnimationClock;
import com.seldetra.client.render.HeartRenderer;
import com.seldetra.client.render.PoisonBubbleRenderer;
import com.seldetra.client.render.RegenerationWaveRenderer;
import com.seldetra.client.render.TotemHeartRebuildRenderer;
import com.seldetra.client.render.XpWaveRenderer;
import com.seldetra.compat.AppleSkinCompat;
import com.seldetra.compat.AutoHudCompat;
import com.seldetra.compat.BedrockHotbarCompat;
import com.seldetra.compat.ControllableCompat;
import com.seldetra.compat.FancyHealthBarCompat;
import com.seldetra.compat.ForeignHeartEffectCompat;
import com.seldetra.compat.GnetumCompat;
import com.seldetra.compat.HudlessCompat;
import com.seldetra.compat.InsaneStaminaCompat;
import com.seldetra.compat.OverflowingBarsCompat;
import com.seldetra.compat.PartialHeartsCompat;
import com.seldetra.compat.hearts.HeartStyleRegistry;
import com.seldetra.config.Config;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Hooks into the vanilla player health GUI layer and replaces it with
 * animated hearts, and draws the wave over the experience bar.
 */
@EventBusSubscriber(modid = "seldetra", value = Dist.CLIENT)
public class HeartHud extends OverflowingHeartLayout {

    /**
     * Runs after each client tick. Respawn detection compares Player instances: a new instance
     * counts as a real respawn only when the old one was seen dead and the new one is alive, so a
     * dimension change while alive never starts the reveal.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Context is refreshed before the null checks, so a missing level or player still clears
        // stale state.
        HeartHudLifecycle.updateContext(mc);
        Player player = mc.player;

        if (player == null || mc.level == null || mc.gui == null) {
            return;
        }

        GnetumCompat.ensureRegistered();
        AutoHudCompat.onClientTick(player);
        updateGameModeTransition(mc, player);

        // Health at or below zero counts as dead alongside the entity's own death check.
        boolean deadNow = player.isDeadOrDying() || player.getHealth() <= 0.0f;
        // On the first tracked tick the code only records the player and whether it is dead, so
        // joining a world never plays the reveal.
        if (respawnTrackedPlayer == null) {
            respawnTrackedPlayer = player;
            respawnDeathObserved = deadNow;
            respawnRevealStartTime = -1.0f;
            return;
        }

        if (respawnTrackedPlayer != player) {
            // Example: old instance seen dead and new instance alive gives true. If the new
            // instance is itself still dead, the flag carries over, and the same-instance branch
            // below starts the reveal once it revives.
            boolean realRespawn = respawnDeathObserved && !deadNow;
            respawnTrackedPlayer = player;
            respawnDeathObserved = deadNow;

            if (realRespawn && Config.RESPAWN_HEART_REVEAL.get()) {
                // The start time is in the animation clock's tick units, and -1 marks that no
                // reveal is running.
                respawnRevealStartTime = HeartAnimationClock.getTicks(mc);
            } else {
                respawnRevealStartTime = -1.0f;
            }
            return;
        }

        // While dead, the death is remembered and any reveal in progress is cancelled.
        if (deadNow) {
            respawnDeathObserved = true;
            respawnRevealStartTime = -1.0f;
            return;
        }

        // Revival within the same Player instance (death seen earlier, alive now) also starts the
        // reveal.
        if (respawnDeathObserved) {
            respawnDeathObserved = false;
            if (Config.RESPAWN_HEART_REVEAL.get()) {
                respawnRevealStartTime = HeartAnimationClock.getTicks(mc);
            }
        }

        // Turning the option off mid-reveal clears the start time on every tick, so the reveal
        // stops at once.
        if (!Config.RESPAWN_HEART_REVEAL.get()) {
            respawnRevealStartTime = -1.0f;
        }
    }

    /**
     * receiveCanceled lets this handler run, and cancel the layer, even when another listener has
     * already cancelled the event.
     */
    @SubscribeEvent(priority = EventPriority.HIGH, receiveCanceled = true)
    public static void onRender(RenderGuiLayerEvent.Pre event) {
        // AppleSkin's restored-health overlay is suppressed whenever these hearts are visible,
        // because the health preview is drawn here instead through appleSkinPreviewHealth.
        if (event.getName().getNamespace().equals("appleskin")
                && event.getName().getPath().equals("health_restored")) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null && mc.level != null && mc.gameMode != null
                    && !mc.options.hideGui && isHealthHudVisible(mc, mc.player)) {
                event.setCanceled(true);
            }
            return;
        }

        // Every other GUI layer is left untouched.
        if (!event.getName().equals(VanillaGuiLayers.PLAYER_HEALTH)) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        HeartHudLifecycle.updateContext(mc);
        Player player = mc.player;
        // The critical overlay is cleared before any early return, so a frame that bails out
        // carries no overlay from the previous frame. It is prepared again further down.
        InsaneStaminaCompat.resetCriticalOverlay();

        if (player == null || mc.level == null || mc.gameMode == null) {
            return;
        }

        if (mc.options.hideGui) {
            return;
        }

        updateGameModeTransition(mc, player);
        boolean healthHudVisible = isHealthHudVisible(mc, player);
        // A game mode transition that is hiding the hearts (active but not showing) still draws,
        // so the hearts can animate out after the health HUD stops being visible.
        boolean renderHiddenModeTransition = Config.GAME_MODE_HEART_TRANSITION.get()
                && gameModeTransitionActive
                && !gameModeTransitionShowing;

        // With neither visible hearts nor a transition, animation state is reset and the event is
        // left uncancelled.
        if (!healthHudVisible && !renderHiddenModeTransition) {
            resetDamageState();
            resetDangerHeartbeatState();
            AbsorptionHeartAnimation.reset();
            HeartRenderer.resetUnderwaterState();
            return;
        }

        // On a transition-only frame, the animation state is reset but drawing continues.
        if (!healthHudVisible) {
            resetDamageState();
            resetDangerHeartbeatState();
            AbsorptionHeartAnimation.reset();
            HeartRenderer.resetUnderwaterState();
        }

        if (healthHudVisible) {
            HeartStyleRegistry.logActiveMode(player);
            // When a foreign heart effect takes over, state is reset and the event is left
            // uncancelled.
            if (ForeignHeartEffectCompat.shouldDelegate(player)) {
                resetDamageState();
                resetDangerHeartbeatState();
                AbsorptionHeartAnimation.reset();
                HeartRenderer.resetUnderwaterState();
                return;
            }
        }

        HudlessCompat.HealthState hudlessHealth = HudlessCompat.getHealthState();
        // Hudless hiding cancels the vanilla layer but draws nothing in its place.
        if (hudlessHealth.hidden()) {
            event.setCanceled(true);
            return;
        }

        // The layer is cancelled before the Gnetum scope check, so vanilla hearts stay suppressed
        // even when that scope skips drawing.
        event.setCanceled(true);
        // The scope is closed in the finally block below, together with popping the hudless pose.
        GnetumCompat.RenderScope gnetumScope = GnetumCompat.beginHeartRender();
        if (!gnetumScope.shouldRender()) {
            return;
        }

        GuiGraphics g = event.getGuiGraphics();

        // The pose is pushed only for an offset above 0.001 GUI units. The finally block pops it,
        // which keeps the matrix stack balanced even if drawing throws.
        boolean hudlessPosePushed = Math.abs(hudlessHealth.yOffset()) > 0.001;
        try {
            if (hudlessPosePushed) {
                g.pose().pushPose();
                g.pose().translate(0.0, hudlessHealth.yOffset(), 0.0);
            }

            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            g.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            // Resolve once per frame instead of per heart.
            HeartRenderer.beginUnderwaterFrame(player);
            HeartRenderer.beginRainFrame(player);
            PoisonBubbleRenderer.beginFrame(player);

            float hp = player.getHealth();
            float maxHp = player.getMaxHealth();
            // With effect support off, absorption is treated as zero, so no absorption hearts or
            // rows are laid out.
            float absorption = Config.EFFECT_SUPPORT.get()
                    ? player.getAbsorptionAmount()
                    : 0.0f;
            boolean partialHeartsActive = PartialHeartsCompat.isActive();
            // Rounding up makes any fraction count as a point. For example, 7.2 health gives 8
            // points, which is 4 hearts.
            int currentHealth = Mth.ceil(hp);
            int maxHealthPoints = Mth.ceil(maxHp);
            int absorptionPoints = Mth.ceil(absorption);
            int guiTicks = mc.gui.getGuiTicks();
            InsaneStaminaCompat.prepareCriticalOverlay(player, maxHealthPoints, absorptionPoints);
            // renderTime drives the animated effects.
            float renderTime = HeartAnimationClock.getTicks(mc);
            AbsorptionHeartAnimation.beginFrame(player, absorptionPoints, renderTime);
            float lowHealthPulseScale = 1.0f;
            float dangerHeartbeatScale = 1.0f;

            // The AppleSkin food preview is used only while the hearts are actually visible.
            float appleSkinPreviewHealth = healthHudVisible
                    ? AppleSkinCompat.getPredictedHealthIncrement(player)
                    : 0.0f;
            boolean appleSkinPreviewActive = appleSkinPreviewHealth > 0.001f;
            float appleSkinPreviewAlpha = AppleSkinCompat.getPreviewFlashAlpha(guiTicks, appleSkinPreviewActive);

            if (healthHudVisible) {
                updateLowHealthPulse(player, hp, renderTime);
                lowHealthPulseScale = getLowHealthPulseScale(hp, renderTime);
                float dangerProximity = updateDangerHeartbeat(player, mc.level, hp, renderTime);
                dangerHeartbeatScale = getDangerHeartbeatScale(hp, renderTime, dangerProximity);
                // During the preview, its flash supplies the heart alpha, and the pulse and
                // heartbeat scales are reset to 1.
                if (appleSkinPreviewActive) {
                    lowHealthPulseScale = 1.0f;
                    dangerHeartbeatScale = 1.0f;
                }
                updateVanillaHealthBlink(player, mc.level, currentHealth, renderTime);
                updateFullHealthShine(player, hp, maxHp, renderTime);
            }
            boolean staminaOverlaySynced = InsaneStaminaCompat.isCriticalOverlaySynced(player);
            // Stamina takes over the health animation when its overlay is not synced, stamina has
            // been spent, and health is at most 4 points or an odd number of points. For example,
            // 7 points qualifies and 8 does not.
            boolean staminaControlsHealthAnimation = !staminaOverlaySynced
                    && InsaneStaminaCompat.hasSpentStamina(player)
                    && (currentHealth <= 4.0f || (currentHealth & 1) != 0);
            if (staminaControlsHealthAnimation) {
                lowHealthPulseScale = 1.0f;
                dangerHeartbeatScale = 1.0f;
            }

            // The 0.001 tolerance absorbs float rounding, so 19.9995 out of 20 counts as full.
            boolean isAtFullHealth = hp >= maxHp - 0.001f;
            // The outline toggles every 3 ticks of remaining blink time. With 7.5 ticks left,
            // (int)(7.5/3) is 2, which is even, so no outline is drawn. With 4 ticks left the
            // result is 1, so the outline is drawn.
            boolean whiteOutlineBlink = !staminaControlsHealthAnimation
                    && !appleSkinPreviewActive
                    && healthBlinkTime > renderTime
                    && (int) ((healthBlinkTime - renderTime) / 3.0f) % 2 == 1;
            float crackProgress = getDamageCrackProgress(renderTime);
            float animatedHeartAlpha = appleSkinPreviewActive
                    ? appleSkinPreviewAlpha
                    : Animation.getHeartAlpha(mc);
            // The animated half heart needs the option on, no partial-hearts mod, and no stamina
            // control. It also needs health at or below the blink threshold, or more than 20 max
            // health points, which is more than one row of 10 hearts.
            boolean canUseAnimatedHeart = !staminaControlsHealthAnimation
                    && !partialHeartsActive
                    && Config.REPLACE_HALF_HEART.get()
                    && (hp <= Config.BLINK_FROM_HEALTH.get().floatValue() || maxHealthPoints > 20);

            // Cancel the pose translation applied for Controllable's console hotbar.
            int controllablePoseX = 0;
            int controllablePoseY = 0;
            if (ControllableCompat.isConsoleHotbarEnabled()) {
                // m30 and m31 hold the x and y translation of the current pose. Subtracting them
                // below puts the hearts back at unshifted coordinates.
                controllablePoseX = Math.round(g.pose().last().pose().m30());
                controllablePoseY = Math.round(g.pose().last().pose().m31());
            }
            // 91 is half the 182-pixel hotbar width, so the hearts line up with the hotbar's left
            // edge.
            int startX = mc.getWindow().getGuiScaledWidth() / 2 - 91 - controllablePoseX;
            int controllableHeartExtraY = ControllableCompat.isConsoleHotbarEnabled() ? -3 : 0;
            // 39 above the bottom matches vanilla's health row. Compat offsets then shift it, and
            // the console hotbar lifts it 3 pixels more.
            int startY = mc.getWindow().getGuiScaledHeight() - 39
                    + ControllableCompat.getHudYOffset()
                    + controllableHeartExtraY
                    + BedrockHotbarCompat.getHudYOffset()
                    - controllablePoseY;

            boolean overflowingBars = OverflowingBarsCompat.isLoaded();
            int autoHudRenderedRows;
            // This row count feeds AutoHud's extra offset. With overflowing bars it is 1, or 2
            // when there is absorption.
            if (overflowingBars) {
                autoHudRenderedRows = absorptionPoints > 0 ? 2 : 1;
            } else {
                // Otherwise a row holds 10 hearts. For example, 40 max points and 6 absorption
                // give 20 + 3 = 23 hearts, so 3 rows, and there is at least 1 row even with zero
                // hearts.
                int autoHudTotalHearts = Mth.ceil(maxHealthPoints / 2.0f) + Mth.ceil(absorptionPoints / 2.0f);
                autoHudRenderedRows = Math.max(1, Mth.ceil(autoHudTotalHearts / 10.0f));
            }
            float autoHudExtraStackY = AutoHudCompat.getAdditionalHealthStackYOffset(autoHudRenderedRows, HEART_SPACING_Y);
            boolean autoHudStackPosePushed = Math.abs(autoHudExtraStackY) > 0.001f;
            // The pose is pushed only for a noticeable offset and is popped before the final
            // flush.
            if (autoHudStackPosePushed) {
                g.pose().pushPose();
                g.pose().translate(0.0f, autoHudExtraStackY, 0.0f);
            }

            // Wave state is prepared before any heart is drawn, with a slot count that matches the
            // layout in use. For example, 20 max points and 4 absorption give 10 + 2 = 12 slots
            // without overflowing bars.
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
            // This is the index of the heart lifted for regeneration. It is computed per layout
            // and passed to the heart drawing, the shine and the FancyHealthBar effects, so all of
            // them agree on which heart is raised.
            int vanillaRegenHeartIndex = overflowingBars
                    ? getOverflowingBarsRegenerationHeartIndex(player, guiTicks, maxHealthPoints)
                    : getVanillaRegenerationHeartIndex(player, guiTicks, maxHealthPoints);

            if (overflowingBars) {
                renderOverflowingBarsLayout(
                        g,
                        player,
                        startX,
                        startY,
                        hp,
                        absorption,
                        currentHealth,
                        maxHealthPoints,
                        absorptionPoints,
                        lowHealthPulseScale,
                        dangerHeartbeatScale,
                        whiteOutlineBlink,
                        crackProgress,
                        animatedHeartAlpha,
                        canUseAnimatedHeart,
                        partialHeartsActive,
                        vanillaRegenHeartIndex,
                        guiTicks,
                        renderTime,
                        appleSkinPreviewHealth,
                        appleSkinPreviewAlpha);
            } else {
                renderStandardLayout(
                        g,
                        player,
                        startX,
                        startY,
                        hp,
                        absorption,
                        currentHealth,
                        maxHealthPoints,
                        absorptionPoints,
                        lowHealthPulseScale,
                        dangerHeartbeatScale,
                        whiteOutlineBlink,
                        crackProgress,
                        animatedHeartAlpha,
                        canUseAnimatedHeart,
                        partialHeartsActive,
                        vanillaRegenHeartIndex,
                        guiTicks,
                        renderTime,
                        appleSkinPreviewHealth,
                        appleSkinPreviewAlpha);
            }

            // The totem rebuild effect is drawn after the hearts so it sits above them.
            TotemHeartRebuildRenderer.render(
                    g,
                    mc,
                    player,
                    startX,
                    startY,
                    currentHealth,
                    maxHealthPoints,
                    absorptionPoints,
                    overflowingBars,
                    renderTime);

            // These slot counts let the reveal and the transition tell when their animation has
            // covered every heart. The game mode transition also counts absorption slots, while
            // the respawn reveal counts health slots only.
            int visibleHealthSlots = overflowingBars
                    ? OverflowingBarsCompat.getNormalHeartSlots(maxHealthPoints)
                    : Mth.ceil(maxHealthPoints / 2.0f);
            int visibleGameModeSlots = overflowingBars
                    ? visibleHealthSlots + OverflowingBarsCompat.getAbsorptionHeartSlots(absorptionPoints, visibleHealthSlots)
                    : visibleHealthSlots + Mth.ceil(absorptionPoints / 2.0f);
            finishRespawnRevealIfComplete(renderTime, visibleHealthSlots);
            finishGameModeTransitionIfComplete(renderTime, visibleGameModeSlots);
            if (healthHudVisible) {
                // Overlays drawn on top of the just-rendered hearts.
                PoisonBubbleRenderer.render(g, player);
                HeartRenderer.renderUnderwaterOverlays(g, player);

                // Blend and color are set again before the shine and wave draws, after the
                // overlays above.
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                g.setColor(1.0f, 1.0f, 1.0f, 1.0f);

                // The shine needs full health and an active shine window started earlier by
                // updateFullHealthShine.
                if (isAtFullHealth && isFullHealthShineActive(renderTime)) {
                    if (overflowingBars) {
                        renderOverflowingBarsFullHealthShine(
                                g,
                                startX,
                                startY,
                                maxHealthPoints,
                                vanillaRegenHeartIndex,
                                renderTime);
                    } else {
                        renderFullHealthShineRows(
                                g,
                                startX,
                                startY,
                                Mth.ceil(maxHealthPoints / 2.0f),
                                maxHealthPoints,
                                vanillaRegenHeartIndex,
                                renderTime);
                    }
                }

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
                                guiTicks);
                    } else {
                        // Without overflowing bars, the wave runs across all health and absorption
                        // hearts as one continuous sequence of rows.
                        int maxHealthHearts = Mth.ceil(maxHealthPoints / 2.0f);
                        int absorptionHearts = Mth.ceil(absorptionPoints / 2.0f);
                        renderRegenerationWaveRows(
                                g,
                                player,
                                startX,
                                startY,
                                maxHealthHearts + absorptionHearts,
                                guiTicks);
                    }
                }
                HeartRenderer.renderRainDrops(g, player);
                HeartRenderer.renderHotBathDirtyHearts(
                        g,
                        player,
                        startX,
                        startY,
                        currentHealth,
                        maxHealthPoints,
                        absorptionPoints);
                if (overflowingBars) {
                    int normalSlots = OverflowingBarsCompat.getNormalHeartSlots(maxHealthPoints);
                    int absorptionCapacity = OverflowingBarsCompat.getAbsorptionCapacityPoints(normalSlots);
                    // Row counts are drawn 2 pixels left of the hearts, and the absorption count
                    // sits one heart row above the health count.
                    OverflowingBarsCompat.drawHealthRowCount(g, startX - 2, startY, currentHealth);
                    OverflowingBarsCompat.drawAbsorptionRowCount(g, startX - 2, startY - HEART_SPACING_Y, absorptionPoints, absorptionCapacity);
                }
            }
            if (healthHudVisible) {
                FancyHealthBarCompat.renderEffects(
                        g,
                        player,
                        startX,
                        startY,
                        HEART_SPACING_Y,
                        vanillaRegenHeartIndex,
                        maxHp,
                        absorptionPoints,
                        whiteOutlineBlink);
            } else {
                // While only a transition is drawing, FancyHealthBar's damage tracking is cleared
                // instead of rendered.
                FancyHealthBarCompat.resetDamageTracking();
            }

            if (autoHudStackPosePushed) {
                g.pose().popPose();
            }

            // Complete the heart draw batch and restore the render state.
            g.flush();
            g.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
        } finally {
            if (hudlessPosePushed) {
                g.pose().popPose();
            }
            gnetumScope.close();
        }
    }

    /**
     * Runs after the vanilla experience bar has drawn, so the wave sits on top. It only runs in
     * game modes that show experience.
     */
    @SubscribeEvent
    public static void onRenderExperienceBar(RenderGuiLayerEvent.Post event) {
        if (!event.getName().equals(VanillaGuiLayers.EXPERIENCE_BAR)) return;

        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;

        if (player == null || mc.level == null || mc.gameMode == null) return;
        if (mc.options.hideGui) return;
        if (!mc.gameMode.hasExperience()) return;

        float renderTime = HeartAnimationClock.getTicks(mc);
        updateXpWave(player, renderTime);
        // A negative start means no wave is running.
        if (xpWaveStart < 0) return;

        GuiGraphics g = event.getGuiGraphics();

        int controllablePoseX = 0;
        int controllablePoseY = 0;
        if (ControllableCompat.isConsoleHotbarEnabled()) {
            controllablePoseX = Math.round(g.pose().last().pose().m30());
            controllablePoseY = Math.round(g.pose().last().pose().m31());
        }
        int barX = mc.getWindow().getGuiScaledWidth() / 2 - 91 - controllablePoseX;
        // 32 above the bottom plus 3 is vanilla's experience bar y position. Controllable and
        // Bedrock hotbar offsets are then applied, just as for the hearts.
        int barY = mc.getWindow().getGuiScaledHeight() - 32 + 3
                + ControllableCompat.getHudYOffset()
                + BedrockHotbarCompat.getHudYOffset()
                - controllablePoseY;

        XpWaveRenderer.render(g, barX, barY, renderTime, xpWaveStart);
    }

}
