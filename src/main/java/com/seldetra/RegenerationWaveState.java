/*
 * Holds a single static wave position that callers overwrite with set and read back with get.
 */
package com.seldetra;

public class RegenerationWaveState {
    private static float waveX = 0f;

    public static void set(float x) {
        waveX = x;
    }

    public static float get() {
        return waveX;
    }
}
