// Stand-in for Minecraft's Registry (host): only what SeldeTra calls, plus registering and looking up by id (the host's own use).
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<T>> holders = new HashMap<>();

    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        registry.keys.put(value, id);
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(id), value);
        registry.holders.put(id, holder);
        return holder;
    }

    /** The holder registered under this id (the start looks effects up by id). */
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(holders.get(id));
    }

    public ResourceLocation getKey(T value) {
        return keys.get(value);
    }
}
