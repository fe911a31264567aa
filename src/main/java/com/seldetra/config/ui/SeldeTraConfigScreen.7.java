package com.seldetra.config.ui;
import com.seldetra.config.ui.preview.PreviewPixelMath;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class SeldeTraConfigScreen extends Screen {
    private final Random previewRainRandom = new Random();
    private final List<PreviewRainDrop> previewRainDrops = new ArrayList<>();
    private long nextPreviewRainDropAtMs = -1L;
    private int previewRainIntervalTicks = -1;
    private boolean previewRainSystemActive = false;

    private static final class PreviewRainDrop {
        private final int heartIndex;
        private final int centerX;
        private final long startTimeMs;

        private PreviewRainDrop(int heartIndex, int centerX, long startTimeMs) {
            this.heartIndex = heartIndex;
            this.centerX = centerX;
            this.startTimeMs = startTimeMs;
        }

        private float ageTicksAt(long nowMs) {
            // Converts wall-clock milliseconds to 50 ms game ticks, so 125 ms gives 2.5. A start
            // time later than now counts as age 0.
            return Math.max(0L, nowMs - this.startTimeMs) / 50.0F;
        }
    }

private float getHealthFeedbackPreviewScale(double seconds) {
        boolean danger = bool("dangerHeartbeat");
        boolean lowPulse = bool("lowHealthPulse");

        if (!danger && !lowPulse) {
            return 1.0F;
        }

        // dangerHeartbeat wins when both options are on. Each cycle has two beats and then rest.
        // For danger the cycle is 0.72 s: beat one runs 0..0.23 s and peaks at 1.20, a gap follows
        // until 0.285 s, beat two runs to 0.465 s and peaks at 1.115, then the scale stays 1.0
        // until the cycle ends.
        double cycle = danger ? 0.72D : 1.80D;
        double firstDuration = danger ? 0.23D : 0.54D;
        double gap = danger ? 0.055D : 0.11D;
        double secondDuration = danger ? 0.18D : 0.42D;
        double phase = seconds % cycle;

        if (phase < firstDuration) {
            float beat = configSoftBeat((float) (phase / firstDuration));
            return 1.0F + (danger ? 0.20F : 0.125F) * beat;
        }

        double secondStart = firstDuration + gap;
        if (phase >= secondStart && phase < secondStart + secondDuration) {
            float beat = configSoftBeat((float) ((phase - secondStart) / secondDuration));
            return 1.0F + (danger ? 0.115F : 0.070F) * beat;
        }

        return 1.0F;
    }

    private static float configSoftBeat(float progress) {
        progress = Mth.clamp(progress, 0.0F, 1.0F);
        // Mirrors progress into a rise and fall with its peak at 0.5. Progress 0.25 and 0.75 both
        // give 0.5 before smoothing.
        float mirrored = progress <= 0.5F ? progress * 2.0F : (1.0F - progress) * 2.0F;
        return smoother01(mirrored);
    }

    private void drawHeartTexture(GuiGraphics graphics, int x, int y, int u, float alpha) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        graphics.setColor(1.0F, 1.0F, 1.0F, alpha);
        graphics.blitSprite(previewHeartSprite(u), x, y, 9, 9);
        // Flushes before restoring full opacity so the tint reaches this sprite and not later
        // draws.
        graphics.flush();
        graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private static ResourceLocation previewHeartSprite(int legacyU) {
        Minecraft mc = Minecraft.getInstance();
        // Without a player, as outside a world, the non-hardcore sprites are used.
        boolean hardcore = mc.player != null && mc.player.level().getLevelData().isHardcore();
        // Maps legacy texture U offsets to sprites. Each type's half variant sits 9 past its full
        // one, and unknown values fall back to the normal full heart.
        return switch (legacyU) {
            case 16 -> Gui.HeartType.CONTAINER.getSprite(hardcore, false, false);
            case 61 -> Gui.HeartType.NORMAL.getSprite(hardcore, true, false);
            case 88 -> Gui.HeartType.POISIONED.getSprite(hardcore, false, false);
            case 97 -> Gui.HeartType.POISIONED.getSprite(hardcore, true, false);
            case 124 -> Gui.HeartType.WITHERED.getSprite(hardcore, false, false);
            case 133 -> Gui.HeartType.WITHERED.getSprite(hardcore, true, false);
            case 160 -> Gui.HeartType.ABSORBING.getSprite(hardcore, false, false);
            case 169 -> Gui.HeartType.ABSORBING.getSprite(hardcore, true, false);
            case 178 -> Gui.HeartType.FROZEN.getSprite(hardcore, false, false);
            case 187 -> Gui.HeartType.FROZEN.getSprite(hardcore, true, false);
            default -> Gui.HeartType.NORMAL.getSprite(hardcore, false, false);
        };
    }

    private void drawScaledHeartPixelSafe(GuiGraphics graphics, int x, int y, int u, float alpha, float scale) {
        // Size is rounded to whole pixels and never exceeds 9, so a scale over 1 does not enlarge
        // the heart. Scale 0.5 gives round(4.5) = 5, drawn 2 px in from each edge.
        int size = Mth.clamp(Math.round(9.0F * scale), 1, 9);
        int drawX = x + (9 - size) / 2;
        int drawY = y + (9 - size) / 2;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        graphics.setColor(1.0F, 1.0F, 1.0F, Mth.clamp(alpha, 0.0F, 1.0F));
        graphics.blitSprite(previewHeartSprite(u), drawX, drawY, size, size);
        graphics.flush();
        graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private void drawScaledHeart(GuiGraphics graphics, int x, int y, int u, float alpha, float scale) {
        // Scales within 0.001 of 1 skip the pose transform.
        if (Math.abs(scale - 1.0F) < 0.001F) {
            drawHeartTexture(graphics, x, y, u, alpha);
            return;
        }

        graphics.pose().pushPose();
        // Translating, scaling and translating back scales the heart about its centre (x+4.5,
        // y+4.5), so it grows in place.
        graphics.pose().translate(x + 4.5F, y + 4.5F, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.pose().translate(-(x + 4.5F), -(y + 4.5F), 0.0F);
        drawHeartTexture(graphics, x, y, u, alpha);
        graphics.pose().popPose();
    }

    private void drawWaterPreview(GuiGraphics g, int x, int y, boolean halfHeart, float alpha) {
        float renderTime = Util.getMillis() / 50.0F;
        // Air loss swings between 0.48 and 0.88, so the clamp never bites with these constants.
        float previewAirLoss = 0.68F + (float) Math.sin(renderTime * 0.035F) * 0.20F;
        previewAirLoss = Mth.clamp(previewAirLoss, 0.0F, 1.0F);

        float previewEntryProgress = 1.0F;

        // Fully transparent water is skipped before any wave math.
        float overlayAlpha = (float) number("underwaterHeartFillAlpha") * alpha;
        if (overlayAlpha <= 0.01F) {
            return;
        }

        final float minimumWaterHeight = 1.1F;
        final float normalMaximumWaterHeight = 3.95F;
        final float criticalExtraWaterHeight = 1.15F;
        final float absoluteMaximumWaterHeight = 5.1F;

        float easedAirLoss = PreviewPixelMath.smoothStep(previewAirLoss);
        // The critical extra height starts only once air loss passes 0.72 and reaches full effect
        // at 1.0.
        float criticalAir = PreviewPixelMath.smoothStep(Mth.clamp((previewAirLoss - 0.72F) / 0.28F, 0.0F, 1.0F));
        float settledWaterHeight = minimumWaterHeight
                + easedAirLoss * (normalMaximumWaterHeight - minimumWaterHeight)
                + criticalAir * criticalExtraWaterHeight;

        float entryEase = PreviewPixelMath.smoothStep(PreviewPixelMath.smoothStep(previewEntryProgress));
        float waterHeight = settledWaterHeight * entryEase;
        if (waterHeight <= 0.01F) {
            return;
        }

        float fullness = PreviewPixelMath.smoothStep(Mth.clamp((waterHeight - minimumWaterHeight) / (absoluteMaximumWaterHeight - minimumWaterHeight), 0.0F, 1.0F));
        float fullWaveStrength = PreviewPixelMath.smoothStep(Mth.clamp((fullness - 0.18F) / 0.82F, 0.0F, 1.0F));
        float visibleWaveStrength = 0.34F + fullWaveStrength * 0.66F;

        // The blend is 1 up to fullness 0.72 and 0 from 0.95. A lower fill therefore animates at
        // 1.65x speed and slows toward normal speed as it fills.
        float fillingAnimationBlend = 1.0F - PreviewPixelMath.smoothStep(Mth.clamp((fullness - 0.72F) / 0.23F, 0.0F, 1.0F));
        float fasterFillingTime = renderTime * 1.65F;

        float normalSurfaceBob = (float) Math.sin(renderTime * 0.075F);
        float fasterSurfaceBob = (float) Math.sin(fasterFillingTime * 0.075F);
        float surfaceBob = Mth.lerp(fillingAnimationBlend, normalSurfaceBob, fasterSurfaceBob)
                * (0.050F + fullness * 0.110F + criticalAir * 0.060F);

        // Water height is measured up from row 8, so a height of 3 puts the surface at y 5 before
        // bobbing.
        float baseSurfaceY = 8.0F - waterHeight + surfaceBob;
        // Half hearts fill only the left columns 1..4.
        int maxLocalX = halfHeart ? 4 : 7;

        for (int localX = 1; localX <= maxLocalX; localX++) {
            float globalX = localX;

            float normalCrest = (float) Math.sin(globalX * 0.46F - renderTime * 0.155F);
            float fasterCrest = (float) Math.sin(globalX * 0.46F - fasterFillingTime * 0.155F);
            float crest = Mth.lerp(fillingAnimationBlend, normalCrest, fasterCrest);

            float normalSecondaryCrest = (float) Math.sin(globalX * 0.82F + renderTime * 0.092F + 1.35F);
            float fasterSecondaryCrest = (float) Math.sin(globalX * 0.82F + fasterFillingTime * 0.092F + 1.35F);
            float secondaryCrest = Mth.lerp(fillingAnimationBlend, normalSecondaryCrest, fasterSecondaryCrest);

            float surfaceOffset = crest * (0.18F + 0.18F * fullWaveStrength)
                    + secondaryCrest * (0.05F + 0.07F * fullWaveStrength);

            // Downward wave offsets are damped so troughs stay shallower than crests.
            if (surfaceOffset < 0.0F) {
                surfaceOffset *= 0.62F;
            }

            // Keeps the surface between rows 2.6 and 8.32 however large the waves get.
            float surfaceY = Mth.clamp(baseSurfaceY + surfaceOffset, 2.6F, 8.32F);

            float normalBrightBandWave = (float) Math.sin(globalX * 0.55F - renderTime * 0.205F);
            float fasterBrightBandWave = (float) Math.sin(globalX * 0.55F - fasterFillingTime * 0.205F);
            float brightBandWave = Mth.lerp(fillingAnimationBlend, normalBrightBandWave, fasterBrightBandWave);
            float brightBandY = surfaceY + 0.95F + brightBandWave * (0.22F + 0.42F * visibleWaveStrength);

            float normalSecondBrightBandWave = (float) Math.sin(globalX * 0.38F - renderTime * 0.145F + 1.80F);
            float fasterSecondBrightBandWave = (float) Math.sin(globalX * 0.38F - fasterFillingTime * 0.145F + 1.80F);
            float secondBrightBandWave = Mth.lerp(fillingAnimationBlend, normalSecondBrightBandWave, fasterSecondBrightBandWave);
            float secondBrightBandY = surfaceY + 2.15F + secondBrightBandWave * (0.18F + 0.34F * visibleWaveStrength);

            float normalDarkBandWave = (float) Math.sin(globalX * 0.43F - renderTime * 0.175F + 0.65F);
            float fasterDarkBandWave = (float) Math.sin(globalX * 0.43F - fasterFillingTime * 0.175F + 0.65F);
            float darkBandWave = Mth.lerp(fillingAnimationBlend, normalDarkBandWave, fasterDarkBandWave);
            float darkBandY = surfaceY + 1.55F + darkBandWave * (0.16F + 0.30F * visibleWaveStrength);

            for (int localY = 1; localY <= 7; localY++) {
                if (!PreviewPixelMath.isInsideHeartLiquid(localX, localY)) {
                    continue;
                }

                float pixelCenterY = localY + 0.5F;
                // A pixel centre on the surface gets 0.5 coverage. Coverage reaches full 0.59
                // below the surface and falls to none 0.59 above it.
                float coverage = Mth.clamp(0.5F + (pixelCenterY - surfaceY) / 1.18F, 0.0F, 1.0F);
                coverage = PreviewPixelMath.smoothStep(PreviewPixelMath.smoothStep(coverage));
                if (coverage <= 0.003F) {
                    continue;
                }

                float depth = Math.max(0.0F, pixelCenterY - surfaceY);
                float normalFlow = (float) Math.sin(globalX * 0.40F + localY * 0.92F - renderTime * 0.115F) * 0.5F + 0.5F;
                float fasterFlow = (float) Math.sin(globalX * 0.40F + localY * 0.92F - fasterFillingTime * 0.115F) * 0.5F + 0.5F;
                float flow = Mth.lerp(fillingAnimationBlend, normalFlow, fasterFlow);
                flow = PreviewPixelMath.smoothStep(flow);

                int deepRgb = PreviewPixelMath.lerpRgb(-13988913, -12210453, flow * 0.62F);
                int midRgb = PreviewPixelMath.lerpRgb(-11484166, -7938049, flow * 0.70F);
                int surfaceRgb = PreviewPixelMath.lerpRgb(-4919809, -1508609, flow * 0.78F);

                float criticalDarkness = criticalAir * entryEase;
                deepRgb = PreviewPixelMath.lerpRgb(deepRgb, -16108193, criticalDarkness * 0.78F);
                midRgb = PreviewPixelMath.lerpRgb(midRgb, -15444610, criticalDarkness * 0.68F);
                surfaceRgb = PreviewPixelMath.lerpRgb(surfaceRgb, -11562582, criticalDarkness * 0.52F);

                int rgb;
                float layerAlpha;
                // Depth below the local surface picks the layer: under 0.85 is surface, under 1.85
                // is mid, and anything deeper is deep, with each layer more transparent.
                if (depth < 0.85F) {
                    rgb = surfaceRgb;
                    layerAlpha = 0.98F;
                } else if (depth < 1.85F) {
                    rgb = midRgb;
                    layerAlpha = 0.93F;
                } else {
                    rgb = deepRgb;
                    layerAlpha = 0.86F;
                }

                PreviewPixelMath.px(g, x + localX, y + localY, ConfigScreenDrawing.applyAlpha(rgb, overlayAlpha * layerAlpha * coverage));

                // The shimmer column sweeps from -1.5 to 8.5 and wraps, about every 55.6 ticks at
                // normal speed.
                float normalShimmerX = ((renderTime * 0.18F) % 10.0F) - 1.5F;
                float fasterShimmerX = ((fasterFillingTime * 0.18F) % 10.0F) - 1.5F;
                float normalShimmer = PreviewPixelMath.smoothStep(Mth.clamp(1.0F - Math.abs(localX - normalShimmerX) / 1.65F, 0.0F, 1.0F));
                float fasterShimmer = PreviewPixelMath.smoothStep(Mth.clamp(1.0F - Math.abs(localX - fasterShimmerX) / 1.65F, 0.0F, 1.0F));
                float horizontalShimmer = Mth.lerp(fillingAnimationBlend, normalShimmer, fasterShimmer);
                if (horizontalShimmer > 0.01F) {
                    PreviewPixelMath.px(
                            g,
                            x + localX,
                            y + localY,
                            ConfigScreenDrawing.applyAlpha(
                                    -3148545,
                                    overlayAlpha * coverage * horizontalShimmer * (0.10F + visibleWaveStrength * 0.14F) * (1.0F - criticalDarkness * 0.25F)));
                }

                if (visibleWaveStrength > 0.03F) {
                    float brightDistance = Math.abs(pixelCenterY - brightBandY);
                    float brightBand = PreviewPixelMath.smoothStep(Mth.clamp(1.0F - brightDistance / 0.82F, 0.0F, 1.0F));

                    float secondDistance = Math.abs(pixelCenterY - secondBrightBandY);
                    float secondBand = PreviewPixelMath.smoothStep(Mth.clamp(1.0F - secondDistance / 0.76F, 0.0F, 1.0F));

                    float darkDistance = Math.abs(pixelCenterY - darkBandY);
                    float darkBand = PreviewPixelMath.smoothStep(Mth.clamp(1.0F - darkDistance / 0.74F, 0.0F, 1.0F));

                    // Layers are painted dark, then second bright, then bright, so the brightest
                    // band ends on top.
                    if (darkBand > 0.01F) {
                        PreviewPixelMath.px(
                                g,
                                x + localX,
                                y + localY,
                                ConfigScreenDrawing.applyAlpha(
                                        -15241810,
                                        overlayAlpha * coverage * visibleWaveStrength * darkBand * 0.26F));
                    }

                    if (secondBand > 0.01F) {
                        PreviewPixelMath.px(
                                g,
                                x + localX,
                                y + localY,
                                ConfigScreenDrawing.applyAlpha(
                                        -6428673,
                                        overlayAlpha * coverage * visibleWaveStrength * secondBand * 0.34F));
                    }

                    if (brightBand > 0.01F) {
                        PreviewPixelMath.px(
                                g,
                                x + localX,
                                y + localY,
                                ConfigScreenDrawing.applyAlpha(
                                        -1442561,
                                        overlayAlpha * coverage * visibleWaveStrength * brightBand * 0.62F));
                    }
                }

                // The glint is limited to the top 1.1 px of water.
                if (depth < 1.10F) {
                    float normalSurfaceGlint = (float) Math.sin(globalX * 0.72F - renderTime * 0.185F) * 0.5F + 0.5F;
                    float fasterSurfaceGlint = (float) Math.sin(globalX * 0.72F - fasterFillingTime * 0.185F) * 0.5F + 0.5F;
                    float surfaceGlint = Mth.lerp(fillingAnimationBlend, normalSurfaceGlint, fasterSurfaceGlint);
                    surfaceGlint = PreviewPixelMath.smoothStep(surfaceGlint);
                    PreviewPixelMath.px(
                            g,
                            x + localX,
                            y + localY,
                            ConfigScreenDrawing.applyAlpha(
                                    -1,
                                    overlayAlpha * coverage * (0.08F + surfaceGlint * 0.26F)));
                }
            }
        }
    }

    private void updateAndRenderRainPreview(GuiGraphics graphics, int heartsX, int heartsY, boolean active,
                                            boolean animatedHalfIsFull, float animatedHalfAlpha, int filledHeartCount) {
        long now = Util.getMillis();

        // Dropping all state here means the next activation starts with a fresh random pause.
        if (!active || filledHeartCount <= 0) {
            resetPreviewRainSystem();
            return;
        }

        int configuredIntervalTicks = getPreviewRainIntervalTicks();

        if (!previewRainSystemActive) {
            // Start the preview rain system with a fresh random pause before the first drop.
            previewRainSystemActive = true;
            previewRainDrops.clear();
            previewRainIntervalTicks = configuredIntervalTicks;
            nextPreviewRainDropAtMs = now + randomPreviewRainPauseMs(configuredIntervalTicks);
        } else if (previewRainIntervalTicks != configuredIntervalTicks) {
            // A shorter interval caps the pending wait at 150 ms so the change shows at once. A
            // longer one waits a full new random pause.
            boolean becameMoreFrequent = previewRainIntervalTicks < 0 || configuredIntervalTicks < previewRainIntervalTicks;
            previewRainIntervalTicks = configuredIntervalTicks;
            long newDelayMs = randomPreviewRainPauseMs(configuredIntervalTicks);
            nextPreviewRainDropAtMs = now + (becameMoreFrequent ? Math.min(newDelayMs, 150L) : newDelayMs);
        }

        // The 0.20 floor means a zero or negative configured speed cannot stop drops from ever
        // expiring.
        float speed = Math.max(0.20F, (float) number("rainHeartDropsSpeed"));

        // Drops leave when their heart is no longer filled or once their scaled age passes 20
        // ticks. At speed 1.0 that is 1000 ms, and at the 0.20 floor it is 5000 ms.
        previewRainDrops.removeIf(drop ->
                drop.heartIndex >= filledHeartCount
                        || drop.ageTicksAt(now) * speed > 20.0F);

        // At most three drops exist at once. The next pause is scheduled even when every filled
        // heart already has a drop, so a full set does not retry every frame.
        if (now >= nextPreviewRainDropAtMs && previewRainDrops.size() < 3) {
            int heartIndex = choosePreviewRainHeart(filledHeartCount);
            if (heartIndex >= 0) {
                // Only the last filled heart can be a half heart, and only while the animated half
                // is not shown full.
                boolean halfHeart = heartIndex == filledHeartCount - 1 && !animatedHalfIsFull;
                int maximumCenterX = halfHeart ? 4 : 7;
                // The centre column range is 2..maximumCenterX inclusive. For a full heart
                // nextInt(6) gives 0..5, so the column is 2..7.
                int centerX = 2 + previewRainRandom.nextInt(maximumCenterX - 2 + 1);
                previewRainDrops.add(new PreviewRainDrop(heartIndex, centerX, now));
            }

            nextPreviewRainDropAtMs = now + randomPreviewRainPauseMs(configuredIntervalTicks);
        }

        // This is checked after the timers update, so spawning and expiry keep running while drops
        // are invisible.
        float configuredAlpha = (float) number("rainHeartDropsAlpha");
        if (configuredAlpha <= 0.01F) {
            return;
        }

        for (PreviewRainDrop drop : previewRainDrops) {
            boolean halfHeart = drop.heartIndex == filledHeartCount - 1 && !animatedHalfIsFull;
            // The animated last heart passes its fade alpha to its drop. All other drops draw at
            // full strength.
            float heartAlpha = (drop.heartIndex == filledHeartCount - 1 && animatedHalfIsFull)
                    ? animatedHalfAlpha
                    : 1.0F;

            drawRandomRainDropPreview(
                    graphics,
                    heartsX + drop.heartIndex * 8,
                    heartsY,
                    halfHeart,
                    drop.centerX,
                    drop.ageTicksAt(now),
                    speed,
                    configuredAlpha * heartAlpha);
        }
    }

    /**
     * Picks a random filled heart that has no drop on it, which allows at most one drop per heart.
     * Returns -1 when all are taken.
     */
    private int choosePreviewRainHeart(int filledHeartCount) {
        List<Integer> unused = new ArrayList<>();
        for (int candidate = 0; candidate < filledHeartCount; candidate++) {
            boolean occupied = false;
            for (PreviewRainDrop drop : previewRainDrops) {
                if (drop.heartIndex == candidate) {
                    occupied = true;
                    break;
                }
            }

            if (!occupied) {
                unused.add(candidate);
            }
        }

        if (unused.isEmpty()) {
            return -1;
        }

        return unused.get(previewRainRandom.nextInt(unused.size()));
    }

}
