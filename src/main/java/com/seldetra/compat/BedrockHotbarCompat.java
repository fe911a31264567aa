/*
 * Gets the vertical HUD shift from the Bedrock Hotbar mod by calling its static operation(int)
 * with 0 and using the Integer it returns. The method is looked up once under synchronization and
 * then cached. A missing mod, a missing method, a non-Integer result or any thrown error each
 * yield 0.
 */
package com.seldetra.compat;

import java.lang.reflect.Method;

import net.neoforged.fml.ModList;

public final class BedrockHotbarCompat {
    private static final String MOD_ID = "bedrock_hotbar";
    private static final String MAIN_CLASS = "io.github.bizcub.bedrockHotbar.Main";

    private static boolean reflectionResolved;
    private static Method offsetOperation;

    private BedrockHotbarCompat() {
    }

    public static int getHudYOffset() {
        if (!isLoaded()) {
            return 0;
        }

        Method method = getOffsetOperation();
        if (method == null) {
            return 0;
        }

        try {
            Object result = method.invoke(null, 0);
            return result instanceof Integer integer ? integer : 0;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static boolean isLoaded() {
        try {
            return ModList.get().isLoaded(MOD_ID);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static synchronized Method getOffsetOperation() {
        if (reflectionResolved) {
            return offsetOperation;
        }

        try {
            Class<?> mainClass = Class.forName(
                    MAIN_CLASS,
                    false,
                    BedrockHotbarCompat.class.getClassLoader()
            );
            // Loading the class without initializing it puts off its static setup until operation
            // is first invoked.
            offsetOperation = mainClass.getMethod("operation", int.class);
        } catch (Throwable ignored) {
            offsetOperation = null;
        } finally {
            // Marked resolved in finally, so a failed lookup is never retried and later calls
            // return null at once.
            reflectionResolved = true;
        }

        return offsetOperation;
    }
}
