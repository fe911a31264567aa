// Stand-in for Minecraft's Mth (host): only what SeldeTra calls, with vanilla's math.
package net.minecraft.util;

public class Mth {
    public static final float TWO_PI = (float) (Math.PI * 2.0);

    /**
     * Uses the exact Math.sin, while vanilla reads a lookup table, so results may differ slightly.
     */
    public static float sin(float value) {
        return (float) Math.sin(value);
    }

    /**
     * Likewise exact, unlike vanilla's table.
     */
    public static float cos(float value) {
        return (float) Math.cos(value);
    }

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }

    public static int floor(float value) {
        int i = (int) value;
        return value < i ? i - 1 : i;
    }

    public static int ceil(float value) {
        int i = (int) value;
        return value > i ? i + 1 : i;
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }
}
