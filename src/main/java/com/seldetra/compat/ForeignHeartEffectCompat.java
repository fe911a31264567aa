package com.seldetra.compat;

import com.seldetra.compat.hearts.HeartStyleRegistry;

import net.minecraft.world.entity.player.Player;

/**
 * Tells whether heart rendering for a player should be left to a foreign native renderer.
 */
public final class ForeignHeartEffectCompat {
    private ForeignHeartEffectCompat() {
    }

    /**
     * True when the heart style registry says this player's hearts use the native renderer.
     */
    public static boolean shouldDelegate(Player player) {
        return HeartStyleRegistry.shouldUseNativeRenderer(player);
    }
}
