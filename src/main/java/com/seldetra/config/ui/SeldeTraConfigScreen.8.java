package com.seldetra.config.ui;

import com.seldetra.config.ui.preview.PreviewPixelMath;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class SeldeTraConfigScreen extends Screen {
    private static final ResourceLocation POISON_BUBBLES =
            ResourceLocation.fromNamespaceAndPath("seldetra", "textures/gui/poison_bubbles_strip_v29_color_matched.png");

    private static final int PREVIEW_BUBBLE_SCALE = 9;
    /**
     * Must match the texture's size: 2160 / 9 gives 240 frame columns, and 27 / 9 gives the 3
     * trajectory rows picked by nextInt(3).
     */
    private static final int PREVIEW_BUBBLE_STRIP_WIDTH = 2160;
    private static final int PREVIEW_BUBBLE_STRIP_HEIGHT = 27;
    private static final int PREVIEW_BUBBLE_MAX_ACTIVE = 3;

    private final Random previewBubbleRandom = new Random();
    private final List<PreviewPoisonBubble> previewPoisonBubbles = new ArrayList<>();
    private long nextPreviewBubbleAtMs = -1L;
    private int previewBubbleSequenceRemaining = 0;
    private boolean previewBubbleSystemActive = false;

    private final Random previewRainRandom = new Random();
    private final List<PreviewRainDrop> previewRainDrops = new ArrayList<>();
    private long nextPreviewRainDropAtMs = -1L;
    private int previewRainIntervalTicks = -1;
    private boolean previewRainSystemActive = false;

    private int contentRight;
    private int listWidth;

    private int getPreviewRainIntervalTicks() {
        return Mth.clamp(integer("rainHeartDropsInterval"), 40, 300);
    }

    private long randomPreviewRainPauseMs(int configuredIntervalTicks) {
        // The pause is 80% to 120% of the interval, at 50 ms per tick. For 100 ticks that is 80 to
        // 120 ticks, or 4000 to 6000 ms. The minimum is never below 1 tick.
        int minimumPauseTicks = Math.max(1, Math.round(configuredIntervalTicks * 0.8F));
        int maximumPauseTicks = Math.max(minimumPauseTicks, Math.round(configuredIntervalTicks * 1.2F));
        int pauseTicks = minimumPauseTicks + previewRainRandom.nextInt(maximumPauseTicks - minimumPauseTicks + 1);
        return pauseTicks * 50L;
    }

    private void resetPreviewRainSystem() {
        previewRainDrops.clear();
        nextPreviewRainDropAtMs = -1L;
        previewRainIntervalTicks = -1;
        previewRainSystemActive = false;
    }

    private void drawRandomRainDropPreview(GuiGraphics graphics, int heartX, int heartY, boolean halfHeart, int dropCenterX, float ageTicks, float speed, float alpha) {
        // At speed 1 a drop lasts 18 ticks. The 0.2 speed floor caps this at 90 ticks.
        float progress = Mth.clamp((ageTicks * Math.max(0.2F, speed)) / 18.0F, 0.0F, 1.0F);
        if (progress >= 1.0F) {
            return;
        }

        float movement = PreviewPixelMath.smoothStep(progress);
        float localXFloat = dropCenterX + movement * 0.55F;
        float localYFloat = 0.20F + movement * 5.35F;
        // Fades in over the first 16% of the fall and out over the last 28%.
        float fadeIn = PreviewPixelMath.smoothStep(Mth.clamp(progress / 0.16F, 0.0F, 1.0F));
        float fadeOut = PreviewPixelMath.smoothStep(Mth.clamp((1.0F - progress) / 0.28F, 0.0F, 1.0F));
        float visibleAlpha = alpha * fadeIn * fadeOut;
        if (visibleAlpha <= 0.01F) {
            return;
        }

        // Splits the alpha bilinearly over four pixel positions so motion below a pixel shows. At
        // x 2.25 and y 3.5 the weights are 0.375, 0.125, 0.375 and 0.125 of the visible alpha.
        int x0 = (int) Math.floor(localXFloat);
        int y0 = (int) Math.floor(localYFloat);
        float xBlend = localXFloat - x0;
        float yBlend = localYFloat - y0;

        drawRainDropShapePreview(graphics, heartX, heartY, x0, y0, halfHeart, visibleAlpha * (1.0F - xBlend) * (1.0F - yBlend));
        drawRainDropShapePreview(graphics, heartX, heartY, x0 + 1, y0, halfHeart, visibleAlpha * xBlend * (1.0F - yBlend));
        drawRainDropShapePreview(graphics, heartX, heartY, x0, y0 + 1, halfHeart, visibleAlpha * (1.0F - xBlend) * yBlend);
        drawRainDropShapePreview(graphics, heartX, heartY, x0 + 1, y0 + 1, halfHeart, visibleAlpha * xBlend * yBlend);
    }

    private void drawRainDropShapePreview(GuiGraphics graphics, int heartX, int heartY, int centerX, int topY, boolean halfHeart, float alpha) {
        if (alpha <= 0.01F) {
            return;
        }

        drawRainPixelPreview(graphics, heartX, heartY, centerX, topY, halfHeart, -2492417, alpha * 0.94F);
        drawRainPixelPreview(graphics, heartX, heartY, centerX - 1, topY + 1, halfHeart, -10240789, alpha * 0.72F);
        drawRainPixelPreview(graphics, heartX, heartY, centerX, topY + 1, halfHeart, -4329729, alpha * 0.92F);
        drawRainPixelPreview(graphics, heartX, heartY, centerX - 1, topY + 2, halfHeart, -12673320, alpha * 0.64F);
        drawRainPixelPreview(graphics, heartX, heartY, centerX, topY + 2, halfHeart, -9123345, alpha * 0.80F);
        // The faint highlight is drawn last so it blends over the base pixel at the same spot.
        drawRainPixelPreview(graphics, heartX, heartY, centerX, topY + 1, halfHeart, -1, alpha * 0.34F);
    }

    private void drawRainPixelPreview(GuiGraphics graphics, int heartX, int heartY, int localX, int localY, boolean halfHeart, int rgb, float alpha) {
        if (alpha <= 0.01F) {
            return;
        }

        // A half heart keeps columns 0 to 4 only.
        if (halfHeart && localX > 4) {
            return;
        }

        if (!PreviewPixelMath.isInsideRainHeart(localX, localY)) {
            return;
        }

        PreviewPixelMath.px(graphics, heartX + localX, heartY + localY, ConfigScreenDrawing.applyAlpha(rgb, alpha));
    }

    private void updateAndRenderPoisonBubblePreview(GuiGraphics graphics, int heartsX, int heartsY, boolean active, boolean animatedHalfIsFull, float animatedHalfAlpha) {
        long now = Util.getMillis();

        // Turning the preview off clears all state, so the next activation starts a new sequence.
        if (!active) {
            resetPreviewBubbleSystem();
            return;
        }

        if (!previewBubbleSystemActive) {
            previewBubbleSystemActive = true;
            previewPoisonBubbles.clear();
            // Each sequence has 1 to 3 bubbles. The first one waits 250 to 850 ms after
            // activation.
            previewBubbleSequenceRemaining = 1 + previewBubbleRandom.nextInt(PREVIEW_BUBBLE_MAX_ACTIVE);
            nextPreviewBubbleAtMs = now + randomPreviewDelay(250, 850);
        }

        // Drops bubbles once past frame 140, which is the 1.2 s lifetime set by frameAt.
        previewPoisonBubbles.removeIf(bubble -> bubble.frameAt(now) > 140);

        // Spawns only when due and while fewer than 3 bubbles are alive. If no slot is found, the
        // count stays the same but the next time is still rescheduled.
        if (now >= nextPreviewBubbleAtMs && previewPoisonBubbles.size() < PREVIEW_BUBBLE_MAX_ACTIVE) {
            int slot = choosePreviewBubbleSlot();
            if (slot >= 0) {
                previewPoisonBubbles.add(new PreviewPoisonBubble(slot, now, previewBubbleRandom.nextInt(3)));
                previewBubbleSequenceRemaining--;
            }

            // Gaps inside a sequence are 350 to 1050 ms. After the last bubble, a new sequence of
            // 1 to 3 starts after a 2.2 to 5.2 s pause.
            if (previewBubbleSequenceRemaining > 0) {
                nextPreviewBubbleAtMs = now + randomPreviewDelay(350, 1050);
            } else {
                previewBubbleSequenceRemaining = 1 + previewBubbleRandom.nextInt(PREVIEW_BUBBLE_MAX_ACTIVE);
                nextPreviewBubbleAtMs = now + randomPreviewDelay(2200, 5200);
            }
        }

        for (PreviewPoisonBubble bubble : previewPoisonBubbles) {
            int frame = bubble.frameAt(now);
            if (frame < 20 || frame > 140) {
                continue;
            }

            // Index 5 is the sixth, animated heart. While it shows as half, only its left 5
            // columns are drawn, which matches the rain clip at column 4.
            boolean halfHeart = bubble.heartIndex == 5 && !animatedHalfIsFull;
            int visibleWidth = halfHeart ? 5 : PREVIEW_BUBBLE_SCALE;
            // The bubble on the animated sixth heart follows that heart's fade.
            float alpha = bubble.heartIndex == 5 && animatedHalfIsFull ? animatedHalfAlpha : 1.0F;
            graphics.setColor(1.0F, 1.0F, 1.0F, alpha);
            // Hearts sit 8 px apart, so a 9 px bubble reaches one pixel into the next heart. The
            // source x is frame * 9 and the source y is row * 9.
            graphics.blit(POISON_BUBBLES,
                    heartsX + bubble.heartIndex * 8,
                    heartsY,
                    frame * PREVIEW_BUBBLE_SCALE,
                    bubble.trajectoryRow * PREVIEW_BUBBLE_SCALE,
                    visibleWidth,
                    PREVIEW_BUBBLE_SCALE,
                    PREVIEW_BUBBLE_STRIP_WIDTH,
                    PREVIEW_BUBBLE_STRIP_HEIGHT);
        }
        // Restores opaque white so later draws are not left with the bubble's alpha.
        graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Prefers a heart with no bubble on it or next to it, and falls back to any heart without a
     * bubble. Returns -1 only when all six hearts hold one.
     */
    private int choosePreviewBubbleSlot() {
        List<Integer> separated = new ArrayList<>();
        List<Integer> unused = new ArrayList<>();

        for (int candidate = 0; candidate < 6; candidate++) {
            boolean occupied = false;
            boolean separatedEnough = true;

            for (PreviewPoisonBubble bubble : previewPoisonBubbles) {
                int distance = Math.abs(candidate - bubble.heartIndex);
                if (distance == 0) {
                    occupied = true;
                    break;
                }
                if (distance < 2) {
                    separatedEnough = false;
                }
            }

            if (!occupied) {
                unused.add(candidate);
                if (separatedEnough) {
                    separated.add(candidate);
                }
            }
        }

        List<Integer> choices = separated.isEmpty() ? unused : separated;
        if (choices.isEmpty()) {
            return -1;
        }

        return choices.get(previewBubbleRandom.nextInt(choices.size()));
    }

    private long randomPreviewDelay(int minInclusive, int maxInclusive) {
        return minInclusive + previewBubbleRandom.nextInt(maxInclusive - minInclusive + 1);
    }

    private void resetPreviewBubbleSystem() {
        previewPoisonBubbles.clear();
        nextPreviewBubbleAtMs = -1L;
        previewBubbleSequenceRemaining = 0;
        previewBubbleSystemActive = false;
    }

    private int scaledTextWidth(String text, float scale) {
        return Math.round(font.width(text) * scale);
    }

    private int uiTextWidth(String text) {
        return scaledTextWidth(text, 1.0F);
    }

    private void drawUiString(GuiGraphics graphics, String text, int x, int y, int color, boolean shadow) {
        drawScaledString(graphics, text, x, y, color, shadow, 1.0F);
    }

    private void drawScaledString(GuiGraphics graphics, String text, int x, int y, int color, boolean shadow, float scale) {
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.drawString(font, text, 0, 0, color, shadow);
        graphics.pose().popPose();
    }

    private void drawUiCenteredString(GuiGraphics graphics, String text, int centerX, int y, int color) {
        drawScaledCenteredString(graphics, text, centerX, y, color, 1.0F);
    }

    private void drawScaledCenteredString(GuiGraphics graphics, String text, int centerX, int y, int color, float scale) {
        graphics.pose().pushPose();
        graphics.pose().translate(centerX, y, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        // Centers in unscaled font units before scaling, so the text stays centered at any scale.
        graphics.drawString(font, text, -font.width(text) / 2, 0, color, false);
        graphics.pose().popPose();
    }

    private int controlLeft(Setting setting) {
        if (setting.kind == Kind.INFO) {
            // Uses the wider of the two status labels so either one fits the same column.
            int widestStatus = Math.max(uiTextWidth(tr("Installed")), uiTextWidth(tr("Not installed")));
            return contentRight - widestStatus - 38;
        }
        if (setting.kind == Kind.BOOLEAN) {
            return contentRight - 34 - 22;
        }

        // Slider width is a quarter of the list, kept between 96 and 152. A 500 px list gives 125.
        int fullSliderWidth = Math.min(152, Math.max(96, listWidth / 4));
        return contentRight - fullSliderWidth - 22;
    }

    private List<String> wrapToLines(String text, int maxWidth, int maxLines) {
        List<String> allLines = wrap(text, Math.max(8, maxWidth));
        if (allLines.size() <= maxLines) {
            return allLines;
        }

        // Keeps the first maxLines lines and puts an ellipsis on the last one, trimmed to fit.
        List<String> result = new ArrayList<>(allLines.subList(0, maxLines));
        String last = result.get(maxLines - 1);
        result.set(maxLines - 1, trimToWidth(last + "...", maxWidth));
        return result;
    }

    private String trimToWidth(String text, int maxWidth) {
        return trimToWidth(text, maxWidth, 1.0F);
    }

    private String trimToWidth(String text, int maxWidth, float scale) {
        if (scaledTextWidth(text, scale) <= maxWidth) {
            return text;
        }
        String ellipsis = "...";
        // maxWidth is in scaled pixels, so it is converted to font units. At scale 0.5, 100
        // becomes 200. The 0.01 floor stops a division by zero.
        int logicalMaxWidth = Math.max(0, Math.round(maxWidth / Math.max(0.01F, scale)));
        int target = Math.max(0, logicalMaxWidth - font.width(ellipsis));
        return font.plainSubstrByWidth(text, target) + ellipsis;
    }

    private List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        int logicalMaxWidth = Math.max(8, Math.round(maxWidth / 1.0F));
        for (FormattedCharSequence sequence : font.split(Component.literal(text), logicalMaxWidth)) {
            StringBuilder builder = new StringBuilder();
            // Keeps only the code points and drops styling.
            sequence.accept((index, style, codePoint) -> {
                builder.appendCodePoint(codePoint);
                return true;
            });
            lines.add(builder.toString());
        }
        return lines;
    }

    private String settingsCountText(int count) {
        if (!useRussian()) {
            return count + tr(count == 1 ? " setting" : " settings");
        }

        // Russian plurals: 1 and 21 take "настройка", 2 to 4 and 22 to 24 take "настройки", and 11
        // to 14, 0 and 5 to 20 take "настроек". floorMod also gives these results for negative
        // counts.
        int mod10 = Math.floorMod(count, 10);
        int mod100 = Math.floorMod(count, 100);
        String ending;

        if (mod10 == 1 && mod100 != 11) {
            ending = " настройка";
        } else if (mod10 >= 2 && mod10 <= 4 && (mod100 < 12 || mod100 > 14)) {
            ending = " настройки";
        } else {
            ending = " настроек";
        }

        return count + ending;
    }

    private boolean useRussian() {
        // Before the client is attached, English is used.
        if (minecraft == null || minecraft.getLanguageManager() == null) return false;
        String languageCode = minecraft.getLanguageManager().getSelected();
        return languageCode != null && languageCode.toLowerCase(Locale.ROOT).startsWith("ru_");
    }

    private String tr(String english) {
        return useRussian() ? ConfigScreenTranslations.russian(english) : ConfigScreenTranslations.localized(english);
    }

    private enum Kind {BOOLEAN, INTEGER, DECIMAL, INFO}

    private static final class PreviewPoisonBubble {
        private final int heartIndex;
        private final long startTimeMs;
        private final int trajectoryRow;

        private PreviewPoisonBubble(int heartIndex, long startTimeMs, int trajectoryRow) {
            this.heartIndex = heartIndex;
            this.startTimeMs = startTimeMs;
            this.trajectoryRow = trajectoryRow;
        }

        private int frameAt(long nowMs) {
            double elapsedSeconds = Math.max(0L, nowMs - startTimeMs) / 1000.0D;
            // Frames start at 20 and advance 100 per second, so 600 ms after spawn gives frame 80,
            // and frame 140 is reached after 1.2 s.
            return 20 + (int) Math.floor(elapsedSeconds * 100.0D);
        }
    }
}
