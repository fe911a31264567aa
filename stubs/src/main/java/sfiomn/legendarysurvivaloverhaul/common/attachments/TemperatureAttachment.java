// Stand-in for Legendary Survival Overhaul's temperature data (mod legendarysurvivaloverhaul), written from what LegendarySurvivalOverhaulCompat calls, not from the mod's code.
package sfiomn.legendarysurvivaloverhaul.common.attachments;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * A player's temperature attachment. The statics are what LSO's server sends for the local player (the start
 * sets them: legendarysurvivaloverhaul.temperature=30, legendarysurvivaloverhaul.target=32); each client tick
 * stores them in the local player's attachment, as the mod's sync packet does.
 */
public final class TemperatureAttachment {
    public static float temperature = 20;
    public static float target = 20;

    private float temperatureLevel = 20;
    private float targetTemperatureLevel = 20;

    public float getTemperatureLevel() {
        return temperatureLevel;
    }

    public float getTargetTemperatureLevel() {
        return targetTemperatureLevel;
    }

    /** As the mod hooks the game: the local player's temperatures arrive at the start of each client tick. */
    public static void register(IEventBus bus) {
        bus.addListener(ClientTickEvent.Pre.class, event -> {
            Player player = Minecraft.getInstance().player;
            if (player != null) {
                TemperatureAttachment data = player.getData(ModAttachments.TEMPERATURE.get());
                data.temperatureLevel = temperature;
                data.targetTemperatureLevel = target;
            }
        });
    }
}
