// Stand-in for Minecraft's GuiEventListener (host): only what the screen's widgets and the start's input need.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    boolean mouseClicked(double mouseX, double mouseY, int button);

    boolean keyPressed(int keyCode, int scanCode, int modifiers);

    boolean charTyped(char codePoint, int modifiers);

    void setFocused(boolean focused);
}
