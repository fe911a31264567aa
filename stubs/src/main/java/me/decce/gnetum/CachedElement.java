// Stand-in for Gnetum's CachedElement (mod gnetum), written from what GnetumCompat calls, not from the mod's code.
package me.decce.gnetum;

/** One HUD element in Gnetum's list: its on/off toggle, and the timing of its draws. */
public final class CachedElement {
    public final String name;
    /** Draws timed so far and their total time. */
    public int renders;
    public long renderNanos;
    private long begun;

    public CachedElement(String name) {
        this.name = name;
    }

    public boolean shouldRender() {
        return Gnetum.config == null || Gnetum.config.isElementOn(this);
    }

    public void begin() {
        Gnetum.currentElement = this;
        begun = System.nanoTime();
    }

    public void end() {
        renderNanos += System.nanoTime() - begun;
        renders++;
        Gnetum.currentElement = null;
    }
}
