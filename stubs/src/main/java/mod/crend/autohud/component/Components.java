// Stand-in for Auto HUD's Components (mod autohud), written from what AutoHudCompat calls, not from the mod's code.
package mod.crend.autohud.component;

/** Holds Auto HUD's health component; the start may replace it or change its state. */
public final class Components {
    public static Component Health = new Component();
}
