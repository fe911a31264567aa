/*
 * Turns Legendary Survival Overhaul's body and target temperatures into cold and heat intensities
 * between 0 and 1. read resolves a temperature registration handle once, fetches the player's
 * temperature data through getCapability or getData, and invokes the temperature getters on it. It
 * caches one Sample per player and game tick, so both intensity methods share a single reflective
 * read within a tick. resetCache drops that cached sample.
 */
package com.seldetra.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

/**
 * Optional Legendary Survival Overhaul temperature compatibility.
 *
 * <p>Reads the player's body temperature and target temperature reflectively and maps them to
 * cold and heat intensities.</p>
 */
public final class LegendarySurvivalOverhaulCompat {
    private static final String MOD_ID = "legendarysurvivaloverhaul";
    private static final String ROOT = "sfiomn.legendarysurvivaloverhaul";
    /**
     * Each class is tried with each field name in turn; the first static field whose value unwraps
     * to non-null becomes the temperature handle.
     */
    private static final String[] REGISTRY_CLASSES = {
        ROOT + ".common.attachments.ModAttachments",
        ROOT + ".common.capabilities.temperature.TemperatureProvider",
        ROOT + ".registry.CapabilityRegistry",
        ROOT + ".registry.AttachmentRegistry"
    };
    private static final String[] REGISTRY_FIELDS = {
        "TEMPERATURE", "TEMPERATURE_ATTACHMENT", "TEMPERATURE_CAPABILITY"
    };

    // Body temperatures at which the cold and heat effects start and reach full strength.
    private static final float COLD_START = 14.0F;
    private static final float COLD_FULL = 5.0F;
    private static final float HEAT_START = 24.0F;
    private static final float HEAT_FULL = 34.0F;
    // Target temperature above which the target adds its own heat contribution, and the span over which it grows.
    private static final float TARGET_HEAT_START = 27.0F;
    private static final float TARGET_HEAT_SPAN = 10.0F;

    /**
     * Guards the one-time resolution in resolve.
     */
    private static final Object LOCK = new Object();
    private static boolean resolved;
    private static Object temperatureHandle;
    private static Method bodyGetter;
    private static Method targetGetter;

    /**
     * Keyed by player identity and game time; Long.MIN_VALUE ensures that the first read never
     * matches.
     */
    private static Player cachedPlayer;
    private static long cachedTick = Long.MIN_VALUE;
    private static Sample cachedSample = Sample.NONE;

    private LegendarySurvivalOverhaulCompat() {}

    public static void resetCache() {
        cachedPlayer = null;
        cachedTick = Long.MIN_VALUE;
        cachedSample = Sample.NONE;
    }

    /**
     * Any throwable from ModList is treated as "not loaded".
     */
    public static boolean isLoaded() {
        try {
            return ModList.get().isLoaded(MOD_ID);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static float getColdIntensity(Player player) {
        Sample sample = read(player);
        if (!sample.present) return 0.0F;
        // Ramps from 0 at COLD_START down to 1 at COLD_FULL.
        return Mth.clamp((COLD_START - sample.body) / (COLD_START - COLD_FULL), 0.0F, 1.0F);
    }

    public static float getHeatIntensity(Player player) {
        Sample sample = read(player);
        if (!sample.present) return 0.0F;
        float body = Mth.clamp((sample.body - HEAT_START) / (HEAT_FULL - HEAT_START), 0.0F, 1.0F);
        // A valid target above TARGET_HEAT_START contributes between 18% and 65%.
        float target = sample.targetValid && sample.target > TARGET_HEAT_START
            ? 0.18F + 0.47F * Mth.clamp(
                (sample.target - TARGET_HEAT_START) / TARGET_HEAT_SPAN, 0.0F, 1.0F)
            : 0.0F;
        // Combine both contributions like overlapping layers rather than adding them.
        return Mth.clamp(1.0F - (1.0F - body) * (1.0F - target), 0.0F, 1.0F);
    }

    private static Sample read(Player player) {
        if (player == null || player.level() == null || !isLoaded() || !resolve()) return Sample.NONE;
        long tick = player.level().getGameTime();
        // A second intensity query in the same tick reuses this sample.
        if (cachedPlayer == player && cachedTick == tick) return cachedSample;

        Sample sample = Sample.NONE;
        try {
            Object data = readPlayerState(player, temperatureHandle);
            if (data != null) {
                Method bodyMethod = bodyGetter;
                // A cached getter is looked up again when the data object is not an instance of
                // its declaring class.
                if (bodyMethod == null || !bodyMethod.getDeclaringClass().isInstance(data)) {
                    bodyMethod = data.getClass().getMethod("getTemperatureLevel");
                    bodyGetter = bodyMethod;
                }
                float body = ((Number) bodyMethod.invoke(data)).floatValue();
                Method targetMethod = targetGetter;
                if (targetMethod == null || !targetMethod.getDeclaringClass().isInstance(data)) {
                    try {
                        targetMethod = data.getClass().getMethod("getTargetTemperatureLevel");
                    } catch (NoSuchMethodException ignored) {
                        targetMethod = null;
                    }
                    targetGetter = targetMethod;
                }
                // Without a target getter the body value stands in, and targetValid below is then
                // false.
                float target = targetMethod == null ? body : ((Number) targetMethod.invoke(data)).floatValue();
                if (Float.isFinite(body) && Float.isFinite(target)) {
                    // A zero target while the body is between COLD_START and HEAT_START is treated as unset.
                    boolean valid = targetMethod != null && (target != 0.0F
                        || !(body >= COLD_START && body <= HEAT_START));
                    sample = new Sample(true, body, target, valid);
                }
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            // Missing or unreadable internals leave the sample empty.
        }
        // Empty samples are cached too, so a failing read is not repeated within the same tick.
        cachedPlayer = player;
        cachedTick = tick;
        cachedSample = sample;
        return sample;
    }

    private static boolean resolve() {
        // Fast path without the lock; the state is checked again inside the lock before resolving.
        if (resolved) return temperatureHandle != null;
        synchronized (LOCK) {
            if (resolved) return temperatureHandle != null;
            // Returns without marking resolution done, so a later call retries once the mod is
            // loaded.
            if (!isLoaded()) return false;
            for (String owner : REGISTRY_CLASSES) {
                try {
                    Class<?> type = Class.forName(owner, false,
                        LegendarySurvivalOverhaulCompat.class.getClassLoader());
                    for (String name : REGISTRY_FIELDS) {
                        try {
                            Field field = type.getField(name);
                            if (!Modifier.isStatic(field.getModifiers())) continue;
                            Object handle = unwrap(field.get(null));
                            if (handle != null) {
                                temperatureHandle = handle;
                                resolved = true;
                                return true;
                            }
                        } catch (NoSuchFieldException ignored) {
                            // Try the next registration field.
                        }
                    }
                } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
                    // Try the next candidate class.
                }
            }
            // Every candidate failed; this failure is cached and no lookup is attempted again.
            resolved = true;
            return false;
        }
    }

    /**
     * Tries every getCapability overload with one or two parameters whose first parameter accepts
     * the handle, passing null as the second argument. Only then does it try a one-parameter
     * getData, returning the first non-null unwrapped result.
     */
    private static Object readPlayerState(Player player, Object capability)
        throws ReflectiveOperationException {
        for (Method m : player.getClass().getMethods()) {
            if (!m.getName().equals("getCapability")) continue;
            Class<?>[] parameters = m.getParameterTypes();
            if (parameters.length == 0 || parameters.length > 2
                || !parameters[0].isInstance(capability)) continue;
            Object result = parameters.length == 1
                ? m.invoke(player, capability)
                : m.invoke(player, capability, null);
            result = unwrap(result);
            if (result != null) return result;
        }
        for (Method m : player.getClass().getMethods()) {
            if (m.getName().equals("getData") && m.getParameterCount() == 1
                    && m.getParameterTypes()[0].isInstance(capability)) {
                Object result = unwrap(m.invoke(player, capability));
                if (result != null) return result;
            }
        }
        return null;
    }

    /**
     * Unwraps in order: a Supplier is called first, then an Optional is opened, then a class whose
     * name contains "LazyOptional" is resolved through its resolve method.
     */
    private static Object unwrap(Object value) throws ReflectiveOperationException {
        if (value instanceof Supplier<?> supplier) value = supplier.get();
        if (value instanceof Optional<?> optional) return optional.orElse(null);
        if (value == null) return null;
        if (value.getClass().getName().contains("LazyOptional")) {
            Method resolve = value.getClass().getMethod("resolve");
            Object resolvedValue = resolve.invoke(value);
            return resolvedValue instanceof Optional<?> resolvedOptional
                ? resolvedOptional.orElse(null) : resolvedValue;
        }
        return value;
    }

    /**
     * NONE has present = false and a neutral 20 for both temperatures, which lies between the cold
     * and heat thresholds.
     */
    private record Sample(boolean present, float body, float target, boolean targetValid) {
        private static final float NORMAL = 20.0F;
        private static final Sample NONE = new Sample(false, NORMAL, NORMAL, false);
    }
}
