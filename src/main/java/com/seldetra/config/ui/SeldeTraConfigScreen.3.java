package com.seldetra.config.ui;

import com.seldetra.client.render.HeartCrackRenderer;
import com.seldetra.client.render.HeartRenderer;
import com.seldetra.client.render.TotemHeartRebuildRenderer;
import com.seldetra.client.render.XpWaveRenderer;
import com.seldetra.config.ui.preview.PreviewPixelMath;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class SeldeTraConfigScreen extends Screen {
    private static final ResourceLocation EXPERIENCE_BAR_BACKGROUND_SPRITE = ResourceLocation.withDefaultNamespace("hud/experience_bar_background");
    private static final ResourceLocation EXPERIENCE_BAR_PROGRESS_SPRITE = ResourceLocation.withDefaultNamespace("hud/experience_bar_progress");

    /**
     * The selected category and preview style decide whether the absorption appear animation is
     * applied.
     */
    private Category selectedCategory = Category.HEART_ANIMATION;
    private PreviewStyle previewStyle = PreviewStyle.NORMAL;

    private enum Category {
        HEART_ANIMATION("Heart Animation"),
        ENVIRONMENT("Environment"),
        RAIN_EFFECTS("Rain Effects"),
        FIRE_HEARTS("Fire Hearts"),
        HEALTH_FEEDBACK("Health Feedback"),
        ARMOR_EFFECTS("Armor Effects"),
        EXPERIENCE_EFFECTS("Experience Effects");

        /**
         * Display text for the category.
         */
        private final String title;

        Category(String title) {
            this.title = title;
        }
    }

    /**
     * Pushes a pose without popping it, so the caller must pop exactly once after drawing. Scaling
     * happens about the heart centre (x + 4.5 for a 9-pixel icon). The rise is applied outside the
     * scale, so the offset is not itself scaled. Example: progress 0.5, start scale 0.6, pop 0.2
     * gives 0.8 + 1 * 0.5 * 0.2 = 0.9.
     */
    private void pushAbsorptionAppearancePreview(GuiGraphics graphics, int x, int y, float appearance) {
        float progress = Mth.clamp(appearance, 0.0F, 1.0F);
        float startScale = Mth.clamp((float) number("absorptionAppearStartScale"), 0.05F, 1.0F);
        float popStrength = Math.max(0.0F, (float) number("absorptionAppearPopStrength"));
        float riseDistance = Math.max(0.0F, (float) number("absorptionAppearRiseDistance"));
        // The sine term is zero at both ends, so the pop only overshoots mid-animation and the
        // scale still ends at exactly 1.
        float scale = Mth.lerp(progress, startScale, 1.0F) + (float) Math.sin(progress * Math.PI) * progress * popStrength;
        float verticalOffset = (1.0F - progress) * riseDistance;

        float centerX = x + 4.5F;
        float centerY = y + 4.5F;
        graphics.pose().pushPose();
        graphics.pose().translate(0.0F, verticalOffset, 0.0F);
        graphics.pose().translate(centerX, centerY, 0.0F);
        graphics.pose().scale(Math.max(0.05F, scale), Math.max(0.05F, scale), 1.0F);
        graphics.pose().translate(-centerX, -centerY, 0.0F);
    }

    private void drawExactAbsorptionPreviewHeart(
        GuiGraphics graphics,
        int x,
        int y,
        boolean halfHeart,
        float heartAlpha,
        float appearance,
        float previewTimeTicks,
        boolean shineEnabled,
        float shineSpeed,
        float shineStrength,
        boolean firePreviewActive,
        int fireFrame,
        boolean compactFireTop
    ) {
        float visibleAlpha = heartAlpha * Mth.clamp(appearance, 0.0F, 1.0F);
        // This is computed once and reused for the pop below, so push and pop stay balanced. Past
        // 0.999 the heart is drawn untransformed.
        boolean transformActive = selectedCategory == Category.HEALTH_FEEDBACK
            && previewStyle == PreviewStyle.ABSORPTION
            && bool("absorptionAppearAnimation")
            && appearance < 0.999F;

        if (transformActive) {
            pushAbsorptionAppearancePreview(graphics, x, y, appearance);
        }

        HeartRenderer.drawConfigAbsorptionHeart(
            graphics,
            x,
            y,
            halfHeart,
            visibleAlpha,
            previewTimeTicks,
            shineEnabled,
            shineSpeed,
            shineStrength
        );

        // The fire overlay is drawn inside the same pose as the heart, so it scales and rises with
        // it.
        if (firePreviewActive) {
            HeartRenderer.drawConfigFireOverlay(
                graphics,
                x,
                y,
                fireFrame,
                visibleAlpha,
                (float) number("fireHeartMinAlpha"),
                bool("fireHeartTop"),
                bool("fireHeartInside"),
                compactFireTop,
                bool("absorptionColoredFire")
            );
        }

        if (transformActive) {
            graphics.pose().popPose();
        }
    }

    private void renderStaticHealthFeedbackPreview(GuiGraphics graphics, int x, int y) {
        for (int i = 0; i < 10; i++) {
            drawHeartTexture(graphics, x + i * 8, y, 16, 1.0F);
        }
        // Only the first heart is drawn full on top of the ten u-16 icons.
        drawHeartTexture(graphics, x, y, PreviewStyle.NORMAL.fullU, 1.0F);
    }

    private void renderDamageCrackPreview(GuiGraphics graphics, int x, int y, double seconds) {
        int filledHearts = 6;
        for (int i = 0; i < filledHearts; i++) {
            drawHeartTexture(graphics, x + i * 8, y, PreviewStyle.NORMAL.fullU, 1.0F);
        }
        if (!bool("damageHeartCrack")) {
            return;
        }

        // Seconds become ticks at 20 per second. A negative progress means no crack is shown at
        // this moment.
        float progress = HeartCrackRenderer.previewProgress((float) (seconds * 20.0D));
        if (progress >= 0.0F) {
            // The crack goes on the last filled heart, at x + 40.
            HeartCrackRenderer.draw(graphics, x + (filledHearts - 1) * 8, y, progress, 1.0F);
        }
    }

    private void renderTotemRebuildPreview(GuiGraphics graphics, int x, int y, float previewTimeTicks) {
        for (int i = 0; i < 10; i++) {
            drawHeartTexture(graphics, x + i * 8, y, 16, 1.0F);
        }
        drawHeartTexture(graphics, x, y, PreviewStyle.NORMAL.fullU, 1.0F);

        if (!bool("totemHeartRebuild")) {
            return;
        }

        TotemHeartRebuildRenderer.renderConfigPreview(
            graphics,
            x,
            y,
            previewTimeTicks,
            1,
            (float) number("totemHeartRebuildDuration"),
            (float) number("totemHeartRebuildStagger"),
            integer("totemHeartRebuildParticles"),
            (float) number("totemHeartRebuildSpread")
        );
    }

    private void renderFullHealthShinePreview(GuiGraphics graphics, int x, int y) {
        for (int i = 0; i < 10; i++) {
            drawHeartTexture(graphics, x + i * 8, y, PreviewStyle.NORMAL.fullU, 1.0F);
        }

        if (!bool("fullHealthShine")) {
            return;
        }

        float durationTicks = Math.max(1.0F, (float) number("fullHealthShineDuration"));
        // Ticks become milliseconds at 50 ms per tick. Example: 20 ticks gives 1000 ms, plus the
        // 900 ms pause, for a 1900 ms cycle.
        long durationMs = Math.max(50L, Math.round(durationTicks * 50.0F));
        long pauseMs = 900L;
        long cycleMs = durationMs + pauseMs;
        // floorMod keeps the age non-negative. For the part of the cycle past the duration,
        // nothing is drawn.
        long ageMs = Math.floorMod(Util.getMillis(), cycleMs);
        if (ageMs >= durationMs) {
            return;
        }

        float ageTicks = ageMs / 50.0F;
        float progress = smoother01(ageTicks / durationTicks);
        float fadeIn = smoother01(ageTicks / 5.0F);
        // The fade-out is measured from the end of the duration, so the band dims over its last 8
        // ticks before the pause.
        float fadeOut = smoother01((durationTicks - ageTicks) / 8.0F);
        float alpha = fadeIn * fadeOut * (float) number("fullHealthShineStrength") * 0.55F;
        if (alpha <= 0.01F) {
            return;
        }

        int heartsInRow = 10;
        int rowWidth = (heartsInRow - 1) * 8 + 9;
        // 81 * 0.32 = 25.92, which lies inside the 18..26 clamp, so the band is about 26 pixels
        // wide.
        float waveWidth = Math.min(26.0F, Math.max(18.0F, rowWidth * 0.32F));
        // The band runs from fully left of the row (-waveWidth) to fully right of it (rowWidth +
        // waveWidth), so it never pops in or out while visible.
        float waveX = -waveWidth + progress * (rowWidth + waveWidth * 2.0F);

        for (int i = 0; i < heartsInRow; i++) {
            float localWaveX = waveX - i * 8.0F;
            drawFullHealthPreviewShine(graphics, x + i * 8, y, localWaveX, alpha, false);
            drawFullHealthPreviewSparkle(graphics, x + i * 8, y, localWaveX, alpha, false);
        }
    }

    private void drawFullHealthPreviewShine(GuiGraphics graphics, int heartX, int heartY, float localWaveX, float alpha, boolean halfHeart) {
        // The 1..6 and 1..7 ranges cover every pixel the heart mask accepts, so nothing inside is
        // skipped.
        for (int localY = 1; localY <= 6; localY++) {
            // The centre moves 0.44 px right per row, which slants the band diagonally.
            float diagonalCenter = localWaveX + localY * 0.44F - 1.35F;
            for (int localX = 1; localX <= 7; localX++) {
                if (halfHeart && localX > 4) {
                    continue;
                }
                if (!isInsideFullHealthPreviewHeart(localX, localY)) {
                    continue;
                }

                float distance = Math.abs(localX - diagonalCenter);
                float outerGlow = smoother01(1.0F - distance / 3.35F);
                float middleGlow = smoother01(1.0F - distance / 1.85F);
                float coreGlow = smoother01(1.0F - distance / 0.72F);

                if (outerGlow > 0.01F) {
                    PreviewPixelMath.px(graphics, heartX + localX, heartY + localY, ConfigScreenDrawing.applyAlpha(0xFFFFE5A3, alpha * outerGlow * 0.18F));
                }
                if (middleGlow > 0.01F) {
                    PreviewPixelMath.px(graphics, heartX + localX, heartY + localY, ConfigScreenDrawing.applyAlpha(0xFFFFF2CC, alpha * middleGlow * 0.31F));
                }
                if (coreGlow > 0.01F) {
                    PreviewPixelMath.px(graphics, heartX + localX, heartY + localY, ConfigScreenDrawing.applyAlpha(0xFFFFFFFF, alpha * coreGlow * 0.74F));
                }
            }
        }
    }

    private void drawFullHealthPreviewSparkle(GuiGraphics graphics, int heartX, int heartY, float localWaveX, float alpha, boolean halfHeart) {
        float sparklePosition = localWaveX + 2.1F;
        // The sparkle is split between two columns by the fractional part so it slides smoothly.
        // Example: 3.3 gives 0.7 alpha at column 3 and 0.3 at column 4.
        int leftX = (int) Math.floor(sparklePosition);
        float fraction = sparklePosition - leftX;
        drawFullHealthPreviewSparkleAt(graphics, heartX, heartY, leftX, alpha * (1.0F - fraction), halfHeart);
        drawFullHealthPreviewSparkleAt(graphics, heartX, heartY, leftX + 1, alpha * fraction, halfHeart);
    }

    private void drawFullHealthPreviewSparkleAt(GuiGraphics graphics, int heartX, int heartY, int centerX, float alpha, boolean halfHeart) {
        if (alpha <= 0.01F) {
            return;
        }
        drawFullHealthPreviewSparklePixel(graphics, heartX, heartY, centerX, 1, 0xFFFFFFFF, alpha * 0.48F, halfHeart);
        drawFullHealthPreviewSparklePixel(graphics, heartX, heartY, centerX - 1, 2, 0xFFFFF7D8, alpha * 0.30F, halfHeart);
        drawFullHealthPreviewSparklePixel(graphics, heartX, heartY, centerX + 1, 2, 0xFFFFF7D8, alpha * 0.30F, halfHeart);
        drawFullHealthPreviewSparklePixel(graphics, heartX, heartY, centerX, 2, 0xFFFFFFFF, alpha * 0.62F, halfHeart);
        drawFullHealthPreviewSparklePixel(graphics, heartX, heartY, centerX, 3, 0xFFFFF7D8, alpha * 0.34F, halfHeart);
    }

    private void drawFullHealthPreviewSparklePixel(GuiGraphics graphics, int heartX, int heartY, int localX, int localY, int rgb, float alpha, boolean halfHeart) {
        // Neighbour columns (centerX ± 1) can fall outside the 9x9 icon, so they are rejected here
        // before the mask lookup.
        if (localX < 0 || localX >= 9 || localY < 0 || localY >= 9) {
            return;
        }
        if (halfHeart && localX > 4) {
            return;
        }
        if (!isInsideFullHealthPreviewHeart(localX, localY)) {
            return;
        }
        if (alpha <= 0.01F) {
            return;
        }
        PreviewPixelMath.px(graphics, heartX + localX, heartY + localY, ConfigScreenDrawing.applyAlpha(rgb, alpha));
    }

    /**
     * Interior mask of a 9x9 heart. Rows 0, 7 and 8 are always empty, and row 1 leaves a gap at x
     * = 4 between the two lobes.
     */
    private static boolean isInsideFullHealthPreviewHeart(int x, int y) {
        if (x < 0 || x > 8 || y < 0 || y > 8) {
            return false;
        }

        return switch (y) {
            case 0 -> false;
            case 1 -> x == 2 || x == 3 || x == 5 || x == 6;
            case 2, 3 -> x >= 1 && x <= 7;
            case 4 -> x >= 2 && x <= 6;
            case 5 -> x >= 3 && x <= 5;
            case 6 -> x == 4;
            default -> false;
        };
    }

    private void renderRespawnHudPreview(GuiGraphics graphics, int x, int y) {
        // The floor of 0.05 keeps the divisions below finite. At speed 1: stagger 1.4, fade 10,
        // reveal 9 * 1.4 + 10 = 22.6, cycle 46.6 ticks.
        float speed = Math.max(0.05F, (float) number("respawnHeartRevealSpeed"));
        float stagger = 1.4F / speed;
        float fadeDuration = Math.max(3.25F, 10.0F / speed);
        // Nine stagger steps, because the last of ten hearts starts at 9 * stagger and then needs
        // a full fade.
        float revealDuration = 9.0F * stagger + fadeDuration;
        float pauseTicks = 24.0F;
        float cycleTicks = revealDuration + pauseTicks;
        float ageTicks = (Util.getMillis() / 50.0F) % cycleTicks;

        for (int i = 0; i < 10; i++) {
            float localAge = ageTicks - i * stagger;
            float appearance;
            if (localAge <= 0.0F) {
                appearance = 0.0F;
            } else if (localAge >= fadeDuration) {
                appearance = 1.0F;
            } else {
                appearance = smoother01(localAge / fadeDuration);
            }

            float scale = Mth.lerp(appearance, 0.72F, 1.0F);
            float verticalOffset = (1.0F - appearance) * 1.35F;
            int heartX = x + i * 8;
            int previewY = y + Math.round(verticalOffset);
            // The u-16 layer is drawn before the full-heart layer with the same transform, so the
            // full heart sits on top.
            drawScaledHeartPixelSafe(graphics, heartX, previewY, 16, appearance, scale);
            drawScaledHeartPixelSafe(graphics, heartX, previewY, PreviewStyle.NORMAL.fullU, appearance, scale);
        }
    }

    private void renderGameModeTransitionPreview(GuiGraphics graphics, int x, int y) {
        float speed = Math.max(0.05F, (float) number("gameModeHeartTransitionSpeed"));
        float fullPause = 18.0F;
        float fadeDuration = Math.max(3.5F, 12.0F / speed);
        float hiddenPause = 8.0F;
        float stagger = 1.35F / speed;
        float revealFade = Math.max(3.25F, 9.0F / speed);
        float revealDuration = 9.0F * stagger + revealFade;
        float endPause = 18.0F;
        // The phases run in this order: full, fade out, hidden, staggered reveal, then a pause. At
        // speed 1: 18 + 12 + 8 + 21.15 + 18 = 77.15 ticks.
        float cycleTicks = fullPause + fadeDuration + hiddenPause + revealDuration + endPause;
        float age = (Util.getMillis() / 50.0F) % cycleTicks;

        for (int i = 0; i < 10; i++) {
            float appearance;
            float scale;
            float verticalOffset;
            if (age < fullPause) {
                appearance = 1.0F;
                scale = 1.0F;
                verticalOffset = 0.0F;
            } else if (age < fullPause + fadeDuration) {
                float progress = smoother01((age - fullPause) / fadeDuration);
                appearance = 1.0F - progress;
                scale = Mth.lerp(appearance, 0.96F, 1.0F);
                verticalOffset = 0.0F;
            } else if (age < fullPause + fadeDuration + hiddenPause) {
                appearance = 0.0F;
                scale = 0.74F;
                verticalOffset = 1.25F;
            } else {
                float revealAge = age - fullPause - fadeDuration - hiddenPause;
                float localAge = revealAge - i * stagger;
                if (localAge <= 0.0F) {
                    appearance = 0.0F;
                } else if (localAge >= revealFade) {
                    appearance = 1.0F;
                } else {
                    appearance = smoother01(localAge / revealFade);
                }
                scale = Mth.lerp(appearance, 0.74F, 1.0F);
                verticalOffset = (1.0F - appearance) * 1.25F;
            }

            int heartX = x + i * 8;
            int previewY = y + Math.round(verticalOffset);
            drawScaledHeartPixelSafe(graphics, heartX, previewY, 16, appearance, scale);
            drawScaledHeartPixelSafe(graphics, heartX, previewY, PreviewStyle.NORMAL.fullU, appearance, scale);
        }
    }

    private void renderExperiencePreview(GuiGraphics graphics, int x, int y) {
        int barX = x;
        int barY = y + 2;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        graphics.blitSprite(EXPERIENCE_BAR_BACKGROUND_SPRITE, barX, barY, 182, 5);

        int filledWidth = 116;
        // Only 116 of the sprite's 182 pixels are drawn, giving a partly filled bar.
        graphics.blitSprite(EXPERIENCE_BAR_PROGRESS_SPRITE, 182, 5, 0, 0, barX, barY, filledWidth, 5);
        if (bool("xpLevelWave")) {
            float speed = Math.max(0.05F, (float) number("xpWaveSpeed"));
            float duration = XpWaveRenderer.getDurationTicks(speed);
            float cycle = duration + 18.0F;
            float age = (Util.getMillis() / 50.0F) % cycle;
            XpWaveRenderer.renderConfigPreview(graphics, barX, barY, age, speed, (float) number("xpWaveStrength"), integer("xpWaveTrailLength"));
        }
        // The colour is reset to opaque white after the wave, so later drawing is not tinted.
        graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private void renderFullArmorPreview(GuiGraphics graphics, int x, int y) {
        int armorY = y;
        for (int icon = 0; icon < 10; icon++) {
            drawArmorTexture(graphics, x + icon * 8, armorY, 16);
        }
        // The u-34 layer is drawn over the u-16 layer.
        for (int icon = 0; icon < 10; icon++) {
            drawArmorTexture(graphics, x + icon * 8, armorY, 34);
        }

        if (!bool("fullArmorShine")) {
            return;
        }

        float durationTicks = Math.max(1.0F, (float) number("fullArmorShineDuration"));
        long durationMs = Math.max(50L, Math.round(durationTicks * 50.0F));
        long pauseMs = 1250L;
        long cycleMs = durationMs + pauseMs;
        long ageMs = Math.floorMod(Util.getMillis(), cycleMs);
        if (ageMs >= durationMs) {
            return;
        }

        float ageTicks = ageMs / 50.0F;
        float progress = smoother01(ageTicks / durationTicks);
        float fadeIn = smoother01(ageTicks / 4.0F);
        float fadeOut = smoother01((durationTicks - ageTicks) / 7.0F);
        float alpha = fadeIn * fadeOut * (float) number("fullArmorShineStrength");
        if (alpha <= 0.01F) {
            return;
        }

        int barWidth = 81; /* 10 * 8 + 1 */
        float waveWidth = 18.0F;
        // The wave travels from -18 to 81 + 18 so it enters and leaves the bar fully off-icon.
        float globalWaveX = -waveWidth + progress * (barWidth + waveWidth * 2.0F);
        for (int icon = 0; icon < 10; icon++) {
            int iconX = x + icon * 8;
            float localWaveX = globalWaveX - icon * 8;
            drawSilverArmorShine(graphics, iconX, armorY, localWaveX, alpha, false);
        }
    }

    private void renderArmorShiftPreview(GuiGraphics graphics, int x, int y) {
        float speed = Math.max(0.25F, (float) number("armorShiftSpeed"));
        // The speed floor of 0.25 caps the shift at 16 ticks. At speed 1 the shift takes 4 ticks
        // and the cycle is 18 + 4 + 28 + 7 + 4 + 18 = 79 ticks.
        float shiftDuration = Math.max(1.0F, 4.0F / speed);
        float holdWithoutAbsorption = 18.0F;
        float holdWithAbsorption = 28.0F;
        float fadeDuration = 7.0F;

        float cycleTicks = holdWithoutAbsorption
            + shiftDuration
            + holdWithAbsorption
            + fadeDuration
            + shiftDuration
            + 18.0F;

        float time = (Util.getMillis() / 50.0F) % cycleTicks;

        // Phase boundaries are cumulative and must stay ascending for the chain of comparisons
        // below.
        float appearStart = holdWithoutAbsorption;
        float fullyUpAt = appearStart + shiftDuration;

        float disappearStart = fullyUpAt + holdWithAbsorption;
        float disappearEnd = disappearStart + fadeDuration;

        float fullyDownAt = disappearEnd + shiftDuration;

        float absorptionAlpha;
        float shiftProgress;

        if (time < appearStart) {
            absorptionAlpha = 0.0F;
            shiftProgress = 0.0F;
        } else if (time < fullyUpAt) {
            float local = (time - appearStart) / shiftDuration;
            absorptionAlpha = smoother01(local);
            // With the animation off, the armour jumps up at once while the hearts still fade in.
            shiftProgress = bool("armorShiftAnimation") ? smoother01(local) : 1.0F;
        } else if (time < disappearStart) {
            absorptionAlpha = 1.0F;
            shiftProgress = 1.0F;
        } else if (time < disappearEnd) {
            float local = (time - disappearStart) / fadeDuration;
            absorptionAlpha = 1.0F - smoother01(local);
            shiftProgress = 1.0F;
        } else if (time < fullyDownAt) {
            float local = (time - disappearEnd) / shiftDuration;
            absorptionAlpha = 0.0F;
            // With the animation off, the armour drops immediately once the hearts have faded.
            shiftProgress = bool("armorShiftAnimation") ? 1.0F - smoother01(local) : 0.0F;
        } else {
            absorptionAlpha = 0.0F;
            shiftProgress = 0.0F;
        }

        int baseArmorY = y + 4;
        // At full shift the armour sits 10 px above the absorption row, leaving room for the
        // hearts drawn at the base position.
        int armorY = Math.round(baseArmorY - 10.0F * shiftProgress);

        if (absorptionAlpha > 0.01F) {
            for (int heart = 0; heart < 5; heart++) {
                drawHeartTexture(graphics, x + heart * 8, baseArmorY, PreviewStyle.ABSORPTION.fullU, absorptionAlpha);
            }
        }

        for (int icon = 0; icon < 10; icon++) {
            drawArmorTexture(graphics, x + icon * 8, armorY, 16);
        }

        for (int icon = 0; icon < 10; icon++) {
            drawArmorTexture(graphics, x + icon * 8, armorY, 34);
        }
    }

}
