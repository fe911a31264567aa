// Stand-in for Minecraft's LevelData (host): only what SeldeTra calls; holds the level's settable state.
package net.minecraft.world.level.storage;

import net.minecraft.world.Difficulty;

public class LevelData {
    private boolean hardcore;
    private long gameTime;

    public boolean isHardcore() {
        return hardcore;
    }

    public void setHardcore(boolean hardcore) {
        this.hardcore = hardcore;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    /** The stand-in world is always on Normal. */
    public Difficulty getDifficulty() {
        return Difficulty.NORMAL;
    }
}
