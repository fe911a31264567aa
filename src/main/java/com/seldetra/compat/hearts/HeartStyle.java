/*
 * Describes where one heart variant's sprites sit in a texture atlas, choosing the column by full
 * or half heart and the row by hardcore mode.
 */
package com.seldetra.compat.hearts;

import net.minecraft.resources.ResourceLocation;

public record HeartStyle(
        ResourceLocation texture,
        int fullU,
        int halfU,
        int emptyU,
        int emptyFlashU,
        int emptyV,
        int normalV,
        int hardcoreV,
        int atlasWidth,
        int atlasHeight) {
    public HeartStyle {
        // A null texture or an atlas under 9 pixels in either dimension fails at construction.
        if (texture == null) {
            throw new IllegalArgumentException("Missing heart atlas");
        }
        if (atlasWidth < 9 || atlasHeight < 9) {
            throw new IllegalArgumentException("Invalid heart atlas size");
        }
    }

    public int spriteU(boolean half) {
        return half ? halfU : fullU;
    }

    public int spriteV(boolean hardcore) {
        return hardcore ? hardcoreV : normalV;
    }
}
