// Stand-in for Insane Stamina's StaminaHandler (mod stamina), written from what InsaneStaminaCompat calls, not from the mod's code.
package insane96mcp.stamina.feature;

import net.minecraft.world.entity.player.Player;

/** The local player's stamina; the start sets it as stamina.<name>=value. */
public final class StaminaHandler {
    /** Current stamina, capped at the max (the default is a full bar). */
    public static float stamina = Float.MAX_VALUE;
    /** Set when the player ran out: stamina is locked until it has regenerated. */
    public static boolean locked;

    /** The bound health (max or current, by the config), rounded up, times the stamina per half heart. */
    public static float getMaxStamina(Player player) {
        float health = StaminaFeature.stamina$boundToMaxHealth ? player.getMaxHealth() : player.getHealth();
        return (float) Math.ceil(health) * StaminaFeature.staminaPerHalfHeart;
    }

    public static float getStamina(Player player) {
        return Math.max(0F, Math.min(stamina, getMaxStamina(player)));
    }

    public static boolean isStaminaLocked(Player player) {
        return locked;
    }
}
