/*
 * Draws an animated pixel flame over a single heart of the health bar, choosing one of two modes
 * on each call from the client player. If the player is not burning but a thermal source reports
 * heat, or an earlier heat glow is still fading, a soft flame is drawn that grows upward from the
 * heart's bottom. Otherwise a three-frame flame is drawn above and inside the heart, tinted by a
 * palette picked from freezing, effects and config. The eased heat strength lives in static fields
 * shared by every call, so each call to getPlayerFireStrength advances that easing by the clock
 * time since the previous call.
 */
package com.seldetra.client.render;

import com.seldetra.client.animation.HeartAnimationClock;
import com.seldetra.compat.ColdSweatCompat;
import com.seldetra.compat.LegendarySurvivalOverhaulCompat;
import com.seldetra.config.Config;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

/**
 * Holds only static helpers and static state, which subclasses reach through inheritance; the
 * pixel and alpha helpers come from HeartRenderPrimitives.
 */
abstract class FireHeartRenderer extends HeartRenderPrimitives {
    /**
     * Player whose heat strength is being eased; a different player instance restarts the easing
     * from zero instead of inheriting the old glow.
     */
    protected static Player coldSweatHeatTrackedPlayer = null;
    /**
     * Eased heat strength in [0, 1] that trails the thermal intensity; isColdSweatHeatOnly reads
     * it so the heat overlay keeps drawing while it fades after the heat source has dropped to
     * zero.
     */
    protected static float coldSweatHeatVisualStrength = 0.0F;
    /**
     * Clock tick of the last easing step; NaN marks that no step has run since a reset or since
     * the player was last seen burning.
     */
    protected static float coldSweatHeatLastTick = Float.NaN;

    /**
     * Both branches call getPlayerFireStrength, so drawing a heart also steps the shared easing;
     * while burning it returns 1 and the regular flame uses full strength.
     */
    protected static void drawFireOverlay(GuiGraphics g, int x, int y, int frame, float heartAlpha) {
        float minimumFireAlpha = Config.FIRE_HEART_MIN_ALPHA.get().floatValue();
        boolean drawTopFlame = Config.FIRE_HEART_TOP.get();
        boolean drawInsideFlame = Config.FIRE_HEART_INSIDE.get();
        Player player = Minecraft.getInstance().player;

        // isColdSweatHeatOnly reads the visual strength left by the previous call, before
        // getPlayerFireStrength updates it, so switching into or out of the heat overlay lags one
        // call behind the easing.
        if (isColdSweatHeatOnly(player)) {
            drawColdSweatHeatOverlayPixels(g, x, y, frame, heartAlpha, FireHeartPalette.COLD_SWEAT_HEAT, getPlayerFireStrength(player));
            return;
        }

        // With any armour the top flame is drawn in the compact form, which rises at most one
        // pixel above y instead of three.
        boolean compactTopForArmor = player != null && player.getArmorValue() > 0;
        FireHeartPalette palette = resolveFireHeartPalette(player);
        // The config minimum is clamped to [0, 1] because drawFireOverlayPixels uses it as a lerp
        // weight; outside that range the fire alpha could leave [0, 1].
        drawFireOverlayPixels(g, x, y, frame, heartAlpha, Mth.clamp(minimumFireAlpha, 0.0F, 1.0F),
                drawTopFlame, drawInsideFlame, compactTopForArmor, palette, getPlayerFireStrength(player));
    }

    /**
     * Same flow as the overload above, but the caller chooses the palette, for example the result
     * of resolveAbsorptionFireHeartPalette; the heat-only case still overrides it with the heat
     * palette.
     */
    protected static void drawFireOverlay(GuiGraphics g, int x, int y, int frame, float heartAlpha, FireHeartPalette palette) {
        float minimumFireAlpha = Config.FIRE_HEART_MIN_ALPHA.get().floatValue();
        boolean drawTopFlame = Config.FIRE_HEART_TOP.get();
        boolean drawInsideFlame = Config.FIRE_HEART_INSIDE.get();
        Player player = Minecraft.getInstance().player;

        if (isColdSweatHeatOnly(player)) {
            drawColdSweatHeatOverlayPixels(g, x, y, frame, heartAlpha, FireHeartPalette.COLD_SWEAT_HEAT, getPlayerFireStrength(player));
            return;
        }

        boolean compactTopForArmor = player != null && player.getArmorValue() > 0;
        drawFireOverlayPixels(g, x, y, frame, heartAlpha, Mth.clamp(minimumFireAlpha, 0.0F, 1.0F),
                drawTopFlame, drawInsideFlame, compactTopForArmor, palette, getPlayerFireStrength(player));
    }

    /**
     * Takes the stronger of the two readings, so either source alone can start the heat overlay;
     * values above 1 are clamped only later, in getPlayerFireStrength.
     */
    protected static float getThermalHeatIntensity(Player player) {
        return Math.max(ColdSweatCompat.getHeatIntensity(player), LegendarySurvivalOverhaulCompat.getHeatIntensity(player));
    }

    /**
     * True only when not burning and either live heat is above 0.001 or a lingering eased strength
     * is above 0.002; a null player never enters heat mode. Because getPlayerFireStrength snaps
     * the eased value to exactly zero once it falls under 0.003 with no heat, the lingering
     * condition ends instead of trailing forever.
     */
    protected static boolean isColdSweatHeatOnly(Player player) {
        return player != null && !player.isOnFire() && (getThermalHeatIntensity(player) > 0.001F || coldSweatHeatVisualStrength > 0.002F);
    }

    /**
     * Builds the heat glow in rows from the bottom of the heart up: a base pair at y+5 and y+6,
     * then y+4, y+3 and a tip at y+2. Each row has its own reveal ramp on strength, so the flame
     * grows taller as heat rises, and the upper rows sway with three phase-shifted sine waves.
     */
    protected static void drawColdSweatHeatOverlayPixels(
            GuiGraphics g, int x, int y, int frame, float heartAlpha, FireHeartPalette palette, float strength) {
        float visibleStrength = Mth.clamp(strength, 0.0F, 1.0F);
        // The 1.18 factor lets full opacity arrive before full strength: strength 0.5 gives 0.59,
        // and anything from about 0.85 up clamps to 1, before the multiplication by heartAlpha.
        float baseAlpha = heartAlpha * Mth.clamp(visibleStrength * 1.18F, 0.0F, 1.0F);
        // Below this alpha nothing would be visible, so all the pixel work is skipped.
        if (baseAlpha <= 0.002F) {
            return;
        }

        float time = HeartAnimationClock.getTicks(Minecraft.getInstance());
        // Phase advances 0.2 radians per clock tick, so each wave repeats roughly every 31 ticks.
        float phase = time * 0.20F;
        // Each wave is a sine remapped from [-1, 1] to [0, 1]; the right wave is offset by 2.15
        // radians and the centre runs 1.17 times faster with its own offset, so the three columns
        // do not rise and fall in step.
        float leftWave = 0.5F + 0.5F * (float) Math.sin(phase);
        float rightWave = 0.5F + 0.5F * (float) Math.sin(phase + 2.15F);
        float centerWave = 0.5F + 0.5F * (float) Math.sin(phase * 1.17F + 4.10F);
        // Slow flicker between 0.84 and 1.0 that scales only the four base colours used on the y+5
        // row.
        float softFlicker = 0.92F + 0.08F * (float) Math.sin(phase * 0.63F + 0.80F);

        // Staggered ramps on strength, each passed through smoothStep: base ends at 0.22, body
        // spans 0.06 to 0.40, upper 0.16 to 0.60 and tip 0.28 to 0.78. At strength 0.3 the ramp
        // inputs are 1, about 0.71, about 0.32 and 0.04, so the base is complete while the tip is
        // barely started.
        float baseReveal = smoothStep(Mth.clamp(visibleStrength / 0.22F, 0.0F, 1.0F));
        float bodyReveal = smoothStep(Mth.clamp((visibleStrength - 0.06F) / 0.34F, 0.0F, 1.0F));
        float upperReveal = smoothStep(Mth.clamp((visibleStrength - 0.16F) / 0.44F, 0.0F, 1.0F));
        float tipReveal = smoothStep(Mth.clamp((visibleStrength - 0.28F) / 0.50F, 0.0F, 1.0F));

        int baseDark = applyAlpha(palette.dark, baseAlpha * 0.62F * softFlicker * baseReveal);
        int baseMid = applyAlpha(palette.mid, baseAlpha * 0.82F * softFlicker * baseReveal);
        int baseLight = applyAlpha(palette.light, baseAlpha * 0.94F * softFlicker * baseReveal);
        int coreHot = applyAlpha(palette.hot, baseAlpha * softFlicker * baseReveal);

        // Widest row at the bottom of the heart; its colours are the precomputed base values,
        // which already include flicker and baseReveal.
        px(g, x + 2, y + 5, baseDark);
        px(g, x + 3, y + 5, baseMid);
        px(g, x + 4, y + 5, baseLight);
        px(g, x + 5, y + 5, coreHot);
        px(g, x + 6, y + 5, baseMid);
        // Faint row below the base, not flickered and scaled only by baseReveal.
        px(g, x + 3, y + 6, applyAlpha(palette.dark, baseAlpha * 0.34F * baseReveal));
        px(g, x + 4, y + 6, applyAlpha(palette.mid, baseAlpha * 0.48F * baseReveal));
        px(g, x + 5, y + 6, applyAlpha(palette.dark, baseAlpha * 0.34F * baseReveal));

        // Body row: the centre follows centerWave, while the two outer pixels use the inverse of
        // the side waves, so an edge brightens as its inner neighbour dims.
        px(g, x + 4, y + 4, applyAlpha(palette.hot, baseAlpha * (0.60F + 0.30F * centerWave) * bodyReveal));
        px(g, x + 3, y + 4, applyAlpha(palette.mid, baseAlpha * (0.32F + 0.46F * leftWave) * bodyReveal));
        px(g, x + 5, y + 4, applyAlpha(palette.mid, baseAlpha * (0.32F + 0.46F * rightWave) * bodyReveal));
        px(g, x + 2, y + 4, applyAlpha(palette.dark, baseAlpha * (0.08F + 0.32F * (1.0F - leftWave)) * bodyReveal));
        px(g, x + 6, y + 4, applyAlpha(palette.dark, baseAlpha * (0.08F + 0.32F * (1.0F - rightWave)) * bodyReveal));

        // Upper row can fade almost out when a side wave is low: its side pixels range from 0.10
        // to 0.64 of baseAlpha before the reveal.
        px(g, x + 4, y + 3, applyAlpha(palette.light, baseAlpha * (0.42F + 0.42F * centerWave) * upperReveal));
        px(g, x + 3, y + 3, applyAlpha(palette.light, baseAlpha * (0.10F + 0.54F * leftWave) * upperReveal));
        px(g, x + 5, y + 3, applyAlpha(palette.light, baseAlpha * (0.10F + 0.54F * rightWave) * upperReveal));

        // Tip row in the hot colour, gated by tipReveal, so it appears only once strength passes
        // 0.28.
        px(g, x + 4, y + 2, applyAlpha(palette.hot, baseAlpha * (0.10F + 0.48F * centerWave) * tipReveal));
        px(g, x + 3, y + 2, applyAlpha(palette.hot, baseAlpha * (0.04F + 0.30F * leftWave) * tipReveal));
        px(g, x + 5, y + 2, applyAlpha(palette.hot, baseAlpha * (0.04F + 0.30F * rightWave) * tipReveal));
    }

    /**
     * Returns the strength the overlay should use and advances the shared easing state. A null
     * player resets state and gives 1; burning also gives 1 and clears the easing, so heat
     * afterward starts fresh from zero; otherwise the eased thermal intensity in [0, 1] is
     * returned.
     */
    protected static float getPlayerFireStrength(Player player) {
        if (player == null) {
            resetFireState();
            return 1.0F;
        }

        if (player.isOnFire()) {
            coldSweatHeatTrackedPlayer = player;
            coldSweatHeatVisualStrength = 0.0F;
            coldSweatHeatLastTick = Float.NaN;
            return 1.0F;
        }

        float target = Mth.clamp(getThermalHeatIntensity(player), 0.0F, 1.0F);
        float now = HeartAnimationClock.getTicks(Minecraft.getInstance());

        // First step after a reset, after burning, or for a different player: start from zero at
        // the current tick, which makes dt zero on this call.
        if (coldSweatHeatTrackedPlayer != player || Float.isNaN(coldSweatHeatLastTick)) {
            coldSweatHeatTrackedPlayer = player;
            coldSweatHeatVisualStrength = 0.0F;
            coldSweatHeatLastTick = now;
        }

        // dt is in clock ticks and clamped to [0, 5], so a long gap between calls moves the value
        // by at most five ticks' worth, and a clock that steps backward does not reverse the
        // easing.
        float dt = Mth.clamp(now - coldSweatHeatLastTick, 0.0F, 5.0F);
        coldSweatHeatLastTick = now;

        // Exponential easing toward the target; rises slower than it fades
        float speed = target > coldSweatHeatVisualStrength ? 0.030F : 0.055F;
        // blend is the fraction of the remaining gap covered in this step. Rising from 0 toward 1
        // over one tick, blend is 1 − e^−0.03 ≈ 0.0296 and the strength becomes about 0.03;
        // falling, one tick closes about 5.4% of the gap, so about 63% of a rise takes roughly 33
        // ticks and of a fall roughly 18.
        float blend = 1.0F - (float) Math.exp(-speed * dt);
        coldSweatHeatVisualStrength += (target - coldSweatHeatVisualStrength) * blend;

        // Exponential decay never reaches zero, so a tail below 0.003 with no heat is snapped to
        // 0, which lets isColdSweatHeatOnly stop selecting the heat overlay.
        if (target <= 0.0F && coldSweatHeatVisualStrength < 0.003F) {
            coldSweatHeatVisualStrength = 0.0F;
        }

        return Mth.clamp(coldSweatHeatVisualStrength, 0.0F, 1.0F);
    }

    /**
     * Clears the easing; the NaN tick makes the next heat step restart from zero.
     */
    protected static void resetFireState() {
        coldSweatHeatTrackedPlayer = null;
        coldSweatHeatVisualStrength = 0.0F;
        coldSweatHeatLastTick = Float.NaN;
    }

    /**
     * Picks flame colours by priority: heat while not burning, then fully frozen, then, with
     * effect support on, wither, poison and regeneration. A matched state whose colour option is
     * off returns NORMAL at once rather than trying the next state, so a withered and poisoned
     * player with wither colouring off gets NORMAL, not POISON. A null player also gets NORMAL.
     */
    protected static FireHeartPalette resolveFireHeartPalette(Player player) {
        if (player != null) {
            // Unlike isColdSweatHeatOnly, this ignores the lingering eased strength; only live
            // heat above 0.001 selects the heat palette.
            if (!player.isOnFire() && getThermalHeatIntensity(player) > 0.001F) {
                return FireHeartPalette.COLD_SWEAT_HEAT;
            }

            if (player.isFullyFrozen()) {
                return Config.FROZEN_COLORED_FIRE.get()
                        ? FireHeartPalette.FROZEN
                        : FireHeartPalette.NORMAL;
            }

            if (Config.EFFECT_SUPPORT.get()) {
                if (player.hasEffect(MobEffects.WITHER)) {
                    return Config.WITHER_COLORED_FIRE.get()
                            ? FireHeartPalette.WITHER
                            : FireHeartPalette.NORMAL;
                }

                if (player.hasEffect(MobEffects.POISON)) {
                    return Config.POISON_COLORED_FIRE.get()
                            ? FireHeartPalette.POISON
                            : FireHeartPalette.NORMAL;
                }

                if (player.hasEffect(MobEffects.REGENERATION)) {
                    return Config.REGENERATION_COLORED_FIRE.get()
                            ? FireHeartPalette.REGENERATION
                            : FireHeartPalette.NORMAL;
                }
            }
        }

        return FireHeartPalette.NORMAL;
    }

    /**
     * Absorption colouring depends only on its config option, with no player state involved.
     */
    protected static FireHeartPalette resolveAbsorptionFireHeartPalette() {
        return Config.ABSORPTION_COLORED_FIRE.get()
                ? FireHeartPalette.ABSORPTION
                : FireHeartPalette.NORMAL;
    }

    /**
     * Draws one of three hand-placed flame frames. fireAlpha lerps from minAlpha for a transparent
     * heart up to 1 for an opaque one, then scales by strength: minAlpha 0.3 and heartAlpha 0.5
     * give 0.3 + 0.5 × 0.7 = 0.65. Frames other than 0, 1 and 2 draw nothing; top covers rows y−3
     * to y, inside covers rows y+2 to y+6.
     */
    protected static void drawFireOverlayPixels(
            GuiGraphics g, int x, int y, int frame, float heartAlpha, float minAlpha,
            boolean top, boolean inside, boolean compactTopForArmor, FireHeartPalette palette, float strength) {
        float fireAlpha = (minAlpha + heartAlpha * (1.0F - minAlpha)) * Mth.clamp(strength, 0.0F, 1.0F);
        int dark = applyAlpha(palette.dark, fireAlpha);
        int orange = applyAlpha(palette.mid, fireAlpha);
        int light = applyAlpha(palette.light, fireAlpha);
        int hot = applyAlpha(palette.hot, fireAlpha);

        if (frame == 0) {
            if (top) {
                // In the compact form the tall rows above y are replaced by
                // drawCompactArmoredTopFlame, which draws its own rows from y−1 to y+1.
                if (!compactTopForArmor) {
                    px(g, x + 2, y - 2, dark);
                    px(g, x + 3, y - 3, light);
                    px(g, x + 4, y - 2, orange);
                    px(g, x + 6, y - 1, dark);
                    px(g, x + 1, y - 1, dark);
                    px(g, x + 2, y - 1, orange);
                    px(g, x + 3, y - 1, hot);
                    px(g, x + 4, y - 1, light);
                    px(g, x + 5, y - 1, orange);
                } else {
                    drawCompactArmoredTopFlame(g, x, y, 0, dark, orange, light, hot);
                }
                // This second check guards only the row at y; the compact helper already draws its
                // own version of that row.
                if (!compactTopForArmor) {
                    px(g, x + 1, y, orange);
                    px(g, x + 2, y, light);
                    px(g, x + 3, y, hot);
                    px(g, x + 4, y, light);
                    px(g, x + 5, y, orange);
                    px(g, x + 6, y, dark);
                }
            }
            // The inside flame ignores armour and is drawn the same way whether or not the top
            // flame is on.
            if (inside) {
                px(g, x + 2, y + 2, orange);
                px(g, x + 3, y + 2, light);
                px(g, x + 4, y + 2, hot);
                px(g, x + 5, y + 2, orange);
                px(g, x + 2, y + 3, dark);
                px(g, x + 3, y + 3, orange);
                px(g, x + 4, y + 3, hot);
                px(g, x + 5, y + 3, light);
                px(g, x + 6, y + 3, orange);
                px(g, x + 3, y + 4, orange);
                px(g, x + 4, y + 4, hot);
                px(g, x + 5, y + 4, light);
                px(g, x + 3, y + 5, dark);
                px(g, x + 4, y + 5, orange);
                px(g, x + 5, y + 5, hot);
                px(g, x + 4, y + 6, orange);
            }
        }

        // Frame 1 also fills column x on row y, one column further left than frames 0 and 2 reach
        // on that row.
        if (frame == 1) {
            if (top) {
                if (!compactTopForArmor) {
                    px(g, x + 1, y - 3, dark);
                    px(g, x + 2, y - 2, light);
                    px(g, x + 4, y - 3, orange);
                    px(g, x + 5, y - 2, light);
                    px(g, x + 1, y - 1, orange);
                    px(g, x + 2, y - 1, hot);
                    px(g, x + 3, y - 1, light);
                    px(g, x + 4, y - 1, orange);
                    px(g, x + 5, y - 1, dark);
                    px(g, x + 6, y - 1, light);
                } else {
                    drawCompactArmoredTopFlame(g, x, y, 1, dark, orange, light, hot);
                }
                if (!compactTopForArmor) {
                    px(g, x, y, dark);
                    px(g, x + 1, y, orange);
                    px(g, x + 2, y, light);
                    px(g, x + 3, y, hot);
                    px(g, x + 4, y, light);
                    px(g, x + 5, y, orange);
                    px(g, x + 6, y, dark);
                }
            }
            if (inside) {
                px(g, x + 2, y + 2, dark);
                px(g, x + 3, y + 2, orange);
                px(g, x + 4, y + 2, light);
                px(g, x + 5, y + 2, hot);
                px(g, x + 2, y + 3, orange);
                px(g, x + 3, y + 3, hot);
                px(g, x + 4, y + 3, light);
                px(g, x + 5, y + 3, orange);
                px(g, x + 6, y + 3, dark);
                px(g, x + 2, y + 4, dark);
                px(g, x + 3, y + 4, orange);
                px(g, x + 4, y + 4, hot);
                px(g, x + 5, y + 4, light);
                px(g, x + 3, y + 5, orange);
                px(g, x + 4, y + 5, light);
                px(g, x + 5, y + 5, hot);
                px(g, x + 4, y + 6, light);
            }
        }

        if (frame == 2) {
            if (top) {
                if (!compactTopForArmor) {
                    px(g, x + 3, y - 3, dark);
                    px(g, x + 4, y - 2, light);
                    px(g, x + 6, y - 3, orange);
                    px(g, x + 1, y - 2, dark);
                    px(g, x + 2, y - 1, orange);
                    px(g, x + 3, y - 1, hot);
                    px(g, x + 4, y - 1, light);
                    px(g, x + 5, y - 1, hot);
                    px(g, x + 6, y - 1, orange);
                } else {
                    drawCompactArmoredTopFlame(g, x, y, 2, dark, orange, light, hot);
                }
                if (!compactTopForArmor) {
                    px(g, x + 1, y, orange);
                    px(g, x + 2, y, light);
                    px(g, x + 3, y, hot);
                    px(g, x + 4, y, light);
                    px(g, x + 5, y, orange);
                }
            }
            if (inside) {
                px(g, x + 2, y + 2, orange);
                px(g, x + 3, y + 2, hot);
                px(g, x + 4, y + 2, light);
                px(g, x + 5, y + 2, orange);
                px(g, x + 2, y + 3, light);
                px(g, x + 3, y + 3, hot);
                px(g, x + 4, y + 3, orange);
                px(g, x + 5, y + 3, light);
                px(g, x + 6, y + 3, dark);
                px(g, x + 3, y + 4, dark);
                px(g, x + 4, y + 4, orange);
                px(g, x + 5, y + 4, hot);
                px(g, x + 3, y + 5, light);
                px(g, x + 4, y + 5, hot);
                px(g, x + 5, y + 5, orange);
                px(g, x + 4, y + 6, orange);
            }
        }
    }

    /**
     * Short flame for the armoured case, three rows from y−1 to y+1, so it overlaps the top of the
     * heart. Frames 0 and 1 have their own patterns and any other frame value falls through to the
     * frame-2 pattern, unlike drawFireOverlayPixels, which draws nothing for such values.
     */
    protected static void drawCompactArmoredTopFlame(
            GuiGraphics g, int x, int y, int frame, int dark, int orange, int light, int hot) {
        if (frame == 0) {
            px(g, x + 2, y - 1, dark);
            px(g, x + 3, y - 1, light);
            px(g, x + 6, y - 1, dark);
            px(g, x + 2, y, orange);
            px(g, x + 3, y, hot);
            px(g, x + 4, y, light);
            px(g, x + 5, y, orange);
            px(g, x + 1, y + 1, dark);
            px(g, x + 2, y + 1, orange);
            px(g, x + 3, y + 1, light);
            px(g, x + 4, y + 1, hot);
            px(g, x + 5, y + 1, light);
            px(g, x + 6, y + 1, orange);
            return;
        }

        if (frame == 1) {
            px(g, x + 2, y - 1, hot);
            px(g, x + 5, y - 1, light);
            px(g, x + 1, y, orange);
            px(g, x + 2, y, hot);
            px(g, x + 3, y, light);
            px(g, x + 4, y, orange);
            px(g, x + 5, y, dark);
            px(g, x + 1, y + 1, dark);
            px(g, x + 2, y + 1, orange);
            px(g, x + 3, y + 1, hot);
            px(g, x + 4, y + 1, light);
            px(g, x + 5, y + 1, orange);
            px(g, x + 6, y + 1, dark);
            return;
        }

        px(g, x + 3, y - 1, hot);
        px(g, x + 5, y - 1, orange);
        px(g, x + 2, y, orange);
        px(g, x + 3, y, hot);
        px(g, x + 4, y, light);
        px(g, x + 5, y, hot);
        px(g, x + 6, y, orange);
        px(g, x + 1, y + 1, dark);
        px(g, x + 2, y + 1, orange);
        px(g, x + 3, y + 1, light);
        px(g, x + 4, y + 1, hot);
        px(g, x + 5, y + 1, light);
        px(g, x + 6, y + 1, dark);
    }

    /**
     * Variant without strength or armour handling: the top flame is always the full tall form, and
     * the alpha is not scaled by any strength.
     */
    protected static void drawFireOverlayPixels(
            GuiGraphics g, int x, int y, int frame, float heartAlpha, float minAlpha,
            boolean top, boolean inside, FireHeartPalette palette) {
        // At minAlpha 1 the flame stays fully opaque whatever the heart alpha; at minAlpha 0 it
        // follows the heart alpha exactly.
        float fireAlpha = minAlpha + heartAlpha * (1.0F - minAlpha);
        int dark = applyAlpha(palette.dark, fireAlpha);
        int orange = applyAlpha(palette.mid, fireAlpha);
        int light = applyAlpha(palette.light, fireAlpha);
        int hot = applyAlpha(palette.hot, fireAlpha);

        if (frame == 0) {
            if (top) {
                px(g, x + 2, y - 2, dark);
                px(g, x + 3, y - 3, light);
                px(g, x + 4, y - 2, orange);
                px(g, x + 6, y - 1, dark);
                px(g, x + 1, y - 1, dark);
                px(g, x + 2, y - 1, orange);
                px(g, x + 3, y - 1, hot);
                px(g, x + 4, y - 1, light);
                px(g, x + 5, y - 1, orange);
                px(g, x + 1, y, orange);
                px(g, x + 2, y, light);
                px(g, x + 3, y, hot);
                px(g, x + 4, y, light);
                px(g, x + 5, y, orange);
                px(g, x + 6, y, dark);
            }
            if (inside) {
                px(g, x + 2, y + 2, orange);
                px(g, x + 3, y + 2, light);
                px(g, x + 4, y + 2, hot);
                px(g, x + 5, y + 2, orange);
                px(g, x + 2, y + 3, dark);
                px(g, x + 3, y + 3, orange);
                px(g, x + 4, y + 3, hot);
                px(g, x + 5, y + 3, light);
                px(g, x + 6, y + 3, orange);
                px(g, x + 3, y + 4, orange);
                px(g, x + 4, y + 4, hot);
                px(g, x + 5, y + 4, light);
                px(g, x + 3, y + 5, dark);
                px(g, x + 4, y + 5, orange);
                px(g, x + 5, y + 5, hot);
                px(g, x + 4, y + 6, orange);
            }
        }

        if (frame == 1) {
            if (top) {
                px(g, x + 1, y - 3, dark);
                px(g, x + 2, y - 2, light);
                px(g, x + 4, y - 3, orange);
                px(g, x + 5, y - 2, light);
                px(g, x + 1, y - 1, orange);
                px(g, x + 2, y - 1, hot);
                px(g, x + 3, y - 1, light);
                px(g, x + 4, y - 1, orange);
                px(g, x + 5, y - 1, dark);
                px(g, x + 6, y - 1, light);
                px(g, x, y, dark);
                px(g, x + 1, y, orange);
                px(g, x + 2, y, light);
                px(g, x + 3, y, hot);
                px(g, x + 4, y, light);
                px(g, x + 5, y, orange);
                px(g, x + 6, y, dark);
            }
            if (inside) {
                px(g, x + 2, y + 2, dark);
                px(g, x + 3, y + 2, orange);
                px(g, x + 4, y + 2, light);
                px(g, x + 5, y + 2, hot);
                px(g, x + 2, y + 3, orange);
                px(g, x + 3, y + 3, hot);
                px(g, x + 4, y + 3, light);
                px(g, x + 5, y + 3, orange);
                px(g, x + 6, y + 3, dark);
                px(g, x + 2, y + 4, dark);
                px(g, x + 3, y + 4, orange);
                px(g, x + 4, y + 4, hot);
                px(g, x + 5, y + 4, light);
                px(g, x + 3, y + 5, orange);
                px(g, x + 4, y + 5, light);
                px(g, x + 5, y + 5, hot);
                px(g, x + 4, y + 6, light);
            }
        }

        if (frame == 2) {
            if (top) {
                px(g, x + 3, y - 3, dark);
                px(g, x + 4, y - 2, light);
                px(g, x + 6, y - 3, orange);
                px(g, x + 1, y - 2, dark);
                px(g, x + 2, y - 1, orange);
                px(g, x + 3, y - 1, hot);
                px(g, x + 4, y - 1, light);
                px(g, x + 5, y - 1, hot);
                px(g, x + 6, y - 1, orange);
                px(g, x + 1, y, orange);
                px(g, x + 2, y, light);
                px(g, x + 3, y, hot);
                px(g, x + 4, y, light);
                px(g, x + 5, y, orange);
            }
            if (inside) {
                px(g, x + 2, y + 2, orange);
                px(g, x + 3, y + 2, hot);
                px(g, x + 4, y + 2, light);
                px(g, x + 5, y + 2, orange);
                px(g, x + 2, y + 3, light);
                px(g, x + 3, y + 3, hot);
                px(g, x + 4, y + 3, orange);
                px(g, x + 5, y + 3, light);
                px(g, x + 6, y + 3, dark);
                px(g, x + 3, y + 4, dark);
                px(g, x + 4, y + 4, orange);
                px(g, x + 5, y + 4, hot);
                px(g, x + 3, y + 5, light);
                px(g, x + 4, y + 5, hot);
                px(g, x + 5, y + 5, orange);
                px(g, x + 4, y + 6, orange);
            }
        }
    }

    /**
     * Four ARGB colours per flame, each constant fully opaque; the draw methods pass them through
     * applyAlpha with the alpha they computed. The constructor is private and the enclosing class
     * reads the fields directly.
     */
    protected static final class FireHeartPalette {
        static final FireHeartPalette COLD_SWEAT_HEAT = new FireHeartPalette(0xFFB73A00, 0xFFE06108, 0xFFFFA21A, 0xFFFFD85A);
        static final FireHeartPalette NORMAL = new FireHeartPalette(0xFFFF4A00, 0xFFFF7A00, 0xFFFFC21A, 0xFFFFFF73);
        static final FireHeartPalette POISON = new FireHeartPalette(0xFF176B08, 0xFF39A91A, 0xFF74D94A, 0xFFC0F58A);
        static final FireHeartPalette WITHER = new FireHeartPalette(0xFF101010, 0xFF303030, 0xFF707070, 0xFFBEBEBE);
        static final FireHeartPalette FROZEN = new FireHeartPalette(0xFF176DAE, 0xFF3E9ED8, 0xFF74C9EF, 0xFFD9F7FF);
        static final FireHeartPalette REGENERATION = new FireHeartPalette(0xFFB51F3B, 0xFFE83E62, 0xFFFF6F91, 0xFFFFC1D0);
        static final FireHeartPalette ABSORPTION = new FireHeartPalette(0xFFB86A00, 0xFFF29A00, 0xFFFFC928, 0xFFFFF08A);

        /**
         * dark is used for edge pixels, mid (named orange in the draw methods) for the main body,
         * light for highlights and hot for the brightest core pixels.
         */
        private final int dark;
        private final int mid;
        private final int light;
        private final int hot;

        private FireHeartPalette(int dark, int mid, int light, int hot) {
            this.dark = dark;
            this.mid = mid;
            this.light = light;
            this.hot = hot;
        }
    }
}
