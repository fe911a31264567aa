// Stand-in for Minecraft's LevelData (host): only what SeldeTra calls; holds the level's settable state.
package net.minecraft.world.level.storage;

import net.minecraft.world.Difficulty;

public class LevelData {
    private boolean hardcore;
    private long gameTime;
    private Difficulty difficulty = Difficulty.NORMAL;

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

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }
}
