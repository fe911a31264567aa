// Stand-in for Insane Stamina's StaminaFeature (mod stamina), written from what InsaneStaminaCompat calls, not from the mod's code.
package insane96mcp.stamina.feature;

import insane96mcp.insanelib.core.feature.Feature;

/** The feature's config as the mod keeps it in static fields (default values). */
public final class StaminaFeature extends Feature {
    /** Whether max stamina follows max health (else current health). */
    public static Boolean stamina$boundToMaxHealth = Boolean.TRUE;
    /** Stamina per half heart. */
    public static int staminaPerHalfHeart = 5;
}
