package com.seldetra.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import com.seldetra.config.Config;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

/**
 * Optional Auto HUD compatibility. Auto HUD moves what is drawn inside the health layer's event
 * itself, so this class only adds the slide for rows above the first, asks its health component
 * to reveal, and reveals on heart changes Auto HUD does not watch. No Auto HUD classes are loaded
 * statically.
 */
public final class AutoHudCompat {
    private static final String MOD_ID = "autohud";
    private static final String COMPONENTS_CLASS = "mod.crend.autohud.component.Components";
    private static final String COMPONENT_CLASS = "mod.crend.autohud.component.Component";
    private static final String RENDERER_CLASS = "mod.crend.autohud.render.AutoHudRenderer";

    private static boolean reflectionResolved;
    private static Field healthField;
    private static Field tickDeltaField;
    private static Field offsetField;
    private static Field offsetDeltaField;
    private static Method getOffsetY;
    private static Method revealCombined;

    private static Player trackedPlayer;
    private static int lastAbsorptionPoints;
    private static int lastMaxHealthPoints;

    private AutoHudCompat() {}

    /**
     * Reveals the health component when absorption or max health (rounded up) changed since the
     * last tick. Auto HUD watches the rounded health only. The first tick for a player only records.
     */
    public static void onClientTick(Player player) {
        if (!isLoaded() || !resolveReflection()) return;
        try {
            int absorptionPoints = Config.EFFECT_SUPPORT.get() ? Mth.ceil(player.getAbsorptionAmount()) : 0;
            int maxHealthPoints = Mth.ceil(player.getMaxHealth());
            boolean changed = player == trackedPlayer
                    && (absorptionPoints != lastAbsorptionPoints || maxHealthPoints != lastMaxHealthPoints);
            trackedPlayer = player;
            lastAbsorptionPoints = absorptionPoints;
            lastMaxHealthPoints = maxHealthPoints;
            if (changed) revealHealth();
        } catch (Throwable ignored) {
            // Auto HUD is optional. Never affect the tick.
        }
    }

    /**
     * Returns the extra Y slide for a stack of renderedRows rows, or 0 when Auto HUD is absent,
     * its health component is fully shown or does not slide down, or only one row is drawn.
     */
    public static float getAdditionalHealthStackYOffset(int renderedRows, int rowHeight) {
        if (renderedRows <= 1 || !isLoaded() || !resolveReflection()) return 0f;
        try {
            Object health = healthField.get(null);
            if (health == null) return 0f;
            float tickDelta = tickDeltaField.getFloat(null);
            double offsetY = ((Number) getOffsetY.invoke(health, tickDelta)).doubleValue();
            if (offsetY <= 0.0) return 0f;
            // Auto HUD slides the first row down by share * distance, where share is its offset
            // (0 shown, 1 hidden) advanced by offsetDelta for the partial tick. The top row sits
            // (rows - 1) * rowHeight higher, so to leave with the first row the stack slides that
            // extra height times the same share: at share 0.5 with 3 rows of 10, 10 pixels more.
            double share = Math.max(0.0, Math.min(1.0,
                    offsetField.getDouble(health) + offsetDeltaField.getDouble(health) * tickDelta));
            return (float) (share * (renderedRows - 1) * rowHeight);
        } catch (Throwable ignored) {
            return 0f;
        }
    }

    /** Asks Auto HUD to keep the health component shown for its configured reveal time. */
    public static void forceTemporaryReveal() {
        if (!isLoaded() || !resolveReflection()) return;
        revealHealth();
    }

    /** Forgets the tracked player and values, so the next tick only records. */
    public static void resetLocalState() {
        trackedPlayer = null;
        lastAbsorptionPoints = 0;
        lastMaxHealthPoints = 0;
    }

    private static void revealHealth() {
        try {
            Object health = healthField.get(null);
            if (health != null) revealCombined.invoke(health);
        } catch (Throwable ignored) {
        }
    }

    private static boolean isLoaded() {
        try {
            return ModList.get().isLoaded(MOD_ID);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Resolves the health component field and its members once. The component itself is read on
     * every use, since the field is not final. A failed lookup is not retried.
     */
    private static synchronized boolean resolveReflection() {
        if (reflectionResolved) return revealCombined != null;
        reflectionResolved = true;
        try {
            ClassLoader loader = AutoHudCompat.class.getClassLoader();
            Class<?> component = Class.forName(COMPONENT_CLASS, false, loader);
            Field health;
            try {
                health = Class.forName(COMPONENTS_CLASS, false, loader).getField("Health");
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // Builds before late 2024 hold the health component on Component itself.
                health = component.getField("Health");
            }
            Field tickDelta = Class.forName(RENDERER_CLASS, false, loader).getField("tickDelta");
            Field offset = component.getField("offset");
            Field offsetDelta = component.getField("offsetDelta");
            Method offsetY = component.getMethod("getOffsetY", float.class);
            Method reveal = component.getMethod("revealCombined");
            healthField = health;
            tickDeltaField = tickDelta;
            offsetField = offset;
            offsetDeltaField = offsetDelta;
            getOffsetY = offsetY;
            // Assigned last: a non-null value means every other handle was set first.
            revealCombined = reveal;
        } catch (Throwable ignored) {
            revealCombined = null;
        }
        return revealCombined != null;
    }
}
