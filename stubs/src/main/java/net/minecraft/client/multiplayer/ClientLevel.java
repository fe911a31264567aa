// Stand-in for Minecraft's ClientLevel (host): only what SeldeTra calls; the start sets its state.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public class ClientLevel extends Level implements LevelAccessor {
    public ClientLevel() {
        super(true);
    }

    public void setGameTime(long gameTime) {
        getLevelData().setGameTime(gameTime);
    }
}
