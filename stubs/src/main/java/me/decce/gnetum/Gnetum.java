// Stand-in for Gnetum's main class (mod gnetum), written from what GnetumCompat reads, not from the mod's code.
package me.decce.gnetum;

import com.mojang.logging.LogUtils;
import java.util.Set;
import java.util.TreeSet;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import org.slf4j.Logger;

/**
 * Gnetum's config and the element it is timing. The start sets the statics (gnetum.maxFps=10,
 * gnetum.enabled=false, gnetum.disabled=seldetra); the config reads them.
 */
public final class Gnetum {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** Gnetum on or off as a whole. */
    public static boolean enabled = true;
    /** HUD redraws per second; 0 or less means no limit. */
    public static int maxFps = 60;
    /** Keys of the elements turned off in Gnetum's element list, comma-separated. */
    public static String disabled = "";

    public static GnetumConfig config;
    /** The element between its begin() and end(), or null. */
    public static CachedElement currentElement;

    /** As the mod starts: loads its config (an empty element list here) and, each tick, logs elements that other mods added. */
    public static void register(IEventBus bus) {
        config = new GnetumConfig();
        Set<String> listed = new TreeSet<>();
        bus.addListener(EventPriority.LOWEST, ClientTickEvent.Post.class, event -> config.map.forEach((key, element) -> {
            if (listed.add(key)) {
                LOGGER.info("Gnetum: element {} ({}) added to the element map", key, element.name);
            }
        }));
    }
}
