package com.seldetra.config.ui;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class SeldeTraConfigScreen extends Screen {
    private static final class CategoryTabBounds {
        private final Category category;
        private final int x;
        private final int y;
        private final int width;
        private final int height;

        private CategoryTabBounds(final Category category, final int x, final int y, final int width, final int height) {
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

        private PreviewTabBounds(final PreviewStyle style, final int x, final int y, final int width, final int height) {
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

        private ArmorPreviewTabBounds(final ArmorPreviewSection section, final int x, final int y, final int width, final int height) {
            this.section = section;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    private static final class PreviewPoisonBubble {
        private final int heartIndex;
        private final long startTimeMs;
        private final int trajectoryRow;

        private PreviewPoisonBubble(final int heartIndex, final long startTimeMs, final int trajectoryRow) {
            this.heartIndex = heartIndex;
            this.startTimeMs = startTimeMs;
            this.trajectoryRow = trajectoryRow;
        }

        /**
         * Elapsed time is clamped at zero, so a start time later than nowMs yields the first frame
         * instead of an earlier one. At 100 frames per second, 250 ms after the start gives frame
         * 20 + 25 = 45. The result is not capped at PREVIEW_BUBBLE_LAST_FRAME here.
         */
        private int frameAt(final long nowMs) {
            final double elapsedSeconds = Math.max(0L, nowMs - this.startTimeMs) / 1000.0D;
            return PREVIEW_BUBBLE_FIRST_FRAME + (int) Math.floor(elapsedSeconds * PREVIEW_BUBBLE_FRAMES_PER_SECOND);
        }
    }

    private static final class PreviewRainDrop {
        private final int heartIndex;
        private final int centerX;
        private final long startTimeMs;

        private PreviewRainDrop(final int heartIndex, final int centerX, final long startTimeMs) {
            this.heartIndex = heartIndex;
            this.centerX = centerX;
            this.startTimeMs = startTimeMs;
        }

        /**
         * Converts wall-clock milliseconds into 50 ms game ticks. For example, 900 ms is 18 ticks,
         * which equals PREVIEW_RAIN_DURATION_TICKS. A start time in the future reads as age 0.
         */
        private float ageTicksAt(final long nowMs) {
            return Math.max(0L, nowMs - this.startTimeMs) / 50.0F;
        }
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

        Category(final String title) {
            this.title = title;
        }
    }

    private enum ArmorPreviewSection {
        FULL_ARMOR("Full armor shine", "Armor shine"),
        ARMOR_SHIFT("Armor shift", "Armor shift");

        private final String title;
        private final String shortTitle;

        ArmorPreviewSection(final String title, final String shortTitle) {
            this.title = title;
            this.shortTitle = shortTitle;
        }
    }

    private enum Kind {
        BOOLEAN, INTEGER, DECIMAL, INFO
    }

    private static final ResourceLocation EXPERIENCE_BAR_BACKGROUND_SPRITE = ResourceLocation.withDefaultNamespace("hud/experience_bar_background");
    private static final ResourceLocation EXPERIENCE_BAR_PROGRESS_SPRITE = ResourceLocation.withDefaultNamespace("hud/experience_bar_progress");
    private static final ResourceLocation ARMOR_EMPTY_SPRITE = ResourceLocation.withDefaultNamespace("hud/armor_empty");
    private static final ResourceLocation ARMOR_HALF_SPRITE = ResourceLocation.withDefaultNamespace("hud/armor_half");
    private static final ResourceLocation ARMOR_FULL_SPRITE = ResourceLocation.withDefaultNamespace("hud/armor_full");
    /**
     * The strip holds 240 frames across 2160 px, so each frame is 9 px wide (2160 / 240) and 27 px
     * tall.
     */
    private static final ResourceLocation POISON_BUBBLES = ResourceLocation.fromNamespaceAndPath("seldetra",
            "textures/gui/poison_bubbles_strip_v29_color_matched.png");
    private static final int POISON_BUBBLE_FRAMES = 240;
    private static final int POISON_BUBBLE_TEXTURE_WIDTH = 2160;
    private static final int POISON_BUBBLE_TEXTURE_HEIGHT = 27;
    private static final int ARMOR_EMPTY_U = 16;
    private static final int ARMOR_HALF_U = 25;
    private static final int ARMOR_FULL_U = 34;
    /**
     * Ten 9 px icons placed 8 px apart overlap by one pixel, so a full row spans 9 + 9 * 8 = 81
     * px, the same as the preview heart row.
     */
    private static final int ARMOR_ICON_SIZE = 9;
    private static final int ARMOR_ICON_SPACING = 8;
    private static final int ARMOR_ICON_COUNT = 10;
    private static final int BOOLEAN_SWITCH_WIDTH = 34;
    private static final int BOOLEAN_SWITCH_HEIGHT = 12;

    private static final long SETTINGS_TRANSITION_DURATION_MS = 320L;
    private static final long SETTINGS_TRANSITION_STAGGER_MS = 8L;
    private static final int SETTINGS_TRANSITION_DISTANCE = 24;
    private static final int SETTINGS_HEADING_TRANSITION_DISTANCE = 14;

    private static final int PREVIEW_BUBBLE_FIRST_FRAME = 20;
    private static final int PREVIEW_BUBBLE_LAST_FRAME = 140;
    private static final double PREVIEW_BUBBLE_FRAMES_PER_SECOND = 100.0D;
    private static final int PREVIEW_BUBBLE_MAX_ACTIVE = 3;

    private static final int PREVIEW_RAIN_MAX_ACTIVE = 3;
    private static final float PREVIEW_RAIN_DURATION_TICKS = 18.0F;

    private static final int HEADER_HEIGHT = 46;
    private static final int FOOTER_HEIGHT = 32;
    private static final int PREVIEW_HEIGHT = 34;
    private static final int CARD_HEIGHT = 47;
    private static final int CARD_GAP = 2;
    private static final int SIDEBAR_WIDTH = 154;
    private static final int SIDEBAR_ROW_HEIGHT = 30;
    private static final int SIDEBAR_ROW_GAP = 4;
    private static final int SIDEBAR_RESET_HEIGHT = 22;
    private static final int FOOTER_BUTTON_WIDTH = 84;
    private static final int FOOTER_BUTTON_HEIGHT = 16;
    private static final int FOOTER_SECONDARY_BUTTON_WIDTH = 110;
    private static final int FOOTER_SECONDARY_BUTTON_HEIGHT = 16;
    private static final float UI_TEXT_SCALE = 1.0F;
    private static final float FOOTER_TEXT_SCALE = 1.0F;

    /**
     * Colours are packed ARGB in signed ints. A negative value has the top alpha bit set.
     * COLOR_ACCENT_SOFT is positive, so its alpha is below 0x80 and it shows as translucent over
     * the panel.
     */
    private static final int COLOR_BACKGROUND = -16381940;
    private static final int COLOR_HEADER = -16184303;
    private static final int COLOR_SIDEBAR = -16250096;
    private static final int COLOR_PANEL = -15920873;
    private static final int COLOR_PANEL_HOVER = -15591391;
    private static final int COLOR_PANEL_DISABLED = -16184303;
    private static final int COLOR_BORDER = -14998480;
    private static final int COLOR_ACCENT = -1881497;
    private static final int COLOR_ACCENT_SOFT = 858396448;
    private static final int COLOR_TEXT = -854536;
    private static final int COLOR_MUTED = -7761250;
    private static final int COLOR_DISABLED = -11182487;
    private static final int COLOR_SUCCESS = -9381734;

    private final Screen parent;
    private final List<Setting> settings = createSettings();
    private final Map<String, Object> draft = new LinkedHashMap<>();
    private final Map<Category, Integer> categoryCounts = new EnumMap<>(Category.class);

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
    private double sidebarScrollbarDragOffset;
    private boolean draggingSettingsScrollbar;
    private double settingsScrollbarDragOffset;
    private boolean dirty;

    private final Map<String, Float> switchVisualProgress = new LinkedHashMap<>();
    private final Map<String, Float> enabledVisualProgress = new LinkedHashMap<>();
    private long lastUiAnimationMs = Util.getMillis();
    private long settingsTransitionStartMs = Util.getMillis();
    private int settingsTransitionDirection = 1;

    private final Random previewBubbleRandom = new Random();
    private final List<PreviewPoisonBubble> previewPoisonBubbles = new ArrayList<>();
    private long nextPreviewBubbleAtMs = -1L;
    private int previewBubbleSequenceRemaining;
    private boolean previewBubbleSystemActive;

    private final Random previewRainRandom = new Random();
    private final List<PreviewRainDrop> previewRainDrops = new ArrayList<>();
    private long nextPreviewRainDropAtMs = -1L;
    private int previewRainIntervalTicks = -1;
    private boolean previewRainSystemActive;

    private int contentLeft;
    private int contentRight;
    private int listTop;
    private int listBottom;
    private int listWidth;
    private Setting lastHoveredSetting;

    public SeldeTraConfigScreen(final Screen parent) {
        super(Component.translatable("seldetra.ui.screen_title"));
        this.parent = parent;

        // Every category starts at zero so the increment below never unboxes a missing entry.
        for (final Category category : Category.values()) {
            this.categoryCounts.put(category, 0);
        }

        // The draft is a snapshot of the current values, and the screen edits this copy.
        for (final Setting setting : this.settings) {
            this.draft.put(setting.id, setting.readCurrent());
            this.categoryCounts.put(setting.category, this.categoryCounts.get(setting.category) + 1);
        }

        // This is a separate pass so every draft value exists before any switch or enabled state
        // is derived from it. Progress starts at its end value, so opening the screen plays no
        // animation. Switch progress is tracked only for BOOLEAN settings.
        for (final Setting setting : this.settings) {
            if (setting.kind == Kind.BOOLEAN) {
                this.switchVisualProgress.put(setting.id, this.bool(setting.id) ? 1.0F : 0.0F);
            }
            this.enabledVisualProgress.put(setting.id, this.isEnabled(setting) ? 1.0F : 0.0F);
        }
    }

    @Override
    protected void init() {
        super.init();
        // init runs again on every resize, so old widgets are dropped before the search box is
        // recreated.
        this.clearWidgets();

        this.contentLeft = SIDEBAR_WIDTH + 16;
        this.contentRight = this.width - 16;
        // The list is never narrower than 240 px, even if the window leaves less room than that.
        this.listWidth = Math.max(240, this.contentRight - this.contentLeft);

        final int previewBottom = this.previewTop() + PREVIEW_HEIGHT;
        this.listTop = previewBottom + 25;
        this.listBottom = this.height - FOOTER_HEIGHT - 8;

        // The box sits 204 px from the right edge but never left of the content column. Its width
        // stays between 110 and 180 px.
        this.searchBox = new EditBox(this.font, Math.max(this.contentLeft, this.width - 204), 13, Math.min(180, Math.max(110, this.width - this.contentLeft - 16)), 18, Component.literal(tr("Search settings")));
        this.searchBox.setHint(Component.literal(tr("Search settings...")));
        this.searchBox.setMaxLength(80);
        // The query is restored when init runs again. The responder is attached after this call,
        // so restoring the text does not reset the scroll position.
        this.searchBox.setValue(this.searchQuery);
        this.searchBox.setResponder(value -> {
            // Matching uses trimmed, locale-independent lowercase text. The transition plays only
            // when the normalized query actually changes. Scroll and any slider drag are still
            // reset on every edit.
            final String normalized = value.trim().toLowerCase(Locale.ROOT);
            if (!normalized.equals(this.searchQuery)) {
                this.searchQuery = normalized;
                this.beginSettingsTransition(1);
            }
            this.scrollAmount = 0.0D;
            this.scrollTarget = 0.0D;
            this.draggingSettingId = null;
        });
        this.addRenderableWidget(this.searchBox);

        // The list bounds were just recomputed, so both scroll positions are clamped again to the
        // new maximums.
        this.clampScroll();
        this.clampSidebarScroll();
    }

    @Override
    public void tick() {
        super.tick();
    }

    @Override
    public void renderBackground(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        // The background is filled in render().
    }

    @Override
    public void render(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        // Animation progress advances before anything is drawn, so this frame uses the current
        // values.
        this.updateUiAnimations();
        graphics.fill(0, 0, this.width, this.height, COLOR_BACKGROUND);

        this.renderHeader(graphics);
        this.renderSidebar(graphics, mouseX, mouseY);
        this.renderPreview(graphics, mouseX, mouseY);
        this.renderSettings(graphics, mouseX, mouseY);
        this.renderFooter(graphics, mouseX, mouseY);

        // Widgets such as the search box draw over the custom panels, and the hovered description
        // draws last so it stays on top of everything.
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderHoveredDescription(graphics, mouseX, mouseY);
    }

    private void renderHeader(final GuiGraphics graphics) {
        graphics.fill(0, 0, this.width, HEADER_HEIGHT, COLOR_HEADER);
        graphics.fill(0, HEADER_HEIGHT - 1, this.width, HEADER_HEIGHT, COLOR_BORDER);

        this.drawUiString(graphics, "Animated Hearts", 16, 12, COLOR_TEXT, false);

        this.drawUiString(graphics, this.dirty ? tr("Unsaved changes") : tr("Client configuration"), 16, 27, this.dirty ? COLOR_SUCCESS : COLOR_MUTED, false);

    }

    private void renderSidebar(final GuiGraphics graphics, final int mouseX, final int mouseY) {
        final int top = HEADER_HEIGHT;
        final int bottom = this.height - FOOTER_HEIGHT;
        graphics.fill(0, top, SIDEBAR_WIDTH, bottom, COLOR_SIDEBAR);
        graphics.fill(SIDEBAR_WIDTH - 1, top, SIDEBAR_WIDTH, bottom, COLOR_BORDER);
        // The sidebar height follows the window, so the scroll is clamped before the tab positions
        // are read.
        this.clampSidebarScroll();

        final int clipTop = this.sidebarListTop();
        final int clipBottom = this.sidebarListBottom();
        graphics.enableScissor(0, clipTop, SIDEBAR_WIDTH, clipBottom);

        for (final CategoryTabBounds tab : this.categoryTabBounds()) {
            // Tabs scrolled fully outside the clip area are skipped. Partly visible tabs are drawn
            // and cut off by the scissor.
            final boolean visible = tab.y + tab.height >= clipTop && tab.y < clipBottom;
            if (!visible) {
                continue;
            }

            // While a search is active, results come from all categories, so no tab is shown as
            // selected.
            final boolean selected = this.searchQuery.isEmpty() && this.selectedCategory == tab.category;
            // Hover is limited to the clip area so tabs scrolled under the header or footer do not
            // highlight.
            final boolean hovered = mouseY >= clipTop && mouseY < clipBottom
                    && ConfigScreenDrawing.inside(mouseX, mouseY, tab.x, tab.y, tab.width, tab.height);

            if (selected) {
                graphics.fill(tab.x + 3, tab.y + 4, tab.x + tab.width, tab.y + tab.height - 4, 0xFF0F141B);
                graphics.fill(tab.x + 3, tab.y + 4, tab.x + 5, tab.y + tab.height - 4, COLOR_ACCENT);
            } else if (hovered) {
                graphics.fill(tab.x + 3, tab.y + 4, tab.x + tab.width, tab.y + tab.height - 4, 0xFF0D1218);
            }

            final String title = this.trimToWidth(tr(tab.category.title), Math.max(8, tab.width - 20));
            this.drawUiString(graphics, title, tab.x + 10, tab.y + 10, selected ? COLOR_TEXT : COLOR_MUTED, false);

        }

        graphics.disableScissor();
        this.renderSidebarScrollbar(graphics, mouseX, mouseY);
    }

    private void renderSidebarScrollbar(final GuiGraphics graphics, final int mouseX, final int mouseY) {
        final double maxScroll = this.sidebarMaxScroll();
        // The scrollbar appears only when the category list overflows.
        if (maxScroll <= 0.0D) {
            return;
        }

        final int trackX = SIDEBAR_WIDTH - 6;
        final int trackY = this.sidebarListTop();
        final int trackHeight = Math.max(1, this.sidebarListBottom() - trackY);
        final int thumbHeight = this.sidebarScrollbarThumbHeight();
        final int thumbY = this.sidebarScrollbarThumbY();
        // The hover area is 7 px wide, starting 2 px left of the 3 px track, which makes the thumb
        // easier to grab.
        final boolean hovered = ConfigScreenDrawing.inside(mouseX, mouseY, trackX - 2, thumbY, 7, thumbHeight);

        graphics.fill(trackX, trackY, trackX + 3, trackY + trackHeight, 0xFF111720);
        graphics.fill(trackX, thumbY, trackX + 3, thumbY + thumbHeight, hovered || this.draggingSidebarScrollbar ? COLOR_ACCENT : 0xFF343C47);
    }

    private void renderPreview(final GuiGraphics graphics, final int mouseX, final int mouseY) {
        final int x = this.contentLeft;
        final int y = this.previewTop();
        final int w = this.listWidth;
        final int h = PREVIEW_HEIGHT;

        graphics.fill(x, y, x + w, y + h, COLOR_PANEL);
        graphics.fill(x, y + h - 1, x + w, y + h, 0xFF161E28);

        // Category-specific previews appear only when no search is active. A search always falls
        // back to the heart preview.
        final boolean armorPreview = this.searchQuery.isEmpty() && this.selectedCategory == Category.ARMOR_EFFECTS;
        final boolean experiencePreview = this.searchQuery.isEmpty() && this.selectedCategory == Category.EXPERIENCE_EFFECTS;
        final String previewHeader = experiencePreview ? "EXPERIENCE PREVIEW" : (armorPreview ? "ARMOR PREVIEW" : "LIVE PREVIEW");


        // Each special preview returns early so the heart preview and its style tabs are not drawn
        // as well.
        if (experiencePreview) {
            final String previewTitle = this.trimToWidth(tr("Experience level wave"), 112);
            this.drawUiString(graphics, previewTitle, x + 12, y + 5, COLOR_TEXT, false);
            this.renderExperiencePreview(graphics, x + 12, y + 21);

            final int hintX = x + 210;
            // The hint starts 210 px into the card and keeps at least 40 px, even if that runs
            // past the card edge.
            final int hintWidth = Math.max(40, x + w - 12 - hintX);
            final String milestone = tr("Every ") + this.integer("xpWaveLevelInterval") + tr(" levels; minimum level ") + this.integer("xpWaveMinimumLevel");
            this.drawUiString(graphics, this.trimToWidth(milestone, hintWidth), hintX, y + 10, COLOR_MUTED, false);
            return;
        }

        if (armorPreview) {
            final String previewTitle = this.trimToWidth(tr(this.armorPreviewSection.title), 96);
            this.drawUiString(graphics, previewTitle, x + 12, y + 5, COLOR_TEXT, false);

            if (this.armorPreviewSection == ArmorPreviewSection.FULL_ARMOR) {
                this.renderFullArmorPreview(graphics, x + 12, y + 20);
            } else {
                this.renderArmorShiftPreview(graphics, x + 12, y + 20);
            }

            for (final ArmorPreviewTabBounds tab : this.armorPreviewTabBounds(x, y, w)) {
                final boolean selected = this.armorPreviewSection == tab.section;
                final boolean hovered = ConfigScreenDrawing.inside(mouseX, mouseY, tab.x, tab.y, tab.width, tab.height);

                graphics.fill(tab.x, tab.y, tab.x + tab.width, tab.y + tab.height,
                        selected ? COLOR_ACCENT_SOFT : (hovered ? COLOR_PANEL_HOVER : 0xFF101721));
                if (selected) {
                    graphics.fill(tab.x, tab.y + tab.height - 1, tab.x + tab.width, tab.y + tab.height, COLOR_ACCENT);
                }

                final String tabTitle = this.trimToWidth(tr(tab.section.shortTitle), Math.max(8, tab.width - 8));
                this.drawUiCenteredString(graphics, tabTitle, tab.x + tab.width / 2, tab.y + 5,
                        selected ? COLOR_TEXT : COLOR_MUTED);
            }
            return;
        }
        // Keep heart movement inside the preview card and leave the right side for readable tabs.
        final int tabStartX = x + 112;
        final int tabRight = x + w - 10;

        final int leftAreaX = x + 12;
        // With the fixed 112 px tab offset, the area is 112 - 12 - 8 = 92 px wide, or at least 36
        // px.
        final int leftAreaWidth = Math.max(36, tabStartX - leftAreaX - 8);
        // Ten 9 px hearts spaced 8 px apart: the last heart adds its full width, giving 81 px.
        final int heartsWidth = 9 + 8 * 9;
        final int heartsHeight = 9;
        final int heartsCenterX = leftAreaX + leftAreaWidth / 2;
        this.drawUiCenteredString(graphics, tr("Preview"), heartsCenterX, y + 4, COLOR_MUTED);

        // Centres the row inside the left area. For example, (92 - 81) / 2 = 5 px. When the area
        // is narrower than the row, the offset is clamped to 0 so the row starts at the left edge.
        final int heartsX = leftAreaX + Math.max(0, (leftAreaWidth - heartsWidth) / 2);
        final int heartsY = y + 18;
        this.renderPreviewHearts(graphics, heartsX, heartsY);

        final List<PreviewTabBounds> tabs = this.previewTabBounds(x, y, w);
        for (final PreviewTabBounds tab : tabs) {
            final boolean selected = this.previewStyle == tab.style;
            final boolean hovered = ConfigScreenDrawing.inside(mouseX, mouseY, tab.x, tab.y, tab.width, tab.height);

            graphics.fill(tab.x, tab.y, tab.x + tab.width, tab.y + tab.height,
                    selected ? COLOR_ACCENT_SOFT : (hovered ? COLOR_PANEL_HOVER : 0xFF101721));
            if (selected) {
                graphics.fill(tab.x, tab.y + tab.height - 1, tab.x + tab.width, tab.y + tab.height, COLOR_ACCENT);
            }

            final String tabTitle = this.trimToWidth(tr(tab.style.shortTitle), Math.max(8, tab.width - 8));
            this.drawUiCenteredString(graphics, tabTitle, tab.x + tab.width / 2, tab.y + 4,
                    selected ? COLOR_TEXT : COLOR_MUTED);
        }

    }

    private List<ArmorPreviewTabBounds> armorPreviewTabBounds(final int previewX, final int previewY, final int previewWidth) {
        // Starts at the same 112 px offset as the heart style tabs, so both tab sets line up in
        // the card.
        final int startX = previewX + 112;
        final int right = previewX + previewWidth - 10;
        final int gap = 3;
        // The available width is at least 100 px, and each tab is at least 48 px, so narrow cards
        // can push the tabs past the right edge.
        final int available = Math.max(100, right - startX);
        final int tabWidth = Math.max(48, (available - gap) / 2);
        final List<ArmorPreviewTabBounds> result = new ArrayList<>();
        result.add(new ArmorPreviewTabBounds(ArmorPreviewSection.FULL_ARMOR, startX, previewY + 8, tabWidth, 17));
        // The second tab takes whatever remains up to the right edge, so it absorbs the odd pixel.
        // For a 400 px card, the available width is 278 px, the first tab is 137 px, and the
        // second is 138 px.
        result.add(new ArmorPreviewTabBounds(ArmorPreviewSection.ARMOR_SHIFT, startX + tabWidth + gap, previewY + 8,
                Math.max(48, right - (startX + tabWidth + gap)), 17));
        return result;
    }
}
