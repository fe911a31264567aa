// Stand-in for Minecraft's SoundEvents (host): only what SeldeTra calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final Holder.Reference<SoundEvent> UI_BUTTON_CLICK = register("ui.button.click");

    private static Holder.Reference<SoundEvent> register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        // Unlike vanilla, the sound is added to no registry.
        return new Holder.Reference<>(ResourceKey.create(id), SoundEvent.createVariableRangeEvent(id));
    }
}
