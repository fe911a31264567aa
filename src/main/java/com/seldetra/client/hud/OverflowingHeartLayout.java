/*
 * Draws the player's health and absorption hearts in the overflowing-bars layout. In this layout,
 * health above 20 points and absorption above one layer's capacity are stacked as coloured layers
 * over the same slots rather than shown as extra rows. The main render method visits each slot
 * once, health slots first and absorption slots after. It pushes pose transforms for the respawn,
 * game-mode, pulse and absorption-gain animations, and pops each one on the branch that pushed it.
 * Afterwards it overlays a healing preview. The preview re-seeds the shared RANDOM the same way
 * and replays its draws, so its shake offsets line up with the hearts under it.
 */
package com.seldetra.client.hud;

import com.seldetra.client.animation.AbsorptionHeartAnimation;
import com.seldetra.client.render.FullHealthShineRenderer;
import com.seldetra.client.render.HeartCrackRenderer;
import com.seldetra.client.render.HeartRenderer;
import com.seldetra.client.render.NoDamageComboGlow;
import com.seldetra.compat.InsaneStaminaCompat;
import com.seldetra.compat.OverflowingBarsCompat;
import com.seldetra.compat.PartialHeartsCompat;
import com.seldetra.config.Config;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

/**
 * Holds static helpers for subclasses. Fields such as RANDOM, HEARTS_PER_ROW and
 * fullHealthShineStart come from VanillaHeartLayout.
 */
abstract class OverflowingHeartLayout extends VanillaHeartLayout {
    /**
     * Computes slot and layer counts, then draws an empty background for each slot and then, if
     * the slot is filled, its health or absorption heart. Every pose push in one slot is matched
     * by a pop before the next slot, so transforms never leak across hearts.
     */
    protected static void renderOverflowingBarsLayout(
        GuiGraphics g,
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
        float crackProgress,
        float animatedHeartAlpha,
        boolean canUseAnimatedHeart,
        boolean partialHeartsActive,
        int vanillaRegenHeartIndex,
        int guiTicks,
        float renderTime,
        float appleSkinPreviewHealth,
        float appleSkinPreviewAlpha
    ) {
        int normalSlots = OverflowingBarsCompat.getNormalHeartSlots(maxHealthPoints);
        int absorptionSlots = OverflowingBarsCompat.getAbsorptionHeartSlots(absorptionPoints, normalSlots);
        int absorptionCapacity = OverflowingBarsCompat.getAbsorptionCapacityPoints(normalSlots);
        int totalSlots = normalSlots + absorptionSlots;
        // 20 is the point capacity of one health layer: ten hearts of two points each.
        int healthRemainder = OverflowingBarsCompat.getLayerRemainder(currentHealth, 20);
        boolean healthOverflows = OverflowingBarsCompat.isOverflowLayer(currentHealth, 20);
        // The float form keeps fractions for exact partial hearts, e.g. hp 27.5 gives 7.5 points
        // in the top layer.
        float healthLayerAmount = getExactLayerAmount(hp, 20);
        int absorptionRemainder = OverflowingBarsCompat.getLayerRemainder(absorptionPoints, absorptionCapacity);
        boolean absorptionOverflows = OverflowingBarsCompat.isOverflowLayer(absorptionPoints, absorptionCapacity);
        float absorptionLayerAmount = getExactLayerAmount(absorption, absorptionCapacity);
        // The vanilla jitter is used only when the custom half-heart pulse is not fully enabled,
        // no heartbeat scale is active and health is 4 or less.
        boolean useVanillaLowHealthShake =
            (!Config.REPLACE_HALF_HEART.get() || !Config.LOW_HEALTH_PULSE.get())
                && dangerHeartbeatScale <= 1.001F
                && currentHealth <= 4.0F;

        if (useVanillaLowHealthShake) {
            // Seeding from guiTicks keeps each heart's jitter steady within one tick. The preview
            // reuses the same seed formula.
            RANDOM.setSeed(guiTicks * 312871L);
        }

        // Slots run left to right in rows of HEARTS_PER_ROW. Each later row is drawn
        // HEART_SPACING_Y higher, since y is subtracted.
        for (int i = 0; i < totalSlots; i++) {
            int row = i / HEARTS_PER_ROW;
            int col = i % HEARTS_PER_ROW;
            int x = startX + col * HEART_SPACING_X;
            int baseY = startY - row * HEART_SPACING_Y;

            // The vanilla regeneration bounce lifts only the health heart whose index matches the
            // cycling index.
            if (!Config.CUSTOM_REGENERATION_EFFECT.get() && i < normalSlots && i == vanillaRegenHeartIndex) {
                baseY -= 2;
            }

            if (useVanillaLowHealthShake) {
                // One nextInt is consumed per slot in order. Changing how many draws happen before
                // a slot would shift every later offset and misalign the preview.
                baseY += RANDOM.nextInt(2);
            }

            boolean healthSlot = i < normalSlots;
            // Each heart slot covers two points, so offset is the slot's first point.
            int healthPointOffset = healthSlot ? i * 2 : -1;
            // With currentHealth 7, slots 0 to 3 are filled (offset 6 < 7) and slot 4 (offset 8)
            // is empty.
            boolean healthFilled = healthSlot && healthPointOffset < Math.min(currentHealth, 20);

            // Absorption indices restart at 0 at the first slot after the health slots.
            int absorptionIndex = healthSlot ? -1 : i - normalSlots;
            int absorptionPointOffset = absorptionIndex >= 0 ? absorptionIndex * 2 : -1;
            boolean absorptionFilled = absorptionCapacity > 0
                && absorptionPointOffset >= 0
                && absorptionPointOffset < Math.min(absorptionPoints, absorptionCapacity);
            boolean filledSlot = healthFilled || absorptionFilled;

            // The regeneration y offset only moves filled hearts. Empty backgrounds stay at baseY.
            int y = filledSlot ? baseY + getRegenerationHeartYOffset(i) : baseY;
            float respawnAppearance = healthSlot ? getRespawnHeartAppearance(i, renderTime) : 1.0F;
            boolean respawnTransformActive = healthSlot && respawnAppearance < 0.999F;

            // This push is popped on both the filled and the empty branch of the health path
            // below.
            if (respawnTransformActive) {
                pushRespawnHeartAppearance(g, x, y, respawnAppearance);
            }

            float absorptionGameModeAppearance = absorptionIndex >= 0 ? getGameModeHeartAppearance(i, renderTime) : 1.0F;
            boolean absorptionGameModeTransformActive =
                absorptionIndex >= 0 && absorptionGameModeAppearance < 0.999F;

            if (absorptionGameModeTransformActive) {
                pushRespawnHeartAppearance(g, x, y, absorptionGameModeAppearance);
            }

            // Gain progress is below 1 while an absorption heart is still animating in. It is
            // multiplied with the game-mode fade.
            float baseAbsorptionGainAppearance = absorptionIndex >= 0
                ? AbsorptionHeartAnimation.getHeartProgress(absorptionIndex)
                : 1.0F;
            float baseAbsorptionAppearance = baseAbsorptionGainAppearance * absorptionGameModeAppearance;

            // The white outline blink only affects health slots. Absorption backgrounds always use
            // the absorption appearance.
            if (whiteOutlineBlink && healthSlot) {
                HeartRenderer.drawEmptyHeartFlash(g, x, y, respawnAppearance);
            } else {
                if (healthSlot) {
                    HeartRenderer.drawEmptyHeart(g, x, y, respawnAppearance);
                } else {
                    HeartRenderer.drawEmptyHeart(g, x, y, baseAbsorptionAppearance);
                }
            }

            if (healthSlot) {
                int pointOffset = healthPointOffset;

                // An empty health slot still gets the stamina overlay. Then the respawn transform
                // is popped here, because the filled branch below is skipped.
                if (!healthFilled) {
                    InsaneStaminaCompat.drawSyncedHeartOverlay(g, player, i, x, y);
                    if (respawnTransformActive) {
                        g.pose().popPose();
                    }
                } else {
                    // With exact partial hearts, any slot holding between about 0 and 2 points of
                    // the layer counts as partial. Otherwise only odd health whose last point
                    // falls in this slot counts.
                    boolean partialHeart = partialHeartsActive
                        ? isExactPartialSlot(pointOffset, healthLayerAmount)
                        : (currentHealth & 1) == 1 && pointOffset + 1 == healthRemainder;
                    // Slots covered by the current remainder belong to the upper layer. Slots past
                    // it keep showing the full lower layer underneath.
                    boolean overflowLayer = healthOverflows && pointOffset + 1 <= healthRemainder;

                    // The larger of the two scales wins, and a heart pulses only when health is at
                    // or below the threshold.
                    float heartPulseScale = Math.max(lowHealthPulseScale, dangerHeartbeatScale);
                    boolean pulseThisHeart = heartPulseScale > 1.001F && currentHealth <= LOW_HEALTH_PULSE_THRESHOLD;
                    if (pulseThisHeart) {
                        pushHeartPulse(g, x, y, heartPulseScale);
                    }

                    if (overflowLayer) {
                        if (partialHeart) {
                            // The underlying full heart is drawn first, so the uncovered half of a
                            // partial overflow heart shows the layer below.
                            HeartRenderer.drawOverflowingUnderlyingHealthHeart(g, player, x, y, respawnAppearance);
                            if (partialHeartsActive) {
                                // beginHeart and endHeart bracket the draw, and the finally block
                                // ensures endHeart runs even if drawing throws.
                                PartialHeartsCompat.beginHeart(hp);
                                try {
                                    HeartRenderer.drawOverflowingHealthHeart(g, player, x, y, false, respawnAppearance);
                                } finally {
                                    PartialHeartsCompat.endHeart();
                                }
                            } else if (canUseAnimatedHeart) {
                                HeartRenderer.drawOverflowingHealthHeart(g, player, x, y, false, animatedHeartAlpha * respawnAppearance);
                            } else {
                                // This is the only overflow path that passes true, used when
                                // neither exact partial mode nor the animated half heart applies.
                                HeartRenderer.drawOverflowingHealthHeart(g, player, x, y, true, respawnAppearance);
                            }
                        } else {
                            HeartRenderer.drawOverflowingHealthHeart(g, player, x, y, false, respawnAppearance);
                        }
                    } else if (partialHeart) {
                        if (partialHeartsActive) {
                            PartialHeartsCompat.beginHeart(hp);
                            try {
                                HeartRenderer.drawHealthHeart(g, player, x, y, respawnAppearance);
                            } finally {
                                PartialHeartsCompat.endHeart();
                            }
                        } else if (canUseAnimatedHeart) {
                            HeartRenderer.drawHealthHeart(g, player, x, y, animatedHeartAlpha * respawnAppearance);
                            // A negative crackProgress means no crack is shown.
                            if (crackProgress >= 0.0f) {
                                HeartCrackRenderer.draw(g, x, y, crackProgress, animatedHeartAlpha * respawnAppearance);
                            }
                        } else {
                            HeartRenderer.drawHalfHealthHeart(g, player, x, y, respawnAppearance);
                        }
                    } else {
                        HeartRenderer.drawHealthHeart(g, player, x, y, respawnAppearance);
                    }

                    // Exact partial hearts get no combo glow. The half-heart glow shape is used
                    // only where the static half sprite was drawn on the base layer.
                    if (!partialHeartsActive || !partialHeart) {
                        boolean comboGlowHalfHeart = partialHeart && !overflowLayer && !canUseAnimatedHeart;
                        NoDamageComboGlow.renderHeart(g, x, y, comboGlowHalfHeart, respawnAppearance, renderTime);
                    }
                    InsaneStaminaCompat.drawSyncedHeartOverlay(g, player, i, x, y);

                    // Pops run in reverse push order: the pulse was pushed after the respawn
                    // transform.
                    if (pulseThisHeart) {
                        g.pose().popPose();
                    }
                    if (respawnTransformActive) {
                        g.pose().popPose();
                    }
                }
            } else if (absorptionCapacity > 0 && absorptionFilled) {
                // Absorption slots are filled up to the smaller of the points and one layer's
                // capacity.
                int pointOffset = absorptionPointOffset;
                boolean partialHeart = partialHeartsActive
                    ? isExactPartialSlot(pointOffset, absorptionLayerAmount)
                    : (absorptionPoints & 1) == 1 && pointOffset + 1 == absorptionRemainder;
                boolean overflowLayer = absorptionOverflows && pointOffset + 1 <= absorptionRemainder;

                if (overflowLayer) {
                    // The heart index spans layers so each overflow heart has its own gain
                    // animation. Capacity 20 with 35 points gives activeLayer max(1, 34 / 20) = 1,
                    // so index = 10 + absorptionIndex. With 45 points it is 20 + absorptionIndex.
                    int heartsPerLayer = absorptionCapacity / 2;
                    int activeLayer = Math.max(1, (absorptionPoints - 1) / absorptionCapacity);
                    int overflowHeartIndex = activeLayer * heartsPerLayer + absorptionIndex;
                    float overflowGainAppearance = AbsorptionHeartAnimation.getHeartProgress(overflowHeartIndex);
                    float overflowAppearance = overflowGainAppearance * absorptionGameModeAppearance;

                    // The lower layer is shown underneath while the overflow heart is partial or
                    // still growing in.
                    if (partialHeart || overflowGainAppearance < 0.999F) {
                        HeartRenderer.drawOverflowingUnderlyingAbsorptionHeart(g, player, x, y, absorptionGameModeAppearance);
                    }

                    // The scale-in transform is applied only when the appear animation is enabled.
                    // Otherwise the gain progress only affects alpha.
                    boolean overflowTransformActive = overflowGainAppearance < 0.999F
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
                    } else if (partialHeart && canUseAnimatedHeart) {
                        HeartRenderer.drawOverflowingAbsorptionHeart(g, player, x, y, false, overflowAppearance * animatedHeartAlpha);
                    } else {
                        // Here the partial flag itself is passed, covering both the full and the
                        // static-half overflow sprite.
                        HeartRenderer.drawOverflowingAbsorptionHeart(g, player, x, y, partialHeart, overflowAppearance);
                    }

                    if (overflowTransformActive) {
                        g.pose().popPose();
                    }
                } else if (partialHeart) {
                    // A partial heart on the base absorption layer mirrors the health logic,
                    // including the crack overlay.
                    boolean baseTransformActive = baseAbsorptionGainAppearance < 0.999F
                        && Config.ABSORPTION_APPEAR_ANIMATION.get();
                    if (baseTransformActive) {
                        pushAbsorptionHeartAppearance(g, x, y, absorptionIndex);
                    }

                    if (partialHeartsActive) {
                        PartialHeartsCompat.beginHeart(absorption);
                        try {
                            HeartRenderer.drawAbsorptionHeart(g, x, y, baseAbsorptionAppearance);
                        } finally {
                            PartialHeartsCompat.endHeart();
                        }
                    } else if (canUseAnimatedHeart) {
                        float combinedAlpha = baseAbsorptionAppearance * animatedHeartAlpha;
                        HeartRenderer.drawAbsorptionHeart(g, x, y, combinedAlpha);
                        if (crackProgress >= 0.0f) {
                            HeartCrackRenderer.draw(g, x, y, crackProgress, combinedAlpha);
                        }
                    } else {
                        HeartRenderer.drawHalfAbsorptionHeart(g, x, y, baseAbsorptionAppearance);
                    }

                    if (baseTransformActive) {
                        g.pose().popPose();
                    }
                } else {
                    boolean baseTransformActive = baseAbsorptionGainAppearance < 0.999F
                        && Config.ABSORPTION_APPEAR_ANIMATION.get();
                    if (baseTransformActive) {
                        pushAbsorptionHeartAppearance(g, x, y, absorptionIndex);
                    }

                    HeartRenderer.drawAbsorptionHeart(g, x, y, baseAbsorptionAppearance);

                    if (baseTransformActive) {
                        g.pose().popPose();
                    }
                }

                // Pops the game-mode transform pushed for this absorption slot. The matching else
                // below does the same for empty absorption slots, which only got a background.
                if (absorptionGameModeTransformActive) {
                    g.pose().popPose();
                }
            } else {
                if (absorptionGameModeTransformActive) {
                    g.pose().popPose();
                }
            }
        }
        
        // The 0.001 threshold skips the preview for a zero or rounding-noise heal amount.
        if (appleSkinPreviewHealth > 0.001F) {
            renderAppleSkinHealingPreview(
                g,
                player,
                startX,
                startY,
                hp,
                currentHealth,
                normalSlots,
                guiTicks,
                appleSkinPreviewHealth,
                appleSkinPreviewAlpha,
                canUseAnimatedHeart,
                !Config.CUSTOM_REGENERATION_EFFECT.get(),
                vanillaRegenHeartIndex
            );
        }
    }
    
    /**
     * Draws the hearts that would be gained, over the top health layer only. maxHealthHearts
     * receives the normal slot count. Trace: hp 7 and preview 3 give current 7 and healed 10.
     * Slots 3 and 4 are drawn: slot 3 only its missing right half, slot 4 a full heart.
     */
    private static void renderAppleSkinHealingPreview(
        GuiGraphics g,
        Player player,
        int startX,
        int startY,
        float hp,
        int currentHealth,
        int maxHealthHearts,
        int guiTicks,
        float previewHealth,
        float previewAlpha,
        boolean currentHalfAlreadyAnimated,
        boolean vanillaRegenEnabled,
        int vanillaRegenHeartIndex
    ) {
        if (previewAlpha <= 0.0F || previewHealth <= 0.0F) {
            return;
        }

        float current = getExactLayerAmount(hp, 20);
        // Capped at 20 because only one health layer is previewed.
        float healed = Math.min(20.0F, current + previewHealth);
        int roundedCurrent = Mth.ceil(current);
        int roundedHealed = Mth.ceil(healed);
        // Nothing is drawn if the heal doesn't reach another whole point.
        if (roundedHealed <= roundedCurrent) {
            return;
        }

        int firstSlot = roundedCurrent / 2;
        int lastSlot = Math.min(maxHealthHearts, Mth.ceil(healed / 2.0F));
        boolean finishCurrentHalf = (roundedCurrent & 1) != 0;
        boolean vanillaShake = (!Config.REPLACE_HALF_HEART.get() || !Config.LOW_HEALTH_PULSE.get()) && currentHealth <= 4.0F;
        // Re-seeding with the main loop's formula and burning one draw per skipped slot reproduces
        // the jitter of slots firstSlot and up. Without the burn loop the preview hearts would
        // bounce out of step with the hearts beneath them.
        RANDOM.setSeed(guiTicks * 312871L);
        if (vanillaShake) {
            for (int skipped = 0; skipped < firstSlot; skipped++) {
                RANDOM.nextInt(2);
            }
        }

        for (int i = firstSlot; i < lastSlot; i++) {
            int row = i / HEARTS_PER_ROW;
            int x = startX + (i % HEARTS_PER_ROW) * HEART_SPACING_X;
            int y = startY - row * HEART_SPACING_Y;
            if (vanillaRegenEnabled && i == vanillaRegenHeartIndex) {
                y -= 2;
            }
            if (vanillaShake) {
                y += RANDOM.nextInt(2);
            }

            // When the current half heart is already animated, its slot is not overdrawn, but its
            // random draw above has still been consumed.
            if (finishCurrentHalf && i == firstSlot && currentHalfAlreadyAnimated) {
                continue;
            }

            if (finishCurrentHalf && i == firstSlot) {
                // The scissor limits drawing to the right part of the heart, x + 5 to x + 9, so
                // only the missing half is previewed. disableScissor runs in finally so the clip
                // never stays active.
                g.enableScissor(x + 5, y, x + 9, y + 9);
                try {
                    HeartRenderer.drawHealthHeart(g, player, x, y, previewAlpha);
                } finally {
                    g.disableScissor();
                }
                continue;
            }

            // The last slot is a half heart when the healed total is odd, e.g. healed 9 makes slot
            // 4 half.
            if (i * 2 + 1 == roundedHealed) {
                HeartRenderer.drawHalfHealthHeart(g, player, x, y, previewAlpha);
            } else {
                HeartRenderer.drawHealthHeart(g, player, x, y, previewAlpha);
            }
        }
    }

    /**
     * Returns the points in the topmost layer, counting an exact multiple as a full layer. Points
     * 40 at capacity 20 give 20, 27.5 gives 7.5, and zero or negative input or capacity gives 0.
     */
    protected static float getExactLayerAmount(float points, int layerCapacity) {
        if (points <= 0.0F || layerCapacity <= 0) {
            return 0.0F;
        }

        float remainder = points % layerCapacity;
        return remainder <= 0.001F ? layerCapacity : remainder;
    }

    /**
     * Layer amount 7.5 gives 1.5 at offset 6, which is partial. At offset 4 it gives 3.5, which is
     * full. The 0.001 tolerances absorb float error at whole-point boundaries.
     */
    protected static boolean isExactPartialSlot(int pointOffset, float layerAmount) {
        float amountInSlot = layerAmount - pointOffset;
        return amountInSlot > 0.001F && amountInSlot < 1.999F;
    }

    /**
     * Returns the slot the vanilla regeneration bounce moves this tick, or -1 when the custom
     * effect replaces it or the player lacks regeneration.
     */
    protected static int getOverflowingBarsRegenerationHeartIndex(
        Player player,
        int guiTicks,
        int maxHealthPoints
    ) {
        if (Config.CUSTOM_REGENERATION_EFFECT.get()) {
            return -1;
        }
        
        if (player != null && player.hasEffect(MobEffects.REGENERATION)) {
            int compactHealthPoints = Math.min(20, maxHealthPoints);
            // The cycle counts points plus 5 but is compared against slot indices. For max health
            // 40 the cycle is 25, and indices from 10 upward match no health slot, giving a pause
            // between sweeps.
            int cycleLength = Mth.ceil(compactHealthPoints + 5.0F);
            // Prevents a zero or negative modulus for degenerate max health.
            if (cycleLength <= 0) {
                return -1;
            }
            return guiTicks % cycleLength;
        }
        return -1;
    }

    /**
     * Draws the full-health shine over the normal health slots. It applies the same regeneration
     * lift as the hearts so the shine stays aligned.
     */
    protected static void renderOverflowingBarsFullHealthShine(
        GuiGraphics g,
        int startX,
        int startY,
        int maxHealthPoints,
        int vanillaRegenHeartIndex,
        float renderTime
    ) {
        int normalSlots = OverflowingBarsCompat.getNormalHeartSlots(maxHealthPoints);
        int remainder = OverflowingBarsCompat.getLayerRemainder(maxHealthPoints, 20);

        for (int i = 0; i < normalSlots; i++) {
            // x uses i without wrapping rows, and y comes from getHeartY for row 0.
            int x = startX + i * HEART_SPACING_X;
            int y = getHeartY(startY, 0, i);
            if (!Config.CUSTOM_REGENERATION_EFFECT.get() && i == vanillaRegenHeartIndex) {
                y -= 2;
            }
            // Only the last slot of an odd max health is a half heart, e.g. max 19 gives a
            // remainder whose last point lands in slot 9.
            boolean halfHeart = (maxHealthPoints & 1) == 1 && i * 2 + 1 == remainder;
            // fullHealthShineStart is the inherited shine start time shared with the vanilla
            // layout.
            FullHealthShineRenderer.renderHeart(g, x, y, i, normalSlots, halfHeart, renderTime, fullHealthShineStart);
        }
    }

}
