package com.seldetra.config.ui;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class SeldeTraConfigScreen extends Screen {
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

    private enum Kind {
        BOOLEAN, INTEGER, DECIMAL, INFO
    }

    private enum ArmorPreviewSection {
        FULL_ARMOR("Full armor shine", "Armor shine"),
        ARMOR_SHIFT("Armor shift", "Armor shift");

        private final String title;
        private final String shortTitle;

        ArmorPreviewSection(String title, String shortTitle) {
            this.title = title;
            this.shortTitle = shortTitle;
        }
    }


    private Category selectedCategory = Category.HEART_ANIMATION;
    private PreviewStyle previewStyle = PreviewStyle.NORMAL;
    private ArmorPreviewSection armorPreviewSection = ArmorPreviewSection.FULL_ARMOR;
    private String searchQuery = "";

    private double scrollAmount = 0.0D;
    private double scrollTarget = 0.0D;
    private double sidebarScrollAmount = 0.0D;
    private double sidebarScrollTarget = 0.0D;
    private String draggingSettingId;
    private boolean draggingSidebarScrollbar;
    private double sidebarScrollbarDragOffset;
    private boolean draggingSettingsScrollbar;
    private double settingsScrollbarDragOffset;

    private int contentLeft;
    private int contentRight;
    private int listTop;
    private int listBottom;
    private int listWidth;
    private Setting lastHoveredSetting;

    private static final class CategoryTabBounds {
        private final Category category;
        private final int x;
        private final int y;
        private final int width;
        private final int height;

        private CategoryTabBounds(Category category, int x, int y, int width, int height) {
            this.category = category;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    private static final class PreviewTabBounds {
        private final PreviewStyle style;
        private final int x;
        private final int y;
        private final int width;
        private final int height;

        private PreviewTabBounds(PreviewStyle style, int x, int y, int width, int height) {
            this.style = style;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    private static final class ArmorPreviewTabBounds {
        private final ArmorPreviewSection section;
        private final int x;
        private final int y;
        private final int width;
        private final int height;

        private ArmorPreviewTabBounds(ArmorPreviewSection section, int x, int y, int width, int height) {
            this.section = section;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }


    private void renderFooterButton(GuiGraphics graphics, String title, int x, int y, int buttonWidth, int buttonHeight, int mouseX, int mouseY, boolean primary) {
        boolean hovered = ConfigScreenDrawing.inside(mouseX, mouseY, x, y, buttonWidth, buttonHeight);
        int background = primary ? (hovered ? -13953250 : -15003370) : (hovered ? -15591391 : -15920873);
        int border = primary ? -1881497 : -14998480;
        int textColor = primary ? -854536 : (hovered ? -854536 : -7761250);
        graphics.fill(x, y, x + buttonWidth, y + buttonHeight, background);
        ConfigScreenDrawing.drawBorder(graphics, x, y, buttonWidth, buttonHeight, border);
        if (primary) {
            graphics.fill(x + 1, y + buttonHeight - 2, x + buttonWidth - 1, y + buttonHeight - 1, -1881497);
        }
        // The floor of 8 keeps the trim width positive on very narrow buttons.
        String footerTitle = trimToWidth(title, Math.max(8, buttonWidth - 6), 1.0F);
        // Centers text 9 px tall at scale 1.0, then nudges it down 1 px. For a 16 px button that
        // is (16 - 9) / 2 + 1 = 4 px from the top.
        drawScaledCenteredString(graphics, footerTitle, x + buttonWidth / 2, y + (buttonHeight - Math.round(9.0F * 1.0F)) / 2 + 1, textColor, 1.0F);
    }


    /**
     * The tooltip shows only while a hovered setting exists and the mouse is inside the list rows.
     * It opens right of the cursor and flips left when it would cross the screen edge.
     */
    private void renderHoveredDescription(GuiGraphics graphics, int mouseX, int mouseY) {
        Setting setting = lastHoveredSetting;
        if (setting == null || mouseY < listTop || mouseY >= listBottom) {
            return;
        }
        // Example: width 400 and mouseX 300 leave 84 px on the right, under 150, so the left side
        // is tried: min(310, 284) = 284. Below 120 on both sides nothing is drawn.
        int maxWidth = Math.min(310, width - mouseX - 16);
        if (maxWidth < 150) {
            maxWidth = Math.min(310, mouseX - 16);
        }
        if (maxWidth < 120) {
            return;
        }
        List<String> lines = wrap(uiDescription(tr(setting.description)), maxWidth - 16);
        // Disabled settings with a dependency get a "Requires" line. If the dependency id matches
        // no setting, the raw id is shown.
        if (!isEnabled(setting) && setting.dependsOn != null) {
            Setting dependency = findSetting(setting.dependsOn);
            lines.add(tr("Requires: ") + (dependency == null ? setting.dependsOn : tr(dependency.title)));
        }
        int tooltipWidth = 0;
        for (String line : lines) {
            tooltipWidth = Math.max(tooltipWidth, uiTextWidth(line));
        }
        tooltipWidth += 16;
        // Each line takes 10 px plus 12 px padding, so 3 lines give 42.
        int tooltipHeight = lines.size() * 10 + 12;
        int x = mouseX + 12;
        if (x + tooltipWidth > width - 6) {
            x = mouseX - tooltipWidth - 12;
        }
        int y = mouseY + 10;
        if (y + tooltipHeight > height - 6) {
            y = mouseY - tooltipHeight - 10;

        }
        graphics.pose().pushPose();
        // Moving forward on z draws the tooltip above the rows and previews rendered earlier.
        graphics.pose().translate(0.0F, 0.0F, 400.0F);

        graphics.fill(x, y, x + tooltipWidth, y + tooltipHeight, -267118044);
        ConfigScreenDrawing.drawBorder(graphics, x, y, tooltipWidth, tooltipHeight, -14998480);
        int lineY = y + 6;
        for (String line : lines) {
            drawUiString(graphics, line, x + 8, lineY, -854536, false);
            lineY += 10;
        }
        graphics.pose().popPose();
    }

    private void playVanillaButtonClick() {
        // minecraft is null until the screen is initialised, so the sound is skipped then.
        if (minecraft != null) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        }
    }


    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Hit tests run in priority order and the first match consumes the click: footer buttons,
        // then both scrollbars, then sidebar tabs, preview tabs and finally setting rows.
        // Scrollbars come before rows so a click on the settings scrollbar hitbox never toggles
        // the row beneath it.
        if (button == 0) {
            int footerY = footerButtonY();
            int footerSecondaryY = footerSecondaryButtonY();
            if (ConfigScreenDrawing.inside(mouseX, mouseY, footerResetCategoryX(), footerSecondaryY, 110, 16)) {
                playVanillaButtonClick();
                resetCategory();
                return true;
            }
            if (ConfigScreenDrawing.inside(mouseX, mouseY, footerResetX(), footerSecondaryY, 110, 16)) {
                playVanillaButtonClick();
                resetAll();
                return true;
            }
            if (ConfigScreenDrawing.inside(mouseX, mouseY, footerCancelX(), footerY, 84, 16)) {
                playVanillaButtonClick();
                closeWithoutSaving();
                return true;
            }
            if (ConfigScreenDrawing.inside(mouseX, mouseY, footerDoneX(), footerY, 84, 16)) {
                playVanillaButtonClick();
                saveAndClose();
                return true;
            }
            if (beginSidebarScrollbarDrag(mouseX, mouseY)) {
                return true;
            }
            if (beginSettingsScrollbarDrag(mouseX, mouseY)) {
                return true;
            }
            // Tabs are clickable only inside the visible sidebar band, so tabs scrolled under the
            // header or footer do not react.
            if (mouseY >= sidebarListTop() && mouseY < sidebarListBottom()) {
                for (CategoryTabBounds tab : categoryTabBounds()) {
                    if (ConfigScreenDrawing.inside(mouseX, mouseY, tab.x, tab.y, tab.width, tab.height)) {
                        playVanillaButtonClick();
                        selectCategory(tab.category);
                        return true;
                    }
                }
            }

            if (searchQuery.isEmpty() && selectedCategory == Category.ARMOR_EFFECTS) {
                int previewX = contentLeft;
                int previewY = previewTop();
                for (ArmorPreviewTabBounds tab : armorPreviewTabBounds(previewX, previewY, listWidth)) {
                    if (ConfigScreenDrawing.inside(mouseX, mouseY, tab.x, tab.y, tab.width, tab.height)) {
                        // Clicking the already active section still consumes the click, but plays
                        // no sound and restarts no transition.
                        if (armorPreviewSection != tab.section) {
                            playVanillaButtonClick();
                            ArmorPreviewSection previousSection = armorPreviewSection;
                            armorPreviewSection = tab.section;
                            scrollAmount = 0.0D;
                            scrollTarget = 0.0D;
                            draggingSettingId = null;
                            // A higher or equal ordinal slides forward (1), a lower one slides
                            // back (-1).
                            beginSettingsTransition(armorPreviewSection.ordinal() >= previousSection.ordinal() ? 1 : -1);
                        }
                        return true;
                    }
                }
            }
            // Armor and experience categories have no preview style tabs unless a search is active.
            if (!searchQuery.isEmpty() || selectedCategory != Category.ARMOR_EFFECTS && selectedCategory != Category.EXPERIENCE_EFFECTS) {
                int previewX = contentLeft;
                int previewY = previewTop();
                for (PreviewTabBounds tab : previewTabBounds(previewX, previewY, listWidth)) {
                    if (ConfigScreenDrawing.inside(mouseX, mouseY, tab.x, tab.y, tab.width, tab.height)) {
                        playVanillaButtonClick();
                        PreviewStyle previousStyle = previewStyle;
                        previewStyle = tab.style;
                        // The bubble system resets even when the same style is clicked again.
                        resetPreviewBubbleSystem();
                        // Only these two categories reset scroll and animate, and only when the
                        // style actually changed.
                        if ((selectedCategory == Category.HEALTH_FEEDBACK || selectedCategory == Category.HEART_ANIMATION) && previousStyle != previewStyle) {
                            scrollAmount = 0.0D;
                            scrollTarget = 0.0D;
                            draggingSettingId = null;
                            beginSettingsTransition(previewStyle.ordinal() >= previousStyle.ordinal() ? 1 : -1);
                        }
                        return true;
                    }
                }
            }

            Setting setting = settingAt(mouseX, mouseY);
            // Clicks on disabled rows fall through. INFO rows consume the click but change
            // nothing.
            if (setting != null && isEnabled(setting)) {
                if (setting.kind == Kind.INFO) {
                    return true;
                }
                if (setting.kind == Kind.BOOLEAN) {
                    playVanillaButtonClick();
                    setDraft(setting, !bool(setting.id));
                    return true;
                }
                // Slider width is a quarter of the list, clamped to 96..152, e.g. listWidth 500
                // gives 125. mouseDragged repeats this formula, so both must stay in step or
                // dragging jumps away from where the press landed.
                int sliderWidth = Math.min(152, Math.max(96, listWidth / 4));
                int sliderX = contentRight - sliderWidth - 22;
                // The slider hit area reaches 5 px past each end of the track and covers 24 px
                // starting 18 px below the row top, so only the slider band of a numeric row
                // starts a drag.
                if (ConfigScreenDrawing.inside(mouseX, mouseY, sliderX - 5, rowYFor(setting) + 18, sliderWidth + 10, 24)) {
                    playVanillaButtonClick();
                    draggingSettingId = setting.id;
                    setSliderValue(setting, mouseX, sliderX, sliderWidth);
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && draggingSidebarScrollbar) {
            updateSidebarScrollbarFromMouse(mouseY);
            return true;
        }
        if (button == 0 && draggingSettingsScrollbar) {
            updateSettingsScrollbarFromMouse(mouseY);
            return true;
        }
        // The dragged setting is looked up by id on every event, so the drag stops changing values
        // once the setting is gone, is not numeric, or becomes disabled.
        if (button == 0 && draggingSettingId != null) {
            Setting setting = findSetting(draggingSettingId);
            if (setting != null && (setting.kind == Kind.INTEGER || setting.kind == Kind.DECIMAL) && isEnabled(setting)) {
                int sliderWidth = Math.min(152, Math.max(96, listWidth / 4));
                int sliderX = contentRight - sliderWidth - 22;
                setSliderValue(setting, mouseX, sliderX, sliderWidth);
                return true;
            }
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && draggingSidebarScrollbar) {
            draggingSidebarScrollbar = false;
            // Releasing the sidebar thumb snaps the target to a whole row. The settings scrollbar
            // does not snap.
            snapSidebarScrollTargetToRow();
            return true;
        }
        if (button == 0 && draggingSettingsScrollbar) {
            draggingSettingsScrollbar = false;
            return true;
        }
        if (button == 0 && draggingSettingId != null) {
            draggingSettingId = null;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The wheel scrolls the sidebar only left of the content area. If the sidebar cannot
        // scroll, the event falls through.
        if (mouseX >= 0 && mouseX < contentLeft && mouseY >= sidebarListTop() && mouseY < sidebarListBottom()) {
            double maxScroll = sidebarMaxScroll();
            if (maxScroll > 0.0D) {
                // 34 is the sidebar row pitch used by sidebarContentHeight, so one notch moves one
                // tab.
                double step = 34.0D;
                sidebarScrollTarget = ConfigScreenDrawing.clamp(sidebarScrollTarget - scrollY * step, 0.0D, maxScroll);
                snapSidebarScrollTargetToRow();
                return true;
            }
        }
        if (mouseX >= contentLeft && mouseX <= contentRight && mouseY >= listTop && mouseY <= listBottom) {
            // One notch moves the settings list 42 px. clampScroll keeps the target in range.
            scrollTarget -= scrollY * 42.0D;
            clampScroll();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void onClose() {
        // Closing by any route other than Done discards draft changes.
        closeWithoutSaving();
    }

    private int sidebarResetY() {
        // This is 32 px of footer, a 22 px button and an 8 px gap up from the bottom.
        return height - 32 - 22 - 8;
    }

    private int sidebarListTop() {
        return 54;
    }

    private int sidebarListBottom() {
        // Kept at least 1 px below the top so track heights and divisions stay positive on tiny
        // windows.
        return Math.max(sidebarListTop() + 1, height - 32 - 8);
    }

    private int sidebarContentHeight() {
        int count = Category.values().length;
        // Each tab takes 34 px, minus the 4 px gap after the last: 7 tabs give 234.
        return count <= 0 ? 0 : count * 34 - 4;
    }

    private double sidebarMaxScroll() {
        int availableHeight = Math.max(1, sidebarListBottom() - sidebarListTop());
        // Example: height 240 puts the bottom at 200 and leaves 146 px, so max scroll is 234 - 146
        // = 88.
        return Math.max(0.0D, sidebarContentHeight() - availableHeight);
    }

    private void clampSidebarScroll() {
        double maxScroll = sidebarMaxScroll();
        sidebarScrollAmount = ConfigScreenDrawing.clamp(sidebarScrollAmount, 0.0D, maxScroll);
        sidebarScrollTarget = ConfigScreenDrawing.clamp(sidebarScrollTarget, 0.0D, maxScroll);
    }

    private int sidebarScrollbarThumbHeight() {
        int trackHeight = Math.max(1, sidebarListBottom() - sidebarListTop());
        int contentHeight = Math.max(1, sidebarContentHeight());
        // The thumb scales with the visible fraction, e.g. 146 * 146 / 234 ≈ 91, never below 18.
        // Short content can yield a thumb taller than the track, so callers cap it at trackHeight.
        return Math.max(18, (int) Math.round(trackHeight * ((double) trackHeight / (double) contentHeight)));
    }

    private int sidebarScrollbarThumbY() {
        int trackY = sidebarListTop();
        int trackHeight = Math.max(1, sidebarListBottom() - trackY);
        int thumbHeight = Math.min(trackHeight, sidebarScrollbarThumbHeight());
        double maxScroll = sidebarMaxScroll();
        if (maxScroll <= 0.0D || trackHeight <= thumbHeight) {
            return trackY;
        }
        return trackY + (int) Math.round((trackHeight - thumbHeight) * (sidebarScrollAmount / maxScroll));
    }

    private boolean beginSidebarScrollbarDrag(double mouseX, double mouseY) {
        double maxScroll = sidebarMaxScroll();
        if (maxScroll <= 0.0D) {
            return false;
        }
        // The sidebar track is a fixed 8 px strip at x 146.
        int trackX = 146;
        int trackY = sidebarListTop();
        int trackHeight = Math.max(1, sidebarListBottom() - trackY);
        if (!ConfigScreenDrawing.inside(mouseX, mouseY, trackX, trackY, 8, trackHeight)) {
            return false;
        }
        int thumbY = sidebarScrollbarThumbY();
        int thumbHeight = Math.min(trackHeight, sidebarScrollbarThumbHeight());
        // Grabbing the thumb keeps the grab point under the cursor. Clicking bare track centres
        // the thumb on the cursor and jumps there at once.
        if (ConfigScreenDrawing.inside(mouseX, mouseY, trackX, thumbY, 8, thumbHeight)) {
            sidebarScrollbarDragOffset = mouseY - thumbY;
        } else {
            sidebarScrollbarDragOffset = thumbHeight / 2.0D;
            updateSidebarScrollbarFromMouse(mouseY);
        }
        // Only one drag mode is active at a time.
        draggingSidebarScrollbar = true;
        draggingSettingsScrollbar = false;
        draggingSettingId = null;
        return true;
    }

    private void updateSidebarScrollbarFromMouse(double mouseY) {
        int trackY = sidebarListTop();
        int trackHeight = Math.max(1, sidebarListBottom() - trackY);
        int thumbHeight = Math.min(trackHeight, sidebarScrollbarThumbHeight());
        // Travel is at least 1 so the division stays finite when the thumb fills the track.
        int travel = Math.max(1, trackHeight - thumbHeight);
        double thumbTop = mouseY - sidebarScrollbarDragOffset;
        double normalized = ConfigScreenDrawing.clamp((thumbTop - trackY) / travel, 0.0D, 1.0D);
        sidebarScrollAmount = normalized * sidebarMaxScroll();
        sidebarScrollTarget = sidebarScrollAmount;
        clampSidebarScroll();
    }

    private int settingsContentHeight() {
        int count = filteredSettings().size();
        // Rows are 49 px apart, minus 2 after the last: 10 settings give 488.
        return count <= 0 ? 0 : count * 49 - 2;
    }

    private double settingsMaxScroll() {
        int availableHeight = Math.max(1, listBottom - listTop);
        return Math.max(0.0D, settingsContentHeight() - availableHeight);
    }

    private int settingsScrollbarThumbHeight() {
        int trackHeight = Math.max(1, listBottom - listTop);
        int contentHeight = Math.max(1, settingsContentHeight());
        // The thumb is at least 24 px and never taller than the track.
        return Math.min(trackHeight, Math.max(24, (int) Math.round(trackHeight * ((double) trackHeight / (double) contentHeight))));
    }

    private int settingsScrollbarThumbY() {
        int trackHeight = Math.max(1, listBottom - listTop);
        int thumbHeight = settingsScrollbarThumbHeight();
        double maxScroll = settingsMaxScroll();
        if (maxScroll <= 0.0D || trackHeight <= thumbHeight) {
            return listTop;
        }
        return listTop + (int) Math.round((trackHeight - thumbHeight) * (scrollAmount / maxScroll));
    }

    private boolean beginSettingsScrollbarDrag(double mouseX, double mouseY) {
        double maxScroll = settingsMaxScroll();
        if (maxScroll <= 0.0D) {
            return false;
        }
        // The scrollbar hitbox is the rightmost 12 px of the content area, across the full list
        // height.
        int hitboxX = contentRight - 12;
        int hitboxWidth = 12;
        int trackHeight = Math.max(1, listBottom - listTop);
        if (!ConfigScreenDrawing.inside(mouseX, mouseY, hitboxX, listTop, hitboxWidth, trackHeight)) {
            return false;
        }
        int thumbY = settingsScrollbarThumbY();
        int thumbHeight = settingsScrollbarThumbHeight();
        if (ConfigScreenDrawing.inside(mouseX, mouseY, hitboxX, thumbY, hitboxWidth, thumbHeight)) {
            settingsScrollbarDragOffset = mouseY - thumbY;
        } else {
            settingsScrollbarDragOffset = thumbHeight / 2.0D;
            updateSettingsScrollbarFromMouse(mouseY);
        }
        draggingSettingsScrollbar = true;
        draggingSidebarScrollbar = false;
        draggingSettingId = null;
        return true;
    }

    private void updateSettingsScrollbarFromMouse(double mouseY) {
        int trackHeight = Math.max(1, listBottom - listTop);
        int thumbHeight = settingsScrollbarThumbHeight();
        int travel = Math.max(1, trackHeight - thumbHeight);
        double thumbTop = mouseY - settingsScrollbarDragOffset;
        double normalized = ConfigScreenDrawing.clamp((thumbTop - listTop) / travel, 0.0D, 1.0D);
        scrollAmount = normalized * settingsMaxScroll();
        scrollTarget = scrollAmount;
        clampScroll();
    }

    private String uiDescription(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        // Drops a period only when whitespace or the end follows it, so "Fast. Smooth." becomes
        // "Fast Smooth" while "1.5" keeps its dot.
        return text.replaceAll("\\.(?=\\s|$)", "");
    }

    private void snapSidebarScrollTargetToRow() {
        double step = 34.0D;
        double maxScroll = sidebarMaxScroll();
        if (step <= 0.0D || maxScroll <= 0.0D) {
            sidebarScrollTarget = 0.0D;
            sidebarScrollAmount = 0.0D;
            return;
        }
        double snapped;
        // Targets within 0.5 of either end snap to that end. When maxScroll is under one row step,
        // any target past 0.5 snaps to maxScroll. Otherwise the target rounds to a whole row, e.g.
        // 50 / 34 rounds to 1, giving 34.
        if (sidebarScrollTarget <= 0.5D) {
            snapped = 0.0D;
        } else if (sidebarScrollTarget >= maxScroll - 0.5D || maxScroll < step) {
            snapped = maxScroll;
        } else {
            snapped = Math.round(sidebarScrollTarget / step) * step;
            snapped = ConfigScreenDrawing.clamp(snapped, 0.0D, maxScroll);
        }
        sidebarScrollTarget = snapped;
        // Once the animated amount is within 0.4 of the snapped target it jumps there, so the
        // easing does not keep chasing a sub-pixel gap.
        if (Math.abs(sidebarScrollAmount - sidebarScrollTarget) < 0.4D) {
            sidebarScrollAmount = sidebarScrollTarget;
        }
    }

    private int footerButtonY() {
        // The primary buttons sit 8 px into the 32 px footer strip.
        return height - 32 + 8;
    }
}
