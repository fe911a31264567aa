// The start's frames (host): runs the client ticks in real time and after each one posts a frame's GUI layers, recording the draws.
package host;

import com.mojang.blaze3d.systems.RenderSystem;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiGraphics.Draw;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

final class Frames {
    /** The vanilla layers the start posts, in NeoForge 1.21.1's order. */
    static final List<ResourceLocation> VANILLA_LAYERS = List.of(
            VanillaGuiLayers.EXPERIENCE_BAR, VanillaGuiLayers.PLAYER_HEALTH, VanillaGuiLayers.ARMOR_LEVEL, VanillaGuiLayers.FOOD_LEVEL);

    /** One layer of a frame: whether a listener cancelled it, what the game drew (null when cancelled), the draw calls made meanwhile. */
    record Layer(ResourceLocation id, boolean cancelled, String game, List<Draw> draws) {
    }

    /** The frame drawn after tick {@code tick}; no layers when there was no level. */
    record Frame(int tick, List<Layer> layers) {
        Layer layer(ResourceLocation id) {
            return layers.stream().filter(layer -> layer.id().equals(id)).findFirst().orElseThrow();
        }
    }

    /** The printed lines and the printed frames. */
    record Result(List<String> lines, List<Frame> frames) {
        Frame last() {
            return frames.get(frames.size() - 1);
        }
    }

    private final Minecraft mc = Minecraft.getInstance();
    private final IEventBus bus;

    Frames(IEventBus bus) {
        this.bus = bus;
    }

    /** Runs the ticks, tick t starting t × tickNanos after the first with the world changes {@code at} t; frames in {@code printed} are kept. */
    List<Frame> run(int ticks, Map<Integer, List<String[]>> at, Set<Integer> printed, World world, long tickNanos) throws InterruptedException {
        List<Frame> frames = new ArrayList<>();
        long start = System.nanoTime();
        for (int tick = 0; tick < ticks; tick++) {
            TimeUnit.NANOSECONDS.sleep(start + tick * tickNanos - System.nanoTime());
            for (String[] change : at.getOrDefault(tick, List.of())) {
                world.set(change[0], change[1], true);
            }
            bus.post(new ClientTickEvent.Pre());
            world.tick();
            bus.post(new ClientTickEvent.Post());
            Frame frame = frame(tick);
            if (printed.contains(tick)) {
                frames.add(frame);
            }
        }
        return frames;
    }

    /** As the game renders its GUI: only with a level, a fresh GuiGraphics, the left height reset, each layer's events in order. */
    private Frame frame(int tick) {
        List<Layer> layers = new ArrayList<>();
        if (mc.level == null || mc.player == null) {
            return new Frame(tick, layers);
        }
        GuiGraphics g = new GuiGraphics();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        mc.gui.leftHeight = 39;
        for (ResourceLocation vanilla : VANILLA_LAYERS) {
            layers.add(layer(g, vanilla));
            OtherMods.layersAfter(vanilla).forEach(id -> layers.add(layer(g, id)));
        }
        return new Frame(tick, layers);
    }

    private Layer layer(GuiGraphics g, ResourceLocation id) {
        int before = g.draws().size();
        boolean cancelled = bus.post(new RenderGuiLayerEvent.Pre(g, id)).isCanceled();
        String game = null;
        if (!cancelled) {
            game = gameDraws(g, id);
            bus.post(new RenderGuiLayerEvent.Post(g, id));
        }
        return new Layer(id, cancelled, game, List.copyOf(g.draws().subList(before, g.draws().size())));
    }

    /** What vanilla's layer would draw, with its left-height bookkeeping for the health and armour rows (NeoForge's Gui). */
    private String gameDraws(GuiGraphics g, ResourceLocation id) {
        LocalPlayer player = mc.player;
        boolean survival = mc.gameMode.canHurtPlayer();
        int height = mc.getWindow().getGuiScaledHeight();
        if (!id.getNamespace().equals("minecraft")) {
            return "its mod's layer";
        } else if (mc.options.hideGui) {
            return "nothing (hideGui)";
        } else if (id.equals(VanillaGuiLayers.EXPERIENCE_BAR)) {
            return mc.gameMode.hasExperience() ? "the experience bar, level " + player.experienceLevel : "nothing (" + mode() + ")";
        } else if (!survival) {
            return "nothing (" + mode() + ")";
        } else if (id.equals(VanillaGuiLayers.PLAYER_HEALTH)) {
            float maxHealth = Math.max(player.getMaxHealth(), Mth.ceil(player.getHealth()));
            int rows = Mth.ceil((maxHealth + Mth.ceil(player.getAbsorptionAmount())) / 2.0F / 10.0F);
            int rowHeight = Math.max(10 - (rows - 2), 3);
            int y = height - mc.gui.leftHeight;
            mc.gui.leftHeight += (rows - 1) * rowHeight + 10;
            return "its hearts, " + rows + " row(s) from y " + y;
        } else if (id.equals(VanillaGuiLayers.ARMOR_LEVEL)) {
            if (player.getArmorValue() <= 0) {
                return "nothing (no armour points)";
            }
            int y = height - mc.gui.leftHeight;
            mc.gui.leftHeight += 10;
            return "the armour row at y " + Math.round(y + g.pose().last().pose().m31());
        }
        return "the food bar, " + player.getFoodData().getFoodLevel();
    }

    private String mode() {
        return mc.gameMode.getPlayerMode().name().toLowerCase(Locale.ROOT);
    }

    /** The lines printed for a frame: each layer, the draw calls made in it, and a count of the draws by sprite kind. */
    static List<String> print(Frame frame) {
        List<String> lines = new ArrayList<>();
        if (frame.layers().isEmpty()) {
            lines.add("frame " + frame.tick() + ": no level, no GUI");
            return lines;
        }
        lines.add("frame " + frame.tick() + ":");
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Layer layer : frame.layers()) {
            lines.add("  " + layer.id() + (layer.cancelled() ? " cancelled" : " left to the game, which draws " + layer.game())
                    + (layer.draws().isEmpty() ? "" : "; " + layer.draws().size() + " draw calls:"));
            for (Draw draw : layer.draws()) {
                lines.add("    " + draw);
                counts.merge(kind(draw), 1, Integer::sum);
            }
        }
        List<String> summary = new ArrayList<>();
        counts.forEach((kind, count) -> summary.add(count + " " + kind));
        lines.add("  summary: " + (summary.isEmpty() ? "no draw calls" : String.join(", ", summary)));
        return lines;
    }

    /** A draw's kind for the summary: the sprite or texture name (with alpha and scale unless 1), "pixels of" it for smaller blits, or the call. */
    private static String kind(Draw draw) {
        if (draw.what() == null || draw.kind().equals("drawString")) {
            return draw.kind();
        }
        String name = draw.what().substring(draw.what().lastIndexOf('/') + 1);
        if (draw.w() < 9 || draw.h() < 9) {
            return "pixels of " + name;
        }
        return name + (draw.a() < 0.995F ? String.format(Locale.ROOT, " a%.2f", draw.a()) : "")
                + (Math.abs(draw.sx() - 1) > 0.001F ? String.format(Locale.ROOT, " x%.2f", draw.sx()) : "");
    }
}
