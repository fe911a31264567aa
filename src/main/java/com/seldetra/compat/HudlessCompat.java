/*
 * Reports whether Hudless has hidden the health bar and how far it has slid, by reading Hudless's
 * config and animation state through reflection so no Hudless class is linked at compile time.
 * getHealthState first checks that the mod is loaded, then has resolveReflection look up all the
 * needed methods once. It then reads the mod-enabled and hide-status-bar flags, the hidden flag
 * and the animation y value, in that order. Any failure along the way, including a resolution that
 * failed earlier, yields the visible state with zero offset.
 */
package com.seldetra.compat;

import java.lang.reflect.Method;

import net.neoforged.fml.ModList;

/** Optional Hudless compatibility helpers. No external Hudless classes are loaded statically. */
public final class HudlessCompat {
    private static final String MOD_ID = "hudless";
    private static final String CONFIG_CLASS = "me.zipestudio.hudless.config.LeafyConfig";
    private static final String ANIM_CLASS = "me.zipestudio.hudless.backend.HudAnimationHandler";

    /**
     * hidden means the bar is fully hidden, and yOffset is then unused (always 0); otherwise
     * yOffset is the animation's y value, capped as computed in getHealthState.
     */
    public record HealthState(boolean hidden, double yOffset) {}

    private static final HealthState VISIBLE = new HealthState(false, 0);
    private static final HealthState HIDDEN = new HealthState(true, 0);

    /**
     * Set before the lookup is attempted, so a failed resolution is never retried; a non-null
     * getInstance is the success marker.
     */
    private static boolean reflectionResolved;
    private static Method getInstance, getSettings, getHuds, isEnableMod, isHideStatusBar,
            isHideHotbar, isHideProgressBar, getY, isHided;

    private HudlessCompat() {}

    public static HealthState getHealthState() {
        try {
            if (!ModList.get().isLoaded(MOD_ID) || !resolveReflection()) return VISIBLE;

            Object config = getInstance.invoke(null);
            Object settings = getSettings.invoke(config);
            Object huds = getHuds.invoke(config);
            if (!Boolean.TRUE.equals(isEnableMod.invoke(settings))
                || !Boolean.TRUE.equals(isHideStatusBar.invoke(huds))) return VISIBLE;
            // A fully hidden bar short-circuits before y is read.
            if (Boolean.TRUE.equals(isHided.invoke(null))) return HIDDEN;

            double y = ((Number) getY.invoke(null)).doubleValue();
            boolean hotbarHidden = Boolean.TRUE.equals(isHideHotbar.invoke(huds));
            boolean healthHidden = Boolean.TRUE.equals(isHideProgressBar.invoke(huds));
            // Both hotbar and progress bar hidden lets y pass uncapped; only the progress bar
            // hidden caps it at 4; any other case caps it at 18. For example, y = 30 with the
            // hotbar shown and the progress bar hidden gives 4, while y = 10 with neither hidden
            // gives 10.
            double offset = hotbarHidden && healthHidden ? y : Math.min(y, !hotbarHidden && healthHidden ? 4 : 18);
            return new HealthState(false, offset);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            return VISIBLE;
        }
    }

    private static synchronized boolean resolveReflection() {
        // Repeat calls return the cached outcome; synchronization keeps two threads from resolving
        // at once.
        if (reflectionResolved) return getInstance != null;
        reflectionResolved = true;
        try {
            ClassLoader loader = HudlessCompat.class.getClassLoader();
            // initialize = false loads the classes without running their static initializers.
            Class<?> config = Class.forName(CONFIG_CLASS, false, loader);
            Class<?> animation = Class.forName(ANIM_CLASS, false, loader);
            Class<?> settings = Class.forName("me.zipestudio.hudless.config.groups.Settings", false, loader);
            Class<?> huds = Class.forName("me.zipestudio.hudless.config.groups.Huds", false, loader);
            Method instance = config.getMethod("getInstance");
            Method settingsGetter = config.getMethod("getSettings");
            Method hudsGetter = config.getMethod("getHuds");
            Method enabled = settings.getMethod("isEnableMod");
            Method statusBar = huds.getMethod("isHideStatusBar");
            Method hotbar = huds.getMethod("isHideHotbar");
            Method progress = huds.getMethod("isHideProgressBar");
            Method y = animation.getMethod("getY");
            Method hidden = animation.getMethod("isHided");
            getSettings = settingsGetter; getHuds = hudsGetter; isEnableMod = enabled;
            isHideStatusBar = statusBar; isHideHotbar = hotbar; isHideProgressBar = progress;
            getY = y; isHided = hidden;
            // Assigned last, so getInstance being non-null implies that every other method field
            // was resolved.
            getInstance = instance;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            getInstance = null;
        }
        return getInstance != null;
    }
}
