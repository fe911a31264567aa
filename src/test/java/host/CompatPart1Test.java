package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import net.minecraft.client.gui.GuiGraphics.Draw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Issue 5 (other mods that change how the hearts are drawn), jobs 1, 3, 4, 5, 6 (stages) and 7 through the start,
 * without Overflowing Bars (CompatPart1OverflowingBarsTest has the runs with it). Hearts start at (122, 201).
 */
class CompatPart1Test {
    private static final ResourceLocation APPLESKIN_LAYER = ResourceLocation.fromNamespaceAndPath("appleskin", "health_restored");
    private static final ResourceLocation STAMINA_LAYER = ResourceLocation.fromNamespaceAndPath("stamina", "stamina_overlay");

    @TempDir
    Path gameDirs;

    /** Runs the start in a fresh game folder holding {@code config/partialhearts.json} when {@code partialHearts} is not empty. */
    private Frames.Result play(String partialHearts, String... args) throws Exception {
        Path dir = Files.createTempDirectory(gameDirs, "run");
        if (!partialHearts.isEmpty()) {
            Files.createDirectories(dir.resolve("config"));
            Files.writeString(dir.resolve("config/partialhearts.json"), partialHearts);
        }
        return Start.play(Stream.concat(Stream.of("gamedir=" + dir), Stream.of(args)).toArray(String[]::new));
    }

    private static List<Draw> health(Frames.Frame frame) {
        return frame.layer(VanillaGuiLayers.PLAYER_HEALTH).draws();
    }

    private static List<Draw> drawsOf(List<Draw> draws, String what) {
        return draws.stream().filter(d -> what.equals(d.what())).toList();
    }

    private static Set<ResourceLocation> layerIds(Frames.Frame frame) {
        return frame.layers().stream().map(Frames.Layer::id).collect(Collectors.toSet());
    }

    @Test
    void job1AppleSkinFlashesTheRestoredHeartsOverTheModsHearts() throws Exception {
        Frames.Frame frame = play("", "mods=appleskin", "health=3", "food=14", "mainhand=bread", "ticks=8").last();

        assertTrue(frame.layer(APPLESKIN_LAYER).cancelled());
        // Bread at food 14 regenerates 8 points: hearts 2-5 flash at AppleSkin's flash (1 after 8 ticks) x 0.65.
        List<Draw> flashing = drawsOf(health(frame), "minecraft:hud/heart/full").stream().filter(d -> d.x() > 130).toList();
        assertEquals(List.of(138, 146, 154, 162), flashing.stream().map(Draw::x).toList());
        assertTrue(flashing.stream().allMatch(d -> Math.abs(d.a() - 0.65F) < 0.001F));
        assertTrue(health(frame).stream().allMatch(d -> d.sx() == 1.0F), "the low-health pulse waits");

        Frames.Frame without = play("", "health=3", "food=14", "mainhand=bread", "ticks=8").last();
        assertFalse(layerIds(without).contains(APPLESKIN_LAYER));
        assertTrue(drawsOf(health(without), "minecraft:hud/heart/full").stream().allMatch(d -> d.x() <= 130));
    }

    /** The 1x1 pixels drawn of the heart at x as "u,v" (column, row of the 9x9 sprite). */
    private static Set<String> pixels(Frames.Frame frame, int x) {
        return health(frame).stream().filter(d -> d.w() == 1 && d.x() - (int) d.u() == x)
                .map(d -> (int) d.u() + "," + (int) d.v()).collect(Collectors.toSet());
    }

    @Test
    void job3PartialHeartsErodesTheLastHeartByTheExactHealth() throws Exception {
        Frames.Frame frame = play("", "mods=partialhearts", "health=7.3").last();

        // 1.3 of 2 points left: 0.35 of the selected pattern's 81 orders (rows from the top) go, i.e. orders 1-28.
        Set<String> kept = pixels(frame, 146);
        assertEquals(81 - 28, kept.size());
        assertFalse(kept.contains("0,3"));
        assertTrue(kept.contains("1,3") && kept.contains("4,8"));
        assertTrue(drawsOf(health(frame), "minecraft:hud/heart/full").stream().noneMatch(d -> d.w() == 9 && d.x() == 146));
        assertTrue(health(frame).stream().allMatch(d -> d.a() == 1.0F), "no animated half heart");

        assertTrue(pixels(play("", "health=7.3").last(), 146).isEmpty());
    }

    @Test
    void partialHeartsTakesItsPatternThenTheConfigFileThenTheBuiltInOrder() throws Exception {
        // A pattern in the config file that removes the bottom rows first.
        String bottomUp = IntStream.range(0, 81).mapToObj(i -> Integer.toString(1 + (8 - i / 9) * 9 + i % 9))
                .collect(Collectors.joining(",", "{\"selectedPattern\":\"up\",\"patterns\":{\"up\":[", "]}}"));

        Set<String> manager = pixels(play(bottomUp, "mods=partialhearts", "health=7.3").last(), 146);
        assertTrue(manager.contains("4,7") && !manager.contains("4,1"), "the mod's selected pattern (top rows first)");

        // ticks=8: the compat looks at the config file at most every 250 ms.
        Set<String> file = pixels(play(bottomUp, "mods=partialhearts", "partialhearts.pattern=none", "health=7.3", "ticks=8").last(), 146);
        assertTrue(file.contains("4,1") && !file.contains("4,7"), "the config file's pattern");

        Set<String> builtIn = pixels(play("", "mods=partialhearts", "partialhearts.pattern=none", "health=7.3", "ticks=8").last(), 146);
        assertTrue(builtIn.contains("4,1") && builtIn.contains("4,7") && !builtIn.contains("7,3") && builtIn.contains("1,3"),
                "the built-in order, right column first");
    }

    @Test
    void job4GoetyEffectDrawsTheHeartsFromItsAtlas() throws Exception {
        Frames.Frame frame = play("", "mods=goety@3.2.2", "effects=goety:cursed", "health=16").last();

        assertTrue(frame.layer(VanillaGuiLayers.PLAYER_HEALTH).cancelled());
        List<Draw> atlas = drawsOf(health(frame), "goety:textures/gui/custom_hearts.png");
        assertEquals(health(frame).size(), atlas.size());
        assertEquals(10, atlas.stream().filter(d -> d.u() == 16).count(), "empty hearts");
        assertEquals(8, atlas.stream().filter(d -> d.u() == 52).count(), "cursed full hearts");
    }

    @Test
    void goetyStepsAsideForAnotherVersionAndOnlyWithItsEffects() throws Exception {
        Frames.Frame other = play("", "mods=goety@3.3.0", "effects=goety:cursed", "health=16").last();
        assertFalse(other.layer(VanillaGuiLayers.PLAYER_HEALTH).cancelled(), "vanilla draws the hearts");
        assertTrue(health(other).isEmpty());

        Frames.Frame plain = play("", "mods=goety@3.2.2", "effects=poison", "health=16").last();
        assertTrue(plain.layer(VanillaGuiLayers.PLAYER_HEALTH).cancelled());
        assertEquals(8, drawsOf(health(plain), "minecraft:hud/heart/poisoned_full").size());
        assertTrue(drawsOf(health(plain), "goety:textures/gui/custom_hearts.png").isEmpty());
    }

    private static final String STAMINA_OVERLAY = "stamina:textures/gui/heart_overlay.png";

    @Test
    void job5StaminaOverlayIsDrawnOnTheModsHeartsAtCriticalHealth() throws Exception {
        Frames.Frame frame = play("", "mods=stamina", "health=3", "stamina.stamina=12").last();

        assertTrue(frame.layer(STAMINA_LAYER).cancelled());
        // 12 of 100 stamina over 20 units leaves 3: the halves of units 3-19 are overlaid, from heart 1's right half.
        List<Draw> overlay = drawsOf(health(frame), STAMINA_OVERLAY);
        assertEquals(17, overlay.size());
        assertEquals(List.of(135, 201), List.of(overlay.get(0).x(), overlay.get(0).y()));
        assertTrue(overlay.stream().allMatch(d -> d.y() == 201 && d.w() == 4));
    }

    @Test
    void staminaLayerIsRealignedThroughTheGuiLeftHeightWithTheMantleCase() throws Exception {
        // Not critical: its own layer draws, at the heart row the left height points at (screen height - left + 10).
        Frames.Frame frame = play("", "mods=stamina", "health=12", "stamina.stamina=62").last();
        assertFalse(frame.layer(STAMINA_LAYER).cancelled());
        List<Draw> overlay = frame.layer(STAMINA_LAYER).draws();
        assertEquals(7, overlay.size());
        assertTrue(overlay.stream().allMatch(d -> d.y() == 201), "left height 49 for one row");

        // Two rows (40 max health): vanilla's cursor gives 59, Mantle's a fixed 49; units 20-39 sit one row up.
        int vanilla = play("", "mods=stamina", "maxHealth=40", "health=30", "stamina.stamina=100").last().layer(STAMINA_LAYER).draws().get(0).y();
        int mantle = play("", "mods=stamina,mantle", "maxHealth=40", "health=30", "stamina.stamina=100").last().layer(STAMINA_LAYER).draws().get(0).y();
        assertEquals(List.of(181, 191), List.of(vanilla, mantle));
    }

    private static final String DIRT = "seldetra:textures/gui/hotbath_dirty_overlay.png";

    @Test
    void hotBathDirtStagesStartAtThirtyPercentAndHoldTwentyTicks() throws Exception {
        // 0.35 is stage 2 (4 of 10 hearts); 0.8 at tick 10 is stage 11 (8 hearts) once it held 20 ticks.
        Frames.Result result = play("", "mods=hotbath", "hotbath.dirtiness=0.35", "10:hotbath.dirtiness=0.8",
                "tickms=10", "ticks=31", "frames=9,29,30");
        assertEquals(List.of(4, 4, 8), result.frames().stream().map(f -> drawsOf(health(f), DIRT).size()).toList());

        assertTrue(drawsOf(health(play("", "mods=hotbath", "hotbath.dirtiness=0.29").last()), DIRT).isEmpty());
        assertTrue(drawsOf(health(play("", "hotbath.dirtiness=0.8").last()), DIRT).isEmpty());
    }

    @Test
    void job7FancyHealthBarBurstsTheLostHeartsAtTheModsLayout() throws Exception {
        Frames.Result result = play("", "mods=fancyhealthbar", "health=20", "3:health=17", "ticks=5", "frames=2-4");

        assertTrue(particles(result.frames().get(0)).isEmpty());
        // Points 17-19 lost: 3 particles each, at hearts 8 (right half) and 9, red; next frame they move.
        List<Draw> burst = particles(result.frames().get(1));
        assertEquals(9, burst.size());
        assertEquals(Set.of(191, 196, 199), burst.stream().map(Draw::x).collect(Collectors.toSet()));
        assertTrue(particles(result.frames().get(2)).stream().anyMatch(d -> d.y() < 204));

        assertTrue(particles(play("", "health=20", "3:health=17", "ticks=4").last()).isEmpty());
    }

    private static List<Draw> particles(Frames.Frame frame) {
        return health(frame).stream().filter(d -> d.kind().equals("fill") && (d.color() & 0xFFFFFF) == 0xFF1313).toList();
    }
}
