/*
 * Maps effects in the goety namespace to sprites in that mod's custom heart atlas, but only when
 * the installed mod's version string matches exactly. At a matching version, resolve returns the
 * style for the highest-priority active effect. At any other version, those same effects make it
 * ask for the native renderer instead. Each call rereads the mod list and the player's effects.
 */
package com.seldetra.compat.hearts.providers;

import com.seldetra.compat.hearts.HeartStyle;
import com.seldetra.compat.hearts.HeartStyleProvider;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

public final class GoetyHeartStyleProvider implements HeartStyleProvider {
    private static final String MOD_ID = "goety";
    private static final String SUPPORTED_VERSION = "3.2.2";
    private static final ResourceLocation ATLAS = ResourceLocation.fromNamespaceAndPath(
            MOD_ID,
            "textures/gui/custom_hearts.png");

    /**
     * The constants differ only in the full-heart column; e.g. style(52) draws full hearts at U=52
     * and half hearts at U=61.
     */
    private static final HeartStyle CURSED = style(52);
    private static final HeartStyle ACID_VENOM = style(70);
    private static final HeartStyle SPASMS = style(34);
    private static final HeartStyle NECROSIS = style(88);

    /**
     * All styles share empty columns 16 and 25, rows 0 (normal) and 9 (hardcore), and a 256x256
     * atlas.
     */
    private static HeartStyle style(int u) {
        return new HeartStyle(
                ATLAS,
                u,
                u + 9,
                16,
                25,
                0,
                0,
                9,
                256,
                256);
    }

    private static boolean supported() {
        // False when the mod is absent or its version string differs at all.
        return ModList.get()
                .getModContainerById(MOD_ID)
                .map(mod -> SUPPORTED_VERSION.equals(mod.getModInfo().getVersion().toString()))
                .orElse(false);
    }

    private static String activeStyleEffect(Player player) {
        if (player == null || !ModList.get().isLoaded(MOD_ID)) {
            return null;
        }

        boolean cursed = false;
        boolean acid = false;
        boolean spasms = false;
        boolean necrosis = false;
        for (MobEffectInstance instance : player.getActiveEffects()) {
            ResourceLocation effectId = BuiltInRegistries.MOB_EFFECT.getKey(instance.getEffect().value());
            // Unregistered effects and effects from other namespaces are skipped.
            if (effectId == null || !MOD_ID.equals(effectId.getNamespace())) {
                continue;
            }
            switch (effectId.getPath()) {
                case "cursed" -> cursed = true;
                case "acid_venom" -> acid = true;
                case "spasms" -> spasms = true;
                case "necrosis" -> necrosis = true;
                default -> {
                }
            }
        }

        // Priority when several are active is cursed, then acid_venom, spasms, necrosis; e.g.
        // spasms plus necrosis yields spasms.
        if (cursed) {
            return "cursed";
        }
        if (acid) {
            return "acid_venom";
        }
        if (spasms) {
            return "spasms";
        }
        if (necrosis) {
            return "necrosis";
        }
        return null;
    }

    @Override
    public HeartStyle resolve(Player player) {
        if (!supported()) {
            return null;
        }

        String effect = activeStyleEffect(player);
        if (effect == null) {
            return null;
        }

        return switch (effect) {
            case "cursed" -> CURSED;
            case "acid_venom" -> ACID_VENOM;
            case "spasms" -> SPASMS;
            case "necrosis" -> NECROSIS;
            default -> null;
        };
    }

    @Override
    public boolean requiresNativeRenderer(Player player) {
        // True only when goety is loaded at an unmatched version and one of the four styled
        // effects is active.
        return !supported() && activeStyleEffect(player) != null;
    }

    @Override
    public boolean handlesEffect(ResourceLocation effectId, Player player) {
        // At a matching version, it claims every goety-namespace effect, not only the four styled
        // ones.
        return supported() && MOD_ID.equals(effectId.getNamespace());
    }
}
