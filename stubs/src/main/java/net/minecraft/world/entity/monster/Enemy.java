// Stand-in for Minecraft's Enemy (host): only what SeldeTra calls (a marker).
package net.minecraft.world.entity.monster;

public interface Enemy {
}
