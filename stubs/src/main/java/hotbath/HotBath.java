// Stand-in for Hot Bath (mod hotbath): the player's dirtiness as the mod keeps it in the player's data; compat/ reads it by name from the player's NBT, so this class is a choice of the stand-in.
package hotbath;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** The local player's dirtiness, 0 (clean) to 1; the start sets it as hotbath.dirtiness=value. */
public final class HotBath {
    /** The key the mod stores the dirtiness under in the player's persistent data. */
    static final String KEY = "hotbath:dirtiness";
    public static float dirtiness;

    /** As the mod hooks the game: each client tick it syncs the local player's dirtiness into the player's data. */
    public static void register(IEventBus bus) {
        bus.addListener(ClientTickEvent.Pre.class, event -> {
            LocalPlayer player = Minecraft.getInstance().player;
            if (player != null) {
                player.getPersistentData().putDouble(KEY, dirtiness);
            }
        });
    }
}
