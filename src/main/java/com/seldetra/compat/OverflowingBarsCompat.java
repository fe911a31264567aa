package com.seldetra.compat;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.neoforged.fml.ModList;

/**
 * Keeps Animated Hearts aligned with Overflowing Bars without editing its rendering.
 */
public final class OverflowingBarsCompat {
    public static final String MOD_ID = "overflowingbars";
    public static final int POINTS_PER_LAYER = 20;
    public static final int HEARTS_PER_ROW = 10;
    /**
     * The visible limit is the same number as one layer of points. That gives 20 slots, or two
     * rows of ten hearts.
     */
    public static final int MAX_VISIBLE_SLOTS = POINTS_PER_LAYER;

    private static final String[] ROW_COUNT_RENDERER_CLASSES = {
            "fuzs.overflowingbars.client.gui.RowCountRenderer",
            "fuzs.overflowingbars.client.handler.RowCountRenderer"
    };

    private static final boolean LOADED = ModList.get().isLoaded(MOD_ID);
    private static boolean rowCountReflectionResolved;
    private static Method healthRowCountMethod;
    private static Method customCapacityRowCountMethod;

    private OverflowingBarsCompat() {
    }

    public static boolean isLoaded() {
        return LOADED;
    }

    /** Normal heart slots for the given max health, between one and a single row. */
    public static int getNormalHeartSlots(int maxHealthPoints) {
        // Half a heart takes a whole slot. For example, 7 points gives ceil(3.5) = 4 slots. Zero
        // or negative health still gives 1 slot, and anything above 20 points caps at 10.
        return Mth.clamp(Mth.ceil(Math.max(0, maxHealthPoints) / 2.0F), 1, HEARTS_PER_ROW);
    }

    /** Absorption points that fit into the slots left after the normal hearts. */
    public static int getAbsorptionCapacityPoints(int normalHeartSlots) {
        int clampedNormalSlots = Mth.clamp(normalHeartSlots, 0, HEARTS_PER_ROW);
        // Each free slot holds two points. For example, 4 normal slots leave (20 - 4) * 2 = 32
        // absorption points.
        return Math.max(0, (MAX_VISIBLE_SLOTS - clampedNormalSlots) * 2);
    }

    /**
     * Absorption slots actually drawn beside the normal hearts; a half heart still takes a slot.
     */
    public static int getAbsorptionHeartSlots(int absorptionPoints, int normalHeartSlots) {
        int availableSlots = Math.max(0, MAX_VISIBLE_SLOTS - Mth.clamp(normalHeartSlots, 0, HEARTS_PER_ROW));
        // For example, 5 absorption points beside 4 normal slots gives min(16, ceil(2.5)) = 3
        // slots.
        return Math.min(availableSlots, Mth.ceil(Math.max(0, absorptionPoints) / 2.0F));
    }

    /**
     * Number of heart rows drawn for normal and absorption hearts together; always at least one.
     */
    public static int getRenderedRows(int maxHealthPoints, int absorptionPoints) {
        int normalSlots = getNormalHeartSlots(maxHealthPoints);
        int absorptionSlots = getAbsorptionHeartSlots(absorptionPoints, normalSlots);
        // For example, 10 normal slots plus 3 absorption slots is 13 slots, which rounds up to 2
        // rows.
        return Math.max(1, Mth.ceil((normalSlots + absorptionSlots) / (float) HEARTS_PER_ROW));
    }

    /** Points shown in the topmost layer; an exact multiple of the capacity shows a full layer. */
    public static int getLayerRemainder(int points, int layerCapacityPoints) {
        if (points <= 0 || layerCapacityPoints <= 0) {
            return 0;
        }
        // Shifting by one keeps a full top layer instead of an empty one. With capacity 20, 40
        // points gives 20 and 45 points gives 5.
        return Math.floorMod(points - 1, layerCapacityPoints) + 1;
    }

    /** True when the points exceed a single layer of the given capacity. */
    public static boolean isOverflowLayer(int points, int layerCapacityPoints) {
        return layerCapacityPoints > 0 && points > layerCapacityPoints;
    }

    public static void drawHealthRowCount(GuiGraphics graphics, int x, int y, int healthPoints) {
        // The count is only drawn once health exceeds what the visible slots hold.
        if (!LOADED || healthPoints <= MAX_VISIBLE_SLOTS) {
            return;
        }
        resolveRowCountReflection();
        // The method is read into a local because a failed call clears the field, and every later
        // call then returns early.
        Method method = healthRowCountMethod;
        if (method == null) {
            return;
        }

        Font font = Minecraft.getInstance().font;
        try {
            // These arguments must match the parameter list that resolveRowCountReflection looks
            // up.
            method.invoke(null, graphics, x, y, healthPoints, true, font);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            // Stop calling a method that failed once.
            healthRowCountMethod = null;
        }
    }

    public static void drawAbsorptionRowCount(
            GuiGraphics graphics,
            int x,
            int y,
            int absorptionPoints,
            int maxAbsorptionPoints) {
        if (!LOADED || maxAbsorptionPoints <= 0 || absorptionPoints <= maxAbsorptionPoints) {
            return;
        }
        resolveRowCountReflection();
        Method method = customCapacityRowCountMethod;
        if (method == null) {
            return;
        }

        Font font = Minecraft.getInstance().font;
        try {
            method.invoke(null, graphics, x, y, absorptionPoints, true, maxAbsorptionPoints, font);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            // Stop calling a method that failed once.
            customCapacityRowCountMethod = null;
        }
    }

    private static void resolveRowCountReflection() {
        if (rowCountReflectionResolved || !LOADED) {
            return;
        }
        Class<?> rendererClass = findRowCountRendererClass();
        // The flag is set before the null check, so a missing class is looked up only once rather
        // than on every frame.
        rowCountReflectionResolved = true;
        if (rendererClass == null) {
            return;
        }

        // Find the public helpers exposed by Overflowing Bars, without depending on its classes.
        healthRowCountMethod = findMethod(rendererClass,
                GuiGraphics.class, int.class, int.class, int.class, boolean.class, Font.class);
        customCapacityRowCountMethod = findMethod(rendererClass,
                GuiGraphics.class, int.class, int.class, int.class, boolean.class, int.class, Font.class);
    }

    private static Class<?> findRowCountRendererClass() {
        for (String className : ROW_COUNT_RENDERER_CLASSES) {
            try {
                // The first candidate name that loads is used.
                return Class.forName(className);
            } catch (ClassNotFoundException | LinkageError ignored) {
                // Try the next candidate class name.
            }
        }
        return null;
    }

    private static Method findMethod(Class<?> rendererClass, Class<?>... parameterTypes) {
        try {
            // Both helpers share this name, so the parameter list alone decides which overload is
            // returned.
            return rendererClass.getMethod("drawBarRowCount", parameterTypes);
        } catch (NoSuchMethodException | SecurityException ignored) {
            return null;
        }
    }
}
