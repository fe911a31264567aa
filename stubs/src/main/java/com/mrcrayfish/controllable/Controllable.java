// Stand-in for Controllable's client hooks (mod controllable): the pose shift of the HUD above its console hotbar, which ControllableCompat undoes.
package com.mrcrayfish.controllable;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public final class Controllable {
    /** The layers drawn above the hotbar, which move with the console hotbar. */
    private static final Set<ResourceLocation> SHIFTED = Set.of(VanillaGuiLayers.EXPERIENCE_BAR, VanillaGuiLayers.PLAYER_HEALTH,
            VanillaGuiLayers.ARMOR_LEVEL, VanillaGuiLayers.FOOD_LEVEL);
    private static boolean pushed;

    /**
     * As the mod hooks the game: with the console hotbar on, each of those layers is drawn with the pose translated by
     * (Config.poseShiftX, Config.poseShiftY), pushed first and popped last (on Post, or at once when the layer was cancelled).
     */
    public static void register(IEventBus bus) {
        pushed = false;
        bus.addListener(EventPriority.HIGHEST, true, RenderGuiLayerEvent.Pre.class, event -> {
            if (Config.CLIENT.options.consoleHotbar.get() && SHIFTED.contains(event.getName())) {
                event.getGuiGraphics().pose().pushPose();
                event.getGuiGraphics().pose().translate(Config.poseShiftX, Config.poseShiftY, 0);
                pushed = true;
            }
        });
        bus.addListener(EventPriority.LOWEST, true, RenderGuiLayerEvent.Pre.class, event -> {
            if (event.isCanceled()) {
                pop(event);
            }
        });
        bus.addListener(EventPriority.LOWEST, RenderGuiLayerEvent.Post.class, Controllable::pop);
    }

    private static void pop(RenderGuiLayerEvent event) {
        if (pushed) {
            event.getGuiGraphics().pose().popPose();
            pushed = false;
        }
    }
}
