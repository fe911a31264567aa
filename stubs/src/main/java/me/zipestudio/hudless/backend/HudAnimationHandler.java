// Stand-in for Hudless's HudAnimationHandler (mod hudless), written from what HudlessCompat calls, not from the mod's code.
package me.zipestudio.hudless.backend;

import me.zipestudio.hudless.config.LeafyConfig;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** The HUD's slide: each client tick moves y toward the hidden distance or back to 0. */
public final class HudAnimationHandler {
    private static double y;

    /** As the mod hooks the game: the HUD starts shown and slides at the start of each client tick. */
    public static void register(IEventBus bus) {
        y = 0;
        bus.addListener(ClientTickEvent.Pre.class, event ->
                y = LeafyConfig.hide ? Math.min(LeafyConfig.distance, y + LeafyConfig.speed) : Math.max(0, y - LeafyConfig.speed));
    }

    public static double getY() {
        return y;
    }

    /** The HUD is hidden once it has slid all the way out. */
    public static boolean isHided() {
        return LeafyConfig.hide && y >= LeafyConfig.distance;
    }
}
