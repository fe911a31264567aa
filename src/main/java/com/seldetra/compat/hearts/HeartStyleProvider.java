/*
 * Lets a mod integration supply a heart style per player; a null style means it has none, and both
 * defaults answer false.
 */
package com.seldetra.compat.hearts;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public interface HeartStyleProvider {
    HeartStyle resolve(Player player);

    default boolean handlesEffect(ResourceLocation effectId, Player player) {
        return false;
    }

    default boolean requiresNativeRenderer(Player player) {
        return false;
    }
}
