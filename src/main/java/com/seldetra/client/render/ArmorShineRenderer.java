/*
 * Draws a timed shine that sweeps across the HUD armor bar after the player goes from fewer than
 * four filled armor slots to four, and slides the armor bar smoothly when its row changes. The
 * client tick handler runs a small state machine that records a start time on the animation clock
 * once the HUD has stayed free of screens for a few ticks. For the armor layer, a highest-priority
 * Pre handler sets the GUI's left height, computes the target row, eases toward it and translates
 * the pose. The Post handler, or a lowest-priority Pre handler when the layer is canceled or the
 * Overflowing Bars compat is loaded, undoes that translation and draws the shine. Static fields
 * carry this state between events, and the left height is reached by reflection that is resolved
 * once.
 */
package com.seldetra.client.render;

import com.seldetra.client.animation.HeartAnimationClock;
import com.seldetra.compat.BedrockHotbarCompat;
import com.seldetra.compat.OverflowingBarsCompat;
import com.seldetra.config.Config;
import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "seldetra", value = Dist.CLIENT)
public final class ArmorShineRenderer {

    /**
     * Ten icons of two points each, so the shine covers at most 20 armor points, matching the
     * clamp in renderArmorShine.
     */
    private static final int ARMOR_ICON_COUNT = 10;
    private static final int ARMOR_ICON_SIZE = 9;
    private static final int ARMOR_ICON_SPACING = 8;
    /**
     * Number of ticks the HUD must stay free of screens before the shine starts; the count goes
     * back to this value while any screen is open.
     */
    private static final int HUD_VISIBLE_DELAY_TICKS = 4;

    /**
     * A different player instance restarts tracking without triggering the shine.
     */
    private static Player trackedPlayer = null;
    /**
     * -1 means no count has been seen yet; the transition check in onClientTick ignores it.
     */
    private static int lastArmorPieceCount = -1;
    private static boolean waitingForVisibleHud = false;
    private static int visibleHudDelay = -1;
    /**
     * Animation-clock time at which the shine began; any negative value means no shine is pending
     * or running.
     */
    private static float shineStartGuiTick = -1.0F;

    /**
     * Rounded armor row top computed by the Pre handler for this frame; Integer.MIN_VALUE means
     * none was computed, so shine drawing falls back to its own formula.
     */
    private static int armorTopForCurrentFrame = Integer.MIN_VALUE;

    /**
     * At ARMOR_SHIFT_SPEED 1 a shift takes four animation ticks; the duration scales inversely
     * with the speed.
     */
    private static final float ARMOR_SHIFT_BASE_DURATION_TICKS = 4.0F;

    /**
     * Shift state is tied to a player and a level instance; a change in either snaps the bar
     * instead of animating it.
     */
    private static Player armorShiftTrackedPlayer = null;
    private static Object armorShiftTrackedLevel = null;
    /**
     * NaN marks the shift as uninitialised; getAnimatedArmorY snaps whenever any of these three is
     * not finite.
     */
    private static float armorShiftFromY = Float.NaN;
    private static float armorShiftTargetY = Float.NaN;
    private static float armorShiftStartTime = Float.NaN;
    /**
     * Translation pushed onto the pose by the Pre handler; restoreArmorShiftTranslation pops it
     * once and then zeroes it, so later calls do nothing.
     */
    private static float armorShiftAppliedOffset = 0.0F;

    private ArmorShineRenderer() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();

        // With no player, level or GUI, all state is dropped so the next world starts from
        // scratch.
        if (mc.player == null || mc.level == null || mc.gui == null) {
            resetAllState();
            return;
        }

        Player player = mc.player;
        int armorPieceCount = getArmorPieceCount(player);

        // A new player instance only records its count, so armor already worn when joining or
        // respawning never triggers the shine.
        if (trackedPlayer != player) {
            trackedPlayer = player;
            lastArmorPieceCount = armorPieceCount;
            waitingForVisibleHud = false;
            visibleHudDelay = -1;
            shineStartGuiTick = -1.0F;
            return;
        }

        // While the option is off the count still updates, so turning it on with full armor
        // already worn does not fire a shine.
        if (!Config.FULL_ARMOR_SHINE.get()) {
            lastArmorPieceCount = armorPieceCount;
            waitingForVisibleHud = false;
            visibleHudDelay = -1;
            shineStartGuiTick = -1.0F;
            return;
        }

        if (armorPieceCount < 4) {
            lastArmorPieceCount = armorPieceCount;
            waitingForVisibleHud = false;
            visibleHudDelay = -1;
            shineStartGuiTick = -1.0F;
            return;
        }

        // Only an upward step from a known count below four arms the wait; staying at four leaves
        // the pending wait as it is.
        if (lastArmorPieceCount >= 0 && lastArmorPieceCount < 4) {
            waitingForVisibleHud = true;
            visibleHudDelay = HUD_VISIBLE_DELAY_TICKS;
        }

        lastArmorPieceCount = armorPieceCount;

        if (!waitingForVisibleHud) {
            return;
        }

        // An open screen holds the delay at its full value. Example: closing the inventory after
        // equipping the last piece lets four ticks count the delay from 4 to 0, and the fifth tick
        // records the start time.
        if (mc.screen != null) {
            visibleHudDelay = HUD_VISIBLE_DELAY_TICKS;
            return;
        }

        if (visibleHudDelay > 0) {
            visibleHudDelay--;
            return;
        }

        // Uses the same clock that renderArmorShine reads, so age is measured in its units.
        shineStartGuiTick = HeartAnimationClock.getTicks(mc);
        waitingForVisibleHud = false;
        visibleHudDelay = -1;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void onRenderArmorPre(RenderGuiLayerEvent.Pre event) {
        if (!event.getName().equals(VanillaGuiLayers.ARMOR_LEVEL)) {
            return;
        }

        // Cleared first so that every early return leaves no stale row or offset for the later
        // handlers.
        armorTopForCurrentFrame = Integer.MIN_VALUE;
        armorShiftAppliedOffset = 0.0F;

        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;

        // Missing context also forgets the shift, so the next valid frame snaps to its target.
        if (player == null || mc.level == null || mc.gameMode == null) {
            resetArmorShiftState();
            return;
        }

        if (mc.options.hideGui || player.isSpectator()) {
            return;
        }

        if (mc.gameMode.getPlayerMode().isCreative()) {
            return;
        }

        // The left height before the armor is 39 plus 10 per rendered heart row: one row gives 49,
        // two rows give 59.
        int renderedHeartRows = getRenderedHeartRows(player);
        int requiredLeftHeightBeforeArmor = 39 + renderedHeartRows * 10;
        int screenHeight = mc.getWindow().getGuiScaledHeight();

        // The GUI's left height is set to the computed value rather than to whatever earlier
        // layers left, so the vanilla armor row lands at targetY.
        setGuiLeftHeight(mc, requiredLeftHeightBeforeArmor);

        // The Bedrock hotbar offset is applied only when the Overflowing Bars compat is absent.
        int bedrockArmorOffset = OverflowingBarsCompat.isLoaded()
                ? 0
                : BedrockHotbarCompat.getHudYOffset();

        // Example: a scaled height of 240 with one heart row and no offset gives a target row top
        // of 191.
        float targetY = screenHeight
                - requiredLeftHeightBeforeArmor
                + bedrockArmorOffset;

        float renderTime = HeartAnimationClock.getTicks(mc);
        float animatedY;

        // With no armor or the animation turned off, the state is snapped so a later shift starts
        // from the current row instead of an old one.
        if (player.getArmorValue() <= 0 || !Config.ARMOR_SHIFT_ANIMATION.get()) {
            snapArmorShiftState(player, mc.level, targetY, renderTime);
            animatedY = targetY;
        } else {
            animatedY = getAnimatedArmorY(player, mc.level, targetY, renderTime);
        }

        // The vanilla layer draws at targetY, so translating by the remaining distance makes the
        // icons appear at animatedY.
        armorTopForCurrentFrame = Math.round(animatedY);
        armorShiftAppliedOffset = animatedY - targetY;

        // Offsets this small are neither applied nor recorded, so the later undo matches exactly
        // what was applied.
        if (Math.abs(armorShiftAppliedOffset) > 0.001F) {
            event.getGuiGraphics().pose().translate(0.0F, armorShiftAppliedOffset, 0.0F);
        } else {
            armorShiftAppliedOffset = 0.0F;
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderArmorPost(RenderGuiLayerEvent.Post event) {
        if (!event.getName().equals(VanillaGuiLayers.ARMOR_LEVEL)) {
            return;
        }

        // The translation is undone before the shine is drawn; the shine places itself with
        // armorTopForCurrentFrame instead.
        restoreArmorShiftTranslation(event.getGuiGraphics());

        // With the compat loaded, the shine has already been drawn by the lowest-priority Pre
        // handler.
        if (OverflowingBarsCompat.isLoaded()) {
            return;
        }

        renderArmorShine(event.getGuiGraphics(), armorTopForCurrentFrame);
    }

    /**
     * Pre handler at LOWEST that also receives canceled events. With the Overflowing Bars compat
     * loaded, the shine and the undo of the armor shift translation happen here instead of in the
     * Post handler. Without it, a canceled layer gets no Post event, so only its translation is
     * undone here.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onRenderArmorAfterOverflowingBars(RenderGuiLayerEvent.Pre event) {
        if (!event.getName().equals(VanillaGuiLayers.ARMOR_LEVEL)) {
            return;
        }

        // Because the restore zeroes the offset, calling it here and again from Post cannot undo
        // the translation twice.
        if (!OverflowingBarsCompat.isLoaded()) {
            if (event.isCanceled()) {
                restoreArmorShiftTranslation(event.getGuiGraphics());
            }
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;

        if (player == null || mc.gui == null || mc.gameMode == null
                || mc.options.hideGui || player.isSpectator()
                || mc.gameMode.getPlayerMode().isCreative()) {
            return;
        }

        int currentLeftHeight = getGuiLeftHeight(mc);
        int startY;

        // Left height is read back after earlier handlers ran: a scaled height of 240 and a left
        // height of 59 give 191. A row computed by the shift Pre handler still takes precedence
        // when present.
        if (currentLeftHeight != Integer.MIN_VALUE) {
            startY = mc.getWindow().getGuiScaledHeight() - currentLeftHeight + 10;
        } else {
            startY = armorTopForCurrentFrame;
        }

        if (armorTopForCurrentFrame != Integer.MIN_VALUE) {
            startY = armorTopForCurrentFrame;
        }

        renderArmorShine(event.getGuiGraphics(), startY);
        // Undoing here rather than only in Post also covers canceled layers, which get no Post
        // event.
        restoreArmorShiftTranslation(event.getGuiGraphics());
    }

    /**
     * Draws one frame of the sweep from shineStartGuiTick and clears it once it has run its
     * duration or the full set is gone; a requestedStartY of Integer.MIN_VALUE makes it compute
     * the row itself.
     */
    private static void renderArmorShine(GuiGraphics g, int requestedStartY) {
        if (!Config.FULL_ARMOR_SHINE.get()) {
            return;
        }

        if (shineStartGuiTick < 0.0F) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;

        // Losing context cancels a pending shine instead of deferring it.
        if (player == null || mc.level == null || mc.gameMode == null || mc.gui == null) {
            shineStartGuiTick = -1.0F;
            return;
        }

        // Hidden HUD, open screen, spectator and creative only skip drawing; the clock keeps
        // running, so the shine can expire unseen.
        if (mc.options.hideGui || mc.screen != null || player.isSpectator()) {
            return;
        }

        if (mc.gameMode.getPlayerMode().isCreative()) {
            return;
        }

        // Removing any piece during the sweep cancels it.
        if (!hasCompleteArmorSet(player)) {
            shineStartGuiTick = -1.0F;
            return;
        }

        float renderTime = HeartAnimationClock.getTicks(mc);
        // Duration is at least one tick, so age / duration never divides by zero.
        float duration = Math.max(1.0F, Config.FULL_ARMOR_SHINE_DURATION.get().floatValue());
        float age = renderTime - shineStartGuiTick;

        // A clock reading below the recorded start skips this frame but keeps the start.
        if (age < 0.0F) {
            return;
        }

        if (age > duration) {
            shineStartGuiTick = -1.0F;
            return;
        }

        // Example: 7 points give three full icons and a half icon at index 3.
        int armorPoints = Mth.clamp(player.getArmorValue(), 0, 20);

        if (armorPoints <= 0) {
            return;
        }

        int fullIcons = armorPoints / 2;
        boolean hasHalfIcon = armorPoints % 2 == 1;

        // The bar starts 91 pixels left of the horizontal centre.
        int startX = mc.getWindow().getGuiScaledWidth() / 2 - 91;
        int startY = requestedStartY;

        // Fallback row uses the same formula as the Pre handler.
        if (startY == Integer.MIN_VALUE) {
            int renderedHeartRows = getRenderedHeartRows(player);

            startY = mc.getWindow().getGuiScaledHeight()
                    - (39 + renderedHeartRows * 10)
                    + (OverflowingBarsCompat.isLoaded()
                    ? 0
                    : BedrockHotbarCompat.getHudYOffset());
        }

        float progress = smoother01(age / duration);

        // Alpha ramps in over the first 4 ticks and out over the last 7. Example: duration 20 and
        // age 2 give fadeIn smoother01(0.5) = 0.5 and fadeOut 1, so alpha is half the configured
        // strength.
        float fadeIn = smoother01(age / 4.0F);

        // Zanikanie jest kilkuklatkowe i nie tnie błysku od razu.
        float fadeOut = smoother01((duration - age) / 7.0F);

        float strength = Config.FULL_ARMOR_SHINE_STRENGTH.get().floatValue();

        float alpha = fadeIn * fadeOut * strength;

        if (alpha <= 0.010F) {
            return;
        }

        // The wave centre runs from 18 pixels left of the 81-pixel bar to 18 past its right end:
        // progress 0 gives -18, 0.5 gives 40.5, and 1 gives 99.
        int barWidth = 81;
        float waveWidth = 18.0F;
        float globalWaveX = -waveWidth + progress * (barWidth + waveWidth * 2.0F);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // Shader colour is reset to white so that fill's per-pixel colour and alpha are not
        // tinted.
        g.setColor(1.0F, 1.0F, 1.0F, 1.0F);

        for (int icon = 0; icon < ARMOR_ICON_COUNT; icon++) {
            boolean fullIcon = icon < fullIcons;
            boolean halfIcon = hasHalfIcon && icon == fullIcons;

            if (!fullIcon && !halfIcon) {
                continue;
            }

            int iconX = startX + icon * ARMOR_ICON_SPACING;
            // Each icon sees the wave relative to its own left edge; at globalWaveX 40.5 the icon
            // at index 4 sees 8.5.
            float localWaveX = globalWaveX - icon * ARMOR_ICON_SPACING;

            drawSilverShine(g, iconX, startY, localWaveX, alpha, halfIcon);
        }

        // Pending fills are flushed while blending is still enabled, then the blend state and
        // colour are restored for later layers.
        g.flush();
        g.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /**
     * Counts the four armor slots holding any non-empty stack; isArmorPiece does not look at the
     * item type, so anything in a slot counts.
     */
    private static int getArmorPieceCount(Player player) {
        int count = 0;

        if (isArmorPiece(player.getItemBySlot(EquipmentSlot.HEAD))) {
            count++;
        }

        if (isArmorPiece(player.getItemBySlot(EquipmentSlot.CHEST))) {
            count++;
        }

        if (isArmorPiece(player.getItemBySlot(EquipmentSlot.LEGS))) {
            count++;
        }

        if (isArmorPiece(player.getItemBySlot(EquipmentSlot.FEET))) {
            count++;
        }

        return count;
    }

    private static boolean hasCompleteArmorSet(Player player) {
        return getArmorPieceCount(player) == 4;
    }

    private static boolean isArmorPiece(ItemStack stack) {
        return !stack.isEmpty();
    }

    /**
     * Two passes per icon: a broad tint scaled by how close the wave is to the icon centre, then
     * the narrow diagonal streak.
     */
    private static void drawSilverShine(
            GuiGraphics g,
            int armorX,
            int armorY,
            float localWaveX,
            float alpha,
            boolean halfIcon
    ) {
        float brightness = getBrightness(localWaveX);

        // Only the tint pass is skipped when near zero; the streak still draws because its own
        // alpha comes from globalAlpha.
        if (brightness > 0.010F) {
            drawDepthBrightness(g, armorX, armorY, brightness * alpha, halfIcon);
        }

        drawMovingShine(g, armorX, armorY, localWaveX, brightness, alpha, halfIcon);
    }

    /**
     * Peaks when the wave sits at local x 4 and falls to zero 7 pixels away, eased with smoothstep
     * and capped at 0.46. Example: localWaveX 7.5 gives distance 3.5, linear 0.5, eased 0.5 and a
     * result of 0.23.
     */
    private static float getBrightness(float localWaveX) {
        float distance = Math.abs(localWaveX - 4.0F);
        float brightness = 1.0F - distance / 7.0F;

        brightness = Mth.clamp(brightness, 0.0F, 1.0F);
        brightness = brightness * brightness * (3.0F - 2.0F * brightness);

        return brightness * 0.46F;
    }

    private static void drawDepthBrightness(
            GuiGraphics g,
            int armorX,
            int armorY,
            float brightness,
            boolean halfIcon
    ) {
        for (int localY = 1; localY <= 7; localY++) {
            for (int localX = 1; localX <= 7; localX++) {
                // Half icons keep only columns 1 to 4.
                if (halfIcon && localX > 4) {
                    continue;
                }

                if (!isInsideArmorFill(localX, localY)) {
                    continue;
                }

                // Weight falls off from column 4: column 1 or 7 gives 1 - 3/5 = 0.4, clamped up to
                // 0.42. The final alpha is capped at 0.62.
                float distance = Math.abs(localX - 4.0F);
                float weight = Mth.clamp(1.0F - distance / 5.0F, 0.42F, 1.0F);

                px(
                        g,
                        armorX + localX,
                        armorY + localY,
                        applyAlpha(0xD2E5F2, Mth.clamp(brightness * weight, 0.0F, 0.62F))
                );
            }
        }
    }

    private static void drawMovingShine(
            GuiGraphics g,
            int armorX,
            int armorY,
            float localWaveX,
            float brightness,
            float globalAlpha,
            boolean halfIcon
    ) {
        // The streak is up to 1.644 times stronger when the wave is centred, since brightness
        // peaks at 0.46.
        float centerBoost = 1.0F + brightness * 1.4F;

        for (int localY = 1; localY <= 7; localY++) {
            // The streak leans right by 0.65 pixels per row going down, and its fractional
            // position is split across two columns. Example: localWaveX 2 at row 3 gives 3.95, so
            // column 3 gets 5% and column 4 gets 95% of the alpha.
            float exactCenter = localWaveX + localY * 0.65F;
            int leftCenter = Mth.floor(exactCenter);
            float fraction = exactCenter - leftCenter;

            drawShineRow(
                    g,
                    armorX,
                    armorY,
                    leftCenter,
                    localY,
                    globalAlpha * centerBoost * (1.0F - fraction),
                    halfIcon
            );

            drawShineRow(
                    g,
                    armorX,
                    armorY,
                    leftCenter + 1,
                    localY,
                    globalAlpha * centerBoost * fraction,
                    halfIcon
            );
        }
    }

    private static void drawShineRow(
            GuiGraphics g,
            int armorX,
            int armorY,
            int centerX,
            int localY,
            float alpha,
            boolean halfIcon
    ) {
        if (alpha <= 0.003F) {
            return;
        }

        // Rows 1–2 and 3–5 draw a three-pixel band around the centre with different weights; rows
        // 6–7 draw only the centre and its right neighbour.
        if (localY <= 2) {
            drawShinePixel(g, armorX, armorY, centerX - 1, localY, 0xADC5D7, alpha * 0.20F, halfIcon);
            drawShinePixel(g, armorX, armorY, centerX, localY, 0xF1FAFF, alpha * 0.78F, halfIcon);
            drawShinePixel(g, armorX, armorY, centerX + 1, localY, 0xD0E1ED, alpha * 0.28F, halfIcon);
            return;
        }

        if (localY <= 5) {
            drawShinePixel(g, armorX, armorY, centerX - 1, localY, 0x9DB8CC, alpha * 0.16F, halfIcon);
            drawShinePixel(g, armorX, armorY, centerX, localY, 0xF5FCFF, alpha * 0.88F, halfIcon);
            drawShinePixel(g, armorX, armorY, centerX + 1, localY, 0xD3E4EF, alpha * 0.34F, halfIcon);
            return;
        }

        drawShinePixel(g, armorX, armorY, centerX, localY, 0xE1EDF5, alpha * 0.46F, halfIcon);
        drawShinePixel(g, armorX, armorY, centerX + 1, localY, 0xACC4D5, alpha * 0.15F, halfIcon);
    }

    private static void drawShinePixel(
            GuiGraphics g,
            int armorX,
            int armorY,
            int localX,
            int localY,
            int color,
            float alpha,
            boolean halfIcon
    ) {
        // The half-icon cut and the fill mask are applied per pixel, so a streak can be partly
        // clipped; alpha is capped at 0.95.
        if (halfIcon && localX > 4) {
            return;
        }

        if (!isInsideArmorFill(localX, localY)) {
            return;
        }

        px(g, armorX + localX, armorY + localY, applyAlpha(color, Mth.clamp(alpha, 0.0F, 0.95F)));
    }

    /**
     * Mask of interior pixels on the icon's local 1..7 grid: row 1 has four, row 2 six, row 3
     * seven and rows 4–7 five each; any other row is excluded.
     */
    private static boolean isInsideArmorFill(int x, int y) {
        return switch (y) {
            case 1 -> x == 1 || x == 2 || x == 6 || x == 7;
            case 2 -> (x >= 1 && x <= 3) || (x >= 5 && x <= 7);
            case 3 -> x >= 1 && x <= 7;
            case 4, 5, 6, 7 -> x >= 2 && x <= 6;
            default -> false;
        };
    }

    /**
     * Snaps when the player or level instance changed or the state is uninitialised. Otherwise it
     * samples the current position, and a target that moved by more than 0.001 starts a new ease
     * from that sampled position, so a change of target mid-shift continues without a jump.
     */
    private static float getAnimatedArmorY(Player player, Object level, float targetY, float renderTime) {
        if (armorShiftTrackedPlayer != player
                || armorShiftTrackedLevel != level
                || !Float.isFinite(armorShiftFromY)
                || !Float.isFinite(armorShiftTargetY)
                || !Float.isFinite(armorShiftStartTime)) {
            snapArmorShiftState(player, level, targetY, renderTime);
            return targetY;
        }

        float currentY = sampleArmorShiftY(renderTime);

        if (Math.abs(targetY - armorShiftTargetY) > 0.001F) {
            armorShiftFromY = currentY;
            armorShiftTargetY = targetY;
            armorShiftStartTime = renderTime;
            return currentY;
        }

        return currentY;
    }

    private static float sampleArmorShiftY(float renderTime) {
        if (Math.abs(armorShiftTargetY - armorShiftFromY) <= 0.001F) {
            return armorShiftTargetY;
        }

        // Duration is 4 / speed ticks, at least 1: speed 2 gives 2 ticks and speed 0.5 gives 8.
        // Speed is floored at 0.01, so it never divides by zero or goes negative.
        float speed = Math.max(0.01F, Config.ARMOR_SHIFT_SPEED.get().floatValue());
        float durationTicks = Math.max(1.0F, ARMOR_SHIFT_BASE_DURATION_TICKS / speed);
        float progress = Mth.clamp((renderTime - armorShiftStartTime) / durationTicks, 0.0F, 1.0F);
        float eased = smoother01(progress);
        float value = Mth.lerp(eased, armorShiftFromY, armorShiftTargetY);

        // Once finished, the start position is set to the target so later samples return early.
        if (progress >= 1.0F) {
            armorShiftFromY = armorShiftTargetY;
            return armorShiftTargetY;
        }

        return value;
    }

    private static void snapArmorShiftState(Player player, Object level, float targetY, float renderTime) {
        armorShiftTrackedPlayer = player;
        armorShiftTrackedLevel = level;
        armorShiftFromY = targetY;
        armorShiftTargetY = targetY;
        armorShiftStartTime = renderTime;
    }

    private static void restoreArmorShiftTranslation(GuiGraphics graphics) {
        if (Math.abs(armorShiftAppliedOffset) > 0.001F) {
            graphics.pose().translate(0.0F, -armorShiftAppliedOffset, 0.0F);
        }

        armorShiftAppliedOffset = 0.0F;
    }

    private static void resetArmorShiftState() {
        armorShiftTrackedPlayer = null;
        armorShiftTrackedLevel = null;
        armorShiftFromY = Float.NaN;
        armorShiftTargetY = Float.NaN;
        armorShiftStartTime = Float.NaN;
        armorShiftAppliedOffset = 0.0F;
    }

    /**
     * Example without the compat: max health 20 and 4 absorption give 10 + 2 = 12 heart slots, so
     * two rows. This path reports at least one row, even with zero health.
     */
    private static int getRenderedHeartRows(Player player) {
        int maxHealthPoints = Mth.ceil(player.getMaxHealth());
        // Absorption counts only when EFFECT_SUPPORT is enabled.
        int absorptionPoints = Config.EFFECT_SUPPORT.get()
                ? Mth.ceil(player.getAbsorptionAmount())
                : 0;

        if (OverflowingBarsCompat.isLoaded()) {
            return OverflowingBarsCompat.getRenderedRows(maxHealthPoints, absorptionPoints);
        }

        int maxHealthHearts = Mth.ceil(maxHealthPoints / 2.0F);
        int absorptionHearts = Mth.ceil(absorptionPoints / 2.0F);

        int totalHeartSlots = Math.max(1, maxHealthHearts + absorptionHearts);

        return Math.max(1, Mth.ceil(totalHeartSlots / 10.0F));
    }

    /**
     * Reflection handles are looked up once. A failing call clears them, so later calls fall
     * through to the next access path.
     */
    private static boolean guiHeightReflectionResolved = false;
    private static Object clientAbstractionsInstance = null;
    private static Method getGuiLeftHeightMethod = null;
    private static Method addGuiLeftHeightMethod = null;
    private static Field directLeftHeightField = null;

    private static int getGuiLeftHeight(Minecraft mc) {
        if (mc == null || mc.gui == null) {
            return Integer.MIN_VALUE;
        }

        resolveGuiHeightAccess(mc);

        if (clientAbstractionsInstance != null && getGuiLeftHeightMethod != null) {
            try {
                return (int) getGuiLeftHeightMethod.invoke(clientAbstractionsInstance, mc.gui);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                clientAbstractionsInstance = null;
                getGuiLeftHeightMethod = null;
                addGuiLeftHeightMethod = null;
            }
        }

        if (directLeftHeightField != null) {
            try {
                return directLeftHeightField.getInt(mc.gui);
            } catch (IllegalAccessException | RuntimeException ignored) {
                directLeftHeightField = null;
            }
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Lets other classes force the left height through the same access paths.
     */
    public static void setGuiLeftHeightForCompat(Minecraft mc, int targetHeight) {
        setGuiLeftHeight(mc, targetHeight);
    }

    private static void setGuiLeftHeight(Minecraft mc, int targetHeight) {
        if (mc == null || mc.gui == null) {
            return;
        }

        resolveGuiHeightAccess(mc);

        // The abstraction only offers an add, so the difference is added: a current height of 49
        // and a target of 59 add 10.
        if (clientAbstractionsInstance != null && getGuiLeftHeightMethod != null && addGuiLeftHeightMethod != null) {
            try {
                int current = (int) getGuiLeftHeightMethod.invoke(clientAbstractionsInstance, mc.gui);
                addGuiLeftHeightMethod.invoke(clientAbstractionsInstance, mc.gui, targetHeight - current);
                return;
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                clientAbstractionsInstance = null;
                getGuiLeftHeightMethod = null;
                addGuiLeftHeightMethod = null;
            }
        }

        if (directLeftHeightField != null) {
            try {
                directLeftHeightField.setInt(mc.gui, targetHeight);
            } catch (IllegalAccessException | RuntimeException ignored) {
                directLeftHeightField = null;
            }
        }
    }

    /**
     * Prefers an abstraction class found by name, caching its static INSTANCE and its get and add
     * methods that take the Gui. The field fallback is searched only when that instance could not
     * be obtained, walking up from the runtime Gui class to the first declared field named
     * leftHeight.
     */
    private static void resolveGuiHeightAccess(Minecraft mc) {
        if (guiHeightReflectionResolved) {
            return;
        }

        // Marked resolved before trying, so a failed lookup is not repeated every frame.
        guiHeightReflectionResolved = true;

        try {
            Class<?> abstractionsClass = Class.forName("fuzs.puzzleslib.api.client.core.v1.ClientAbstractions");
            Field instanceField = abstractionsClass.getField("INSTANCE");
            clientAbstractionsInstance = instanceField.get(null);

            getGuiLeftHeightMethod = abstractionsClass.getMethod("getGuiLeftHeight", Gui.class);
            addGuiLeftHeightMethod = abstractionsClass.getMethod("addGuiLeftHeight", Gui.class, int.class);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            clientAbstractionsInstance = null;
            getGuiLeftHeightMethod = null;
            addGuiLeftHeightMethod = null;
        }

        if (clientAbstractionsInstance == null) {
            Class<?> type = mc.gui.getClass();

            while (type != null && directLeftHeightField == null) {
                try {
                    directLeftHeightField = type.getDeclaredField("leftHeight");
                    directLeftHeightField.setAccessible(true);
                } catch (NoSuchFieldException ignored) {
                    type = type.getSuperclass();
                }
            }
        }
    }

    /**
     * Smootherstep 6t^5 - 15t^4 + 10t^3 on a clamped input: 0 maps to 0, 0.5 to 0.5 and 1 to 1,
     * with zero slope at both ends.
     */
    private static float smoother01(float value) {
        value = Mth.clamp(value, 0.0F, 1.0F);
        return value * value * value * (value * (value * 6.0F - 15.0F) + 10.0F);
    }

    /**
     * Replaces the top byte with alpha times 255, truncated: 0.5 gives 127 in bits 24–31. The
     * alpha byte of the input colour is discarded.
     */
    private static int applyAlpha(int color, float alpha) {
        int a = Mth.clamp((int) (Mth.clamp(alpha, 0.0F, 1.0F) * 255.0F), 0, 255);
        return (a << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Draws a single pixel as a 1x1 fill.
     */
    private static void px(GuiGraphics g, int x, int y, int color) {
        g.fill(x, y, x + 1, y + 1, color);
    }

    /**
     * The tick handler calls this when the player, level or GUI is missing; it is public so other
     * classes can clear the state as well.
     */
    public static void resetAllState() {
        trackedPlayer = null;
        lastArmorPieceCount = -1;
        waitingForVisibleHud = false;
        visibleHudDelay = -1;
        shineStartGuiTick = -1.0F;
        armorTopForCurrentFrame = Integer.MIN_VALUE;
        resetArmorShiftState();
    }
}
