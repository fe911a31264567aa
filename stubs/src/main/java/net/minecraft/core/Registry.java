// Stand-in for Minecraft's Registry (host): only what SeldeTra calls, plus registering (the host's own use).
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();

    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        registry.keys.put(value, id);
        return new Holder.Reference<>(ResourceKey.create(id), value);
    }

    public ResourceLocation getKey(T value) {
        return keys.get(value);
    }
}
