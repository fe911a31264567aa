// Stand-in for Minecraft's FormattedCharSequence (host): only what SeldeTra calls.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    boolean accept(FormattedCharSink sink);
}
