/*
 * Declares every client-side option of the heart, armor and experience HUD effects as a typed
 * handle and builds them all into one ModConfigSpec. The static initializer fills the shared
 * BUILDER in a fixed order: it opens a section, defines that section's options with a comment, a
 * default and, for numbers, an allowed range, then closes the section. After all sections are
 * closed it calls build() to produce SPEC. Each handle's get() returns the value currently held
 * for its key, and save() writes the values back through the spec. Field declaration order does
 * not match section order, so a field's position in the list does not show which section it
 * belongs to.
 */
package com.seldetra.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {
    /**
     * Used only inside the static initializer. Anything defined on it after build() would not be
     * part of SPEC.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue REPLACE_HALF_HEART;
    /**
     * A double in 1.0–40.0 with a default of 3.0. Larger values make the blink faster.
     */
    public static final ModConfigSpec.DoubleValue ANIMATION_SPEED;
    /**
     * An IntValue in 0–240. Zero is both the lower bound and the default, and the option's own
     * comment reads zero as having no frame cap.
     */
    public static final ModConfigSpec.IntValue ANIMATION_FPS;
    /**
     * This and MAX_ALPHA are each checked against 0.0–1.0 on its own. Nothing in this spec
     * requires the minimum to stay at or below the maximum.
     */
    public static final ModConfigSpec.DoubleValue MIN_ALPHA;
    public static final ModConfigSpec.DoubleValue MAX_ALPHA;
    /**
     * Ranges from 0.5 to 20.0. The default is the top of the range, so with default settings any
     * health of 20.0 or less meets the condition in the option's comment.
     */
    public static final ModConfigSpec.DoubleValue BLINK_FROM_HEALTH;

    /**
     * Declared here with the status-effect options, but it is defined in the Compatibility
     * section. That section is the last one opened in the static initializer.
     */
    public static final ModConfigSpec.BooleanValue EFFECT_SUPPORT;
    public static final ModConfigSpec.BooleanValue POISON_BUBBLES;
    public static final ModConfigSpec.BooleanValue POISON_COLORED_FIRE;
    public static final ModConfigSpec.BooleanValue REGENERATION_COLORED_FIRE;
    public static final ModConfigSpec.BooleanValue WITHER_COLORED_FIRE;
    public static final ModConfigSpec.BooleanValue FROZEN_COLORED_FIRE;
    public static final ModConfigSpec.BooleanValue ABSORPTION_COLORED_FIRE;
    public static final ModConfigSpec.BooleanValue FROZEN_HEART_GRADUAL;
    public static final ModConfigSpec.DoubleValue FROZEN_HEART_FREEZE_SPEED;
    public static final ModConfigSpec.DoubleValue FROZEN_HEART_THAW_SPEED;
    public static final ModConfigSpec.DoubleValue FROZEN_HEART_MAX_ALPHA;
    public static final ModConfigSpec.BooleanValue UNDERWATER_HEART_FILL;
    public static final ModConfigSpec.DoubleValue UNDERWATER_HEART_FILL_ALPHA;
    public static final ModConfigSpec.BooleanValue RAIN_HEART_DROPS;
    public static final ModConfigSpec.DoubleValue RAIN_HEART_DROPS_ALPHA;
    public static final ModConfigSpec.DoubleValue RAIN_HEART_DROPS_SPEED;
    /**
     * An interval in ticks, 40–300. The default of 90 ticks is 4.5 seconds at the 20 ticks per
     * second named in the option's comment.
     */
    public static final ModConfigSpec.IntValue RAIN_HEART_DROPS_INTERVAL;
    public static final ModConfigSpec.BooleanValue FIRE_HEARTS;
    /**
     * Measured in ticks, so a lower number means a faster animation even though the name says
     * speed. The default is 4 and the range is 1–40.
     */
    public static final ModConfigSpec.IntValue FIRE_HEART_ANIMATION_SPEED;
    public static final ModConfigSpec.DoubleValue FIRE_HEART_MIN_ALPHA;

    public static final ModConfigSpec.BooleanValue FIRE_HEART_TOP;
    public static final ModConfigSpec.BooleanValue FIRE_HEART_INSIDE;
    public static final ModConfigSpec.BooleanValue FIRE_HEART_ON_NORMAL;
    public static final ModConfigSpec.BooleanValue FIRE_HEART_ON_POISON;
    public static final ModConfigSpec.BooleanValue FIRE_HEART_ON_REGENERATION;
    public static final ModConfigSpec.BooleanValue FIRE_HEART_ON_WITHER;
    public static final ModConfigSpec.BooleanValue FIRE_HEART_ON_FROZEN;
    public static final ModConfigSpec.BooleanValue FIRE_HEART_ON_ABSORPTION;
    public static final ModConfigSpec.BooleanValue FIRE_HEART_ON_MODDED_EFFECTS;
    public static final ModConfigSpec.BooleanValue ABSORPTION_APPEAR_ANIMATION;
    public static final ModConfigSpec.DoubleValue ABSORPTION_APPEAR_DURATION;
    public static final ModConfigSpec.DoubleValue ABSORPTION_APPEAR_STAGGER;
    public static final ModConfigSpec.DoubleValue ABSORPTION_APPEAR_START_SCALE;
    public static final ModConfigSpec.DoubleValue ABSORPTION_APPEAR_POP_STRENGTH;
    public static final ModConfigSpec.DoubleValue ABSORPTION_APPEAR_RISE_DISTANCE;
    public static final ModConfigSpec.BooleanValue ABSORPTION_SOLAR_GRADIENT;
    public static final ModConfigSpec.DoubleValue ABSORPTION_SOLAR_GRADIENT_SPEED;
    public static final ModConfigSpec.DoubleValue ABSORPTION_SOLAR_GRADIENT_STRENGTH;

    public static final ModConfigSpec.BooleanValue CUSTOM_REGENERATION_EFFECT;
    public static final ModConfigSpec.BooleanValue LOW_HEALTH_PULSE;
    public static final ModConfigSpec.BooleanValue DANGER_HEARTBEAT;
    public static final ModConfigSpec.BooleanValue DAMAGE_HEART_CRACK;
    public static final ModConfigSpec.BooleanValue TOTEM_HEART_REBUILD;
    public static final ModConfigSpec.DoubleValue TOTEM_HEART_REBUILD_DURATION;
    public static final ModConfigSpec.DoubleValue TOTEM_HEART_REBUILD_STAGGER;
    public static final ModConfigSpec.IntValue TOTEM_HEART_REBUILD_PARTICLES;
    public static final ModConfigSpec.DoubleValue TOTEM_HEART_REBUILD_SPREAD;
    public static final ModConfigSpec.BooleanValue RESPAWN_HEART_REVEAL;
    public static final ModConfigSpec.DoubleValue RESPAWN_HEART_REVEAL_SPEED;
    public static final ModConfigSpec.BooleanValue GAME_MODE_HEART_TRANSITION;
    public static final ModConfigSpec.DoubleValue GAME_MODE_HEART_TRANSITION_SPEED;
    public static final ModConfigSpec.BooleanValue FULL_HEALTH_SHINE;
    /**
     * An IntValue, while several other durations here, such as ABSORPTION_APPEAR_DURATION and
     * TOTEM_HEART_REBUILD_DURATION, are DoubleValue. Read each one with the matching numeric type.
     */
    public static final ModConfigSpec.IntValue FULL_HEALTH_SHINE_DURATION;
    public static final ModConfigSpec.DoubleValue FULL_HEALTH_SHINE_STRENGTH;
    public static final ModConfigSpec.BooleanValue NO_DAMAGE_COMBO_GLOW;

    public static final ModConfigSpec.IntValue NO_DAMAGE_COMBO_KILLS;
    public static final ModConfigSpec.IntValue NO_DAMAGE_COMBO_HITS;
    public static final ModConfigSpec.DoubleValue NO_DAMAGE_COMBO_GLOW_STRENGTH;
    public static final ModConfigSpec.DoubleValue NO_DAMAGE_COMBO_PULSE_SPEED;
    public static final ModConfigSpec.DoubleValue NO_DAMAGE_COMBO_FADE_DURATION;
    public static final ModConfigSpec.BooleanValue ARMOR_SHIFT_ANIMATION;

    public static final ModConfigSpec.DoubleValue ARMOR_SHIFT_SPEED;
    public static final ModConfigSpec.BooleanValue FULL_ARMOR_SHINE;
    public static final ModConfigSpec.IntValue FULL_ARMOR_SHINE_DURATION;
    public static final ModConfigSpec.DoubleValue FULL_ARMOR_SHINE_STRENGTH;
    public static final ModConfigSpec.BooleanValue XP_LEVEL_WAVE;
    public static final ModConfigSpec.IntValue XP_WAVE_LEVEL_INTERVAL;
    public static final ModConfigSpec.IntValue XP_WAVE_MINIMUM_LEVEL;
    public static final ModConfigSpec.DoubleValue XP_WAVE_SPEED;
    public static final ModConfigSpec.DoubleValue XP_WAVE_STRENGTH;
    public static final ModConfigSpec.IntValue XP_WAVE_TRAIL_LENGTH;

    /**
     * Assigned only by the build() call at the end of the static initializer, after every section
     * has been closed. It holds all options defined on BUILDER.
     */
    public static final ModConfigSpec SPEC;

    static {
        // Each push opens a nested section, and each one must be closed by a pop before build().
        // Keys end up nested, for example SeldeTra.HeartAnimation.replaceHalfHeart. Renaming
        // a section or a define key means a value saved under the old path is no longer read for
        // that option.
        BUILDER.push("SeldeTra");

        // Nested inside the outer SeldeTra section opened just above. The full key for each option
        // here is SeldeTra.HeartAnimation plus the define name.
        BUILDER.push("HeartAnimation");
        REPLACE_HALF_HEART = BUILDER.comment("Replace the vanilla half heart with a full animated heart.").define("replaceHalfHeart", true);
        ANIMATION_SPEED = BUILDER.comment("Animated half-heart speed. Lower = slower, higher = faster.").defineInRange("animationSpeed", 3.0, 1.0, 40.0);
        // The default is 0, the lowest allowed value. A new config therefore starts with no FPS
        // limit on the animation.
        ANIMATION_FPS = BUILDER.comment("Animated half-heart FPS limit. 0 = unlimited and fully smooth.").defineInRange("animationFPS", 0, 0, 240);
        MIN_ALPHA = BUILDER.comment("Minimum opacity of the animated heart.").defineInRange("minAlpha", 0.3, 0.0, 1.0);
        MAX_ALPHA = BUILDER.comment("Maximum opacity of the animated heart.").defineInRange("maxAlpha", 1.0, 0.0, 1.0);
        // The lower bound of 0.5 means this option can never be set to zero or below.
        BLINK_FROM_HEALTH = BUILDER.comment("The animated heart is shown only when health is less than or equal to this value.").defineInRange("blinkFromHealth", 20.0, 0.5, 20.0);
        BUILDER.pop();

        // Each section holds its options under its own name. Moving an option to another push/pop
        // pair changes its saved path, and a value stored under the old path is no longer read.
        BUILDER.push("EnvironmentEffects");
        UNDERWATER_HEART_FILL = BUILDER.comment("Fill the lower part of hearts with animated water while underwater. Less air means a higher water level.").define("underwaterHeartFill", true);
        UNDERWATER_HEART_FILL_ALPHA = BUILDER.comment("Opacity of the underwater water overlay.").defineInRange("underwaterHeartFillAlpha", 0.88, 0.0, 1.0);
        RAIN_HEART_DROPS = BUILDER.comment("Show small animated rain droplets on hearts while the player is directly exposed to rain.").define("rainHeartDrops", true);
        RAIN_HEART_DROPS_ALPHA = BUILDER.comment("Opacity of rain droplets on hearts.").defineInRange("rainHeartDropsAlpha", 0.82, 0.0, 1.0);
        RAIN_HEART_DROPS_SPEED = BUILDER.comment("Movement speed of rain droplets on hearts.").defineInRange("rainHeartDropsSpeed", 0.85, 0.2, 3.0);
        // A default of 90 ticks at 20 ticks per second is 4.5 seconds between droplets before any
        // randomness. The minimum of 40 ticks is 2 seconds.
        RAIN_HEART_DROPS_INTERVAL = BUILDER.comment("Base interval between random rain droplets. Higher values make droplets rarer. 20 ticks = 1 second.").defineInRange("rainHeartDropsInterval", 90, 40, 300);
        BUILDER.pop();

        BUILDER.push("FireHearts");
        FIRE_HEARTS = BUILDER.comment("Enable animated fire hearts while the player is burning.").define("fireHearts", true);
        // Default 4 ticks. At the minimum of 1 tick the frame can change every tick.
        FIRE_HEART_ANIMATION_SPEED = BUILDER.comment("Fire animation speed in ticks. Lower = faster.").defineInRange("fireHeartAnimationSpeed", 4, 1, 40);
        // Limited to 0.0–1.0 like the other alpha options. It sets the floor for the fire overlay,
        // while MIN_ALPHA sets the floor for the heart itself.
        FIRE_HEART_MIN_ALPHA = BUILDER.comment("Minimum opacity of the fire overlay while an animated heart fades.").defineInRange("fireHeartMinAlpha", 0.30, 0.0, 1.0);

        FIRE_HEART_TOP = BUILDER.comment("Draw fire above the heart.").define("fireHeartTop", true);
        FIRE_HEART_INSIDE = BUILDER.comment("Draw fire inside the heart.").define("fireHeartInside", true);
        // These per-heart-type switches all default to true. Turning one off affects only that
        // heart type and leaves fireHearts as the overall switch.
        FIRE_HEART_ON_NORMAL = BUILDER.comment("Allow fire on normal hearts.").define("fireHeartOnNormal", true);
        FIRE_HEART_ON_POISON = BUILDER.comment("Allow fire on poisoned hearts.").define("fireHeartOnPoison", true);
        FIRE_HEART_ON_REGENERATION = BUILDER.comment("Allow fire on hearts while Regeneration is active.").define("fireHeartOnRegeneration", true);
        FIRE_HEART_ON_WITHER = BUILDER.comment("Allow fire on withered hearts.").define("fireHeartOnWither", true);
        FIRE_HEART_ON_FROZEN = BUILDER.comment("Allow fire on frozen hearts.").define("fireHeartOnFrozen", true);
        FIRE_HEART_ON_ABSORPTION = BUILDER.comment("Allow fire on absorption hearts.").define("fireHeartOnAbsorption", true);
        FIRE_HEART_ON_MODDED_EFFECTS = BUILDER.comment("Allow fire while the player has modded status effects.").define("fireHeartOnModdedEffects", true);
        BUILDER.pop();

        BUILDER.push("StatusEffects");

        // The StatusEffects section mixes frozen-heart fading, poison bubbles, flame palettes,
        // absorption animation and the regeneration effect. All of them are closed by the single
        // pop after CUSTOM_REGENERATION_EFFECT.
        FROZEN_HEART_GRADUAL = BUILDER.comment("Fade the vanilla frozen-heart sprite in and out continuously as Minecraft's freeze meter changes.").define("frozenHeartGradual", true);
        // The freeze and thaw multipliers share the range 0.25–3.0 and a default of 1.0. They are
        // separate values, so frost can build up and clear at different rates.
        FROZEN_HEART_FREEZE_SPEED = BUILDER.comment("Visual freezing speed multiplier. 1.0 follows Minecraft's freeze progress exactly; higher values make frost appear earlier.").defineInRange("frozenHeartFreezeSpeed", 1.0, 0.25, 3.0);
        FROZEN_HEART_THAW_SPEED = BUILDER.comment("Visual thawing speed multiplier. 1.0 follows Minecraft's thaw progress exactly; higher values remove frost earlier.").defineInRange("frozenHeartThawSpeed", 1.0, 0.25, 3.0);
        FROZEN_HEART_MAX_ALPHA = BUILDER.comment("Maximum opacity of the frozen-heart layer at full freeze.").defineInRange("frozenHeartMaxAlpha", 1.0, 0.0, 1.0);
        POISON_BUBBLES = BUILDER.comment("Show animated bubbles rising from health hearts while the player is poisoned.").define("poisonBubbles", true);

        POISON_COLORED_FIRE = BUILDER.comment("Use the green poison flame palette while poisoned. Disable to keep normal red-orange fire.").define("poisonColoredFire", true);
        REGENERATION_COLORED_FIRE = BUILDER.comment("Use the red-pink regeneration flame palette while Regeneration is active. Disable to keep normal red-orange fire.").define("regenerationColoredFire", true);
        WITHER_COLORED_FIRE = BUILDER.comment("Use the black wither flame palette while Wither is active. Disable to keep normal red-orange fire.").define("witherColoredFire", true);
        FROZEN_COLORED_FIRE = BUILDER.comment("Use the icy-blue frozen flame palette on frozen hearts. Disable to keep normal red-orange fire.").define("frozenColoredFire", true);
        ABSORPTION_COLORED_FIRE = BUILDER.comment("Use the golden flame palette on absorption hearts. Disable to keep normal red-orange fire.").define("absorptionColoredFire", true);
        ABSORPTION_APPEAR_ANIMATION = BUILDER.comment("Fade newly gained absorption hearts in smoothly instead of showing them instantly.").define("absorptionAppearAnimation", true);
        // A double in ticks, 1.0–60.0. The default of 10 ticks is half a second per heart at 20
        // ticks per second.
        ABSORPTION_APPEAR_DURATION = BUILDER.comment("Duration of one absorption-heart fade-in in ticks. Higher = slower. 20 ticks = 1 second.").defineInRange("absorptionAppearDuration", 10.0, 1.0, 60.0);
        // Worked example with the default 1.25: three hearts gained together are meant to start 0,
        // 1.25 and 2.5 ticks apart. A value of 0.0 starts them all at once.
        ABSORPTION_APPEAR_STAGGER = BUILDER.comment("Delay in ticks between several absorption hearts gained at the same time.").defineInRange("absorptionAppearStagger", 1.25, 0.0, 10.0);
        // 0.2–1.0, where 1.0 means the heart starts at full size. The default 0.62 starts it at 62
        // percent of full size.
        ABSORPTION_APPEAR_START_SCALE = BUILDER.comment("Initial size of a newly appearing absorption heart. 1.0 starts at full size.").defineInRange("absorptionAppearStartScale", 0.62, 0.2, 1.0);
        ABSORPTION_APPEAR_POP_STRENGTH = BUILDER.comment("Extra bounce and overshoot while an absorption heart appears.").defineInRange("absorptionAppearPopStrength", 0.16, 0.0, 0.4);
        ABSORPTION_APPEAR_RISE_DISTANCE = BUILDER.comment("How many HUD pixels an absorption heart rises while appearing.").defineInRange("absorptionAppearRiseDistance", 3.0, 0.0, 8.0);
        ABSORPTION_SOLAR_GRADIENT = BUILDER.comment("Enable the slow solar shine on absorption hearts.").define("absorptionSolarGradient", true);
        // 0.05–5.0. The lower bound keeps the speed above zero.
        ABSORPTION_SOLAR_GRADIENT_SPEED = BUILDER.comment("Absorption shine speed. Lower = slower, higher = faster.").defineInRange("absorptionSolarGradientSpeed", 2.45, 0.05, 5.0);
        ABSORPTION_SOLAR_GRADIENT_STRENGTH = BUILDER.comment("Brightness of the absorption shine.").defineInRange("absorptionSolarGradientStrength", 1.0, 0.0, 1.0);
        CUSTOM_REGENERATION_EFFECT = BUILDER.comment("Enable the custom regeneration wave and heart bounce effect.").define("customRegenerationEffect", true);
        BUILDER.pop();

        BUILDER.push("HealthFeedback");
        // The 4 HP threshold appears only in the option's comment. No option in this spec
        // configures it.
        LOW_HEALTH_PULSE = BUILDER.comment("Enable the soft pulse on remaining health hearts at 4 HP or lower.").define("lowHealthPulse", true);
        DANGER_HEARTBEAT = BUILDER.comment("Make the last filled heart beat faster at low health when a hostile mob is nearby.").define("dangerHeartbeat", true);
        // The only boolean in this spec that defaults to false. The crack effect is off until a
        // user enables it.
        DAMAGE_HEART_CRACK = BUILDER.comment("Enable the short crack effect after taking damage.").define("damageHeartCrack", false);
        TOTEM_HEART_REBUILD = BUILDER.comment("After the local player uses a Totem of Undying, draw golden particles that gather back into the surviving health and absorption hearts.").define("totemHeartRebuild", true);
        // The default of 24 ticks is 1.2 seconds per heart, with an allowed range of 8–80 ticks.
        TOTEM_HEART_REBUILD_DURATION = BUILDER.comment("Duration of one heart's totem rebuild animation in ticks. 20 ticks = 1 second.").defineInRange("totemHeartRebuildDuration", 24.0, 8.0, 80.0);
        TOTEM_HEART_REBUILD_STAGGER = BUILDER.comment("Delay in ticks between hearts during the totem rebuild animation.").defineInRange("totemHeartRebuildStagger", 1.25, 0.0, 8.0);
        // An integer count of 2–18 particles per visible heart, with a default of 7.
        TOTEM_HEART_REBUILD_PARTICLES = BUILDER.comment("Number of golden particles used to rebuild each visible heart.").defineInRange("totemHeartRebuildParticles", 7, 2, 18);
        TOTEM_HEART_REBUILD_SPREAD = BUILDER.comment("Starting spread of the golden particles around each heart, in HUD pixels.").defineInRange("totemHeartRebuildSpread", 14.0, 5.0, 36.0);
        RESPAWN_HEART_REVEAL = BUILDER.comment("Reveal health hearts one after another after the player respawns.").define("respawnHeartReveal", true);
        // 0.5–10.0, and higher is faster. GAME_MODE_HEART_TRANSITION_SPEED below uses the same
        // range with its own default of 2.5.
        RESPAWN_HEART_REVEAL_SPEED = BUILDER.comment("Speed of the sequential heart reveal after respawning. Higher = faster.").defineInRange("respawnHeartRevealSpeed", 3.0, 0.5, 10.0);
        GAME_MODE_HEART_TRANSITION = BUILDER.comment("Smoothly dissolve hearts when entering creative mode and rebuild them when returning to survival.").define("gameModeHeartTransition", true);
        GAME_MODE_HEART_TRANSITION_SPEED = BUILDER.comment("Speed of the heart HUD transition when changing game mode. Higher = faster.").defineInRange("gameModeHeartTransitionSpeed", 2.5, 0.5, 10.0);
        FULL_HEALTH_SHINE = BUILDER.comment("Play one shine across all health hearts when health becomes full.").define("fullHealthShine", true);
        // An IntValue in ticks. The default of 42 ticks is 2.1 seconds, and the range is 12–120.
        FULL_HEALTH_SHINE_DURATION = BUILDER.comment("Full-health shine duration in ticks. Higher = slower. 20 ticks = 1 second.").defineInRange("fullHealthShineDuration", 42, 12, 120);
        FULL_HEALTH_SHINE_STRENGTH = BUILDER.comment("Brightness of the full-health shine.").defineInRange("fullHealthShineStrength", 0.82, 0.0, 1.0);
        NO_DAMAGE_COMBO_GLOW = BUILDER.comment("Give filled health hearts a clearly visible golden glow after enough hits or kills without taking damage.")
                .define("noDamageComboGlow", true);

        // Zero is allowed for both kills and hits, and according to their comments it turns that
        // trigger off. With both set to zero, neither described trigger remains.
        NO_DAMAGE_COMBO_KILLS = BUILDER.comment("Kills required to activate the no-damage combo glow. Zero disables the kill trigger.")
                .defineInRange("noDamageComboKills", 5, 0, 50);
        // The range is 0–100, twice that of the kill count above. The default is 15 attempts
        // against 5 kills.
        NO_DAMAGE_COMBO_HITS = BUILDER.comment("Successful attack attempts required to activate the no-damage combo glow. Zero disables the hit trigger.")
                .defineInRange("noDamageComboHits", 15, 0, 100);
        NO_DAMAGE_COMBO_GLOW_STRENGTH = BUILDER.comment("Brightness of the golden combo glow. The default is clearly visible without recoloring the heart.")
                .defineInRange("noDamageComboGlowStrength", 0.42, 0.0, 1.0);
        // Zero is within range and, as its comment says, gives a steady glow instead of a pulsing
        // one.
        NO_DAMAGE_COMBO_PULSE_SPEED = BUILDER.comment("Speed of the very slow breathing motion in the combo glow. Zero keeps a steady glow.")
                .defineInRange("noDamageComboPulseSpeed", 0.7, 0.0, 4.0);
        NO_DAMAGE_COMBO_FADE_DURATION = BUILDER.comment("Fade-in and fade-out duration of the combo glow in ticks. 20 ticks = 1 second.")
                .defineInRange("noDamageComboFadeDuration", 12.0, 1.0, 80.0);
        BUILDER.pop();

        // ArmorEffects holds both the row-shift animation and the full-armor shine. It is closed
        // before the experience options are defined.
        BUILDER.push("ArmorEffects");
        ARMOR_SHIFT_ANIMATION = BUILDER.comment("Smoothly move the armor HUD when absorption adds or removes heart rows").define("armorShiftAnimation", true);
        // 0.25–4.0 with a default of 1.0. The experience wave speed uses the same bounds.
        ARMOR_SHIFT_SPEED = BUILDER.comment("Speed of the armor HUD row transition. Higher values are faster").defineInRange("armorShiftSpeed", 1.0, 0.25, 4.0);
        FULL_ARMOR_SHINE = BUILDER.comment("Play one silver shine across the armor HUD after a complete four-piece armor set is equipped.").define("fullArmorShine", true);
        // An IntValue in ticks. The default of 38 ticks is 1.9 seconds, and the minimum of 16 is
        // higher than the minimum for the full-health shine.
        FULL_ARMOR_SHINE_DURATION = BUILDER.comment("Full-armor shine duration in ticks. Higher = slower. 20 ticks = 1 second.").defineInRange("fullArmorShineDuration", 38, 16, 120);
        FULL_ARMOR_SHINE_STRENGTH = BUILDER.comment("Brightness of the silver shine across the armor icons.").defineInRange("fullArmorShineStrength", 0.9, 0.0, 1.0);
        BUILDER.pop();

        BUILDER.push("ExperienceEffects");
        XP_LEVEL_WAVE = BUILDER.comment("Play a moving wave across the experience bar whenever the configured level milestone is reached.")
                .define("xpLevelWave", true);
        // At least 1, so the interval is never zero. Worked example with interval 5 and minimum
        // 12: levels 5 and 10 are below the minimum, so the first wave is meant to play at level
        // 15.
        XP_WAVE_LEVEL_INTERVAL = BUILDER.comment("Trigger the experience wave every N levels. Default 5 means levels 5, 10, 15, 20, and so on.")
                .defineInRange("xpWaveLevelInterval", 5, 1, 100);
        // Allows 0–10000, which is far beyond the interval's range. With the defaults, 5 and 5,
        // the minimum and the first multiple are the same level.
        XP_WAVE_MINIMUM_LEVEL = BUILDER.comment("Do not play the experience wave before this level. The reached level must also match the configured interval.")
                .defineInRange("xpWaveMinimumLevel", 5, 0, 10000);
        XP_WAVE_SPEED = BUILDER.comment("Experience-wave movement speed. 1.0 keeps the original speed; higher values are faster.")
                .defineInRange("xpWaveSpeed", 1.0, 0.25, 4.0);
        // The only strength option here whose upper bound is above 1.0. It goes up to 1.5.
        XP_WAVE_STRENGTH = BUILDER.comment("Brightness and opacity of the experience wave.")
                .defineInRange("xpWaveStrength", 1.0, 0.0, 1.5);
        // An integer length in GUI pixels, 8–182, with a default of 42.
        XP_WAVE_TRAIL_LENGTH = BUILDER.comment("Length of the green trail behind the bright wave head, in GUI pixels.")
                .defineInRange("xpWaveTrailLength", 42, 8, 182);
        BUILDER.pop();

        BUILDER.push("Compatibility");
        // Defined last, yet its field sits among the status-effect fields near the top.
        EFFECT_SUPPORT = BUILDER.comment("Enable support for vanilla and modded heart effects.").define("effectSupport", true);
        BUILDER.pop();

        // Closes the outer SeldeTra section. Removing it leaves the push at the top
        // unbalanced.
        BUILDER.pop();
        // Must run after the final pop so that every push is balanced. All handles must be
        // assigned before this point, because SPEC contains only what was defined on BUILDER up to
        // here.
        SPEC = BUILDER.build();
    }

    /**
     * Passes the call to SPEC, which writes the values currently held by its handles to the config
     * it is loaded into. A value changed through a handle's set() is stored only once this runs.
     */
    public static void save() {
        SPEC.save();
    }
}
