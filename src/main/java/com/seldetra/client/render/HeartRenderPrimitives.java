/*
 * Shared helpers for heart overlays. drawHeart blits a 9x9 heart sprite at a given alpha, pixel by
 * pixel when a partial-hearts mask is active. The rest are small alpha, easing and single-pixel
 * helpers for subclasses.
 */
package com.seldetra.client.render;

import com.seldetra.compat.PartialHeartsCompat;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

abstract class HeartRenderPrimitives {
    protected static final int HEART_SIZE = 9;

    protected static ResourceLocation heartSprite(String name) {
        // Resolves under the default namespace: "frozen" becomes hud/heart/frozen.
        return ResourceLocation.withDefaultNamespace("hud/heart/" + name);
    }

    protected static void drawHeart(GuiGraphics g, int x, int y, ResourceLocation sprite, float alpha) {
        alpha = clamp01(alpha);
        if (alpha <= 0.001F) {
            return;
        }

        // Blending is switched on only for translucent draws; opaque draws use the current state.
        boolean translucent = alpha < 0.999F;
        if (translucent) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
        }

        g.setColor(1.0F, 1.0F, 1.0F, alpha);
        // prepareNextBlit runs before the mask query. With a mask, each visible pixel is blitted
        // as a 1x1 region at the same sprite offset, leaving hidden pixels untouched.
        PartialHeartsCompat.prepareNextBlit();
        if (PartialHeartsCompat.hasActiveMask()) {
            for (int pixelY = 0; pixelY < HEART_SIZE; pixelY++) {
                for (int pixelX = 0; pixelX < HEART_SIZE; pixelX++) {
                    if (PartialHeartsCompat.isPixelVisible(pixelX, pixelY)) {
                        g.blitSprite(
                                sprite,
                                HEART_SIZE,
                                HEART_SIZE,
                                pixelX,
                                pixelY,
                                x + pixelX,
                                y + pixelY,
                                1,
                                1
                        );
                    }
                }
            }
        } else {
            g.blitSprite(sprite, x, y, HEART_SIZE, HEART_SIZE);
        }

        if (translucent) {
            // Flushing before disabling blend makes the batched blit render while blending is
            // still on.
            g.flush();
            RenderSystem.disableBlend();
        }

        // Resets the tint to opaque white so later GUI draws are not faded.
        g.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    protected static float clamp01(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    /**
     * Cubic smoothstep 3t² - 2t³ after clamping: 0.25 gives 0.15625.
     */
    protected static float smooth01(float value) {
        value = clamp01(value);

        return value * value * (3.0F - 2.0F * value);
    }

    protected static int applyAlpha(int color, float alpha) {
        // Truncates like the shine renderer, so 0.5 gives 127, and values above 1 clamp to 255.
        int a = Math.max(0, Math.min(255, (int) (alpha * 255.0F)));

        return (a << 24) | (color & 0x00FFFFFF);
    }

    protected static void px(GuiGraphics g, int x, int y, int color) {
        g.fill(x, y, x + 1, y + 1, color);
    }

    /**
     * Same cubic as smooth01, clamped through Mth; the frozen overlay shapes its progress with
     * this one.
     */
    protected static float smoothStep(float value) {
        value = Mth.clamp(value, 0.0F, 1.0F);

        return value * value * (3.0F - 2.0F * value);
    }
}
