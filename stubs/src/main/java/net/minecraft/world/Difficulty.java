// Stand-in for Minecraft's Difficulty (host): only what SeldeTra calls.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL,
    NORMAL
}
