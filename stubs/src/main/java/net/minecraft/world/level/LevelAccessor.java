// Stand-in for Minecraft's LevelAccessor (host): only what SeldeTra calls (a type).
package net.minecraft.world.level;

public interface LevelAccessor {
}
