package com.seldetra.config.ui;
import com.seldetra.client.render.NoDamageComboGlow;
import com.seldetra.client.render.RegenerationWaveRenderer;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Configuration screen with a live heart preview whose tabs and drawing depend on the selected
 * category and preview style.
 */
@OnlyIn(Dist.CLIENT)
public final class SeldeTraConfigScreen extends Screen {
    private Category selectedCategory = Category.HEART_ANIMATION;
    private PreviewStyle previewStyle = PreviewStyle.NORMAL;

    /**
     * Screen rectangle of one preview-style tab, as laid out by previewTabBounds.
     */
    private static final class PreviewTabBounds {
        private final PreviewStyle style; private final int x; private final int y; private final int width; private final int height;
        private PreviewTabBounds(PreviewStyle style, int x, int y, int width, int height) { this.style = style; this.x = x; this.y = y; this.width = width; this.height = height; }
    }

    private enum Category {
        HEART_ANIMATION("Heart Animation"),
        ENVIRONMENT("Environment"),
        RAIN_EFFECTS("Rain Effects"),
        FIRE_HEARTS("Fire Hearts"),
        HEALTH_FEEDBACK("Health Feedback"),
        ARMOR_EFFECTS("Armor Effects"),
        EXPERIENCE_EFFECTS("Experience Effects");
        private final String title;
        Category(String title) { this.title = title; }
    }
    
    /**
     * Tabs span from 112 px right of the preview's left edge to 10 px before its right edge, never
     * less than 80 px wide. If every tab's natural width fits, they share one row at equal width;
     * otherwise the first three go on a top row and all the rest on a second row, each row
     * splitting the width evenly. Example: available 200 and 8 styles give a top row of (200 - 6)
     * / 3 = 64 px tabs and a bottom row of (200 - 12) / 5 = 37 px tabs.
     */
    private List<PreviewTabBounds> previewTabBounds(int previewX, int previewY, int previewWidth) {
        int startX = previewX + 112;
        int right = previewX + previewWidth - 10;
        int available = Math.max(80, right - startX);
        int gap = 3;
        List<PreviewStyle> styles = visiblePreviewStyles();
        int naturalTotal = 0;
        // Natural widths only decide between one row and two; the drawn tabs use equal shares, and
        // the integer-division remainder stays empty at the right.
        for (PreviewStyle style : styles) naturalTotal += Math.max(34, uiTextWidth(tr(style.shortTitle)) + 12);
        naturalTotal += gap * Math.max(0, styles.size() - 1);
        List<PreviewTabBounds> result = new ArrayList<>();
        if (naturalTotal <= available) {
            int remaining = available - gap * Math.max(0, styles.size() - 1);
            int tabWidth = remaining / Math.max(1, styles.size());
            int x = startX;
            for (PreviewStyle style : styles) {
                result.add(new PreviewTabBounds(style, x, previewY + 8, tabWidth, 17));
                x += tabWidth + gap;
            }
            return result;
        }
        // Tabs do not fit in one row: split them into two rows
        int firstRowCount = Math.min(3, styles.size());
        int secondRowCount = styles.size() - firstRowCount;
        int firstWidth = (available - gap * Math.max(0, firstRowCount - 1)) / Math.max(1, firstRowCount);
        int secondWidth = secondRowCount > 0 ? (available - gap * Math.max(0, secondRowCount - 1)) / secondRowCount : available;
        int x = startX;
        for (int i = 0; i < firstRowCount; i++) { result.add(new PreviewTabBounds(styles.get(i), x, previewY + 4, firstWidth, 15)); x += firstWidth + gap; }
        x = startX;
        for (int i = firstRowCount; i < styles.size(); i++) { result.add(new PreviewTabBounds(styles.get(i), x, previewY + 19, secondWidth, 15)); x += secondWidth + gap; }
        return result;
    }

    /**
     * Health Feedback and Heart Animation have fixed tab lists. Other categories get every
     * non-health-feedback style in enum order, keeping REGENERATION only for Fire Hearts.
     */
    private List<PreviewStyle> visiblePreviewStyles() {
        if (selectedCategory == Category.HEALTH_FEEDBACK) return List.of(PreviewStyle.HEALTH_PULSE, PreviewStyle.ABSORPTION, PreviewStyle.HEALTH_DAMAGE, PreviewStyle.HEALTH_FULL, PreviewStyle.HEALTH_GAME_MODE, PreviewStyle.HEALTH_RESPAWN, PreviewStyle.HEALTH_COMBO, PreviewStyle.HEALTH_TOTEM);
        if (selectedCategory == Category.HEART_ANIMATION) return List.of(PreviewStyle.NORMAL, PreviewStyle.POISON, PreviewStyle.REGENERATION, PreviewStyle.WITHER, PreviewStyle.FROZEN, PreviewStyle.ABSORPTION);
        List<PreviewStyle> styles = new ArrayList<>();
        for (PreviewStyle style : PreviewStyle.values()) {
            if (style.isHealthFeedbackPreview()) continue;
            if (style == PreviewStyle.REGENERATION && selectedCategory != Category.HEART_ANIMATION && selectedCategory != Category.FIRE_HEARTS) continue;
            styles.add(style);
        }
        return styles;
    }

    private void renderPreviewHearts(GuiGraphics graphics, int x, int y) {
        int fullU = previewStyle.fullU;
        int halfU = previewStyle.halfU;
        double speed = number("animationSpeed");
        int fps = integer("animationFPS");
        double seconds = Util.getMillis() / 1000.0;
        // A positive FPS snaps time to steps of 1/fps, e.g. 10 fps turns 12.34 s into 12.3 s. Zero
        // or less keeps time continuous.
        if (fps > 0) seconds = Math.floor(seconds * fps) / fps;

        boolean regenerationPreviewActive = (selectedCategory == Category.HEART_ANIMATION || selectedCategory == Category.FIRE_HEARTS) && previewStyle == PreviewStyle.REGENERATION && bool("customRegenerationEffect");
        // Seconds times 20 gives game ticks, the unit the tick-based preview helpers expect.
        float regenerationTime = (float) (seconds * 20.0);

        // Each special-case branch returns early, so each one resets the bubble and rain systems
        // and the shader colour itself. A new early return must do the same, or later GUI drawing
        // stays tinted.
        if (selectedCategory == Category.HEALTH_FEEDBACK && previewStyle == PreviewStyle.HEALTH_GAME_MODE) {
            if (bool("gameModeHeartTransition")) renderGameModeTransitionPreview(graphics, x, y);
            else renderStaticHealthFeedbackPreview(graphics, x, y);
            resetPreviewBubbleSystem();
            resetPreviewRainSystem();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            return;
        }

        if (selectedCategory == Category.HEALTH_FEEDBACK && previewStyle == PreviewStyle.HEALTH_RESPAWN) {
            if (bool("respawnHeartReveal")) renderRespawnHudPreview(graphics, x, y);
            else renderStaticHealthFeedbackPreview(graphics, x, y);
            resetPreviewBubbleSystem();
            resetPreviewRainSystem();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            return;
        }

        if (selectedCategory == Category.HEALTH_FEEDBACK && previewStyle == PreviewStyle.HEALTH_COMBO) {
            renderNoDamageComboPreview(graphics, x, y, (float) (seconds * 20.0));
            resetPreviewBubbleSystem();
            resetPreviewRainSystem();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            return;
        }

        if (selectedCategory == Category.HEALTH_FEEDBACK && previewStyle == PreviewStyle.HEALTH_TOTEM) {
            renderTotemRebuildPreview(graphics, x, y, (float) (seconds * 20.0));
            resetPreviewBubbleSystem();
            resetPreviewRainSystem();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            return;
        }

        // Ten background containers; with the regeneration preview only the first six follow the
        // wave, matching the six filled hearts.
        for (int i = 0; i < 10; i++) {
            int containerY = regenerationPreviewActive && i < 6 ? RegenerationWaveRenderer.getConfigPreviewHeartY(y, i, regenerationTime, 10) : y;
            drawHeartTexture(graphics, x + i * 8, containerY, 16, 1.0F);
        }

        double wave = Math.sin(seconds * speed) * 0.5 + 0.5;
        // Smoothstep 3w² - 2w³ eases the sine at both ends, e.g. w = 0.25 becomes 0.15625.
        wave = wave * wave * (3.0 - 2.0 * wave);

        float minAlpha = (float) number("minAlpha");
        float maxAlpha = (float) number("maxAlpha");
        // Swapping keeps the alpha range valid when the config sets minAlpha above maxAlpha.
        if (maxAlpha < minAlpha) {
            float temp = minAlpha;
            minAlpha = maxAlpha;
            maxAlpha = temp;
        }
        float animatedAlpha = minAlpha + (maxAlpha - minAlpha) * (float) wave;

        if (selectedCategory == Category.HEART_ANIMATION && previewStyle == PreviewStyle.FROZEN) {
            renderFrozenStatusPreview(graphics, x, y, animatedFullHeartForPreview(), animatedAlpha, seconds);
            resetPreviewBubbleSystem();
            resetPreviewRainSystem();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            return;
        }

        // Absorption is excluded here so it falls through to the shared absorption path below.
        if (selectedCategory == Category.HEALTH_FEEDBACK && previewStyle != PreviewStyle.ABSORPTION) {
            switch (previewStyle) {
                case HEALTH_DAMAGE -> renderDamageCrackPreview(graphics, x, y, seconds);
                case HEALTH_FULL -> renderFullHealthShinePreview(graphics, x, y);
                default -> {
                    float pulseScale = previewStyle == PreviewStyle.HEALTH_PULSE ? getHealthFeedbackPreviewScale(seconds) : 1.0F;
                    drawScaledHeart(graphics, x, y, fullU, 1.0F, pulseScale);
                }
            }
            resetPreviewBubbleSystem();
            resetPreviewRainSystem();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            return;
        }

        float pulseScale = 1.0F;
        boolean firePreviewActive = selectedCategory == Category.FIRE_HEARTS && bool("fireHearts") && fireAllowedForPreview();
        int fireFrame = firePreviewActive ? getPreviewFireFrame() : 0;
        // Depends on the live player's armour and is false when there is no player.
        boolean compactFireTop = minecraft != null && minecraft.player != null && minecraft.player.getArmorValue() > 0;

        boolean animatedFullHeart = bool("replaceHalfHeart");
        // Only an animated full last heart fades; a half heart is drawn opaque.
        float lastHeartAlpha = animatedFullHeart ? animatedAlpha : 1.0F;

        // Absorption draws its six hearts and returns before the poison bubbles and regeneration
        // overlay.
        if (previewStyle == PreviewStyle.ABSORPTION) {
            renderAbsorptionOnlyPreview(graphics, x, y, animatedFullHeart, lastHeartAlpha, firePreviewActive, fireFrame, compactFireTop, (float) (seconds * 20.0));

            if (selectedCategory == Category.ENVIRONMENT && bool("underwaterHeartFill")) {
                for (int i = 0; i < 5; i++) drawWaterPreview(graphics, x + i * 8, y, false, 1.0F);
                drawWaterPreview(graphics, x + 40, y, !animatedFullHeart, lastHeartAlpha);
            }

            boolean rainPreviewActive = selectedCategory == Category.RAIN_EFFECTS && bool("rainHeartDrops");
            updateAndRenderRainPreview(graphics, x, y, rainPreviewActive, animatedFullHeart, lastHeartAlpha, 6);
            resetPreviewBubbleSystem();
            resetPreviewRainSystem();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            return;
        }

        for (int i = 0; i < 5; i++) {
            int heartY = regenerationPreviewActive ? RegenerationWaveRenderer.getConfigPreviewHeartY(y, i, regenerationTime, 10) : y;
            if (firePreviewActive) drawExactFirePreviewHeart(graphics, x + i * 8, heartY, fullU, false, 1.0F, fireFrame, compactFireTop);
            else drawScaledHeart(graphics, x + i * 8, heartY, fullU, 1.0F, pulseScale);
        }

        // The sixth heart at x + 40 is a full texture when replaceHalfHeart is on, else a half.
        int lastHeartU = animatedFullHeart ? fullU : halfU;
        int lastHeartY = regenerationPreviewActive ? RegenerationWaveRenderer.getConfigPreviewHeartY(y, 5, regenerationTime, 10) : y;
        if (firePreviewActive) drawExactFirePreviewHeart(graphics, x + 40, lastHeartY, lastHeartU, !animatedFullHeart, lastHeartAlpha, fireFrame, compactFireTop);
        else drawScaledHeart(graphics, x + 40, lastHeartY, lastHeartU, lastHeartAlpha, pulseScale);

        if (selectedCategory == Category.ENVIRONMENT && bool("underwaterHeartFill")) {
            for (int i = 0; i < 5; i++) {
                drawWaterPreview(graphics, x + i * 8, y, false, 1.0F);
            }
            drawWaterPreview(graphics, x + 40, y, !bool("replaceHalfHeart"), bool("replaceHalfHeart") ? animatedAlpha : 1.0F);
        }

        boolean rainPreviewActive = selectedCategory == Category.RAIN_EFFECTS && bool("rainHeartDrops");
        updateAndRenderRainPreview(graphics, x, y, rainPreviewActive, bool("replaceHalfHeart"), animatedAlpha, 6);

        boolean poisonPreviewActive = previewStyle == PreviewStyle.POISON && bool("poisonBubbles");
        updateAndRenderPoisonBubblePreview(graphics, x, y, poisonPreviewActive, bool("replaceHalfHeart"), animatedAlpha);

        // Drawn last so the regeneration overlay sits above the hearts.
        if (regenerationPreviewActive) {
            RegenerationWaveRenderer.renderConfigPreview(graphics, x, y, 6, !animatedFullHeart, regenerationTime, 10);
        }

        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private boolean animatedFullHeartForPreview() { return bool("replaceHalfHeart"); }

    /**
     * Normal hearts with a frozen layer over them whose alpha is the frost progress. Near-zero
     * progress skips the overlay draw, and the last heart's frost also scales with its own alpha.
     */
    private void renderFrozenStatusPreview(GuiGraphics graphics, int x, int y, boolean animatedFullHeart, float animatedAlpha, double seconds) {
        float frostProgress = getFrozenStatusPreviewProgress(seconds);
        float lastAlpha = animatedFullHeart ? animatedAlpha : 1.0F;
        for (int i = 0; i < 5; i++) {
            drawHeartTexture(graphics, x + i * 8, y, PreviewStyle.NORMAL.fullU, 1.0F);
            if (frostProgress > 0.001F) drawHeartTexture(graphics, x + i * 8, y, PreviewStyle.FROZEN.fullU, frostProgress);
        }
        int baseLastU = animatedFullHeart ? PreviewStyle.NORMAL.fullU : PreviewStyle.NORMAL.halfU;
        int frostLastU = animatedFullHeart ? PreviewStyle.FROZEN.fullU : PreviewStyle.FROZEN.halfU;
        drawHeartTexture(graphics, x + 40, y, baseLastU, lastAlpha);
        if (frostProgress > 0.001F) drawHeartTexture(graphics, x + 40, y, frostLastU, lastAlpha * frostProgress);
    }

    /**
     * Without gradual mode this is a 4 s cycle, frozen at maxAlpha from 1.4 s to 3.0 s. In gradual
     * mode the speeds are clamped to 0.25–3: freezing takes 3 / speed s, thawing 2.4 / speed s,
     * with 0.85 s holds after each. Example: both speeds 1 give a 7.1 s cycle.
     */
    private float getFrozenStatusPreviewProgress(double seconds) {
        float maxAlpha = (float) Mth.clamp(number("frozenHeartMaxAlpha"), 0.0, 1.0);
        if (!bool("frozenHeartGradual")) {
            double phase = seconds % 4.0;
            return phase >= 1.4 && phase < 3.0 ? maxAlpha : 0.0F;
        }
        double freezeSpeed = Mth.clamp(number("frozenHeartFreezeSpeed"), 0.25, 3.0);
        double thawSpeed = Mth.clamp(number("frozenHeartThawSpeed"), 0.25, 3.0);
        double freezeDuration = 3.0 / freezeSpeed;
        double frozenHold = 0.85;
        double thawDuration = 2.4 / thawSpeed;
        double normalHold = 0.85;
        double cycleLength = freezeDuration + frozenHold + thawDuration + normalHold;
        double cycle = seconds % cycleLength;
        float rawProgress;
        boolean freezing;
        if (cycle < freezeDuration) { rawProgress = (float) (cycle / freezeDuration); freezing = true; }
        else if (cycle < freezeDuration + frozenHold) { rawProgress = 1.0F; freezing = true; }
        else if (cycle < freezeDuration + frozenHold + thawDuration) {
            double thawTime = cycle - freezeDuration - frozenHold;
            rawProgress = 1.0F - (float) (thawTime / thawDuration); freezing = false;
        } else { rawProgress = 0.0F; freezing = false; }
        float shaped;
        // Exponent 1 / speed bends the curve: at speed 2, progress 0.25 becomes 0.5. Thawing
        // applies the mirrored curve.
        if (freezing) shaped = (float) Math.pow(Mth.clamp(rawProgress, 0.0F, 1.0F), 1.0 / freezeSpeed);
        else shaped = 1.0F - (float) Math.pow(1.0F - Mth.clamp(rawProgress, 0.0F, 1.0F), 1.0 / thawSpeed);
        return smoother01(shaped) * maxAlpha;
    }

    /**
     * The combo glow repeats every 120 ticks: off for 20 ticks, fades in over fadeDuration, holds
     * until tick 86, then fades out over fadeDuration. Example: fade 20 means in over ticks 20–40
     * and out over 86–106.
     */
    private void renderNoDamageComboPreview(GuiGraphics graphics, int x, int y, float previewTimeTicks) {
        for (int i = 0; i < 10; i++) drawHeartTexture(graphics, x + i * 8, y, 16, 1.0F);

        float cycle = previewTimeTicks % 120.0F;
        float fadeDuration = Math.max(1.0F, (float) number("noDamageComboFadeDuration"));
        float previewProgress;
        if (!bool("noDamageComboGlow")) previewProgress = 0.0F;
        else if (cycle < 20.0F) previewProgress = 0.0F;
        else if (cycle < 20.0F + fadeDuration) previewProgress = smoother01((cycle - 20.0F) / fadeDuration);
        else if (cycle < 86.0F) previewProgress = 1.0F;
        else previewProgress = 1.0F - smoother01((cycle - 86.0F) / fadeDuration);

        // A long fadeDuration lets the fade branches run past their intended ranges, so progress
        // is clamped to 0–1.
        previewProgress = Mth.clamp(previewProgress, 0.0F, 1.0F);
        float strength = (float) number("noDamageComboGlowStrength");
        float pulseSpeed = (float) number("noDamageComboPulseSpeed");
        for (int i = 0; i < 6; i++) {
            int heartX = x + i * 8;
            drawHeartTexture(graphics, heartX, y, PreviewStyle.NORMAL.fullU, 1.0F);
            NoDamageComboGlow.renderPreviewHeart(graphics, heartX, y, false, previewProgress, strength, pulseSpeed, previewTimeTicks);
        }
    }

    private void renderAbsorptionOnlyPreview(GuiGraphics graphics, int x, int y, boolean animatedLastHeartIsFull, float lastHeartAlpha, boolean firePreviewActive, int fireFrame, boolean compactFireTop, float previewTimeTicks) {
        boolean shineEnabled = bool("absorptionSolarGradient");
        float shineSpeed = (float) number("absorptionSolarGradientSpeed");
        float shineStrength = (float) number("absorptionSolarGradientStrength");
        for (int i = 0; i < 6; i++) {
            boolean lastHeart = i == 5;
            boolean halfHeart = lastHeart && !animatedLastHeartIsFull;
            float baseAlpha = lastHeart ? lastHeartAlpha : 1.0F;
            float appearance = getAbsorptionAppearancePreviewProgress(i, previewTimeTicks, 6);
            drawExactAbsorptionPreviewHeart(graphics, x + i * 8, y, halfHeart, baseAlpha, appearance, previewTimeTicks, shineEnabled, shineSpeed, shineStrength, firePreviewActive, fireFrame, compactFireTop);
        }
    }

    /**
     * Only animates in the Health Feedback absorption preview; elsewhere hearts are fully shown.
     * Each cycle is a 16-tick pause, hearts appearing stagger ticks apart over duration ticks
     * each, then a 30-tick pause. Example: duration 10, stagger 4 and 6 hearts give a 76-tick
     * cycle, and heart 2 appears between ticks 24 and 34.
     */
    private float getAbsorptionAppearancePreviewProgress(int heartIndex, float previewTimeTicks, int heartCount) {
        if (selectedCategory != Category.HEALTH_FEEDBACK || previewStyle != PreviewStyle.ABSORPTION || !bool("absorptionAppearAnimation")) return 1.0F;
        float duration = Math.max(1.0F, (float) number("absorptionAppearDuration"));
        float stagger = Math.max(0.0F, (float) number("absorptionAppearStagger"));
        float totalAppearanceTime = duration + Math.max(0, heartCount - 1) * stagger;
        float pauseBefore = 16.0F;
        float pauseAfter = 30.0F;
        float cycleLength = pauseBefore + totalAppearanceTime + pauseAfter;
        float cycleTime = previewTimeTicks % cycleLength;
        float localTime = cycleTime - pauseBefore - heartIndex * stagger;
        if (localTime <= 0.0F) return 0.0F;
        if (localTime >= duration) return 1.0F;
        return smoother01(localTime / duration);
    }

}
