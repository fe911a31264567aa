// Stand-in for Goety (mod goety): the effects its heart styles go with; compat/ reaches only their ids and the atlas, so this class is a choice of the stand-in.
package goety;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.bus.api.IEventBus;

/** Goety's effects that draw the player's hearts from its atlas, registered when the mod is constructed. */
public final class GoetyEffects {
    private static boolean registered;

    /** As the mod's constructor: puts its effects into the game's registry (once per game). */
    public static void register(IEventBus bus) {
        if (!registered) {
            registered = true;
            for (String name : new String[] {"cursed", "acid_venom", "spasms", "necrosis"}) {
                Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, ResourceLocation.fromNamespaceAndPath("goety", name), new MobEffect());
            }
        }
    }
}
