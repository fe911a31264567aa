// Stand-in for Minecraft's Packet (host): what the client sends over its connection; SeldeTra calls no member.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
