// Stand-in for Insane Stamina's own GUI layer stamina:stamina_overlay (mod stamina); compat/ reaches only the layer id and textures, so this class is a choice of the stand-in.
package insane96mcp.stamina.client;

import insane96mcp.stamina.feature.StaminaFeature;
import insane96mcp.stamina.feature.StaminaHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;

/**
 * Draws the spent stamina over the hearts, half a heart per stamina unit (a unit per health point), on the heart
 * row the GUI's left height points at (the top of the stack drawn so far: screen height - leftHeight + 10).
 */
public final class StaminaOverlayLayer {
    public static final ResourceLocation LAYER = ResourceLocation.fromNamespaceAndPath("stamina", "stamina_overlay");
    static final ResourceLocation OVERLAY = ResourceLocation.fromNamespaceAndPath("stamina", "textures/gui/heart_overlay.png");
    static final ResourceLocation LOCKED_OVERLAY = ResourceLocation.fromNamespaceAndPath("stamina", "textures/gui/locked_heart_overlay.png");

    /** As the game renders a registered layer: when its Pre event was not cancelled. */
    public static void register(IEventBus bus) {
        bus.addListener(EventPriority.LOWEST, RenderGuiLayerEvent.Pre.class, event -> {
            if (event.getName().equals(LAYER)) {
                render(event.getGuiGraphics());
            }
        });
    }

    static void render(GuiGraphics g) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null || mc.gui == null) {
            return;
        }
        float health = StaminaFeature.stamina$boundToMaxHealth ? player.getMaxHealth() : player.getHealth();
        int units = Math.max(1, (int) Math.ceil(health));
        float perUnit = StaminaHandler.getMaxStamina(player) / units;
        int remaining = Math.min(units, (int) Math.ceil(StaminaHandler.getStamina(player) / perUnit));
        ResourceLocation texture = StaminaHandler.isStaminaLocked(player) ? LOCKED_OVERLAY : OVERLAY;
        int left = mc.getWindow().getGuiScaledWidth() / 2 - 91;
        int top = mc.getWindow().getGuiScaledHeight() - mc.gui.leftHeight + 10;
        for (int unit = remaining; unit < units; unit++) {
            int heart = unit / 2;
            int half = unit % 2 == 0 ? 1 : 5;
            g.blit(texture, left + heart % 10 * 8 + half, top - heart / 10 * 10, half, 0, 4, 9, 9, 9);
        }
    }
}
