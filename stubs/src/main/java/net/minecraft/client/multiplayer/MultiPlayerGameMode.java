// Stand-in for Minecraft's MultiPlayerGameMode (host): only what SeldeTra calls; the game type is settable.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
    private GameType localPlayerMode = GameType.SURVIVAL;

    public void setLocalMode(GameType mode) {
        this.localPlayerMode = mode;
    }

    public GameType getPlayerMode() {
        return localPlayerMode;
    }

    public boolean canHurtPlayer() {
        return localPlayerMode.isSurvival();
    }

    public boolean hasExperience() {
        return localPlayerMode.isSurvival();
    }
}
