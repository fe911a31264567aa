// Stand-in for Minecraft's NumericTag (host): only what SeldeTra calls.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract double getAsDouble();
}
