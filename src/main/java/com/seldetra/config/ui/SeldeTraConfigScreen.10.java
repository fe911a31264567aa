package com.seldetra.config.ui;

import java.util.Locale;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.common.ModConfigSpec;

@OnlyIn(Dist.CLIENT)
public final class SeldeTraConfigScreen extends Screen {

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

    /**
     * heartIndex and centerX are fixed when the drop is created. Only its age changes over time.
     */
    private static final class PreviewRainDrop {
        private final int heartIndex;
        private final int centerX;
        private final long startTimeMs;

        private PreviewRainDrop(int heartIndex, int centerX, long startTimeMs) {
            this.heartIndex = heartIndex;
            this.centerX = centerX;
            this.startTimeMs = startTimeMs;
        }

        // Age in game ticks (50 ms each), never negative
        private float ageTicksAt(long nowMs) {
            // Example: 125 ms after the start gives 2.5 ticks.
            return Math.max(0L, nowMs - this.startTimeMs) / 50.0F;
        }
    }

    private static final class PreviewPoisonBubble {
        private final int heartIndex;
        private final long startTimeMs;
        private final int trajectoryRow;

        private PreviewPoisonBubble(int heartIndex, long startTimeMs, int trajectoryRow) {
            this.heartIndex = heartIndex;
            this.startTimeMs = startTimeMs;
            this.trajectoryRow = trajectoryRow;
        }

        // Frames start at 20 and advance 100 per second of elapsed time
        private int frameAt(long nowMs) {
            // Example: 250 ms after the start gives 20 + floor(0.25 * 100) = 45. A start time in
            // the future stays at frame 20.
            double elapsedSeconds = Math.max(0L, nowMs - this.startTimeMs) / 1000.0D;
            return 20 + (int) Math.floor(elapsedSeconds * 100.0D);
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

        Category(String title) {
            this.title = title;
        }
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

    /**
     * In every constant, halfU is exactly 9 above fullU. Health-feedback styles reuse NORMAL's
     * 52/61.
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
         * This lists every HEALTH_* constant by hand, so a new HEALTH_* style must be added here
         * too.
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
         * ABSORPTION belongs to both this group and isStatusEffectTab(), so the two tab groups
         * overlap.
         */
        private boolean isHealthFeedbackTab() {
            return this == ABSORPTION || isHealthFeedbackPreview();
        }

        /**
         * REGENERATION is the only style here that shares NORMAL's 52/61 values.
         */
        private boolean isStatusEffectTab() {
            return this == POISON
                    || this == REGENERATION
                    || this == WITHER
                    || this == FROZEN
                    || this == ABSORPTION;
        }
    }

    private enum Kind {
        BOOLEAN,
        INTEGER,
        DECIMAL,
        INFO
    }

    private static final class Setting {
        private final String id;
        private final Category category;
        private final String title;
        private final String description;
        private final Kind kind;
        private final ModConfigSpec.ConfigValue<?> configValue;
        private final Object defaultValue;
        private final double min;
        private final double max;
        private final double step;
        private final int decimals;
        /**
         * This is null when the setting depends on no other setting.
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
            // Booleans get the range 0 to 1 with step 1 and no decimals, so the numeric fields
            // always hold values.
            return new Setting(id, category, title, description, Kind.BOOLEAN, configValue, defaultValue, 0.0D, 1.0D, 1.0D, 0);
        }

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
            // The int bounds and step are widened to double. formatValue rounds them back for
            // display.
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

        private static Setting info(
                String id,
                Category category,
                String title,
                String description,
                boolean installed
        ) {
            // The installed flag is stored as the default value. The 0 to 1 range with step 1
            // matches bool().
            return new Setting(id, category, title, description, Kind.INFO, null, installed, 0.0D, 1.0D, 1.0D, 0);
        }

        /**
         * This mutates the setting and returns it so it can be chained. A later call replaces the
         * earlier id.
         */
        private Setting dependsOn(String id) {
            this.dependsOn = id;
            return this;
        }

        private Object readCurrent() {
            // INFO keeps its installed flag in defaultValue and has no configValue, so calling
            // get() here would throw.
            if (this.kind == Kind.INFO) {
                return this.defaultValue;
            }
            return this.configValue.get();
        }

        private void write(Object value) {
            // INFO settings have a null configValue, so writes to them are dropped silently.
            if (this.kind == Kind.INFO || this.configValue == null) {
                return;
            }
            // The raw type lets any Object reach set() without a compile-time check. Callers must
            // pass a Boolean, Integer or Double that matches the spec value's type.
            @SuppressWarnings({"unchecked", "rawtypes"})
            ModConfigSpec.ConfigValue rawValue = this.configValue;
            rawValue.set(value);
        }

        private String formatValue(double value) {
            if (this.kind == Kind.INTEGER) {
                // Math.round rounds half up before the int cast, so 2.5 shows as "3" and -2.5 as
                // "-2". Decimals are never shown for INTEGER settings.
                return Integer.toString((int) Math.round(value));
            }
            // Locale.ROOT keeps the decimal point as '.' whatever the player's locale is. For
            // example, decimals 2 and value 0.5 give "0.50".
            return String.format(Locale.ROOT, "%." + this.decimals + "f", value);
        }
    }
}
