// Stand-in for FancyHealthBar's InGameHudRenderingAccessor (mod fancyhealthbar), written from what FancyHealthBarCompat calls, not from the mod's code.
package dev.efekos.fancyhealthbar.client.accessor;

import dev.efekos.fancyhealthbar.client.HealthBarRendering;

/** What the mod makes the game's Gui implement. */
public interface InGameHudRenderingAccessor {
    HealthBarRendering fhb$getRendering();
}
