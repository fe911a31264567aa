// Stand-in for Partial Hearts' PatternManager (mod partialhearts), written from what PartialHeartsCompat calls, not from the mod's code.
package net.dialingspoon.partialhearts;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * The erosion pattern the mod has selected and the masks it builds from it. A pattern numbers the 81 pixels of a
 * heart (y * 9 + x) in the order they are removed, 0 for never.
 */
public final class PatternManager {
    /**
     * Name of the selected pattern, "rows" (top row first, left to right) or "columns" (left column first, top to
     * bottom); any other name selects none. The start sets it as partialhearts.pattern=<name>.
     */
    public static String pattern = "rows";
    /** The selected pattern's order, null when none is selected; kept in step with {@link #pattern} each tick. */
    public static int[] selectedPattern;
    /** The health its heart shader erodes the next heart by, -1 for none (SeldeTra writes -1 to both). */
    public static float health = -1F;
    public static float displayHealthFloat = -1F;

    /** As the mod hooks the game: loads the selected pattern at the start of each client tick. */
    public static void register(IEventBus bus) {
        selectedPattern = patternNamed(pattern);
        bus.addListener(ClientTickEvent.Pre.class, event -> selectedPattern = patternNamed(pattern));
    }

    /**
     * Three 27-bit buckets over the pixel index, a set bit for a removed pixel: the last heart loses the share of
     * the selected pattern's orders that its missing fraction stands for (none at even health). Null when no
     * pattern is selected.
     */
    public static int[] createMaskBits(float health) {
        int[] order = selectedPattern;
        if (order == null) {
            return null;
        }
        int maxOrder = 0;
        for (int value : order) {
            maxOrder = Math.max(maxOrder, value);
        }
        double missing = 1.0 - (health % 2.0F) / 2.0;
        int removeBelow = missing == 1.0 ? 0 : (int) Math.ceil(missing * (maxOrder + 1));
        int[] bits = new int[3];
        for (int pixel = 0; pixel < 81; pixel++) {
            if (order[pixel] > 0 && order[pixel] < removeBelow) {
                bits[pixel / 27] |= 1 << (pixel % 27);
            }
        }
        return bits;
    }

    static int[] patternNamed(String name) {
        boolean rows = "rows".equals(name);
        if (!rows && !"columns".equals(name)) {
            return null;
        }
        int[] order = new int[81];
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                order[y * 9 + x] = 1 + (rows ? y * 9 + x : x * 9 + y);
            }
        }
        return order;
    }
}
