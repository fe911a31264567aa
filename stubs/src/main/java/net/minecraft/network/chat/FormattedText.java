// Stand-in for Minecraft's FormattedText (host): only what SeldeTra calls.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
