/*
 * Decides whether Controllable's console hotbar is on and, if it is, reports a HUD Y offset of
 * -22. isConsoleHotbarEnabled first follows Config.CLIENT, options and consoleHotbar to that
 * property's get() through reflection, which is resolved once under LOCK. If that path is
 * unavailable or gives no Boolean, it parses controllable-client.toml from the config directory
 * instead, caching the result against the file's modification time so an unchanged file is not
 * reread. Any failure on either path counts as disabled.
 */
package com.seldetra.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;

public final class ControllableCompat {

    private static final String MOD_ID = "controllable";
    private static final String CONFIG_CLASS = "com.mrcrayfish.controllable.Config";

    // HUD Y offset used while Controllable's console hotbar is enabled.
    private static final int CONSOLE_HOTBAR_Y_OFFSET = -22;

    private static final Object LOCK = new Object();
    /**
     * Written only inside the lock, in finally, so resolution runs at most once;
     * reflectionAvailable then tells whether the whole field chain was found.
     */
    private static boolean reflectionResolved;
    private static boolean reflectionAvailable;

    private static Field clientField;
    private static Field optionsField;
    private static Field consoleHotbarField;
    private static Method propertyGetMethod;

    // Cache for the config-file fallback, keyed by the file's modification time.
    private static long lastConfigModified = Long.MIN_VALUE;
    private static boolean cachedConfigValue;

    private ControllableCompat() {
    }

    public static int getHudYOffset() {
        return isConsoleHotbarEnabled() ? CONSOLE_HOTBAR_Y_OFFSET : 0;
    }

    public static boolean isConsoleHotbarEnabled() {
        if (!isLoaded()) {
            return false;
        }

        Boolean reflected = readConsoleHotbarByReflection();
        if (reflected != null) {
            return reflected;
        }
        return readConsoleHotbarFromConfig();
    }

    private static boolean isLoaded() {
        try {
            return ModList.get().isLoaded(MOD_ID);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns null rather than false for any missing link or non-Boolean value, which tells the
     * caller to try the config file.
     */
    private static Boolean readConsoleHotbarByReflection() {
        if (!resolveReflection()) {
            return null;
        }

        try {
            Object client = clientField.get(null);
            if (client == null) {
                return null;
            }
            Object options = optionsField.get(client);
            if (options == null) {
                return null;
            }
            Object property = consoleHotbarField.get(options);
            if (property == null) {
                return null;
            }
            Object value = propertyGetMethod.invoke(property);
            return value instanceof Boolean bool ? bool : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean resolveReflection() {
        if (reflectionResolved) {
            return reflectionAvailable;
        }

        synchronized (LOCK) {
            if (reflectionResolved) {
                return reflectionAvailable;
            }

            try {
                ClassLoader loader = ControllableCompat.class.getClassLoader();
                Class<?> configClass = Class.forName(CONFIG_CLASS, false, loader);
                // Each link is read here to learn the runtime class of the next holder. If any
                // value is still null when this first runs, resolution fails for the rest of the
                // session, and only the file fallback is used.
                clientField = findField(configClass, "CLIENT");
                if (clientField == null) {
                    throw new NoSuchFieldException("Config.CLIENT");
                }

                Object client = clientField.get(null);
                if (client == null) {
                    throw new IllegalStateException("Config.CLIENT is null");
                }
                optionsField = findField(client.getClass(), "options");
                if (optionsField == null) {
                    throw new NoSuchFieldException("Config.CLIENT.options");
                }

                Object options = optionsField.get(client);
                if (options == null) {
                    throw new IllegalStateException("Config.CLIENT.options is null");
                }
                consoleHotbarField = findField(options.getClass(), "consoleHotbar");
                if (consoleHotbarField == null) {
                    throw new NoSuchFieldException("Config.CLIENT.options.consoleHotbar");
                }

                Object property = consoleHotbarField.get(options);
                if (property == null) {
                    throw new IllegalStateException("consoleHotbar property is null");
                }
                propertyGetMethod = findZeroArgMethod(property.getClass(), "get");
                if (propertyGetMethod == null) {
                    throw new NoSuchMethodException("consoleHotbar.get()");
                }
                reflectionAvailable = true;
            } catch (Throwable ignored) {
                reflectionAvailable = false;
            } finally {
                reflectionResolved = true;
            }

            return reflectionAvailable;
        }
    }

    private static Field findField(Class<?> owner, String name) {
        Class<?> current = owner;
        while (current != null) {
            try {
                Field field = current.getDeclaredField(name);
                // getDeclaredField with setAccessible reaches private fields, and walking up the
                // superclasses finds fields declared in a parent.
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        return null;
    }

    private static Method findZeroArgMethod(Class<?> owner, String name) {
        Class<?> current = owner;
        while (current != null) {
            // Uses the first zero-argument method with the given name, searching the most specific
            // class first; access is forced so that non-public implementations can be called.
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == 0) {
                    method.setAccessible(true);
                    return method;
                }
            }
            current = current.getSuperclass();
        }
        return null;
    }

    private static boolean readConsoleHotbarFromConfig() {
        try {
            Path path = FMLPaths.CONFIGDIR.get().resolve("controllable-client.toml");
            // A missing file reads as disabled and leaves the cache untouched.
            if (!Files.isRegularFile(path)) {
                return false;
            }

            long modified = Files.getLastModifiedTime(path).toMillis();
            // An unchanged modification time means the file has not been rewritten since the last
            // parse, so the earlier result is reused.
            if (modified == lastConfigModified) {
                return cachedConfigValue;
            }

            boolean value = false;
            List<String> lines = Files.readAllLines(path);
            for (String rawLine : lines) {
                // Comments are stripped before matching, so a commented-out consoleHotbar line is
                // ignored; the first matching line that contains '=' decides the value.
                String line = stripComment(rawLine).trim();
                if (!line.startsWith("consoleHotbar")) {
                    continue;
                }
                int equals = line.indexOf('=');
                if (equals >= 0) {
                    String rawValue = line.substring(equals + 1).trim();
                    // parseBoolean accepts true in any letter case; any other text, including a
                    // quoted value, gives false.
                    value = Boolean.parseBoolean(rawValue);
                    break;
                }
            }
            cachedConfigValue = value;
            lastConfigModified = modified;
            return value;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static String stripComment(String line) {
        int hash = line.indexOf('#');
        // Everything from the first '#' onward is dropped.
        return hash >= 0 ? line.substring(0, hash) : line;
    }
}
