// Stand-in for Minecraft's StatType (host): only what SeldeTra calls; one Stat per value, as in vanilla.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

public class StatType<T> {
    private final Map<T, Stat<T>> map = new HashMap<>();

    public Stat<T> get(T value) {
        return map.computeIfAbsent(value, v -> new Stat<>());
    }
}
