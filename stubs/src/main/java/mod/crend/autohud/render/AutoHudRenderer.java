// Stand-in for Auto HUD's AutoHudRenderer (mod autohud), written from what AutoHudCompat calls, not from the mod's code.
package mod.crend.autohud.render;

import mod.crend.autohud.component.Component;
import mod.crend.autohud.component.Components;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public final class AutoHudRenderer {
    /** The frame's partial tick, taken from the game's timer as each health layer starts. */
    public static float tickDelta;
    private static Integer lastHealth;
    private static boolean pushed;

    /**
     * As the mod hooks the game: a fresh health component ticked each client tick and revealed when the rounded health
     * changes; the health layer wrapped in a pose moved by the component's slide (pushed at HIGHEST, also for cancelled
     * layers; popped at LOWEST when the layer was cancelled, else on Post).
     */
    public static void register(IEventBus bus) {
        Components.Health = new Component();
        lastHealth = null;
        pushed = false;
        bus.addListener(ClientTickEvent.Post.class, event -> {
            Player player = Minecraft.getInstance().player;
            Integer health = player == null ? null : Mth.ceil(player.getHealth());
            if (health != null && lastHealth != null && !health.equals(lastHealth)) {
                Components.Health.revealCombined();
            }
            lastHealth = health;
            Components.Health.tick();
        });
        bus.addListener(EventPriority.HIGHEST, true, RenderGuiLayerEvent.Pre.class, event -> {
            if (event.getName().equals(VanillaGuiLayers.PLAYER_HEALTH)) {
                tickDelta = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
                event.getGuiGraphics().pose().pushPose();
                event.getGuiGraphics().pose().translate(0, Components.Health.getOffsetY(tickDelta), 0);
                pushed = true;
            }
        });
        bus.addListener(EventPriority.LOWEST, true, RenderGuiLayerEvent.Pre.class, event -> {
            if (event.isCanceled()) {
                pop(event);
            }
        });
        bus.addListener(EventPriority.LOWEST, RenderGuiLayerEvent.Post.class, AutoHudRenderer::pop);
    }

    private static void pop(RenderGuiLayerEvent event) {
        if (pushed) {
            event.getGuiGraphics().pose().popPose();
            pushed = false;
        }
    }
}
