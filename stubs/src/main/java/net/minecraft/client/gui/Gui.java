// Stand-in for Minecraft's Gui (host): only what SeldeTra calls; the start advances the tick counter.
package net.minecraft.client.gui;

import net.minecraft.resources.ResourceLocation;

public class Gui {
    /** NeoForge's height of the left status-bar stack (read and written by name through reflection). */
    public int leftHeight = 39;
    private int tickCount;

    public Gui() {
    }

    public int getGuiTicks() {
        return tickCount;
    }

    /** Called by the start once per client tick, as vanilla's Gui.tick(boolean). */
    public void tick(boolean pause) {
        if (!pause) {
            tickCount++;
        }
    }

    public enum HeartType {
        CONTAINER("container", "container", "container_hardcore", "container_hardcore"),
        NORMAL("full", "half", "hardcore_full", "hardcore_half"),
        POISIONED("poisoned_full", "poisoned_half", "poisoned_hardcore_full", "poisoned_hardcore_half"),
        WITHERED("withered_full", "withered_half", "withered_hardcore_full", "withered_hardcore_half"),
        ABSORBING("absorbing_full", "absorbing_half", "absorbing_hardcore_full", "absorbing_hardcore_half"),
        FROZEN("frozen_full", "frozen_half", "frozen_hardcore_full", "frozen_hardcore_half");

        private final String full;
        private final String half;
        private final String hardcoreFull;
        private final String hardcoreHalf;

        HeartType(String full, String half, String hardcoreFull, String hardcoreHalf) {
            this.full = full;
            this.half = half;
            this.hardcoreFull = hardcoreFull;
            this.hardcoreHalf = hardcoreHalf;
        }

        public ResourceLocation getSprite(boolean hardcore, boolean halfHeart, boolean blinking) {
            String name = hardcore ? (halfHeart ? hardcoreHalf : hardcoreFull) : (halfHeart ? half : full);
            return ResourceLocation.withDefaultNamespace("hud/heart/" + name + (blinking ? "_blinking" : ""));
        }
    }
}
