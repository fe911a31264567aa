// Stand-in for Minecraft's LocalPlayer (host): only what SeldeTra calls; the game mode comes from Minecraft.gameMode.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.stats.StatsCounter;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;
    private final StatsCounter stats;

    /** As the game creates the local player: on the world's connection, with a stat counter that a respawn hands on. */
    public LocalPlayer(ClientPacketListener connection, StatsCounter stats) {
        this.connection = connection;
        this.stats = stats;
    }

    public StatsCounter getStats() {
        return stats;
    }

    private GameType gameType() {
        Minecraft mc = Minecraft.getInstance();
        return mc.gameMode == null ? GameType.SURVIVAL : mc.gameMode.getPlayerMode();
    }

    @Override
    public boolean isSpectator() {
        return gameType() == GameType.SPECTATOR;
    }

    /** Creative players are invulnerable, so nothing targets them (vanilla Player.canBeSeenAsEnemy). */
    @Override
    public boolean canBeSeenAsEnemy() {
        return !gameType().isCreative() && super.canBeSeenAsEnemy();
    }
}
