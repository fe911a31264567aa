package com.seldetra.client.state;

/**
 * Holds one shared wave X position, 0 until set is first called.
 */
public class RegenerationWaveState {

    // Global X-position of the regeneration wave.
    private static float waveX = 0f;

    public static void set(float x) {
        waveX = x;
    }

    public static float get() {
        return waveX;
    }
}
