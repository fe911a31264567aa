/*
 * Lets the heart HUD rendering cooperate with the optional Gnetum mod without compiling against
 * it, by caching Gnetum's classes, fields and methods through reflection on first use. Each frame,
 * beginHeartRender checks Gnetum's config, its own toggle for this mod's element and a frame
 * limiter built from Gnetum's maxFps. It then starts Gnetum's timing and returns a RenderScope
 * whose close ends that timing. When the element is missing from Gnetum's map, beginHeartRender
 * only raises a flag, and a later ensureRegistered call creates and inserts it. All cached state
 * is shared through LOCK, and every reflective failure falls back to plain rendering.
 */
package com.seldetra.compat;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

import net.neoforged.fml.ModList;

/**
 * Defensive Gnetum HUD integration.
 *
 * All Gnetum access is resolved lazily through reflection. Animated Hearts keeps running normally
 * if Gnetum is absent, changes its fields/methods, or is disabled in config.
 */
public final class GnetumCompat {
    private static final String MOD_ID = "gnetum";
    private static final String ELEMENT_KEY = "seldetra";
    private static final String ELEMENT_NAME = "Animated Hearts";

    /**
     * Guards one-time API resolution, the cached config, element and limiter state, and the
     * begin/end calls, so that begin and end on the element never overlap across threads.
     */
    private static final Object LOCK = new Object();

    /**
     * apiResolved is set in a finally block, so resolution is attempted at most once and
     * apiAvailable keeps that outcome for the rest of the run.
     */
    private static boolean apiResolved;
    private static boolean apiAvailable;

    private static Field configField;
    private static Field currentElementField;
    private static Field mapField;
    private static Constructor<?> cachedElementConstructor;
    private static Method configEnabledMethod;
    private static Method configMaxFpsMethod;
    private static Field configMaxFpsField;
    private static Method shouldRenderMethod;
    private static Method beginMethod;
    private static Method endMethod;

    /**
     * Identity of the config object the cached element and limiter belong to; a different config
     * object resets both caches.
     */
    private static Object lastConfig;
    private static Object seldeTraElement;
    /**
     * Written under LOCK by beginHeartRender but read without the lock at the top of
     * ensureRegistered, hence volatile.
     */
    private static volatile boolean registrationNeeded;
    private static Object limiterConfig;
    /**
     * Long.MIN_VALUE means no limited frame has been granted yet, so the next limiter check always
     * passes.
     */
    private static long lastLimitedRenderNanos = Long.MIN_VALUE;

    /**
     * Result of beginHeartRender, meant for try-with-resources: PASSTHROUGH renders without
     * timing, SKIP suppresses the frame, and a timed scope calls the element's end on close.
     */
    public static final class RenderScope implements AutoCloseable {
        private static final RenderScope PASSTHROUGH = new RenderScope(true, null);
        private static final RenderScope SKIP = new RenderScope(false, null);

        private final boolean render;
        private final Object timedElement;
        private boolean closed;

        private RenderScope(boolean render, Object timedElement) {
            this.render = render;
            this.timedElement = timedElement;
        }

        public boolean shouldRender() {
            return render;
        }

        @Override
        public void close() {
            // Closing twice does nothing, and the shared PASSTHROUGH and SKIP instances carry no
            // element, so closing them never touches Gnetum.
            if (closed || timedElement == null) return;
            closed = true;
            finishElement(timedElement);
        }
    }

    private GnetumCompat() {}

    /**
     * Registers the Animated Hearts element in Gnetum's config map once a render pass has
     * requested it and no matching element exists yet.
     */
    public static void ensureRegistered() {
        // Cheap checks outside the lock make this a no-op until a render pass has flagged that the
        // element is missing.
        if (!registrationNeeded || !isGnetumLoaded() || !resolveApi()) return;
        synchronized (LOCK) {
            try {
                Object config = configField.get(null);
                if (config == null) return;
                // Besides the lookup, this resets the element and limiter caches if Gnetum has
                // swapped its config object.
                Object element = getExistingElement(config);
                if (element == null) {
                    element = cachedElementConstructor.newInstance(ELEMENT_NAME);
                    getElementMap(config).put(ELEMENT_KEY, element);
                    seldeTraElement = element;
                }
                // Also cleared when an element already exists under the key, so no duplicate is
                // inserted; if anything above throws, the flag stays set and the next call
                // retries.
                registrationNeeded = false;
            } catch (Throwable ignored) {
                // Gnetum is optional. Never affect normal rendering.
            }
        }
    }

    /**
     * Starts Gnetum timing and returns whether Animated Hearts should render this HUD frame.
     *
     * The frame limiter only grants a new HUD frame when the interval derived from Gnetum's
     * {@code maxFps} is due.
     */
    public static RenderScope beginHeartRender() {
        if (!isGnetumLoaded() || !resolveApi()) return RenderScope.PASSTHROUGH;
        synchronized (LOCK) {
            try {
                Object config = configField.get(null);
                if (config == null || !isConfigEnabled(config)) return RenderScope.PASSTHROUGH;
                // When Gnetum is already timing another element, nesting is avoided by rendering
                // without begin/end.
                if (currentElementField != null && currentElementField.get(null) != null) return RenderScope.PASSTHROUGH;
                Object element = getExistingElement(config);
                if (element == null) {
                    // Registration happens later in ensureRegistered().
                    registrationNeeded = true;
                    return RenderScope.PASSTHROUGH;
                }
                // Respect Gnetum's own toggle first.
                boolean shouldRender = (boolean) shouldRenderMethod.invoke(element);
                if (!shouldRender) return RenderScope.SKIP;
                // The limiter runs after Gnetum's toggle, so a disabled element does not use up a
                // frame slot.
                if (!isHudFrameDue(config)) return RenderScope.SKIP;
                // begin is invoked only once both checks pass, and the returned scope holds the
                // element so end is called once on close.
                beginMethod.invoke(element);
                return new RenderScope(true, element);
            } catch (Throwable ignored) {
                return RenderScope.PASSTHROUGH;
            }
        }
    }

    private static boolean isGnetumLoaded() {
        try {
            // If the mod list cannot be queried, Gnetum is treated as not loaded.
            return ModList.get().isLoaded(MOD_ID);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean resolveApi() {
        if (apiResolved) return apiAvailable;
        synchronized (LOCK) {
            if (apiResolved) return apiAvailable;
            try {
                // Passing false loads the classes without running their static initializers.
                Class<?> gnetumClass = Class.forName("me.decce.gnetum.Gnetum", false, GnetumCompat.class.getClassLoader());
                Class<?> configClass = Class.forName("me.decce.gnetum.GnetumConfig", false, GnetumCompat.class.getClassLoader());
                Class<?> cachedElementClass = Class.forName("me.decce.gnetum.CachedElement", false, GnetumCompat.class.getClassLoader());

                // The config field and the element map are required; currentElementField may stay
                // null, which beginHeartRender tolerates.
                configField = findField(gnetumClass, "config", configClass, true);
                if (configField == null) throw new NoSuchFieldException("Gnetum.config");
                currentElementField = findField(gnetumClass, "currentElement", cachedElementClass, true);
                mapField = findMapField(configClass);
                if (mapField == null) throw new NoSuchFieldException("GnetumConfig.map");

                try {
                    // getMethod finds only public methods, inherited ones included; when it is
                    // absent, isConfigEnabled treats the config as enabled.
                    configEnabledMethod = configClass.getMethod("isEnabled");
                    configEnabledMethod.setAccessible(true);
                } catch (NoSuchMethodException ignored) {
                    configEnabledMethod = null;
                }
                try {
                    configMaxFpsMethod = configClass.getMethod("getMaxFps");
                    configMaxFpsMethod.setAccessible(true);
                } catch (NoSuchMethodException ignored) {
                    configMaxFpsMethod = null;
                }
                // Read only when the getter is missing or returns a non-Number.
                configMaxFpsField = findIntField(configClass, "maxFps");

                // The constructor and the shouldRender, begin and end methods are required; any
                // that are missing throw and mark the API unavailable.
                cachedElementConstructor = cachedElementClass.getConstructor(String.class);
                cachedElementConstructor.setAccessible(true);
                shouldRenderMethod = cachedElementClass.getMethod("shouldRender");
                beginMethod = cachedElementClass.getMethod("begin");
                endMethod = cachedElementClass.getMethod("end");
                shouldRenderMethod.setAccessible(true);
                beginMethod.setAccessible(true);
                endMethod.setAccessible(true);
                apiAvailable = true;
            } catch (Throwable ignored) {
                apiAvailable = false;
            } finally {
                apiResolved = true;
            }
            return apiAvailable;
        }
    }

    /**
     * Tries the preferred name first, then returns the first declared field matching staticness
     * and type, in whatever order reflection lists them.
     */
    private static Field findField(Class<?> owner, String preferredName, Class<?> expectedType, boolean requireStatic) {
        try {
            Field field = owner.getDeclaredField(preferredName);
            if ((!requireStatic || Modifier.isStatic(field.getModifiers())) && expectedType.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                return field;
            }
        } catch (NoSuchFieldException ignored) {
        }
        for (Field field : owner.getDeclaredFields()) {
            if ((!requireStatic || Modifier.isStatic(field.getModifiers())) && expectedType.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    private static Field findMapField(Class<?> configClass) {
        try {
            Field field = configClass.getDeclaredField("map");
            if (Map.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                return field;
            }
        } catch (NoSuchFieldException ignored) {
        }
        // Fallback returns the first Map-typed field reflection lists.
        for (Field field : configClass.getDeclaredFields()) {
            if (Map.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    /**
     * Falls back to the first declared int or Integer field when the preferred name is absent or
     * has another type.
     */
    private static Field findIntField(Class<?> owner, String preferredName) {
        try {
            Field field = owner.getDeclaredField(preferredName);
            if (field.getType() == int.class || field.getType() == Integer.class) {
                field.setAccessible(true);
                return field;
            }
        } catch (NoSuchFieldException ignored) {
        }
        for (Field field : owner.getDeclaredFields()) {
            if (field.getType() == int.class || field.getType() == Integer.class) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    /**
     * Integer.MAX_VALUE stands for unlimited, and isHudFrameDue skips limiting for it.
     */
    private static int getHudMaxFps(Object config) {
        try {
            if (configMaxFpsMethod != null) {
                Object value = configMaxFpsMethod.invoke(config);
                if (value instanceof Number number) return number.intValue();
            }
            if (configMaxFpsField == null) return Integer.MAX_VALUE;
            Object value = configMaxFpsField.get(config);
            if (!(value instanceof Number number)) return Integer.MAX_VALUE;
            return number.intValue();
        } catch (Throwable ignored) {
            // Fall back to an unlimited frame rate if the config cannot be read.
            return Integer.MAX_VALUE;
        }
    }

    /**
     * With maxFps 60 the interval is 1_000_000_000 / 60 = 16_666_666 ns: a call 10 ms after the
     * last granted frame returns false, while one 20 ms after returns true and records the new
     * time.
     */
    private static boolean isHudFrameDue(Object config) {
        if (config != limiterConfig) {
            limiterConfig = config;
            lastLimitedRenderNanos = Long.MIN_VALUE;
        }
        int maxFps = getHudMaxFps(config);
        // A zero, negative or unreadable maxFps disables limiting.
        if (maxFps <= 0 || maxFps == Integer.MAX_VALUE) return true;
        // Math.max(1L, ...) keeps the interval positive when maxFps exceeds one billion and the
        // division yields zero.
        long intervalNanos = Math.max(1L, 1_000_000_000L / Math.max(1, maxFps));
        long now = System.nanoTime();
        // If the clock reads earlier than the stored time, the frame is granted and the timestamp
        // is reset instead of blocking.
        if (lastLimitedRenderNanos != Long.MIN_VALUE && now >= lastLimitedRenderNanos && now - lastLimitedRenderNanos < intervalNanos) {
            return false;
        }
        lastLimitedRenderNanos = now;
        return true;
    }

    private static boolean isConfigEnabled(Object config) {
        if (configEnabledMethod == null) return true;
        try {
            Object result = configEnabledMethod.invoke(config);
            // A null or non-Boolean result counts as enabled.
            return !(result instanceof Boolean enabled) || enabled;
        } catch (Throwable ignored) {
            return true;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<Object, Object> getElementMap(Object config) throws Exception {
        Map<Object, Object> map = (Map<Object, Object>) mapField.get(config);
        // Throwing here lets the callers' catch blocks fall back to normal rendering.
        if (map == null) throw new IllegalStateException("Gnetum element map is null");
        return map;
    }

    private static Object getExistingElement(Object config) throws Exception {
        // A new config object invalidates the cached element and restarts the limiter.
        if (config != lastConfig) {
            lastConfig = config;
            seldeTraElement = null;
            limiterConfig = config;
            lastLimitedRenderNanos = Long.MIN_VALUE;
        }
        Map<Object, Object> map = getElementMap(config);
        // The cached element is reused only while the map still holds that same instance under the
        // key; otherwise the map is searched again.
        if (seldeTraElement != null) {
            Object current = map.get(ELEMENT_KEY);
            if (current == seldeTraElement) return seldeTraElement;
            seldeTraElement = null;
        }

        Object element = map.get(ELEMENT_KEY);
        if (element == null) {
            // Fall back to a case-insensitive key match.
            for (Map.Entry<Object, Object> entry : map.entrySet()) {
                Object key = entry.getKey();
                if (key instanceof String configuredKey && ELEMENT_KEY.equalsIgnoreCase(configuredKey)) {
                    element = entry.getValue();
                    break;
                }
            }
        }
        // A null result is cached too, so the next call searches the map again.
        seldeTraElement = element;
        return element;
    }

    private static void finishElement(Object element) {
        synchronized (LOCK) {
            try {
                // Failures from end are swallowed, so closing a scope never disturbs rendering.
                endMethod.invoke(element);
            } catch (Throwable ignored) {
            }
        }
    }
}
