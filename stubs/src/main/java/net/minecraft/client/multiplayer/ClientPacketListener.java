// Stand-in for Minecraft's ClientPacketListener (host): only what SeldeTra calls. Its server end is the start's: it counts the
// player's stats, and as the game's server sends them to the client only when the client asks for them.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.stats.StatsCounter;

public class ClientPacketListener {
    /** The player's stats as the server counts them (the start's kills key sets them). */
    public final StatsCounter serverStats = new StatsCounter();

    /** Sends a packet to the server, which answers a stats request at once with every stat, written into the local player's counter. */
    public void send(Packet<?> packet) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (packet instanceof ServerboundClientCommandPacket command
                && command.getAction() == ServerboundClientCommandPacket.Action.REQUEST_STATS && player != null) {
            serverStats.copyTo(player.getStats());
        }
    }
}
