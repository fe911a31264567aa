/*
 * Keeps an editable draft of the mod's client settings and writes it back to the NeoForge config
 * values only when Done is pressed; Cancel and Escape just return to the parent screen. The
 * constructor copies each config value into the draft map. Each frame, render first eases the
 * animated values and then draws the header, the category sidebar, the preview card, the filtered
 * settings list and the footer, in that order. Click, drag and scroll handlers rebuild the same
 * rectangles through the shared layout helpers, so hit tests match what was drawn. The selected
 * category, preview style and armor section choose both the preview drawing and which settings
 * filteredSettings lists. The poison bubble and rain preview systems keep state between frames and
 * must be reset whenever their preview stops being drawn.
 */
package com.seldetra.config.ui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.seldetra.client.render.HeartCrackRenderer;
import com.seldetra.client.render.HeartRenderer;
import com.seldetra.client.render.NoDamageComboGlow;
import com.seldetra.client.render.RegenerationWaveRenderer;
import com.seldetra.client.render.TotemHeartRebuildRenderer;
import com.seldetra.client.render.XpWaveRenderer;
import com.seldetra.config.Config;
import com.seldetra.config.ui.preview.PreviewPixelMath;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Configuration screen with a live heart preview whose tabs and drawing depend on the selected
 * category and preview style.
 *
 * Marked client-only because it extends the client Screen class. On a dedicated server this class
 * is stripped, so it must only be referenced from client-side code.
 */
@OnlyIn(Dist.CLIENT)
public final class SeldeTraConfigScreen extends Screen {
    /**
     * Rectangle of one sidebar category row. categoryTabBounds builds a fresh list for each draw
     * and each click, so both use the same geometry, with y already shifted by the sidebar scroll
     * offset.
     */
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

    /**
     * Rectangle of one preview-style tab. previewTabBounds computes it, and both renderPreview and
     * mouseClicked use it, so the drawn tab and the clickable tab always match.
     */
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

    /**
     * Rectangle of one of the two armor preview tabs, produced by armorPreviewTabBounds for both
     * drawing and click testing.
     */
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

    /**
     * One live bubble in the poison preview. heartIndex is the heart slot 0..5, startTimeMs fixes
     * its animation clock, and trajectoryRow (0..2) picks the row of the bubble strip texture that
     * it plays.
     */
    private static final class PreviewPoisonBubble {
        private final int heartIndex;
        private final long startTimeMs;
        private final int trajectoryRow;

        private PreviewPoisonBubble(final int heartIndex, final long startTimeMs, final int trajectoryRow) {
            this.heartIndex = heartIndex;
            this.startTimeMs = startTimeMs;
            this.trajectoryRow = trajectoryRow;
        }

        // Frames start at 20 and advance 100 per second of elapsed time
        private int frameAt(final long nowMs) {
            final double elapsedSeconds = Math.max(0L, nowMs - this.startTimeMs) / 1000.0D;
            // Example: 700 ms after the start the frame is 20 + floor(0.7 * 100) = 90. After 1210
            // ms it is 141, which is past PREVIEW_BUBBLE_LAST_FRAME, so the update loop drops the
            // bubble.
            return PREVIEW_BUBBLE_FIRST_FRAME + (int) Math.floor(elapsedSeconds * PREVIEW_BUBBLE_FRAMES_PER_SECOND);
        }
    }

    /**
     * One droplet in the rain preview: the heart it runs over, its starting pixel column inside
     * that heart (2..7, or 2..4 on a half heart), and its spawn time.
     */
    private static final class PreviewRainDrop {
        private final int heartIndex;
        private final int centerX;
        private final long startTimeMs;

        private PreviewRainDrop(final int heartIndex, final int centerX, final long startTimeMs) {
            this.heartIndex = heartIndex;
            this.centerX = centerX;
            this.startTimeMs = startTimeMs;
        }

        // Age in game ticks (50 ms each), never negative
        private float ageTicksAt(final long nowMs) {
            // Converts wall-clock milliseconds to 50 ms game ticks, so 125 ms gives 2.5. A start
            // time later than now counts as age 0.
            // Example: 125 ms after the start gives 2.5 ticks.
            return Math.max(0L, nowMs - this.startTimeMs) / 50.0F;
        }
    }

    /**
     * Sidebar categories, drawn in declaration order. selectCategory compares ordinals to decide
     * whether the list slides in as a forward or a backward move. Each title is an English key
     * that goes through tr.
     */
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

    /**
     * The two armor preview pages. title labels the preview and the settings heading, and
     * shortTitle labels the tab. Ordinals set the transition direction when the section changes.
     */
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

    /**
     * Control type of a setting. BOOLEAN draws a switch, INTEGER and DECIMAL draw a slider, and
     * INFO draws a read-only Installed/Not installed badge based on the draft boolean.
     */
    private enum Kind {
        BOOLEAN, INTEGER, DECIMAL, INFO
    }

    /**
     * Vanilla HUD sprite ids drawn with blitSprite for the experience bar and armor previews.
     */
    private static final ResourceLocation EXPERIENCE_BAR_BACKGROUND_SPRITE = ResourceLocation.withDefaultNamespace("hud/experience_bar_background");
    private static final ResourceLocation EXPERIENCE_BAR_PROGRESS_SPRITE = ResourceLocation.withDefaultNamespace("hud/experience_bar_progress");
    private static final ResourceLocation ARMOR_EMPTY_SPRITE = ResourceLocation.withDefaultNamespace("hud/armor_empty");
    private static final ResourceLocation ARMOR_HALF_SPRITE = ResourceLocation.withDefaultNamespace("hud/armor_half");
    private static final ResourceLocation ARMOR_FULL_SPRITE = ResourceLocation.withDefaultNamespace("hud/armor_full");
    /**
     * Strip texture for the bubble preview. updateAndRenderPoisonBubblePreview reads a 9x9 cell at
     * column frame * 9 and row trajectoryRow * 9.
     */
    private static final ResourceLocation POISON_BUBBLES = ResourceLocation.fromNamespaceAndPath("seldetra",
            "textures/gui/poison_bubbles_strip_v29_color_matched.png");
    /**
     * 240 frames of 9 px give the 2160 px strip width, and 3 trajectory rows of 9 px give the 27
     * px height.
     */
    private static final int POISON_BUBBLE_FRAMES = 240;
    private static final int POISON_BUBBLE_TEXTURE_WIDTH = 2160;
    private static final int POISON_BUBBLE_TEXTURE_HEIGHT = 27;
    /**
     * Legacy u offsets, used here only as ids. drawArmorTexture maps them to sprites, and any
     * other value draws the empty armor sprite.
     */
    private static final int ARMOR_EMPTY_U = 16;
    private static final int ARMOR_HALF_U = 25;
    private static final int ARMOR_FULL_U = 34;
    /**
     * Icons are 9 px wide but placed 8 px apart, so neighbours overlap by one pixel. Ten icons
     * span 9 * 8 + 9 = 81 px, which is the bar width used by the armor shine.
     */
    private static final int ARMOR_ICON_SIZE = 9;
    private static final int ARMOR_ICON_SPACING = 8;
    private static final int ARMOR_ICON_COUNT = 10;
    private static final int BOOLEAN_SWITCH_WIDTH = 34;
    private static final int BOOLEAN_SWITCH_HEIGHT = 12;

    /**
     * Each settings card starts 8 ms after the one before it, runs for 320 ms and slides in from
     * 24 px to the left; the heading slides 14 px. Example: the card at index 9 starts 72 ms late
     * and settles at 392 ms.
     */
    private static final long SETTINGS_TRANSITION_DURATION_MS = 320L;
    private static final long SETTINGS_TRANSITION_STAGGER_MS = 8L;
    private static final int SETTINGS_TRANSITION_DISTANCE = 24;
    private static final int SETTINGS_HEADING_TRANSITION_DISTANCE = 14;

    /**
     * Bubbles are visible for frames 20 to 140. At 100 frames per second that is 1.2 s per bubble,
     * with at most three on screen.
     */
    private static final int PREVIEW_BUBBLE_FIRST_FRAME = 20;
    private static final int PREVIEW_BUBBLE_LAST_FRAME = 140;
    private static final double PREVIEW_BUBBLE_FRAMES_PER_SECOND = 100.0D;
    private static final int PREVIEW_BUBBLE_MAX_ACTIVE = 3;

    /**
     * At most three droplets at once. A droplet's animation lasts 18 ticks divided by the speed
     * setting; at the default 0.85 that is about 21.2 ticks, roughly 1.06 s.
     */
    private static final int PREVIEW_RAIN_MAX_ACTIVE = 3;
    private static final float PREVIEW_RAIN_DURATION_TICKS = 18.0F;

    /**
     * Fixed layout sizes in GUI pixels. The preview card sits at y 56 and is 34 px tall, so init
     * places the list top at 56 + 34 + 25 = 115.
     */
    private static final int HEADER_HEIGHT = 46;
    private static final int FOOTER_HEIGHT = 32;
    private static final int PREVIEW_HEIGHT = 34;
    /**
     * The literal 49 used as the row pitch in renderSettings, settingsContentHeight, settingAt,
     * rowYFor and clampScroll equals CARD_HEIGHT + CARD_GAP; change them together or hit tests
     * drift away from the drawn cards.
     */
    private static final int CARD_HEIGHT = 47;
    private static final int CARD_GAP = 2;
    /**
     * Likewise the literal 34 in categoryTabBounds, sidebarContentHeight, the sidebar wheel step
     * and snapSidebarScrollTargetToRow equals SIDEBAR_ROW_HEIGHT + SIDEBAR_ROW_GAP.
     */
    private static final int SIDEBAR_WIDTH = 154;
    private static final int SIDEBAR_ROW_HEIGHT = 30;
    private static final int SIDEBAR_ROW_GAP = 4;
    private static final int SIDEBAR_RESET_HEIGHT = 22;
    private static final int FOOTER_BUTTON_WIDTH = 84;
    private static final int FOOTER_BUTTON_HEIGHT = 16;
    private static final int FOOTER_SECONDARY_BUTTON_WIDTH = 110;
    private static final int FOOTER_SECONDARY_BUTTON_HEIGHT = 16;
    /**
     * All text helpers scale through the pose stack by these factors. At 1.0, scaled widths equal
     * plain font widths.
     */
    private static final float UI_TEXT_SCALE = 1.0F;
    private static final float FOOTER_TEXT_SCALE = 1.0F;

    /**
     * Packed ARGB colors written as signed ints, in the form GuiGraphics.fill takes them.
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

    /**
     * Screen restored by Done, Cancel and Escape alike.
     */
    private final Screen parent;
    /**
     * Built once per screen. Its order is the order of the settings list, of search results and of
     * the save loop.
     */
    private final List<Setting> settings = createSettings();
    /**
     * Setting id mapped to a boxed Boolean, Integer or Double. All reads go through bool, integer
     * and number, which return false or zero for a missing or wrongly typed entry. Insertion order
     * follows settings.
     */
    private final Map<String, Object> draft = new LinkedHashMap<>();
    /**
     * Number of settings in each category, filled in by the constructor.
     */
    private final Map<Category, Integer> categoryCounts = new EnumMap<>(Category.class);

    private EditBox searchBox;
    private Category selectedCategory = Category.HEART_ANIMATION;
    private PreviewStyle previewStyle = PreviewStyle.NORMAL;
    private ArmorPreviewSection armorPreviewSection = ArmorPreviewSection.FULL_ARMOR;
    /**
     * Always trimmed and lowercased by the search responder. While it is non-empty,
     * filteredSettings ignores the category and tab filters.
     */
    private String searchQuery = "";

    /**
     * scrollAmount is the offset actually drawn, and scrollTarget is where the wheel or a drag
     * wants it. updateSmoothScrolling eases the amount toward the target each frame. The sidebar
     * pair below works the same way.
     */
    private double scrollAmount;
    private double scrollTarget;
    private double sidebarScrollAmount;
    private double sidebarScrollTarget;
    /**
     * Id of the slider being dragged, or null. It is cleared whenever the list content or scroll
     * position is reset, so a drag cannot carry over to another row.
     */
    private String draggingSettingId;
    /**
     * Drag offsets record how far below the thumb's top edge the mouse grabbed it, so the thumb
     * does not jump under the cursor.
     */
    private boolean draggingSidebarScrollbar;
    private double sidebarScrollbarDragOffset;
    private boolean draggingSettingsScrollbar;
    private double settingsScrollbarDragOffset;
    /**
     * Set by any draft change or reset and cleared by a save. It only changes the header status
     * line.
     */
    private boolean dirty;

    /**
     * Per-setting animation values in 0..1: the switch knob position and the enabled/disabled
     * fade. updateUiAnimations moves them toward the draft state.
     */
    private final Map<String, Float> switchVisualProgress = new LinkedHashMap<>();
    private final Map<String, Float> enabledVisualProgress = new LinkedHashMap<>();
    /**
     * Time of the previous frame, used to compute the animation step.
     */
    private long lastUiAnimationMs = Util.getMillis();
    /**
     * Start time of the current list slide-in. settingsTransitionProgress measures from this
     * moment.
     */
    private long settingsTransitionStartMs = Util.getMillis();
    private int settingsTransitionDirection = 1;

    /**
     * Poison bubble preview state. nextPreviewBubbleAtMs is the next spawn time,
     * previewBubbleSequenceRemaining is how many bubbles are left in the current burst, and the
     * active flag records whether the schedule has been set up.
     */
    private final Random previewBubbleRandom = new Random();
    private final List<PreviewPoisonBubble> previewPoisonBubbles = new ArrayList<>();
    private long nextPreviewBubbleAtMs = -1L;
    private int previewBubbleSequenceRemaining;
    private boolean previewBubbleSystemActive;

    /**
     * Rain preview state. previewRainIntervalTicks remembers the interval the current schedule was
     * built from, so a changed slider value can be detected.
     */
    private final Random previewRainRandom = new Random();
    private final List<PreviewRainDrop> previewRainDrops = new ArrayList<>();
    private long nextPreviewRainDropAtMs = -1L;
    private int previewRainIntervalTicks = -1;
    private boolean previewRainSystemActive;

    /**
     * Layout values computed in init, which runs again on every resize.
     */
    private int contentLeft;
    private int contentRight;
    private int listTop;
    private int listBottom;
    private int listWidth;
    /**
     * Card under the mouse in the last renderSettings pass. renderHoveredDescription reads it
     * afterwards to draw the tooltip on top.
     */
    private Setting lastHoveredSetting;

    /**
     * Copies every config value into the draft and sets the switch and enabled animations to their
     * end states, so nothing animates when the screen opens.
     */
    public SeldeTraConfigScreen(final Screen parent) {
        super(Component.translatable("seldetra.ui.screen_title"));
        this.parent = parent;

        // Zero-filling every category first means the get below never returns null, which would
        // throw when unboxed in the + 1.
        for (final Category category : Category.values()) {
            this.categoryCounts.put(category, 0);
        }

        // readCurrent returns the live config value, so the draft starts out equal to the saved
        // configuration.
        for (final Setting setting : this.settings) {
            this.draft.put(setting.id, setting.readCurrent());
            this.categoryCounts.put(setting.category, this.categoryCounts.get(setting.category) + 1);
        }

        // A second pass is needed because isEnabled reads the draft value of another setting,
        // which is only certain to be present once the first loop has finished.
        for (final Setting setting : this.settings) {
            if (setting.kind == Kind.BOOLEAN) {
                this.switchVisualProgress.put(setting.id, this.bool(setting.id) ? 1.0F : 0.0F);
            }
            this.enabledVisualProgress.put(setting.id, this.isEnabled(setting) ? 1.0F : 0.0F);
        }
    }

    /**
     * Rebuilds the layout and the search box. It runs on open and on every resize, so all
     * positions derive from the current width and height.
     */
    @Override
    protected void init() {
        super.init();
        this.clearWidgets();

        // The content column starts 16 px right of the 154 px sidebar, at x 170, and ends 16 px
        // before the right edge.
        this.contentLeft = SIDEBAR_WIDTH + 16;
        this.contentRight = this.width - 16;
        // listWidth never drops below 240, so on narrow windows cards and sliders can reach past
        // contentRight.
        this.listWidth = Math.max(240, this.contentRight - this.contentLeft);

        final int previewBottom = this.previewTop() + PREVIEW_HEIGHT;
        this.listTop = previewBottom + 25;
        // The list ends 8 px above the 32 px footer. Example: at height 240 it spans y 115 to 200.
        this.listBottom = this.height - FOOTER_HEIGHT - 8;

        // The box sits 204 px from the right edge but never left of contentLeft, with a width
        // clamped to 110..180. Example: at width 427 it is at x 223 and 180 px wide.
        this.searchBox = new EditBox(this.font, Math.max(this.contentLeft, this.width - 204), 13, Math.min(180, Math.max(110, this.width - this.contentLeft - 16)), 18, Component.literal(tr("Search settings")));
        this.searchBox.setHint(Component.literal(tr("Search settings...")));
        this.searchBox.setMaxLength(80);
        // Restoring the query keeps the search text across a resize, since init recreates the
        // widget.
        this.searchBox.setValue(this.searchQuery);
        this.searchBox.setResponder(value -> {
            // The responder normalizes the text so that case and surrounding spaces do not count
            // as a new query. Only a real change restarts the slide-in; the scroll and any slider
            // drag reset on every edit.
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

        // Both scroll positions are clamped again because the list and sidebar heights may have
        // changed with the window size.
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

    /**
     * Updates animations first so every panel uses this frame's eased values. renderSettings must
     * run before renderHoveredDescription because it sets lastHoveredSetting.
     */
    @Override
    public void render(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        this.updateUiAnimations();
        graphics.fill(0, 0, this.width, this.height, COLOR_BACKGROUND);

        this.renderHeader(graphics);
        this.renderSidebar(graphics, mouseX, mouseY);
        this.renderPreview(graphics, mouseX, mouseY);
        this.renderSettings(graphics, mouseX, mouseY);
        this.renderFooter(graphics, mouseX, mouseY);

        // super.render draws the widgets, such as the search box, on top of the custom panels.
        super.render(graphics, mouseX, mouseY, partialTick);
        // The tooltip is drawn last, raised in z, so it covers the search box too.
        this.renderHoveredDescription(graphics, mouseX, mouseY);
    }

    /**
     * Draws the title bar. Its second line reports unsaved draft changes.
     */
    private void renderHeader(final GuiGraphics graphics) {
        graphics.fill(0, 0, this.width, HEADER_HEIGHT, COLOR_HEADER);
        graphics.fill(0, HEADER_HEIGHT - 1, this.width, HEADER_HEIGHT, COLOR_BORDER);

        // The product title is a literal and does not go through tr.
        this.drawUiString(graphics, "Animated Hearts", 16, 12, COLOR_TEXT, false);

        this.drawUiString(graphics, this.dirty ? tr("Unsaved changes") : tr("Client configuration"), 16, 27, this.dirty ? COLOR_SUCCESS : COLOR_MUTED, false);

    }

    /**
     * Draws the scrollable category list, clipped to the area between y 54 and the footer margin,
     * followed by its scrollbar.
     */
    private void renderSidebar(final GuiGraphics graphics, final int mouseX, final int mouseY) {
        final int top = HEADER_HEIGHT;
        final int bottom = this.height - FOOTER_HEIGHT;
        graphics.fill(0, top, SIDEBAR_WIDTH, bottom, COLOR_SIDEBAR);
        graphics.fill(SIDEBAR_WIDTH - 1, top, SIDEBAR_WIDTH, bottom, COLOR_BORDER);
        // The clamp runs before the tab bounds are built, because the maximum scroll depends on
        // the current height.
        this.clampSidebarScroll();

        final int clipTop = this.sidebarListTop();
        final int clipBottom = this.sidebarListBottom();
        // The scissor cuts off rows that are scrolled partly past the list edges.
        graphics.enableScissor(0, clipTop, SIDEBAR_WIDTH, clipBottom);

        for (final CategoryTabBounds tab : this.categoryTabBounds()) {
            // Rows entirely outside the clip area are skipped. Partly visible rows are drawn and
            // clipped.
            final boolean visible = tab.y + tab.height >= clipTop && tab.y < clipBottom;
            if (!visible) {
                continue;
            }

            // The selection highlight is hidden while searching, since the results then come from
            // every category.
            final boolean selected = this.searchQuery.isEmpty() && this.selectedCategory == tab.category;
            // Hover also requires the mouse to be inside the clip area, so the hidden part of a
            // partly scrolled row cannot light it up.
            final boolean hovered = mouseY >= clipTop && mouseY < clipBottom
                    && ConfigScreenDrawing.inside(mouseX, mouseY, tab.x, tab.y, tab.width, tab.height);

            if (selected) {
                graphics.fill(tab.x + 3, tab.y + 4, tab.x + tab.width, tab.y + tab.height - 4, 0xFF0F141B);
                graphics.fill(tab.x + 3, tab.y + 4, tab.x + 5, tab.y + tab.height - 4, COLOR_ACCENT);
            } else if (hovered) {
                graphics.fill(tab.x + 3, tab.y + 4, tab.x + tab.width, tab.y + tab.height - 4, 0xFF0D1218);
            }

            // The title is trimmed to the tab width minus 20 px, but never to less than 8 px.
            final String title = this.trimToWidth(tr(tab.category.title), Math.max(8, tab.width - 20));
            this.drawUiString(graphics, title, tab.x + 10, tab.y + 10, selected ? COLOR_TEXT : COLOR_MUTED, false);

        }

        graphics.disableScissor();
        this.renderSidebarScrollbar(graphics, mouseX, mouseY);
    }

    /**
     * Drawn only when the categories overflow. Example: at height 240 the seven rows need 7 * 34 -
     * 4 = 234 px but 146 px are available, so the maximum scroll is 88.
     */
    private void renderSidebarScrollbar(final GuiGraphics graphics, final int mouseX, final int mouseY) {
        final double maxScroll = this.sidebarMaxScroll();
        if (maxScroll <= 0.0D) {
            return;
        }

        final int trackX = SIDEBAR_WIDTH - 6;
        final int trackY = this.sidebarListTop();
        final int trackHeight = Math.max(1, this.sidebarListBottom() - trackY);
        // In that example the thumb is max(18, round(146 * 146 / 234)) = 91 px tall.
        final int thumbHeight = this.sidebarScrollbarThumbHeight();
        final int thumbY = this.sidebarScrollbarThumbY();
        // The hover zone starts 2 px left of the 3 px track and is 7 px wide, which makes the thin
        // thumb easier to hit.
        final boolean hovered = ConfigScreenDrawing.inside(mouseX, mouseY, trackX - 2, thumbY, 7, thumbHeight);

        graphics.fill(trackX, trackY, trackX + 3, trackY + trackHeight, 0xFF111720);
        graphics.fill(trackX, thumbY, trackX + 3, thumbY + thumbHeight, hovered || this.draggingSidebarScrollbar ? COLOR_ACCENT : 0xFF343C47);
    }

    /**
     * Chooses one of three card layouts: the experience bar, the armor preview with its two tabs,
     * or the heart row with its style tabs.
     */
    private void renderPreview(final GuiGraphics graphics, final int mouseX, final int mouseY) {
        final int x = this.contentLeft;
        final int y = this.previewTop();
        final int w = this.listWidth;
        final int h = PREVIEW_HEIGHT;

        graphics.fill(x, y, x + w, y + h, COLOR_PANEL);
        graphics.fill(x, y + h - 1, x + w, y + h, 0xFF161E28);

        // The experience and armor layouts are used only without a search. During a search the
        // heart layout is shown for the still-selected category.
        final boolean armorPreview = this.searchQuery.isEmpty() && this.selectedCategory == Category.ARMOR_EFFECTS;
        final boolean experiencePreview = this.searchQuery.isEmpty() && this.selectedCategory == Category.EXPERIENCE_EFFECTS;
        final String previewHeader = experiencePreview ? "EXPERIENCE PREVIEW" : (armorPreview ? "ARMOR PREVIEW" : "LIVE PREVIEW");


        if (experiencePreview) {
            final String previewTitle = this.trimToWidth(tr("Experience level wave"), 112);
            this.drawUiString(graphics, previewTitle, x + 12, y + 5, COLOR_TEXT, false);
            this.renderExperiencePreview(graphics, x + 12, y + 21);

            // The milestone hint starts at the fixed offset x + 210 and is trimmed to the space
            // left, but never to less than 40 px.
            final int hintX = x + 210;
            final int hintWidth = Math.max(40, x + w - 12 - hintX);
            // The hint text comes from the draft, so moving the interval or minimum-level slider
            // updates it at once.
            final String milestone = tr("Every ") + this.integer("xpWaveLevelInterval") + tr(" levels; minimum level ") + this.integer("xpWaveMinimumLevel");
            this.drawUiString(graphics, this.trimToWidth(milestone, hintWidth), hintX, y + 10, COLOR_MUTED, false);
            return;
        }

        if (armorPreview) {
            final String previewTitle = this.trimToWidth(tr(this.armorPreviewSection.title), 96);
            this.drawUiString(graphics, previewTitle, x + 12, y + 5, COLOR_TEXT, false);

            // The armor section decides which of the two armor animations plays.
            if (this.armorPreviewSection == ArmorPreviewSection.FULL_ARMOR) {
                this.renderFullArmorPreview(graphics, x + 12, y + 20);
            } else {
                this.renderArmorShiftPreview(graphics, x + 12, y + 20);
            }

            // The armor tabs are drawn after the preview content so they stay on top of it.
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
        // The left area runs from x + 12 to 8 px before the tabs: 112 - 12 - 8 = 92 px, never less
        // than 36.
        final int leftAreaWidth = Math.max(36, tabStartX - leftAreaX - 8);
        // Ten 9 px hearts spaced 8 px apart take 81 px.
        final int heartsWidth = 9 + 8 * 9;
        final int heartsHeight = 9;
        final int heartsCenterX = leftAreaX + leftAreaWidth / 2;
        this.drawUiCenteredString(graphics, tr("Preview"), heartsCenterX, y + 4, COLOR_MUTED);

        // Centers the hearts in the left area. Example: (92 - 81) / 2 = 5, so the row starts at x
        // + 17.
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

    /**
     * Splits the space from x + 112 to 10 px before the card's right edge into two tabs with a 3
     * px gap. The second tab takes the remainder so the pair ends exactly at the right edge.
     * Example: for a 400 px card the tabs are 137 px and 138 px wide.
     */
    private List<ArmorPreviewTabBounds> armorPreviewTabBounds(final int previewX, final int previewY, final int previewWidth) {
        final int startX = previewX + 112;
        final int right = previewX + previewWidth - 10;
        final int gap = 3;
        // Both the available width (at least 100) and each tab (at least 48) have minimums, so on
        // a very narrow card the tabs can run past the card.
        final int available = Math.max(100, right - startX);
        final int tabWidth = Math.max(48, (available - gap) / 2);
        final List<ArmorPreviewTabBounds> result = new ArrayList<>();
        result.add(new ArmorPreviewTabBounds(ArmorPreviewSection.FULL_ARMOR, startX, previewY + 8, tabWidth, 17));
        result.add(new ArmorPreviewTabBounds(ArmorPreviewSection.ARMOR_SHIFT, startX + tabWidth + gap, previewY + 8,
                Math.max(48, right - (startX + tabWidth + gap)), 17));
        return result;
    }

    /**
     * Lays out the style tabs on one row if their natural widths fit, otherwise on two shorter
     * rows.
     */
    private List<PreviewTabBounds> previewTabBounds(int previewX, int previewY, int previewWidth) {
        int startX = previewX + 112;
        int right = previewX + previewWidth - 10;
        int available = Math.max(80, right - startX);
        int gap = 3;
        List<PreviewStyle> styles = visiblePreviewStyles();
        int naturalTotal = 0;
        // Natural width is the label width plus 12 px, at least 34 px per tab, plus the gaps
        // between tabs.
        for (PreviewStyle style : styles) naturalTotal += Math.max(34, uiTextWidth(tr(style.shortTitle)) + 12);
        naturalTotal += gap * Math.max(0, styles.size() - 1);
        List<PreviewTabBounds> result = new ArrayList<>();
        if (naturalTotal <= available) {
            // When everything fits, the tabs share the available width equally rather than keeping
            // their natural widths.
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
     * Returns the tabs shown for selectedCategory. This also applies during a search, because
     * renderPreview and mouseClicked both call it then.
     */
    private List<PreviewStyle> visiblePreviewStyles() {
        if (selectedCategory == Category.HEALTH_FEEDBACK) return List.of(PreviewStyle.HEALTH_PULSE, PreviewStyle.ABSORPTION, PreviewStyle.HEALTH_DAMAGE, PreviewStyle.HEALTH_FULL, PreviewStyle.HEALTH_GAME_MODE, PreviewStyle.HEALTH_RESPAWN, PreviewStyle.HEALTH_COMBO, PreviewStyle.HEALTH_TOTEM);
        if (selectedCategory == Category.HEART_ANIMATION) return List.of(PreviewStyle.NORMAL, PreviewStyle.POISON, PreviewStyle.REGENERATION, PreviewStyle.WITHER, PreviewStyle.FROZEN, PreviewStyle.ABSORPTION);
        // Other categories get every non-health-feedback style, which means NORMAL, POISON,
        // WITHER, FROZEN, ABSORPTION, plus REGENERATION in the fire category.
        List<PreviewStyle> styles = new ArrayList<>();
        for (PreviewStyle style : PreviewStyle.values()) {
            if (style.isHealthFeedbackPreview()) continue;
            if (style == PreviewStyle.REGENERATION && selectedCategory != Category.HEART_ANIMATION && selectedCategory != Category.FIRE_HEARTS) continue;
            styles.add(style);
        }
        return styles;
    }

    /**
     * Draws the heart row for the current category and style. Each special case is an early-return
     * branch; the plain path draws five full hearts and a sixth, animated one at x + 40, then
     * layers water, rain, bubbles and the regeneration shine on top.
     */
    private void renderPreviewHearts(GuiGraphics graphics, int x, int y) {
        int fullU = previewStyle.fullU;
        int halfU = previewStyle.halfU;
        double speed = number("animationSpeed");
        int fps = integer("animationFPS");
        // The preview clock is wall time in seconds. Regeneration, combo, totem and absorption
        // animations use it times 20, as ticks.
        double seconds = Util.getMillis() / 1000.0;
        // A positive FPS snaps the clock to 1/fps steps. Example: at 10 FPS, 12.34 s becomes 12.3
        // s. Zero leaves the motion continuous.
        if (fps > 0) seconds = Math.floor(seconds * fps) / fps;

        // The regeneration bounce runs only in the heart-animation or fire categories, on the
        // Regen tab, with the regeneration setting on.
        boolean regenerationPreviewActive = (selectedCategory == Category.HEART_ANIMATION || selectedCategory == Category.FIRE_HEARTS) && previewStyle == PreviewStyle.REGENERATION && bool("customRegenerationEffect");
        float regenerationTime = (float) (seconds * 20.0);

        // Each special-case branch returns early, so each one resets the bubble system, the rain
        // system (unless it draws the rain preview) and the shader colour itself. A new early
        // return must do the same, or later GUI drawing stays tinted.
        if (selectedCategory == Category.HEALTH_FEEDBACK && previewStyle == PreviewStyle.HEALTH_GAME_MODE) {
            // With its setting off, the tab shows the resting state: ten containers with one
            // heart.
            if (bool("gameModeHeartTransition")) renderGameModeTransitionPreview(graphics, x, y);
            else renderStaticHealthFeedbackPreview(graphics, x, y);
            resetPreviewBubbleSystem();
            resetPreviewRainSystem();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            return;
        }

        // Same pattern for the respawn reveal: the animation when enabled, the resting row
        // otherwise.
        if (selectedCategory == Category.HEALTH_FEEDBACK && previewStyle == PreviewStyle.HEALTH_RESPAWN) {
            if (bool("respawnHeartReveal")) renderRespawnHudPreview(graphics, x, y);
            else renderStaticHealthFeedbackPreview(graphics, x, y);
            resetPreviewBubbleSystem();
            resetPreviewRainSystem();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            return;
        }

        // The combo and totem previews build their own rows from the tick clock.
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

        // Draws ten empty containers (u 16) behind the filled hearts. During the regeneration
        // bounce the first six move with their hearts.
        for (int i = 0; i < 10; i++) {
            int containerY = regenerationPreviewActive && i < 6 ? RegenerationWaveRenderer.getConfigPreviewHeartY(y, i, regenerationTime, 10) : y;
            drawHeartTexture(graphics, x + i * 8, containerY, 16, 1.0F);
        }

        // Maps a sine into 0..1 and smooths it with 3w² - 2w³. Example: sin = 0.6 gives w = 0.8,
        // which becomes 0.64 * 1.4 = 0.896.
        double wave = Math.sin(seconds * speed) * 0.5 + 0.5;
        wave = wave * wave * (3.0 - 2.0 * wave);

        float minAlpha = (float) number("minAlpha");
        float maxAlpha = (float) number("maxAlpha");
        // Swapping the bounds keeps the fade inside the range the user set even when minimum
        // opacity is above maximum.
        if (maxAlpha < minAlpha) {
            float temp = minAlpha;
            minAlpha = maxAlpha;
            maxAlpha = temp;
        }
        // Example: min 0.3, max 1.0 and a wave of 0.5 give an alpha of 0.65.
        float animatedAlpha = minAlpha + (maxAlpha - minAlpha) * (float) wave;

        // Frozen hearts lay a frost sprite over normal hearts instead of using the plain path.
        if (selectedCategory == Category.HEART_ANIMATION && previewStyle == PreviewStyle.FROZEN) {
            renderFrozenStatusPreview(graphics, x, y, animatedFullHeartForPreview(), animatedAlpha, seconds);
            resetPreviewBubbleSystem();
            resetPreviewRainSystem();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            return;
        }

        // Absorption continues to its own branch below. The other health styles left here are
        // damage, full health and the pulse style, which the default case draws as one heart that
        // scales with the heartbeat.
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
        // Fire shows only in the fire category, with the master switch on and the switch for the
        // current style on.
        boolean firePreviewActive = selectedCategory == Category.FIRE_HEARTS && bool("fireHearts") && fireAllowedForPreview();
        int fireFrame = firePreviewActive ? getPreviewFireFrame() : 0;
        // The compact flame top follows the real player's armor value, so it is false outside a
        // world.
        boolean compactFireTop = minecraft != null && minecraft.player != null && minecraft.player.getArmorValue() > 0;

        // With the half heart replaced, the sixth heart is a full sprite fading with
        // animatedAlpha. Otherwise it is a half heart at full opacity.
        boolean animatedFullHeart = bool("replaceHalfHeart");
        float lastHeartAlpha = animatedFullHeart ? animatedAlpha : 1.0F;

        // The absorption tab draws six golden hearts in place of the red ones and may add water or
        // rain over them. Poison bubbles cannot appear here, so that system is reset.
        if (previewStyle == PreviewStyle.ABSORPTION) {
            renderAbsorptionOnlyPreview(graphics, x, y, animatedFullHeart, lastHeartAlpha, firePreviewActive, fireFrame, compactFireTop, (float) (seconds * 20.0));

            if (selectedCategory == Category.ENVIRONMENT && bool("underwaterHeartFill")) {
                // Water fills the first five hearts fully, and the sixth as a half or fading heart
                // to match the heart drawn there.
                for (int i = 0; i < 5; i++) drawWaterPreview(graphics, x + i * 8, y, false, 1.0F);
                drawWaterPreview(graphics, x + 40, y, !animatedFullHeart, lastHeartAlpha);
            }

            boolean rainPreviewActive = selectedCategory == Category.RAIN_EFFECTS && bool("rainHeartDrops");
            updateAndRenderRainPreview(graphics, x, y, rainPreviewActive, animatedFullHeart, lastHeartAlpha, 6);
            resetPreviewBubbleSystem();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            return;
        }

        // The five full hearts sit at x, x + 8, …, x + 32. Each bounces on its own when the
        // regeneration wave is active.
        for (int i = 0; i < 5; i++) {
            int heartY = regenerationPreviewActive ? RegenerationWaveRenderer.getConfigPreviewHeartY(y, i, regenerationTime, 10) : y;
            if (firePreviewActive) drawExactFirePreviewHeart(graphics, x + i * 8, heartY, fullU, false, 1.0F, fireFrame, compactFireTop);
            else drawScaledHeart(graphics, x + i * 8, heartY, fullU, 1.0F, pulseScale);
        }

        // The sixth heart uses the full u when the half heart is replaced, otherwise the style's
        // half u.
        int lastHeartU = animatedFullHeart ? fullU : halfU;
        int lastHeartY = regenerationPreviewActive ? RegenerationWaveRenderer.getConfigPreviewHeartY(y, 5, regenerationTime, 10) : y;
        if (firePreviewActive) drawExactFirePreviewHeart(graphics, x + 40, lastHeartY, lastHeartU, !animatedFullHeart, lastHeartAlpha, fireFrame, compactFireTop);
        else drawScaledHeart(graphics, x + 40, lastHeartY, lastHeartU, lastHeartAlpha, pulseScale);

        if (selectedCategory == Category.ENVIRONMENT && bool("underwaterHeartFill")) {
            for (int i = 0; i < 5; i++) {
                drawWaterPreview(graphics, x + i * 8, y, false, 1.0F);
            }
            // bool("replaceHalfHeart") is the same value as animatedFullHeart, so the water
            // overlay matches the sixth heart's shape and fade.
            drawWaterPreview(graphics, x + 40, y, !bool("replaceHalfHeart"), bool("replaceHalfHeart") ? animatedAlpha : 1.0F);
        }

        boolean rainPreviewActive = selectedCategory == Category.RAIN_EFFECTS && bool("rainHeartDrops");
        // Rain is updated every frame so that leaving the rain category resets its schedule.
        updateAndRenderRainPreview(graphics, x, y, rainPreviewActive, bool("replaceHalfHeart"), animatedAlpha, 6);

        // Bubbles follow the Poison tab in any category. When inactive, the call resets the bubble
        // system.
        boolean poisonPreviewActive = previewStyle == PreviewStyle.POISON && bool("poisonBubbles");
        updateAndRenderPoisonBubblePreview(graphics, x, y, poisonPreviewActive, bool("replaceHalfHeart"), animatedAlpha);

        // The regeneration shine is drawn last so it sits above hearts, water and effects.
        if (regenerationPreviewActive) {
            RegenerationWaveRenderer.renderConfigPreview(graphics, x, y, 6, !animatedFullHeart, regenerationTime, 10);
        }

        // Helpers may leave a tint on the shader color, so it is reset before later GUI drawing.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private boolean animatedFullHeartForPreview() { return bool("replaceHalfHeart"); }

    /**
     * Draws normal hearts and lays the frost sprite over them at frostProgress opacity; the sixth
     * heart's frost also takes its fade. Values at or below 0.001 skip the overlay draw.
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
     * Returns the frost opacity for the preview's looping freeze and thaw cycle, scaled by the
     * configured maximum.
     */
    private float getFrozenStatusPreviewProgress(double seconds) {
        float maxAlpha = (float) Mth.clamp(number("frozenHeartMaxAlpha"), 0.0, 1.0);
        if (!bool("frozenHeartGradual")) {
            // Without gradual freezing, frost appears at full strength from 1.4 s to 3.0 s of
            // every 4 s loop. Example: at 5.5 s the phase is 1.5, so the hearts are frozen.
            double phase = seconds % 4.0;
            return phase >= 1.4 && phase < 3.0 ? maxAlpha : 0.0F;
        }
        double freezeSpeed = Mth.clamp(number("frozenHeartFreezeSpeed"), 0.25, 3.0);
        double thawSpeed = Mth.clamp(number("frozenHeartThawSpeed"), 0.25, 3.0);
        // A faster speed shortens the ramp. At speed 1 the cycle is 3 + 0.85 + 2.4 + 0.85 = 7.1 s.
        double freezeDuration = 3.0 / freezeSpeed;
        double frozenHold = 0.85;
        double thawDuration = 2.4 / thawSpeed;
        double normalHold = 0.85;
        double cycleLength = freezeDuration + frozenHold + thawDuration + normalHold;
        double cycle = seconds % cycleLength;
        float rawProgress;
        boolean freezing;
        // Phases run in order: freeze ramp, frozen hold, thaw ramp, unfrozen hold. rawProgress
        // rises 0..1 and then falls back.
        if (cycle < freezeDuration) { rawProgress = (float) (cycle / freezeDuration); freezing = true; }
        else if (cycle < freezeDuration + frozenHold) { rawProgress = 1.0F; freezing = true; }
        else if (cycle < freezeDuration + frozenHold + thawDuration) {
            double thawTime = cycle - freezeDuration - frozenHold;
            rawProgress = 1.0F - (float) (thawTime / thawDuration); freezing = false;
        } else { rawProgress = 0.0F; freezing = false; }
        float shaped;
        // The 1/speed exponent makes faster settings ramp up early. Example: at freeze speed 2, a
        // raw 0.25 becomes 0.5 before smoothing.
        if (freezing) shaped = (float) Math.pow(Mth.clamp(rawProgress, 0.0F, 1.0F), 1.0 / freezeSpeed);
        else shaped = 1.0F - (float) Math.pow(1.0F - Mth.clamp(rawProgress, 0.0F, 1.0F), 1.0 / thawSpeed);
        return smoother01(shaped) * maxAlpha;
    }

    /**
     * Loops the combo glow over a 120-tick (6 s) cycle on six hearts in front of ten containers.
     */
    private void renderNoDamageComboPreview(GuiGraphics graphics, int x, int y, float previewTimeTicks) {
        for (int i = 0; i < 10; i++) drawHeartTexture(graphics, x + i * 8, y, 16, 1.0F);

        float cycle = previewTimeTicks % 120.0F;
        // Example at the default 12-tick fade: dark until tick 20, fading in until 32, full until
        // 86, fading out until 98, then dark until the loop restarts.
        float fadeDuration = Math.max(1.0F, (float) number("noDamageComboFadeDuration"));
        float previewProgress;
        if (!bool("noDamageComboGlow")) previewProgress = 0.0F;
        else if (cycle < 20.0F) previewProgress = 0.0F;
        else if (cycle < 20.0F + fadeDuration) previewProgress = smoother01((cycle - 20.0F) / fadeDuration);
        else if (cycle < 86.0F) previewProgress = 1.0F;
        else previewProgress = 1.0F - smoother01((cycle - 86.0F) / fadeDuration);

        // The clamp keeps the glow strength in 0..1.
        previewProgress = Mth.clamp(previewProgress, 0.0F, 1.0F);
        float strength = (float) number("noDamageComboGlowStrength");
        float pulseSpeed = (float) number("noDamageComboPulseSpeed");
        for (int i = 0; i < 6; i++) {
            int heartX = x + i * 8;
            drawHeartTexture(graphics, heartX, y, PreviewStyle.NORMAL.fullU, 1.0F);
            NoDamageComboGlow.renderPreviewHeart(graphics, heartX, y, false, previewProgress, strength, pulseSpeed, previewTimeTicks);
        }
    }

    /**
     * Draws six golden hearts; the last is a half heart unless it is replaced. Each gets its own
     * appearance progress so they pop in one after another.
     */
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
     * Returns 1, fully shown, except on the health-feedback Absorption tab with the appearance
     * animation on. There it loops: a 16-tick pause, staggered pop-ins, then a 30-tick hold.
     */
    private float getAbsorptionAppearancePreviewProgress(int heartIndex, float previewTimeTicks, int heartCount) {
        if (selectedCategory != Category.HEALTH_FEEDBACK || previewStyle != PreviewStyle.ABSORPTION || !bool("absorptionAppearAnimation")) return 1.0F;
        float duration = Math.max(1.0F, (float) number("absorptionAppearDuration"));
        float stagger = Math.max(0.0F, (float) number("absorptionAppearStagger"));
        // Example with defaults (duration 10, stagger 1.25, six hearts): 10 + 5 * 1.25 = 16.25
        // ticks of appearing, so each cycle lasts 16 + 16.25 + 30 = 62.25 ticks.
        float totalAppearanceTime = duration + Math.max(0, heartCount - 1) * stagger;
        float pauseBefore = 16.0F;
        float pauseAfter = 30.0F;
        float cycleLength = pauseBefore + totalAppearanceTime + pauseAfter;
        float cycleTime = previewTimeTicks % cycleLength;
        // Example: at cycle time 20, heart 2 has run 20 - 16 - 2.5 = 1.5 ticks, so it returns
        // smoother01(0.15), about 0.027.
        float localTime = cycleTime - pauseBefore - heartIndex * stagger;
        if (localTime <= 0.0F) return 0.0F;
        if (localTime >= duration) return 1.0F;
        return smoother01(localTime / duration);
    }

    /**
     * Pushes a pose that the caller must pop. The heart is scaled about its 4.5 px center and
     * lowered by the remaining rise distance.
     */
    private void pushAbsorptionAppearancePreview(GuiGraphics graphics, int x, int y, float appearance) {
        float progress = Mth.clamp(appearance, 0.0F, 1.0F);
        float startScale = Mth.clamp((float) number("absorptionAppearStartScale"), 0.05F, 1.0F);
        float popStrength = Math.max(0.0F, (float) number("absorptionAppearPopStrength"));
        float riseDistance = Math.max(0.0F, (float) number("absorptionAppearRiseDistance"));
        // The sine term adds an overshoot that peaks mid-animation and ends at exactly 1. Example:
        // start size 0.62 and pop 0.16 at progress 0.5 give 0.81 + 0.08 = 0.89.
        float scale = Mth.lerp(progress, startScale, 1.0F) + (float) Math.sin(progress * Math.PI) * progress * popStrength;
        float verticalOffset = (1.0F - progress) * riseDistance;

        float centerX = x + 4.5F;
        float centerY = y + 4.5F;
        graphics.pose().pushPose();
        // Translations apply in reverse order: scale about the center first, then the vertical
        // offset.
        graphics.pose().translate(0.0F, verticalOffset, 0.0F);
        graphics.pose().translate(centerX, centerY, 0.0F);
        graphics.pose().scale(Math.max(0.05F, scale), Math.max(0.05F, scale), 1.0F);
        graphics.pose().translate(-centerX, -centerY, 0.0F);
    }

    /**
     * Draws one absorption heart and, when fire is previewed, the flame on it, both inside the
     * same optional appearance transform so they scale together.
     */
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
        // The push and the pop below are gated by this same boolean, so the pose stack stays
        // balanced. A finished heart (appearance 0.999 or more) skips the transform.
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

    /**
     * The resting state for disabled health animations: ten containers and one full heart in the
     * first slot.
     */
    private void renderStaticHealthFeedbackPreview(GuiGraphics graphics, int x, int y) {
        for (int i = 0; i < 10; i++) {
            drawHeartTexture(graphics, x + i * 8, y, 16, 1.0F);
        }
        drawHeartTexture(graphics, x, y, PreviewStyle.NORMAL.fullU, 1.0F);
    }

    /**
     * Draws six full hearts and, when enabled, the crack over the last one at x + 40.
     */
    private void renderDamageCrackPreview(GuiGraphics graphics, int x, int y, double seconds) {
        int filledHearts = 6;
        for (int i = 0; i < filledHearts; i++) {
            drawHeartTexture(graphics, x + i * 8, y, PreviewStyle.NORMAL.fullU, 1.0F);
        }
        if (!bool("damageHeartCrack")) {
            return;
        }

        // Progress comes from the renderer's own preview timeline in ticks. A negative value is
        // skipped.
        float progress = HeartCrackRenderer.previewProgress((float) (seconds * 20.0D));
        if (progress >= 0.0F) {
            HeartCrackRenderer.draw(graphics, x + (filledHearts - 1) * 8, y, progress, 1.0F);
        }
    }

    /**
     * The same one-heart row as the resting state, with the rebuild animation for one heart added
     * when the setting is on.
     */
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

    /**
     * Draws ten full hearts with a diagonal shine that sweeps across the row and then pauses for
     * 900 ms.
     */
    private void renderFullHealthShinePreview(GuiGraphics graphics, int x, int y) {
        for (int i = 0; i < 10; i++) {
            drawHeartTexture(graphics, x + i * 8, y, PreviewStyle.NORMAL.fullU, 1.0F);
        }

        if (!bool("fullHealthShine")) {
            return;
        }

        float durationTicks = Math.max(1.0F, (float) number("fullHealthShineDuration"));
        // Example at the default 42 ticks: 2100 ms of shine plus 900 ms of pause is a 3000 ms
        // loop. floorMod keeps the age non-negative.
        long durationMs = Math.max(50L, Math.round(durationTicks * 50.0F));
        long pauseMs = 900L;
        long cycleMs = durationMs + pauseMs;
        long ageMs = Math.floorMod(Util.getMillis(), cycleMs);
        if (ageMs >= durationMs) {
            return;
        }

        float ageTicks = ageMs / 50.0F;
        float progress = smoother01(ageTicks / durationTicks);
        // The shine fades in over the first 5 ticks and out over the last 8, and is scaled to 55%
        // of the strength setting.
        float fadeIn = smoother01(ageTicks / 5.0F);
        float fadeOut = smoother01((durationTicks - ageTicks) / 8.0F);
        float alpha = fadeIn * fadeOut * (float) number("fullHealthShineStrength") * 0.55F;
        if (alpha <= 0.01F) {
            return;
        }

        int heartsInRow = 10;
        int rowWidth = (heartsInRow - 1) * 8 + 9;
        // For the 81 px row the band is 81 * 0.32 = 25.92 px, inside the clamp of 18 to 26.
        float waveWidth = Math.min(26.0F, Math.max(18.0F, rowWidth * 0.32F));
        // The band starts one band-width left of the row and ends one band-width past it, so it
        // enters and leaves the row fully.
        float waveX = -waveWidth + progress * (rowWidth + waveWidth * 2.0F);

        for (int i = 0; i < heartsInRow; i++) {
            // Subtracting each heart's offset turns the shared band position into that heart's
            // local pixel coordinates.
            float localWaveX = waveX - i * 8.0F;
            drawFullHealthPreviewShine(graphics, x + i * 8, y, localWaveX, alpha, false);
            drawFullHealthPreviewSparkle(graphics, x + i * 8, y, localWaveX, alpha, false);
        }
    }

    /**
     * Lights heart pixels near a diagonal line whose center moves 0.44 px right per row. Three
     * glow layers with half-widths of 3.35, 1.85 and 0.72 px stack into a soft edge and a bright
     * core.
     */
    private void drawFullHealthPreviewShine(GuiGraphics graphics, int heartX, int heartY, float localWaveX, float alpha, boolean halfHeart) {
        for (int localY = 1; localY <= 6; localY++) {
            float diagonalCenter = localWaveX + localY * 0.44F - 1.35F;
            for (int localX = 1; localX <= 7; localX++) {
                if (halfHeart && localX > 4) {
                    continue;
                }
                if (!isInsideFullHealthPreviewHeart(localX, localY)) {
                    continue;
                }

                // Example: with the band at 4.0, row 3 centers at 4 + 1.32 - 1.35 = 3.97, so pixel
                // 4 is 0.03 px away and nearly at full core brightness.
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

    /**
     * A small star 2.1 px ahead of the band, split between two columns by the fractional part for
     * sub-pixel motion. Example: a position of 3.3 puts 70% of the star on column 3 and 30% on
     * column 4.
     */
    private void drawFullHealthPreviewSparkle(GuiGraphics graphics, int heartX, int heartY, float localWaveX, float alpha, boolean halfHeart) {
        float sparklePosition = localWaveX + 2.1F;
        int leftX = (int) Math.floor(sparklePosition);
        float fraction = sparklePosition - leftX;
        drawFullHealthPreviewSparkleAt(graphics, heartX, heartY, leftX, alpha * (1.0F - fraction), halfHeart);
        drawFullHealthPreviewSparkleAt(graphics, heartX, heartY, leftX + 1, alpha * fraction, halfHeart);
    }

    /**
     * Draws a plus-shaped star: the center column on rows 1 to 3, with its neighbours on row 2 in
     * a softer color.
     */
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

    /**
     * Drops pixels outside the 9x9 cell, outside the heart mask, or on the missing half of a half
     * heart, and skips any that are too faint to show.
     */
    private void drawFullHealthPreviewSparklePixel(GuiGraphics graphics, int heartX, int heartY, int localX, int localY, int rgb, float alpha, boolean halfHeart) {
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
     * Pixel mask of the heart interior, row by row. Rows 0, 7 and 8 are empty, and the shape
     * narrows to the single pixel x 4 on row 6.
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

    /**
     * Reveals ten hearts left to right in a loop, each fading and growing into place a little
     * after the one before, followed by a 24-tick pause.
     */
    private void renderRespawnHudPreview(GuiGraphics graphics, int x, int y) {
        float speed = Math.max(0.05F, (float) number("respawnHeartRevealSpeed"));
        float stagger = 1.4F / speed;
        float fadeDuration = Math.max(3.25F, 10.0F / speed);
        // Example at speed 3: stagger 0.467, fade max(3.25, 3.33) = 3.33, reveal 9 * 0.467 + 3.33
        // ≈ 7.53, so the loop lasts about 31.5 ticks.
        float revealDuration = 9.0F * stagger + fadeDuration;
        float pauseTicks = 24.0F;
        float cycleTicks = revealDuration + pauseTicks;
        // The tick clock is wall milliseconds divided by 50, wrapped to the loop length.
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
            // The offset is rounded so the hearts stay on whole pixels.
            int previewY = y + Math.round(verticalOffset);
            // The container and the heart share appearance and size, so the empty slot appears
            // together with its heart.
            drawScaledHeartPixelSafe(graphics, heartX, previewY, 16, appearance, scale);
            drawScaledHeartPixelSafe(graphics, heartX, previewY, PreviewStyle.NORMAL.fullU, appearance, scale);
        }
    }

    /**
     * Loops all hearts shown, a fade-out of all together, a hidden pause, a staggered reveal and a
     * final hold.
     */
    private void renderGameModeTransitionPreview(GuiGraphics graphics, int x, int y) {
        float speed = Math.max(0.05F, (float) number("gameModeHeartTransitionSpeed"));
        float fullPause = 18.0F;
        float fadeDuration = Math.max(3.5F, 12.0F / speed);
        float hiddenPause = 8.0F;
        float stagger = 1.35F / speed;
        float revealFade = Math.max(3.25F, 9.0F / speed);
        float revealDuration = 9.0F * stagger + revealFade;
        float endPause = 18.0F;
        // Example at speed 2.5: fade max(3.5, 4.8) = 4.8, stagger 0.54, reveal 9 * 0.54 + 3.6 =
        // 8.46, so the loop is 18 + 4.8 + 8 + 8.46 + 18 = 57.26 ticks.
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
                // During the fade-out every heart shrinks only slightly, to 0.96.
                float progress = smoother01((age - fullPause) / fadeDuration);
                appearance = 1.0F - progress;
                scale = Mth.lerp(appearance, 0.96F, 1.0F);
                verticalOffset = 0.0F;
            } else if (age < fullPause + fadeDuration + hiddenPause) {
                // While hidden, the hearts keep the reveal's start size and offset so the reveal
                // begins from them.
                appearance = 0.0F;
                scale = 0.74F;
                verticalOffset = 1.25F;
            } else {
                // Each heart starts its reveal i * stagger ticks after the reveal phase begins.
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

    /**
     * Draws a vanilla-style experience bar, 182x5, partly filled, with the level wave replaying
     * over it when enabled.
     */
    private void renderExperiencePreview(GuiGraphics graphics, int x, int y) {
        int barX = x;
        int barY = y + 2;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        graphics.blitSprite(EXPERIENCE_BAR_BACKGROUND_SPRITE, barX, barY, 182, 5);

        int filledWidth = 116;
        // The progress sprite is declared as 182x5 and cropped to its first 116 px, so only part
        // of it is filled.
        graphics.blitSprite(EXPERIENCE_BAR_PROGRESS_SPRITE, 182, 5, 0, 0, barX, barY, filledWidth, 5);
        if (bool("xpLevelWave")) {
            float speed = Math.max(0.05F, (float) number("xpWaveSpeed"));
            float duration = XpWaveRenderer.getDurationTicks(speed);
            // The wave replays every duration + 18 ticks, so there is a short gap between runs.
            float cycle = duration + 18.0F;
            float age = (Util.getMillis() / 50.0F) % cycle;
            XpWaveRenderer.renderConfigPreview(graphics, barX, barY, age, speed, (float) number("xpWaveStrength"), integer("xpWaveTrailLength"));
        }
        graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Draws ten full armor icons over empty ones, with a silver shine sweeping across them on a
     * loop.
     */
    private void renderFullArmorPreview(GuiGraphics graphics, int x, int y) {
        int armorY = y;
        for (int icon = 0; icon < ARMOR_ICON_COUNT; icon++) {
            drawArmorTexture(graphics, x + icon * ARMOR_ICON_SPACING, armorY, ARMOR_EMPTY_U);
        }
        for (int icon = 0; icon < ARMOR_ICON_COUNT; icon++) {
            drawArmorTexture(graphics, x + icon * ARMOR_ICON_SPACING, armorY, ARMOR_FULL_U);
        }

        if (!bool("fullArmorShine")) {
            return;
        }

        float durationTicks = Math.max(1.0F, (float) number("fullArmorShineDuration"));
        long durationMs = Math.max(50L, Math.round(durationTicks * 50.0F));
        long pauseMs = 1250L;
        // Example at the default 38 ticks: 1900 ms of shine plus a 1250 ms pause is a 3150 ms
        // loop.
        long cycleMs = durationMs + pauseMs;
        long ageMs = Math.floorMod(Util.getMillis(), cycleMs);
        if (ageMs >= durationMs) {
            return;
        }

        float ageTicks = ageMs / 50.0F;
        float progress = smoother01(ageTicks / durationTicks);
        // The shine fades in over 4 ticks and out over the last 7, scaled by the strength setting.
        float fadeIn = smoother01(ageTicks / 4.0F);
        float fadeOut = smoother01((durationTicks - ageTicks) / 7.0F);
        float alpha = fadeIn * fadeOut * (float) number("fullArmorShineStrength");
        if (alpha <= 0.01F) {
            return;
        }

        int barWidth = 81; /* 10 * 8 + 1 */
        float waveWidth = 18.0F;
        // The band travels from 18 px left of the bar to 18 px past its 81 px width.
        float globalWaveX = -waveWidth + progress * (barWidth + waveWidth * 2.0F);
        for (int icon = 0; icon < ARMOR_ICON_COUNT; icon++) {
            int iconX = x + icon * ARMOR_ICON_SPACING;
            float localWaveX = globalWaveX - icon * ARMOR_ICON_SPACING;
            drawSilverArmorShine(graphics, iconX, armorY, localWaveX, alpha, false);
        }
    }

    /**
     * Loops the armor bar lifting 10 px as golden hearts fade in below it, holding, fading the
     * hearts out, then lowering the bar.
     */
    private void renderArmorShiftPreview(GuiGraphics graphics, int x, int y) {
        float speed = Math.max(0.25F, (float) number("armorShiftSpeed"));
        // A higher speed shortens each move; the move never takes less than one tick.
        float shiftDuration = Math.max(1.0F, 4.0F / speed);
        float holdWithoutAbsorption = 18.0F;
        float holdWithAbsorption = 28.0F;
        float fadeDuration = 7.0F;

        // Example at speed 1: 18 + 4 + 28 + 7 + 4 + 18 = 79 ticks, about 3.95 s per loop.
        float cycleTicks = holdWithoutAbsorption
            + shiftDuration
            + holdWithAbsorption
            + fadeDuration
            + shiftDuration
            + 18.0F;

        float time = (Util.getMillis() / 50.0F) % cycleTicks;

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
            // The hearts always fade in here. With the shift animation off, the bar jumps up at
            // once.
            float local = (time - appearStart) / shiftDuration;
            absorptionAlpha = smoother01(local);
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
            // With the shift animation off, the bar drops back as soon as the fade-out ends.
            shiftProgress = bool("armorShiftAnimation") ? 1.0F - smoother01(local) : 0.0F;
        } else {
            absorptionAlpha = 0.0F;
            shiftProgress = 0.0F;
        }

        int baseArmorY = y + 4;
        // Rounded to whole pixels. Example: half-way through a move the bar sits at y + 4 - 5 = y
        // - 1.
        int armorY = Math.round(baseArmorY - 10.0F * shiftProgress);

        if (absorptionAlpha > 0.01F) {
            for (int heart = 0; heart < 5; heart++) {
                drawHeartTexture(graphics, x + heart * 8, baseArmorY, PreviewStyle.ABSORPTION.fullU, absorptionAlpha);
            }
        }

        for (int icon = 0; icon < ARMOR_ICON_COUNT; icon++) {
            drawArmorTexture(graphics, x + icon * ARMOR_ICON_SPACING, armorY, ARMOR_EMPTY_U);
        }

        for (int icon = 0; icon < ARMOR_ICON_COUNT; icon++) {
            drawArmorTexture(graphics, x + icon * ARMOR_ICON_SPACING, armorY, ARMOR_FULL_U);
        }
    }

    /**
     * Draws one 9x9 armor sprite chosen by its legacy u id, at full opacity.
     */
    private void drawArmorTexture(GuiGraphics graphics, int x, int y, int u) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        ResourceLocation sprite = switch (u) {
            case ARMOR_FULL_U -> ARMOR_FULL_SPRITE;
            case ARMOR_HALF_U -> ARMOR_HALF_SPRITE;
            default -> ARMOR_EMPTY_SPRITE;
        };
        graphics.blitSprite(sprite, x, y, ARMOR_ICON_SIZE, ARMOR_ICON_SIZE);
        graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Same layered diagonal band as the heart shine, over rows 1 to 7, using a slope of 0.42 and
     * half-widths of 3.15, 1.65 and 0.58 px, plus a small sparkle.
     */
    private void drawSilverArmorShine(GuiGraphics graphics, int armorX, int armorY, float localWaveX, float alpha, boolean halfIcon) {
        for (int localY = 1; localY <= 7; localY++) {
            float diagonalCenter = localWaveX + localY * 0.42F - 1.15F;
            for (int localX = 1; localX <= 7; localX++) {
                if (halfIcon && localX > 4) continue;
                if (!isInsideArmorIcon(localX, localY)) continue;
                float distance = Math.abs(localX - diagonalCenter);
                float outer = smoother01(1.0F - distance / 3.15F);
                float middle = smoother01(1.0F - distance / 1.65F);
                float core = smoother01(1.0F - distance / 0.58F);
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

    private void drawArmorSparkle(GuiGraphics graphics, int armorX, int armorY, float localWaveX, float alpha, boolean halfIcon) {
        // A two-pixel-tall-free sparkle on row 2, 1.65 px ahead of the band, split between two
        // columns by the fractional part.
        float sparkleX = localWaveX + 1.65F;
        int leftX = (int) Math.floor(sparkleX);
        float fraction = sparkleX - leftX;
        drawArmorSparklePixel(graphics, armorX, armorY, leftX, 2, alpha * (1.0F - fraction), halfIcon);
        drawArmorSparklePixel(graphics, armorX, armorY, leftX + 1, 2, alpha * fraction, halfIcon);
    }

    /**
     * Skips faint pixels, pixels on the missing half of a half icon, and pixels outside the armor
     * mask.
     */
    private void drawArmorSparklePixel(GuiGraphics graphics, int armorX, int armorY, int localX, int localY, float alpha, boolean halfIcon) {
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
        // Example: 0.5 stays 0.5, and 0.25 becomes 0.015625 * 6.625 ≈ 0.104.
        return value * value * value * (value * (value * 6.0F - 15.0F) + 10.0F);
    }

    /**
     * Draws the heading band and the scrolled, clipped card list, then the scrollbar or the empty
     * message, and records which card is hovered.
     */
    private void renderSettings(GuiGraphics graphics, int mouseX, int mouseY) {
        List<Setting> visibleSettings = filteredSettings();
        int availableHeight = Math.max(1, listBottom - listTop);
        // Example: six cards need 6 * 49 - 2 = 292 px. With 85 px of list space the maximum scroll
        // is 207.
        int contentHeight = visibleSettings.size() * 49 - 2;
        double maxScroll = Math.max(0, contentHeight - availableHeight);
        // Clamped here as well because the filter may have changed the list length this frame.
        scrollAmount = ConfigScreenDrawing.clamp(scrollAmount, 0.0D, maxScroll);
        scrollTarget = ConfigScreenDrawing.clamp(scrollTarget, 0.0D, maxScroll);

        // The heading is "Search results" while searching. Otherwise it is the style title on
        // health-feedback tabs, the category title on the heart-animation Normal tab or the style
        // title on its other tabs, the section title for armor, and the category title elsewhere.
        String heading = searchQuery.isEmpty()
                ? selectedCategory == Category.HEALTH_FEEDBACK ? tr(previewStyle.title)
                : selectedCategory == Category.HEART_ANIMATION
                ? previewStyle == PreviewStyle.NORMAL ? tr(selectedCategory.title) : tr(previewStyle.title)
                : selectedCategory == Category.ARMOR_EFFECTS ? tr(armorPreviewSection.title)
                : tr(selectedCategory.title)
                : tr("Search results");
        heading = trimToWidth(heading, Math.max(40, contentRight - contentLeft));

        int previewBottom = previewTop() + PREVIEW_HEIGHT;
        int sectionTop = previewBottom + 5;
        int sectionBottom = listTop - 5;
        // The heading is centered in the 15 px band from y 95 to 110: (15 - 9) / 2 = 3, so it sits
        // at y 98.
        int sectionTextY = sectionTop + Math.max(0, (sectionBottom - sectionTop - font.lineHeight) / 2);
        float headingRawProgress = settingsTransitionProgress(0L);
        float headingProgress = settingsTransitionEase(headingRawProgress);
        // The heading uses a zero delay and slides 14 px, so it leads the cards.
        int headingOffsetX = Math.round(-SETTINGS_HEADING_TRANSITION_DISTANCE * (1.0F - headingProgress));
        float headingAlpha = settingsTransitionAlpha(headingRawProgress);
        // Fills the strip between the preview and the list so a sliding heading never leaves stale
        // pixels.
        graphics.fill(contentLeft, previewBottom + 1, contentRight, listTop, 0xFF06080C);
        graphics.enableScissor(contentLeft, sectionTop, contentRight, sectionBottom);
        drawUiString(graphics, heading, contentLeft + headingOffsetX, sectionTextY, ConfigScreenDrawing.fadeColor(0xFFF2F5F8, headingAlpha), false);
        graphics.disableScissor();

        graphics.fill(contentLeft, listTop - 3, contentRight, listTop - 2, 0xFF1B2430);
        graphics.enableScissor(contentLeft, listTop, contentRight, listBottom);

        // Card positions start at the list top minus the rounded scroll offset.
        int y = listTop - (int) Math.round(scrollAmount);
        int visibleIndex = 0;
        Setting hoveredSetting = null;
        for (Setting setting : visibleSettings) {
            // Each card waits 8 ms times its visible index, so the cards cascade in.
            float transitionRawProgress = settingsTransitionProgress(visibleIndex * SETTINGS_TRANSITION_STAGGER_MS);
            float transitionProgress = settingsTransitionEase(transitionRawProgress);
            // Example: at an eased progress of 0.5 the card sits 12 px left of its final place.
            int cardOffsetX = Math.round(-SETTINGS_TRANSITION_DISTANCE * (1.0F - transitionProgress));
            int cardOffsetY = 0;
            // The alpha runs ahead of the slide and reaches full opacity about three quarters of
            // the way through.
            float cardAlpha = settingsTransitionAlpha(transitionRawProgress);
            int cardY = y + cardOffsetY;
            int cardLeft = contentLeft + cardOffsetX;
            int cardRight = contentRight - 8 + cardOffsetX;
            // Cards fully above or below the list are skipped; partly visible ones rely on the
            // scissor.
            if (cardY + CARD_HEIGHT >= listTop && cardY <= listBottom) {
                boolean enabled = isEnabled(setting);
                // The fallback covers settings missing from the map, using the end state.
                float enabledProgress = enabledVisualProgress.getOrDefault(setting.id, enabled ? 1.0F : 0.0F);
                // Hover waits until the card has almost stopped moving and requires the mouse
                // inside the list area, which also gates tooltips.
                boolean hovered = transitionProgress > 0.98F
                        && ConfigScreenDrawing.inside(mouseX, mouseY, cardLeft, cardY, listWidth - 8, CARD_HEIGHT)
                        && mouseY >= listTop && mouseY < listBottom;
                int activePanel = hovered ? 0xFF121821 : 0xFF0D1117;
                int color = ConfigScreenDrawing.lerpArgb(0xFF090C11, activePanel, enabledProgress);
                int divider = ConfigScreenDrawing.lerpArgb(0xFF111820, 0xFF1B2430, enabledProgress);
                graphics.fill(cardLeft, cardY, cardRight, cardY + CARD_HEIGHT, ConfigScreenDrawing.fadeColor(color, cardAlpha));
                // The last card has no divider line.
                if (visibleIndex < visibleSettings.size() - 1) {
                    graphics.fill(cardLeft + 6, cardY + CARD_HEIGHT - 1, cardRight - 6, cardY + CARD_HEIGHT, ConfigScreenDrawing.fadeColor(divider, cardAlpha));
                }

                int textX = cardLeft + 6;
                // Text stops 10 px before the control, using the same offset as the card, so
                // titles never run under a switch or slider.
                int textRight = controlLeft(setting) + cardOffsetX - 10;
                int textWidth = Math.max(40, textRight - textX);
                String settingTitle = trimToWidth(tr(setting.title), textWidth);
                int titleColor = ConfigScreenDrawing.lerpArgb(0xFF555E69, 0xFFF2F5F8, enabledProgress);
                int descriptionColor = ConfigScreenDrawing.lerpArgb(0xFF555E69, 0xFF89929E, enabledProgress);

                int textClipLeft = Math.max(contentLeft, textX);
                int textClipTop = Math.max(listTop, cardY + 3);
                int textClipRight = Math.min(contentRight, Math.max(textX + 1, textRight));
                int textClipBottom = Math.min(listBottom, cardY + CARD_HEIGHT - 4);
                // The text scissor is the card interior intersected with the list. An empty
                // intersection skips the text entirely.
                if (textClipRight > textClipLeft && textClipBottom > textClipTop) {
                    graphics.enableScissor(textClipLeft, textClipTop, textClipRight, textClipBottom);
                    drawUiString(graphics, settingTitle, textX, cardY + 6, ConfigScreenDrawing.fadeColor(titleColor, cardAlpha), false);
                    // Descriptions are cut to two lines, the second ending in an ellipsis, after
                    // sentence periods are removed.
                    List<String> descriptionLines = wrapToLines(uiDescription(tr(setting.description)), textWidth, 2);
                    int descriptionY = cardY + 20;
                    for (String line : descriptionLines) {
                        drawUiString(graphics, trimToWidth(line, textWidth), textX, descriptionY, ConfigScreenDrawing.fadeColor(descriptionColor, cardAlpha), false);
                        descriptionY += 11;
                    }
                    graphics.disableScissor();
                }
                // The control is drawn outside the text clip but still inside the list scissor.
                renderControl(graphics, setting, cardY, mouseX, mouseY, enabled, enabledProgress, cardOffsetX, cardAlpha);

                if (hovered) {
                    hoveredSetting = setting;
                }
            }
            y += 49;
            visibleIndex++;
        }

        graphics.disableScissor();

        if (maxScroll > 0.0D) {
            int trackX = contentRight - 5;
            int thumbH = settingsScrollbarThumbHeight();
            int thumbY = settingsScrollbarThumbY();
            // The hover zone is 9 px wide around the 3 px track.
            boolean scrollbarHovered = ConfigScreenDrawing.inside(mouseX, mouseY, contentRight - 9, thumbY, 9, thumbH);
            graphics.fill(trackX, listTop, trackX + 3, listBottom, 0xFF111720);
            graphics.fill(trackX, thumbY, trackX + 3, thumbY + thumbH, scrollbarHovered || draggingSettingsScrollbar ? 0xFFE34A67 : 0xFF343C47);
        }

        // Shown when a search matches nothing. It uses the same slide and fade as the heading.
        if (visibleSettings.isEmpty()) {
            float emptyRawProgress = settingsTransitionProgress(0L);
            float emptyProgress = settingsTransitionEase(emptyRawProgress);
            drawUiCenteredString(graphics, tr("No settings found"), (contentLeft + contentRight) / 2 - Math.round(SETTINGS_TRANSITION_DISTANCE * (1.0F - emptyProgress)), listTop + 24,
                    ConfigScreenDrawing.fadeColor(0xFF89929E, settingsTransitionAlpha(emptyRawProgress)));
        }

        // Null when no card is hovered, which hides the tooltip.
        this.lastHoveredSetting = hoveredSetting;
    }

    /**
     * Draws the right-hand control of a card, shifted by the card's slide offset and faded with
     * it. INFO and BOOLEAN return early; everything else is drawn as a slider.
     */
    private void renderControl(GuiGraphics graphics, Setting setting, int rowY, int mouseX, int mouseY, boolean enabled, float enabledProgress, int xOffset, float alpha) {
        if (setting.kind == Kind.INFO) {
            boolean installed = bool(setting.id);
            String statusText = tr(installed ? "Installed" : "Not installed");
            int horizontalPadding = 8;
            int badgeWidth = uiTextWidth(statusText) + horizontalPadding * 2;
            int badgeHeight = 18;
            // Right-aligned 22 px from contentRight. controlLeft reserves the widest badge text
            // plus 38 px to match.
            int x = contentRight - badgeWidth - 22 + xOffset;
            int y = rowY + (CARD_HEIGHT - badgeHeight) / 2;
            int background = installed ? 0xFF173526 : 0xFF252D39;
            int border = installed ? 0xFF70D89A : 0xFF556274;
            int textColor = installed ? 0xFF70D89A : 0xFF89929E;
            graphics.fill(x, y, x + badgeWidth, y + badgeHeight, ConfigScreenDrawing.fadeColor(background, alpha));
            ConfigScreenDrawing.drawBorder(graphics, x, y, badgeWidth, badgeHeight, ConfigScreenDrawing.fadeColor(border, alpha));
            drawUiString(graphics, statusText, x + horizontalPadding, y + 5, ConfigScreenDrawing.fadeColor(textColor, alpha), false);
            return;
        }

        if (setting.kind == Kind.BOOLEAN) {
            int switchWidth = BOOLEAN_SWITCH_WIDTH;
            int switchHeight = BOOLEAN_SWITCH_HEIGHT;
            int x = contentRight - switchWidth - 22 + xOffset;
            int y = rowY + (CARD_HEIGHT - switchHeight) / 2;
            boolean hovered = enabled && ConfigScreenDrawing.inside(mouseX, mouseY, x, y, switchWidth, switchHeight);
            // The knob position follows the eased visual value, not the draft, so toggles glide.
            float visual = switchVisualProgress.getOrDefault(setting.id, bool(setting.id) ? 1.0F : 0.0F);
            int offTrack = hovered ? 0xFF2A3748 : 0xFF202A37;
            int onTrack = hovered ? 0xFFF15A75 : 0xFFE34A67;
            int track = ConfigScreenDrawing.lerpArgb(offTrack, onTrack, visual);
            // Each color is first blended between off and on, then faded toward a dull tone as the
            // setting becomes disabled.
            track = ConfigScreenDrawing.lerpArgb(0xFF19212B, track, enabledProgress);
            int offBorder = hovered ? 0xFF6D7D91 : 0xFF435166;
            int onBorder = hovered ? 0xFFF78498 : 0xFFE56A80;
            int outerBorder = ConfigScreenDrawing.lerpArgb(offBorder, onBorder, visual);
            outerBorder = ConfigScreenDrawing.lerpArgb(0xFF29323E, outerBorder, enabledProgress);
            graphics.fill(x, y, x + switchWidth, y + switchHeight, ConfigScreenDrawing.fadeColor(outerBorder, alpha));
            graphics.fill(x + 1, y + 1, x + switchWidth - 1, y + switchHeight - 1, ConfigScreenDrawing.fadeColor(track, alpha));
            int knobSize = 8;
            // The knob moves 34 - 8 - 4 = 22 px. Example: a visual value of 0.5 puts it at x + 13.
            int knobTravel = switchWidth - knobSize - 4;
            int knobX = x + 2 + Math.round(knobTravel * visual);
            int knobY = y + 2;
            int knobColor = ConfigScreenDrawing.lerpArgb(0xFF667180, 0xFFF4F6F9, enabledProgress);
            // A dark copy 1 px lower gives the knob a shadow.
            graphics.fill(knobX, knobY + 1, knobX + knobSize, knobY + knobSize + 1, ConfigScreenDrawing.fadeColor(0x88000000, alpha));
            graphics.fill(knobX, knobY, knobX + knobSize, knobY + knobSize, ConfigScreenDrawing.fadeColor(knobColor, alpha));
            if (enabledProgress > 0.01F) {
                graphics.fill(knobX + 2, knobY + 2, knobX + knobSize - 2, knobY + 3, ConfigScreenDrawing.fadeColor(0x66FFFFFF, alpha * enabledProgress));
            }
            int labelColor = ConfigScreenDrawing.lerpArgb(0xFF555E69, 0xFFF2F5F8, enabledProgress);
            // The label follows the actual value and sits on the side opposite the knob. It fades
            // in as the knob leaves: ON is invisible at or below a visual of 0.38 and full at 1,
            // OFF is full at 0 and gone from 0.62.
            boolean actualOn = bool(setting.id);
            String stateText = actualOn ? "ON" : "OFF";
            int stateTextX = actualOn ? x + 3 : x + switchWidth - 3 - uiTextWidth(stateText);
            float stateTextVisibility = actualOn
                    ? smoother01((visual - 0.38F) / 0.62F)
                    : smoother01((0.62F - visual) / 0.62F);
            drawUiString(graphics, stateText, stateTextX, y + 2, ConfigScreenDrawing.fadeColor(labelColor, alpha * stateTextVisibility), false);
            return;
        }

        // A quarter of the list width, clamped to 96..152. Example: a 400 px list gives 100 px.
        int sliderWidth = Math.min(152, Math.max(96, listWidth / 4));
        int sliderX = contentRight - sliderWidth - 22 + xOffset;
        int sliderY = rowY + 23;
        double value = number(setting.id);
        // The range is mapped to 0..1 and clamped, so an out-of-range draft value still draws
        // inside the track. This needs max above min.
        double normalized = (value - setting.min) / (setting.max - setting.min);
        normalized = ConfigScreenDrawing.clamp(normalized, 0.0D, 1.0D);

        int textColor = ConfigScreenDrawing.lerpArgb(0xFF555E69, 0xFFF2F5F8, enabledProgress);
        String valueText = setting.formatValue(value);
        drawUiString(graphics, valueText, sliderX + sliderWidth - uiTextWidth(valueText), rowY + 7, ConfigScreenDrawing.fadeColor(textColor, alpha), false);

        int emptyTrack = ConfigScreenDrawing.lerpArgb(0xFF252D39, 0xFF344052, enabledProgress);
        int filledTrack = ConfigScreenDrawing.lerpArgb(0xFF3A4350, 0xFFE34A67, enabledProgress);
        graphics.fill(sliderX, sliderY, sliderX + sliderWidth, sliderY + 3, ConfigScreenDrawing.fadeColor(emptyTrack, alpha));
        // Example: a normalized value of 0.37 on a 100 px slider fills 37 px, and the 6 px knob is
        // centered on that end.
        int fillWidth = (int) Math.round(sliderWidth * normalized);
        graphics.fill(sliderX, sliderY, sliderX + fillWidth, sliderY + 3, ConfigScreenDrawing.fadeColor(filledTrack, alpha));
        int knobX = sliderX + fillWidth - 3;
        int knobColor = ConfigScreenDrawing.lerpArgb(0xFF626D7B, 0xFFF6F8FB, enabledProgress);
        graphics.fill(knobX, sliderY - 2, knobX + 6, sliderY + 5, ConfigScreenDrawing.fadeColor(knobColor, alpha));
    }

    /**
     * Draws the footer bar and its four buttons. Their positions come from the footer*X helpers
     * that mouseClicked also uses.
     */
    private void renderFooter(GuiGraphics graphics, int mouseX, int mouseY) {
        int y = this.height - FOOTER_HEIGHT;
        graphics.fill(0, y, this.width, this.height, 0xFF090C11);
        graphics.fill(0, y, this.width, y + 1, 0xFF1B2430);

        int buttonY = footerButtonY();
        int secondaryY = footerSecondaryButtonY();
        renderFooterButton(graphics, tr("Reset category"), footerResetCategoryX(), secondaryY, FOOTER_SECONDARY_BUTTON_WIDTH, FOOTER_SECONDARY_BUTTON_HEIGHT, mouseX, mouseY, false);
        renderFooterButton(graphics, tr("Reset All"), footerResetX(), secondaryY, FOOTER_SECONDARY_BUTTON_WIDTH, FOOTER_SECONDARY_BUTTON_HEIGHT, mouseX, mouseY, false);
        renderFooterButton(graphics, tr("Cancel"), footerCancelX(), buttonY, FOOTER_BUTTON_WIDTH, FOOTER_BUTTON_HEIGHT, mouseX, mouseY, false);
        renderFooterButton(graphics, tr("Done"), footerDoneX(), buttonY, FOOTER_BUTTON_WIDTH, FOOTER_BUTTON_HEIGHT, mouseX, mouseY, false);
    }

    private void renderFooterButton(GuiGraphics graphics, String title, int x, int y, int buttonWidth, int buttonHeight, int mouseX, int mouseY, boolean primary) {
        boolean hovered = ConfigScreenDrawing.inside(mouseX, mouseY, x, y, buttonWidth, buttonHeight);
        // A primary button gets its own colors and an accent underline; otherwise hover only
        // lightens the panel and the text.
        int background = primary ? (hovered ? -13953250 : -15003370) : (hovered ? COLOR_PANEL_HOVER : COLOR_PANEL);
        int border = primary ? COLOR_ACCENT : COLOR_BORDER;
        int textColor = primary ? COLOR_TEXT : (hovered ? COLOR_TEXT : COLOR_MUTED);
        graphics.fill(x, y, x + buttonWidth, y + buttonHeight, background);
        ConfigScreenDrawing.drawBorder(graphics, x, y, buttonWidth, buttonHeight, border);
        if (primary) {
            graphics.fill(x + 1, y + buttonHeight - 2, x + buttonWidth - 1, y + buttonHeight - 1, COLOR_ACCENT);
        }
        String footerTitle = trimToWidth(title, Math.max(8, buttonWidth - 6), FOOTER_TEXT_SCALE);
        // Vertically centers a 9 px line scaled by the footer scale. Example: (16 - 9) / 2 + 1 = 4
        // px down in a 16 px button.
        drawScaledCenteredString(graphics, footerTitle, x + buttonWidth / 2, y + (buttonHeight - Math.round(9.0F * FOOTER_TEXT_SCALE)) / 2 + 1, textColor, FOOTER_TEXT_SCALE);
    }


    /**
     * Draws a tooltip with the full description of the hovered card, plus its dependency when it
     * is disabled, placed beside the cursor.
     */
    private void renderHoveredDescription(GuiGraphics graphics, int mouseX, int mouseY) {
        Setting setting = lastHoveredSetting;
        if (setting == null || mouseY < listTop || mouseY >= listBottom) {
            return;
        }
        // Prefers up to 310 px to the right of the cursor. With less than 150 px there it uses the
        // room on the left, and it gives up below 120 px. Example: at width 427 and mouseX 300 the
        // right side offers 111 px, so the left side gives 284.
        int maxWidth = Math.min(310, width - mouseX - 16);
        if (maxWidth < 150) {
            maxWidth = Math.min(310, mouseX - 16);
        }
        if (maxWidth < 120) {
            return;
        }
        // wrap returns a new ArrayList, so a line can be appended below.
        List<String> lines = wrap(uiDescription(tr(setting.description)), maxWidth - 16);
        // A missing dependency still shows its raw id.
        if (!isEnabled(setting) && setting.dependsOn != null) {
            Setting dependency = findSetting(setting.dependsOn);
            lines.add(tr("Requires: ") + (dependency == null ? setting.dependsOn : tr(dependency.title)));
        }
        int tooltipWidth = 0;
        for (String line : lines) {
            tooltipWidth = Math.max(tooltipWidth, uiTextWidth(line));
        }
        tooltipWidth += 16;
        int tooltipHeight = lines.size() * 10 + 12;
        int x = mouseX + 12;
        // Flips to the left of the cursor if it would pass 6 px from the right edge, and above it
        // if it would pass the bottom.
        if (x + tooltipWidth > width - 6) {
            x = mouseX - tooltipWidth - 12;
        }
        int y = mouseY + 10;
        if (y + tooltipHeight > height - 6) {
            y = mouseY - tooltipHeight - 10;

        }
        graphics.pose().pushPose();
        // The z offset of 400 lifts the tooltip above the widgets drawn earlier.
        graphics.pose().translate(0.0F, 0.0F, 400.0F);

        graphics.fill(x, y, x + tooltipWidth, y + tooltipHeight, -267118044);
        ConfigScreenDrawing.drawBorder(graphics, x, y, tooltipWidth, tooltipHeight, COLOR_BORDER);
        int lineY = y + 6;
        for (String line : lines) {
            drawUiString(graphics, line, x + 8, lineY, COLOR_TEXT, false);
            lineY += 10;
        }
        graphics.pose().popPose();
    }

    /**
     * Plays the standard UI click; skipped when no client instance is set.
     */
    private void playVanillaButtonClick() {
        if (minecraft != null) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        }
    }


    /**
     * Handles left clicks in a fixed order: footer buttons, scrollbars, category tabs, armor tabs,
     * style tabs, then cards. The first hit consumes the click, so the order decides where areas
     * overlap.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int footerY = footerButtonY();
            int footerSecondaryY = footerSecondaryButtonY();
            if (ConfigScreenDrawing.inside(mouseX, mouseY, footerResetCategoryX(), footerSecondaryY, FOOTER_SECONDARY_BUTTON_WIDTH, FOOTER_SECONDARY_BUTTON_HEIGHT)) {
                playVanillaButtonClick();
                resetCategory();
                return true;
            }
            if (ConfigScreenDrawing.inside(mouseX, mouseY, footerResetX(), footerSecondaryY, FOOTER_SECONDARY_BUTTON_WIDTH, FOOTER_SECONDARY_BUTTON_HEIGHT)) {
                playVanillaButtonClick();
                resetAll();
                return true;
            }
            if (ConfigScreenDrawing.inside(mouseX, mouseY, footerCancelX(), footerY, FOOTER_BUTTON_WIDTH, FOOTER_BUTTON_HEIGHT)) {
                playVanillaButtonClick();
                closeWithoutSaving();
                return true;
            }
            if (ConfigScreenDrawing.inside(mouseX, mouseY, footerDoneX(), footerY, FOOTER_BUTTON_WIDTH, FOOTER_BUTTON_HEIGHT)) {
                playVanillaButtonClick();
                saveAndClose();
                return true;
            }
            // The scrollbars are tested before the cards, so the settings bar's 12 px hit box
            // takes the last 4 px of each card.
            if (beginSidebarScrollbarDrag(mouseX, mouseY)) {
                return true;
            }
            if (beginSettingsScrollbarDrag(mouseX, mouseY)) {
                return true;
            }
            // Category tabs only react inside the clipped list area, matching what is drawn.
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
                        // Clicking the tab that is already selected consumes the click without
                        // resetting the list.
                        if (armorPreviewSection != tab.section) {
                            playVanillaButtonClick();
                            ArmorPreviewSection previousSection = armorPreviewSection;
                            armorPreviewSection = tab.section;
                            scrollAmount = 0.0D;
                            scrollTarget = 0.0D;
                            draggingSettingId = null;
                            beginSettingsTransition(armorPreviewSection.ordinal() >= previousSection.ordinal() ? 1 : -1);
                        }
                        return true;
                    }
                }
            }
            // Armor and experience categories have no preview style tabs unless a search is active.
            if (!searchQuery.isEmpty() || selectedCategory != Category.ARMOR_EFFECTS && selectedCategory != Category.EXPERIENCE_EFFECTS) {
                // Style tabs stay clickable during a search and use the tab set of the
                // still-selected category.
                int previewX = contentLeft;
                int previewY = previewTop();
                for (PreviewTabBounds tab : previewTabBounds(previewX, previewY, listWidth)) {
                    if (ConfigScreenDrawing.inside(mouseX, mouseY, tab.x, tab.y, tab.width, tab.height)) {
                        playVanillaButtonClick();
                        PreviewStyle previousStyle = previewStyle;
                        previewStyle = tab.style;
                        // The bubble system restarts on every style click, so a new poison tab
                        // begins with a fresh schedule.
                        resetPreviewBubbleSystem();
                        // Only these two categories filter the list by style strongly enough to
                        // need a scroll reset and a new slide-in; in other categories the list is
                        // left as it is.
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

            // settingAt returns null while the slide-in runs, so clicks during the animation fall
            // through to super.
            Setting setting = settingAt(mouseX, mouseY);
            if (setting != null && isEnabled(setting)) {
                // Info badges consume the click but change nothing.
                if (setting.kind == Kind.INFO) {
                    return true;
                }
                // A click anywhere on an enabled boolean card toggles it.
                if (setting.kind == Kind.BOOLEAN) {
                    playVanillaButtonClick();
                    setDraft(setting, !bool(setting.id));
                    return true;
                }
                // Sliders only react inside a strip 5 px wider on each side than the track, from
                // 18 px below the card top and 24 px tall. The card offset is zero here because
                // the transition has finished.
                int sliderWidth = Math.min(152, Math.max(96, listWidth / 4));
                int sliderX = contentRight - sliderWidth - 22;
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

    /**
     * Continues whichever drag mouseClicked started; only one of the three can be active at once.
     */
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
        if (button == 0 && draggingSettingId != null) {
            Setting setting = findSetting(draggingSettingId);
            // The setting is checked again on every move, so the drag stops updating if the
            // setting is no longer a slider or becomes disabled.
            if (setting != null && (setting.kind == Kind.INTEGER || setting.kind == Kind.DECIMAL) && isEnabled(setting)) {
                int sliderWidth = Math.min(152, Math.max(96, listWidth / 4));
                int sliderX = contentRight - sliderWidth - 22;
                setSliderValue(setting, mouseX, sliderX, sliderWidth);
                return true;
            }
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Ends the active drag. Releasing the sidebar scrollbar snaps the sidebar to the nearest row.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && draggingSidebarScrollbar) {
            draggingSidebarScrollbar = false;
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

    /**
     * The wheel over the sidebar (anything left of contentLeft) moves it one 34 px row per notch
     * and snaps. Over the list it moves 42 px per notch. Only the targets change; the motion is
     * eased each frame.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // If the sidebar cannot scroll, the event falls through. The list check then fails because
        // x is left of contentLeft, so super gets it.
        if (mouseX >= 0 && mouseX < contentLeft && mouseY >= sidebarListTop() && mouseY < sidebarListBottom()) {
            double maxScroll = sidebarMaxScroll();
            if (maxScroll > 0.0D) {
                double step = 34.0D;
                sidebarScrollTarget = ConfigScreenDrawing.clamp(sidebarScrollTarget - scrollY * step, 0.0D, maxScroll);
                snapSidebarScrollTargetToRow();
                return true;
            }
        }
        if (mouseX >= contentLeft && mouseX <= contentRight && mouseY >= listTop && mouseY <= listBottom) {
            // A positive scrollY (wheel up) lowers the target, moving toward the top.
            scrollTarget -= scrollY * 42.0D;
            clampScroll();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Escape and other close requests discard the draft instead of saving it.
     */
    @Override
    public void onClose() {
        closeWithoutSaving();
    }

    private int sidebarResetY() {
        return height - FOOTER_HEIGHT - SIDEBAR_RESET_HEIGHT - 8;
    }

    /**
     * Fixed at 8 px below the 46 px header.
     */
    private int sidebarListTop() {
        return 54;
    }

    /**
     * Kept at least 1 px tall so divisions by the track height stay positive on tiny windows.
     */
    private int sidebarListBottom() {
        return Math.max(sidebarListTop() + 1, height - FOOTER_HEIGHT - 8);
    }

    /**
     * Seven categories need 7 * 34 - 4 = 234 px, since the last row has no trailing gap.
     */
    private int sidebarContentHeight() {
        int count = Category.values().length;
        return count <= 0 ? 0 : count * 34 - 4;
    }

    private double sidebarMaxScroll() {
        int availableHeight = Math.max(1, sidebarListBottom() - sidebarListTop());
        return Math.max(0.0D, sidebarContentHeight() - availableHeight);
    }

    private void clampSidebarScroll() {
        double maxScroll = sidebarMaxScroll();
        sidebarScrollAmount = ConfigScreenDrawing.clamp(sidebarScrollAmount, 0.0D, maxScroll);
        sidebarScrollTarget = ConfigScreenDrawing.clamp(sidebarScrollTarget, 0.0D, maxScroll);
    }

    /**
     * The thumb is proportional to the visible share of the content, at least 18 px. It is drawn
     * only when the content overflows.
     */
    private int sidebarScrollbarThumbHeight() {
        int trackHeight = Math.max(1, sidebarListBottom() - sidebarListTop());
        int contentHeight = Math.max(1, sidebarContentHeight());
        return Math.max(18, (int) Math.round(trackHeight * ((double) trackHeight / contentHeight)));
    }

    /**
     * Maps the scroll linearly onto the free track. Example: track 146, thumb 91 and scroll 44 of
     * 88 give 54 + round(55 * 0.5) = 82.
     */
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

    /**
     * Starts a sidebar scrollbar drag if the click is on its 8 px hit strip, x 146 to 153. It
     * returns false when the sidebar cannot scroll.
     */
    private boolean beginSidebarScrollbarDrag(double mouseX, double mouseY) {
        double maxScroll = sidebarMaxScroll();
        if (maxScroll <= 0.0D) {
            return false;
        }
        int trackX = 146;
        int trackY = sidebarListTop();
        int trackHeight = Math.max(1, sidebarListBottom() - trackY);
        if (!ConfigScreenDrawing.inside(mouseX, mouseY, trackX, trackY, 8, trackHeight)) {
            return false;
        }
        int thumbY = sidebarScrollbarThumbY();
        int thumbHeight = Math.min(trackHeight, sidebarScrollbarThumbHeight());
        // Grabbing the thumb keeps its offset under the cursor. Clicking the bare track centers
        // the thumb on the mouse and jumps there at once.
        if (ConfigScreenDrawing.inside(mouseX, mouseY, trackX, thumbY, 8, thumbHeight)) {
            sidebarScrollbarDragOffset = mouseY - thumbY;
        } else {
            sidebarScrollbarDragOffset = thumbHeight / 2.0D;
            updateSidebarScrollbarFromMouse(mouseY);
        }
        draggingSidebarScrollbar = true;
        // Starting this drag cancels the other scrollbar and any slider drag.
        draggingSettingsScrollbar = false;
        draggingSettingId = null;
        return true;
    }

    /**
     * The inverse of sidebarScrollbarThumbY: the thumb's top edge, taken from the mouse and the
     * grab offset, gives a scroll fraction.
     */
    private void updateSidebarScrollbarFromMouse(double mouseY) {
        int trackY = sidebarListTop();
        int trackHeight = Math.max(1, sidebarListBottom() - trackY);
        int thumbHeight = Math.min(trackHeight, sidebarScrollbarThumbHeight());
        int travel = Math.max(1, trackHeight - thumbHeight);
        double thumbTop = mouseY - sidebarScrollbarDragOffset;
        double normalized = ConfigScreenDrawing.clamp((thumbTop - trackY) / travel, 0.0D, 1.0D);
        sidebarScrollAmount = normalized * sidebarMaxScroll();
        // Target and amount are set together, so the sidebar follows the mouse without easing
        // while dragged.
        sidebarScrollTarget = sidebarScrollAmount;
        clampSidebarScroll();
    }

    /**
     * Uses the 49 px row pitch without a trailing gap, like renderSettings.
     */
    private int settingsContentHeight() {
        int count = filteredSettings().size();
        return count <= 0 ? 0 : count * 49 - 2;
    }

    private double settingsMaxScroll() {
        int availableHeight = Math.max(1, listBottom - listTop);
        return Math.max(0.0D, settingsContentHeight() - availableHeight);
    }

    /**
     * At least 24 px and never taller than the track.
     */
    private int settingsScrollbarThumbHeight() {
        int trackHeight = Math.max(1, listBottom - listTop);
        int contentHeight = Math.max(1, settingsContentHeight());
        return Math.min(trackHeight, Math.max(24, (int) Math.round(trackHeight * ((double) trackHeight / contentHeight))));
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

    /**
     * Starts a list scrollbar drag when the click is on the rightmost 12 px of the content area.
     * Thumb and track clicks behave as on the sidebar.
     */
    private boolean beginSettingsScrollbarDrag(double mouseX, double mouseY) {
        double maxScroll = settingsMaxScroll();
        if (maxScroll <= 0.0D) {
            return false;
        }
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

    /**
     * Turns the mouse position into a scroll fraction and sets target and amount together, so the
     * list follows without easing.
     */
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

    /**
     * Removes each period that is followed by whitespace or the end of the text, so "Fast. Slow."
     * becomes "Fast Slow". Decimals such as 1.0 keep their dot because a digit follows it.
     */
    private String uiDescription(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        return text.replaceAll("\\.(?=\\s|$)", "");
    }

    /**
     * Rounds the sidebar target to a whole row, except near either end. Example with a maximum of
     * 88: a target of 50 snaps to 34, and 70 snaps to 68.
     */
    private void snapSidebarScrollTargetToRow() {
        double step = 34.0D;
        double maxScroll = sidebarMaxScroll();
        if (step <= 0.0D || maxScroll <= 0.0D) {
            sidebarScrollTarget = 0.0D;
            sidebarScrollAmount = 0.0D;
            return;
        }
        double snapped;
        // A target within 0.5 px of the top goes to 0. One near the end, or any target when the
        // total scroll is under one row, goes to the maximum, so the last row can always be
        // reached.
        if (sidebarScrollTarget <= 0.5D) {
            snapped = 0.0D;
        } else if (sidebarScrollTarget >= maxScroll - 0.5D || maxScroll < step) {
            snapped = maxScroll;
        } else {
            snapped = Math.round(sidebarScrollTarget / step) * step;
            snapped = ConfigScreenDrawing.clamp(snapped, 0.0D, maxScroll);
        }
        sidebarScrollTarget = snapped;
        // A small remaining gap is closed at once, so the sidebar does not creep the last fraction
        // of a pixel.
        if (Math.abs(sidebarScrollAmount - sidebarScrollTarget) < 0.4D) {
            sidebarScrollAmount = sidebarScrollTarget;
        }
    }

    private int footerButtonY() {
        return height - FOOTER_HEIGHT + 8;
    }

    private int footerSecondaryButtonY() {
        return height - FOOTER_HEIGHT + 8;
    }

    private int footerResetCategoryX() {
        return 12;
    }

    private int footerResetX() {
        return footerResetCategoryX() + FOOTER_SECONDARY_BUTTON_WIDTH + 4;
    }

    /**
     * Example at width 427: Cancel spans 245..329 and Done spans 335..419.
     */
    private int footerCancelX() {
        return width - 168 - 14;
    }

    private int footerDoneX() {
        return width - FOOTER_BUTTON_WIDTH - 8;
    }

    private int previewTop() {
        return 56;
    }

    /**
     * Rows are 136 px wide at x 8, one every 34 px from the list top, shifted up by the rounded
     * sidebar scroll.
     */
    private List<CategoryTabBounds> categoryTabBounds() {
        List<CategoryTabBounds> result = new ArrayList<>();
        int x = 8;
        int y = sidebarListTop() - (int) Math.round(sidebarScrollAmount);
        int tabWidth = 136;
        for (Category category : Category.values()) {
            result.add(new CategoryTabBounds(category, x, y, tabWidth, SIDEBAR_ROW_HEIGHT));
            y += 34;
        }
        return result;
    }

    /**
     * Switches category, makes the preview style valid for it, clears the search and scroll, and
     * slides the list in from the matching side.
     */
    private void selectCategory(Category category) {
        // Re-clicking the current category does nothing, unless a search is active; then it clears
        // the search.
        if (category == selectedCategory && searchQuery.isEmpty()) {
            return;
        }
        Category previousCategory = selectedCategory;

        selectedCategory = category;
        // Health feedback keeps a style only if it is one of its tabs, with Absorption allowed;
        // otherwise it falls back to the pulse tab. Other categories drop health-only styles, and
        // the armor category restarts at its first section.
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

        // The Regen tab exists only for heart animation and fire hearts, so other categories fall
        // back to Normal.
        if (selectedCategory != Category.HEART_ANIMATION
                && selectedCategory != Category.FIRE_HEARTS
                && previewStyle == PreviewStyle.REGENERATION) {
            previewStyle = PreviewStyle.NORMAL;
        }

        resetPreviewBubbleSystem();
        searchQuery = "";
        // searchQuery is cleared first, so if the responder runs on setValue it sees no change and
        // starts no second transition.
        searchBox.setValue("");
        scrollAmount = 0.0D;
        scrollTarget = 0.0D;
        draggingSettingId = null;
        // Moving down the sidebar slides forward and moving up slides backward.
        beginSettingsTransition(
                category.ordinal() >= previousCategory.ordinal()
                        ? 1
                        : -1);
    }

    /**
     * Restarts the slide-in and clears the hovered card, so no tooltip shows for a card that is
     * moving.
     */
    private void beginSettingsTransition(int direction) {
        settingsTransitionDirection = direction;
        settingsTransitionStartMs = Util.getMillis();
        lastHoveredSetting = null;
    }

    /**
     * Returns 0 until the delay has passed, then rises linearly over 320 ms. Example: a delay of
     * 16 ms and 176 ms elapsed give 0.5.
     */
    private float settingsTransitionProgress(long delayMs) {
        long elapsed = Util.getMillis() - settingsTransitionStartMs - delayMs;
        return Mth.clamp(elapsed / (float) SETTINGS_TRANSITION_DURATION_MS, 0.0F, 1.0F);
    }

    /**
     * A cubic Bezier ease with control points (0.16, 1) and (0.30, 1), which rises fast and
     * settles slowly.
     */
    private static float settingsTransitionEase(float progress) {
        return cubicBezierEase(
                progress,
                0.16F,
                1.0F,
                0.30F,
                1.0F);
    }

    /**
     * Alpha runs 1.32 times faster than the slide and reaches full at a raw progress of about
     * 0.76, roughly 242 ms.
     */
    private static float settingsTransitionAlpha(float progress) {
        return easeOutCubic(
                Mth.clamp(
                        progress * 1.32F,
                        0.0F,
                        1.0F));
    }

    /**
     * Evaluates a CSS-style cubic-bezier timing curve. It first finds the curve parameter whose x
     * equals the progress, then returns y at that parameter.
     */
    private static float cubicBezierEase(
            float progress,
            float x1,
            float y1,
            float x2,
            float y2) {
        float targetX = Mth.clamp(progress, 0.0F, 1.0F);

        // The endpoints map to themselves, which skips the solver.
        if (targetX <= 0.0F || targetX >= 1.0F) {
            return targetX;
        }

        // The progress value itself is the first guess for the parameter.
        float parameter = targetX;

        // Newton iterations to find the curve parameter for targetX
        for (int iteration = 0; iteration < 5; iteration++) {
            float error = cubicBezierCoordinate(parameter, x1, x2) - targetX;
            float derivative = cubicBezierDerivative(parameter, x1, x2);

            // Stops once the error is tiny, or when the slope is too flat for a stable Newton
            // step.
            if (Math.abs(error) < 0.00001F
                    || Math.abs(derivative) < 0.00001F) {
                break;
            }

            // The clamp keeps each step on the curve's 0..1 domain.
            parameter = Mth.clamp(parameter - error / derivative, 0.0F, 1.0F);
        }

        float lower = 0.0F;
        float upper = 1.0F;

        // Bisection refinement
        for (int iteration = 0; iteration < 7; iteration++) {
            // Each pass keeps the side of the bracket that contains targetX and moves to its
            // midpoint, narrowing the interval for up to seven passes.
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

    /**
     * Bezier coordinate with fixed endpoints 0 and 1: 3(1-t)²t·p1 + 3(1-t)t²·p2 + t³.
     */
    private static float cubicBezierCoordinate(
            float t,
            float firstControl,
            float secondControl) {
        float inverse = 1.0F - t;

        return 3.0F * inverse * inverse * t * firstControl
                + 3.0F * inverse * t * t * secondControl
                + t * t * t;
    }

    /**
     * Derivative of that coordinate with respect to t, used by the Newton step.
     */
    private static float cubicBezierDerivative(
            float t,
            float firstControl,
            float secondControl) {
        float inverse = 1.0F - t;

        return 3.0F * inverse * inverse * firstControl
                + 6.0F * inverse * t * (secondControl - firstControl)
                + 3.0F * t * t * (1.0F - secondControl);
    }

    /**
     * True until the last card has finished sliding in. Example: 20 cards run for 320 + 19 * 8 =
     * 472 ms.
     */
    private boolean isSettingsTransitionRunning() {
        int count = Math.max(1, filteredSettings().size());
        long duration = SETTINGS_TRANSITION_DURATION_MS
                + Math.max(0, count - 1) * SETTINGS_TRANSITION_STAGGER_MS;

        return Util.getMillis() - settingsTransitionStartMs < duration;
    }

    /**
     * Advances all time-based UI easing once per frame. The exponential blends keep the speed the
     * same at any frame rate.
     */
    private void updateUiAnimations() {
        long now = Util.getMillis();
        // The step is capped at 100 ms, so after a stall values jump at most that far instead of
        // snapping.
        float deltaSeconds = Mth.clamp(
                (now - lastUiAnimationMs) / 1000.0F,
                0.0F,
                0.100F);
        lastUiAnimationMs = now;

        // Example at 60 FPS: a switch closes 1 - e^-0.3 ≈ 26% of its remaining gap each frame, and
        // the enabled fade closes about 21%.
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
                float current = switchVisualProgress.getOrDefault(
                        setting.id,
                        target);

                current += (target - current) * switchBlend;

                // Snaps within 0.001 so the value reaches exactly 0 or 1 instead of approaching it
                // forever.
                if (Math.abs(target - current) < 0.001F) {
                    current = target;
                }

                switchVisualProgress.put(setting.id, current);
            }

            // The enabled fade tracks the dependency switch, so dependent cards dim smoothly when
            // their parent is turned off.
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

    /**
     * Eases both scroll positions toward their targets: the list closes 1 - e^(-15·dt) of the gap
     * each frame, the sidebar 1 - e^(-18·dt).
     */
    private void updateSmoothScrolling(float deltaSeconds) {
        // Clamping first keeps the targets valid after the list shrinks.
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

        // Within 0.02 px the position jumps to the target so the motion ends.
        if (Math.abs(scrollTarget
                - scrollAmount) < 0.02D) {
            scrollAmount = scrollTarget;
        }

        if (Math.abs(sidebarScrollTarget
                - sidebarScrollAmount) < 0.02D) {
            sidebarScrollAmount = sidebarScrollTarget;
            // When the sidebar settles without a drag, its target snaps to a row, so it always
            // comes to rest on a row boundary.
            if (!draggingSidebarScrollbar) {
                snapSidebarScrollTargetToRow();
                sidebarScrollAmount = sidebarScrollTarget;
            }
        }
    }

    /**
     * Example: 0.5 becomes 1 - 0.125 = 0.875.
     */
    private static float easeOutCubic(float value) {
        value = Mth.clamp(value, 0.0F, 1.0F);
        float inverse = 1.0F - value;

        return 1.0F - inverse * inverse * inverse;
    }

    /**
     * Writes every draft value into its config value first and then saves the config once, before
     * returning to the parent.
     */
    private void saveAndClose() {
        for (Setting setting : settings) {
            setting.write(draft.get(setting.id));
        }

        Config.save();
        dirty = false;

        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    /**
     * Config values are written only by saveAndClose, so leaving here keeps the saved values
     * unchanged.
     */
    private void closeWithoutSaving() {
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    /**
     * Writes each setting's declared default into the draft. Nothing reaches the config until
     * Done.
     */
    private void resetAll() {
        for (Setting setting : settings) {
            draft.put(setting.id, setting.defaultValue);
        }

        dirty = true;
        draggingSettingId = null;
    }

    /**
     * Resets every setting in the selected category, including those on other tabs and those
     * hidden by a search.
     */
    private void resetCategory() {
        for (Setting setting : settings) {
            if (setting.category == selectedCategory) {
                draft.put(setting.id, setting.defaultValue);
            }
        }

        dirty = true;
        draggingSettingId = null;
    }

    /**
     * Every edit goes through here so the header shows unsaved changes.
     */
    private void setDraft(Setting setting, Object value) {
        draft.put(setting.id, value);
        dirty = true;
    }

    /**
     * Converts the mouse x on a slider into a value: map to the range, snap to the step, clamp,
     * then round to the setting's decimal places.
     */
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

        // Example: on a 0..1 slider with step 0.01, 37.4% of the track gives round(37.4) * 0.01.
        double stepped = Math.round(raw / setting.step)
                * setting.step;

        stepped = ConfigScreenDrawing.clamp(
                stepped,
                setting.min,
                setting.max);

        // INTEGER settings store an Integer, so bool, integer and number read back the same type
        // the factory declared. Example: 50% of the 0..240 FPS slider gives 120.
        if (setting.kind == Kind.INTEGER) {
            setDraft(setting, (int) Math.round(stepped));
            return;
        }

        // Rounding to the declared decimals removes float noise. Example: 37 * 0.01 =
        // 0.37000000000000005 is stored as 0.37.
        double scale = Math.pow(10.0D, setting.decimals);

        setDraft(
                setting,
                Math.round(stepped * scale) / scale);
    }

    /**
     * Returns the settings to list, in declaration order: search matches if a query is set,
     * otherwise the settings of the selected category and tab.
     */
    private List<Setting> filteredSettings() {
        List<Setting> result = new ArrayList<>();

        for (Setting setting : settings) {
            if (!searchQuery.isEmpty()) {
                // The haystack joins the English key, the text used for a ru_ language code, and
                // the current translation of the title, description and category. A query
                // therefore matches in any of these languages.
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

                // A plain substring test. Both sides are lowercase with the root locale.
                if (haystack.contains(searchQuery)) {
                    result.add(setting);
                }

                continue;
            }

            // Without a search, the category filter comes first and the tab filters below only
            // refine it.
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

    /**
     * Shows the settings of the current health-feedback tab, by exact id or id prefix. Example:
     * the Combo tab shows every noDamageCombo setting, including the kill and hit counts.
     */
    private boolean matchesHealthFeedbackTab(Setting setting) {
        String id = setting.id;

        return switch (previewStyle) {
            case ABSORPTION -> id.startsWith("absorptionAppear");
            // The pulse tab carries both heartbeat switches, which the pulse preview combines.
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

    /**
     * Six core half-heart settings appear on every heart-animation tab. Each style then adds its
     * own settings; Normal and Wither add nothing.
     */
    private boolean matchesHeartAnimationTab(Setting setting) {
        String id = setting.id;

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
            // Frozen adds the four frozenHeart settings, and Absorption adds the three solar-shine
            // settings.
            case FROZEN -> id.startsWith("frozenHeart");
            case ABSORPTION -> id.startsWith("absorptionSolarGradient");
            default -> false;
        };
    }

    /**
     * The two armor sections split the armor settings by id prefix.
     */
    private boolean matchesArmorEffectSection(Setting setting) {
        String id = setting.id;

        return switch (armorPreviewSection) {
            case FULL_ARMOR -> id.startsWith("fullArmorShine");
            case ARMOR_SHIFT -> id.startsWith("armorShift");
        };
    }

    /**
     * Six general fire settings appear on every fire tab. Each style tab adds its one settings id
     * from the switch below.
     */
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

    /**
     * Finds the card under the mouse using the same geometry renderSettings draws once the
     * transition has ended. It returns null while cards are moving or outside the list.
     */
    private Setting settingAt(double mouseX, double mouseY) {
        if (isSettingsTransitionRunning()) {
            return null;
        }

        // The right bound stops 8 px short of contentRight, where the cards end.
        if (mouseX < contentLeft
                || mouseX > contentRight - 8
                || mouseY < listTop
                || mouseY >= listBottom) {
            return null;
        }

        int y = listTop - (int) Math.round(scrollAmount);

        for (Setting setting : filteredSettings()) {
            if (ConfigScreenDrawing.inside(
                    mouseX,
                    mouseY,
                    contentLeft,
                    y,
                    listWidth - 8,
                    CARD_HEIGHT)) {
                return setting;
            }

            y += 49;
        }

        return null;
    }

    /**
     * Walks the filtered list with the same 49 px pitch to find a card's top, so slider hit tests
     * line up with the drawn slider.
     */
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

    /**
     * The same maximum as settingsMaxScroll. An empty list gives -2 px of content and so a maximum
     * of 0.
     */
    private void clampScroll() {
        int availableHeight = Math.max(
                1,
                listBottom - listTop);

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

    /**
     * Checks only the direct parent switch; a setting whose parent is itself disabled is still
     * judged by the parent's draft value alone.
     */
    private boolean isEnabled(Setting setting) {
        return setting.dependsOn == null || bool(setting.dependsOn);
    }

    /**
     * Linear search by id that returns the first match, so ids must be unique.
     */
    private Setting findSetting(String id) {
        for (Setting setting : settings) {
            if (setting.id.equals(id)) {
                return setting;
            }
        }

        return null;
    }

    /**
     * Anything other than a stored Boolean, including a missing id, reads as false.
     */
    private boolean bool(String id) {
        Object value = draft.get(id);

        return value instanceof Boolean && (Boolean) value;
    }

    private int integer(String id) {
        Object value = draft.get(id);

        // Any Number is accepted. A Double is truncated by intValue, so 2.9 reads as 2.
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

    /**
     * Passes the preview's style and fire settings to the shared renderer. Each colored-fire flag
     * is true only on its own style's tab with its toggle on.
     */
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

    /**
     * Cycles three flame frames. The setting is ticks per frame, converted at 50 ms per tick.
     * Example: the default 4 gives 200 ms per frame and a 600 ms loop.
     */
    private int getPreviewFireFrame() {
        int speed = Math.max(
                1,
                integer("fireHeartAnimationSpeed"));

        long frameDurationMs = Math.max(50L, speed * 50L);

        return (int) ((Util.getMillis() / frameDurationMs) % 3L);
    }

    private boolean fireAllowedForPreview() {
        // Each effect style previews fire only when its own fireHeartOn option is set, as the game
        // draws it. The plain style shows it only when fireHeartOnNormal is set.
        return switch (previewStyle) {
            case POISON -> bool("fireHeartOnPoison");
            case REGENERATION -> bool("fireHeartOnRegeneration");
            case WITHER -> bool("fireHeartOnWither");
            case FROZEN -> bool("fireHeartOnFrozen");
            case ABSORPTION -> bool("fireHeartOnAbsorption");
            default -> bool("fireHeartOnNormal");
        };
    }

/**
 * Returns the heart scale for the pulse tab: a strong beat, a short gap, a weaker beat, then rest.
 * Danger timing wins when both switches are on.
 */
private float getHealthFeedbackPreviewScale(double seconds) {
        boolean danger = bool("dangerHeartbeat");
        boolean lowPulse = bool("lowHealthPulse");

        if (!danger && !lowPulse) {
            return 1.0F;
        }

        // Example with only the low-health pulse: a 1.8 s cycle with a 0.54 s beat peaking at
        // 1.125, a 0.11 s gap, then a 0.42 s beat peaking at 1.07.
        double cycle = danger ? 0.72D : 1.80D;
        double firstDuration = danger ? 0.23D : 0.54D;
        double gap = danger ? 0.055D : 0.11D;
        double secondDuration = danger ? 0.18D : 0.42D;
        double phase = seconds % cycle;

        if (phase < firstDuration) {
            float beat = configSoftBeat((float) (phase / firstDuration));
            return 1.0F + (danger ? 0.20F : 0.125F) * beat;
        }

        // The second beat starts after the first beat and the gap.
        double secondStart = firstDuration + gap;
        if (phase >= secondStart && phase < secondStart + secondDuration) {
            float beat = configSoftBeat((float) ((phase - secondStart) / secondDuration));
            return 1.0F + (danger ? 0.115F : 0.070F) * beat;
        }

        return 1.0F;
    }

    /**
     * A rise-and-fall shape: 0 at both ends and 1 in the middle, smoothed. Example: 0.25 mirrors
     * to 0.5 and stays 0.5.
     */
    private static float configSoftBeat(float progress) {
        progress = Mth.clamp(progress, 0.0F, 1.0F);
        float mirrored = progress <= 0.5F ? progress * 2.0F : (1.0F - progress) * 2.0F;
        return smoother01(mirrored);
    }

    /**
     * Draws one 9x9 heart sprite with alpha blending at the given opacity and then restores full
     * opacity.
     */
    private void drawHeartTexture(GuiGraphics graphics, int x, int y, int u, float alpha) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        graphics.setColor(1.0F, 1.0F, 1.0F, alpha);
        graphics.blitSprite(previewHeartSprite(u), x, y, 9, 9);
        // flush runs before the color is restored, tying the alpha to this sprite's draw.
        graphics.flush();
        graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Maps the legacy u offsets used throughout this file to vanilla heart sprites. The second
     * getSprite argument is true for half hearts, and any unlisted value, such as 52, gives the
     * full normal heart.
     */
    private static ResourceLocation previewHeartSprite(int legacyU) {
        Minecraft mc = Minecraft.getInstance();
        // Hardcore styling follows the current world and is false when there is no player.
        boolean hardcore = mc.player != null && mc.player.level().getLevelData().isHardcore();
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

    /**
     * Scales by resizing the sprite to whole pixels instead of using a pose scale. Example: scale
     * 0.74 gives round(6.66) = 7 px, offset (9 - 7) / 2 = 1 px.
     */
    private void drawScaledHeartPixelSafe(GuiGraphics graphics, int x, int y, int u, float alpha, float scale) {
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

    /**
     * Scales about the heart's 4.5 px center. A scale within 0.001 of 1 takes the plain path with
     * no pose push.
     */
    private void drawScaledHeart(GuiGraphics graphics, int x, int y, int u, float alpha, float scale) {
        if (Math.abs(scale - 1.0F) < 0.001F) {
            drawHeartTexture(graphics, x, y, u, alpha);
            return;
        }

        graphics.pose().pushPose();
        graphics.pose().translate(x + 4.5F, y + 4.5F, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.pose().translate(-(x + 4.5F), -(y + 4.5F), 0.0F);
        drawHeartTexture(graphics, x, y, u, alpha);
        graphics.pose().popPose();
    }

    /**
     * Draws an animated water fill inside one heart: a wavy surface, three depth colors, a moving
     * shimmer, light and dark bands, and a glint near the surface, pixel by pixel.
     */
    private void drawWaterPreview(GuiGraphics g, int x, int y, boolean halfHeart, float alpha) {
        float renderTime = Util.getMillis() / 50.0F;
        // The air loss oscillates between 0.48 and 0.88 with a period of about 2π / 0.035 ≈ 180
        // ticks, about 9 s, so the water level rises and falls.
        float previewAirLoss = 0.68F + (float) Math.sin(renderTime * 0.035F) * 0.20F;
        previewAirLoss = Mth.clamp(previewAirLoss, 0.0F, 1.0F);

        // Entry progress is fixed at 1, so the preview always shows settled water.
        float previewEntryProgress = 1.0F;

        // The opacity setting times the heart's own fade. Near-zero values skip all drawing.
        float overlayAlpha = (float) number("underwaterHeartFillAlpha") * alpha;
        if (overlayAlpha <= 0.01F) {
            return;
        }

        // Heights are in pixels up from the heart's bottom edge. The critical extra applies only
        // once air loss passes 0.72, because the input for criticalAir is clamped to 0 at or below
        // 0.72.
        final float minimumWaterHeight = 1.1F;
        final float normalMaximumWaterHeight = 3.95F;
        final float criticalExtraWaterHeight = 1.15F;
        final float absoluteMaximumWaterHeight = 5.1F;

        float easedAirLoss = PreviewPixelMath.smoothStep(previewAirLoss);
        float criticalAir = PreviewPixelMath.smoothStep(Mth.clamp((previewAirLoss - 0.72F) / 0.28F, 0.0F, 1.0F));
        float settledWaterHeight = minimumWaterHeight
                + easedAirLoss * (normalMaximumWaterHeight - minimumWaterHeight)
                + criticalAir * criticalExtraWaterHeight;

        float entryEase = PreviewPixelMath.smoothStep(PreviewPixelMath.smoothStep(previewEntryProgress));
        float waterHeight = settledWaterHeight * entryEase;
        if (waterHeight <= 0.01F) {
            return;
        }

        // Fullness is the water height's position between the minimum and the absolute maximum. It
        // drives the wave strength and the switch to faster motion.
        float fullness = PreviewPixelMath.smoothStep(Mth.clamp((waterHeight - minimumWaterHeight) / (absoluteMaximumWaterHeight - minimumWaterHeight), 0.0F, 1.0F));
        float fullWaveStrength = PreviewPixelMath.smoothStep(Mth.clamp((fullness - 0.18F) / 0.82F, 0.0F, 1.0F));
        float visibleWaveStrength = 0.34F + fullWaveStrength * 0.66F;

        // This blend picks between a normal and a 1.65 times faster timeline. It decreases as
        // fullness goes from 0.72 to 0.95, where the faster timeline is no longer used.
        float fillingAnimationBlend = 1.0F - PreviewPixelMath.smoothStep(Mth.clamp((fullness - 0.72F) / 0.23F, 0.0F, 1.0F));
        float fasterFillingTime = renderTime * 1.65F;

        float normalSurfaceBob = (float) Math.sin(renderTime * 0.075F);
        float fasterSurfaceBob = (float) Math.sin(fasterFillingTime * 0.075F);
        float surfaceBob = Mth.lerp(fillingAnimationBlend, normalSurfaceBob, fasterSurfaceBob)
                * (0.050F + fullness * 0.110F + criticalAir * 0.060F);

        // Local y grows downward, so more water means a smaller surface y. The 8.0 baseline is the
        // heart's bottom row.
        float baseSurfaceY = 8.0F - waterHeight + surfaceBob;
        // A half heart fills only columns 1 to 4.
        int maxLocalX = halfHeart ? 4 : 7;

        for (int localX = 1; localX <= maxLocalX; localX++) {
            float globalX = localX;

            float normalCrest = (float) Math.sin(globalX * 0.46F - renderTime * 0.155F);
            float fasterCrest = (float) Math.sin(globalX * 0.46F - fasterFillingTime * 0.155F);
            float crest = Mth.lerp(fillingAnimationBlend, normalCrest, fasterCrest);

            float normalSecondaryCrest = (float) Math.sin(globalX * 0.82F + renderTime * 0.092F + 1.35F);
            float fasterSecondaryCrest = (float) Math.sin(globalX * 0.82F + fasterFillingTime * 0.092F + 1.35F);
            float secondaryCrest = Mth.lerp(fillingAnimationBlend, normalSecondaryCrest, fasterSecondaryCrest);

            // Two sine crests of different frequency make the surface wave. Their amplitudes grow
            // with fullWaveStrength.
            float surfaceOffset = crest * (0.18F + 0.18F * fullWaveStrength)
                    + secondaryCrest * (0.05F + 0.07F * fullWaveStrength);

            // Downward wave offsets are damped so troughs stay shallower than crests.
            if (surfaceOffset < 0.0F) {
                surfaceOffset *= 0.62F;
            }

            // The surface is clamped to y 2.6..8.32 so the waves stay inside the heart.
            float surfaceY = Mth.clamp(baseSurfaceY + surfaceOffset, 2.6F, 8.32F);

            float normalBrightBandWave = (float) Math.sin(globalX * 0.55F - renderTime * 0.205F);
            float fasterBrightBandWave = (float) Math.sin(globalX * 0.55F - fasterFillingTime * 0.205F);
            float brightBandWave = Mth.lerp(fillingAnimationBlend, normalBrightBandWave, fasterBrightBandWave);
            // The band lines follow the surface at fixed depths of 0.95, 2.15 and 1.55 px, each
            // with its own wobble.
            float brightBandY = surfaceY + 0.95F + brightBandWave * (0.22F + 0.42F * visibleWaveStrength);

            float normalSecondBrightBandWave = (float) Math.sin(globalX * 0.38F - renderTime * 0.145F + 1.80F);
            float fasterSecondBrightBandWave = (float) Math.sin(globalX * 0.38F - fasterFillingTime * 0.145F + 1.80F);
            float secondBrightBandWave = Mth.lerp(fillingAnimationBlend, normalSecondBrightBandWave, fasterSecondBrightBandWave);
            float secondBrightBandY = surfaceY + 2.15F + secondBrightBandWave * (0.18F + 0.34F * visibleWaveStrength);

            float normalDarkBandWave = (float) Math.sin(globalX * 0.43F - renderTime * 0.175F + 0.65F);
            float fasterDarkBandWave = (float) Math.sin(globalX * 0.43F - fasterFillingTime * 0.175F + 0.65F);
            float darkBandWave = Mth.lerp(fillingAnimationBlend, normalDarkBandWave, fasterDarkBandWave);
            float darkBandY = surfaceY + 1.55F + darkBandWave * (0.16F + 0.30F * visibleWaveStrength);

            // Only pixels inside the liquid mask of the heart are filled.
            for (int localY = 1; localY <= 7; localY++) {
                if (!PreviewPixelMath.isInsideHeartLiquid(localX, localY)) {
                    continue;
                }

                float pixelCenterY = localY + 0.5F;
                // Soft surface edge: a pixel center exactly on the surface gets 50% coverage,
                // ramping over 1.18 px. Example: a pixel 1.5 px below the surface gives 0.5 +
                // 1.27, clamped to full coverage.
                float coverage = Mth.clamp(0.5F + (pixelCenterY - surfaceY) / 1.18F, 0.0F, 1.0F);
                coverage = PreviewPixelMath.smoothStep(PreviewPixelMath.smoothStep(coverage));
                if (coverage <= 0.003F) {
                    continue;
                }

                // Depth below the surface chooses the color layer: the surface color within 0.85
                // px, the middle color within 1.85 px, and the deep color below that.
                float depth = Math.max(0.0F, pixelCenterY - surfaceY);
                float normalFlow = (float) Math.sin(globalX * 0.40F + localY * 0.92F - renderTime * 0.115F) * 0.5F + 0.5F;
                float fasterFlow = (float) Math.sin(globalX * 0.40F + localY * 0.92F - fasterFillingTime * 0.115F) * 0.5F + 0.5F;
                float flow = Mth.lerp(fillingAnimationBlend, normalFlow, fasterFlow);
                flow = PreviewPixelMath.smoothStep(flow);

                int deepRgb = PreviewPixelMath.lerpRgb(-13988913, -12210453, flow * 0.62F);
                int midRgb = PreviewPixelMath.lerpRgb(-11484166, -7938049, flow * 0.70F);
                int surfaceRgb = PreviewPixelMath.lerpRgb(-4919809, -1508609, flow * 0.78F);

                // Critical air darkens all three colors toward darker tones by different amounts.
                float criticalDarkness = criticalAir * entryEase;
                deepRgb = PreviewPixelMath.lerpRgb(deepRgb, -16108193, criticalDarkness * 0.78F);
                midRgb = PreviewPixelMath.lerpRgb(midRgb, -15444610, criticalDarkness * 0.68F);
                surfaceRgb = PreviewPixelMath.lerpRgb(surfaceRgb, -11562582, criticalDarkness * 0.52F);

                int rgb;
                float layerAlpha;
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

                // The shimmer sweeps from x -1.5 to 8.5 and wraps, brightening pixels within 1.65
                // px of it.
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

                // The bands are drawn only when the waves are strong enough to show.
                if (visibleWaveStrength > 0.03F) {
                    float brightDistance = Math.abs(pixelCenterY - brightBandY);
                    float brightBand = PreviewPixelMath.smoothStep(Mth.clamp(1.0F - brightDistance / 0.82F, 0.0F, 1.0F));

                    float secondDistance = Math.abs(pixelCenterY - secondBrightBandY);
                    float secondBand = PreviewPixelMath.smoothStep(Mth.clamp(1.0F - secondDistance / 0.76F, 0.0F, 1.0F));

                    float darkDistance = Math.abs(pixelCenterY - darkBandY);
                    float darkBand = PreviewPixelMath.smoothStep(Mth.clamp(1.0F - darkDistance / 0.74F, 0.0F, 1.0F));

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

                // The glint lightens only pixels within 1.1 px of the surface.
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

    /**
     * Keeps and draws up to three droplets on the filled hearts, spawning them at random pauses
     * around the configured interval. When inactive or with no filled hearts, it resets the whole
     * system.
     */
    private void updateAndRenderRainPreview(GuiGraphics graphics, int heartsX, int heartsY, boolean active,
                                            boolean animatedHalfIsFull, float animatedHalfAlpha, int filledHeartCount) {
        long now = Util.getMillis();

        if (!active || filledHeartCount <= 0) {
            resetPreviewRainSystem();
            return;
        }

        // The interval is clamped to 40..300 ticks, the same range as the slider.
        int configuredIntervalTicks = getPreviewRainIntervalTicks();

        if (!previewRainSystemActive) {
            // Start the preview rain system with a fresh random pause before the first drop.
            previewRainSystemActive = true;
            previewRainDrops.clear();
            previewRainIntervalTicks = configuredIntervalTicks;
            nextPreviewRainDropAtMs = now + randomPreviewRainPauseMs(configuredIntervalTicks);
        } else if (previewRainIntervalTicks != configuredIntervalTicks) {
            // If the interval changed mid-run, the next drop is rescheduled. When drops became
            // more frequent, the next one comes within 150 ms so the change shows quickly.
            boolean becameMoreFrequent = previewRainIntervalTicks < 0 || configuredIntervalTicks < previewRainIntervalTicks;
            previewRainIntervalTicks = configuredIntervalTicks;
            long newDelayMs = randomPreviewRainPauseMs(configuredIntervalTicks);
            nextPreviewRainDropAtMs = now + (becameMoreFrequent ? Math.min(newDelayMs, 150L) : newDelayMs);
        }

        // Speed has a floor of 0.2. Drops are removed once age times speed passes 20, after their
        // 18-unit animation has ended, or when their heart is no longer filled.
        float speed = Math.max(0.20F, (float) number("rainHeartDropsSpeed"));

        previewRainDrops.removeIf(drop ->
                drop.heartIndex >= filledHeartCount
                        || drop.ageTicksAt(now) * speed > 20.0F);

        // A drop spawns only when it is due and fewer than three are active. If every heart
        // already has a drop, none is added, but the next spawn is still scheduled.
        if (now >= nextPreviewRainDropAtMs && previewRainDrops.size() < PREVIEW_RAIN_MAX_ACTIVE) {
            int heartIndex = choosePreviewRainHeart(filledHeartCount);
            if (heartIndex >= 0) {
                // Only the last filled heart can be a half heart, and only when it is not replaced
                // by the animated full heart.
                boolean halfHeart = heartIndex == filledHeartCount - 1 && !animatedHalfIsFull;
                int maximumCenterX = halfHeart ? 4 : 7;
                // The start column is uniform over 2..7, or 2..4 on a half heart, so a drop never
                // starts on an edge pixel.
                int centerX = 2 + previewRainRandom.nextInt(maximumCenterX - 2 + 1);
                previewRainDrops.add(new PreviewRainDrop(heartIndex, centerX, now));
            }

            nextPreviewRainDropAtMs = now + randomPreviewRainPauseMs(configuredIntervalTicks);
        }

        // The opacity check comes after the scheduling, so the spawn timing keeps running even
        // when drops are invisible.
        float configuredAlpha = (float) number("rainHeartDropsAlpha");
        if (configuredAlpha <= 0.01F) {
            return;
        }

        for (PreviewRainDrop drop : previewRainDrops) {
            boolean halfHeart = drop.heartIndex == filledHeartCount - 1 && !animatedHalfIsFull;
            // A drop on the animated sixth heart also takes that heart's fade.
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
     * Picks a uniformly random filled heart with no drop on it, or returns -1 if each heart
     * already has one.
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

    /**
     * Each bubble frame is a 9x9 cell. The strip size is also passed to blit for the texture
     * coordinates.
     */
    private static final int PREVIEW_BUBBLE_SCALE = 9;
    private static final int PREVIEW_BUBBLE_STRIP_WIDTH = 2160;
    private static final int PREVIEW_BUBBLE_STRIP_HEIGHT = 27;

    private int getPreviewRainIntervalTicks() {
        return Mth.clamp(integer("rainHeartDropsInterval"), 40, 300);
    }

    /**
     * The pause is a random whole number of ticks from 80% to 120% of the interval. Example: at 90
     * ticks it is 72 to 108 ticks, 3.6 to 5.4 s.
     */
    private long randomPreviewRainPauseMs(int configuredIntervalTicks) {
        int minimumPauseTicks = Math.max(1, Math.round(configuredIntervalTicks * 0.8F));
        int maximumPauseTicks = Math.max(minimumPauseTicks, Math.round(configuredIntervalTicks * 1.2F));
        int pauseTicks = minimumPauseTicks + previewRainRandom.nextInt(maximumPauseTicks - minimumPauseTicks + 1);
        return pauseTicks * 50L;
    }

    /**
     * The -1 values mark "no schedule". The next active frame starts over with a fresh random
     * pause.
     */
    private void resetPreviewRainSystem() {
        previewRainDrops.clear();
        nextPreviewRainDropAtMs = -1L;
        previewRainIntervalTicks = -1;
        previewRainSystemActive = false;
    }

    /**
     * Moves one droplet down the heart along an eased path: 0.55 px to the right and from y 0.20
     * to 5.55, fading in over the first 16% and out over the last 28%.
     */
    private void drawRandomRainDropPreview(GuiGraphics graphics, int heartX, int heartY, boolean halfHeart, int dropCenterX, float ageTicks, float speed, float alpha) {
        float progress = Mth.clamp((ageTicks * Math.max(0.2F, speed)) / PREVIEW_RAIN_DURATION_TICKS, 0.0F, 1.0F);
        if (progress >= 1.0F) {
            return;
        }

        float movement = PreviewPixelMath.smoothStep(progress);
        float localXFloat = dropCenterX + movement * 0.55F;
        float localYFloat = 0.20F + movement * 5.35F;
        float fadeIn = PreviewPixelMath.smoothStep(Mth.clamp(progress / 0.16F, 0.0F, 1.0F));
        float fadeOut = PreviewPixelMath.smoothStep(Mth.clamp((1.0F - progress) / 0.28F, 0.0F, 1.0F));
        float visibleAlpha = alpha * fadeIn * fadeOut;
        if (visibleAlpha <= 0.01F) {
            return;
        }

        // The fractional position is spread over four neighbouring pixels, as in bilinear
        // filtering. Example: (3.25, 2.6) gives weights 0.30, 0.10, 0.45 and 0.15.
        int x0 = (int) Math.floor(localXFloat);
        int y0 = (int) Math.floor(localYFloat);
        float xBlend = localXFloat - x0;
        float yBlend = localYFloat - y0;

        drawRainDropShapePreview(graphics, heartX, heartY, x0, y0, halfHeart, visibleAlpha * (1.0F - xBlend) * (1.0F - yBlend));
        drawRainDropShapePreview(graphics, heartX, heartY, x0 + 1, y0, halfHeart, visibleAlpha * xBlend * (1.0F - yBlend));
        drawRainDropShapePreview(graphics, heartX, heartY, x0, y0 + 1, halfHeart, visibleAlpha * (1.0F - xBlend) * yBlend);
        drawRainDropShapePreview(graphics, heartX, heartY, x0 + 1, y0 + 1, halfHeart, visibleAlpha * xBlend * yBlend);
    }

    /**
     * Draws the droplet shape: a head pixel, a two-pixel-wide body for two rows extending to the
     * left, and a highlight over the body's center.
     */
    private void drawRainDropShapePreview(GuiGraphics graphics, int heartX, int heartY, int centerX, int topY, boolean halfHeart, float alpha) {
        if (alpha <= 0.01F) {
            return;
        }

        drawRainPixelPreview(graphics, heartX, heartY, centerX, topY, halfHeart, -2492417, alpha * 0.94F);
        drawRainPixelPreview(graphics, heartX, heartY, centerX - 1, topY + 1, halfHeart, -10240789, alpha * 0.72F);
        drawRainPixelPreview(graphics, heartX, heartY, centerX, topY + 1, halfHeart, -4329729, alpha * 0.92F);
        drawRainPixelPreview(graphics, heartX, heartY, centerX - 1, topY + 2, halfHeart, -12673320, alpha * 0.64F);
        drawRainPixelPreview(graphics, heartX, heartY, centerX, topY + 2, halfHeart, -9123345, alpha * 0.80F);
        drawRainPixelPreview(graphics, heartX, heartY, centerX, topY + 1, halfHeart, -1, alpha * 0.34F);
    }

    /**
     * Skips faint pixels, pixels on the missing half of a half heart, and pixels outside the rain
     * mask, then draws one tinted pixel.
     */
    private void drawRainPixelPreview(GuiGraphics graphics, int heartX, int heartY, int localX, int localY, boolean halfHeart, int rgb, float alpha) {
        if (alpha <= 0.01F) {
            return;
        }

        if (halfHeart && localX > 4) {
            return;
        }

        if (!PreviewPixelMath.isInsideRainHeart(localX, localY)) {
            return;
        }

        PreviewPixelMath.px(graphics, heartX + localX, heartY + localY, ConfigScreenDrawing.applyAlpha(rgb, alpha));
    }

    /**
     * Runs the poison bubble preview: bubbles come in random bursts of one to three, each playing
     * the strip animation over a heart, and the whole system resets when inactive.
     */
    private void updateAndRenderPoisonBubblePreview(GuiGraphics graphics, int heartsX, int heartsY, boolean active, boolean animatedHalfIsFull, float animatedHalfAlpha) {
        long now = Util.getMillis();

        if (!active) {
            resetPreviewBubbleSystem();
            return;
        }

        if (!previewBubbleSystemActive) {
            previewBubbleSystemActive = true;
            previewPoisonBubbles.clear();
            // The first burst has one to three bubbles and starts 250 to 850 ms after activation.
            previewBubbleSequenceRemaining = 1 + previewBubbleRandom.nextInt(PREVIEW_BUBBLE_MAX_ACTIVE);
            nextPreviewBubbleAtMs = now + randomPreviewDelay(250, 850);
        }

        // Finished bubbles are removed before spawning, which frees their slots.
        previewPoisonBubbles.removeIf(bubble -> bubble.frameAt(now) > PREVIEW_BUBBLE_LAST_FRAME);

        if (now >= nextPreviewBubbleAtMs && previewPoisonBubbles.size() < PREVIEW_BUBBLE_MAX_ACTIVE) {
            int slot = choosePreviewBubbleSlot();
            if (slot >= 0) {
                previewPoisonBubbles.add(new PreviewPoisonBubble(slot, now, previewBubbleRandom.nextInt(3)));
                // The burst counter only drops when a bubble actually spawned. If no slot was
                // free, the next try is still scheduled.
                previewBubbleSequenceRemaining--;
            }

            // Within a burst, bubbles come 350 to 1050 ms apart. After a burst ends, a new one is
            // drawn for 2.2 to 5.2 s later.
            if (previewBubbleSequenceRemaining > 0) {
                nextPreviewBubbleAtMs = now + randomPreviewDelay(350, 1050);
            } else {
                previewBubbleSequenceRemaining = 1 + previewBubbleRandom.nextInt(PREVIEW_BUBBLE_MAX_ACTIVE);
                nextPreviewBubbleAtMs = now + randomPreviewDelay(2200, 5200);
            }
        }

        for (PreviewPoisonBubble bubble : previewPoisonBubbles) {
            int frame = bubble.frameAt(now);
            if (frame < PREVIEW_BUBBLE_FIRST_FRAME || frame > PREVIEW_BUBBLE_LAST_FRAME) {
                continue;
            }

            boolean halfHeart = bubble.heartIndex == 5 && !animatedHalfIsFull;
            // On a half heart only the left 5 px of the 9 px cell are drawn, matching the half
            // sprite.
            int visibleWidth = halfHeart ? 5 : PREVIEW_BUBBLE_SCALE;
            // The bubble on the animated sixth heart follows that heart's fade.
            float alpha = bubble.heartIndex == 5 && animatedHalfIsFull ? animatedHalfAlpha : 1.0F;
            graphics.setColor(1.0F, 1.0F, 1.0F, alpha);
            // The texture u selects the frame column and v selects one of the three trajectory
            // rows.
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
        graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Picks a free heart slot among six, preferring slots at least two hearts from every bubble.
     * Example: with one bubble on slot 2, the choices are 0, 4 and 5; with bubbles on 1 and 4, no
     * slot is far enough, so any free slot is used.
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

    /**
     * Both bounds are inclusive.
     */
    private long randomPreviewDelay(int minInclusive, int maxInclusive) {
        return minInclusive + previewBubbleRandom.nextInt(maxInclusive - minInclusive + 1);
    }

    /**
     * Clears the bubbles and marks the system inactive, so the next active frame starts a fresh
     * burst.
     */
    private void resetPreviewBubbleSystem() {
        previewPoisonBubbles.clear();
        nextPreviewBubbleAtMs = -1L;
        previewBubbleSequenceRemaining = 0;
        previewBubbleSystemActive = false;
    }

    /**
     * Scaled width, rounded to whole pixels.
     */
    private int scaledTextWidth(String text, float scale) {
        return Math.round(font.width(text) * scale);
    }

    private int uiTextWidth(String text) {
        return scaledTextWidth(text, UI_TEXT_SCALE);
    }

    private void drawUiString(GuiGraphics graphics, String text, int x, int y, int color, boolean shadow) {
        drawScaledString(graphics, text, x, y, color, shadow, UI_TEXT_SCALE);
    }

    /**
     * Translates before scaling, so text scales about its top-left corner and stays at the given
     * position.
     */
    private void drawScaledString(GuiGraphics graphics, String text, int x, int y, int color, boolean shadow, float scale) {
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.drawString(font, text, 0, 0, color, shadow);
        graphics.pose().popPose();
    }

    private void drawUiCenteredString(GuiGraphics graphics, String text, int centerX, int y, int color) {
        drawScaledCenteredString(graphics, text, centerX, y, color, UI_TEXT_SCALE);
    }

    private void drawScaledCenteredString(GuiGraphics graphics, String text, int centerX, int y, int color, float scale) {
        graphics.pose().pushPose();
        graphics.pose().translate(centerX, y, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        // Centering uses the unscaled font width inside the scaled pose, so any scale stays
        // centered.
        graphics.drawString(font, text, -font.width(text) / 2, 0, color, false);
        graphics.pose().popPose();
    }

    /**
     * Returns the left edge of a card's control, which renderSettings uses to stop the text. These
     * offsets must match renderControl.
     */
    private int controlLeft(Setting setting) {
        if (setting.kind == Kind.INFO) {
            int widestStatus = Math.max(uiTextWidth(tr("Installed")), uiTextWidth(tr("Not installed")));
            // The widest badge text plus 16 px of padding and the 22 px right margin.
            return contentRight - widestStatus - 38;
        }
        if (setting.kind == Kind.BOOLEAN) {
            return contentRight - BOOLEAN_SWITCH_WIDTH - 22;
        }

        // The same width formula as the slider in renderControl.
        int fullSliderWidth = Math.min(152, Math.max(96, listWidth / 4));
        return contentRight - fullSliderWidth - 22;
    }

    /**
     * Wraps text and keeps at most maxLines lines, adding an ellipsis to the last line kept when
     * text was dropped.
     */
    private List<String> wrapToLines(String text, int maxWidth, int maxLines) {
        List<String> allLines = wrap(text, Math.max(8, maxWidth));
        if (allLines.size() <= maxLines) {
            return allLines;
        }

        List<String> result = new ArrayList<>(allLines.subList(0, maxLines));
        String last = result.get(maxLines - 1);
        result.set(maxLines - 1, trimToWidth(last + "...", maxWidth));
        return result;
    }

    private String trimToWidth(String text, int maxWidth) {
        return trimToWidth(text, maxWidth, UI_TEXT_SCALE);
    }

    /**
     * Returns the text unchanged if it fits. Otherwise it cuts it to the width minus the ellipsis
     * width, measured in unscaled font units, and appends the ellipsis.
     */
    private String trimToWidth(String text, int maxWidth, float scale) {
        if (scaledTextWidth(text, scale) <= maxWidth) {
            return text;
        }
        String ellipsis = "...";
        // Dividing by the scale turns the limit into unscaled units; the 0.01 floor guards against
        // a zero scale.
        int logicalMaxWidth = Math.max(0, Math.round(maxWidth / Math.max(0.01F, scale)));
        int target = Math.max(0, logicalMaxWidth - font.width(ellipsis));
        return font.plainSubstrByWidth(text, target) + ellipsis;
    }

    /**
     * Splits text with the font's word wrapping and rebuilds each line as a plain string from its
     * code points, dropping style. The result is a mutable list.
     */
    private List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        int logicalMaxWidth = Math.max(8, Math.round(maxWidth / UI_TEXT_SCALE));
        for (FormattedCharSequence sequence : font.split(Component.literal(text), logicalMaxWidth)) {
            StringBuilder builder = new StringBuilder();
            sequence.accept((index, style, codePoint) -> {
                builder.appendCodePoint(codePoint);
                return true;
            });
            lines.add(builder.toString());
        }
        return lines;
    }

    /**
     * Builds a settings count. Other languages append the singular or plural English word; for a
     * ru_ language code the ending follows the mod-10 and mod-100 rule.
     */
    private String settingsCountText(int count) {
        if (!useRussian()) {
            return count + tr(count == 1 ? " setting" : " settings");
        }

        int mod10 = Math.floorMod(count, 10);
        int mod100 = Math.floorMod(count, 100);
        String ending;

        // Example: 1 and 21 take the first ending; 2 to 4 and 22 to 24 take the second; 11 to 14,
        // 5 and 0 take the third.
        if (mod10 == 1 && mod100 != 11) {
            ending = " настройка";
        } else if (mod10 >= 2 && mod10 <= 4 && (mod100 < 12 || mod100 > 14)) {
            ending = " настройки";
        } else {
            ending = " настроек";
        }

        return count + ending;
    }

    /**
     * True when the selected language code starts with ru_, compared in lowercase with the root
     * locale.
     */
    private boolean useRussian() {
        if (minecraft == null || minecraft.getLanguageManager() == null) return false;
        String languageCode = minecraft.getLanguageManager().getSelected();
        return languageCode != null && languageCode.toLowerCase(Locale.ROOT).startsWith("ru_");
    }

    /**
     * Every label in this screen is an English key passed through here; the returned text depends
     * on the selected language.
     */
    private String tr(String english) {
        return useRussian() ? ConfigScreenTranslations.russian(english) : ConfigScreenTranslations.localized(english);
    }

    /**
     * Declares every editable setting: id, category, English title and description, config value,
     * default, and range, step and decimals for sliders. The order here is the display order.
     */
    private static List<Setting> createSettings() {
        List<Setting> list = new ArrayList<>();
        // dependsOn ties the following sliders to this switch: they dim, ignore input and show a
        // "Requires" line until it is on.
        list.add(Setting.bool("replaceHalfHeart", Category.HEART_ANIMATION, "Animated half heart", "Replace the vanilla half heart with a full heart that smoothly changes opacity.", Config.REPLACE_HALF_HEART, true));
        list.add(Setting.decimal("animationSpeed", Category.HEART_ANIMATION, "Animation speed", "Controls how quickly the animated half heart pulses.", Config.ANIMATION_SPEED, 3.0, 1.0, 40.0, 0.1, 1).dependsOn("replaceHalfHeart"));
        // A value of 0 turns off the preview's frame snapping in renderPreviewHearts.
        list.add(Setting.integer("animationFPS", Category.HEART_ANIMATION, "Animation FPS", "Limits the animation frame rate. Zero keeps the animation fully smooth.", Config.ANIMATION_FPS, 0, 0, 240, 1).dependsOn("replaceHalfHeart"));
        list.add(Setting.decimal("minAlpha", Category.HEART_ANIMATION, "Minimum opacity", "Lowest opacity reached by the animated heart.", Config.MIN_ALPHA, 0.3, 0.0, 1.0, 0.01, 2).dependsOn("replaceHalfHeart"));
        list.add(Setting.decimal("maxAlpha", Category.HEART_ANIMATION, "Maximum opacity", "Highest opacity reached by the animated heart.", Config.MAX_ALPHA, 1.0, 0.0, 1.0, 0.01, 2).dependsOn("replaceHalfHeart"));
        // Health thresholds use half-point steps.
        list.add(Setting.decimal("blinkFromHealth", Category.HEART_ANIMATION, "Health threshold", "The animated heart appears only at or below this amount of health.", Config.BLINK_FROM_HEALTH, 20.0, 0.5, 20.0, 0.5, 1).dependsOn("replaceHalfHeart"));

        // The water opacity scales drawWaterPreview.
        list.add(Setting.bool("underwaterHeartFill", Category.ENVIRONMENT, "Underwater heart fill", "Fill the lower part of hearts with water while underwater.", Config.UNDERWATER_HEART_FILL, true));
        list.add(Setting.decimal("underwaterHeartFillAlpha", Category.ENVIRONMENT, "Water opacity", "Opacity of the water inside hearts.", Config.UNDERWATER_HEART_FILL_ALPHA, 0.88, 0.0, 1.0, 0.01, 2).dependsOn("underwaterHeartFill"));

        list.add(Setting.bool("rainHeartDrops", Category.RAIN_EFFECTS, "Rain droplets", "Show animated droplets moving across filled hearts while directly exposed to rain.", Config.RAIN_HEART_DROPS, true));
        list.add(Setting.decimal("rainHeartDropsAlpha", Category.RAIN_EFFECTS, "Droplet opacity", "Opacity of rain droplets on the heart HUD.", Config.RAIN_HEART_DROPS_ALPHA, 0.82, 0.0, 1.0, 0.01, 2).dependsOn("rainHeartDrops"));
        list.add(Setting.decimal("rainHeartDropsSpeed", Category.RAIN_EFFECTS, "Droplet speed", "Movement speed of the rain droplets.", Config.RAIN_HEART_DROPS_SPEED, 0.85, 0.2, 3.0, 0.05, 2).dependsOn("rainHeartDrops"));
        // The 40..300 range matches the clamp in getPreviewRainIntervalTicks.
        list.add(Setting.integer("rainHeartDropsInterval", Category.RAIN_EFFECTS, "Droplet frequency", "Delay between random droplets. Lower values make droplets appear more often; twenty ticks equal one second.", Config.RAIN_HEART_DROPS_INTERVAL, 90, 40, 300, 1).dependsOn("rainHeartDrops"));

        list.add(Setting.bool("fireHearts", Category.FIRE_HEARTS, "Fire hearts", "Show animated flames on hearts while the player is burning.", Config.FIRE_HEARTS, true));
        // The value is ticks per flame frame, so smaller numbers animate faster, as
        // getPreviewFireFrame shows.
        list.add(Setting.integer("fireHeartAnimationSpeed", Category.FIRE_HEARTS, "Fire animation speed", "Delay between flame frames in ticks. Lower values animate faster.", Config.FIRE_HEART_ANIMATION_SPEED, 4, 1, 40, 1).dependsOn("fireHearts"));
        list.add(Setting.decimal("fireHeartMinAlpha", Category.FIRE_HEARTS, "Minimum fire opacity", "Keeps the flame visible while the animated heart fades.", Config.FIRE_HEART_MIN_ALPHA, 0.3, 0.0, 1.0, 0.01, 2).dependsOn("fireHearts"));
        list.add(Setting.bool("fireHeartTop", Category.FIRE_HEARTS, "Flame above heart", "Draw the upper flame above the heart icon.", Config.FIRE_HEART_TOP, true).dependsOn("fireHearts"));
        list.add(Setting.bool("fireHeartInside", Category.FIRE_HEARTS, "Flame inside heart", "Draw the flame pixels inside the heart icon.", Config.FIRE_HEART_INSIDE, true).dependsOn("fireHearts"));
        // getPreviewFireFrame and fireAllowedForPreview read these per-style switches to decide
        // whether fire shows on each tab.
        list.add(Setting.bool("fireHeartOnNormal", Category.FIRE_HEARTS, "Normal hearts", "Allow fire on normal red hearts.", Config.FIRE_HEART_ON_NORMAL, true).dependsOn("fireHearts"));
        list.add(Setting.bool("fireHeartOnPoison", Category.FIRE_HEARTS, "Poison hearts", "Allow fire on poisoned green hearts.", Config.FIRE_HEART_ON_POISON, true).dependsOn("fireHearts"));
        list.add(Setting.bool("fireHeartOnRegeneration", Category.FIRE_HEARTS, "Regeneration hearts", "Allow red-pink fire while Regeneration is active.", Config.FIRE_HEART_ON_REGENERATION, true).dependsOn("fireHearts"));
        list.add(Setting.bool("fireHeartOnWither", Category.FIRE_HEARTS, "Wither hearts", "Allow fire on withered hearts.", Config.FIRE_HEART_ON_WITHER, true).dependsOn("fireHearts"));
        list.add(Setting.bool("fireHeartOnFrozen", Category.FIRE_HEARTS, "Frozen hearts", "Allow fire on frozen hearts.", Config.FIRE_HEART_ON_FROZEN, true).dependsOn("fireHearts"));
        list.add(Setting.bool("fireHeartOnAbsorption", Category.FIRE_HEARTS, "Absorption hearts", "Allow fire on golden absorption hearts.", Config.FIRE_HEART_ON_ABSORPTION, true).dependsOn("fireHearts"));
        list.add(Setting.bool("fireHeartOnModdedEffects", Category.FIRE_HEARTS, "Modded effect hearts", "Allow fire while a modded status effect is active.", Config.FIRE_HEART_ON_MODDED_EFFECTS, true).dependsOn("fireHearts"));

        // The frozen settings appear under the heart-animation Frozen tab through the frozenHeart
        // id prefix.
        list.add(Setting.bool("frozenHeartGradual", Category.HEART_ANIMATION, "Gradual frozen hearts", "Fade the vanilla frozen-heart layer in and out as the freeze meter changes.", Config.FROZEN_HEART_GRADUAL, true));
        list.add(Setting.decimal("frozenHeartFreezeSpeed", Category.HEART_ANIMATION, "Freezing speed", "Controls how quickly frost becomes visible. 1.0 follows Minecraft's freeze progress exactly.", Config.FROZEN_HEART_FREEZE_SPEED, 1.0, 0.25, 3.0, 0.05, 2).dependsOn("frozenHeartGradual"));
        list.add(Setting.decimal("frozenHeartThawSpeed", Category.HEART_ANIMATION, "Thawing speed", "Controls how quickly frost disappears while warming up. 1.0 follows Minecraft's thaw progress exactly.", Config.FROZEN_HEART_THAW_SPEED, 1.0, 0.25, 3.0, 0.05, 2).dependsOn("frozenHeartGradual"));
        // The frozen overlay opacity has no dependency, so it stays editable when gradual freezing
        // is off.
        list.add(Setting.decimal("frozenHeartMaxAlpha", Category.HEART_ANIMATION, "Frozen overlay opacity", "Maximum opacity of the frozen-heart layer at full freeze.", Config.FROZEN_HEART_MAX_ALPHA, 1.0, 0.0, 1.0, 0.01, 2));
        list.add(Setting.bool("poisonBubbles", Category.HEART_ANIMATION, "Poison bubbles", "Show bubbles rising from health hearts while poisoned.", Config.POISON_BUBBLES, true));
        // These five share the title "Colored fire"; each fire tab lists only the one for its
        // style, so the lists never show two of them together.
        list.add(Setting.bool("poisonColoredFire", Category.FIRE_HEARTS, "Colored fire", "Use green fire on poisoned hearts. Disable this to keep the normal red-orange flame.", Config.POISON_COLORED_FIRE, true));
        list.add(Setting.bool("regenerationColoredFire", Category.FIRE_HEARTS, "Colored fire", "Use red-pink fire while Regeneration is active. Disable this to keep the normal red-orange flame.", Config.REGENERATION_COLORED_FIRE, true));
        list.add(Setting.bool("witherColoredFire", Category.FIRE_HEARTS, "Colored fire", "Use black fire on withered hearts. Disable this to keep the normal red-orange flame.", Config.WITHER_COLORED_FIRE, true));
        list.add(Setting.bool("frozenColoredFire", Category.FIRE_HEARTS, "Colored fire", "Use icy-blue fire on frozen hearts. Disable this to keep the normal red-orange flame.", Config.FROZEN_COLORED_FIRE, true));
        list.add(Setting.bool("absorptionColoredFire", Category.FIRE_HEARTS, "Colored fire", "Use golden fire on absorption hearts. Disable this to keep the normal red-orange flame.", Config.ABSORPTION_COLORED_FIRE, true));
        list.add(Setting.bool("customRegenerationEffect", Category.HEART_ANIMATION, "Regeneration wave", "Enable the custom regeneration shine and heart bounce.", Config.CUSTOM_REGENERATION_EFFECT, true));

        // The absorption appearance settings feed pushAbsorptionAppearancePreview and
        // getAbsorptionAppearancePreviewProgress.
        list.add(Setting.bool("absorptionAppearAnimation", Category.HEALTH_FEEDBACK, "Absorption appearance", "Fade newly gained absorption hearts in instead of showing them instantly.", Config.ABSORPTION_APPEAR_ANIMATION, true));
        list.add(Setting.decimal("absorptionAppearDuration", Category.HEALTH_FEEDBACK, "Absorption fade duration", "Duration of one absorption-heart fade in ticks.", Config.ABSORPTION_APPEAR_DURATION, 10.0, 1.0, 60.0, 0.25, 2).dependsOn("absorptionAppearAnimation"));
        list.add(Setting.decimal("absorptionAppearStagger", Category.HEALTH_FEEDBACK, "Absorption stagger", "Delay between several absorption hearts gained at the same time.", Config.ABSORPTION_APPEAR_STAGGER, 1.25, 0.0, 10.0, 0.05, 2).dependsOn("absorptionAppearAnimation"));
        list.add(Setting.decimal("absorptionAppearStartScale", Category.HEALTH_FEEDBACK, "Absorption start size", "Initial size of newly appearing absorption hearts.", Config.ABSORPTION_APPEAR_START_SCALE, 0.62, 0.2, 1.0, 0.01, 2).dependsOn("absorptionAppearAnimation"));
        list.add(Setting.decimal("absorptionAppearPopStrength", Category.HEALTH_FEEDBACK, "Absorption pop strength", "How strongly absorption hearts bounce while appearing.", Config.ABSORPTION_APPEAR_POP_STRENGTH, 0.16, 0.0, 0.4, 0.01, 2).dependsOn("absorptionAppearAnimation"));
        list.add(Setting.decimal("absorptionAppearRiseDistance", Category.HEALTH_FEEDBACK, "Absorption rise distance", "How far absorption hearts rise into place while appearing.", Config.ABSORPTION_APPEAR_RISE_DISTANCE, 3.0, 0.0, 8.0, 0.25, 2).dependsOn("absorptionAppearAnimation"));

        // The solar shine settings live under heart animation and show on its Absorption tab.
        list.add(Setting.bool("absorptionSolarGradient", Category.HEART_ANIMATION, "Absorption solar shine", "Enable the slow moving shine across absorption hearts.", Config.ABSORPTION_SOLAR_GRADIENT, true));
        list.add(Setting.decimal("absorptionSolarGradientSpeed", Category.HEART_ANIMATION, "Solar shine speed", "Movement speed of the absorption-heart shine.", Config.ABSORPTION_SOLAR_GRADIENT_SPEED, 2.45, 0.05, 5.0, 0.05, 2).dependsOn("absorptionSolarGradient"));
        list.add(Setting.decimal("absorptionSolarGradientStrength", Category.HEART_ANIMATION, "Solar shine strength", "Brightness of the absorption-heart shine.", Config.ABSORPTION_SOLAR_GRADIENT_STRENGTH, 1.0, 0.0, 1.0, 0.01, 2).dependsOn("absorptionSolarGradient"));

        // Both heartbeat switches drive getHealthFeedbackPreviewScale and are listed together on
        // the Pulse tab.
        list.add(Setting.bool("lowHealthPulse", Category.HEALTH_FEEDBACK, "Low-health pulse", "Pulse the remaining hearts at four health points or lower.", Config.LOW_HEALTH_PULSE, true));
        list.add(Setting.bool("dangerHeartbeat", Category.HEALTH_FEEDBACK, "Danger heartbeat", "Make the last filled heart beat faster at low health when a hostile mob is nearby.", Config.DANGER_HEARTBEAT, true));
        list.add(Setting.bool("damageHeartCrack", Category.HEALTH_FEEDBACK, "Damage crack", "Animate a crack that quickly grows across the damaged heart and fades away.", Config.DAMAGE_HEART_CRACK, false));
        list.add(Setting.bool("totemHeartRebuild", Category.HEALTH_FEEDBACK, "Totem heart rebuild", "After using a Totem of Undying, golden particles gather back into the surviving health and absorption hearts.", Config.TOTEM_HEART_REBUILD, true));
        list.add(Setting.decimal("totemHeartRebuildDuration", Category.HEALTH_FEEDBACK, "Totem rebuild duration", "Duration of one heart rebuild in ticks. Twenty ticks equal one second.", Config.TOTEM_HEART_REBUILD_DURATION, 24.0, 8.0, 80.0, 0.5, 1).dependsOn("totemHeartRebuild"));
        list.add(Setting.decimal("totemHeartRebuildStagger", Category.HEALTH_FEEDBACK, "Totem heart stagger", "Delay between hearts during the totem rebuild animation.", Config.TOTEM_HEART_REBUILD_STAGGER, 1.25, 0.0, 8.0, 0.05, 2).dependsOn("totemHeartRebuild"));
        list.add(Setting.integer("totemHeartRebuildParticles", Category.HEALTH_FEEDBACK, "Particles per heart", "Number of golden particles used to rebuild each visible heart.", Config.TOTEM_HEART_REBUILD_PARTICLES, 7, 2, 18, 1).dependsOn("totemHeartRebuild"));
        list.add(Setting.decimal("totemHeartRebuildSpread", Category.HEALTH_FEEDBACK, "Totem particle spread", "Starting spread of the golden particles around each heart, in HUD pixels.", Config.TOTEM_HEART_REBUILD_SPREAD, 14.0, 5.0, 36.0, 0.5, 1).dependsOn("totemHeartRebuild"));
        // The combo glow settings all carry the noDamageCombo prefix that matchesHealthFeedbackTab
        // uses.
        list.add(Setting.bool("noDamageComboGlow", Category.HEALTH_FEEDBACK, "No-damage combo glow", "Give filled hearts a noticeable golden glow after enough hits or kills without taking damage.", Config.NO_DAMAGE_COMBO_GLOW, true));
        list.add(Setting.integer("noDamageComboKills", Category.HEALTH_FEEDBACK, "Kills required", "Number of kills without taking damage required to activate the glow. Zero disables the kill trigger.", Config.NO_DAMAGE_COMBO_KILLS, 5, 0, 50, 1).dependsOn("noDamageComboGlow"));
        list.add(Setting.integer("noDamageComboHits", Category.HEALTH_FEEDBACK, "Hits required", "Number of attacks on living targets without taking damage required to activate the glow. Zero disables the hit trigger.", Config.NO_DAMAGE_COMBO_HITS, 15, 0, 100, 1).dependsOn("noDamageComboGlow"));
        list.add(Setting.decimal("noDamageComboGlowStrength", Category.HEALTH_FEEDBACK, "Combo glow brightness", "Brightness of the golden combo glow. The default value is clearly visible without recoloring the hearts.", Config.NO_DAMAGE_COMBO_GLOW_STRENGTH, 0.42, 0.0, 1.0, 0.01, 2).dependsOn("noDamageComboGlow"));
        list.add(Setting.decimal("noDamageComboPulseSpeed", Category.HEALTH_FEEDBACK, "Combo glow pulse speed", "Speed of the slow breathing motion in the golden glow. Zero keeps the glow steady.", Config.NO_DAMAGE_COMBO_PULSE_SPEED, 0.70, 0.0, 4.0, 0.05, 2).dependsOn("noDamageComboGlow"));
        list.add(Setting.decimal("noDamageComboFadeDuration", Category.HEALTH_FEEDBACK, "Combo glow fade duration", "Time in ticks used to fade the combo glow in and out after activation or damage.", Config.NO_DAMAGE_COMBO_FADE_DURATION, 12.0, 1.0, 80.0, 0.5, 1).dependsOn("noDamageComboGlow"));
        // The reveal speed divides the stagger and fade in renderRespawnHudPreview.
        list.add(Setting.bool("respawnHeartReveal", Category.HEALTH_FEEDBACK, "Respawn HUD reveal", "Reveal health hearts one after another after respawning.", Config.RESPAWN_HEART_REVEAL, true));
        list.add(Setting.decimal("respawnHeartRevealSpeed", Category.HEALTH_FEEDBACK, "Respawn reveal speed", "Speed of the sequential heart reveal after respawning. Higher values are faster.", Config.RESPAWN_HEART_REVEAL_SPEED, 3.0, 0.5, 10.0, 0.1, 1).dependsOn("respawnHeartReveal"));
        list.add(Setting.bool("gameModeHeartTransition", Category.HEALTH_FEEDBACK, "Game mode HUD transition", "Dissolve hearts when entering creative mode and rebuild them when returning to survival.", Config.GAME_MODE_HEART_TRANSITION, true));
        list.add(Setting.decimal("gameModeHeartTransitionSpeed", Category.HEALTH_FEEDBACK, "Game mode transition speed", "Speed of the heart HUD transition when changing game mode. Higher values are faster.", Config.GAME_MODE_HEART_TRANSITION_SPEED, 2.5, 0.5, 10.0, 0.1, 1).dependsOn("gameModeHeartTransition"));
        // The full-health shine duration is in ticks; the preview converts it at 50 ms per tick.
        list.add(Setting.bool("fullHealthShine", Category.HEALTH_FEEDBACK, "Full-health shine", "Play one shine across the row when health becomes full.", Config.FULL_HEALTH_SHINE, true));
        list.add(Setting.integer("fullHealthShineDuration", Category.HEALTH_FEEDBACK, "Health shine duration", "Duration of the full-health shine in ticks.", Config.FULL_HEALTH_SHINE_DURATION, 42, 12, 120, 1).dependsOn("fullHealthShine"));
        list.add(Setting.decimal("fullHealthShineStrength", Category.HEALTH_FEEDBACK, "Health shine strength", "Brightness of the full-health shine.", Config.FULL_HEALTH_SHINE_STRENGTH, 0.82, 0.0, 1.0, 0.01, 2).dependsOn("fullHealthShine"));

        // Armor settings are split into the two armor sections by the fullArmorShine and
        // armorShift prefixes.
        list.add(Setting.bool("fullArmorShine", Category.ARMOR_EFFECTS, "Full-armor shine", "Play a silver shine after a complete four-piece armor set is equipped.", Config.FULL_ARMOR_SHINE, true));
        list.add(Setting.integer("fullArmorShineDuration", Category.ARMOR_EFFECTS, "Armor shine duration", "Duration of the silver armor shine in ticks.", Config.FULL_ARMOR_SHINE_DURATION, 38, 16, 120, 1).dependsOn("fullArmorShine"));
        list.add(Setting.decimal("fullArmorShineStrength", Category.ARMOR_EFFECTS, "Armor shine strength", "Brightness of the silver shine across armor icons.", Config.FULL_ARMOR_SHINE_STRENGTH, 0.90, 0.0, 1.0, 0.01, 2).dependsOn("fullArmorShine"));
        list.add(Setting.bool("armorShiftAnimation", Category.ARMOR_EFFECTS, "Smooth armor shift", "Smoothly move the armor bar when absorption changes the heart HUD height", Config.ARMOR_SHIFT_ANIMATION, true));
        list.add(Setting.decimal("armorShiftSpeed", Category.ARMOR_EFFECTS, "Armor shift speed", "Controls how quickly the armor bar moves between heart rows", Config.ARMOR_SHIFT_SPEED, 1.0, 0.25, 4.0, 0.05, 2).dependsOn("armorShiftAnimation"));
        // The interval and minimum level are shown in the experience preview's hint text.
        list.add(Setting.bool("xpLevelWave", Category.EXPERIENCE_EFFECTS, "Experience level wave", "Play a moving wave across the experience bar when a configured level milestone is reached.", Config.XP_LEVEL_WAVE, true));
        list.add(Setting.integer("xpWaveLevelInterval", Category.EXPERIENCE_EFFECTS, "Level interval", "Play the wave every N levels. The default value of five triggers at levels 5, 10, 15, 20, and so on.", Config.XP_WAVE_LEVEL_INTERVAL, 5, 1, 100, 1).dependsOn("xpLevelWave"));
        list.add(Setting.integer("xpWaveMinimumLevel", Category.EXPERIENCE_EFFECTS, "Minimum trigger level", "Do not play the wave before this level. The reached level must also match the selected interval.", Config.XP_WAVE_MINIMUM_LEVEL, 5, 0, 10000, 1).dependsOn("xpLevelWave"));
        list.add(Setting.decimal("xpWaveSpeed", Category.EXPERIENCE_EFFECTS, "Wave speed", "Movement speed of the experience wave. One keeps the original speed; higher values are faster.", Config.XP_WAVE_SPEED, 1.0, 0.25, 4.0, 0.05, 2).dependsOn("xpLevelWave"));
        list.add(Setting.decimal("xpWaveStrength", Category.EXPERIENCE_EFFECTS, "Wave brightness", "Brightness and opacity of the experience wave.", Config.XP_WAVE_STRENGTH, 1.0, 0.0, 1.5, 0.01, 2).dependsOn("xpLevelWave"));
        list.add(Setting.integer("xpWaveTrailLength", Category.EXPERIENCE_EFFECTS, "Trail length", "Length of the green trail behind the bright wave head, in GUI pixels.", Config.XP_WAVE_TRAIL_LENGTH, 42, 8, 182, 1).dependsOn("xpLevelWave"));
        return list;
    }

    /**
     * Preview tabs. title becomes the settings heading and shortTitle the tab label. fullU and
     * halfU are legacy offsets that previewHeartSprite turns into vanilla sprites; the
     * regeneration and health styles reuse the normal heart's offsets.
     */
    private enum PreviewStyle {
        NORMAL("Normal hearts", "Normal", 52, 61),
        POISON("Poison hearts", "Poison", 88, 97),
        REGENERATION("Regeneration hearts", "Regen", 52, 61),
        WITHER("Wither hearts", "Wither", 124, 133),
        FROZEN("Frozen hearts", "Frozen", 178, 187),
        ABSORPTION("Absorption hearts", "Absorb", 160, 169),
        HEALTH_PULSE("Low-health pulse", "Pulse", 52, 61),
        HEALTH_DAMAGE("Damage crack", "Damage", 52, 61),
        HEALTH_FULL("Full-health shine", "Full HP", 52, 61),
        HEALTH_GAME_MODE("Game mode transition", "Game mode", 52, 61),
        HEALTH_RESPAWN("Respawn HUD", "Respawn", 52, 61),
        HEALTH_COMBO("No-damage combo", "Combo", 52, 61),
        HEALTH_TOTEM("Totem heart rebuild", "Totem", 52, 61);

        private final String title;
        private final String shortTitle;
        private final int fullU;
        private final int halfU;

        PreviewStyle(String title, String shortTitle, int fullU, int halfU) {
            this.title = title;
            this.shortTitle = shortTitle;
            this.fullU = fullU;
            this.halfU = halfU;
        }

        /**
         * The styles that belong only to the health-feedback category.
         */
        private boolean isHealthFeedbackPreview() {
            return this == HEALTH_PULSE
                    || this == HEALTH_DAMAGE
                    || this == HEALTH_FULL
                    || this == HEALTH_GAME_MODE
                    || this == HEALTH_RESPAWN
                    || this == HEALTH_COMBO
                    || this == HEALTH_TOTEM;
        }

        /**
         * Health-feedback tabs also include Absorption, which the heart-animation category shares.
         */
        private boolean isHealthFeedbackTab() {
            return this == ABSORPTION || isHealthFeedbackPreview();
        }

        /**
         * The effect styles that have their own heart or flame variant.
         */
        private boolean isStatusEffectTab() {
            return this == POISON
                    || this == REGENERATION
                    || this == WITHER
                    || this == FROZEN
                    || this == ABSORPTION;
        }
    }

    /**
     * One editable setting. All fields are fixed except dependsOn, which the builder sets after
     * construction.
     */
    private static final class Setting {
        private final String id;
        private final Category category;
        private final String title;
        private final String description;
        private final Kind kind;
        /**
         * The typed config value that read and write go through; null for INFO settings.
         */
        private final ModConfigSpec.ConfigValue<?> configValue;
        /**
         * The boxed default that resets write into the draft, of the same type as the factory
         * parameter.
         */
        private final Object defaultValue;
        /**
         * Slider range, snapping step and displayed decimal places. Booleans get a dummy 0..1
         * range with step 1.
         */
        private final double min;
        private final double max;
        private final double step;
        private final int decimals;
        /**
         * Id of the boolean setting that gates this one, or null when it is always enabled.
         */
        private String dependsOn;

        private Setting(
                String id,
                Category category,
                String title,
                String description,
                Kind kind,
                ModConfigSpec.ConfigValue<?> configValue,
                Object defaultValue,
                double min,
                double max,
                double step,
                int decimals
        ) {
            this.id = id;
            this.category = category;
            this.title = title;
            this.description = description;
            this.kind = kind;
            this.configValue = configValue;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            this.step = step;
            this.decimals = decimals;
        }

        private static Setting bool(
                String id,
                Category category,
                String title,
                String description,
                ModConfigSpec.BooleanValue configValue,
                boolean defaultValue
        ) {
            return new Setting(id, category, title, description, Kind.BOOLEAN, configValue, defaultValue, 0.0D, 1.0D, 1.0D, 0);
        }

        /**
         * Integer bounds and step are widened to double for the shared slider math. setSliderValue
         * rounds the result back to an Integer.
         */
        private static Setting integer(
                String id,
                Category category,
                String title,
                String description,
                ModConfigSpec.IntValue configValue,
                int defaultValue,
                int min,
                int max,
                int step
        ) {
            return new Setting(id, category, title, description, Kind.INTEGER, configValue, defaultValue, min, max, step, 0);
        }

        private static Setting decimal(
                String id,
                Category category,
                String title,
                String description,
                ModConfigSpec.DoubleValue configValue,
                double defaultValue,
                double min,
                double max,
                double step,
                int decimals
        ) {
            return new Setting(id, category, title, description, Kind.DECIMAL, configValue, defaultValue, min, max, step, decimals);
        }

        /**
         * INFO settings carry no config value. Their default holds the installed flag that the
         * badge shows.
         */
        private static Setting info(
                String id,
                Category category,
                String title,
                String description,
                boolean installed
        ) {
            return new Setting(id, category, title, description, Kind.INFO, null, installed, 0.0D, 1.0D, 1.0D, 0);
        }

        /**
         * Returns this so createSettings can chain the call onto a factory.
         */
        private Setting dependsOn(String id) {
            this.dependsOn = id;
            return this;
        }

        /**
         * INFO settings return their fixed flag; all others read the current config value.
         */
        private Object readCurrent() {
            if (this.kind == Kind.INFO) {
                return this.defaultValue;
            }
            return this.configValue.get();
        }

        /**
         * Writing through the raw type allows one call for every value type; the draft entry must
         * already have the type the config value holds.
         */
        private void write(Object value) {
            if (this.kind == Kind.INFO || this.configValue == null) {
                return;
            }
            @SuppressWarnings({"unchecked", "rawtypes"})
            ModConfigSpec.ConfigValue rawValue = this.configValue;
            rawValue.set(value);
        }

        /**
         * Formats the slider's value label. Example: an integer setting at 119.6 shows "120"; a
         * two-decimal setting at 0.3 shows "0.30". The root locale keeps a dot as the decimal
         * separator in every language.
         */
        private String formatValue(double value) {
            if (this.kind == Kind.INTEGER) {
                return Integer.toString((int) Math.round(value));
            }
            return String.format(Locale.ROOT, "%." + this.decimals + "f", value);
        }
    }
}
