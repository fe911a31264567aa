// Stand-in for Cold Sweat's Temperature API (mods cold_sweat / coldsweat), written from what ColdSweatCompat calls, not from the mod's code.
package com.momosoftworks.coldsweat.api.util;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * The player's temperatures by trait. The start sets the statics (coldsweat.body=80, coldsweat.world=...);
 * body temperature is on Cold Sweat's -150..150 scale (hot above 50, cold below -50).
 */
public final class Temperature {
    public static double world;
    public static double body;
    public static double rate;
    public static double freezingPoint = -100;
    public static double burningPoint = 100;

    public enum Trait { WORLD, BODY, RATE, FREEZING_POINT, BURNING_POINT }

    /** The value of a trait for an entity; only players carry temperatures here. */
    public static double get(LivingEntity entity, Trait trait) {
        if (!(entity instanceof Player)) {
            return 0;
        }
        return switch (trait) {
            case WORLD -> world;
            case BODY -> body;
            case RATE -> rate;
            case FREEZING_POINT -> freezingPoint;
            case BURNING_POINT -> burningPoint;
        };
    }
}
