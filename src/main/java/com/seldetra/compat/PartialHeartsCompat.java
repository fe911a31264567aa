/*
 * Computes, for each heart drawn, a 9x9 mask of pixels to hide so that a partly filled last heart
 * looks eroded in the style of Partial Hearts. beginHeart picks a pixel removal order from the
 * companion mod's selected pattern field, then its own createMaskBits method, then the JSON config
 * file, then a built-in right-to-left order, and packs the removed pixels into three 27-bit ints
 * held in static state. Callers then query isPixelVisible per pixel, call prepareNextBlit before
 * each blit and finish with endHeart, which drops the mask. Reflection into the companion mod runs
 * lazily on the first isActive call with the mod loaded, and any member it cannot find stays null
 * so that source is skipped. The companion mod's static health fields are set to -1 while a heart
 * is drawn.
 */
package com.seldetra.compat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.neoforged.fml.ModList;

/** Couples Animated Hearts' 9x9 heart quads to Partial Hearts' exposed erosion masks. */
public final class PartialHeartsCompat {
    public static final String MOD_ID = "partialhearts";

    /**
     * Looked up only by name through Class.forName, so this class links and runs without Partial
     * Hearts present.
     */
    private static final String PATTERN_MANAGER_CLASS = "net.dialingspoon.partialhearts.PatternManager";
    /**
     * Resolved against the game directory; the JSON holds a selectedPattern name and a patterns
     * object mapping names to arrays of at least 81 order values.
     */
    private static final String CONFIG_FILE = "config/partialhearts.json";

    /** Opaque pixels of the vanilla 9x9 heart, row by row. */
    private static final boolean[] VANILLA_HEART_PIXELS = {
            false, false, false, false, false, false, false, false, false,
            false, false, true, true, false, true, true, false, false,
            false, true, true, true, true, true, true, true, false,
            false, true, true, true, true, true, true, true, false,
            false, true, true, true, true, true, true, true, false,
            false, false, true, true, true, true, true, false, false,
            false, false, false, true, true, true, false, false, false,
            false, false, false, false, true, false, false, false, false,
            false, false, false, false, false, false, false, false, false
    };

    /**
     * Set at the start of initializeReflection, so a failed lookup is never attempted again.
     */
    private static boolean reflectionInitialized;
    private static Method createMaskBitsMethod;
    /**
     * Kept so createMaskArgument can box the health as a Double or a Float to match the method's
     * parameter.
     */
    private static Class<?> createMaskParameterType;
    private static Field selectedPatternField;
    /**
     * Static float or Float fields; clearNativeShaderTrigger removes any field whose write fails.
     */
    private static final List<Field> NATIVE_HEALTH_FIELDS = new ArrayList<>();

    /**
     * -1 marks that no heart is in progress; hasActiveMask treats any negative value as no mask.
     */
    private static float activeHealth = -1.0F;
    /**
     * Three ints of 27 bits each cover the 81 grid pixels; a set bit hides that pixel.
     */
    private static int[] activeRemovedBits;
    /**
     * Earliest wall-clock time in milliseconds at which the config file is checked again.
     */
    private static long nextConfigCheckMillis;
    /**
     * Long.MIN_VALUE is not expected from a real file stat, so the first check after a reset
     * parses the file.
     */
    private static long cachedConfigModified = Long.MIN_VALUE;
    private static long cachedConfigLength = Long.MIN_VALUE;
    private static int[] cachedConfigPattern;
    private static String cachedConfigPatternName;
    private static int[] cachedRandomPattern;

    private PartialHeartsCompat() {
    }

    public static boolean isActive() {
        boolean loaded;
        try {
            // A lookup that throws is reported as not active instead of failing the render.
            loaded = ModList.get().isLoaded(MOD_ID);
        } catch (RuntimeException ignored) {
            return false;
        }
        // Reflection is only attempted once the mod is confirmed loaded.
        if (loaded && !reflectionInitialized) {
            initializeReflection();
        }
        return loaded;
    }

    public static void beginHeart(float exactHealth) {
        // The previous heart's mask is dropped first, so when the mod is inactive hasActiveMask
        // stays false.
        activeHealth = -1.0F;
        activeRemovedBits = null;
        if (!isActive()) {
            return;
        }

        // Negative health is treated as zero; zero health yields an empty mask because 0 % 2 gives
        // a last-heart fraction of 0.
        float safeHealth = Math.max(0.0F, exactHealth);

        // Prefer the pattern currently selected inside Partial Hearts.
        int[] selectedPattern = readSelectedPatternFromManager();
        if (isUsablePattern(selectedPattern)) {
            activeRemovedBits = createMaskFromPattern(selectedPattern, safeHealth);
        }

        if (activeRemovedBits == null) {
            int[] nativeMask = invokeNativeMask(safeHealth);
            // At least three buckets are required because isPixelVisible indexes buckets 0 to 2.
            if (nativeMask != null && nativeMask.length >= 3) {
                activeRemovedBits = nativeMask;
            }
        }

        // Then fall back to the pattern named in the config file.
        if (activeRemovedBits == null) {
            int[] configPattern = readSelectedPatternFromConfig();
            if (isUsablePattern(configPattern)) {
                activeRemovedBits = createMaskFromPattern(configPattern, safeHealth);
            }
        }

        // Finally use the original pattern order.
        if (activeRemovedBits == null) {
            // The built-in order always has positive entries, so after this step activeRemovedBits
            // is never null.
            activeRemovedBits = createMaskFromPattern(createOriginalPatternOrder(), safeHealth);
        }
        // Health is recorded only after a mask exists, keeping hasActiveMask consistent.
        activeHealth = safeHealth;

        // Disable the companion mod's own shader trigger while this heart is drawn.
        clearNativeShaderTrigger();
    }

    public static boolean hasActiveMask() {
        return isActive() && activeHealth >= 0.0F && activeRemovedBits != null && activeRemovedBits.length >= 3;
    }

    public static boolean isPixelVisible(int pixelX, int pixelY) {
        if (!hasActiveMask()) {
            return true;
        }
        // Pixels outside the 9x9 grid are never hidden.
        if (pixelX < 0 || pixelX >= 9 || pixelY < 0 || pixelY >= 9) {
            return true;
        }

        // Example: pixel (4, 7) gives index 67, bucket 67 / 27 = 2 and bit 67 % 27 = 13.
        int pixelIndex = pixelY * 9 + pixelX;
        int bucket = pixelIndex / 27;
        int bitPosition = pixelIndex % 27;
        return (activeRemovedBits[bucket] & (1 << bitPosition)) == 0;
    }

    /** Clears the companion mod's shader trigger before the next blit. */
    public static void prepareNextBlit() {
        clearNativeShaderTrigger();
    }

    public static void endHeart() {
        // The trigger is cleared before the mask is dropped; afterwards every pixel reports
        // visible.
        clearNativeShaderTrigger();
        activeHealth = -1.0F;
        activeRemovedBits = null;
    }

    private static void initializeReflection() {
        reflectionInitialized = true;
        createMaskBitsMethod = null;
        createMaskParameterType = null;
        selectedPatternField = null;
        NATIVE_HEALTH_FIELDS.clear();

        try {
            Class<?> patternManager = Class.forName(PATTERN_MANAGER_CLASS);
            // getDeclaredMethods includes non-public methods; the first matching overload in the
            // returned order is used.
            for (Method method : patternManager.getDeclaredMethods()) {
                if (!method.getName().equals("createMaskBits")
                        || !Modifier.isStatic(method.getModifiers())
                        || method.getParameterCount() != 1
                        || method.getReturnType() != int[].class) {
                    continue;
                }
                Class<?> parameter = method.getParameterTypes()[0];
                // Accepts a float, double or any Number parameter; the loop stops at the first
                // such match.
                if (parameter == Float.TYPE || parameter == Float.class
                        || parameter == Double.TYPE || parameter == Double.class
                        || Number.class.isAssignableFrom(parameter)) {
                    tryMakeAccessible(method);
                    createMaskBitsMethod = method;
                    createMaskParameterType = parameter;
                    break;
                }
            }

            try {
                Field field = patternManager.getDeclaredField("selectedPattern");
                // Only a static int[] field is accepted, since it is read with a null receiver.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == int[].class) {
                    tryMakeAccessible(field);
                    selectedPatternField = field;
                }
            } catch (NoSuchFieldException | SecurityException ignored) {
                // The selected pattern field is optional.
            }

            // Health fields that arm the companion mod's shader; both are cleared for each heart.
            registerHealthField(patternManager, "health");
            registerHealthField(patternManager, "displayHealthFloat");
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            // Work without the companion mod's internals.
            createMaskBitsMethod = null;
            createMaskParameterType = null;
            selectedPatternField = null;
            NATIVE_HEALTH_FIELDS.clear();
        }
    }

    private static void tryMakeAccessible(AccessibleObject object) {
        try {
            object.setAccessible(true);
        } catch (RuntimeException ignored) {
            // Access may be denied; public members remain usable.
        }
    }

    private static void registerHealthField(Class<?> owner, String name) {
        Field field = null;
        try {
            // getField finds public fields, including inherited ones; a private declared field is
            // tried only after that fails.
            field = owner.getField(name);
        } catch (NoSuchFieldException | SecurityException ignored) {
            try {
                field = owner.getDeclaredField(name);
                tryMakeAccessible(field);
            } catch (NoSuchFieldException | SecurityException ignoredAgain) {
                return;
            }
        }
        // Only static float fields qualify, because clearNativeShaderTrigger writes them with a
        // null receiver and a float value.
        if (Modifier.isStatic(field.getModifiers())
                && (field.getType() == float.class || field.getType() == Float.class)) {
            NATIVE_HEALTH_FIELDS.add(field);
        }
    }

    private static int[] readSelectedPatternFromManager() {
        if (selectedPatternField == null) {
            return null;
        }
        try {
            Object value = selectedPatternField.get(null);
            if (!(value instanceof int[] pattern)) {
                return null;
            }
            // Copied so later writes inside the companion mod cannot change the order used for
            // this heart.
            return pattern.clone();
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            return null;
        }
    }

    private static int[] invokeNativeMask(float health) {
        if (createMaskBitsMethod == null) {
            return null;
        }
        try {
            Object argument = createMaskArgument(health);
            Object result = createMaskBitsMethod.invoke(null, argument);
            // Anything other than an int[] result is treated as no native mask.
            return result instanceof int[] bits ? bits.clone() : null;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            return null;
        }
    }

    private static Object createMaskArgument(float health) {
        if (createMaskParameterType == Double.TYPE || createMaskParameterType == Double.class) {
            return (double) health;
        }
        return health;
    }

    /** Packs the pixels removed from the fractional last heart into three 27-bit masks. */
    private static int[] createMaskFromPattern(int[] pixelOrder, float health) {
        // An empty mask of three zero ints hides nothing.
        int[] bits = new int[3];
        if (!isUsablePattern(pixelOrder)) {
            return bits;
        }

        // The largest order value counts the ordered pixels; the built-in order numbers 34 pixels,
        // so it yields 34.
        int usedIndicesCount = 0;
        for (int value : pixelOrder) {
            usedIndicesCount = Math.max(usedIndicesCount, value);
        }

        // Example: health 7 gives 7 % 2 = 1 and fraction 1 - 0.5 = 0.5; health 7.5 gives 1 - 0.75
        // = 0.25; an even health gives 1, which is turned into 0 so a full last heart loses
        // nothing.
        double lastHeartFraction = 1.0D - ((health % 2.0F) / 2.0D);
        if (lastHeartFraction == 1.0D) {
            lastHeartFraction = 0.0D;
        }
        // With 34 ordered pixels, health 7 gives ceil(0.5 * 35) = 18 and health 7.5 gives
        // ceil(0.25 * 35) = 9.
        int fullPixelsToRemove = (int) Math.ceil(lastHeartFraction * (usedIndicesCount + 1));

        // Entries past 81 have no grid pixel and are ignored.
        int length = Math.min(pixelOrder.length, 81);
        for (int pixelIndex = 0; pixelIndex < length; pixelIndex++) {
            int order = pixelOrder[pixelIndex];
            // Order 0 marks a pixel outside the pattern; orders below the limit are removed, so
            // health 7 hides orders 1 to 17, half of the 34 pixels.
            if (order == 0 || order >= fullPixelsToRemove) {
                continue;
            }
            int bucket = pixelIndex / 27;
            int bitPosition = pixelIndex % 27;
            bits[bucket] |= 1 << bitPosition;
        }
        return bits;
    }

    private static boolean isUsablePattern(int[] pattern) {
        // A pattern needs all 81 grid entries and at least one positive order, otherwise it would
        // hide nothing.
        if (pattern == null || pattern.length < 81) {
            return false;
        }
        for (int value : pattern) {
            if (value > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the selected pattern from the Partial Hearts config file, checking the file at most
     * every 250 ms and only re-parsing it when its timestamp or size changed.
     */
    private static int[] readSelectedPatternFromConfig() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.gameDirectory == null) {
            return null;
        }

        long now = System.currentTimeMillis();
        File configFile = new File(minecraft.gameDirectory, CONFIG_FILE);

        // Within 250 ms of the last check the cached pattern is returned even if the file has
        // since changed or disappeared.
        if (now < nextConfigCheckMillis) {
            return cloneOrNull(cachedConfigPattern);
        }
        nextConfigCheckMillis = now + 250L;

        // A missing file clears the cache and stamps, so a recreated file is parsed on the next
        // check.
        if (!configFile.isFile()) {
            cachedConfigModified = Long.MIN_VALUE;
            cachedConfigLength = Long.MIN_VALUE;
            cachedConfigPattern = null;
            cachedConfigPatternName = null;
            cachedRandomPattern = null;
            return null;
        }

        long modified = configFile.lastModified();
        long length = configFile.length();
        if (modified == cachedConfigModified && length == cachedConfigLength) {
            return cloneOrNull(cachedConfigPattern);
        }

        // Stamps are stored before parsing, so a malformed file is not reparsed until its
        // timestamp or size changes and yields null meanwhile.
        cachedConfigModified = modified;
        cachedConfigLength = length;
        cachedConfigPattern = null;
        cachedConfigPatternName = null;
        cachedRandomPattern = null;

        try (Reader reader = new FileReader(configFile)) {
            JsonElement rootElement = JsonParser.parseReader(reader);
            if (!rootElement.isJsonObject()) {
                return null;
            }
            JsonObject root = rootElement.getAsJsonObject();

            JsonElement selectedElement = root.get("selectedPattern");
            if (selectedElement == null || !selectedElement.isJsonPrimitive()) {
                return null;
            }

            String selectedName = selectedElement.getAsString();
            cachedConfigPatternName = selectedName;

            // "original" and "random" are handled without reading the patterns object.
            if ("original".equals(selectedName)) {
                cachedConfigPattern = createOriginalPatternOrder();
                return cachedConfigPattern.clone();
            }

            if ("random".equals(selectedName)) {
                // The shuffle happens once per parse and is then served from the cache, so the
                // random order stays the same across hearts until the file changes.
                cachedRandomPattern = createRandomPatternOrder();
                cachedConfigPattern = cachedRandomPattern.clone();
                return cachedConfigPattern.clone();
            }

            JsonObject patterns = root.has("patterns") && root.get("patterns").isJsonObject()
                    ? root.getAsJsonObject("patterns") : null;
            if (patterns == null) {
                return null;
            }

            // A name missing from patterns gives null here and is rejected by isUsablePattern.
            int[] parsedPattern = parsePatternArray(patterns.get(selectedName));
            if (!isUsablePattern(parsedPattern)) {
                return null;
            }
            cachedConfigPattern = parsedPattern;
            return parsedPattern.clone();
        } catch (IOException | RuntimeException ignored) {
            // An unreadable or malformed config falls back to the default pattern.
            return null;
        }
    }

    private static int[] parsePatternArray(JsonElement element) {
        if (element == null || !element.isJsonArray()) {
            return null;
        }
        JsonArray array = element.getAsJsonArray();
        // Arrays shorter than the grid are rejected; only the first 81 entries are read.
        if (array.size() < 81) {
            return null;
        }

        int[] pattern = new int[81];
        try {
            for (int i = 0; i < 81; i++) {
                // getAsInt throws on non-numeric entries, which rejects the whole array below.
                pattern[i] = array.get(i).getAsInt();
            }
        } catch (RuntimeException ignored) {
            return null;
        }
        return pattern;
    }

    /** Numbers the heart pixels column by column, from the right column to the left, top to bottom. */
    private static int[] createOriginalPatternOrder() {
        int[] pattern = new int[81];
        int order = 1;

        // Column 8 has no opaque pixels, so orders 1 to 3 land on column 7 rows 2 to 4 and erosion
        // starts at the right edge.
        for (int column = 8; column >= 0; column--) {
            for (int row = 0; row < 9; row++) {
                int pixelIndex = row * 9 + column;
                if (VANILLA_HEART_PIXELS[pixelIndex]) {
                    pattern[pixelIndex] = order++;
                }
            }
        }
        return pattern;
    }

    /** Same heart pixels as the original order, with shuffled indices. */
    private static int[] createRandomPatternOrder() {
        int[] pattern = new int[81];
        List<Integer> orders = new ArrayList<>();
        int visiblePixels = 0;

        // The vanilla heart has 34 opaque pixels, so orders 1 to 34 are shuffled.
        for (boolean visible : VANILLA_HEART_PIXELS) {
            if (visible) {
                visiblePixels++;
            }
        }
        for (int i = 1; i <= visiblePixels; i++) {
            orders.add(i);
        }
        // Uses Collections.shuffle's default random source, so each call gives a new order.
        Collections.shuffle(orders);

        int orderIndex = 0;
        // Walks pixels in the same column order as createOriginalPatternOrder; only the numbers
        // assigned differ.
        for (int column = 8; column >= 0; column--) {
            for (int row = 0; row < 9; row++) {
                int pixelIndex = row * 9 + column;
                if (VANILLA_HEART_PIXELS[pixelIndex]) {
                    pattern[pixelIndex] = orders.get(orderIndex++);
                }
            }
        }
        return pattern;
    }

    private static int[] cloneOrNull(int[] value) {
        return value == null ? null : value.clone();
    }

    private static void clearNativeShaderTrigger() {
        // Iterates backwards so removing index i does not shift fields not yet visited.
        for (int i = NATIVE_HEALTH_FIELDS.size() - 1; i >= 0; i--) {
            Field field = NATIVE_HEALTH_FIELDS.get(i);
            try {
                // A primitive field takes setFloat; a Float field takes the boxed -1 through set.
                if (field.getType() == float.class) {
                    field.setFloat(null, -1.0F);
                } else {
                    field.set(null, -1.0F);
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // Drop a field that cannot be written instead of failing on every heart.
                NATIVE_HEALTH_FIELDS.remove(i);
            }
        }
    }
}
