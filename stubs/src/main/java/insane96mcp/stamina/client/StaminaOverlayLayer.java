// Stand-in for Insane Stamina's own GUI layer stamina:stamina_overlay (mod stamina); compat/ reaches only the layer id and textures, so this class is a choice of the stand-in.
package insane96mcp.stamina.client;

import insane96mcp.stamina.feature.StaminaFeature;
import insane96mcp.stamina.feature.StaminaHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;

/**
 * Draws the spent stamina over the hearts, half a heart per stamina unit (a unit per health point), on the heart
 * rows as vanilla lays them out from the GUI's left height: screen height - leftHeight + 10 is the top row, and
 * hearts 0-9 sit (rows - 1) * rowHeight below it, each further ten a rowHeight higher.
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
        int rows = Mth.ceil((Math.max(player.getMaxHealth(), player.getHealth()) + Mth.ceil(player.getAbsorptionAmount())) / 2.0F / 10.0F);
        int rowHeight = Math.max(10 - (rows - 2), 3);
        int bottom = mc.getWindow().getGuiScaledHeight() - mc.gui.leftHeight + 10 + (rows - 1) * rowHeight;
        for (int unit = remaining; unit < units; unit++) {
            int heart = unit / 2;
            int half = unit % 2 == 0 ? 1 : 5;
            g.blit(texture, left + heart % 10 * 8 + half, bottom - heart / 10 * rowHeight, half, 0, 4, 9, 9, 9);
        }
    }
}
