// Stand-in for AppleSkin's HUDOverlayHandler (mod appleskin), written from what AppleSkinCompat calls, not from the mod's code.
package squeek.appleskin.client;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** AppleSkin's HUD overlays: the flash of its previews, animated each client tick. */
public final class HUDOverlayHandler {
    /** Flash of the preview, rising and falling between 0 and 1 by 0.125 a tick. */
    private static float flashAlpha = 0F;
    private static byte alphaDir = 1;

    /** As the mod hooks the game when constructed: advances the flash at the end of each client tick. */
    public static void register(IEventBus bus) {
        bus.addListener(ClientTickEvent.Post.class, event -> onClientTick());
    }

    static void onClientTick() {
        flashAlpha += alphaDir * 0.125F;
        if (flashAlpha >= 1F) {
            flashAlpha = 1F;
            alphaDir = -1;
        } else if (flashAlpha <= 0F) {
            flashAlpha = 0F;
            alphaDir = 1;
        }
    }
}
