// Stand-in for Minecraft's Tag (host): only what SeldeTra calls (a type).
package net.minecraft.nbt;

public interface Tag {
}
