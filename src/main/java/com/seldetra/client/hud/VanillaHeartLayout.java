/*
 * Draws the player's health and absorption hearts into a GuiGraphics, row by row, using the layout
 * constants and the shared RANDOM inherited from HeartHudTransitions. renderStandardLayout walks
 * every heart slot in order. For each slot it draws the empty background first and then the fill,
 * wrapping any pose transforms (respawn, game-mode, pulse and absorption growth) in matched
 * push/pop pairs. After the loop it overlays the AppleSkin healing preview, which reseeds RANDOM
 * with the same tick seed so its shake offsets line up with the hearts beneath it. The remaining
 * helpers compute regeneration bounce offsets and the vanilla regeneration index, and render the
 * regeneration wave and full-health shine in separate per-row passes.
 */
package com.seldetra.client.hud;

import com.seldetra.client.animation.AbsorptionHeartAnimation;
import com.seldetra.client.animation.Animation;
import com.seldetra.client.render.FullHealthShineRenderer;
import com.seldetra.client.render.HeartCrackRenderer;
import com.seldetra.client.render.HeartRenderer;
import com.seldetra.client.render.NoDamageComboGlow;
import com.seldetra.client.render.RegenerationWaveRenderer;
import com.seldetra.client.state.RegenerationWaveState;
import com.seldetra.compat.InsaneStaminaCompat;
import com.seldetra.compat.PartialHeartsCompat;
import com.seldetra.config.Config;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

abstract class VanillaHeartLayout extends HeartHudTransitions {
    /**
     * Health hearts fill slots 0 to maxHealthHearts-1 and absorption hearts continue from there in
     * the same row sequence. The float values hp and absorption drive the partial-heart math,
     * while currentHealth and absorptionPoints drive the whole- and half-heart counts.
     */
    protected static void renderStandardLayout(GuiGraphics g,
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
                                               float appleSkinPreviewAlpha) {
        // Odd maximums round up to a trailing half slot, for example 19 points gives 10 hearts.
        int maxHealthHearts = Mth.ceil(maxHealthPoints / 2.0f);
        // With partial hearts the float hp is floored, so hp 7.4 gives 3 full hearts; otherwise
        // integer halving of currentHealth is used.
        int fullHealthHearts = partialHeartsActive ? Mth.floor(Math.max(0.0f, hp) / 2.0f) : currentHealth / 2;
        // Leftover health for the first non-full slot; in the 7.4 example this is 1.4, which is
        // drawn as a partial heart.
        float partialHealthAmount = Math.max(0.0f, hp - fullHealthHearts * 2.0f);
        // Without partial hearts only an odd currentHealth yields a half heart; the 0.001
        // tolerance ignores float noise.
        boolean hasPartialHealthHeart = partialHeartsActive ? partialHealthAmount > 0.001f : currentHealth % 2 == 1;
        int absorptionHearts = Mth.ceil(absorptionPoints / 2.0f);
        int totalHearts = maxHealthHearts + absorptionHearts;
        // Vanilla jitter is only used when the custom pulse is not fully enabled, no danger
        // heartbeat is scaling the hearts, and health is at most 4 points (two hearts).
        boolean useVanillaLowHealthShake =
                (!Config.REPLACE_HALF_HEART.get() || !Config.LOW_HEALTH_PULSE.get())
                        && dangerHeartbeatScale <= 1.001f
                        && currentHealth <= 4.0f;
        if (useVanillaLowHealthShake) {
            // Same seed as the vanilla HUD so the shake matches the original jitter
            RANDOM.setSeed(guiTicks * 312871L);
        }

        for (int i = 0; i < totalHearts; i++) {
            int row = i / HEARTS_PER_ROW;
            int col = i % HEARTS_PER_ROW;
            int x = startX + col * HEART_SPACING_X;
            // Rows stack upward, because each further row subtracts HEART_SPACING_Y.
            int baseY = startY - row * HEART_SPACING_Y;
            // The vanilla regeneration lift applies only to health slots. A returned index of -1,
            // or an index past the last health heart, lifts nothing.
            if (!Config.CUSTOM_REGENERATION_EFFECT.get()
                    && i < maxHealthHearts
                    && i == vanillaRegenHeartIndex) {
                baseY -= 2;
            }
            if (useVanillaLowHealthShake) {
                // One nextInt per slot in index order, so the random sequence position equals the
                // heart index; the preview depends on this to skip ahead correctly.
                baseY += RANDOM.nextInt(2);
            }

            boolean fullHeart = i < maxHealthHearts && i < fullHealthHearts;
            boolean partialHeart = i < maxHealthHearts && i == fullHealthHearts && hasPartialHealthHeart;
            int absorptionIndex = i >= maxHealthHearts ? i - maxHealthHearts : -1;
            // Absorption left for this slot: with absorption 5, slot 2 gets 1 (half heart) and
            // slot 3 gets -1 (empty).
            float absorptionHpForThisHeart = absorptionIndex >= 0 ? absorption - absorptionIndex * 2.0f : 0;
            boolean filledSlot = fullHeart || partialHeart || absorptionHpForThisHeart > 0;
            // Only filled slots bounce with the regeneration wave; empty backgrounds stay on the
            // base line.
            int y = filledSlot ? baseY + getRegenerationHeartYOffset(i) : baseY;
            float respawnAppearance = i < maxHealthHearts ? getRespawnHeartAppearance(i, renderTime) : 1.0f;
            // Appearance values at or above 0.999 count as finished, so no pose is pushed for
            // them.
            boolean respawnTransformActive = i < maxHealthHearts && respawnAppearance < 0.999f;
            if (respawnTransformActive) {
                pushRespawnHeartAppearance(g, x, y, respawnAppearance);
            }
            float absorptionGameModeAppearance = absorptionIndex >= 0
                    ? getGameModeHeartAppearance(i, renderTime)
                    : 1.0f;
            boolean absorptionGameModeTransformActive = absorptionIndex >= 0 && absorptionGameModeAppearance < 0.999f;
            if (absorptionGameModeTransformActive) {
                pushRespawnHeartAppearance(g, x, y, absorptionGameModeAppearance);
            }

            // The stronger of the low-health pulse and the danger heartbeat wins; only filled
            // health hearts pulse.
            float heartPulseScale = Math.max(lowHealthPulseScale, dangerHeartbeatScale);
            boolean pulseThisHeart = heartPulseScale > 1.001f
                    && i < maxHealthHearts
                    && isFilledNormalHealthHeart(i, fullHealthHearts, hasPartialHealthHeart);

            float absorptionGainAppearance = absorptionIndex >= 0
                    ? AbsorptionHeartAnimation.getHeartProgress(absorptionIndex)
                    : 1.0f;
            // Used as the alpha for both the absorption background and its fill, so a heart fades
            // in under both animations at once.
            float absorptionAppearance = absorptionGainAppearance * absorptionGameModeAppearance;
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
                        // beginHeart and endHeart bracket the draw in try/finally so the
                        // partial-hearts state is always ended, even if drawing throws.
                        PartialHeartsCompat.beginHeart(hp);
                        try {
                            HeartRenderer.drawHealthHeart(g, player, x, y, respawnAppearance);
                        } finally {
                            PartialHeartsCompat.endHeart();
                        }
                    } else if (canUseAnimatedHeart) {
                        // A negative crackProgress means no crack overlay; otherwise the crack
                        // shares the heart's combined alpha.
                        HeartRenderer.drawHealthHeart(g, player, x, y, animatedHeartAlpha * respawnAppearance);
                        if (crackProgress >= 0.0f) {
                            HeartCrackRenderer.draw(
                                    g,
                                    x,
                                    y,
                                    crackProgress,
                                    animatedHeartAlpha * respawnAppearance
                            );
                        }
                    } else {
                        HeartRenderer.drawHalfHealthHeart(g, player, x, y, respawnAppearance);
                    }
                    // The combo glow is skipped for a heart rendered through partial hearts. It
                    // gets the half-heart shape only when the half heart was drawn statically
                    // rather than animated.
                    if (!partialHeartsActive || !partialHeart) {
                        boolean comboGlowHalfHeart = partialHeart && !canUseAnimatedHeart;
                        NoDamageComboGlow.renderHeart(g, x, y, comboGlowHalfHeart, respawnAppearance, renderTime);
                    }
                    InsaneStaminaCompat.drawSyncedHeartOverlay(g, player, i, x, y);
                    // Closes the pose pushed by pushHeartPulse above; both are guarded by the same
                    // flag.
                    if (pulseThisHeart) {
                        g.pose().popPose();
                    }
                }
            } else {
                // Absorption growth scaling only runs while this heart's gain progress is
                // unfinished and the appear animation is enabled in config.
                boolean absorptionTransformActive = absorptionGainAppearance < 0.999f
                        && Config.ABSORPTION_APPEAR_ANIMATION.get();
                if (absorptionTransformActive) {
                    pushAbsorptionHeartAppearance(g, x, y, absorptionIndex);
                }
                // Two or more points give a full absorption heart; anything between 0 and 2 goes
                // through the half, partial or animated path.
                if (absorptionHpForThisHeart >= 2) {
                    HeartRenderer.drawAbsorptionHeart(g, x, y, absorptionAppearance);
                } else if (absorptionHpForThisHeart > 0) {
                    if (partialHeartsActive) {
                        // The total absorption value, not the per-slot remainder, is handed to the
                        // partial-hearts compat.
                        PartialHeartsCompat.beginHeart(absorption);
                        try {
                            HeartRenderer.drawAbsorptionHeart(g, x, y, absorptionAppearance);
                        } finally {
                            PartialHeartsCompat.endHeart();
                        }
                    } else if (canUseAnimatedHeart) {
                        float combinedAlpha = absorptionAppearance * animatedHeartAlpha;
                        HeartRenderer.drawAbsorptionHeart(g, x, y, combinedAlpha);
                        if (crackProgress >= 0.0f) {
                            HeartCrackRenderer.draw(
                                    g,
                                    x,
                                    y,
                                    crackProgress,
                                    combinedAlpha
                            );
                        }
                    } else {
                        HeartRenderer.drawHalfAbsorptionHeart(g, x, y, absorptionAppearance);
                    }
                }
                if (absorptionTransformActive) {
                    g.pose().popPose();
                }
            }
            // Empty health slots get the stamina overlay here, so each health slot receives
            // exactly one call: filled ones inside the branch above and empty ones here.
            if (i < maxHealthHearts && !fullHeart && !partialHeart) {
                InsaneStaminaCompat.drawSyncedHeartOverlay(g, player, i, x, y);
            }

            // Pops run in the reverse order of the earlier pushes; respawn applies only to health
            // slots and game-mode only to absorption slots.
            if (absorptionGameModeTransformActive) {
                g.pose().popPose();
            }
            if (respawnTransformActive) {
                g.pose().popPose();
            }
        }
        // Drawn after the loop so the preview sits above every heart. When vanilla regeneration is
        // active it reuses that regeneration index so the lift matches.
        if (appleSkinPreviewHealth > 0.001f) {
            renderAppleSkinHealingPreview(g, player, startX, startY, hp, currentHealth, maxHealthHearts,
                    guiTicks, appleSkinPreviewHealth, appleSkinPreviewAlpha, canUseAnimatedHeart,
                    !Config.CUSTOM_REGENERATION_EFFECT.get(), vanillaRegenHeartIndex);
        }
    }

    /**
     * Draws translucent hearts for the health that the previewed healing would add, capped at the
     * maximum health.
     */
    private static void renderAppleSkinHealingPreview(GuiGraphics g,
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
                                                      int vanillaRegenHeartIndex) {
        if (previewAlpha <= 0.0f || previewHealth <= 0.0f) {
            return;
        }
        float current = Math.max(0.0f, hp);
        // Clamped so the preview never extends past the last health heart.
        float healed = Math.min(maxHealthHearts * 2.0f, current + previewHealth);
        // Both values are rounded up to half-heart units. For example hp 7 and preview 3 give
        // roundedCurrent 7 and roundedHealed 10; if healing adds no half heart, nothing is drawn.
        int roundedCurrent = Mth.ceil(current);
        int roundedHealed = Mth.ceil(healed);
        if (roundedHealed <= roundedCurrent) {
            return;
        }

        // In the example, firstSlot is 3 (the half-filled heart) and lastSlot is ceil(10/2) = 5,
        // so slots 3 and 4 are drawn.
        int firstSlot = roundedCurrent / 2;
        int lastSlot = Math.min(maxHealthHearts, Mth.ceil(healed / 2.0f));
        boolean finishCurrentHalf = (roundedCurrent & 1) != 0;
        // Applies the same configuration and 4-point health test as the main loop's shake.
        boolean vanillaShake = (!Config.REPLACE_HALF_HEART.get() || !Config.LOW_HEALTH_PULSE.get())
                && currentHealth <= 4.0f;
        RANDOM.setSeed(guiTicks * 312871L);
        if (vanillaShake) {
            // Advance the random sequence past the hearts before the preview so offsets line up
            for (int skipped = 0; skipped < firstSlot; skipped++) {
                RANDOM.nextInt(2);
            }
        }
        for (int i = firstSlot; i < lastSlot; i++) {
            int row = i / HEARTS_PER_ROW;
            int x = startX + (i % HEARTS_PER_ROW) * HEART_SPACING_X;
            int y = startY - row * HEART_SPACING_Y;
            // Preview hearts get the vanilla regeneration lift but no custom bounce offset.
            if (vanillaRegenEnabled && i == vanillaRegenHeartIndex) {
                y -= 2;
            }
            if (vanillaShake) {
                y += RANDOM.nextInt(2);
            }
            // When the half heart was already drawn animated, it is left alone. The continue sits
            // after the random draw so later slots keep their shake offsets.
            if (finishCurrentHalf && i == firstSlot && currentHalfAlreadyAnimated) {
                continue;
            }
            if (finishCurrentHalf && i == firstSlot) {
                // Only draw the right half of the heart that is currently half-filled
                g.enableScissor(x + 5, y, x + 9, y + 9);
                try {
                    HeartRenderer.drawHealthHeart(g, player, x, y, previewAlpha);
                } finally {
                    // The finally block ensures the scissor is cleared before any further drawing.
                    g.disableScissor();
                }
            } else if (i * 2 + 1 == roundedHealed) {
                HeartRenderer.drawHalfHealthHeart(g, player, x, y, previewAlpha);
            } else {
                HeartRenderer.drawHealthHeart(g, player, x, y, previewAlpha);
            }
        }
    }

    /**
     * Returns the same y that filled slots get in the main loop, without the vanilla shake or the
     * regeneration lift.
     */
    protected static int getHeartY(int startY, int row, int heartIndex) {
        return startY - row * HEART_SPACING_Y + getRegenerationHeartYOffset(heartIndex);
    }

    /**
     * The result is zero or negative, which moves hearts up; it is always 0 while the custom
     * regeneration effect is off.
     */
    protected static int getRegenerationHeartYOffset(int heartIndex) {
        float customBounce = 0.0f;
        if (Config.CUSTOM_REGENERATION_EFFECT.get()) {
            customBounce = Animation.getRegenBounce(
                    Minecraft.getInstance(),
                    heartIndex,
                    RegenerationWaveState.get()
            );
        }

        // Smoothstep easing of the normalized bounce
        float easedCustomBounce = customBounce / 2.3f;
        easedCustomBounce = easedCustomBounce * easedCustomBounce * (3.0f - 2.0f * easedCustomBounce);
        // Rounding up lifts any positive bounce by at least one pixel: customBounce 1.15 gives t =
        // 0.5, eased to 0.5, so the offset is -1.
        return easedCustomBounce <= 0.0f ? 0 : -Mth.ceil(easedCustomBounce);
    }

    protected static boolean isFilledNormalHealthHeart(int heartIndex, int fullHealthHearts, boolean hasPartialHealthHeart) {
        // && binds tighter than ||, so this reads as "below the full count, or exactly the partial
        // slot when there is one".
        return heartIndex < fullHealthHearts || hasPartialHealthHeart && heartIndex == fullHealthHearts;
    }

    /**
     * Pushes a pose that the caller must pop. The vertical offset is applied outside the scale, so
     * it is not shrunk; the scale is then applied around the 9x9 heart's centre.
     */
    protected static void pushAbsorptionHeartAppearance(GuiGraphics g, int heartX, int heartY, int logicalHeartIndex) {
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
     * Scales the heart about its centre so it grows in place; the caller must popPose afterwards.
     */
    protected static void pushHeartPulse(GuiGraphics g, int heartX, int heartY, float scale) {
        float centerX = heartX + 4.5f;
        float centerY = heartY + 4.5f;

        g.pose().pushPose();
        g.pose().translate(centerX, centerY, 0.0f);
        g.pose().scale(scale, scale, 1.0f);
        g.pose().translate(-centerX, -centerY, 0.0f);
    }

    /**
     * Returns -1 when no slot should be lifted. The index cycles through 0 to maxHealthPoints+4,
     * for example 20 points gives a cycle of 25, and tick 30 maps to slot 5. Values past the last
     * heart lift nothing.
     */
    protected static int getVanillaRegenerationHeartIndex(Player player, int guiTicks, int maxHealthPoints) {
        if (Config.CUSTOM_REGENERATION_EFFECT.get()) {
            return -1;
        }
        if (player == null || !player.hasEffect(MobEffects.REGENERATION)) {
            return -1;
        }

        int cycleLength = Mth.ceil(maxHealthPoints + 5.0f);
        // Guards the modulo against a zero or negative cycle length.
        if (cycleLength <= 0) {
            return -1;
        }
        return guiTicks % cycleLength;
    }

    protected static void renderRegenerationWaveRows(GuiGraphics g,
                                                     Player player,
                                                     int startX,
                                                     int startY,
                                                     int totalHearts,
                                                     int guiTicks) {
        // Each pass renders one row and subtracts a full row's count, so the loop ends once
        // remaining reaches zero or below.
        int remaining = totalHearts;
        int row = 0;
        while (remaining > 0) {
            int heartsInRow = Math.min(remaining, HEARTS_PER_ROW);
            int rowY = startY - row * HEART_SPACING_Y;
            // The row's first global heart index and the total count are passed so the wave can
            // stay continuous across rows.
            RegenerationWaveRenderer.render(
                    g,
                    player,
                    startX,
                    rowY,
                    heartsInRow,
                    guiTicks,
                    row * HEARTS_PER_ROW,
                    totalHearts
            );
            remaining -= HEARTS_PER_ROW;
            row++;
        }
    }

    protected static void renderFullHealthShineRows(GuiGraphics g,
                                                    int startX,
                                                    int startY,
                                                    int maxHealthHearts,
                                                    int maxHealthPoints,
                                                    int vanillaRegenHeartIndex,
                                                    float renderTime) {
        // The first row is the widest, since later rows hold only the overflow.
        int heartsInWidestRow = Math.min(HEARTS_PER_ROW, maxHealthHearts);
        // An odd maximum makes the last heart a half heart, which is shown with a half-heart
        // shine.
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
                        RegenerationWaveState.get()
                );
            }
            float easedCustomBounce = customBounce / 2.3f;
            easedCustomBounce = easedCustomBounce * easedCustomBounce * (3.0f - 2.0f * easedCustomBounce);
            // The eased bounce is subtracted as a float and then truncated to whole pixels; no
            // shake is applied to the shine.
            int y = (int) (startY - row * HEART_SPACING_Y - easedCustomBounce);
            if (!Config.CUSTOM_REGENERATION_EFFECT.get() && i == vanillaRegenHeartIndex) {
                y -= 2;
            }

            boolean halfHeart = hasHalfFullHealthHeart && i == maxHealthHearts - 1;
            // The column and the widest-row width let the shine sweep across the row, timed from
            // the inherited fullHealthShineStart.
            FullHealthShineRenderer.renderHeart(
                    g,
                    x,
                    y,
                    col,
                    heartsInWidestRow,
                    halfHeart,
                    renderTime,
                    fullHealthShineStart
            );
        }
    }
}
