// The start (host): loads SeldeTra the way NeoForge does and prints what it registered.
package host;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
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
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final String MOD_PACKAGE = "com/seldetra";

    /** What loading left: the game bus, the mod's container and instance, and the classes whose handlers are on the bus. */
    public record Loaded(IEventBus bus, ModContainer container, Object mod, List<Class<?>> modClasses, List<Class<?>> subscribers) {
    }

    public static void main(String[] args) throws Exception {
        Path runDir = Path.of("run");
        for (String arg : args) {
            if (arg.startsWith("gamedir=")) {
                runDir = Path.of(arg.substring("gamedir=".length()));
            } else {
                throw new IllegalArgumentException("Unknown argument: " + arg + " (known: gamedir=<folder>)");
            }
        }
        run(runDir).forEach(System.out::println);
    }

    /** Loads the mod from the run folder and returns the lines main prints. */
    public static List<String> run(Path runDir) throws Exception {
        return describe(load(runDir));
    }

    /** As FML: reads the mod's neoforge.mods.toml, constructs its @Mod class, loads its configs, registers its client subscribers. */
    public static Loaded load(Path runDir) throws Exception {
        // The bus logs through log4j-api; without log4j-core (which the game ships) use log4j's simple logger.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        FMLPaths.loadAbsolutePaths(runDir);
        Minecraft.getInstance().gameDirectory = runDir.toFile();
        I18n.setLanguage(readLanguage("assets/seldetra/lang/en_us.json"));

        URL modsToml = Start.class.getClassLoader().getResource(MODS_TOML);
        if (modsToml == null) {
            throw new IllegalStateException(MODS_TOML + " is not on the classpath");
        }
        String toml = new String(modsToml.openStream().readAllBytes(), StandardCharsets.UTF_8);
        String modId = tomlString(toml, "modId");
        Path root = rootOf(modsToml);
        List<Class<?>> modClasses = scanClasses(root);

        ModContainer container = new ModContainer(modId, tomlString(toml, "version"));
        ModList.get().add(container);
        Class<?> modClass = modClasses.stream()
                .filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId))
                .findFirst().orElseThrow(() -> new IllegalStateException("No @Mod(\"" + modId + "\") class under " + root));
        Object mod = modClass.getConstructor(ModContainer.class).newInstance(container);

        for (ModConfig config : container.getConfigs()) {
            config.getSpec().acceptConfig(FMLPaths.CONFIGDIR.get().resolve(config.getFileName()));
        }

        IEventBus bus = BusBuilder.builder().build();
        List<Class<?>> subscribers = new ArrayList<>();
        for (Class<?> type : modClasses) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)
                    && (subscriber.modid().isEmpty() || subscriber.modid().equals(modId))) {
                bus.register(type);
                subscribers.add(type);
            }
        }
        return new Loaded(bus, container, mod, modClasses, subscribers);
    }

    /** The lines main prints for a loaded mod. */
    public static List<String> describe(Loaded loaded) throws IllegalAccessException {
        List<String> lines = new ArrayList<>();
        ModContainer container = loaded.container();
        lines.add("Constructed mod " + container.getModId() + " " + container.getModInfo().getVersion()
                + " (" + loaded.mod().getClass().getName() + ")");
        for (ModConfig config : container.getConfigs()) {
            Path file = FMLPaths.CONFIGDIR.get().resolve(config.getFileName());
            lines.add("Registered " + config.getType() + " config " + specOwner(loaded.modClasses(), config.getSpec())
                    + ", loaded " + (Files.exists(file) ? "from " + file : "defaults (no " + file + ")"));
        }
        if (container.getCustomExtension(IConfigScreenFactory.class).isPresent()) {
            lines.add("Registered config screen factory (IConfigScreenFactory)");
        }
        lines.add("Registered event handlers of " + loaded.subscribers().size() + " classes on the game bus:");
        loaded.subscribers().forEach(type -> lines.add("  " + type.getName()));
        return lines;
    }

    /** The class whose static field holds the spec (reading only fields typed as the spec's class). */
    private static String specOwner(List<Class<?>> classes, IConfigSpec spec) throws IllegalAccessException {
        for (Class<?> type : classes) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == spec.getClass()) {
                    field.setAccessible(true);
                    if (field.get(null) == spec) {
                        return type.getName();
                    }
                }
            }
        }
        return spec.getClass().getName();
    }

    private static String tomlString(String toml, String key) {
        Matcher matcher = Pattern.compile("(?m)^\\s*" + key + "\\s*=\\s*\"([^\"]*)\"").matcher(toml);
        if (!matcher.find()) {
            throw new IllegalStateException(MODS_TOML + " has no " + key);
        }
        return matcher.group(1);
    }

    /** The folder or jar the mods.toml was found in. */
    private static Path rootOf(URL modsToml) throws IOException, URISyntaxException {
        URI uri = modsToml.toURI();
        if (uri.getScheme().equals("jar")) {
            try {
                return Path.of(uri).getRoot();
            } catch (FileSystemNotFoundException e) {
                return FileSystems.newFileSystem(uri, Map.of()).getPath("/");
            }
        }
        return Path.of(uri).getParent().getParent();
    }

    /** Every class under the mod's package, loaded without initialising (as FML scans class files). */
    private static List<Class<?>> scanClasses(Path root) throws IOException, ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root.resolve(MOD_PACKAGE))) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, Start.class.getClassLoader()));
            }
        }
        return classes;
    }

    private static Map<String, String> readLanguage(String resource) throws IOException {
        try (InputStream in = Start.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                return Map.of();
            }
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() { }.getType());
        }
    }
}
