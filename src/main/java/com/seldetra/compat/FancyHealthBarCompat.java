package com.seldetra.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

/**
 * Optional FancyHealthBar compatibility. The mod draws by wrapping the vanilla heart rendering,
 * which never runs while this mod cancels the health layer, so its damage particles are started
 * and drawn here at this mod's layout. No FancyHealthBar classes are loaded statically.
 */
public final class FancyHealthBarCompat {
    private static final String MOD_ID = "fancyhealthbar";
    private static final String ACCESSOR_CLASS = "dev.efekos.fancyhealthbar.client.accessor.InGameHudRenderingAccessor";
    private static final String MANAGER_CLASS = "dev.efekos.fancyhealthbar.client.entity.HudEntityManager";

    private static boolean reflectionResolved;
    private static Class<?> accessorClass;
    private static Method getRendering;
    private static Method onDamage;
    private static Method renderManager;
    private static Field managerField;

    // Health rounded up as last seen by renderEffects, or -1 when nothing was seen yet.
    private static int lastHealth = -1;

    private FancyHealthBarCompat() {}

    /**
     * Hands a health drop since the last visible frame to FancyHealthBar's health-bar rendering at
     * this mod's layout, then draws its particles. Healing only records the new health.
     */
    public static void renderEffects(GuiGraphics g, Player player, int startX, int startY, int rowStep,
            int vanillaRegenHeartIndex, float maxHealth, int absorptionPoints, boolean whiteOutlineBlink) {
        if (!isLoaded()) return;
        try {
            Object gui = Minecraft.getInstance().gui;
            if (gui == null || !resolveReflection(gui.getClass()) || !accessorClass.isInstance(gui)) return;
            Object manager = managerField.get(gui);
            Object rendering = getRendering.invoke(gui);
            int health = Mth.ceil(player.getHealth());
            // As in the mod's own wrap, a drop below the last seen health bursts the lost hearts.
            // It runs before the manager draws, so the particles show on the frame of the drop.
            if (lastHealth >= 0 && health < lastHealth && manager != null && rendering != null) {
                onDamage.invoke(rendering, manager, startX, startY, rowStep, vanillaRegenHeartIndex,
                        maxHealth, lastHealth, health, absorptionPoints, whiteOutlineBlink);
            }
            lastHealth = health;
            if (manager != null) renderManager.invoke(manager, g);
        } catch (Throwable ignored) {
            // FancyHealthBar is optional. Never affect normal rendering.
        }
    }

    /** Forgets the last seen health, so the next visible frame is not read as a hit. */
    public static void resetDamageTracking() {
        lastHealth = -1;
    }

    private static boolean isLoaded() {
        try {
            return ModList.get().isLoaded(MOD_ID);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Resolves the accessor, the rendering and manager methods and the manager field that the mod
     * adds to the GUI, once. The field is searched from the GUI's class up. A failed lookup is not
     * retried.
     */
    private static synchronized boolean resolveReflection(Class<?> guiClass) {
        if (reflectionResolved) return accessorClass != null;
        reflectionResolved = true;
        try {
            ClassLoader loader = FancyHealthBarCompat.class.getClassLoader();
            Class<?> accessor = Class.forName(ACCESSOR_CLASS, false, loader);
            Class<?> manager = Class.forName(MANAGER_CLASS, false, loader);
            Method rendering = accessor.getMethod("fhb$getRendering");
            // HealthBarRendering is reached through the accessor's return type.
            Method damage = rendering.getReturnType().getMethod("onDamage", manager, int.class, int.class,
                    int.class, int.class, float.class, int.class, int.class, int.class, boolean.class);
            Method render = manager.getMethod("render", GuiGraphics.class);
            Field field = null;
            for (Class<?> owner = guiClass; owner != null && field == null; owner = owner.getSuperclass()) {
                try {
                    field = owner.getDeclaredField("manager");
                } catch (NoSuchFieldException ignored) {
                }
            }
            if (field == null || !manager.isAssignableFrom(field.getType())) throw new NoSuchFieldException("manager");
            field.setAccessible(true);
            getRendering = rendering;
            onDamage = damage;
            renderManager = render;
            managerField = field;
            // Assigned last: a non-null value means every other handle was set first.
            accessorClass = accessor;
        } catch (Throwable ignored) {
            accessorClass = null;
        }
        return accessorClass != null;
    }
}
