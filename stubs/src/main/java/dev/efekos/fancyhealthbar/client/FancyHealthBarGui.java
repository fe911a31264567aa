// Stand-in for the fields FancyHealthBar (mod fancyhealthbar) adds to the game's Gui, written from what FancyHealthBarCompat calls, not from the mod's code.
package dev.efekos.fancyhealthbar.client;

import dev.efekos.fancyhealthbar.client.accessor.InGameHudRenderingAccessor;
import dev.efekos.fancyhealthbar.client.entity.HudEntityManager;

import net.minecraft.client.gui.Gui;

/**
 * The game's Gui as the mod leaves it: it holds the particle manager and the health-bar rendering.
 * The start installs one as Minecraft.gui when the mod is loaded; the Gui tick the start already
 * runs each client tick also ticks the manager, as the mod's Gui.tick hook does.
 */
public class FancyHealthBarGui extends Gui implements InGameHudRenderingAccessor {
    public HudEntityManager manager = new HudEntityManager();
    public HealthBarRendering rendering = new HealthBarRendering();

    @Override
    public HealthBarRendering fhb$getRendering() {
        return rendering;
    }

    @Override
    public void tick(boolean pause) {
        super.tick(pause);
        if (!pause) {
            manager.tick();
        }
    }
}
