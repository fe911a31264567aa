// Stand-in for Minecraft's GuiGraphics (host): only what SeldeTra calls; records every draw call instead of drawing.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;

/**
 * Records each call as a Draw, with the current pose's translation and scale and the shader
 * colour, instead of drawing as vanilla does. flush does nothing, and the scissor calls only
 * record a rectangle and clip nothing. Every blit and blitSprite overload ignores texture size,
 * blit offset and UV extents, and keeps only the id, the screen rectangle and the UV origin.
 */
public class GuiGraphics {
    /**
     * One recorded call. {@code what} is the texture or sprite id, the text, or null; x/y/w/h the rectangle in the
     * caller's pose space; tx/ty/sx/sy the pose's translation and scale; r/g/b/a the colour set by setColor.
     */
    public record Draw(String kind, String what, int x, int y, int w, int h, float u, float v, int color,
                       float tx, float ty, float sx, float sy, float r, float g, float b, float a) {
        @Override
        public String toString() {
            StringBuilder s = new StringBuilder(kind);
            if (what != null) {
                s.append(' ').append(kind.equals("drawString") ? "\"" + what + "\"" : what);
            }
            s.append(" [").append(x).append(',').append(y);
            if (w != 0 || h != 0) {
                s.append(' ').append(w).append('x').append(h);
            }
            s.append(']');
            if (kind.startsWith("blit") && (u != 0 || v != 0)) {
                s.append(" uv ").append(num(u)).append(',').append(num(v));
            }
            if (kind.equals("fill") || kind.equals("drawString")) {
                s.append(String.format(Locale.ROOT, " #%08X", color));
            }
            if (tx != 0 || ty != 0) {
                s.append(" +").append(num(tx)).append(',').append(num(ty));
            }
            if (sx != 1 || sy != 1) {
                s.append(" x").append(num(sx)).append(',').append(num(sy));
            }
            if (r != 1 || g != 1 || b != 1 || a != 1) {
                s.append(" rgba ").append(num(r)).append(',').append(num(g)).append(',').append(num(b)).append(',').append(num(a));
            }
            return s.toString();
        }

        private static String num(float f) {
            return f == (int) f ? Integer.toString((int) f) : String.format(Locale.ROOT, "%.3f", f);
        }
    }

    private final PoseStack pose = new PoseStack();
    private final List<Draw> draws = new ArrayList<>();

    public List<Draw> draws() {
        return draws;
    }

    public PoseStack pose() {
        return pose;
    }

    public void flush() {
    }

    public void setColor(float r, float g, float b, float a) {
        RenderSystem.setShaderColor(r, g, b, a);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        record("enableScissor", null, x1, y1, x2 - x1, y2 - y1, 0, 0, 0);
    }

    public void disableScissor() {
        record("disableScissor", null, 0, 0, 0, 0, 0, 0, 0);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        record("fill", null, Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), 0, 0, color);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        record("drawString", text, x, y, font.width(text), font.lineHeight, 0, 0, color);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
        record("blit", texture.toString(), x, y, width, height, u, v, 0);
    }

    public void blit(ResourceLocation texture, int x, int y, int blitOffset, float u, float v, int width, int height, int texWidth, int texHeight) {
        record("blit", texture.toString(), x, y, width, height, u, v, 0);
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int texWidth, int texHeight) {
        record("blit", texture.toString(), x, y, width, height, u, v, 0);
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        record("blitSprite", sprite.toString(), x, y, width, height, 0, 0, 0);
    }

    public void blitSprite(ResourceLocation sprite, int texWidth, int texHeight, int u, int v, int x, int y, int uWidth, int vHeight) {
        record("blitSprite", sprite.toString(), x, y, uWidth, vHeight, u, v, 0);
    }

    private void record(String kind, String what, int x, int y, int w, int h, float u, float v, int color) {
        Matrix4f m = pose.last().pose();
        float[] c = RenderSystem.getShaderColor();
        draws.add(new Draw(kind, what, x, y, w, h, u, v, color, m.m30(), m.m31(), m.m00(), m.m11(), c[0], c[1], c[2], c[3]));
    }
}
