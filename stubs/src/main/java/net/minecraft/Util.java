// Stand-in for Minecraft's Util (host): only what SeldeTra calls.
package net.minecraft;

import java.util.function.LongSupplier;

public class Util {
    /** Nanosecond clock as in vanilla; the start may set a scripted one. */
    public static LongSupplier timeSource = System::nanoTime;

    public static long getMillis() {
        return timeSource.getAsLong() / 1_000_000L;
    }
}
