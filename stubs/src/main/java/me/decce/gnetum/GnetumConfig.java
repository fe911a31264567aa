// Stand-in for Gnetum's GnetumConfig (mod gnetum), written from what GnetumCompat reads, not from the mod's code.
package me.decce.gnetum;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public final class GnetumConfig {
    /** The HUD elements Gnetum caches, by key; other mods add theirs. */
    public final Map<String, CachedElement> map = new LinkedHashMap<>();

    public boolean isEnabled() {
        return Gnetum.enabled;
    }

    public int getMaxFps() {
        return Gnetum.maxFps;
    }

    /** Whether the element under this key is switched on in the element list. */
    boolean isElementOn(CachedElement element) {
        return map.entrySet().stream().filter(e -> e.getValue() == element)
                .noneMatch(e -> Arrays.stream(Gnetum.disabled.split(",")).map(String::trim).anyMatch(e.getKey()::equalsIgnoreCase));
    }
}
