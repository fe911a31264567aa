// Stand-in for AppleSkin's ModConfig (mod appleskin), written from what AppleSkinCompat calls, not from the mod's code.
package squeek.appleskin;

/** The client options AppleSkinCompat reads (once); the start sets them as appleskin.<name>=value. */
public final class ModConfig {
    public static boolean SHOW_FOOD_HEALTH_HUD_OVERLAY = true;
    public static boolean SHOW_FOOD_VALUES_OVERLAY_WHEN_OFFHAND = true;
    public static double MAX_HUD_OVERLAY_FLASH_ALPHA = 0.65;
}
