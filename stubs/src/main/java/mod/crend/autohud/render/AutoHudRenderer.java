// Stand-in for Auto HUD's AutoHudRenderer (mod autohud), written from what AutoHudCompat calls, not from the mod's code.
package mod.crend.autohud.render;

public final class AutoHudRenderer {
    /** The frame's partial tick; the start sets it before each frame. */
    public static float tickDelta;

    private AutoHudRenderer() {}
}
