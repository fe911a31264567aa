/*
 * Aligns or replaces Insane Stamina's heart overlay on the client. When Stamina's
 * "stamina_overlay" layer is about to render, the event handler cancels it if a critical overlay
 * is cached for the current player. Otherwise it seeds ArmorShineRenderer's GUI height so that
 * Stamina's own offset lands on the visible vanilla heart row. prepareCriticalOverlay fills the
 * shared criticalOverlay snapshot, drawSyncedHeartOverlay paints it one half-heart at a time, and
 * resetCriticalOverlay clears it. The stamina getters are resolved once through reflection, trying
 * several candidate handler classes and method names.
 */
package com.seldetra.compat;

import com.seldetra.client.render.ArmorShineRenderer;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;

/** Optional Insane Stamina critical-health heart compatibility. */
@EventBusSubscriber(modid = "seldetra", value = Dist.CLIENT)
public final class InsaneStaminaCompat {
    private static final String MOD_ID = "stamina";
    /**
     * Tried in order; the first class that exposes both a stamina getter and a max-stamina getter
     * is used.
     */
    private static final String[] HANDLER_CLASSES = {
        "insane96mcp.stamina.feature.StaminaHandler",
        "insane96mcp.stamina.data.StaminaHandler",
        "insane96mcp.stamina.StaminaHandler"
    };
    private static final String[] STAMINA_GETTERS = {"getStamina", "getCurrentStamina", "getPlayerStamina"};
    private static final String[] MAX_STAMINA_GETTERS = {"getMaxStamina", "getMaximumStamina", "getPlayerMaxStamina"};
    /**
     * Stamina within 0.01 of the maximum counts as full.
     */
    private static final double FULL_STAMINA_TOLERANCE = 0.01D;

    private static final ResourceLocation STAMINA_SPRITE =
        ResourceLocation.fromNamespaceAndPath(MOD_ID, "textures/gui/heart_overlay.png");
    private static final ResourceLocation LOCKED_SPRITE =
        ResourceLocation.fromNamespaceAndPath(MOD_ID, "textures/gui/locked_heart_overlay.png");

    /**
     * Shared by prepareCriticalOverlay, drawSyncedHeartOverlay and alignStaminaOverlay; null means
     * no critical overlay is active.
     */
    private static CriticalOverlay criticalOverlay;

    /**
     * Set before the search, so a failed lookup leaves both getters null for the rest of the
     * session.
     */
    private static boolean resolved;
    private static Method getStamina;
    private static Method getMaxStamina;

    private InsaneStaminaCompat() {}

    /**
     * Cancels Stamina's overlay while the synced critical overlay is drawn; otherwise aligns it
     * to the visible vanilla heart row.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void alignStaminaOverlay(RenderGuiLayerEvent.Pre event) {
        if (!MOD_ID.equals(event.getName().getNamespace())
                || !"stamina_overlay".equals(event.getName().getPath())) return;

        Minecraft activeClient = Minecraft.getInstance();
        // Cancel only while the cached overlay belongs to the current player, the GUI is shown and
        // the game mode can take damage; otherwise both overlays would draw.
        if (criticalOverlay != null && activeClient.player == criticalOverlay.player
                && !activeClient.options.hideGui && activeClient.gameMode != null
                && activeClient.gameMode.canHurtPlayer()) {
            event.setCanceled(true);
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null || mc.gui == null || mc.gameMode == null || mc.options.hideGui) return;
        if (!isLoaded() || !mc.gameMode.canHurtPlayer()) return;

        Player player = mc.player;
        // For example, max health 30 with 4 absorption gives 34 points, so ceil(34 / 20) = 2 rows;
        // at least one row is always assumed.
        int maxPoints = Mth.ceil(Math.max(player.getMaxHealth(), player.getHealth()));
        int absorptionPoints = Mth.ceil(player.getAbsorptionAmount());
        int heartRows = Math.max(1, Mth.ceil((maxPoints + absorptionPoints) / 20.0F));
        // Vanilla/Mantle cannot identify an external custom overlay, so we cannot skip its
        // offset. Instead, seed their exact vanilla cursors and choose the y that makes
        // Stamina's offset land on that visible row.
        boolean mantleControlsHeartRows = ModList.get().isLoaded("mantle");
        int cursorHeight = cursorHeightForVanillaHeartAnchor(
            heartRows,
            absorptionPoints > 0,
            mantleControlsHeartRows
        );
        // The chosen height becomes the cursor value from which Stamina's overlay offsets itself.
        ArmorShineRenderer.setGuiLeftHeightForCompat(mc, cursorHeight);
    }

    /** Cache Stamina's own logical heart count for the exact overlay at critical health. */
    public static void prepareCriticalOverlay(Player player, int maxHealthPoints, int absorptionPoints) {
        // Cleared first, so any early return below leaves no overlay from an earlier call.
        criticalOverlay = null;
        // Applies only at critical health, between 0 (exclusive) and 4 (inclusive), with at most
        // 20 max-health points and no absorption, which means a single row of hearts.
        if (player == null || !isLoaded() || player.getHealth() <= 0.0F
                || player.getHealth() > 4.0F
                || maxHealthPoints > 20 || absorptionPoints != 0) return;
        resolveAccessors();
        if (getMaxStamina == null || getStamina == null) return;
        try {
            Object currentObj = getStamina.invoke(null, player);
            Object maxObj = getMaxStamina.invoke(null, player);
            if (!(currentObj instanceof Number cur) || !(maxObj instanceof Number max)) return;
            float value = cur.floatValue();
            float maximum = max.floatValue();
            if (!Float.isFinite(value) || !Float.isFinite(maximum) || maximum <= 0.0F) return;
            Class<?> feature = Class.forName("insane96mcp.stamina.feature.StaminaFeature", false,
                InsaneStaminaCompat.class.getClassLoader());
            Class<?> featureBase = Class.forName("insane96mcp.insanelib.core.feature.Feature", false,
                InsaneStaminaCompat.class.getClassLoader());
            // Stamina's feature must be enabled in its library's feature system, or no overlay is
            // cached.
            Object enabled = featureBase.getMethod("isEnabled", Class.class).invoke(null, feature);
            if (!Boolean.TRUE.equals(enabled)) return;
            Object bound = feature.getField("stamina$boundToMaxHealth").get(null);
            if (!(bound instanceof Boolean boundToMaxHealth)) return;
            // With bound-to-max-health, one unit stands for each max-health point; otherwise it
            // stands for each current-health point. The count is then capped at the caller's
            // max-health points.
            int units = boundToMaxHealth
                ? Math.max(1, Mth.ceil(player.getMaxHealth()))
                : Math.max(1, Mth.ceil(player.getHealth()));
            units = Math.min(units, maxHealthPoints);
            // The units that stamina still fills: with value 3, maximum 10 and 4 units, each unit
            // is 2.5, so ceil(3 / 2.5) = 2 remaining. Full stamina returns without an overlay.
            int remaining = Mth.clamp(Mth.ceil(value / (maximum / units)), 0, units);
            if (remaining >= units) return;
            // Looked up on the handler class the stamina getters were resolved from.
            Method lockedMethod = getStamina.getDeclaringClass()
                .getMethod("isStaminaLocked", Player.class);
            boolean locked = Boolean.TRUE.equals(lockedMethod.invoke(null, player));
            // Uses the locked sprite while the stamina is locked, and the normal sprite otherwise.
            criticalOverlay = new CriticalOverlay(player, remaining, units,
                locked ? LOCKED_SPRITE : STAMINA_SPRITE);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            criticalOverlay = null;
        }
    }

    public static void resetCriticalOverlay() { criticalOverlay = null; }

    public static boolean isCriticalOverlaySynced(Player player) {
        return criticalOverlay != null && criticalOverlay.player == player;
    }

    /** Draws the stamina sprite over each half of the heart whose point lies beyond the remaining stamina. */
    public static void drawSyncedHeartOverlay(GuiGraphics g, Player player, int heartIndex, int x, int y) {
        // Read once into a local, so a concurrent reset cannot null the reference mid-draw.
        CriticalOverlay active = criticalOverlay;
        if (active == null || active.player != player) return;
        // Heart i covers points 2i and 2i + 1. With 2 remaining of 4 total, heart 0 is left alone
        // and both halves of heart 1 get the sprite.
        int leftPoint = heartIndex * 2;
        int rightPoint = leftPoint + 1;
        if (leftPoint >= active.remainingUnits && leftPoint < active.totalUnits) {
            // Copies a 4×9 slice starting at u = 1 from the 9×9 texture to x + 1; the right half
            // uses u = 5 at x + 5.
            g.blit(active.texture, x + 1, y, 1.0F, 0.0F, 4, 9, 9, 9);
        }
        if (rightPoint >= active.remainingUnits && rightPoint < active.totalUnits) {
            g.blit(active.texture, x + 5, y, 5.0F, 0.0F, 4, 9, 9, 9);
        }
    }

    /**
     * With Mantle the height is 49, or 59 when absorption is shown. Otherwise the row spacing is
     * 12 - rows with a floor of 3, plus a correction toward 10. One row gives 39 + 11 - 1 = 49,
     * two rows give 39 + 20 = 59, and five rows give 39 + 35 + 3 = 77.
     */
    static int cursorHeightForVanillaHeartAnchor(int rows, boolean hasAbsorption, boolean mantle) {
        if (mantle) return 49 + (hasAbsorption ? 10 : 0);
        int spacing = Math.max(3, 12 - rows);
        int extraOffset = spacing == 10 ? 0 : 10 - spacing;
        return 39 + rows * spacing + extraOffset;
    }

    /** Whether Insane Stamina's current value is below its maximum. */
    public static boolean hasSpentStamina(Player player) {
        if (player == null || !isLoaded()) return false;
        resolveAccessors();
        if (getStamina == null || getMaxStamina == null) return false;
        try {
            Object value = getStamina.invoke(null, player);
            Object maxValue = getMaxStamina.invoke(null, player);
            if (!(value instanceof Number current) || !(maxValue instanceof Number maximum)) return false;
            double stamina = current.doubleValue();
            double maxStamina = maximum.doubleValue();
            // Requires finite values and a positive maximum. With a maximum of 20, a stamina of
            // 19.995 counts as not spent, while 19.98 counts as spent.
            return Double.isFinite(stamina) && Double.isFinite(maxStamina) && maxStamina > 0.0D
                && stamina < maxStamina - FULL_STAMINA_TOLERANCE;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return false;
        }
    }

    /**
     * Treats a null ModList, or a failure to query it, as "not loaded".
     */
    private static boolean isLoaded() {
        try {
            ModList list = ModList.get();
            return list != null && list.isLoaded(MOD_ID);
        } catch (RuntimeException | LinkageError ignored) {
            return false;
        }
    }

    /**
     * Synchronized so that only one thread performs the one-time search.
     */
    private static synchronized void resolveAccessors() {
        if (resolved) return;
        resolved = true;
        for (String name : HANDLER_CLASSES) {
            try {
                Class<?> clazz = Class.forName(name, false, InsaneStaminaCompat.class.getClassLoader());
                Method stamina = findAccessor(clazz, STAMINA_GETTERS);
                Method maxStamina = findAccessor(clazz, MAX_STAMINA_GETTERS);
                if (stamina == null || maxStamina == null) continue;
                getStamina = stamina;
                getMaxStamina = maxStamina;
                return;
            } catch (ClassNotFoundException | LinkageError | SecurityException ignored) {
                // Try the next known location.
            }
        }
    }

    /**
     * Getter names are tried in priority order, each against every public method. A match must be
     * static, take one parameter that accepts a Player, and return a Number subtype or a float,
     * double, int or long.
     */
    private static Method findAccessor(Class<?> clazz, String[] getterNames) {
        for (String name : getterNames) {
            for (Method method : clazz.getMethods()) {
                if (!name.equals(method.getName()) || !Modifier.isStatic(method.getModifiers())
                        || method.getParameterCount() != 1
                        || !method.getParameterTypes()[0].isAssignableFrom(Player.class)) continue;
                Class<?> result = method.getReturnType();
                if (Number.class.isAssignableFrom(result)
                        || result == float.class || result == double.class
                        || result == int.class || result == long.class) return method;
            }
        }
        return null;
    }

    /**
     * An immutable snapshot of one critical-health frame; the player is matched by reference
     * identity.
     */
    private static final class CriticalOverlay {
        private final Player player;
        private final int remainingUnits;
        private final int totalUnits;
        private final ResourceLocation texture;

        private CriticalOverlay(Player player, int remainingUnits, int totalUnits, ResourceLocation texture) {
            this.player = player;
            this.remainingUnits = remainingUnits;
            this.totalUnits = totalUnits;
            this.texture = texture;
        }
    }
}
