/*
 * Draws a semi-transparent dirt texture over some of the player's filled heart slots, scaled by
 * the HotBath dirtiness value. renderHotBathDirtyHearts builds candidate slots (laid out
 * differently when Overflowing Bars is loaded) and ranks them by a fixed per-index hash. It then
 * marks as many as the budget for the debounced dirt stage allows, and eases each slot's alpha
 * toward its target. Static state is shared across calls: a per-slot alpha map with the last fade
 * time, and the stage debounce fields. Both are keyed to a player UUID, and reset clears them
 * together.
 */
package com.seldetra.client.render;

import com.seldetra.client.animation.HeartAnimationClock;
import com.seldetra.client.hud.HeartHud;
import com.seldetra.compat.HotBathCompat;
import com.seldetra.compat.OverflowingBarsCompat;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

public final class HotBathDirtRenderer {

    private static final int HOT_BATH_DIRT_FRAME_COUNT = 3;
    private static final int HOT_BATH_DIRT_FRAME_SIZE = 36;
    private static final ResourceLocation HOT_BATH_DIRT_OVERLAY = ResourceLocation.fromNamespaceAndPath("seldetra", "textures/gui/hotbath_dirty_overlay.png");
    /**
     * The three frames sit side by side, so the sheet is 108 by 36 pixels.
     */
    private static final int HOT_BATH_DIRT_TEXTURE_WIDTH = HOT_BATH_DIRT_FRAME_COUNT * HOT_BATH_DIRT_FRAME_SIZE;
    private static final int HOT_BATH_DIRT_TEXTURE_HEIGHT = HOT_BATH_DIRT_FRAME_SIZE;
    /**
     * Stage 1 begins at dirtiness 0.30, and each further 0.05 adds a stage up to 15, which is
     * reached at 0.30 + 14 * 0.05 = 1.00.
     */
    private static final float HOT_BATH_DIRT_START = 0.30F;
    private static final float HOT_BATH_DIRT_STAGE_STEP = 0.05F;
    private static final int HOT_BATH_DIRT_STAGE_COUNT = 15;
    /**
     * Dirty hearts ramp linearly from 0.65 opacity at dirtiness 0.30 to full opacity at 0.75.
     */
    private static final float HOT_BATH_DIRT_MIN_OPACITY = 0.65F;
    private static final float HOT_BATH_DIRT_FULL_OPACITY_AT = 0.75F;
    /**
     * Alpha moves by 1/10 per elapsed tick, so a full fade in or out takes 10 ticks.
     */
    private static final float HOT_BATH_DIRT_FADE_TICKS = 10.0F;
    /**
     * A changed stage must hold for 20 game ticks before it replaces the stable stage.
     */
    private static final long HOT_BATH_DIRT_STAGE_CONFIRM_TICKS = 20;
    /**
     * Current alpha keyed by physical heart index; entries are removed once alpha is near zero or
     * the slot stops being a candidate.
     */
    private static final Map<Integer, Float> HOT_BATH_DIRT_SLOT_ALPHA = new HashMap<>();
    private static UUID hotBathDirtFadePlayerId = null;
    private static float hotBathDirtLastFadeTime = Float.NaN;
    private static UUID hotBathDirtStagePlayerId = null;
    private static int hotBathStableDirtStage = 0;
    /**
     * -1 and Long.MIN_VALUE together mean no stage change is pending.
     */
    private static int hotBathPendingDirtStage = -1;
    private static long hotBathPendingDirtStageSince = Long.MIN_VALUE;

    /**
     * After this, the next render adopts its stage at once and starts every slot from zero alpha.
     */
    static void reset() {
        HOT_BATH_DIRT_SLOT_ALPHA.clear();
        hotBathDirtStagePlayerId = null;
        hotBathStableDirtStage = 0;
        hotBathPendingDirtStage = -1;
        hotBathPendingDirtStageSince = Long.MIN_VALUE;
        hotBathDirtFadePlayerId = null;
        hotBathDirtLastFadeTime = Float.NaN;
    }


    /**
     * Each candidate is an int[] of {x, y, physical heart index, 1 if absorption else 0}.
     */
    public static void renderHotBathDirtyHearts(GuiGraphics g, Player player, int startX, int startY, int currentHealth, int maxHealthPoints, int absorptionPoints) {
        if (player == null)
            return;

        float dirtiness = HotBathCompat.getDirtiness(player);
        int dirtStage = getStableHotBathDirtStage(player, dirtiness);

        // Important: candidates keep their physical heart index. When Overflowing Bars is loaded, the candidate
        // can be a full heart-sized absorption overlay rather than literally one of the ten vanilla heart slots.
        List<int[]> dirtCandidates = new ArrayList<>();

        if (OverflowingBarsCompat.isLoaded()) {
            int normalSlots = OverflowingBarsCompat.getNormalHeartSlots(maxHealthPoints);
            int absorptionSlots = OverflowingBarsCompat.getAbsorptionHeartSlots(absorptionPoints, normalSlots);
            int absorptionCapacity = OverflowingBarsCompat.getAbsorptionCapacityPoints(normalSlots);
            // Health is clamped to 0..20 and slots to normalSlots, so only the top layer's visible
            // hearts are candidates.
            int visibleHealthPoints = Math.min(Math.max(0, currentHealth), 20);
            int filledHealthSlots = Math.min(normalSlots, Mth.ceil(visibleHealthPoints / 2.0F));
            int visibleAbsorptionPoints = Math.min(Math.max(0, absorptionPoints), Math.max(0, absorptionCapacity));
            int filledAbsorptionSlots = Math.min(absorptionSlots, Mth.ceil(visibleAbsorptionPoints / 2.0F));

            // Overflowing Bars health slots are drawn on the same top row as vanilla hearts,
            // up to 10 total. Absorption slots past that wrap upward and are also eligible.
            for (int i = 0; i < filledHealthSlots; i++) {
                // When the point count is odd, the slot holding the top layer's last point is a half
                // heart and gets no dirt (at 25 health, slot 2).
                boolean blinkingHalfHeart = i * 2 + 1 == OverflowingBarsCompat.getLayerRemainder(currentHealth, 20) && (currentHealth & 1) == 1;
                if (!blinkingHalfHeart)
                    dirtCandidates.add(new int[]{startX + i * 8, startY, i, 0});
            }

            for (int j = 0; j < filledAbsorptionSlots; j++) {
                // With odd absorption the last filled absorption slot is a half heart and is
                // skipped.
                boolean blinkingHalfHeart = j == filledAbsorptionSlots - 1 && (absorptionPoints & 1) == 1;
                if (!blinkingHalfHeart) {
                    int physicalIndex = normalSlots + j;
                    // Ten slots per row, rows stacked upward: index 13 gives row 1, col 3, drawn
                    // 24 px right of and 10 px above the start.
                    int row = physicalIndex / 10;
                    int col = physicalIndex % 10;
                    dirtCandidates.add(new int[]{startX + col * 8, startY - row * 10, physicalIndex, 1});
                }
            }
        } else {
            int maxHealthHearts = Mth.ceil(maxHealthPoints / 2.0F);
            int filledHealthHearts = Math.min(maxHealthHearts, Mth.ceil(Math.max(0, currentHealth) / 2.0F));
            int filledAbsorptionHearts = Mth.ceil(Math.max(0, absorptionPoints) / 2.0F);

            for (int i = 0; i < filledHealthHearts; i++) {
                // With odd health the last filled heart is a half heart, e.g. health 7 gives 4
                // filled hearts and index 3 is skipped.
                boolean blinkingHalfHeart = i == filledHealthHearts - 1 && (currentHealth & 1) == 1;
                if (!blinkingHalfHeart) {
                    int row = i / 10;
                    int col = i % 10;
                    dirtCandidates.add(new int[]{startX + col * 8, startY - row * 10, i, 0});
                }
            }

            for (int j = 0; j < filledAbsorptionHearts; j++) {
                boolean blinkingHalfHeart = j == filledAbsorptionHearts - 1 && (absorptionPoints & 1) == 1;
                if (!blinkingHalfHeart) {
                    // Absorption hearts continue after every health container, so they never share
                    // an index with a health heart.
                    int physicalIndex = maxHealthHearts + j;
                    int row = physicalIndex / 10;
                    int col = physicalIndex % 10;
                    dirtCandidates.add(new int[]{startX + col * 8, startY - row * 10, physicalIndex, 1});
                }
            }
        }

        float renderTime = HeartAnimationClock.getTicks(Minecraft.getInstance());
        UUID playerId = player.getUUID();
        // A different player drops all slot alphas and restarts the fade clock at now, so the
        // first frame has zero delta.
        if (!playerId.equals(hotBathDirtFadePlayerId)) {
            HOT_BATH_DIRT_SLOT_ALPHA.clear();
            hotBathDirtFadePlayerId = playerId;
            hotBathDirtLastFadeTime = renderTime;
        }

        // NaN after reset gives zero delta; the 0..2 clamp caps the step after a pause and ignores
        // a clock that runs backwards.
        float deltaTicks = Float.isNaN(hotBathDirtLastFadeTime) ? 0.0F : Mth.clamp(renderTime - hotBathDirtLastFadeTime, 0.0F, 2.0F);
        hotBathDirtLastFadeTime = renderTime;
        float fadeStep = deltaTicks / HOT_BATH_DIRT_FADE_TICKS;

        // With no filled hearts every alpha is forgotten, so hearts that come back fade in from
        // zero.
        if (dirtCandidates.isEmpty()) {
            HOT_BATH_DIRT_SLOT_ALPHA.clear();
            return;
        }

        // Sort using a stable per-heart-index hash. This keeps the dirtiest positions consistent
        // without making the assignment totally random every frame.
        dirtCandidates.sort((a, b) -> {
            // Ties fall back to the index, so the order is total and the same slots win every
            // frame.
            int scoreCompare = Integer.compare(getHotBathStableSlotScore(a[2]), getHotBathStableSlotScore(b[2]));
            return scoreCompare != 0 ? scoreCompare : Integer.compare(a[2], b[2]);
        });

        // The budget never exceeds the candidate count, so the first dirtyHeartBudget sorted
        // entries are the dirty targets.
        int dirtyHeartBudget = dirtStage <= 0 ? 0 : getHotBathDirtyHeartBudget(dirtStage, dirtCandidates.size());
        Set<Integer> dirtyTargets = new HashSet<>();
        for (int i = 0; i < dirtyHeartBudget; i++)
            dirtyTargets.add(dirtCandidates.get(i)[2]);

        Set<Integer> visibleSlots = new HashSet<>();
        for (int[] slot : dirtCandidates) {
            int physicalIndex = slot[2];
            visibleSlots.add(physicalIndex);

            boolean shouldBeDirty = dirtyTargets.contains(physicalIndex);
            float currentAlpha = HOT_BATH_DIRT_SLOT_ALPHA.getOrDefault(physicalIndex, 0F);

            float targetAlpha;
            if (shouldBeDirty) {
                // E.g. dirtiness 0.525 gives progress 0.5 and target 0.65 + 0.35 * 0.5 = 0.825.
                float opacityProgress = (dirtiness - HOT_BATH_DIRT_START) / (HOT_BATH_DIRT_FULL_OPACITY_AT - HOT_BATH_DIRT_START);
                targetAlpha = Mth.clamp(HOT_BATH_DIRT_MIN_OPACITY + (1.0F - HOT_BATH_DIRT_MIN_OPACITY) * opacityProgress, HOT_BATH_DIRT_MIN_OPACITY, 1.0F);
            } else {
                targetAlpha = 0.0F;
            }

            // Steps linearly toward the target by fadeStep without overshooting it.
            float alpha = currentAlpha < targetAlpha
                    ? Math.min(targetAlpha, currentAlpha + fadeStep)
                    : Math.max(targetAlpha, currentAlpha - fadeStep);

            // Alpha at or below 0.001 counts as gone and its entry is removed instead of stored.
            if (alpha > 0.001F) {
                HOT_BATH_DIRT_SLOT_ALPHA.put(physicalIndex, alpha);
                boolean absorptionSlot = slot[3] == 1;
                float heartAppearance = HeartHud.getHotBathOverlayAppearance(physicalIndex, absorptionSlot, renderTime);
                float renderAlpha = alpha * heartAppearance;

                if (renderAlpha > 0.001F) {
                    // Below 0.999 the heart is mid-transition, so the overlay is drawn under the
                    // same transform and the pose is popped after drawing.
                    boolean transformActive = heartAppearance < 0.999F;
                    if (transformActive)
                        HeartHud.pushRespawnHeartAppearance(g, slot[0], slot[1], heartAppearance);

                    drawHotBathDirtTexture(g, slot[0], slot[1], physicalIndex, renderAlpha);

                    if (transformActive)
                        g.pose().popPose();
                }
            } else {
                HOT_BATH_DIRT_SLOT_ALPHA.remove(physicalIndex);
            }
        }

        // Slots no longer drawn lose their alpha so they fade in from zero if they return.
        HOT_BATH_DIRT_SLOT_ALPHA.keySet().removeIf(slotIndex -> !visibleSlots.contains(slotIndex));
    }

    private static int getStableHotBathDirtStage(Player player, float dirtiness) {
        // E.g. 0.42 gives floor((0.12 + 0.0001) / 0.05) = 2, so stage 3; the 0.0001 keeps exact
        // boundaries such as 0.35 from rounding down a stage.
        int targetStage = dirtiness < HOT_BATH_DIRT_START
                ? 0
                : Mth.clamp(1 + Mth.floor((dirtiness - HOT_BATH_DIRT_START + 0.0001F) / HOT_BATH_DIRT_STAGE_STEP), 1, HOT_BATH_DIRT_STAGE_COUNT);

        UUID playerId = player.getUUID();
        // Uses level game time when a level exists, otherwise the player's tick count.
        long gameTime = player.level() != null ? player.level().getGameTime() : player.tickCount;

        // Dropping below the start threshold clears the stage immediately, with no confirmation
        // delay.
        if (targetStage == 0) {
            hotBathDirtStagePlayerId = playerId;
            hotBathStableDirtStage = 0;
            hotBathPendingDirtStage = -1;
            hotBathPendingDirtStageSince = Long.MIN_VALUE;
            return 0;
        }

        // A new player adopts the target stage at once rather than waiting out the debounce.
        if (!playerId.equals(hotBathDirtStagePlayerId)) {
            hotBathDirtStagePlayerId = playerId;
            hotBathStableDirtStage = targetStage;
            hotBathPendingDirtStage = -1;
            hotBathPendingDirtStageSince = Long.MIN_VALUE;
            return hotBathStableDirtStage;
        }

        if (targetStage == hotBathStableDirtStage) {
            hotBathPendingDirtStage = -1;
            hotBathPendingDirtStageSince = Long.MIN_VALUE;
            return hotBathStableDirtStage;
        }

        // A newly seen target starts its timer; alternating between targets keeps restarting it,
        // so the stable stage holds.
        if (targetStage != hotBathPendingDirtStage) {
            hotBathPendingDirtStage = targetStage;
            hotBathPendingDirtStageSince = gameTime;
            return hotBathStableDirtStage;
        }

        // Once the same pending stage has held for 20 ticks it becomes the stable stage.
        if (hotBathPendingDirtStageSince != Long.MIN_VALUE && gameTime - hotBathPendingDirtStageSince >= HOT_BATH_DIRT_STAGE_CONFIRM_TICKS) {
            hotBathStableDirtStage = hotBathPendingDirtStage;
            hotBathPendingDirtStage = -1;
            hotBathPendingDirtStageSince = Long.MIN_VALUE;
        }
        return hotBathStableDirtStage;
    }

    private static int getHotBathDirtyHeartBudget(int dirtStage, int totalVisibleHearts) {
        if (dirtStage <= 0 || totalVisibleHearts <= 0)
            return 0;

        // At least one heart, else about 30%; the rest is spread over stages 2 to 15. With 10
        // hearts at stage 8: base 3, extra round(7 * 7 / 14) = 4, total 7; stage 15 gives all 10.
        int baseDirtyHearts = Math.min(totalVisibleHearts, Math.max(1, Math.round(totalVisibleHearts * 0.30F)));
        int extraCapacity = Math.max(0, totalVisibleHearts - baseDirtyHearts);
        int extraHearts = Math.round((dirtStage - 1) * (extraCapacity / (float) (HOT_BATH_DIRT_STAGE_COUNT - 1)));
        return Math.min(totalVisibleHearts, baseDirtyHearts + extraHearts);
    }

    private static int getHotBathStableSlotScore(int physicalHeartIndex) {
        // Multiplication wraps on overflow; folding the high half into the low bits and floorMod
        // keep the score in 0..99999.
        int hash = physicalHeartIndex * 1103515245 + 12345;
        hash ^= (hash >>> 16);
        return Math.floorMod(hash, 100000);
    }

    private static void drawHotBathDirtTexture(GuiGraphics g, int x, int y, int heartIndex, float alpha) {
        // Picks a fixed frame per index: index 0 gives 17, frame 2; index 1 gives 70, frame 1.
        int heartHash = Math.floorMod(heartIndex * 53 + 17, 1000);
        int frame = Math.floorMod(heartHash, HOT_BATH_DIRT_FRAME_COUNT);
        int sampleSize = 28;
        int sampleInset = 4;
        // Samples a 28 by 28 region inset 4 pixels inside the frame, stretched onto the 9 by 9
        // heart.
        float u = frame * HOT_BATH_DIRT_FRAME_SIZE + sampleInset;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.setColor(1F, 1F, 1F, Mth.clamp(alpha, 0F, 1F));
        // Draw a tightly-cropped heart sized to fill the vanilla heart bounds as much as possible.
        g.blit(HOT_BATH_DIRT_OVERLAY, x, y, 9, 9, u, sampleInset, sampleSize, sampleSize, HOT_BATH_DIRT_TEXTURE_WIDTH, HOT_BATH_DIRT_TEXTURE_HEIGHT);
        // The batched draw is flushed before the tint is reset to opaque white.
        g.flush();
        // Restoring white keeps later GUI draws from inheriting this alpha.
        g.setColor(1F, 1F, 1F, 1F);
    }
}
