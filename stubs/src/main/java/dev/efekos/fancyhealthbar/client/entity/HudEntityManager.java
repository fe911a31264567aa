// Stand-in for FancyHealthBar's HudEntityManager (mod fancyhealthbar), written from what FancyHealthBarCompat calls, not from the mod's code.
package dev.efekos.fancyhealthbar.client.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

/** Small square particles on the HUD that fall, fade and die after {@link #LIFETIME} ticks. */
public class HudEntityManager {
    public static final int LIFETIME = 20;
    static final double GRAVITY = 0.2;

    private final List<Particle> particles = new ArrayList<>();

    public void spawn(double x, double y, double vx, double vy, int rgb) {
        particles.add(new Particle(x, y, vx, vy, rgb));
    }

    /** Draws each particle as a 2x2 fill, its alpha falling with age. */
    public void render(GuiGraphics g) {
        for (Particle p : particles) {
            int alpha = 255 * (LIFETIME - p.age) / LIFETIME;
            int x = (int) Math.round(p.x);
            int y = (int) Math.round(p.y);
            g.fill(x, y, x + 2, y + 2, alpha << 24 | p.rgb);
        }
    }

    /** Moves and ages every particle, removing those past their lifetime. */
    public void tick() {
        particles.removeIf(p -> {
            p.x += p.vx;
            p.y += p.vy;
            p.vy += GRAVITY;
            return ++p.age >= LIFETIME;
        });
    }

    private static final class Particle {
        double x, y, vx, vy;
        final int rgb;
        int age;

        Particle(double x, double y, double vx, double vy, int rgb) {
            this.x = x; this.y = y; this.vx = vx; this.vy = vy; this.rgb = rgb;
        }
    }
}
