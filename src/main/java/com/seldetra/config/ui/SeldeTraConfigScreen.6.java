package com.seldetra.config.ui;
import com.seldetra.client.render.HeartRenderer;
import com.seldetra.config.Config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class SeldeTraConfigScreen extends Screen {
    private final Screen parent;
    private final List<Setting> settings = createSettings();
    /**
     * Holds the edited values by setting id. Nothing reaches Config until saveAndClose.
     */
    private final Map<String, Object> draft = new LinkedHashMap<>();

    private EditBox searchBox;
    private Category selectedCategory = Category.HEART_ANIMATION;
    private PreviewStyle previewStyle = PreviewStyle.NORMAL;
    private ArmorPreviewSection armorPreviewSection = ArmorPreviewSection.FULL_ARMOR;

    private String searchQuery = "";
    private double scrollAmount;
    private double scrollTarget;
    private double sidebarScrollAmount;
    private double sidebarScrollTarget;
    private String draggingSettingId;
    private boolean draggingSidebarScrollbar;

    private boolean dirty;

    private final Map<String, Float> switchVisualProgress = new LinkedHashMap<>();
    private final Map<String, Float> enabledVisualProgress = new LinkedHashMap<>();

    private long lastUiAnimationMs = Util.getMillis();

    private long settingsTransitionStartMs = Util.getMillis();
    private int settingsTransitionDirection = 1;
    private int contentLeft;
    private int contentRight;
    private int listTop;
    private int listBottom;
    private int listWidth;
    private Setting lastHoveredSetting;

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

    private int footerSecondaryButtonY() {
        return height - 32 + 8;
    }

    private int footerResetCategoryX() {
        return 12;
    }

    private int footerResetX() {
        // Places this button 4 px to the right of a 110 px reset-category button, i.e. at x = 126.
        return footerResetCategoryX() + 110 + 4;
    }

    private int footerCancelX() {
        // For a width of 854 this is x = 672, and the Done button is at 762.
        return width - 168 - 14;
    }

    private int footerDoneX() {
        return width - 84 - 8;
    }

    private int previewTop() {
        return 56;
    }

    private List<CategoryTabBounds> categoryTabBounds() {
        List<CategoryTabBounds> result = new ArrayList<>();
        int x = 8;
        // Tabs are 30 px tall on a 34 px stride, leaving a 4 px gap. They are shifted by the
        // sidebar scroll.
        int y = sidebarListTop() - (int) Math.round(sidebarScrollAmount);
        int tabWidth = 136;
        for (Category category : Category.values()) {
            result.add(new CategoryTabBounds(category, x, y, tabWidth, 30));
            y += 34;
        }
        return result;
    }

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

    private void selectCategory(Category category) {
        // Clicking the current category still runs while a search is active, so it can clear the
        // search.
        if (category == selectedCategory && searchQuery.isEmpty()) {
            return;
        }
        Category previousCategory = selectedCategory;

        selectedCategory = category;
        if (selectedCategory == Category.HEALTH_FEEDBACK) {
            if (!previewStyle.isHealthFeedbackTab()) {
                previewStyle = PreviewStyle.HEALTH_PULSE;
            }
        } else if (selectedCategory == Category.HEART_ANIMATION) {
            if (previewStyle.isHealthFeedbackPreview()) {
                previewStyle = PreviewStyle.NORMAL;
            }
        } else if (selectedCategory == Category.ARMOR_EFFECTS) {
            armorPreviewSection = ArmorPreviewSection.FULL_ARMOR;
        } else if (previewStyle.isHealthFeedbackPreview()) {
            previewStyle = PreviewStyle.NORMAL;
        }

        // The REGENERATION preview is kept only on the Heart Animation and Fire Hearts tabs.
        if (selectedCategory != Category.HEART_ANIMATION
                && selectedCategory != Category.FIRE_HEARTS
                && previewStyle == PreviewStyle.REGENERATION) {
            previewStyle = PreviewStyle.NORMAL;
        }

        resetPreviewBubbleSystem();
        searchQuery = "";
        // Relies on searchBox having been created before any category is selected.
        searchBox.setValue("");
        scrollAmount = 0.0D;
        scrollTarget = 0.0D;
        draggingSettingId = null;
        // Moving to a later category slides in one direction and moving to an earlier one slides
        // the other way.
        beginSettingsTransition(
                category.ordinal() >= previousCategory.ordinal()
                        ? 1
                        : -1);
    }

    private void beginSettingsTransition(int direction) {
        settingsTransitionDirection = direction;
        settingsTransitionStartMs = Util.getMillis();
        lastHoveredSetting = null;
    }

    /**
     * delayMs offsets the start for one element. The result reaches 1 after 320 ms counted from
     * that delay.
     */
    private float settingsTransitionProgress(long delayMs) {
        long elapsed = Util.getMillis() - settingsTransitionStartMs - delayMs;
        return Mth.clamp(elapsed / 320.0F, 0.0F, 1.0F);
    }

    private static float tooltipTransitionEase(float progress) {
        return cubicBezierEase(
                progress,
                0.16F,
                1.0F,
                0.30F,
                1.0F);
    }

    /**
     * Alpha runs 1.32 times faster than the motion and is fully opaque by about 76 % of the
     * progress (1 / 1.32).
     */
    private static float tooltipTransitionAlpha(float progress) {
        return easeOutCubic(
                Mth.clamp(
                        progress * 1.32F,
                        0.0F,
                        1.0F));
    }

    /**
     * Maps a time fraction to an eased value on a CSS-style cubic Bezier whose end points are
     * fixed at (0,0) and (1,1). The curve is given as x(t), y(t), so t must first be solved so
     * that x(t) equals progress, and then y(t) is returned.
     */
    private static float cubicBezierEase(
            float progress,
            float x1,
            float y1,
            float x2,
            float y2) {
        float targetX = Mth.clamp(progress, 0.0F, 1.0F);

        // Exact end points skip the solver, so 0 and 1 always map to themselves.
        if (targetX <= 0.0F || targetX >= 1.0F) {
            return targetX;
        }

        float parameter = targetX;

        // Newton iterations to find the curve parameter for targetX
        for (int iteration = 0; iteration < 5; iteration++) {
            float error = cubicBezierCoordinate(parameter, x1, x2) - targetX;
            float derivative = cubicBezierDerivative(parameter, x1, x2);

            if (Math.abs(error) < 0.00001F
                    || Math.abs(derivative) < 0.00001F) {
                break;
            }

            parameter = Mth.clamp(parameter - error / derivative, 0.0F, 1.0F);
        }

        float lower = 0.0F;
        float upper = 1.0F;

        // Bisection refinement
        for (int iteration = 0; iteration < 7; iteration++) {
            float currentX = cubicBezierCoordinate(parameter, x1, x2);

            if (Math.abs(currentX - targetX) < 0.00001F) {
                break;
            }

            if (currentX < targetX) {
                lower = parameter;
            } else {
                upper = parameter;
            }

            parameter = (lower + upper) * 0.5F;
        }

        return Mth.clamp(
                cubicBezierCoordinate(parameter, y1, y2),
                0.0F,
                1.0F);
    }

    private static float cubicBezierCoordinate(
            float t,
            float firstControl,
            float secondControl) {
        float inverse = 1.0F - t;

        // Bernstein form with P0 = 0 and P3 = 1, so only the two control coordinates appear.
        return 3.0F * inverse * inverse * t * firstControl
                + 3.0F * inverse * t * t * secondControl
                + t * t * t;
    }

    private static float cubicBezierDerivative(
            float t,
            float firstControl,
            float secondControl) {
        float inverse = 1.0F - t;

        // Derivative of cubicBezierCoordinate with respect to t, used as the Newton slope.
        return 3.0F * inverse * inverse * firstControl
                + 6.0F * inverse * t * (secondControl - firstControl)
                + 3.0F * t * t * (1.0F - secondControl);
    }

    private boolean isSettingsTransitionRunning() {
        // An empty list counts as one row. Each row after the first adds 8 ms, e.g. 10 rows give
        // 320 + 72 = 392 ms.
        int count = Math.max(1, filteredSettings().size());
        long duration = 320L
                + Math.max(0, count - 1) * 8L;

        return Util.getMillis() - settingsTransitionStartMs < duration;
    }

    private void updateUiAnimations() {
        long now = Util.getMillis();
        // Clamping the frame gap to 100 ms keeps a stall from making animations jump straight to
        // their end.
        float deltaSeconds = Mth.clamp(
                (now - lastUiAnimationMs) / 1000.0F,
                0.0F,
                0.100F);
        lastUiAnimationMs = now;

        // Exponential blend, so the speed does not depend on frame rate. At 60 fps (about 0.0167
        // s) switchBlend is 1 - e^-0.3, about 0.26 per frame.
        float switchBlend = 1.0F
                - (float) Math.exp(-deltaSeconds * 18.0F);
        float enabledBlend = 1.0F
                - (float) Math.exp(-deltaSeconds * 14.0F);

        updateSmoothScrolling(deltaSeconds);

        for (Setting setting : settings) {
            if (setting.kind == Kind.BOOLEAN) {
                float target = bool(setting.id)
                        ? 1.0F
                        : 0.0F;
                // Defaulting to the target means a setting seen for the first time is drawn in its
                // final state instead of animating in.
                float current = switchVisualProgress.getOrDefault(
                        setting.id,
                        target);

                current += (target - current) * switchBlend;

                // Snapping within 0.001 lets the value settle exactly. Otherwise the exponential
                // approach would never reach the target.
                if (Math.abs(target - current) < 0.001F) {
                    current = target;
                }

                switchVisualProgress.put(setting.id, current);
            }

            float enabledTarget = isEnabled(setting)
                    ? 1.0F
                    : 0.0F;
            float enabledCurrent = enabledVisualProgress.getOrDefault(
                    setting.id,
                    enabledTarget);

            enabledCurrent += (enabledTarget
                    - enabledCurrent)
                    * enabledBlend;

            if (Math.abs(enabledTarget
                    - enabledCurrent) < 0.001F) {
                enabledCurrent = enabledTarget;
            }

            enabledVisualProgress.put(
                    setting.id,
                    enabledCurrent);
        }
    }

    private void updateSmoothScrolling(float deltaSeconds) {
        // Clamp first so the targets stay in range after the filtered list or the layout shrinks.
        clampScroll();
        clampSidebarScroll();

        double contentBlend = 1.0
                - Math.exp(-deltaSeconds * 15.0);
        double sidebarBlend = 1.0
                - Math.exp(-deltaSeconds * 18.0);

        scrollAmount += (scrollTarget
                - scrollAmount)
                * contentBlend;
        sidebarScrollAmount += (sidebarScrollTarget
                - sidebarScrollAmount)
                * sidebarBlend;

        if (Math.abs(scrollTarget
                - scrollAmount) < 0.02D) {
            scrollAmount = scrollTarget;
        }

        if (Math.abs(sidebarScrollTarget
                - sidebarScrollAmount) < 0.02D) {
            sidebarScrollAmount = sidebarScrollTarget;
            // Snapping the sidebar to a row is done only once it has come to rest and is not being
            // dragged. Doing it mid-drag would fight the mouse.
            if (!draggingSidebarScrollbar) {
                snapSidebarScrollTargetToRow();
                sidebarScrollAmount = sidebarScrollTarget;
            }
        }
    }

    private static float easeOutCubic(float value) {
        value = Mth.clamp(value, 0.0F, 1.0F);
        float inverse = 1.0F - value;

        return 1.0F - inverse * inverse * inverse;
    }

    private void saveAndClose() {
        for (Setting setting : settings) {
            // Every setting is written from the draft, changed or not. Config.save runs only after
            // all writes are done.
            setting.write(draft.get(setting.id));
        }

        Config.save();
        dirty = false;

        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    /**
     * The draft is dropped and the config is left as it was.
     */
    private void closeWithoutSaving() {
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    private void resetAll() {
        for (Setting setting : settings) {
            draft.put(setting.id, setting.defaultValue);
        }

        dirty = true;
        // Cancels any slider drag, so the next mouse move cannot overwrite the reset value.
        draggingSettingId = null;
    }

    private void resetCategory() {
        for (Setting setting : settings) {
            if (setting.category == selectedCategory) {
                draft.put(setting.id, setting.defaultValue);
            }
        }

        dirty = true;
        draggingSettingId = null;
    }

    private void setDraft(Setting setting, Object value) {
        draft.put(setting.id, value);
        dirty = true;
    }

    private void setSliderValue(
            Setting setting,
            double mouseX,
            int sliderX,
            int sliderWidth) {
        double normalized = ConfigScreenDrawing.clamp(
                (mouseX - sliderX) / (double) sliderWidth,
                0.0D,
                1.0D);

        double raw = setting.min
                + normalized * (setting.max - setting.min);

        // Steps are counted from zero, not from min. Rounding can overshoot max: with max 1.0 and
        // step 0.4, raw 1.0 becomes 3 * 0.4 = 1.2. The clamp below pulls it back to 1.0.
        double stepped = Math.round(raw / setting.step)
                * setting.step;

        stepped = ConfigScreenDrawing.clamp(
                stepped,
                setting.min,
                setting.max);

        if (setting.kind == Kind.INTEGER) {
            setDraft(setting, (int) Math.round(stepped));
            return;
        }

        // Rounds to the setting's decimal places to drop binary noise, e.g. 0.30000000000000004
        // becomes 0.3 with decimals = 1.
        double scale = Math.pow(10.0D, setting.decimals);

        setDraft(
                setting,
                Math.round(stepped * scale) / scale);
    }

    private List<Setting> filteredSettings() {
        List<Setting> result = new ArrayList<>();

        for (Setting setting : settings) {
            // A search ignores the selected category and the preview-tab filters. It matches the
            // English, Russian and tr() text of title, description and category. searchQuery must
            // already be lower-cased with Locale.ROOT, since only the haystack is lowered here.
            if (!searchQuery.isEmpty()) {
                String haystack = (
                        setting.title
                                + " "
                                + setting.description
                                + " "
                                + setting.category.title
                                + " "
                                + ConfigScreenTranslations
                                .russian(setting.title)
                                + " "
                                + ConfigScreenTranslations
                                .russian(
                                        setting.description)
                                + " "
                                + ConfigScreenTranslations
                                .russian(
                                        setting.category.title)
                                + " "
                                + tr(setting.title)
                                + " "
                                + tr(setting.description)
                                + " "
                                + tr(setting.category.title)
                )
                        .toLowerCase(Locale.ROOT);

                if (haystack.contains(searchQuery)) {
                    result.add(setting);
                }

                continue;
            }

            if (setting.category != selectedCategory) {
                continue;
            }

            if (selectedCategory == Category.HEALTH_FEEDBACK
                    && !matchesHealthFeedbackTab(setting)) {
                continue;
            }

            if (selectedCategory == Category.HEART_ANIMATION
                    && !matchesHeartAnimationTab(setting)) {
                continue;
            }

            if (selectedCategory == Category.ARMOR_EFFECTS
                    && !matchesArmorEffectSection(setting)) {
                continue;
            }

            if (selectedCategory == Category.FIRE_HEARTS
                    && !matchesFireHeartTab(setting)) {
                continue;
            }

            result.add(setting);
        }

        return result;
    }

    private boolean matchesHealthFeedbackTab(Setting setting) {
        String id = setting.id;

        // Only the settings of the chosen health preview are listed. Any other style shows none.
        return switch (previewStyle) {
            case ABSORPTION -> id.startsWith("absorptionAppear");
            case HEALTH_PULSE -> id.equals("lowHealthPulse")
                    || id.equals("dangerHeartbeat");
            case HEALTH_DAMAGE -> id.equals("damageHeartCrack");
            case HEALTH_FULL -> id.startsWith("fullHealthShine");
            case HEALTH_GAME_MODE -> id.startsWith("gameModeHeartTransition");
            case HEALTH_RESPAWN -> id.startsWith("respawnHeartReveal");
            case HEALTH_COMBO -> id.startsWith("noDamageCombo");
            case HEALTH_TOTEM -> id.startsWith("totemHeartRebuild");
            default -> false;
        };
    }

    private boolean matchesHeartAnimationTab(Setting setting) {
        String id = setting.id;

        // These base animation settings are listed for every preview style. WITHER adds nothing to
        // them.
        if (id.equals("replaceHalfHeart")
                || id.equals("animationSpeed")
                || id.equals("animationFPS")
                || id.equals("minAlpha")
                || id.equals("maxAlpha")
                || id.equals("blinkFromHealth")) {
            return true;
        }

        return switch (previewStyle) {
            case POISON -> id.equals("poisonBubbles");
            case REGENERATION -> id.equals("customRegenerationEffect");
            case WITHER -> false;
            case FROZEN -> id.startsWith("frozenHeart");
            case ABSORPTION -> id.startsWith("absorptionSolarGradient");
            default -> false;
        };
    }

    private boolean matchesArmorEffectSection(Setting setting) {
        String id = setting.id;

        // No default branch, so adding a section makes this switch fail to compile until it is
        // handled.
        return switch (armorPreviewSection) {
            case FULL_ARMOR -> id.startsWith("fullArmorShine");
            case ARMOR_SHIFT -> id.startsWith("armorShift");
        };
    }

    private boolean matchesFireHeartTab(Setting setting) {
        String id = setting.id;

        if (id.equals("fireHearts")
                || id.equals("fireHeartAnimationSpeed")
                || id.equals("fireHeartMinAlpha")
                || id.equals("fireHeartTop")
                || id.equals("fireHeartInside")
                || id.equals("fireHeartOnModdedEffects")) {
            return true;
        }

        return switch (previewStyle) {
            case NORMAL -> id.equals("fireHeartOnNormal");
            case POISON -> id.equals("poisonColoredFire");
            case REGENERATION -> id.equals("regenerationColoredFire");
            case WITHER -> id.equals("witherColoredFire");
            case FROZEN -> id.equals("frozenColoredFire");
            case ABSORPTION -> id.equals("absorptionColoredFire");
            default -> false;
        };
    }

    private Setting settingAt(double mouseX, double mouseY) {
        // No row is hit-tested while rows are still animating in.
        if (isSettingsTransitionRunning()) {
            return null;
        }

        if (mouseX < contentLeft
                || mouseX > contentRight - 8
                || mouseY < listTop
                || mouseY >= listBottom) {
            return null;
        }

        int y = listTop - (int) Math.round(scrollAmount);

        for (Setting setting : filteredSettings()) {
            // Rows are 47 px tall on a 49 px stride, so the 2 px gap between rows hits nothing.
            if (ConfigScreenDrawing.inside(
                    mouseX,
                    mouseY,
                    contentLeft,
                    y,
                    listWidth - 8,
                    47)) {
                return setting;
            }

            y += 49;
        }

        return null;
    }

    private int rowYFor(Setting target) {
        int y = listTop - (int) Math.round(scrollAmount);

        for (Setting setting : filteredSettings()) {
            if (setting == target) {
                return y;
            }

            y += 49;
        }

        // Far off-screen sentinel for settings that are not listed
        return Integer.MIN_VALUE / 2;
    }

    private void clampScroll() {
        int availableHeight = Math.max(
                1,
                listBottom - listTop);

        // The last row has no trailing gap, hence the minus 2. With 10 rows this gives 488;
        // against a 300 px list, maxScroll is 188. An empty list gives maxScroll 0.
        int contentHeight = filteredSettings().size()
                * 49
                - 2;

        double maxScroll = Math.max(
                0,
                contentHeight - availableHeight);

        scrollAmount = ConfigScreenDrawing.clamp(
                scrollAmount,
                0.0D,
                maxScroll);

        scrollTarget = ConfigScreenDrawing.clamp(
                scrollTarget,
                0.0D,
                maxScroll);
    }

    private boolean isEnabled(Setting setting) {
        // A setting without a dependency is always enabled. Otherwise it follows the boolean draft
        // value it depends on.
        return setting.dependsOn == null || bool(setting.dependsOn);
    }

    private Setting findSetting(String id) {
        for (Setting setting : settings) {
            if (setting.id.equals(id)) {
                return setting;
            }
        }

        return null;
    }

    /**
     * A missing or non-Boolean draft value reads as false. integer() and number() likewise fall
     * back to 0.
     */
    private boolean bool(String id) {
        Object value = draft.get(id);

        return value instanceof Boolean && (Boolean) value;
    }

    private int integer(String id) {
        Object value = draft.get(id);

        return value instanceof Number
                ? ((Number) value).intValue()
                : 0;
    }

    private double number(String id) {
        Object value = draft.get(id);

        return value instanceof Number
                ? ((Number) value).doubleValue()
                : 0.0D;
    }

    private void drawExactFirePreviewHeart(
            GuiGraphics graphics,
            int x,
            int y,
            int heartU,
            boolean halfHeart,
            float heartAlpha,
            int frame,
            boolean compactTopForArmor) {

        HeartRenderer.drawConfigFireHeart(
                graphics,
                x,
                y,
                heartU,
                previewStyle == PreviewStyle.ABSORPTION,
                halfHeart,
                heartAlpha,
                frame,
                (float) number("fireHeartMinAlpha"),
                bool("fireHeartTop"),
                bool("fireHeartInside"),
                compactTopForArmor,
                previewStyle == PreviewStyle.POISON
                        && bool("poisonColoredFire"),
                previewStyle == PreviewStyle.REGENERATION
                        && bool("regenerationColoredFire"),
                previewStyle == PreviewStyle.WITHER
                        && bool("witherColoredFire"),
                previewStyle == PreviewStyle.FROZEN
                        && bool("frozenColoredFire"),
                previewStyle == PreviewStyle.ABSORPTION
                        && bool("absorptionColoredFire")
        );
    }

    private int getPreviewFireFrame() {
        // Speeds below 1 count as 1. Each frame lasts speed * 50 ms over a 3-frame cycle, e.g.
        // speed 3 gives 150 ms frames and a 450 ms loop.
        int speed = Math.max(
                1,
                integer("fireHeartAnimationSpeed"));

        long frameDurationMs = Math.max(50L, speed * 50L);

        return (int) ((Util.getMillis() / frameDurationMs) % 3L);
    }

    private boolean fireAllowedForPreview() {
        // Effect styles always preview fire. The plain style shows it only when fireHeartOnNormal
        // is set.
        return switch (previewStyle) {
            case POISON,
                 REGENERATION,
                 WITHER,
                 FROZEN,
                 ABSORPTION -> true;
            default -> bool("fireHeartOnNormal");
        };
    }

    private enum Kind {
        BOOLEAN,
        INTEGER,
        DECIMAL,
        INFO
    }

    private enum ArmorPreviewSection {
        FULL_ARMOR("Full armor shine", "Armor shine"),
        ARMOR_SHIFT("Armor shift", "Armor shift");

        private final String title;
        private final String shortTitle;

        ArmorPreviewSection(
                String title,
                String shortTitle) {
            this.title = title;
            this.shortTitle = shortTitle;
        }
    }

}
