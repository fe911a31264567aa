// Stand-in for Minecraft's Style (host): only what SeldeTra calls (a lambda parameter type).
package net.minecraft.network.chat;

public class Style {
    public static final Style EMPTY = new Style();
}
