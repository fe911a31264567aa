/*
 * Reads a player's dirtiness from the Hot Bath mod through reflection and returns it as a value
 * from 0 to 1. On first use it scans the mod's own file for classes whose paths hint at dirt, sync
 * or player data. It then scores static methods and fields of those classes, plus the player's own
 * getters, by keywords in their names, and keeps the best 24 as accessors tried in score order. If
 * none yields a usable number, it searches the player's saved NBT and persistent data for the
 * best-scored numeric tag. Results are cached per player per game tick in static state, and the
 * reflective scan runs only once.
 */
package com.seldetra.compat;

import com.mojang.logging.LogUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

public final class HotBathCompat {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String MOD_ID = "hotbath";
    /**
     * Used only to pick candidate class files by path; scoring of members is done separately by
     * keywordScore, which also weights these words.
     */
    private static final String[] POSITIVE_KEYWORDS = { "dirtiness", "dirty", "dirt", "filth", "grime", "hygiene" };
    /**
     * Any name or NBT path containing one of these as a substring is rejected, so for example
     * "dirtcounter" or "maxdirt" are never read as the dirtiness value.
     */
    private static final String[] NEGATIVE_KEYWORDS = {
            "time", "tick", "cooldown", "delay", "age", "day", "days", "fly", "flies", "particle",
            "pattern", "seed", "counter", "count", "max", "min", "default", "config", "rate", "speed", "threshold"
    };

    /**
     * Guards the one-time reflective scan in resolveAccessors.
     */
    private static final Object LOCK = new Object();

    /**
     * Once true, accessors is final for the rest of the run, even if the scan found nothing.
     */
    private static boolean reflectionResolved = false;
    /**
     * Ordered best score first and capped at 24 entries; readFromHotBathRuntime stops at the first
     * one that yields a usable number.
     */
    private static List<Accessor> accessors = List.of();

    /**
     * Single-entry cache: a repeat call for the same player object within the same game tick
     * returns cachedDirtiness without any reflection or NBT scan.
     */
    private static Player cachedPlayer = null;
    private static long cachedGameTime = Long.MIN_VALUE;
    private static float cachedDirtiness = 0.0F;

    private static float stableVisualDirtiness = 0.0F;
    private static Player stableVisualPlayer = null;

    private HotBathCompat() {
    }

    /**
     * Any failure while asking the mod list, for example if it is not yet available, is treated as
     * the mod being absent.
     */
    public static boolean isLoaded() {
        try {
            return ModList.get().isLoaded(MOD_ID);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns normalized dirtiness in [0.0, 1.0].
     * - 0.0 means clean.
     * - 1.0 means full dirtiness.
     */
    public static float getDirtiness(Player player) {
        // Clearing the cache here means a later call after the mod or player becomes available
        // starts fresh.
        if (player == null || !isLoaded()) {
            resetCache();
            return 0.0F;
        }

        // Without a level the time falls back to Long.MIN_VALUE, so repeated calls for the same
        // level-less player hit the cache until resetCache runs.
        long gameTime = player.level() != null ? player.level().getGameTime() : Long.MIN_VALUE;
        if (cachedPlayer == player && cachedGameTime == gameTime) {
            return cachedDirtiness;
        }

        // Attempt extraction from the Hot Bath runtime first.
        float value = readFromHotBathRuntime(player);

        // Fallback only when runtime dirtiness cannot be found.
        if (value < 0.0F) {
            value = readFromNbt(player);
        }
        // Math.max turns the -1 "not found" result into 0, so a player with no discoverable
        // dirtiness reads as clean. For example runtime -1 and NBT -1 give 0.0, while runtime 0.45
        // is kept as 0.45.
        value = Mth.clamp(Math.max(0.0F, value), 0.0F, 1.0F);
        stableVisualPlayer = player;
        stableVisualDirtiness = value;

        cachedPlayer = player;
        cachedGameTime = gameTime;
        cachedDirtiness = value;
        return cachedDirtiness;
    }

    /**
     * Clears both the per-tick cache and the visual fields, forcing the next getDirtiness call to
     * read again.
     */
    public static void resetCache() {
        cachedPlayer = null;
        cachedGameTime = Long.MIN_VALUE;
        cachedDirtiness = 0.0F;
        stableVisualPlayer = null;
        stableVisualDirtiness = 0.0F;
    }

    /**
     * Returns the first accessor value that is finite and normalizes into [0, 1], or -1 if none
     * does. An accessor that throws, returns null or returns an out-of-range value just passes
     * control to the next one.
     */
    private static float readFromHotBathRuntime(Player player) {
        resolveAccessors(player);
        for (Accessor accessor : accessors) {
            try {
                Double raw = accessor.read(player);
                if (raw == null || !Double.isFinite(raw)) {
                    continue;
                }
                float normalized = normalize(raw);
                if (normalized >= 0.0F) {
                    return normalized;
                }
            } catch (Throwable ignored) {
            }
        }
        return -1.0F;
    }

    /**
     * Scans only once. The player passed on the first call decides which player getters are found
     * and which one-argument static methods are accepted, since supportsParameter checks against
     * that player.
     */
    private static void resolveAccessors(Player player) {
        if (reflectionResolved) {
            return;
        }

        // The flag is checked again inside the lock so that a second caller waiting here does not
        // repeat the scan.
        synchronized (LOCK) {
            if (reflectionResolved) {
                return;
            }

            List<ScoredAccessor> found = new ArrayList<>();
            inspectPlayerRuntimeMethods(player, found);

            try {
                Set<String> candidateClasses = findCandidateClassNames();
                ClassLoader loader = HotBathCompat.class.getClassLoader();
                for (String className : candidateClasses) {
                    try {
                        Class<?> owner = Class.forName(className, false, loader);
                        inspectClass(owner, className, player, found);
                    } catch (Throwable ignored) {
                    }
                }
            } catch (Throwable ignored) {
            }

            // Stable sort by descending score, so equal scores keep discovery order, with player
            // getters ahead of class members.
            found.sort(Comparator.comparingInt(ScoredAccessor::score).reversed());
            List<Accessor> resolved = new ArrayList<>();
            for (ScoredAccessor scored : found) {
                resolved.add(scored.accessor());
                if (resolved.size() >= 24) {
                    break;
                }
            }

            // Flag set only after accessors is assigned, so a caller that sees it true also gets
            // the finished list.
            accessors = List.copyOf(resolved);
            reflectionResolved = true;
            if (accessors.isEmpty()) {
                LOGGER.warn("SeldeTra: Hot Bath is loaded, but no dirtiness accessor was discovered; using NBT fallback.");
            } else {
                LOGGER.info("SeldeTra: discovered {} Hot Bath dirtiness accessor(s).", accessors.size());
            }
        }
    }

    /**
     * Returns fully qualified names of classes in the mod's file whose paths look relevant, or an
     * empty set when the file cannot be located. The mod may be an exploded directory or a jar,
     * and both are handled.
     */
    private static Set<String> findCandidateClassNames() throws Exception {
        Path modPath = resolveHotBathModPath();
        if (modPath == null) {
            return Set.of();
        }

        Set<String> names = new HashSet<>();
        if (Files.isDirectory(modPath)) {
            try (Stream<Path> stream = Files.walk(modPath)) {
                stream
                        .filter(path -> path.toString().endsWith(".class"))
                        .forEach(path -> {
                            // Relativizing strips the directory prefix so the rest is the package
                            // path; backslashes are turned into slashes so addCandidateClass sees
                            // the same form as jar entries.
                            String relative = modPath.relativize(path).toString().replace('\\', '/');
                            addCandidateClass(relative, names);
                        });
            }
            return names;
        }

        try (JarFile jar = new JarFile(modPath.toFile())) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                addCandidateClass(entry.getName(), names);
            }
        } catch (IOException ignored) {
        }

        return names;
    }

    /**
     * Accepts a class entry if its whole path, packages included, contains a dirt keyword or one
     * of the sync, client data, player data or capability words. For example "a/b/DirtData.class"
     * becomes "a.b.DirtData", and nested classes keep their "$" form.
     */
    private static void addCandidateClass(String entryName, Set<String> names) {
        if (entryName == null || !entryName.endsWith(".class")) {
            return;
        }
        if (entryName.contains("module-info") || entryName.contains("package-info")) {
            return;
        }

        String lower = entryName.toLowerCase();
        boolean interesting = false;
        for (String keyword : POSITIVE_KEYWORDS) {
            if (lower.contains(keyword)) {
                interesting = true;
                break;
            }
        }
        if (!interesting) {
            interesting = lower.contains("sync")
                    || lower.contains("clientdata")
                    || lower.contains("playerdata")
                    || lower.contains("capability");
        }
        if (!interesting) {
            return;
        }

        String className = entryName.substring(0, entryName.length() - ".class".length()).replace('/', '.');
        names.add(className);
    }

    /**
     * Tries two ModList lookups by reflection, first the mod file and then the mod container, and
     * returns the first resulting path that exists on disk, or null.
     */
    private static Path resolveHotBathModPath() {
        try {
            Object modList = ModList.get();
            Object fileInfo = invokeMethod(modList, "getModFileById", MOD_ID);
            fileInfo = unwrapOptional(fileInfo);
            Path path = extractPath(fileInfo, 0);
            if (path != null && Files.exists(path)) {
                return path;
            }
        } catch (Throwable ignored) {
        }

        try {
            Object container = invokeMethod(ModList.get(), "getModContainerById", MOD_ID);
            container = unwrapOptional(container);
            Path path = extractPath(container, 0);
            if (path != null && Files.exists(path)) {
                return path;
            }
        } catch (Throwable ignored) {
        }

        return null;
    }

    /**
     * Walks from a mod-list object to a Path by trying getter names in the order listed and
     * recursing into each result. Depth 6 bounds the search, and Optional wrappers are opened
     * along the way.
     */
    private static Path extractPath(Object value, int depth) {
        if (value == null || depth > 6) {
            return null;
        }
        if (value instanceof Path path) {
            return path;
        }
        if (value instanceof File file) {
            return file.toPath();
        }

        Object unwrapped = unwrapOptional(value);
        if (unwrapped != value) {
            return extractPath(unwrapped, depth + 1);
        }

        String[] methods = {
                "getFilePath", "getPath", "getFile", "getOwningFile", "getModFile", "getModInfo", "getInfo"
        };
        for (String methodName : methods) {
            try {
                Object next = invokeNoArg(value, methodName);
                Path resolvedPath = extractPath(next, depth + 1);
                if (resolvedPath != null) {
                    return resolvedPath;
                }
            } catch (Throwable ignored) {
            }
        }

        return null;
    }

    /**
     * Considers public no-argument instance methods of the player's runtime class, inherited ones
     * included, whose names carry a dirt keyword and no negative word. Each gets a base bonus of
     * 50 and another 60 for a numeric return. For example a float getDirtiness scores 120 + 60 +
     * 50 = 230.
     */
    private static void inspectPlayerRuntimeMethods(Player player, List<ScoredAccessor> found) {
        if (player == null) {
            return;
        }

        for (Method method : player.getClass().getMethods()) {
            if (method.getParameterCount() != 0 || Modifier.isStatic(method.getModifiers())) {
                continue;
            }

            String name = method.getName().toLowerCase();
            int score = keywordScore(name);
            if (score <= 0 || containsNegativeKeyword(name)) {
                continue;
            }
            // Prefixes that suggest mutation are skipped so that discovery never calls a method
            // that changes state.
            if (name.startsWith("set") || name.startsWith("add") || name.startsWith("clean")) {
                continue;
            }
            if (isNumericType(method.getReturnType())) {
                score += 60;
            }
            final int methodScore = score + 50;
            try {
                method.setAccessible(true);
            } catch (Throwable ignored) {
            }

            // The method's result may be a number or an object holding one, and
            // extractDirtinessNumber digs it out.
            found.add(new ScoredAccessor(methodScore, target -> {
                Object result = method.invoke(target);
                return extractDirtinessNumber(result, 0);
            }));
        }
    }

    /**
     * Scores static members of a candidate class. The owner's full name counts too, so in a class
     * whose name contains "dirt" even a plainly named static getter passes the score check with
     * 90.
     */
    private static void inspectClass(Class<?> owner, String className, Player player, List<ScoredAccessor> found) {
        String ownerName = className.toLowerCase();
        int ownerScore = keywordScore(ownerName);

        for (Method method : owner.getDeclaredMethods()) {
            if (!Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            // Only zero- or one-argument methods can be called, since the sole argument must be
            // derived from the player.
            if (method.getParameterCount() > 1) {
                continue;
            }

            String name = method.getName().toLowerCase();
            int score = ownerScore + keywordScore(name);
            if (score <= 0 || containsNegativeKeyword(name)) {
                continue;
            }
            if (name.startsWith("set")
                    || name.startsWith("add")
                    || name.startsWith("clean")
                    || name.startsWith("reset")
                    || name.startsWith("tick")) {
                continue;
            }

            try {
                method.setAccessible(true);
            } catch (Throwable ignored) {
            }

            Class<?>[] params = method.getParameterTypes();
            if (params.length == 1 && !supportsParameter(params[0], player)) {
                continue;
            }

            // One-argument methods get 20 because they likely take the player, no-argument ones
            // get 4, and a numeric return adds 35. For example owner "HygieneData" (75) plus
            // method getDirtiness(Player) returning float gives 75 + 120 + 20 + 35 = 250.
            final int methodScore = score + (params.length == 1 ? 20 : 4) + (isNumericType(method.getReturnType()) ? 35 : 0);
            found.add(new ScoredAccessor(methodScore, target -> {
                // The argument is rebuilt for each call from the player being read, which may
                // differ from the player used during discovery.
                Object arg = params.length == 0 ? null : argumentFor(params[0], target);
                if (params.length == 1 && arg == Unsupported.INSTANCE) {
                    return null;
                }
                Object result = params.length == 0
                        ? method.invoke(null)
                        : method.invoke(null, arg);
                return extractDirtinessNumber(result, 0);
            }));
        }

        for (Field field : owner.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }

            String fieldName = field.getName().toLowerCase();
            int score = ownerScore + keywordScore(fieldName);
            if (score <= 0 || containsNegativeKeyword(fieldName)) {
                continue;
            }
            // All-uppercase names are treated as constants and skipped; for example "DIRT_LEVEL"
            // is ignored while "dirtLevel" is kept.
            if (field.getName().equals(field.getName().toUpperCase())) {
                continue;
            }

            try {
                field.setAccessible(true);
            } catch (Throwable ignored) {
            }

            Class<?> type = field.getType();
            // Final numeric fields are excluded here and also by the last branch, because
            // primitives and java.lang types are rejected there.
            if (isNumericType(type) && !Modifier.isFinal(field.getModifiers())) {
                found.add(new ScoredAccessor(score + 38, target -> {
                    Object raw = field.get(null);
                    return raw instanceof Number number ? number.doubleValue() : null;
                }));
                continue;
            }

            // Maps are assumed to hold per-player entries, looked up by several key forms in
            // lookupPlayerValue.
            if (Map.class.isAssignableFrom(type)) {
                found.add(new ScoredAccessor(score + 28, target -> {
                    Object mapObj = field.get(null);
                    if (mapObj instanceof Map<?, ?> map) {
                        Object value = lookupPlayerValue(map, target);
                        return extractDirtinessNumber(value, 0);
                    }
                    return null;
                }));
                continue;
            }

            // Matched by the field type's name only. The capability object is passed to the
            // player's getCapability, and the result is opened through resolve or Optional before
            // extraction.
            if (type.getName().toLowerCase().contains("capability")) {
                found.add(new ScoredAccessor(score + 32, target -> {
                    Object capability = field.get(null);
                    if (capability == null) {
                        return null;
                    }
                    Object lazy = invokeCompatibleGetCapability(target, capability);
                    Object resolved = unwrapOptionalLike(lazy);
                    return extractDirtinessNumber(resolved, 0);
                }));
                continue;
            }

            // Any other non-JDK object is treated as a holder whose keyword getters may lead to a
            // number, at the lowest bonus of 12.
            if (!type.isPrimitive() && !type.getName().startsWith("java.lang.")) {
                found.add(new ScoredAccessor(score + 12, target -> {
                    Object holder = field.get(null);
                    return extractDirtinessNumber(holder, 0);
                }));
            }
        }
    }

    /**
     * Tries key forms in a fixed order: the player object, its UUID, the UUID as a string, then
     * the entity id boxed as Integer. The first key present wins, and if none is present the
     * result is null.
     */
    private static Object lookupPlayerValue(Map<?, ?> map, Player player) {
        if (map.containsKey(player)) {
            return map.get(player);
        }
        UUID uuid = player.getUUID();
        if (map.containsKey(uuid)) {
            return map.get(uuid);
        }
        if (map.containsKey(uuid.toString())) {
            return map.get(uuid.toString());
        }
        int entityId = player.getId();
        if (map.containsKey(entityId)) {
            return map.get(entityId);
        }
        return null;
    }

    /**
     * Picks the first public one-argument getCapability whose parameter type accepts the
     * capability object and returns its result; if none accepts it or every call throws, the
     * result is null.
     */
    private static Object invokeCompatibleGetCapability(Player player, Object capability) {
        for (Method method : player.getClass().getMethods()) {
            if (!method.getName().equals("getCapability")) {
                continue;
            }
            if (method.getParameterCount() != 1) {
                continue;
            }
            Class<?> param = method.getParameterTypes()[0];
            if (param.isInstance(capability)) {
                try {
                    return method.invoke(player, capability);
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Returns any Number as a raw double without normalizing it. Otherwise it opens Optional or
     * resolve wrappers and tries the object's public no-argument keyword getters, highest keyword
     * score first, recursing into each result. Depth 5 limits how many objects are walked through.
     */
    private static Double extractDirtinessNumber(Object value, int depth) {
        if (value == null || depth > 5) {
            return null;
        }
        if (value instanceof Number number) {
            return number.doubleValue();
        }

        Object unwrapped = unwrapOptionalLike(value);
        if (unwrapped != value) {
            return extractDirtinessNumber(unwrapped, depth + 1);
        }

        Class<?> owner = value.getClass();
        List<Method> candidates = new ArrayList<>();
        for (Method method : owner.getMethods()) {
            if (method.getParameterCount() != 0 || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            String name = method.getName().toLowerCase();
            if (keywordScore(name) <= 0 || containsNegativeKeyword(name)) {
                continue;
            }
            if (name.startsWith("set") || name.startsWith("add") || name.startsWith("clean")) {
                continue;
            }
            candidates.add(method);
        }

        // Sorted by descending keyword score, so a "getDirtiness" getter (120) is tried before
        // "getDirt" (90).
        candidates.sort((a, b) -> Integer.compare(keywordScore(b.getName().toLowerCase()), keywordScore(a.getName().toLowerCase())));
        for (Method method : candidates) {
            try {
                Object result = method.invoke(value);
                Double numberValue = extractDirtinessNumber(result, depth + 1);
                if (numberValue != null) {
                    return numberValue;
                }
            } catch (Throwable ignored) {
            }
        }

        return null;
    }

    /**
     * Must accept exactly the parameter types argumentFor can supply, or an accepted method would
     * later get the Unsupported marker instead of an argument.
     */
    private static boolean supportsParameter(Class<?> type, Player player) {
        if (type.isInstance(player)) {
            return true;
        }
        if (type == UUID.class) {
            return true;
        }
        if (type == String.class) {
            return true;
        }
        if (type == int.class || type == Integer.class) {
            return true;
        }
        return false;
    }

    /**
     * Returns the Unsupported marker rather than null, so a missing argument is not mistaken for a
     * real null argument.
     */
    private static Object argumentFor(Class<?> type, Player player) {
        if (type.isInstance(player)) {
            return player;
        }
        if (type == UUID.class) {
            return player.getUUID();
        }
        if (type == String.class) {
            return player.getUUID().toString();
        }
        if (type == int.class || type == Integer.class) {
            return player.getId();
        }
        return Unsupported.INSTANCE;
    }

    /**
     * Covers primitive numbers except char and boolean, and any boxed or other Number subclass.
     */
    private static boolean isNumericType(Class<?> type) {
        if (type.isPrimitive()) {
            return type == double.class
                    || type == float.class
                    || type == int.class
                    || type == long.class
                    || type == short.class
                    || type == byte.class;
        }
        return Number.class.isAssignableFrom(type);
    }

    /**
     * Checks run from most to least specific and return the first hit, so "isdirty" scores 100
     * even though it also contains "dirt" (90).
     */
    private static int keywordScore(String text) {
        if (text == null) {
            return 0;
        }
        String lower = text.toLowerCase();
        if (lower.contains("dirtiness")) return 120;
        if (lower.contains("dirty")) return 100;
        if (lower.contains("dirt")) return 90;
        if (lower.contains("hygiene")) return 75;
        if (lower.contains("filth") || lower.contains("grime")) return 70;
        return 0;
    }

    private static boolean containsNegativeKeyword(String text) {
        String lower = text == null ? "" : text.toLowerCase();
        for (String bad : NEGATIVE_KEYWORDS) {
            if (lower.contains(bad)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Values up to 1 are read as fractions and values up to 100 as percentages, so 0.4 and 40 both
     * give 0.4; 250 or a negative value gives -1. A small tolerance lets 1.00005 or 100.00005
     * still count. On a percentage scale a raw 1 therefore reads as full.
     */
    private static float normalize(double raw) {
        if (!Double.isFinite(raw) || raw < 0.0) {
            return -1.0F;
        }
        if (raw <= 1.0001) {
            return (float) raw;
        }
        if (raw <= 100.0001) {
            return (float) (raw / 100.0);
        }
        return -1.0F;
    }

    /**
     * Considers both the player's full saved data and its persistent data, and keeps the single
     * best-scored numeric tag across the two. If no tag qualified, the score stays at
     * Integer.MIN_VALUE and -1 is returned.
     */
    private static float readFromNbt(Player player) {
        Candidate best = new Candidate();

        try {
            CompoundTag playerTag = player.saveWithoutId(new CompoundTag());
            scanTag(playerTag, "player", best, 0);
        } catch (Throwable ignored) {
        }

        try {
            CompoundTag persistent = player.getPersistentData();
            scanTag(persistent, "persistent", best, 0);
        } catch (Throwable ignored) {
        }

        return best.score == Integer.MIN_VALUE ? -1.0F : best.normalizedValue;
    }

    /**
     * Builds a dotted path for each leaf, for example "persistent.hotbath.dirtiness" or
     * "player.list[2].dirt", and passes numeric leaves to evaluateNumeric. Depth 12 bounds the
     * recursion.
     */
    private static void scanTag(Tag tag, String path, Candidate best, int depth) {
        if (tag == null || depth > 12) {
            return;
        }

        if (tag instanceof CompoundTag compound) {
            for (String key : compound.getAllKeys()) {
                scanTag(compound.get(key), path + "." + key, best, depth + 1);
            }
            return;
        }

        if (tag instanceof ListTag list) {
            for (int i = 0; i < list.size(); i++) {
                scanTag(list.get(i), path + "[" + i + "]", best, depth + 1);
            }
            return;
        }

        if (tag instanceof NumericTag numeric) {
            evaluateNumeric(path, numeric.getAsDouble(), best);
        }
    }

    /**
     * Scores the whole path, root label included. Any negative word anywhere in it rejects the
     * tag, even one from a parent compound.
     */
    private static void evaluateNumeric(String rawPath, double rawValue, Candidate best) {
        String path = rawPath == null ? "" : rawPath.toLowerCase();
        int score = keywordScore(path);
        if (score <= 0 || containsNegativeKeyword(path)) {
            return;
        }

        if (path.contains("hotbath")) {
            score += 12;
        }
        // The "cap" substring also matches "forgecaps", so that path gets only this single bonus
        // of 8.
        if (path.contains("forgecaps") || path.contains("cap")) {
            score += 8;
        }

        // For example "persistent.hotbath.dirtiness" with value 35 scores 120 + 12 = 132 and
        // normalizes to 0.35, while a raw value of 500 is dropped.
        float normalized = normalize(rawValue);
        if (normalized < 0.0F) {
            return;
        }

        // On equal scores the larger normalized value wins, so the dirtier reading is kept.
        if (score > best.score || (score == best.score && normalized > best.normalizedValue)) {
            best.score = score;
            best.normalizedValue = normalized;
        }
    }

    private static Object unwrapOptional(Object value) {
        if (value instanceof Optional<?> optional) {
            return optional.orElse(null);
        }
        return value;
    }

    /**
     * Besides Optional, calls a public no-argument "resolve" method when present, to open lazy
     * holders. If resolve returns an Optional it is opened; if resolve returns null or fails, the
     * original object comes back unchanged, which callers read as "nothing to unwrap".
     */
    private static Object unwrapOptionalLike(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Optional<?> optional) {
            return optional.orElse(null);
        }

        try {
            Method resolve = value.getClass().getMethod("resolve");
            if (resolve.getParameterCount() != 0) {
                return value;
            }
            Object resolved = resolve.invoke(value);
            if (resolved instanceof Optional<?> resolvedOptional) {
                return resolvedOptional.orElse(null);
            }
            return resolved == null ? value : resolved;
        } catch (Throwable ignored) {
            return value;
        }
    }

    /**
     * Finds the method among declared methods up the superclass chain, so non-public ones are
     * reachable too. Any failure from setAccessible or invoke goes up to the caller.
     */
    private static Object invokeNoArg(Object owner, String name) throws Exception {
        Method method = findMethod(owner.getClass(), name, 0);
        if (method == null) {
            throw new NoSuchMethodException(name);
        }
        method.setAccessible(true);
        return method.invoke(owner);
    }

    /**
     * Calls the first one-argument method with this name whose boxed parameter type accepts the
     * argument; a null argument matches any such method.
     */
    private static Object invokeMethod(Object owner, String name, Object arg) throws Exception {
        for (Method method : allMethods(owner.getClass())) {
            if (!method.getName().equals(name) || method.getParameterCount() != 1) {
                continue;
            }
            Class<?> param = method.getParameterTypes()[0];
            if (arg != null && !wrap(param).isInstance(arg)) {
                continue;
            }
            method.setAccessible(true);
            return method.invoke(owner, arg);
        }
        throw new NoSuchMethodException(name);
    }

    private static Method findMethod(Class<?> owner, String name, int parameterCount) {
        for (Method method : allMethods(owner)) {
            if (method.getName().equals(name) && method.getParameterCount() == parameterCount) {
                return method;
            }
        }
        return null;
    }

    /**
     * Subclass methods come first, so an override is found before the method it overrides.
     * Interfaces are not walked.
     */
    private static Collection<Method> allMethods(Class<?> owner) {
        List<Method> result = new ArrayList<>();
        for (Class<?> current = owner; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                result.add(method);
            }
        }
        return result;
    }

    /**
     * Boxing is needed because Class.isInstance is false for every primitive class, so int.class
     * would never accept an Integer argument.
     */
    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == boolean.class) return Boolean.class;
        if (type == byte.class) return Byte.class;
        if (type == short.class) return Short.class;
        if (type == char.class) return Character.class;
        return type;
    }

    /**
     * A read may throw anything; readFromHotBathRuntime catches it and moves on to the next
     * accessor.
     */
    @FunctionalInterface
    private interface Accessor {
        Double read(Player player) throws Throwable;
    }

    private record ScoredAccessor(int score, Accessor accessor) {
    }

    /**
     * Running best match for the NBT scan; a score of Integer.MIN_VALUE means no tag has qualified
     * yet.
     */
    private static final class Candidate {
        int score = Integer.MIN_VALUE;
        float normalizedValue = 0.0F;
    }

    /**
     * Marker returned by argumentFor when the parameter type cannot be built from the player.
     */
    private enum Unsupported {
        INSTANCE
    }
}
