/*
 * Reads AppleSkin's food-healing estimate and its HUD flash through reflection, so this mod works
 * whether or not AppleSkin is installed. Both public methods call initialize, which looks up the
 * config options, the FoodHelper methods and the overlay's flash field once, and records the
 * outcome in available and flashAlphaField. getPredictedHealthIncrement asks AppleSkin which held
 * food could be eaten and how much health it would restore. getPreviewFlashAlpha returns a pulsing
 * alpha for drawing that preview, using AppleSkin's own flash value when it can be read and a
 * tick-based pulse otherwise. Any reflective failure turns the affected path off rather than
 * throwing.
 */
package com.seldetra.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

public final class AppleSkinCompat {

    /**
     * Set before any lookup, so initialize does its reflection at most once even when the lookups
     * fail; available then records whether the food-query members were all found.
     */
    private static boolean initialized;
    private static boolean available;

    /**
     * Config option objects, read through configValue; any of them may be null when its field is
     * missing, and the callers' defaults then apply.
     */
    private static Object showHealthPreview;
    private static Object showOffhandPreview;
    private static Object maxPreviewAlpha;

    private static Method queryFood;
    private static Method canConsumeFood;
    private static Method getEstimatedHealthIncrement;
    private static Field modifiedFoodProperties;
    private static Field flashAlphaField;
    private static Object flashAlphaOwner;
    /**
     * GUI tick at which the fallback pulse started, or -1 while no preview is active.
     */
    private static int fallbackStartTick = -1;

    private AppleSkinCompat() {
    }

    public static float getPredictedHealthIncrement(Player player) {
        if (player == null || !ModList.get().isLoaded("appleskin")) {
            return 0f;
        }

        initialize();
        if (!available || !configBoolean(showHealthPreview, true)) {
            return 0f;
        }

        // No preview unless the player is below max health, not in peaceful, at a food level below
        // 18, and free of poison, wither and regeneration; each of these returns 0 before any
        // reflective call.
        if (!player.isHurt() || player.level().getDifficulty() == Difficulty.PEACEFUL
                || player.getFoodData().getFoodLevel() >= 18 || player.hasEffect(MobEffects.POISON)
                || player.hasEffect(MobEffects.WITHER) || player.hasEffect(MobEffects.REGENERATION)) {
            return 0f;
        }

        try {
            Object result = queryFood.invoke(null, player.getMainHandItem(), player);
            // The offhand item is queried only when the main-hand item cannot be eaten and the
            // offhand option is on or unreadable.
            if (!canConsume(player, result) && configBoolean(showOffhandPreview, true)) {
                result = queryFood.invoke(null, player.getOffhandItem(), player);
            }
            if (!canConsume(player, result)) {
                return 0f;
            }

            Object foodProperties = modifiedFoodProperties.get(result);
            Object health = getEstimatedHealthIncrement.invoke(null, player, foodProperties);
            if (!(health instanceof Number number) || !Float.isFinite(number.floatValue())) {
                return 0f;
            }
            // The estimate is capped at the missing health: with max health 20, health 15 and an
            // estimate of 8 the result is 5, while negative or non-finite estimates give 0.
            float missingHealth = Math.max(0f, player.getMaxHealth() - player.getHealth());
            return Math.min(missingHealth, Math.max(0f, number.floatValue()));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            // Clearing available disables every later prediction for the session, since initialize
            // will not run again.
            available = false;
            return 0f;
        }
    }

    public static float getPreviewFlashAlpha(int guiTicks, boolean active) {
        // Resetting the start tick here makes each new activation begin the pulse at phase 0.
        if (!active) {
            fallbackStartTick = -1;
            return 0f;
        }

        initialize();

        if (flashAlphaField != null) {
            try {
                float flash = flashAlphaField.getFloat(flashAlphaOwner);
                return clamp(flash) * clamp(configFloat(maxPreviewAlpha, 0.65f));
            } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
                // After one failed read, all later calls use the tick-based pulse.
                flashAlphaField = null;
            }
        }

        // Also restarts the pulse when guiTicks drops below the recorded start, which keeps phase
        // from going negative.
        if (fallbackStartTick < 0 || guiTicks < fallbackStartTick) {
            fallbackStartTick = guiTicks;
        }
        int phase = (guiTicks - fallbackStartTick) % 32;
        // One 32-tick cycle: phase 0 to 12 rises in steps of 0.125 to 1.5, 13 to 28 falls to -0.5,
        // and 29 to 31 climbs back toward 0. After clamping, the alpha ramps up over ticks 0 to 8,
        // holds at 1 until 16, fades to 0 by 24 and stays there to the cycle's end. It is then
        // scaled by the configured maximum, or 0.65.
        float flash = phase <= 12 ? phase * 0.125f : phase <= 28 ? 1.5f - (phase - 12) * 0.125f : -0.5f + (phase - 28) * 0.125f;
        return clamp(flash) * clamp(configFloat(maxPreviewAlpha, 0.65f));
    }

    private static boolean canConsume(Player player, Object result) throws ReflectiveOperationException {
        if (result == null) {
            return false;
        }
        Object foodProperties = modifiedFoodProperties.get(result);
        // Only an actual Boolean.TRUE counts; null or any other return value means the food cannot
        // be eaten.
        return Boolean.TRUE.equals(canConsumeFood.invoke(null, player, foodProperties));
    }

    private static boolean configBoolean(Object option, boolean fallback) {
        Object value = configValue(option);
        return value instanceof Boolean bool ? bool : fallback;
    }

    private static float configFloat(Object option, float fallback) {
        Object value = configValue(option);
        return value instanceof Number number ? number.floatValue() : fallback;
    }

    private static Object configValue(Object option) {
        if (option == null) {
            return null;
        }
        try {
            // Options that expose a public no-argument get are unwrapped. An object without one,
            // such as a plain Boolean, is returned as is, so it can still serve as the value.
            return option.getClass().getMethod("get").invoke(option);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            return option;
        }
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    private static Object fieldOrNull(Class<?> owner, String fieldName) {
        try {
            Field field = owner.getField(fieldName);
            // Reads a static field; a missing or inaccessible field gives null, so the caller's
            // default applies.
            return field.get(null);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            return null;
        }
    }

    private static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;

        try {
            Class<?> config = Class.forName("squeek.appleskin.ModConfig");
            showHealthPreview = fieldOrNull(config, "SHOW_FOOD_HEALTH_HUD_OVERLAY");
            showOffhandPreview = fieldOrNull(config, "SHOW_FOOD_VALUES_OVERLAY_WHEN_OFFHAND");
            maxPreviewAlpha = fieldOrNull(config, "MAX_HUD_OVERLAY_FLASH_ALPHA");

            Class<?> helper = Class.forName("squeek.appleskin.helpers.FoodHelper");
            Class<?> foodProperties = Class.forName("net.minecraft.world.food.FoodProperties");
            Class<?> queryResult = Class.forName("squeek.appleskin.helpers.FoodHelper$QueriedFoodResult");
            queryFood = helper.getMethod("query", ItemStack.class, Player.class);
            modifiedFoodProperties = queryResult.getField("modifiedFoodProperties");
            canConsumeFood = helper.getMethod("canConsume", Player.class, foodProperties);
            getEstimatedHealthIncrement = helper.getMethod("getEstimatedHealthIncrement", Player.class, foodProperties);
            // Set only once the three helper methods and the result field are all found; the
            // config options above may still be null without blocking this.
            available = true;

            try {
                Class<?> clientOverlay = Class.forName("squeek.appleskin.client.HUDOverlayHandler");
                Field flash = clientOverlay.getDeclaredField("flashAlpha");
                flash.setAccessible(true);
                // Only a static flashAlpha is kept, because it is read without an instance;
                // otherwise getPreviewFlashAlpha falls back to its own pulse.
                if (Modifier.isStatic(flash.getModifiers())) {
                    flashAlphaField = flash;
                } else {
                    flashAlphaField = null;
                }
            } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
                flashAlphaField = null;
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            available = false;
        }
    }
}
