// Stand-in for Hudless's LeafyConfig (mod hudless), written from what HudlessCompat calls, not from the mod's code.
package me.zipestudio.hudless.config;

import me.zipestudio.hudless.config.groups.Huds;
import me.zipestudio.hudless.config.groups.Settings;

/**
 * Hudless's config and the state of its HUD. The start sets the statics (hudless.hideProgressBar=false,
 * hudless.hide=true, ...); getSettings()/getHuds() give the config groups that read them.
 */
public final class LeafyConfig {
    /** Settings: the mod is on. */
    public static boolean enableMod = true;
    /** Huds: which parts Hudless hides with the HUD (status bars, hotbar, the health bar itself). */
    public static boolean hideStatusBar = true;
    public static boolean hideHotbar = true;
    public static boolean hideProgressBar = true;
    /** Hudless's trigger (its key or idle timer): true slides the HUD out, false brings it back. */
    public static boolean hide;
    /** How far the HUD slides down when hidden, and how fast (GUI pixels, pixels per tick). */
    public static double distance = 30;
    public static double speed = 6;

    private static final LeafyConfig INSTANCE = new LeafyConfig();
    private final Settings settings = new Settings();
    private final Huds huds = new Huds();

    private LeafyConfig() {}

    public static LeafyConfig getInstance() {
        return INSTANCE;
    }

    public Settings getSettings() {
        return settings;
    }

    public Huds getHuds() {
        return huds;
    }
}
