// Stand-in for Minecraft's EditBox (host): only what SeldeTra calls, plus clicks, typing and Backspace from the start.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike vanilla, it keeps no cursor or selection. Typed characters are appended at the end, and
 * Backspace is the only key handled, deleting the last character. A click only reports a hit and
 * moves nothing. Rendering draws the field sprite with either the grey hint or the start of the
 * text clipped to the width.
 */
public class EditBox implements GuiEventListener, Renderable {
    private static final int KEY_BACKSPACE = 259;
    private final Font font;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;
    private boolean focused;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            onValueChange(value);
        }
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        onValueChange(text);
    }

    private void onValueChange(String text) {
        if (responder != null) {
            responder.accept(text);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return button == 0 && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!focused || c < ' ' || c == 127 || c == '\u00a7') {
            return false;
        }
        if (value.length() < maxLength) {
            value = value + c;
            onValueChange(value);
        }
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!focused || keyCode != KEY_BACKSPACE) {
            return false;
        }
        if (!value.isEmpty()) {
            value = value.substring(0, value.length() - 1);
            onValueChange(value);
        }
        return true;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blitSprite(ResourceLocation.withDefaultNamespace(focused ? "widget/text_field_highlighted" : "widget/text_field"), x, y, width, height);
        int textY = y + (height - 8) / 2;
        if (value.isEmpty() && hint != null && !focused) {
            graphics.drawString(font, hint.getString(), x + 4, textY, 0xFF808080, true);
        } else {
            graphics.drawString(font, font.plainSubstrByWidth(value, width - 8), x + 4, textY, 0xFFE0E0E0, true);
        }
    }
}
