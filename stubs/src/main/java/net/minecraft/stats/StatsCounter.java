// Stand-in for Minecraft's StatsCounter (host): only what SeldeTra calls; values the start sets.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

public class StatsCounter {
    private final Map<Stat<?>, Integer> stats = new HashMap<>();

    public int getValue(Stat<?> stat) {
        return stats.getOrDefault(stat, 0);
    }

    public void setValue(Stat<?> stat, int value) {
        stats.put(stat, value);
    }

    /** Host side: writes every stat into another counter, as the server's answer to a stats request does. */
    public void copyTo(StatsCounter other) {
        other.stats.putAll(stats);
    }
}
