/*
 * Works out how strongly the frozen-heart overlay should show, then draws it over a heart.
 * getProgress takes the highest cold reading from vanilla freezing and two compat sources. It then
 * either snaps to the configured maximum alpha or, in gradual mode, shapes the reading with a
 * freeze or thaw curve depending on whether the reading is rising or falling. The direction lives
 * in static fields tied to one player, and reset clears it. drawOverlay scales that progress by
 * the heart's own alpha and draws the frozen sprite through drawHeart.
 */
package com.seldetra.client.render;

import com.seldetra.compat.ColdSweatCompat;
import com.seldetra.compat.LegendarySurvivalOverhaulCompat;
import com.seldetra.config.Config;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

final class FrozenHeartRenderer extends HeartRenderPrimitives {
    /**
     * Direction state for gradual mode, remembered for the last player passed to getProgress.
     */
    private static Player trackedPlayer = null;
    private static float lastRawProgress = 0.0F;
    private static boolean increasing = true;

    private FrozenHeartRenderer() {
    }

    static void reset() {
        trackedPlayer = null;
        lastRawProgress = 0.0F;
        increasing = true;
    }

    static float getProgress(Player player) {
        if (player == null) {
            return 0.0F;
        }

        float vanilla = Mth.clamp(player.getPercentFrozen(), 0.0F, 1.0F);
        float coldSweat = ColdSweatCompat.getColdIntensity(player);
        float lso = LegendarySurvivalOverhaulCompat.getColdIntensity(player);
        float raw = Math.max(vanilla, Math.max(coldSweat, lso));
        float maxAlpha = Mth.clamp(Config.FROZEN_HEART_MAX_ALPHA.get().floatValue(), 0.0F, 1.0F);

        if (!Config.FROZEN_HEART_GRADUAL.get()) {
            // The non-gradual mode is all or nothing: maxAlpha only when the player is fully
            // frozen or a compat intensity reaches 0.999, otherwise 0.
            return (player.isFullyFrozen() || coldSweat >= 0.999F || lso >= 0.999F) ? maxAlpha : 0.0F;
        }

        // On a new player, the direction is seeded from the current reading, so a player who is
        // already cold starts on the freeze curve.
        if (trackedPlayer != player) {
            trackedPlayer = player;
            lastRawProgress = raw;
            increasing = raw > 0.0F;
        } else {
            // The 0.0001 dead band stops tiny jitter from flipping direction, and an unchanged
            // reading keeps the previous direction.
            if (raw > lastRawProgress + 0.0001F) {
                increasing = true;
            } else if (raw < lastRawProgress - 0.0001F) {
                increasing = false;
            }

            lastRawProgress = raw;
        }

        float shaped;
        if (increasing) {
            float speed = Mth.clamp(Config.FROZEN_HEART_FREEZE_SPEED.get().floatValue(), 0.25F, 3.0F);
            // The exponent 1/speed makes higher freeze speeds rise sooner: with speed 2 and raw
            // 0.25, the result is sqrt(0.25) = 0.5.
            shaped = (float) Math.pow(raw, 1.0F / speed);
        } else {
            float speed = Mth.clamp(Config.FROZEN_HEART_THAW_SPEED.get().floatValue(), 0.25F, 3.0F);
            // Mirrored curve for thawing: with raw 0.75 and speed 2, the result is 1 - sqrt(0.25)
            // = 0.5.
            shaped = 1.0F - (float) Math.pow(1.0F - raw, 1.0F / speed);
        }

        return smoothStep(Mth.clamp(shaped, 0.0F, 1.0F)) * maxAlpha;
    }

    static ResourceLocation getFrozenSprite(Player player, boolean halfHeart) {
        boolean hardcore;
        // Hardcore sprites follow the player's level, falling back to the client's level when
        // there is no player or level.
        if (player != null && player.level() != null) {
            hardcore = player.level().getLevelData().isHardcore();
        } else {
            Minecraft mc = Minecraft.getInstance();
            hardcore = mc.level != null && mc.level.getLevelData().isHardcore();
        }

        return Gui.HeartType.FROZEN.getSprite(hardcore, halfHeart, false);
    }

    static void drawOverlay(GuiGraphics graphics, Player player, int x, int y, boolean halfHeart, float heartAlpha) {
        float alpha = clamp01(heartAlpha) * getProgress(player);
        // Nearly invisible overlays are skipped before any sprite lookup or blending.
        if (alpha <= 0.001F) {
            return;
        }

        drawHeart(graphics, x, y, getFrozenSprite(player, halfHeart), alpha);
    }
}
