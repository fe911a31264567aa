package com.seldetra.config.ui;

import com.seldetra.config.Config;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Marked client-only because it extends the client Screen class. On a dedicated server this class
 * is stripped, so it must only be referenced from client-side code.
 */
@OnlyIn(Dist.CLIENT)
public final class SeldeTraConfigScreen extends Screen {
    /**
     * Declaration order here is the order of the enum constants. The title is the text shown for
     * the group, separate from the constant name.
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
        Category(String title) { this.title = title; }
    }

    private static List<Setting> createSettings() {
        // Every entry has a unique string key. Labels can repeat, so lookups and dependsOn links
        // must go by key, never by label.
        List<Setting> list = new ArrayList<>();
        list.add(Setting.bool("replaceHalfHeart", Category.HEART_ANIMATION, "Animated half heart", "Replace the vanilla half heart with a full heart that smoothly changes opacity.", Config.REPLACE_HALF_HEART, true));
        // dependsOn takes the key of a toggle as a plain string. A misspelt key still compiles, so
        // it must match the bool key exactly. In every entry shown, that toggle is added earlier
        // in the list.
        list.add(Setting.decimal("animationSpeed", Category.HEART_ANIMATION, "Animation speed", "Controls how quickly the animated half heart pulses.", Config.ANIMATION_SPEED, 3.0, 1.0, 40.0, 0.1, 1).dependsOn("replaceHalfHeart"));
        // Zero is both the default and the lower bound, and per the tooltip it means no frame cap.
        // Any other value from 1 to 240 limits the frame rate.
        list.add(Setting.integer("animationFPS", Category.HEART_ANIMATION, "Animation FPS", "Limits the animation frame rate. Zero keeps the animation fully smooth.", Config.ANIMATION_FPS, 0, 0, 240, 1).dependsOn("replaceHalfHeart"));
        list.add(Setting.decimal("minAlpha", Category.HEART_ANIMATION, "Minimum opacity", "Lowest opacity reached by the animated heart.", Config.MIN_ALPHA, 0.3, 0.0, 1.0, 0.01, 2).dependsOn("replaceHalfHeart"));
        list.add(Setting.decimal("maxAlpha", Category.HEART_ANIMATION, "Maximum opacity", "Highest opacity reached by the animated heart.", Config.MAX_ALPHA, 1.0, 0.0, 1.0, 0.01, 2).dependsOn("replaceHalfHeart"));
        // The range runs from 0.5 to 20 in steps of 0.5, which is half-heart units up to a vanilla
        // player's 20 health. The default sits at the upper bound, so out of the box the heart
        // animates at any health up to 20.
        list.add(Setting.decimal("blinkFromHealth", Category.HEART_ANIMATION, "Health threshold", "The animated heart appears only at or below this amount of health.", Config.BLINK_FROM_HEALTH, 20.0, 0.5, 20.0, 0.5, 1).dependsOn("replaceHalfHeart"));

        list.add(Setting.bool("underwaterHeartFill", Category.ENVIRONMENT, "Underwater heart fill", "Fill the lower part of hearts with water while underwater.", Config.UNDERWATER_HEART_FILL, true));
        list.add(Setting.decimal("underwaterHeartFillAlpha", Category.ENVIRONMENT, "Water opacity", "Opacity of the water inside hearts.", Config.UNDERWATER_HEART_FILL_ALPHA, 0.88, 0.0, 1.0, 0.01, 2).dependsOn("underwaterHeartFill"));

        list.add(Setting.bool("rainHeartDrops", Category.RAIN_EFFECTS, "Rain droplets", "Show animated droplets moving across filled hearts while directly exposed to rain.", Config.RAIN_HEART_DROPS, true));
        list.add(Setting.decimal("rainHeartDropsAlpha", Category.RAIN_EFFECTS, "Droplet opacity", "Opacity of rain droplets on the heart HUD.", Config.RAIN_HEART_DROPS_ALPHA, 0.82, 0.0, 1.0, 0.01, 2).dependsOn("rainHeartDrops"));
        list.add(Setting.decimal("rainHeartDropsSpeed", Category.RAIN_EFFECTS, "Droplet speed", "Movement speed of the rain droplets.", Config.RAIN_HEART_DROPS_SPEED, 0.85, 0.2, 3.0, 0.05, 2).dependsOn("rainHeartDrops"));
        // Values are in ticks at 20 per second. The default 90 is 4.5 s, and the range 40 to 300
        // spans 2 s to 15 s.
        list.add(Setting.integer("rainHeartDropsInterval", Category.RAIN_EFFECTS, "Droplet frequency", "Delay between random droplets. Lower values make droplets appear more often; twenty ticks equal one second.", Config.RAIN_HEART_DROPS_INTERVAL, 90, 40, 300, 1).dependsOn("rainHeartDrops"));

        list.add(Setting.bool("fireHearts", Category.FIRE_HEARTS, "Fire hearts", "Show animated flames on hearts while the player is burning.", Config.FIRE_HEARTS, true));
        // This is a delay, so lower values are faster. The default 4 ticks per frame gives 20 / 4
        // = 5 flame frames per second, and the minimum 1 gives 20.
        list.add(Setting.integer("fireHeartAnimationSpeed", Category.FIRE_HEARTS, "Fire animation speed", "Delay between flame frames in ticks. Lower values animate faster.", Config.FIRE_HEART_ANIMATION_SPEED, 4, 1, 40, 1).dependsOn("fireHearts"));
        list.add(Setting.decimal("fireHeartMinAlpha", Category.FIRE_HEARTS, "Minimum fire opacity", "Keeps the flame visible while the animated heart fades.", Config.FIRE_HEART_MIN_ALPHA, 0.3, 0.0, 1.0, 0.01, 2).dependsOn("fireHearts"));
        list.add(Setting.bool("fireHeartTop", Category.FIRE_HEARTS, "Flame above heart", "Draw the upper flame above the heart icon.", Config.FIRE_HEART_TOP, true).dependsOn("fireHearts"));
        list.add(Setting.bool("fireHeartInside", Category.FIRE_HEARTS, "Flame inside heart", "Draw the flame pixels inside the heart icon.", Config.FIRE_HEART_INSIDE, true).dependsOn("fireHearts"));
        list.add(Setting.bool("fireHeartOnNormal", Category.FIRE_HEARTS, "Normal hearts", "Allow fire on normal red hearts.", Config.FIRE_HEART_ON_NORMAL, true).dependsOn("fireHearts"));
        list.add(Setting.bool("fireHeartOnPoison", Category.FIRE_HEARTS, "Poison hearts", "Allow fire on poisoned green hearts.", Config.FIRE_HEART_ON_POISON, true).dependsOn("fireHearts"));
        list.add(Setting.bool("fireHeartOnRegeneration", Category.FIRE_HEARTS, "Regeneration hearts", "Allow red-pink fire while Regeneration is active.", Config.FIRE_HEART_ON_REGENERATION, true).dependsOn("fireHearts"));
        list.add(Setting.bool("fireHeartOnWither", Category.FIRE_HEARTS, "Wither hearts", "Allow fire on withered hearts.", Config.FIRE_HEART_ON_WITHER, true).dependsOn("fireHearts"));
        list.add(Setting.bool("fireHeartOnFrozen", Category.FIRE_HEARTS, "Frozen hearts", "Allow fire on frozen hearts.", Config.FIRE_HEART_ON_FROZEN, true).dependsOn("fireHearts"));
        list.add(Setting.bool("fireHeartOnAbsorption", Category.FIRE_HEARTS, "Absorption hearts", "Allow fire on golden absorption hearts.", Config.FIRE_HEART_ON_ABSORPTION, true).dependsOn("fireHearts"));
        list.add(Setting.bool("fireHeartOnModdedEffects", Category.FIRE_HEARTS, "Modded effect hearts", "Allow fire while a modded status effect is active.", Config.FIRE_HEART_ON_MODDED_EFFECTS, true).dependsOn("fireHearts"));

        list.add(Setting.bool("frozenHeartGradual", Category.HEART_ANIMATION, "Gradual frozen hearts", "Fade the vanilla frozen-heart layer in and out as the freeze meter changes.", Config.FROZEN_HEART_GRADUAL, true));
        list.add(Setting.decimal("frozenHeartFreezeSpeed", Category.HEART_ANIMATION, "Freezing speed", "Controls how quickly frost becomes visible. 1.0 follows Minecraft's freeze progress exactly.", Config.FROZEN_HEART_FREEZE_SPEED, 1.0, 0.25, 3.0, 0.05, 2).dependsOn("frozenHeartGradual"));
        list.add(Setting.decimal("frozenHeartThawSpeed", Category.HEART_ANIMATION, "Thawing speed", "Controls how quickly frost disappears while warming up. 1.0 follows Minecraft's thaw progress exactly.", Config.FROZEN_HEART_THAW_SPEED, 1.0, 0.25, 3.0, 0.05, 2).dependsOn("frozenHeartGradual"));
        list.add(Setting.decimal("frozenHeartMaxAlpha", Category.HEART_ANIMATION, "Frozen overlay opacity", "Maximum opacity of the frozen-heart layer at full freeze.", Config.FROZEN_HEART_MAX_ALPHA, 1.0, 0.0, 1.0, 0.01, 2));
        list.add(Setting.bool("poisonBubbles", Category.HEART_ANIMATION, "Poison bubbles", "Show bubbles rising from health hearts while poisoned.", Config.POISON_BUBBLES, true));
        // The next five entries share the label "Colored fire". Only their keys and tooltips tell
        // them apart.
        list.add(Setting.bool("poisonColoredFire", Category.FIRE_HEARTS, "Colored fire", "Use green fire on poisoned hearts. Disable this to keep the normal red-orange flame.", Config.POISON_COLORED_FIRE, true));
        list.add(Setting.bool("regenerationColoredFire", Category.FIRE_HEARTS, "Colored fire", "Use red-pink fire while Regeneration is active. Disable this to keep the normal red-orange flame.", Config.REGENERATION_COLORED_FIRE, true));
        list.add(Setting.bool("witherColoredFire", Category.FIRE_HEARTS, "Colored fire", "Use black fire on withered hearts. Disable this to keep the normal red-orange flame.", Config.WITHER_COLORED_FIRE, true));
        list.add(Setting.bool("frozenColoredFire", Category.FIRE_HEARTS, "Colored fire", "Use icy-blue fire on frozen hearts. Disable this to keep the normal red-orange flame.", Config.FROZEN_COLORED_FIRE, true));
        list.add(Setting.bool("absorptionColoredFire", Category.FIRE_HEARTS, "Colored fire", "Use golden fire on absorption hearts. Disable this to keep the normal red-orange flame.", Config.ABSORPTION_COLORED_FIRE, true));
        list.add(Setting.bool("customRegenerationEffect", Category.HEART_ANIMATION, "Regeneration wave", "Enable the custom regeneration shine and heart bounce.", Config.CUSTOM_REGENERATION_EFFECT, true));

        list.add(Setting.bool("absorptionAppearAnimation", Category.HEALTH_FEEDBACK, "Absorption appearance", "Fade newly gained absorption hearts in instead of showing them instantly.", Config.ABSORPTION_APPEAR_ANIMATION, true));
        // The step 0.25 needs two decimal places to display exactly, which is why this entry uses
        // 2 rather than 1. The default of 10 ticks is 0.5 s per heart.
        list.add(Setting.decimal("absorptionAppearDuration", Category.HEALTH_FEEDBACK, "Absorption fade duration", "Duration of one absorption-heart fade in ticks.", Config.ABSORPTION_APPEAR_DURATION, 10.0, 1.0, 60.0, 0.25, 2).dependsOn("absorptionAppearAnimation"));
        // The stagger is the delay between hearts gained together. For example, with the default
        // 1.25 and three new hearts, the third starts 2.5 after the first.
        list.add(Setting.decimal("absorptionAppearStagger", Category.HEALTH_FEEDBACK, "Absorption stagger", "Delay between several absorption hearts gained at the same time.", Config.ABSORPTION_APPEAR_STAGGER, 1.25, 0.0, 10.0, 0.05, 2).dependsOn("absorptionAppearAnimation"));
        list.add(Setting.decimal("absorptionAppearStartScale", Category.HEALTH_FEEDBACK, "Absorption start size", "Initial size of newly appearing absorption hearts.", Config.ABSORPTION_APPEAR_START_SCALE, 0.62, 0.2, 1.0, 0.01, 2).dependsOn("absorptionAppearAnimation"));
        list.add(Setting.decimal("absorptionAppearPopStrength", Category.HEALTH_FEEDBACK, "Absorption pop strength", "How strongly absorption hearts bounce while appearing.", Config.ABSORPTION_APPEAR_POP_STRENGTH, 0.16, 0.0, 0.4, 0.01, 2).dependsOn("absorptionAppearAnimation"));
        list.add(Setting.decimal("absorptionAppearRiseDistance", Category.HEALTH_FEEDBACK, "Absorption rise distance", "How far absorption hearts rise into place while appearing.", Config.ABSORPTION_APPEAR_RISE_DISTANCE, 3.0, 0.0, 8.0, 0.25, 2).dependsOn("absorptionAppearAnimation"));

        list.add(Setting.bool("absorptionSolarGradient", Category.HEART_ANIMATION, "Absorption solar shine", "Enable the slow moving shine across absorption hearts.", Config.ABSORPTION_SOLAR_GRADIENT, true));
        list.add(Setting.decimal("absorptionSolarGradientSpeed", Category.HEART_ANIMATION, "Solar shine speed", "Movement speed of the absorption-heart shine.", Config.ABSORPTION_SOLAR_GRADIENT_SPEED, 2.45, 0.05, 5.0, 0.05, 2).dependsOn("absorptionSolarGradient"));
        list.add(Setting.decimal("absorptionSolarGradientStrength", Category.HEART_ANIMATION, "Solar shine strength", "Brightness of the absorption-heart shine.", Config.ABSORPTION_SOLAR_GRADIENT_STRENGTH, 1.0, 0.0, 1.0, 0.01, 2).dependsOn("absorptionSolarGradient"));

        list.add(Setting.bool("lowHealthPulse", Category.HEALTH_FEEDBACK, "Low-health pulse", "Pulse the remaining hearts at four health points or lower.", Config.LOW_HEALTH_PULSE, true));
        list.add(Setting.bool("dangerHeartbeat", Category.HEALTH_FEEDBACK, "Danger heartbeat", "Make the last filled heart beat faster at low health when a hostile mob is nearby.", Config.DANGER_HEARTBEAT, true));
        list.add(Setting.bool("damageHeartCrack", Category.HEALTH_FEEDBACK, "Damage crack", "Animate a crack that quickly grows across the damaged heart and fades away.", Config.DAMAGE_HEART_CRACK, false));
        list.add(Setting.bool("totemHeartRebuild", Category.HEALTH_FEEDBACK, "Totem heart rebuild", "After using a Totem of Undying, golden particles gather back into the surviving health and absorption hearts.", Config.TOTEM_HEART_REBUILD, true));
        // The step 0.5 fits in one decimal place. The default 24 ticks is 1.2 s, and the range 8
        // to 80 spans 0.4 s to 4 s.
        list.add(Setting.decimal("totemHeartRebuildDuration", Category.HEALTH_FEEDBACK, "Totem rebuild duration", "Duration of one heart rebuild in ticks. Twenty ticks equal one second.", Config.TOTEM_HEART_REBUILD_DURATION, 24.0, 8.0, 80.0, 0.5, 1).dependsOn("totemHeartRebuild"));
        list.add(Setting.decimal("totemHeartRebuildStagger", Category.HEALTH_FEEDBACK, "Totem heart stagger", "Delay between hearts during the totem rebuild animation.", Config.TOTEM_HEART_REBUILD_STAGGER, 1.25, 0.0, 8.0, 0.05, 2).dependsOn("totemHeartRebuild"));
        // The count is per visible heart, so the total grows with the row. For example, the
        // default 7 over ten hearts gives 70 particles.
        list.add(Setting.integer("totemHeartRebuildParticles", Category.HEALTH_FEEDBACK, "Particles per heart", "Number of golden particles used to rebuild each visible heart.", Config.TOTEM_HEART_REBUILD_PARTICLES, 7, 2, 18, 1).dependsOn("totemHeartRebuild"));
        list.add(Setting.decimal("totemHeartRebuildSpread", Category.HEALTH_FEEDBACK, "Totem particle spread", "Starting spread of the golden particles around each heart, in HUD pixels.", Config.TOTEM_HEART_REBUILD_SPREAD, 14.0, 5.0, 36.0, 0.5, 1).dependsOn("totemHeartRebuild"));
        list.add(Setting.bool("noDamageComboGlow", Category.HEALTH_FEEDBACK, "No-damage combo glow", "Give filled hearts a noticeable golden glow after enough hits or kills without taking damage.", Config.NO_DAMAGE_COMBO_GLOW, true));
        // Zero turns this trigger off, and so does the hits setting below. With both at zero,
        // neither trigger can start the glow even while the toggle is on.
        list.add(Setting.integer("noDamageComboKills", Category.HEALTH_FEEDBACK, "Kills required", "Number of kills without taking damage required to activate the glow. Zero disables the kill trigger.", Config.NO_DAMAGE_COMBO_KILLS, 5, 0, 50, 1).dependsOn("noDamageComboGlow"));
        list.add(Setting.integer("noDamageComboHits", Category.HEALTH_FEEDBACK, "Hits required", "Number of attacks on living targets without taking damage required to activate the glow. Zero disables the hit trigger.", Config.NO_DAMAGE_COMBO_HITS, 15, 0, 100, 1).dependsOn("noDamageComboGlow"));
        list.add(Setting.decimal("noDamageComboGlowStrength", Category.HEALTH_FEEDBACK, "Combo glow brightness", "Brightness of the golden combo glow. The default value is clearly visible without recoloring the hearts.", Config.NO_DAMAGE_COMBO_GLOW_STRENGTH, 0.42, 0.0, 1.0, 0.01, 2).dependsOn("noDamageComboGlow"));
        // Zero is inside the range and per the tooltip gives a steady glow. Both this and the
        // brightness above accept zero.
        list.add(Setting.decimal("noDamageComboPulseSpeed", Category.HEALTH_FEEDBACK, "Combo glow pulse speed", "Speed of the slow breathing motion in the golden glow. Zero keeps the glow steady.", Config.NO_DAMAGE_COMBO_PULSE_SPEED, 0.70, 0.0, 4.0, 0.05, 2).dependsOn("noDamageComboGlow"));
        // The default 12 ticks is 0.6 s. The same duration is used for fading in after activation
        // and fading out after damage.
        list.add(Setting.decimal("noDamageComboFadeDuration", Category.HEALTH_FEEDBACK, "Combo glow fade duration", "Time in ticks used to fade the combo glow in and out after activation or damage.", Config.NO_DAMAGE_COMBO_FADE_DURATION, 12.0, 1.0, 80.0, 0.5, 1).dependsOn("noDamageComboGlow"));
        list.add(Setting.bool("respawnHeartReveal", Category.HEALTH_FEEDBACK, "Respawn HUD reveal", "Reveal health hearts one after another after respawning.", Config.RESPAWN_HEART_REVEAL, true));
        list.add(Setting.decimal("respawnHeartRevealSpeed", Category.HEALTH_FEEDBACK, "Respawn reveal speed", "Speed of the sequential heart reveal after respawning. Higher values are faster.", Config.RESPAWN_HEART_REVEAL_SPEED, 3.0, 0.5, 10.0, 0.1, 1).dependsOn("respawnHeartReveal"));
        list.add(Setting.bool("gameModeHeartTransition", Category.HEALTH_FEEDBACK, "Game mode HUD transition", "Dissolve hearts when entering creative mode and rebuild them when returning to survival.", Config.GAME_MODE_HEART_TRANSITION, true));
        list.add(Setting.decimal("gameModeHeartTransitionSpeed", Category.HEALTH_FEEDBACK, "Game mode transition speed", "Speed of the heart HUD transition when changing game mode. Higher values are faster.", Config.GAME_MODE_HEART_TRANSITION_SPEED, 2.5, 0.5, 10.0, 0.1, 1).dependsOn("gameModeHeartTransition"));
        list.add(Setting.bool("fullHealthShine", Category.HEALTH_FEEDBACK, "Full-health shine", "Play one shine across the row when health becomes full.", Config.FULL_HEALTH_SHINE, true));
        // The default 42 ticks is 2.1 s. The range 12 to 120 spans 0.6 s to 6 s.
        list.add(Setting.integer("fullHealthShineDuration", Category.HEALTH_FEEDBACK, "Health shine duration", "Duration of the full-health shine in ticks.", Config.FULL_HEALTH_SHINE_DURATION, 42, 12, 120, 1).dependsOn("fullHealthShine"));
        list.add(Setting.decimal("fullHealthShineStrength", Category.HEALTH_FEEDBACK, "Health shine strength", "Brightness of the full-health shine.", Config.FULL_HEALTH_SHINE_STRENGTH, 0.82, 0.0, 1.0, 0.01, 2).dependsOn("fullHealthShine"));

        list.add(Setting.bool("fullArmorShine", Category.ARMOR_EFFECTS, "Full-armor shine", "Play a silver shine after a complete four-piece armor set is equipped.", Config.FULL_ARMOR_SHINE, true));
        // The default 38 ticks is 1.9 s. The lower bound is 16, higher than the health shine's 12.
        list.add(Setting.integer("fullArmorShineDuration", Category.ARMOR_EFFECTS, "Armor shine duration", "Duration of the silver armor shine in ticks.", Config.FULL_ARMOR_SHINE_DURATION, 38, 16, 120, 1).dependsOn("fullArmorShine"));
        list.add(Setting.decimal("fullArmorShineStrength", Category.ARMOR_EFFECTS, "Armor shine strength", "Brightness of the silver shine across armor icons.", Config.FULL_ARMOR_SHINE_STRENGTH, 0.90, 0.0, 1.0, 0.01, 2).dependsOn("fullArmorShine"));
        list.add(Setting.bool("armorShiftAnimation", Category.ARMOR_EFFECTS, "Smooth armor shift", "Smoothly move the armor bar when absorption changes the heart HUD height", Config.ARMOR_SHIFT_ANIMATION, true));
        list.add(Setting.decimal("armorShiftSpeed", Category.ARMOR_EFFECTS, "Armor shift speed", "Controls how quickly the armor bar moves between heart rows", Config.ARMOR_SHIFT_SPEED, 1.0, 0.25, 4.0, 0.05, 2).dependsOn("armorShiftAnimation"));
        list.add(Setting.bool("xpLevelWave", Category.EXPERIENCE_EFFECTS, "Experience level wave", "Play a moving wave across the experience bar when a configured level milestone is reached.", Config.XP_LEVEL_WAVE, true));
        // Interval and minimum level both apply. A level plays the wave only if it is a multiple
        // of the interval and at least the minimum. With the defaults 5 and 5 the first wave is at
        // level 5. With a minimum of 12 it would be at level 15.
        list.add(Setting.integer("xpWaveLevelInterval", Category.EXPERIENCE_EFFECTS, "Level interval", "Play the wave every N levels. The default value of five triggers at levels 5, 10, 15, 20, and so on.", Config.XP_WAVE_LEVEL_INTERVAL, 5, 1, 100, 1).dependsOn("xpLevelWave"));
        // The upper bound of 10000 is far above the interval's 100, so a high minimum can push the
        // first wave well past the first interval match.
        list.add(Setting.integer("xpWaveMinimumLevel", Category.EXPERIENCE_EFFECTS, "Minimum trigger level", "Do not play the wave before this level. The reached level must also match the selected interval.", Config.XP_WAVE_MINIMUM_LEVEL, 5, 0, 10000, 1).dependsOn("xpLevelWave"));
        list.add(Setting.decimal("xpWaveSpeed", Category.EXPERIENCE_EFFECTS, "Wave speed", "Movement speed of the experience wave. One keeps the original speed; higher values are faster.", Config.XP_WAVE_SPEED, 1.0, 0.25, 4.0, 0.05, 2).dependsOn("xpLevelWave"));
        // This is the only strength setting whose maximum exceeds 1.0. It goes up to 1.5, so it
        // can brighten past the default of 1.0.
        list.add(Setting.decimal("xpWaveStrength", Category.EXPERIENCE_EFFECTS, "Wave brightness", "Brightness and opacity of the experience wave.", Config.XP_WAVE_STRENGTH, 1.0, 0.0, 1.5, 0.01, 2).dependsOn("xpLevelWave"));
        // The maximum 182 equals the width of the vanilla experience bar in GUI pixels, so at most
        // the trail covers the whole bar.
        list.add(Setting.integer("xpWaveTrailLength", Category.EXPERIENCE_EFFECTS, "Trail length", "Length of the green trail behind the bright wave head, in GUI pixels.", Config.XP_WAVE_TRAIL_LENGTH, 42, 8, 182, 1).dependsOn("xpLevelWave"));
        return list;
    }

}
