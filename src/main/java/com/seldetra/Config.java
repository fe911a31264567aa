/*
 * Declares the mod's HUD-effect settings as a NeoForge ModConfigSpec. A single static initializer
 * walks one shared builder through a root section and eight subsections. It gives each option a
 * key, a description and a default, and for numeric options an allowed range. It then freezes the
 * result into SPEC. Other code reads the public static value handles, which reflect the config
 * file only after the platform has registered and loaded SPEC. save() writes the in-memory values
 * back through the same spec.
 */
package com.seldetra;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {
    /**
     * Builder used only during static initialization: push and pop keep a stack of section names,
     * and each define call records its key under whatever path is current at that moment, so the
     * order of calls in the static block decides the file layout.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();





    /**
     * These handles are final with no initializer, so Java requires the static block to assign
     * each one exactly once; adding a new option means adding both a field here and a matching
     * define call below, or the class will not compile.
     */
    public static final ModConfigSpec.BooleanValue REPLACE_HALF_HEART;
    public static final ModConfigSpec.DoubleValue ANIMATION_SPEED;
    public static final ModConfigSpec.IntValue ANIMATION_FPS;
    public static final ModConfigSpec.DoubleValue MIN_ALPHA;
    public static final ModConfigSpec.DoubleValue MAX_ALPHA;
    public static final ModConfigSpec.DoubleValue BLINK_FROM_HEALTH;
    /**
     * Declared among the heart-animation handles, but defined last, under the Compatibility
     * section; field declaration order has no effect on where a key lands in the file.
     */
    public static final ModConfigSpec.BooleanValue EFFECT_SUPPORT;




/**
 * The grouping of declarations here does not match the sections either: POISON_BUBBLES is defined
 * under StatusEffects, while the underwater and rain options are defined under EnvironmentEffects.
 */
public static final ModConfigSpec.BooleanValue POISON_BUBBLES;
public static final ModConfigSpec.BooleanValue UNDERWATER_HEART_FILL;
public static final ModConfigSpec.DoubleValue UNDERWATER_HEART_FILL_ALPHA;
public static final ModConfigSpec.BooleanValue RAIN_HEART_DROPS;
public static final ModConfigSpec.DoubleValue RAIN_HEART_DROPS_ALPHA;
public static final ModConfigSpec.DoubleValue RAIN_HEART_DROPS_SPEED;
public static final ModConfigSpec.IntValue RAIN_HEART_DROPS_INTERVAL;

public static final ModConfigSpec.BooleanValue FIRE_HEARTS;
public static final ModConfigSpec.IntValue FIRE_HEART_ANIMATION_SPEED;
public static final ModConfigSpec.DoubleValue FIRE_HEART_MIN_ALPHA;
public static final ModConfigSpec.BooleanValue FIRE_HEART_TOP;
public static final ModConfigSpec.BooleanValue FIRE_HEART_INSIDE;
public static final ModConfigSpec.BooleanValue FIRE_HEART_ON_NORMAL;
public static final ModConfigSpec.BooleanValue FIRE_HEART_ON_POISON;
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
public static final ModConfigSpec.IntValue FULL_HEALTH_SHINE_DURATION;
public static final ModConfigSpec.DoubleValue FULL_HEALTH_SHINE_STRENGTH;
public static final ModConfigSpec.BooleanValue NO_DAMAGE_COMBO_GLOW;
public static final ModConfigSpec.IntValue NO_DAMAGE_COMBO_KILLS;
public static final ModConfigSpec.IntValue NO_DAMAGE_COMBO_HITS;
public static final ModConfigSpec.DoubleValue NO_DAMAGE_COMBO_GLOW_STRENGTH;
public static final ModConfigSpec.DoubleValue NO_DAMAGE_COMBO_PULSE_SPEED;
public static final ModConfigSpec.DoubleValue NO_DAMAGE_COMBO_FADE_DURATION;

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
     * Assigned only after every define call has run, so the built spec contains all options
     * declared above.
     */
    public static final ModConfigSpec SPEC;

    static {
        // Root section; every key below is nested under it, so the heart speed option's full path
        // is SeldeTra, then HeartAnimation, then animationSpeed.
        BUILDER.push("SeldeTra");

        // Opens the first subsection; it is closed by the pop after blinkFromHealth.
        BUILDER.push("HeartAnimation");

        REPLACE_HALF_HEART = BUILDER.comment(
                        "Replace the vanilla half heart with a full animated heart."
                )
                .define("replaceHalfHeart", true);

        // defineInRange with double arguments yields a DoubleValue; a file value outside 1.0 to
        // 40.0 is treated as invalid and corrected when the config loads.
        ANIMATION_SPEED = BUILDER.comment(
                        "Animated half-heart speed. Lower = slower, higher = faster."
                )
                .defineInRange("animationSpeed", 3.0D, 1.0D, 40.0D);

        // The lower bound is 0, not 1, so the unlimited setting described in the comment stays
        // reachable; the integer range caps any limit at 240.
        ANIMATION_FPS = BUILDER.comment(
                        "Animated half-heart FPS limit. 0 = unlimited and fully smooth."
                )
                .defineInRange("animationFPS", 0, 0, 240);

        // Each alpha bound is validated only against 0.0 to 1.0 on its own; the spec itself does
        // not relate minAlpha to maxAlpha, so readers receive the two values independently.
        MIN_ALPHA = BUILDER.comment(
                        "Minimum opacity of the animated heart."
                )
                .defineInRange("minAlpha", 0.45D, 0.0D, 1.0D);

        MAX_ALPHA = BUILDER.comment(
                        "Maximum opacity of the animated heart."
                )
                .defineInRange("maxAlpha", 1.0D, 0.0D, 1.0D);

        // The default equals the top of the range, so at the default every health value up to 20
        // passes the less-than-or-equal test. The lowest allowed value, 0.5, limits the effect to
        // health of half a point or less.
        BLINK_FROM_HEALTH = BUILDER.comment(
                        "The animated heart is shown only when health is less than or equal to this value."
                )
                .defineInRange("blinkFromHealth", 20.0D, 0.5D, 20.0D);

        // Every push is paired with a pop before the next section opens; dropping one would nest
        // the following sections inside this one and change all their key paths.
        BUILDER.pop();


        // Holds the underwater and rain options.
        BUILDER.push("EnvironmentEffects");

        UNDERWATER_HEART_FILL = BUILDER.comment(
                        "Fill the lower part of hearts with animated water while underwater. Less air means a higher water level."
                )
                .define("underwaterHeartFill", true);

        // Only this opacity and the boolean above are defined here for the water overlay; the
        // air-to-level mapping mentioned in the description is not configurable.
        UNDERWATER_HEART_FILL_ALPHA = BUILDER.comment(
                        "Opacity of the underwater water overlay."
                )
                .defineInRange("underwaterHeartFillAlpha", 0.88D, 0.0D, 1.0D);

        RAIN_HEART_DROPS = BUILDER.comment(
                        "Show small animated rain droplets on hearts while the player is directly exposed to rain."
                )
                .define("rainHeartDrops", true);

        RAIN_HEART_DROPS_ALPHA = BUILDER.comment(
                        "Opacity of rain droplets on hearts."
                )
                .defineInRange("rainHeartDropsAlpha", 0.82D, 0.0D, 1.0D);

        RAIN_HEART_DROPS_SPEED = BUILDER.comment(
                        "Movement speed of rain droplets on hearts."
                )
                .defineInRange("rainHeartDropsSpeed", 0.85D, 0.2D, 3.0D);

        // With the stated 20 ticks per second, the default of 90 ticks is 4.5 seconds, and the
        // allowed range runs from 2 to 15 seconds.
        RAIN_HEART_DROPS_INTERVAL = BUILDER.comment(
                        "Base interval between random rain droplets. Higher values make droplets rarer. 20 ticks = 1 second."
                )
                .defineInRange("rainHeartDropsInterval", 90, 40, 300);

        BUILDER.pop();


        // Holds the fire overlay toggle, its timing and alpha, and the per-heart-type permissions.
        BUILDER.push("FireHearts");

        FIRE_HEARTS = BUILDER.comment(
                        "Enable animated fire hearts while the player is burning."
                )
                .define("fireHearts", true);

        // An integer tick count rather than a rate, so lower values animate faster. The default of
        // 4 ticks is 5 steps per second, and the minimum of 1 tick is 20 per second.
        FIRE_HEART_ANIMATION_SPEED = BUILDER.comment(
                        "Fire animation speed in ticks. Lower = faster."
                )
                .defineInRange("fireHeartAnimationSpeed", 4, 1, 40);

        // Alongside minAlpha above, which applies to the heart itself, this is the lowest opacity
        // the fire layer is given while it fades.
        FIRE_HEART_MIN_ALPHA = BUILDER.comment(
                        "Minimum opacity of the fire overlay while an animated heart fades."
                )
                .defineInRange("fireHeartMinAlpha", 0.50D, 0.0D, 1.0D);

        // fireHeartTop and fireHeartInside are separate booleans, so either, both or neither
        // placement can be enabled.
        FIRE_HEART_TOP = BUILDER.comment(
                        "Draw fire above the heart."
                )
                .define("fireHeartTop", true);

        FIRE_HEART_INSIDE = BUILDER.comment(
                        "Draw fire inside the heart."
                )
                .define("fireHeartInside", true);

        // The six fireHeartOn toggles from here down are independent booleans, each defaulting to
        // true, so by default fire is allowed on every listed heart type.
        FIRE_HEART_ON_NORMAL = BUILDER.comment(
                        "Allow fire on normal hearts."
                )
                .define("fireHeartOnNormal", true);

        FIRE_HEART_ON_POISON = BUILDER.comment(
                        "Allow fire on poisoned hearts."
                )
                .define("fireHeartOnPoison", true);

        FIRE_HEART_ON_WITHER = BUILDER.comment(
                        "Allow fire on withered hearts."
                )
                .define("fireHeartOnWither", true);

        FIRE_HEART_ON_FROZEN = BUILDER.comment(
                        "Allow fire on frozen hearts."
                )
                .define("fireHeartOnFrozen", true);

        FIRE_HEART_ON_ABSORPTION = BUILDER.comment(
                        "Allow fire on absorption hearts."
                )
                .define("fireHeartOnAbsorption", true);

        FIRE_HEART_ON_MODDED_EFFECTS = BUILDER.comment(
                        "Allow fire while the player has modded status effects."
                )
                .define("fireHeartOnModdedEffects", true);

        BUILDER.pop();


        // Collects poison, absorption and regeneration options, including POISON_BUBBLES, whose
        // field is declared apart from the rest.
        BUILDER.push("StatusEffects");

        POISON_BUBBLES = BUILDER.comment(
                        "Show animated bubbles rising from health hearts while the player is poisoned."
                )
                .define("poisonBubbles", true);

        ABSORPTION_APPEAR_ANIMATION = BUILDER.comment(
                        "Fade newly gained absorption hearts in smoothly instead of showing them instantly."
                )
                .define("absorptionAppearAnimation", true);

        // At 20 ticks per second, the default of 10 ticks is half a second, and the range runs
        // from 0.05 to 3 seconds.
        ABSORPTION_APPEAR_DURATION = BUILDER.comment(
                        "Duration of one absorption-heart fade-in in ticks. Higher = slower. 20 ticks = 1 second."
                )
                .defineInRange("absorptionAppearDuration", 10.0D, 1.0D, 60.0D);

        // A double, so sub-tick delays are allowed; the default of 1.25 ticks is 0.0625 seconds,
        // and 0 lets simultaneous hearts start together.
        ABSORPTION_APPEAR_STAGGER = BUILDER.comment(
                        "Delay in ticks between several absorption hearts gained at the same time."
                )
                .defineInRange("absorptionAppearStagger", 1.25D, 0.0D, 10.0D);

        // The floor of 0.2 keeps a newly appearing heart from starting at zero size; 1.0 starts it
        // at full size, with no growth.
        ABSORPTION_APPEAR_START_SCALE = BUILDER.comment(
                        "Initial size of a newly appearing absorption heart. 1.0 starts at full size."
                )
                .defineInRange("absorptionAppearStartScale", 0.62D, 0.2D, 1.0D);

        // Capped at 0.4, so the configured overshoot cannot exceed 40 percent of the heart's size
        // if it is applied as a fraction of scale.
        ABSORPTION_APPEAR_POP_STRENGTH = BUILDER.comment(
                        "Extra bounce and overshoot while an absorption heart appears."
                )
                .defineInRange("absorptionAppearPopStrength", 0.16D, 0.0D, 0.4D);

        ABSORPTION_APPEAR_RISE_DISTANCE = BUILDER.comment(
                        "How many HUD pixels an absorption heart rises while appearing."
                )
                .defineInRange("absorptionAppearRiseDistance", 3.0D, 0.0D, 8.0D);

        ABSORPTION_SOLAR_GRADIENT = BUILDER.comment(
                        "Enable the slow solar shine on absorption hearts."
                )
                .define("absorptionSolarGradient", true);

        // The range starts at 0.05 rather than 0, so the shine can be slowed but never stopped
        // through this value; turning it off is left to the boolean above.
        ABSORPTION_SOLAR_GRADIENT_SPEED = BUILDER.comment(
                        "Absorption shine speed. Lower = slower, higher = faster."
                )
                .defineInRange("absorptionSolarGradientSpeed", 2.45D, 0.05D, 5.0D);

        ABSORPTION_SOLAR_GRADIENT_STRENGTH = BUILDER.comment(
                        "Brightness of the absorption shine."
                )
                .defineInRange("absorptionSolarGradientStrength", 1.0D, 0.0D, 1.0D);

        // Still inside StatusEffects; the pop that follows closes that section before
        // HealthFeedback opens.
        CUSTOM_REGENERATION_EFFECT = BUILDER.comment(
                        "Enable the custom regeneration wave and heart bounce effect."
                )
                .define("customRegenerationEffect", true);

        BUILDER.pop();


        // The largest section: low-health, damage, totem, respawn, game-mode, full-health and
        // combo feedback.
        BUILDER.push("HealthFeedback");

        // The 4 HP threshold in the description is fixed text; no option in this spec sets it.
        LOW_HEALTH_PULSE = BUILDER.comment(
                        "Enable the soft pulse on remaining health hearts at 4 HP or lower."
                )
                .define("lowHealthPulse", true);

        DANGER_HEARTBEAT = BUILDER.comment(
                        "Make the last filled heart beat faster at low health when a hostile mob is nearby."
                )
                .define("dangerHeartbeat", true);

        DAMAGE_HEART_CRACK = BUILDER.comment(
                        "Enable the short crack effect after taking damage."
                )
                .define("damageHeartCrack", true);

        TOTEM_HEART_REBUILD = BUILDER.comment(
                        "After the local player uses a Totem of Undying, draw golden particles that gather back into the surviving health and absorption hearts."
                )
                .define("totemHeartRebuild", true);

        // At 20 ticks per second, the default of 24 ticks is 1.2 seconds per heart, and the range
        // runs from 0.4 to 4 seconds.
        TOTEM_HEART_REBUILD_DURATION = BUILDER.comment(
                        "Duration of one heart's totem rebuild animation in ticks. 20 ticks = 1 second."
                )
                .defineInRange("totemHeartRebuildDuration", 24.0D, 8.0D, 80.0D);

        TOTEM_HEART_REBUILD_STAGGER = BUILDER.comment(
                        "Delay in ticks between hearts during the totem rebuild animation."
                )
                .defineInRange("totemHeartRebuildStagger", 1.25D, 0.0D, 8.0D);

        // Integer count per visible heart, from 2 to 18; with the default of 7 and ten visible
        // hearts, 70 particles are described.
        TOTEM_HEART_REBUILD_PARTICLES = BUILDER.comment(
                        "Number of golden particles used to rebuild each visible heart."
                )
                .defineInRange("totemHeartRebuildParticles", 7, 2, 18);

        // Measured in HUD pixels, from 5 to 36, giving how far from a heart the golden particles
        // start before gathering in.
        TOTEM_HEART_REBUILD_SPREAD = BUILDER.comment(
                        "Starting spread of the golden particles around each heart, in HUD pixels."
                )
                .defineInRange("totemHeartRebuildSpread", 14.0D, 5.0D, 36.0D);

        RESPAWN_HEART_REVEAL = BUILDER.comment(
                        "Reveal health hearts one after another after the player respawns."
                )
                .define("respawnHeartReveal", true);

        // Higher means faster, unlike the tick-count durations in this file where higher means
        // slower; the range is 0.5 to 10.
        RESPAWN_HEART_REVEAL_SPEED = BUILDER.comment(
                        "Speed of the sequential heart reveal after respawning. Higher = faster."
                )
                .defineInRange("respawnHeartRevealSpeed", 3.0D, 0.5D, 10.0D);

        GAME_MODE_HEART_TRANSITION = BUILDER.comment(
                        "Smoothly dissolve hearts when entering creative mode and rebuild them when returning to survival."
                )
                .define("gameModeHeartTransition", true);

        // A speed value with the same direction and range as the respawn reveal speed above.
        GAME_MODE_HEART_TRANSITION_SPEED = BUILDER.comment(
                        "Speed of the heart HUD transition when changing game mode. Higher = faster."
                )
                .defineInRange("gameModeHeartTransitionSpeed", 2.5D, 0.5D, 10.0D);

        FULL_HEALTH_SHINE = BUILDER.comment(
                        "Play one shine across all health hearts when health becomes full."
                )
                .define("fullHealthShine", true);

        // An integer tick count, unlike the double durations elsewhere; the default of 42 ticks is
        // 2.1 seconds.
        FULL_HEALTH_SHINE_DURATION = BUILDER.comment(
                        "Full-health shine duration in ticks. Higher = slower. 20 ticks = 1 second."
                )
                .defineInRange("fullHealthShineDuration", 42, 12, 120);

        FULL_HEALTH_SHINE_STRENGTH = BUILDER.comment(
                        "Brightness of the full-health shine."
                )
                .defineInRange("fullHealthShineStrength", 0.82D, 0.0D, 1.0D);

        NO_DAMAGE_COMBO_GLOW = BUILDER.comment(
                        "Give filled health hearts a clearly visible golden glow after enough hits or kills without taking damage."
                )
                .define("noDamageComboGlow", true);

        // The kill count and the hit count below are separate triggers with their own
        // zero-means-off setting, so either one alone can activate the glow.
        NO_DAMAGE_COMBO_KILLS = BUILDER.comment(
                        "Kills required to activate the no-damage combo glow. Zero disables the kill trigger."
                )
                .defineInRange("noDamageComboKills", 5, 0, 50);

        NO_DAMAGE_COMBO_HITS = BUILDER.comment(
                        "Successful attack attempts required to activate the no-damage combo glow. Zero disables the hit trigger."
                )
                .defineInRange("noDamageComboHits", 15, 0, 100);

        NO_DAMAGE_COMBO_GLOW_STRENGTH = BUILDER.comment(
                        "Brightness of the golden combo glow. The default is clearly visible without recoloring the heart."
                )
                .defineInRange("noDamageComboGlowStrength", 0.42D, 0.0D, 1.0D);

        // Zero is inside the range, so the breathing motion can be switched off while the glow
        // itself remains.
        NO_DAMAGE_COMBO_PULSE_SPEED = BUILDER.comment(
                        "Speed of the very slow breathing motion in the combo glow. Zero keeps a steady glow."
                )
                .defineInRange("noDamageComboPulseSpeed", 0.7D, 0.0D, 4.0D);

        // At 20 ticks per second, the default of 12 ticks is 0.6 seconds for each fade, and the
        // range runs from 0.05 to 4 seconds.
        NO_DAMAGE_COMBO_FADE_DURATION = BUILDER.comment(
                        "Fade-in and fade-out duration of the combo glow in ticks. 20 ticks = 1 second."
                )
                .defineInRange("noDamageComboFadeDuration", 12.0D, 1.0D, 80.0D);

        BUILDER.pop();


        // Holds only the full-armor shine options.
        BUILDER.push("ArmorEffects");

        FULL_ARMOR_SHINE = BUILDER.comment(
                        "Play one silver shine across the armor HUD after a complete four-piece armor set is equipped."
                )
                .define("fullArmorShine", true);

        // Higher means slower; the default of 38 ticks is 1.9 seconds, and the minimum of 16 ticks
        // is 0.8 seconds.
        FULL_ARMOR_SHINE_DURATION = BUILDER.comment(
                        "Full-armor shine duration in ticks. Higher = slower. 20 ticks = 1 second."
                )
                .defineInRange("fullArmorShineDuration", 38, 16, 120);

        FULL_ARMOR_SHINE_STRENGTH = BUILDER.comment(
                        "Brightness of the silver shine across the armor icons."
                )
                .defineInRange("fullArmorShineStrength", 0.90D, 0.0D, 1.0D);

        BUILDER.pop();


        // Holds the experience-bar wave options.
        BUILDER.push("ExperienceEffects");

        XP_LEVEL_WAVE = BUILDER.comment(
                        "Play a moving wave across the experience bar whenever the configured level milestone is reached."
                )
                .define("xpLevelWave", true);

        // The interval and the minimum level combine. With interval 5 and minimum 12, levels 5 and
        // 10 are skipped for being below the minimum, and 15 is the first level that plays the
        // wave.
        XP_WAVE_LEVEL_INTERVAL = BUILDER.comment(
                        "Trigger the experience wave every N levels. Default 5 means levels 5, 10, 15, 20, and so on."
                )
                .defineInRange("xpWaveLevelInterval", 5, 1, 100);

        // The minimum may be set to 0, which leaves the interval as the only limit on which levels
        // play the wave.
        XP_WAVE_MINIMUM_LEVEL = BUILDER.comment(
                        "Do not play the experience wave before this level. The reached level must also match the configured interval."
                )
                .defineInRange("xpWaveMinimumLevel", 5, 0, 10000);

        XP_WAVE_SPEED = BUILDER.comment(
                        "Experience-wave movement speed. 1.0 keeps the original speed; higher values are faster."
                )
                .defineInRange("xpWaveSpeed", 1.0D, 0.25D, 4.0D);

        // The range goes up to 1.5, unlike the other strength options here, which stop at 1.0.
        XP_WAVE_STRENGTH = BUILDER.comment(
                        "Brightness and opacity of the experience wave."
                )
                .defineInRange("xpWaveStrength", 1.0D, 0.0D, 1.5D);

        // An integer pixel length, from 8 to 182.
        XP_WAVE_TRAIL_LENGTH = BUILDER.comment(
                        "Length of the green trail behind the bright wave head, in GUI pixels."
                )
                .defineInRange("xpWaveTrailLength", 42, 8, 182);

        BUILDER.pop();


        // Holds the single effect-support switch, whose handle was declared among the
        // heart-animation fields.
        BUILDER.push("Compatibility");

        EFFECT_SUPPORT = BUILDER.comment(
                        "Enable support for vanilla and modded heart effects."
                )
                .define("effectSupport", true);

        // Closes Compatibility; the root section opened first is still on the stack at this point.
        BUILDER.pop();
        // This closes the outer SeldeTra section that was opened first. Removing it would
        // leave the builder's path one level deep when build() runs.
        BUILDER.pop();

        // build() turns the recorded definitions into the final spec; it runs only after both
        // pops, so the path stack is back at the top level.
        SPEC = BUILDER.build();
    }

    /**
     * Writes the current in-memory values back to the config file through the spec. It relies on
     * SPEC having been registered and loaded by the platform, because the save goes to that loaded
     * config.
     */
    public static void save() {
        SPEC.save();
    }
}
