// Stand-in for Minecraft's DeltaTracker (host): only what SeldeTra calls.
package net.minecraft.client;

public class DeltaTracker {
    /** The start draws one frame per tick, right after it, so the partial tick is 0. */
    public float getGameTimeDeltaPartialTick(boolean runsNormally) {
        return 0.0F;
    }
}
