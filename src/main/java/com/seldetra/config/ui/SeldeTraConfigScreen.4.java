package com.seldetra.config.ui;

import com.seldetra.config.ui.preview.PreviewPixelMath;
import com.mojang.blaze3d.systems.RenderSystem;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class SeldeTraConfigScreen extends Screen {
    private static final ResourceLocation ARMOR_EMPTY_SPRITE = ResourceLocation.withDefaultNamespace("hud/armor_empty");
    private static final ResourceLocation ARMOR_HALF_SPRITE = ResourceLocation.withDefaultNamespace("hud/armor_half");
    private static final ResourceLocation ARMOR_FULL_SPRITE = ResourceLocation.withDefaultNamespace("hud/armor_full");

    private enum Category {
        HEART_ANIMATION("Heart Animation"),
        ENVIRONMENT("Environment"),
        RAIN_EFFECTS("Rain Effects"),
        FIRE_HEARTS("Fire Hearts"),
        HEALTH_FEEDBACK("Health Feedback"),
        ARMOR_EFFECTS("Armor Effects"),
        EXPERIENCE_EFFECTS("Experience Effects");

        private final String title;

        Category(String title) {
            this.title = title;
        }

    }

    private Category selectedCategory = Category.HEART_ANIMATION;
    private PreviewStyle previewStyle = PreviewStyle.NORMAL;
    private ArmorPreviewSection armorPreviewSection = ArmorPreviewSection.FULL_ARMOR;
    private String searchQuery = "";

    /**
     * Both are clamped to the same 0..maxScroll range in renderSettings.
     */
    private double scrollAmount = 0.0D;
    private double scrollTarget = 0.0D;
    private boolean draggingSettingsScrollbar;

    /**
     * Keyed by setting id with values in 0..1. A missing entry makes the renderer fall back to the
     * setting's current state.
     */
    private final Map<String, Float> switchVisualProgress = new LinkedHashMap<>();
    private final Map<String, Float> enabledVisualProgress = new LinkedHashMap<>();

    private int contentLeft;
    private int contentRight;
    private int listTop;
    private int listBottom;
    private int listWidth;

    private Setting lastHoveredSetting;

    private void drawArmorTexture(GuiGraphics graphics, int x, int y, int u) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        // Only u values 34 and 25 pick the full and half sprites. Any other value draws the empty
        // one.
        ResourceLocation sprite = switch (u) {
            case 34 -> ARMOR_FULL_SPRITE;
            case 25 -> ARMOR_HALF_SPRITE;
            default -> ARMOR_EMPTY_SPRITE;
        };
        graphics.blitSprite(sprite, x, y, 9, 9);
        graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Draws a diagonal shine band centred at localWaveX, limited to the icon mask. halfIcon
     * restricts it to columns 1..4.
     */
    private void drawSilverArmorShine(GuiGraphics graphics, int armorX, int armorY, float localWaveX, float alpha, boolean halfIcon) {
        for (int localY = 1; localY <= 7; localY++) {
            // The band's centre moves 0.42 px right per row, so the sweep slants. With localWaveX
            // = 3, row 1 is centred at 2.27 and row 7 at 4.79.
            float diagonalCenter = localWaveX + localY * 0.42F - 1.15F;
            for (int localX = 1; localX <= 7; localX++) {
                if (halfIcon && localX > 4) continue;
                if (!isInsideArmorIcon(localX, localY)) continue;
                float distance = Math.abs(localX - diagonalCenter);
                // Three layers fade out over 3.15, 1.65 and 0.58 px from the centre. At distance 1
                // the outer layer is about 0.81, and the core is already 0, so the white core only
                // lights pixels almost on the centre line.
                float outer = smoother01(1.0F - distance / 3.15F);
                float middle = smoother01(1.0F - distance / 1.65F);
                float core = smoother01(1.0F - distance / 0.58F);
                // Near-zero contributions are skipped so invisible pixels are not drawn.
                if (outer > 0.01F) {
                    PreviewPixelMath.px(
                            graphics,
                            armorX + localX,
                            armorY + localY,
                            ConfigScreenDrawing.applyAlpha(0xFF9EABB8, alpha * outer * 0.20F)
                    );
                }
                if (middle > 0.01F) {
                    PreviewPixelMath.px(
                            graphics,
                            armorX + localX,
                            armorY + localY,
                            ConfigScreenDrawing.applyAlpha(0xFFD5DEE7, alpha * middle * 0.42F)
                    );
                }
                if (core > 0.01F) {
                    PreviewPixelMath.px(
                            graphics,
                            armorX + localX,
                            armorY + localY,
                            ConfigScreenDrawing.applyAlpha(0xFFFFFFFF, alpha * core * 0.88F)
                    );
                }
            }
        }
        drawArmorSparkle(graphics, armorX, armorY, localWaveX, alpha, halfIcon);
    }

    /**
     * Row 2 gets a one-pixel highlight 1.65 px ahead of the band, split across two neighbouring
     * pixels by the fractional part. At sparkleX = 3.3, pixel 3 gets 0.7 of alpha and pixel 4 gets
     * 0.3. Math.floor keeps negative positions correct: -0.4 gives -1 with fraction 0.6.
     */
    private void drawArmorSparkle(GuiGraphics graphics, int armorX, int armorY, float localWaveX, float alpha, boolean halfIcon) {
        float sparkleX = localWaveX + 1.65F;
        int leftX = (int) Math.floor(sparkleX);
        float fraction = sparkleX - leftX;
        drawArmorSparklePixel(graphics, armorX, armorY, leftX, 2, alpha * (1.0F - fraction), halfIcon);
        drawArmorSparklePixel(graphics, armorX, armorY, leftX + 1, 2, alpha * fraction, halfIcon);
    }

    private void drawArmorSparklePixel(GuiGraphics graphics, int armorX, int armorY, int localX, int localY, float alpha, boolean halfIcon) {
        // Faint, half-hidden and out-of-mask pixels are dropped before anything is drawn.
        if (alpha <= 0.01F) return;
        if (halfIcon && localX > 4) return;
        if (!isInsideArmorIcon(localX, localY)) return;
        PreviewPixelMath.px(
                graphics,
                armorX + localX,
                armorY + localY,
                ConfigScreenDrawing.applyAlpha(0xFFFFFFFF, alpha * 0.72F)
        );
    }

    // Pixel mask of the 9x9 armor icon's filled area.
    private static boolean isInsideArmorIcon(int x, int y) {
        // Rows 0 and 8 and anything outside rows 1..7 are never inside.
        return switch (y) {
            case 1 -> x >= 2 && x <= 6;
            case 2, 3, 4 -> x >= 1 && x <= 7;
            case 5, 6 -> x >= 2 && x <= 6;
            case 7 -> x >= 3 && x <= 5;
            default -> false;
        };
    }

    // Smootherstep on the clamped 0..1 range.
    private static float smoother01(float value) {
        value = Mth.clamp(value, 0.0F, 1.0F);
        return value * value * value * (value * (value * 6.0F - 15.0F) + 10.0F);
    }

    private void renderSettings(GuiGraphics graphics, int mouseX, int mouseY) {
        List<Setting> visibleSettings = filteredSettings();
        // Kept at least 1 so the scroll range stays defined if the list area collapses.
        int availableHeight = Math.max(1, listBottom - listTop);
        // Rows sit 49 px apart: a 47 px card plus a 2 px gap. The last row has no trailing gap,
        // hence -2. An empty list gives -2, so maxScroll becomes 0.
        int contentHeight = visibleSettings.size() * 49 - 2;
        double maxScroll = Math.max(0, contentHeight - availableHeight);
        // The filtered list can shrink between frames, so both values are clamped again every
        // frame to pull a stale scroll back inside the content.
        scrollAmount = ConfigScreenDrawing.clamp(scrollAmount, 0.0D, maxScroll);
        scrollTarget = ConfigScreenDrawing.clamp(scrollTarget, 0.0D, maxScroll);

        // A non-empty search always shows "Search results". Health feedback uses the preview style
        // title. Heart animation uses the category title only for the NORMAL style. Armor effects
        // uses the armor section title.
        String heading = searchQuery.isEmpty()
                ? selectedCategory == Category.HEALTH_FEEDBACK ? tr(previewStyle.title)
                : selectedCategory == Category.HEART_ANIMATION
                ? previewStyle == PreviewStyle.NORMAL ? tr(selectedCategory.title) : tr(previewStyle.title)
                : selectedCategory == Category.ARMOR_EFFECTS ? tr(armorPreviewSection.title)
                : tr(selectedCategory.title)
                : tr("Search results");
        heading = trimToWidth(heading, Math.max(40, contentRight - contentLeft));

        int previewBottom = previewTop() + 34;
        int sectionTop = previewBottom + 5;
        int sectionBottom = listTop - 5;
        // Centres the heading in the band between the preview and the list. If the band is shorter
        // than a line, the text stays at its top.
        int sectionTextY = sectionTop + Math.max(0, (sectionBottom - sectionTop - font.lineHeight) / 2);
        float headingRawProgress = settingsTransitionProgress(0L);
        float headingProgress = tooltipTransitionEase(headingRawProgress);
        int headingOffsetX = Math.round(-14.0F * (1.0F - headingProgress));
        float headingAlpha = tooltipTransitionAlpha(headingRawProgress);
        graphics.fill(contentLeft, previewBottom + 1, contentRight, listTop, 0xFF06080C);
        // Clips the heading to its band so the slide-in offset cannot draw outside it.
        graphics.enableScissor(contentLeft, sectionTop, contentRight, sectionBottom);
        drawUiString(graphics, heading, contentLeft + headingOffsetX, sectionTextY, ConfigScreenDrawing.fadeColor(0xFFF2F5F8, headingAlpha), false);
        graphics.disableScissor();

        graphics.fill(contentLeft, listTop - 3, contentRight, listTop - 2, 0xFF1B2430);
        graphics.enableScissor(contentLeft, listTop, contentRight, listBottom);

        int y = listTop - (int) Math.round(scrollAmount);
        int visibleIndex = 0;
        Setting hoveredSetting = null;
        for (Setting setting : visibleSettings) {
            // Each row's transition is delayed by 8 more than the row above, so cards enter in a
            // cascade.
            float transitionRawProgress = settingsTransitionProgress(visibleIndex * 8L);
            float transitionProgress = tooltipTransitionEase(transitionRawProgress);
            int cardOffsetX = Math.round(-24.0F * (1.0F - transitionProgress));
            int cardOffsetY = 0;
            float cardAlpha = tooltipTransitionAlpha(transitionRawProgress);
            int cardY = y + cardOffsetY;
            int cardLeft = contentLeft + cardOffsetX;
            int cardRight = contentRight - 8 + cardOffsetX;
            // Only rows whose 47 px card overlaps the list viewport are drawn.
            if (cardY + 47 >= listTop && cardY <= listBottom) {
                boolean enabled = isEnabled(setting);
                // Without stored animation state, the card shows the current enabled state
                // directly.
                float enabledProgress = enabledVisualProgress.getOrDefault(setting.id, enabled ? 1.0F : 0.0F);
                // Hover only counts once the card has almost finished sliding in, and only while
                // the mouse is inside the list viewport. A card partly scrolled out of view must
                // not react to the heading or footer area.
                boolean hovered = transitionProgress > 0.98F
                        && ConfigScreenDrawing.inside(mouseX, mouseY, cardLeft, cardY, listWidth - 8, 47)
                        && mouseY >= listTop && mouseY < listBottom;
                int activePanel = hovered ? 0xFF121821 : 0xFF0D1117;
                int color = ConfigScreenDrawing.lerpArgb(0xFF090C11, activePanel, enabledProgress);
                int divider = ConfigScreenDrawing.lerpArgb(0xFF111820, 0xFF1B2430, enabledProgress);
                graphics.fill(cardLeft, cardY, cardRight, cardY + 47, ConfigScreenDrawing.fadeColor(color, cardAlpha));
                // The last row has no divider under it.
                if (visibleIndex < visibleSettings.size() - 1) {
                    graphics.fill(cardLeft + 6, cardY + 47 - 1, cardRight - 6, cardY + 47, ConfigScreenDrawing.fadeColor(divider, cardAlpha));
                }

                int textX = cardLeft + 6;
                int textRight = controlLeft(setting) + cardOffsetX - 10;
                int textWidth = Math.max(40, textRight - textX);
                String settingTitle = trimToWidth(tr(setting.title), textWidth);
                int titleColor = ConfigScreenDrawing.lerpArgb(0xFF555E69, 0xFFF2F5F8, enabledProgress);
                int descriptionColor = ConfigScreenDrawing.lerpArgb(0xFF555E69, 0xFF89929E, enabledProgress);

                // The text clip is the card inset intersected with the list viewport. GuiGraphics
                // keeps a scissor stack, so the matching disableScissor restores the list clip
                // instead of clearing it.
                int textClipLeft = Math.max(contentLeft, textX);
                int textClipTop = Math.max(listTop, cardY + 3);
                int textClipRight = Math.min(contentRight, Math.max(textX + 1, textRight));
                int textClipBottom = Math.min(listBottom, cardY + 47 - 4);
                // Skipped when the clip is empty, for example when only the card's edge is still
                // in view.
                if (textClipRight > textClipLeft && textClipBottom > textClipTop) {
                    graphics.enableScissor(textClipLeft, textClipTop, textClipRight, textClipBottom);
                    drawUiString(graphics, settingTitle, textX, cardY + 6, ConfigScreenDrawing.fadeColor(titleColor, cardAlpha), false);
                    // The description is at most two lines, 11 px apart, starting 20 px below the
                    // card top.
                    List<String> descriptionLines = wrapToLines(uiDescription(tr(setting.description)), textWidth, 2);
                    int descriptionY = cardY + 20;
                    for (String line : descriptionLines) {
                        drawUiString(graphics, trimToWidth(line, textWidth), textX, descriptionY, ConfigScreenDrawing.fadeColor(descriptionColor, cardAlpha), false);
                        descriptionY += 11;
                    }
                    graphics.disableScissor();
                }
                renderControl(graphics, setting, cardY, mouseX, mouseY, enabled, enabledProgress, cardOffsetX, cardAlpha);

                if (hovered) {
                    hoveredSetting = setting;
                }
            }
            y += 49;
            visibleIndex++;
        }

        graphics.disableScissor();

        // The scrollbar only appears when content overflows. Its hover area is 9 px wide around
        // the 3 px track.
        if (maxScroll > 0.0D) {
            int trackX = contentRight - 5;
            int thumbH = settingsScrollbarThumbHeight();
            int thumbY = settingsScrollbarThumbY();
            boolean scrollbarHovered = ConfigScreenDrawing.inside(mouseX, mouseY, contentRight - 9, thumbY, 9, thumbH);
            graphics.fill(trackX, listTop, trackX + 3, listBottom, 0xFF111720);
            graphics.fill(trackX, thumbY, trackX + 3, thumbY + thumbH, scrollbarHovered || draggingSettingsScrollbar ? 0xFFE34A67 : 0xFF343C47);
        }

        if (visibleSettings.isEmpty()) {
            float emptyRawProgress = settingsTransitionProgress(0L);
            float emptyProgress = tooltipTransitionEase(emptyRawProgress);
            drawUiCenteredString(graphics, tr("No settings found"), (contentLeft + contentRight) / 2 - Math.round(24.0F * (1.0F - emptyProgress)), listTop + 24,
                    ConfigScreenDrawing.fadeColor(0xFF89929E, tooltipTransitionAlpha(emptyRawProgress)));
        }

        // Recorded every frame; null when no card is hovered.
        this.lastHoveredSetting = hoveredSetting;
    }

    /**
     * INFO draws a status badge, BOOLEAN a switch, and every other kind a slider. All are
     * right-aligned 22 px from contentRight and shift with the row's slide offset.
     */
    private void renderControl(GuiGraphics graphics, Setting setting, int rowY, int mouseX, int mouseY, boolean enabled, float enabledProgress, int xOffset, float alpha) {
        if (setting.kind == Kind.INFO) {
            boolean installed = bool(setting.id);
            String statusText = tr(installed ? "Installed" : "Not installed");
            int horizontalPadding = 8;
            int badgeWidth = uiTextWidth(statusText) + horizontalPadding * 2;
            int badgeHeight = 18;
            int x = contentRight - badgeWidth - 22 + xOffset;
            // Centred in the 47 px row: (47 - 18) / 2 = 14.
            int y = rowY + (47 - badgeHeight) / 2;
            int background = installed ? 0xFF173526 : 0xFF252D39;
            int border = installed ? 0xFF70D89A : 0xFF556274;
            int textColor = installed ? 0xFF70D89A : 0xFF89929E;
            graphics.fill(x, y, x + badgeWidth, y + badgeHeight, ConfigScreenDrawing.fadeColor(background, alpha));
            ConfigScreenDrawing.drawBorder(graphics, x, y, badgeWidth, badgeHeight, ConfigScreenDrawing.fadeColor(border, alpha));
            drawUiString(graphics, statusText, x + horizontalPadding, y + 5, ConfigScreenDrawing.fadeColor(textColor, alpha), false);
            return;
        }

        if (setting.kind == Kind.BOOLEAN) {
            int switchWidth = 34;
            int switchHeight = 12;
            int x = contentRight - switchWidth - 22 + xOffset;
            int y = rowY + (47 - switchHeight) / 2;
            // The hover colours only apply while the setting is enabled.
            boolean hovered = enabled && ConfigScreenDrawing.inside(mouseX, mouseY, x, y, switchWidth, switchHeight);
            float visual = switchVisualProgress.getOrDefault(setting.id, bool(setting.id) ? 1.0F : 0.0F);
            int offTrack = hovered ? 0xFF2A3748 : 0xFF202A37;
            int onTrack = hovered ? 0xFFF15A75 : 0xFFE34A67;
            int track = ConfigScreenDrawing.lerpArgb(offTrack, onTrack, visual);
            track = ConfigScreenDrawing.lerpArgb(0xFF19212B, track, enabledProgress);
            int offBorder = hovered ? 0xFF6D7D91 : 0xFF435166;
            int onBorder = hovered ? 0xFFF78498 : 0xFFE56A80;
            int outerBorder = ConfigScreenDrawing.lerpArgb(offBorder, onBorder, visual);
            outerBorder = ConfigScreenDrawing.lerpArgb(0xFF29323E, outerBorder, enabledProgress);
            graphics.fill(x, y, x + switchWidth, y + switchHeight, ConfigScreenDrawing.fadeColor(outerBorder, alpha));
            graphics.fill(x + 1, y + 1, x + switchWidth - 1, y + switchHeight - 1, ConfigScreenDrawing.fadeColor(track, alpha));
            int knobSize = 8;
            // Travel is 34 - 8 - 4 = 22. The knob's left edge runs from x+2 to x+24, leaving a 2
            // px inset on both sides.
            int knobTravel = switchWidth - knobSize - 4;
            int knobX = x + 2 + Math.round(knobTravel * visual);
            int knobY = y + 2;
            int knobColor = ConfigScreenDrawing.lerpArgb(0xFF667180, 0xFFF4F6F9, enabledProgress);
            // The shadow is drawn first, 1 px lower, so the knob covers all of it except its
            // bottom edge.
            graphics.fill(knobX, knobY + 1, knobX + knobSize, knobY + knobSize + 1, ConfigScreenDrawing.fadeColor(0x88000000, alpha));
            graphics.fill(knobX, knobY, knobX + knobSize, knobY + knobSize, ConfigScreenDrawing.fadeColor(knobColor, alpha));
            if (enabledProgress > 0.01F) {
                graphics.fill(knobX + 2, knobY + 2, knobX + knobSize - 2, knobY + 3, ConfigScreenDrawing.fadeColor(0x66FFFFFF, alpha * enabledProgress));
            }
            int labelColor = ConfigScreenDrawing.lerpArgb(0xFF555E69, 0xFFF2F5F8, enabledProgress);
            // The label follows the stored value, not the animated one. It changes at once and
            // fades in as the knob moves away. "ON" fades in as visual goes from 0.38 to 1, "OFF"
            // as it goes from 0.62 to 0, so neither shows while the knob crosses the middle.
            boolean actualOn = bool(setting.id);
            String stateText = actualOn ? "ON" : "OFF";
            int stateTextX = actualOn ? x + 3 : x + switchWidth - 3 - uiTextWidth(stateText);
            float stateTextVisibility = actualOn
                    ? smoother01((visual - 0.38F) / 0.62F)
                    : smoother01((0.62F - visual) / 0.62F);
            drawUiString(graphics, stateText, stateTextX, y + 2, ConfigScreenDrawing.fadeColor(labelColor, alpha * stateTextVisibility), false);
            return;
        }

        // A quarter of the list width, clamped to 96..152. For example, listWidth 400 gives 100.
        int sliderWidth = Math.min(152, Math.max(96, listWidth / 4));
        int sliderX = contentRight - sliderWidth - 22 + xOffset;
        int sliderY = rowY + 23;
        double value = number(setting.id);
        double normalized = (value - setting.min) / (setting.max - setting.min);
        // Stored values outside min..max pin the fill to the ends.
        normalized = ConfigScreenDrawing.clamp(normalized, 0.0D, 1.0D);

        int textColor = ConfigScreenDrawing.lerpArgb(0xFF555E69, 0xFFF2F5F8, enabledProgress);
        String valueText = setting.formatValue(value);
        drawUiString(graphics, valueText, sliderX + sliderWidth - uiTextWidth(valueText), rowY + 7, ConfigScreenDrawing.fadeColor(textColor, alpha), false);

        int emptyTrack = ConfigScreenDrawing.lerpArgb(0xFF252D39, 0xFF344052, enabledProgress);
        int filledTrack = ConfigScreenDrawing.lerpArgb(0xFF3A4350, 0xFFE34A67, enabledProgress);
        graphics.fill(sliderX, sliderY, sliderX + sliderWidth, sliderY + 3, ConfigScreenDrawing.fadeColor(emptyTrack, alpha));
        int fillWidth = (int) Math.round(sliderWidth * normalized);
        graphics.fill(sliderX, sliderY, sliderX + fillWidth, sliderY + 3, ConfigScreenDrawing.fadeColor(filledTrack, alpha));
        // The 6 px knob is centred on the end of the fill.
        int knobX = sliderX + fillWidth - 3;
        int knobColor = ConfigScreenDrawing.lerpArgb(0xFF626D7B, 0xFFF6F8FB, enabledProgress);
        graphics.fill(knobX, sliderY - 2, knobX + 6, sliderY + 5, ConfigScreenDrawing.fadeColor(knobColor, alpha));
    }

    /**
     * A 32 px band at the bottom. The two reset buttons are 110 px wide and share a row. Cancel
     * and Done are 84 px wide and share another row.
     */
    private void renderFooter(GuiGraphics graphics, int mouseX, int mouseY) {
        int y = this.height - 32;
        graphics.fill(0, y, this.width, this.height, 0xFF090C11);
        graphics.fill(0, y, this.width, y + 1, 0xFF1B2430);

        int buttonY = footerButtonY();
        int secondaryY = footerSecondaryButtonY();
        renderFooterButton(graphics, tr("Reset category"), footerResetCategoryX(), secondaryY, 110, 16, mouseX, mouseY, false);
        renderFooterButton(graphics, tr("Reset All"), footerResetX(), secondaryY, 110, 16, mouseX, mouseY, false);
        renderFooterButton(graphics, tr("Cancel"), footerCancelX(), buttonY, 84, 16, mouseX, mouseY, false);
        renderFooterButton(graphics, tr("Done"), footerDoneX(), buttonY, 84, 16, mouseX, mouseY, false);
    }

    private enum Kind {
        BOOLEAN,
        INTEGER,
        DECIMAL,
        INFO
    }

}
