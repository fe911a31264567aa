// Stand-in for Minecraft's Options (host): only what SeldeTra calls.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
}
