// The start (host): loads SeldeTra the way NeoForge does, plays the player and world the command line describes, prints what the mod draws.
package host;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.resources.language.I18n;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

public final class Start {
    private static final List<String> START_KEYS = List.of("gamedir", "mods", "ticks", "frames", "tickms");
    private static final Pattern ARGUMENT = Pattern.compile("(?:(\\d+):)?([^=]+)(?:=(.*))?");

    /** What loading left: the game bus, the mod's container and instance, and the classes whose handlers are on the bus. */
    public record Loaded(IEventBus bus, ModContainer container, Object mod, List<Class<?>> modClasses, List<Class<?>> subscribers) {
    }

    public static void main(String[] args) throws Exception {
        run(args).forEach(System.out::println);
    }

    /** The lines main prints for these arguments (README: the argument table). */
    public static List<String> run(String... args) throws Exception {
        if (Arrays.asList(args).contains("screen=config")) {
            return ConfigScreenRun.run(load(args), List.of(args));
        }
        return play(args).lines();
    }

    /**
     * Loads the mod with the other mods given, builds the player and world the arguments describe, runs the ticks
     * (changing what {@code T:key=value} asks at the start of tick T) and returns the printed lines and frames.
     */
    static Frames.Result play(String... args) throws Exception {
        List<String[]> before = new ArrayList<>();
        Map<Integer, List<String[]>> at = new TreeMap<>();
        int lastChange = 0;
        for (String arg : args) {
            Matcher matcher = ARGUMENT.matcher(arg);
            if (!matcher.matches()) {
                throw new IllegalArgumentException("Not key=value or T:key=value: " + arg);
            }
            String[] change = {matcher.group(2), matcher.group(3) == null ? "true" : matcher.group(3)};
            if (matcher.group(1) != null) {
                int tick = Integer.parseInt(matcher.group(1));
                at.computeIfAbsent(tick, t -> new ArrayList<>()).add(change);
                lastChange = Math.max(lastChange, tick);
            } else if (!START_KEYS.contains(change[0])) {
                before.add(change);
            }
        }
        int ticks = Integer.parseInt(startKey(args, "ticks", Integer.toString(lastChange + 1)));
        if (ticks <= lastChange) {
            throw new IllegalArgumentException("ticks=" + ticks + ": needs at least 1 and more than the last change tick " + lastChange);
        }
        Set<Integer> printed = frames(startKey(args, "frames", Integer.toString(ticks - 1)), ticks);
        long tickNanos = Long.parseLong(startKey(args, "tickms", "50")) * 1_000_000L;

        Loaded loaded = load(args);
        World world = new World(loaded.bus());
        for (String[] change : before) {
            world.set(change[0], change[1], false);
        }
        List<Frames.Frame> frames = new Frames(loaded.bus()).run(ticks, at, printed, world, tickNanos);

        List<String> lines = new ArrayList<>(describe(loaded));
        frames.forEach(frame -> lines.addAll(Frames.print(frame)));
        return new Frames.Result(lines, frames);
    }

    /** {@code A-B,C}: the frames to print, or {@code all}. */
    private static Set<Integer> frames(String spec, int ticks) {
        Set<Integer> frames = new TreeSet<>();
        for (String part : (spec.equals("all") ? "0-" + (ticks - 1) : spec).split(",")) {
            String[] range = part.split("-", 2);
            int from = Integer.parseInt(range[0]);
            int to = range.length > 1 ? Integer.parseInt(range[1]) : from;
            if (from < 0 || to >= ticks || from > to) {
                throw new IllegalArgumentException("frames=" + spec + ": frame " + part + " is not within 0-" + (ticks - 1));
            }
            for (int frame = from; frame <= to; frame++) {
                frames.add(frame);
            }
        }
        return frames;
    }

    /** The value of one of the start's own keys (before tick 0 only), or the default. */
    private static String startKey(String[] args, String key, String orElse) {
        String value = orElse;
        for (String arg : args) {
            if (arg.startsWith(key + "=")) {
                value = arg.substring(key.length() + 1);
            }
        }
        return value;
    }

    /** Loads the mod from the {@code gamedir=} folder with the {@code mods=} other mods. */
    private static Loaded load(String[] args) throws Exception {
        return load(Path.of(startKey(args, "gamedir", "run")), startKey(args, "mods", ""));
    }

    /** Loads the mod from the run folder with no other mods. */
    public static Loaded load(Path runDir) throws Exception {
        return load(runDir, "");
    }

    /**
     * As FML: reads the mod's neoforge.mods.toml, lists it and the other mods ({@code mods=} form) as loaded, constructs its
     * @Mod class, loads its configs, registers its client subscribers, then runs the other mods' init hooks. Repeatable in one
     * JVM: the game's state, the mod list, the other mods' state and the config start afresh each time.
     */
    public static Loaded load(Path runDir, String mods) throws Exception {
        // The bus logs through log4j-api; without log4j-core (which the game ships) use log4j's simple logger.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        FMLPaths.loadAbsolutePaths(runDir);
        Minecraft mc = Minecraft.getInstance();
        mc.gameDirectory = runDir.toFile();
        mc.player = null;
        mc.level = null;
        mc.gameMode = null;
        mc.screen = null;
        mc.gui = new Gui();
        mc.options = new Options();
        mc.getWindow().setGuiScaledSize(427, 240);
        mc.getLanguageManager().setSelected("en_us");
        mc.getSoundManager().played().clear();
        ModList.get().clear();
        OtherMods.load(mods);
        ClassLoader classes = Start.class.getClassLoader();
        try (InputStream in = classes.getResourceAsStream("assets/seldetra/lang/en_us.json")) {
            I18n.setLanguage(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() { }.getType()));
        }

        // The mod's classes sit beside its META-INF/neoforge.mods.toml (target/classes), under com/seldetra.
        Path modsToml = Path.of(classes.getResource("META-INF/neoforge.mods.toml").toURI());
        String toml = Files.readString(modsToml);
        String modId = tomlString(toml, "modId");
        Path root = modsToml.getParent().getParent();
        List<Class<?>> modClasses = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root.resolve("com/seldetra"))) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                // Loaded without initialising, as FML scans class files.
                modClasses.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, classes));
            }
        }

        ModContainer container = new ModContainer(modId, tomlString(toml, "version"));
        ModList.get().add(container);
        Class<?> modClass = modClasses.stream()
                .filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId)).findFirst().orElseThrow();
        Object mod = modClass.getConstructor(ModContainer.class).newInstance(container);

        for (ModConfig config : container.getConfigs()) {
            config.getSpec().acceptConfig(FMLPaths.CONFIGDIR.get().resolve(config.getFileName()));
        }

        IEventBus bus = BusBuilder.builder().build();
        List<Class<?>> subscribers = new ArrayList<>();
        for (Class<?> type : modClasses) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                bus.register(type);
                subscribers.add(type);
            }
        }
        OtherMods.init(bus);
        return new Loaded(bus, container, mod, modClasses, subscribers);
    }

    /** The lines main prints for a loaded mod. */
    public static List<String> describe(Loaded loaded) {
        List<String> lines = new ArrayList<>();
        ModContainer container = loaded.container();
        lines.add("Constructed mod " + container.getModId() + " " + container.getModInfo().getVersion()
                + " (" + loaded.mod().getClass().getName() + ")");
        for (ModConfig config : container.getConfigs()) {
            Path file = FMLPaths.CONFIGDIR.get().resolve(config.getFileName());
            lines.add("Registered " + config.getType() + " config " + specOwner(loaded, config.getSpec()).getName()
                    + ", loaded " + (Files.exists(file) ? "from " + file : "defaults (no " + file + ")"));
        }
        if (container.getCustomExtension(IConfigScreenFactory.class).isPresent()) {
            lines.add("Registered config screen factory (IConfigScreenFactory)");
        }
        lines.add("Registered event handlers of " + loaded.subscribers().size() + " classes on the game bus:");
        loaded.subscribers().forEach(type -> lines.add("  " + type.getName()));
        return lines;
    }

    /** The mod class whose static field holds the spec (reading only fields typed as the spec's class). */
    static Class<?> specOwner(Loaded loaded, IConfigSpec spec) {
        for (Class<?> type : loaded.modClasses()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == spec.getClass() && staticValue(field) == spec) {
                    return type;
                }
            }
        }
        throw new IllegalStateException("No mod class holds " + spec);
    }

    static Object staticValue(Field field) {
        try {
            field.setAccessible(true);
            return field.get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String tomlString(String toml, String key) {
        Matcher matcher = Pattern.compile("(?m)^\\s*" + key + "\\s*=\\s*\"([^\"]*)\"").matcher(toml);
        if (!matcher.find()) {
            throw new IllegalStateException("neoforge.mods.toml has no " + key);
        }
        return matcher.group(1);
    }
}
