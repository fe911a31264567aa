// The start's config-screen mode (screen=config): opens SeldeTra's config screen as NeoForge's mod list does and plays scripted input.
package host;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.LongSupplier;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ConfigScreenRun {
    private static final long TICK_MS = 50;
    private static final Map<String, Integer> KEYS = Map.of("escape", 256, "enter", 257, "tab", 258, "backspace", 259);
    private static final List<String> OPTIONS = List.of("gamedir", "screen", "mods", "window", "lang", "input", "pace", "draws");

    /** A draw call at screen coordinates that no scissor hides. */
    private record Shown(GuiGraphics.Draw draw, int x, int y, int w, int h) {
    }

    private final Minecraft minecraft = Minecraft.getInstance();
    private final List<String> out = new ArrayList<>();
    private final boolean allDraws;
    private Screen screen;
    private long clockMs;
    private int mouseX = -1;
    private int mouseY = -1;
    private List<Shown> lastFrame = List.of();
    private List<Shown> printedFrame;

    private ConfigScreenRun(boolean allDraws) {
        this.allDraws = allDraws;
    }

    /**
     * Runs the screen for the start's arguments (keys window=WxH, lang=, input=, pace=, draws=; others are the start's)
     * and returns the printed lines.
     */
    public static List<String> run(Start.Loaded loaded, List<String> args) throws Exception {
        Map<String, String> options = new LinkedHashMap<>();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq < 0 || !OPTIONS.contains(arg.substring(0, eq))) {
                throw new IllegalArgumentException("Unknown argument with screen=config: " + arg + " (known: " + OPTIONS + ")");
            }
            options.put(arg.substring(0, eq), arg.substring(eq + 1));
        }
        ConfigScreenRun run = new ConfigScreenRun(options.getOrDefault("draws", "text").equals("all"));
        LongSupplier time = Util.timeSource;
        // Minecraft's default time source counts real nanoseconds, but here Util.timeSource is
        // derived from the virtual clockMs (e.g. 550 ms gives 550,000,000), so anything reading
        // game time follows advance rather than the wall clock; the finally puts the old supplier
        // back even when play throws.
        Util.timeSource = () -> run.clockMs * 1_000_000L;
        try {
            run.play(loaded, options);
        } finally {
            Util.timeSource = time;
        }
        return run.out;
    }

    private void play(Start.Loaded loaded, Map<String, String> options) throws Exception {
        if (options.containsKey("window")) {
            String[] size = options.get("window").split("x");
            minecraft.getWindow().setGuiScaledSize(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
        }
        minecraft.getLanguageManager().setSelected(options.getOrDefault("lang", "en_us"));
        long pace = Long.parseLong(options.getOrDefault("pace", "500"));
        ModConfig config = loaded.container().getConfigs().get(0);
        Path file = FMLPaths.CONFIGDIR.get().resolve(config.getFileName());
        Map<String, ModConfigSpec.ConfigValue<?>> values = configValues(loaded, config.getSpec());
        Map<String, Object> before = current(values);
        FileTime fileTime = Files.exists(file) ? Files.getLastModifiedTime(file) : null;

        // The parent is a bare Screen titled "Mods" that draws nothing, where NeoForge's mod list
        // passes its own list screen; closing the config screen lands here, which is why the
        // closing line reads this title.
        Screen modList = new Screen(Component.literal("Mods")) {
        };
        screen = loaded.container().getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(loaded.container(), modList);
        minecraft.setScreen(screen);
        Map<String, Object> draft = draft();
        out.add("Opened " + screen.getClass().getName() + " through " + loaded.container().getModId()
                + "'s IConfigScreenFactory (parent: Mods), window " + screen.width + "x" + screen.height + ", language "
                + minecraft.getLanguageManager().getSelected());
        out.add("Title: \"" + screen.getTitle().getString() + "\" (seldetra.ui.screen_title)");
        out.add("Draft: " + draft.size() + " settings copied from Config; draft vs Config: " + changes(before, draft));
        out.add("Config " + (fileTime != null ? "loaded from " + file : "at defaults (no " + file + ")") + "; not at default: " + nonDefault(values));
        render();
        advance(pace);

        for (String step : options.getOrDefault("input", "").split(";")) {
            if (minecraft.screen == screen && !step.isBlank()) {
                step(step.trim(), pace);
            }
        }
        if (printedFrame != lastFrame) {
            printFrame(minecraft.screen == screen ? "last frame" : "last frame before closing");
        }

        if (minecraft.screen == screen) {
            out.add("Screen still open at the end of the input; unsaved draft changes: " + changes(before, draft()));
            return;
        }
        boolean saved = Files.exists(file) && !Files.getLastModifiedTime(file).equals(fileTime);
        out.add("Screen closed at " + clockMs + " ms, back to " + minecraft.screen.getTitle().getString()
                + "; config " + (saved ? "saved to " + file : "not saved"));
        if (!saved) {
            out.add("Discarded draft changes: " + changes(before, draft()));
        }
        out.add("Config changes: " + changes(before, current(values)));
        out.add("Config not at default: " + nonDefault(values));
        if (saved) {
            List<String> lines = new ArrayList<>();
            String table = "";
            for (String line : Files.readAllLines(file)) {
                if (line.startsWith("[")) {
                    table = line.substring(1, line.length() - 1);
                } else if (line.contains(" = ")) {
                    ModConfigSpec.ConfigValue<?> value = values.get(table + "." + line.substring(0, line.indexOf(" = ")));
                    if (value != null && !value.get().equals(value.getDefault())) {
                        lines.add("[" + table + "] " + line);
                    }
                }
            }
            out.add("File " + file.getFileName() + ", lines not at default: " + (lines.isEmpty() ? "none" : String.join("; ", lines)));
        }
    }

    /** One input step; an input (not wait, tick or frame) is logged and followed by the user's pace. */
    private void step(String step, long pace) {
        int colon = step.indexOf(':');
        String name = colon < 0 ? step : step.substring(0, colon);
        String arg = colon < 0 ? "" : step.substring(colon + 1);
        Map<String, Object> draft = draft();
        int sounds = minecraft.getSoundManager().played().size();
        long at = clockMs;
        switch (name) {
            case "wait" -> {
                advance(Long.parseLong(arg));
                return;
            }
            case "tick" -> {
                advance(Long.parseLong(arg) * TICK_MS);
                return;
            }
            case "frame" -> {
                printFrame("frame");
                return;
            }
            case "click" -> {
                moveTo(arg);
                // A click is a press and a release with button 0 at one point, with no mouse
                // movement between them.
                screen.mouseClicked(mouseX, mouseY, 0);
                screen.mouseReleased(mouseX, mouseY, 0);
            }
            case "drag" -> {
                moveTo(arg.substring(0, arg.indexOf('>')));
                screen.mouseClicked(mouseX, mouseY, 0);
                int x0 = mouseX;
                int y0 = mouseY;
                moveTo(arg.substring(arg.indexOf('>') + 1));
                int x1 = mouseX;
                int y1 = mouseY;
                int moves = Math.max(1, (int) Math.hypot(x1 - x0, y1 - y0) / 8);
                for (int i = 1; i <= moves; i++) {
                    double x = x0 + (x1 - x0) * (double) i / moves;
                    double y = y0 + (y1 - y0) * (double) i / moves;
                    screen.mouseDragged(x, y, 0, (x1 - x0) / (double) moves, (y1 - y0) / (double) moves);
                }
            }
            case "release" -> {
                if (!arg.isEmpty()) {
                    moveTo(arg);
                }
                screen.mouseReleased(mouseX, mouseY, 0);
            }
            case "move" -> moveTo(arg);
            case "scroll" -> {
                moveTo(arg.substring(0, arg.lastIndexOf(',')));
                screen.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(arg.substring(arg.lastIndexOf(',') + 1)));
            }
            // Characters go straight to the screen's charTyped with modifiers 0, without the
            // game's keyboard handler in between.
            case "type" -> arg.codePoints().forEach(c -> screen.charTyped((char) c, 0));
            case "key" -> {
                Integer code = KEYS.get(arg.toLowerCase(Locale.ROOT));
                // Scan code and modifiers are always 0, so a key step never carries Shift or Ctrl
                // the way the game's keyboard handler passes them while they are held.
                screen.keyPressed(code != null ? code : Integer.parseInt(arg), 0, 0);
            }
            default -> throw new IllegalArgumentException("Unknown input step: " + step
                    + " (known: click, drag, release, move, scroll, type, key, wait, tick, frame)");
        }
        String where = name.equals("type") || name.equals("key") ? "" : " at " + mouseX + "," + mouseY;
        boolean sound = minecraft.getSoundManager().played().size() > sounds;
        out.add("> " + at + " ms " + step + where + ": " + (sound ? "click sound; " : "")
                + (minecraft.screen == screen ? "draft changes: " + changes(draft, draft()) : "screen closed"));
        if (minecraft.screen == screen) {
            render();
            advance(pace);
        }
    }

    /** Sets the mouse to "x,y" or to the centre of a label drawn in the last frame. */
    private void moveTo(String point) {
        if (point.matches("-?\\d+,-?\\d+")) {
            String[] xy = point.split(",");
            mouseX = Integer.parseInt(xy[0]);
            mouseY = Integer.parseInt(xy[1]);
            return;
        }
        Shown text = lastFrame.stream().filter(s -> point.equals(s.draw().what()) && s.draw().kind().equals("drawString")).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No label \"" + point + "\" in the last frame"));
        mouseX = text.x() + text.w() / 2;
        mouseY = text.y() + text.h() / 2;
    }

    /** Advances the clock, ticking the screen every 50 ms and rendering a frame at each step. */
    private void advance(long ms) {
        long end = clockMs + ms;
        // The game ticks every 50 ms of real time, whereas this loop steps the virtual clock to
        // each 50 ms boundary or to end, whichever comes first; e.g. from 30 ms with ms=100 it
        // stops at 50 and 100 (ticking each) and then 130 (render only). The loop ends early once
        // the screen has closed.
        while (clockMs < end && minecraft.screen == screen) {
            clockMs = Math.min(end, (clockMs / TICK_MS + 1) * TICK_MS);
            if (clockMs % TICK_MS == 0) {
                screen.tick();
            }
            render();
        }
    }

    private void render() {
        GuiGraphics graphics = new GuiGraphics();
        // The partial tick comes from the virtual clock rather than from real time elapsed since
        // the last tick: at 520 ms it is (520 % 50) / 50 = 0.4, and right after a tick boundary it
        // is 0.
        screen.render(graphics, mouseX, mouseY, (clockMs % TICK_MS) / (float) TICK_MS);
        lastFrame = visible(graphics.draws());
    }

    /** Texts with their screen position and colour, then a count of the other draws (all draws with draws=all). */
    private void printFrame(String what) {
        printedFrame = lastFrame;
        out.add("--- " + what + " at " + clockMs + " ms (mouse " + mouseX + "," + mouseY + ") ---");
        Map<String, Integer> others = new LinkedHashMap<>();
        for (Shown s : lastFrame) {
            GuiGraphics.Draw d = s.draw();
            if (allDraws) {
                out.add("  " + d);
            } else if (d.kind().equals("drawString")) {
                out.add(String.format(Locale.ROOT, "  \"%s\" at %d,%d #%08X", d.what(), s.x(), s.y(), d.color()));
            } else {
                String key = d.kind().equals("fill") ? (s.w() == 1 && s.h() == 1 ? "pixel" : "fill") : d.kind() + " " + d.what();
                others.merge(key, 1, Integer::sum);
            }
        }
        if (!allDraws) {
            List<String> counts = new ArrayList<>();
            others.forEach((key, count) -> counts.add(key + " x" + count));
            out.add("  + " + String.join(", ", counts));
        }
    }

    /** The frame's draws at screen coordinates, leaving out those that lie wholly outside the current scissor. */
    private static List<Shown> visible(List<GuiGraphics.Draw> draws) {
        Deque<int[]> scissors = new ArrayDeque<>();
        List<Shown> shown = new ArrayList<>();
        for (GuiGraphics.Draw d : draws) {
            int[] clip = scissors.peek();
            if (d.kind().equals("enableScissor")) {
                int[] r = {d.x(), d.y(), d.x() + d.w(), d.y() + d.h()};
                scissors.push(clip == null ? r : new int[] {Math.max(r[0], clip[0]), Math.max(r[1], clip[1]), Math.min(r[2], clip[2]), Math.min(r[3], clip[3])});
            } else if (d.kind().equals("disableScissor")) {
                scissors.poll();
            } else {
                int x = Math.round(d.tx() + d.x() * d.sx());
                int y = Math.round(d.ty() + d.y() * d.sy());
                int w = Math.round(d.w() * d.sx());
                int h = Math.round(d.h() * d.sy());
                if (clip == null || x < clip[2] && x + w > clip[0] && y < clip[3] && y + h > clip[1]) {
                    shown.add(new Shown(d, x, y, w, h));
                }
            }
        }
        return shown;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> draft() {
        try {
            Field field = screen.getClass().getDeclaredField("draft");
            field.setAccessible(true);
            return new LinkedHashMap<>((Map<String, Object>) field.get(screen));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The values of the class whose static field holds the registered spec, by path. */
    private static Map<String, ModConfigSpec.ConfigValue<?>> configValues(Start.Loaded loaded, IConfigSpec spec) {
        Map<String, ModConfigSpec.ConfigValue<?>> values = new LinkedHashMap<>();
        for (Field field : Start.specOwner(loaded, spec).getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && ModConfigSpec.ConfigValue.class.isAssignableFrom(field.getType())) {
                ModConfigSpec.ConfigValue<?> value = (ModConfigSpec.ConfigValue<?>) Start.staticValue(field);
                values.put(String.join(".", value.getPath()), value);
            }
        }
        return values;
    }

    private static Map<String, Object> current(Map<String, ModConfigSpec.ConfigValue<?>> values) {
        Map<String, Object> current = new LinkedHashMap<>();
        values.forEach((path, value) -> current.put(id(path), value.get()));
        return current;
    }

    private static String nonDefault(Map<String, ModConfigSpec.ConfigValue<?>> values) {
        List<String> list = new ArrayList<>();
        values.forEach((path, value) -> {
            if (!value.get().equals(value.getDefault())) {
                list.add(id(path) + " = " + value.get() + " (default " + value.getDefault() + ")");
            }
        });
        return list.isEmpty() ? "none" : String.join(", ", list);
    }

    /** The last path element: the id the screen's draft uses. */
    private static String id(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    /** "id old -> new" for each id of the second map whose value differs from the first's. */
    private static String changes(Map<String, Object> from, Map<String, Object> to) {
        List<String> list = new ArrayList<>();
        to.forEach((id, value) -> {
            if (!Objects.equals(from.get(id), value)) {
                list.add(id + " " + from.get(id) + " -> " + value);
            }
        });
        return list.isEmpty() ? "none" : String.join(", ", list);
    }
}
