// Stand-in for Minecraft's Stat (host): only what SeldeTra calls (a type).
package net.minecraft.stats;

public class Stat<T> {
}
