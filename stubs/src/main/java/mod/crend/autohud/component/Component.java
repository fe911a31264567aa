// Stand-in for Auto HUD's Component (mod autohud), written from what AutoHudCompat calls, not from the mod's code.
package mod.crend.autohud.component;

/**
 * A HUD element that slides down out of view when no reveal keeps it shown. The start sets the
 * public fields and calls tick() once per client tick, as Auto HUD does.
 */
public class Component {
    /** 0 = fully shown, 1 = fully hidden, as of the last tick. */
    public double offset;
    /** Change of offset over the coming tick; render frames add the partial tick's share of it. */
    public double offsetDelta;
    /** Slide distance in GUI pixels (positive = down). */
    public double distance = 60.0;
    /** Ticks a reveal keeps the component shown. */
    public int revealTicks = 40;
    /** Ticks a full slide between shown and hidden takes. */
    public int slideTicks = 5;
    /** Ticks this component stays shown; counted down by tick(). */
    public int revealTimer;

    public void revealCombined() {
        revealTimer = Math.max(revealTimer, revealTicks);
    }

    public double getOffsetY(float tickDelta) {
        return distance * clamp(offset + offsetDelta * tickDelta);
    }

    /** Applies the last tick's step, counts the reveal down and steps toward shown or hidden. */
    public void tick() {
        offset = clamp(offset + offsetDelta);
        if (revealTimer > 0) revealTimer--;
        double target = revealTimer > 0 ? 0.0 : 1.0;
        double step = 1.0 / Math.max(1, slideTicks);
        offsetDelta = Math.max(-step, Math.min(step, target - offset));
    }

    private static double clamp(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }
}
