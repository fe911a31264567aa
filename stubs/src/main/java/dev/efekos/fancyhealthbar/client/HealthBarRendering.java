// Stand-in for FancyHealthBar's HealthBarRendering (mod fancyhealthbar), written from what FancyHealthBarCompat calls, not from the mod's code.
package dev.efekos.fancyhealthbar.client;

import dev.efekos.fancyhealthbar.client.entity.HudEntityManager;

/**
 * Turns lost hearts into particles. FancyHealthBarCompat reaches this class only through the
 * accessor's return type, so its package here is a choice of the stand-in.
 */
public class HealthBarRendering {
    /** Particles per lost half heart. */
    static final int PARTICLES_PER_POINT = 3;
    static final int RED = 0xFF1313;
    static final int WHITE = 0xFFFFFF;

    /**
     * Spawns particles at each half heart between health and lastHealth (capped at max health),
     * laid out 10 hearts per row, 8 pixels apart, rows {@code lines} pixels up, the regeneration
     * heart 2 pixels higher. White while the hearts blink, red otherwise.
     */
    public void onDamage(HudEntityManager manager, int x, int y, int lines, int regenIndex, float maxHealth,
            int lastHealth, int health, int absorption, boolean blinking) {
        int end = Math.min(lastHealth, (int) Math.ceil(maxHealth));
        for (int point = Math.max(0, health); point < end; point++) {
            int heart = point / 2;
            int heartX = x + heart % 10 * 8;
            int heartY = y - heart / 10 * lines - (heart == regenIndex ? 2 : 0);
            // Even points are the heart's left half, odd points its right half.
            boolean right = point % 2 == 1;
            double px = heartX + (right ? 5 : 2);
            double py = heartY + 3;
            for (int k = 0; k < PARTICLES_PER_POINT; k++) {
                double vx = (right ? 0.3 : -0.3) + (k - 1) * 0.4;
                double vy = -1.0 - 0.3 * k;
                manager.spawn(px, py, vx, vy, blinking ? WHITE : RED);
            }
        }
    }
}
