/*
 * Reads Cold Sweat temperatures for a player through reflection and turns them into heat and cold
 * intensities in the range 0 to 1. read checks that the mod is present and has resolve locate
 * Temperature.get and the trait constants once. It then samples the world, body and rate values
 * and both threshold temperatures, caching the Sample per player and game tick so that repeated
 * calls within a tick share one lookup. When the mod is absent or resolution fails, the getters
 * see the neutral sample. resetCache clears the per-tick cache, so the next read queries again.
 */
package com.seldetra.compat;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

/**
 * Optional Cold Sweat bridge using reflection only.
 */
public final class ColdSweatCompat {
    /**
     * Both ids are checked; if neither is registered, isLoaded still reports true when the
     * Temperature class can be found by this class's loader.
     */
    private static final String[] MOD_IDS = {"cold_sweat", "coldsweat"};
    private static final String TEMPERATURE_CLASS =
            "com.momosoftworks.coldsweat.api.util.Temperature";
    private static final String TRAIT_CLASS =
            "com.momosoftworks.coldsweat.api.util.Temperature$Trait";

    // Fallback thresholds used when Cold Sweat does not report them.
    private static final double DEFAULT_FREEZING_POINT = -100.0;
    private static final double DEFAULT_BURNING_POINT = 100.0;

    private static final Object LOCK = new Object();
    private static boolean resolved;
    private static boolean available;

    private static Method getMethod;
    private static Object worldTrait;
    private static Object bodyTrait;
    private static Object rateTrait;
    private static Object freezingPointTrait;
    private static Object burningPointTrait;

    /**
     * Compared by identity, together with cachedGameTime, to decide whether the cached sample is
     * still current.
     */
    private static Player cachedPlayer;
    private static long cachedGameTime = Long.MIN_VALUE;
    private static Sample cachedSample = Sample.NEUTRAL;

    private record Sample(
            double world,
            double body,
            double rate,
            double freezingPoint,
            double burningPoint
    ) {
        /**
         * Returned whenever Cold Sweat cannot be read; a body and world of 0 sit inside the
         * default thresholds, so both intensities come out as 0.
         */
        private static final Sample NEUTRAL = new Sample(
                0.0,
                0.0,
                0.0,
                DEFAULT_FREEZING_POINT,
                DEFAULT_BURNING_POINT
        );
    }

    private ColdSweatCompat() {
    }

    public static void resetCache() {
        cachedPlayer = null;
        cachedGameTime = Long.MIN_VALUE;
        cachedSample = Sample.NEUTRAL;
    }

    public static boolean isLoaded() {
        try {
            ModList modList = ModList.get();
            for (String modId : MOD_IDS) {
                if (modList.isLoaded(modId)) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
            // Fall through to the class lookup.
        }

        try {
            Class.forName(
                    TEMPERATURE_CLASS,
                    false,
                    ColdSweatCompat.class.getClassLoader()
            );
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Heat intensity in [0, 1], combined from body and world temperature. */
    public static float getHeatIntensity(Player player) {
        Sample sample = read(player);

        // Body temperature ramps in from 60 to 100.
        double body = sample.body;
        // Body 60 gives 0, 80 gives 0.5, and 100 or more gives 1.
        double bodyHeatIntensity = Mth.clamp((body - 60.0) / 40.0, 0.0, 1.0);

        // World temperature above the burning point contributes between 0.18 and 0.65.
        double burningPoint = sample.burningPoint;
        // The gap between the thresholds sets how far past the burning point the world must go;
        // the 0.35 floor keeps the division finite when both thresholds coincide.
        double comfortableSpan = Math.max(0.35,
                Math.abs(sample.burningPoint - sample.freezingPoint));
        double worldHeatIntensity = 0.0;
        if (sample.world > burningPoint) {
            double worldExcess = Mth.clamp((sample.world - burningPoint) / comfortableSpan,
                    0.0, 1.0);
            // Once past the burning point, the world term starts at 0.18 and reaches 0.65 one full
            // span above it. With thresholds of -100 and 100 and a world value of 150, the excess
            // is 50/200 = 0.25 and the term is 0.2975.
            worldHeatIntensity = 0.18 + worldExcess * 0.47;
        }

        // The terms combine as 1 - (1 - a)(1 - b), so either one alone raises the result and the
        // total never passes 1: body 0.5 with world 0.2975 gives 1 - 0.5 × 0.7025 = 0.64875.
        return (float) Mth.clamp(
                1.0 - (1.0 - bodyHeatIntensity) * (1.0 - worldHeatIntensity),
                0.0,
                1.0
        );
    }

    /** The cold counterpart of {@link #getHeatIntensity(Player)}. */
    public static float getColdIntensity(Player player) {
        Sample sample = read(player);

        double body = sample.body;
        // Mirrors the heat ramp: body -60 gives 0, -80 gives 0.5, and -100 or lower gives 1.
        double bodyColdIntensity = Mth.clamp((-60.0 - body) / 40.0, 0.0, 1.0);
        double freezingPoint = sample.freezingPoint;
        double comfortableSpan = Math.max(0.35,
                Math.abs(sample.burningPoint - sample.freezingPoint));
        // Unlike the heat side, the cold term starts 5% of the span below the freezing point; with
        // thresholds of -100 and 100, the world must drop below -110.
        double worldFreezeStart = freezingPoint - comfortableSpan * 0.05;
        double worldColdIntensity = 0.0;
        if (sample.world < worldFreezeStart) {
            double worldExcess = Mth.clamp(
                    (worldFreezeStart - sample.world) / comfortableSpan,
                    0.0,
                    1.0
            );
            worldColdIntensity = 0.18 + worldExcess * 0.47;
        }

        return (float) Mth.clamp(
                1.0 - (1.0 - bodyColdIntensity) * (1.0 - worldColdIntensity),
                0.0,
                1.0
        );
    }

    public static double getBodyTemperature(Player player) {
        return read(player).body;
    }

    public static double getWorldTemperature(Player player) {
        return read(player).world;
    }

    public static double getTemperatureRate(Player player) {
        return read(player).rate;
    }

    private static Sample read(Player player) {
        if (player == null || !isLoaded() || !resolve()) {
            return Sample.NEUTRAL;
        }

        long gameTime = player.level() != null ? player.level().getGameTime() : Long.MIN_VALUE;
        // A cache hit needs the same player object and the same game tick; a new tick or a
        // different player triggers five fresh reflective reads.
        if (cachedPlayer == player && cachedGameTime == gameTime) {
            return cachedSample;
        }

        // Each trait falls back on its own: a missing or failing value gives 0 for the
        // temperatures and rate, and the default thresholds otherwise.
        double world = invokeGet(player, worldTrait, 0.0);
        double body = invokeGet(player, bodyTrait, 0.0);
        double rate = invokeGet(player, rateTrait, 0.0);
        double freezingPoint = invokeGet(player, freezingPointTrait, DEFAULT_FREEZING_POINT);
        double burningPoint = invokeGet(player, burningPointTrait, DEFAULT_BURNING_POINT);

        Sample sample = new Sample(world, body, rate, freezingPoint, burningPoint);
        cachedPlayer = player;
        cachedGameTime = gameTime;
        cachedSample = sample;
        return sample;
    }

    private static boolean resolve() {
        // Fast path without the lock; the check is repeated inside the lock, so only one thread
        // performs the lookups.
        if (resolved) {
            return available;
        }

        synchronized (LOCK) {
            if (resolved) {
                return available;
            }

            try {
                ClassLoader loader = ColdSweatCompat.class.getClassLoader();
                Class<?> temperatureClass = Class.forName(TEMPERATURE_CLASS, false, loader);
                Class<?> traitClass = Class.forName(TRAIT_CLASS, false, loader);

                worldTrait = enumConstant(traitClass, "WORLD");
                bodyTrait = enumConstant(traitClass, "BODY");
                rateTrait = enumConstant(traitClass, "RATE");
                freezingPointTrait = enumConstant(traitClass, "FREEZING_POINT");
                burningPointTrait = enumConstant(traitClass, "BURNING_POINT");

                // The world, body and threshold traits are required; the rate trait is optional.
                if (worldTrait == null
                        || bodyTrait == null
                        || freezingPointTrait == null
                        || burningPointTrait == null) {
                    throw new IllegalStateException(
                            "Cold Sweat temperature traits were not found");
                }

                // Temperature.get is matched by shape, not by exact signature. It must be static
                // with two parameters, the first accepting a Player and the second related to the
                // trait type in either direction, and its return type must be numeric once boxed.
                for (Method method : temperatureClass.getDeclaredMethods()) {
                    if (!method.getName().equals("get") || !Modifier.isStatic(method.getModifiers())
                            || method.getParameterCount() != 2) {
                        continue;
                    }
                    Class<?>[] parameters = method.getParameterTypes();
                    if (parameters[0].isAssignableFrom(Player.class)
                            && (parameters[1].isAssignableFrom(traitClass)
                            || traitClass.isAssignableFrom(parameters[1]))
                            && Number.class.isAssignableFrom(box(method.getReturnType()))) {
                        // setAccessible lets a non-public match be invoked; the first match ends
                        // the search.
                        method.setAccessible(true);
                        getMethod = method;
                        break;
                    }
                }
                if (getMethod == null) {
                    throw new NoSuchMethodException("Temperature.get(entity, trait)");
                }
                available = true;
            } catch (Throwable ignored) {
                available = false;
            } finally {
                // Set in finally, so a failed resolution is final and read returns the neutral
                // sample from then on.
                resolved = true;
            }
            return available;
        }
    }

    private static Object enumConstant(Class<?> enumClass, String name) {
        // getEnumConstants yields null when the class is not an enum, which is reported as a
        // missing constant.
        Object[] constants = enumClass.getEnumConstants();
        if (constants == null) {
            return null;
        }
        for (Object constant : constants) {
            if (constant instanceof Enum<?> enumValue && enumValue.name().equals(name)) {
                return constant;
            }
        }
        return null;
    }

    private static double invokeGet(Player player, Object trait, double fallback) {
        // getMethod stays null until resolution succeeds, and the rate trait may be absent, so
        // both are checked before the invoke.
        if (getMethod == null || trait == null) {
            return fallback;
        }
        try {
            Object result = getMethod.invoke(null, player, trait);
            return result instanceof Number number ? number.doubleValue() : fallback;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Maps numeric primitives to their wrappers so the return-type check can use
     * Number.isAssignableFrom; boolean, char and void stay primitive and are therefore rejected.
     */
    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == double.class) {
            return Double.class;
        }
        if (type == float.class) {
            return Float.class;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == short.class) {
            return Short.class;
        }
        if (type == byte.class) {
            return Byte.class;
        }
        return type;
    }
}
