/*
 * Asks each registered provider, in registration order, for a player's heart style or whether the
 * native renderer must be used. Both queries return nothing when effect support is off in config.
 * logActiveMode combines the two answers into a mode string.
 */
package com.seldetra.compat.hearts;

import com.seldetra.compat.hearts.providers.GoetyHeartStyleProvider;
import com.seldetra.config.Config;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;

public final class HeartStyleRegistry {
    /**
     * Iteration over a copy-on-write list works on a snapshot, so registering during a lookup does
     * not throw.
     */
    private static final List<HeartStyleProvider> PROVIDERS = new CopyOnWriteArrayList<>();
    private static final Logger LOGGER = LogUtils.getLogger();
    private static String lastMode = "";

    static {
        // Register built-in providers here when a supported external mod requires one.
        register(new GoetyHeartStyleProvider());
    }

    private HeartStyleRegistry() {
    }

    public static void register(HeartStyleProvider provider) {
        if (provider == null) {
            throw new IllegalArgumentException("Heart style provider is null");
        }
        // Providers equal to one already present are ignored, so the first registration keeps its
        // position.
        if (!PROVIDERS.contains(provider)) {
            PROVIDERS.add(provider);
        }
    }

    public static HeartStyle resolve(Player player) {
        if (player == null || !Config.EFFECT_SUPPORT.get()) {
            return null;
        }

        // The first provider returning a non-null style wins, so earlier registration takes
        // priority.
        for (HeartStyleProvider provider : PROVIDERS) {
            HeartStyle style = provider.resolve(player);
            if (style != null) {
                return style;
            }
        }

        return null;
    }

    public static boolean shouldUseNativeRenderer(Player player) {
        if (player == null || !Config.EFFECT_SUPPORT.get()) {
            return false;
        }

        for (HeartStyleProvider provider : PROVIDERS) {
            if (provider.requiresNativeRenderer(player)) {
                return true;
            }
        }

        return false;
    }

    public static void logActiveMode(Player player) {
        HeartStyle style = resolve(player);
        // The native-renderer answer outranks a resolved style, which outranks the default.
        String mode = shouldUseNativeRenderer(player)
                ? "original renderer for unverified external heart style"
                : style != null
                ? "external atlas " + style.texture() + " (U=" + style.fullU() + ")"
                : "Animated Hearts default";
        // Logging only on change keeps repeated calls quiet; lastMode starts empty, so the first
        // call always logs.
        if (!mode.equals(lastMode)) {
            lastMode = mode;
            LOGGER.info("[AH-HEART-STYLE] {}", mode);
        }
    }
}
