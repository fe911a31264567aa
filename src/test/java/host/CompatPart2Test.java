package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import me.decce.gnetum.Gnetum;
import net.minecraft.client.gui.GuiGraphics.Draw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 6, jobs 1-6: the other mods that move, hide, throttle, heat or cool the hearts, run through the start. Hearts start at y 201. */
class CompatPart2Test {
    /** The heat shimmer's colours (FireHeartPalette.COLD_SWEAT_HEAT), without alpha. */
    private static final Set<Integer> HEAT = Set.of(0xB73A00, 0xE06108, 0xFFA21A, 0xFFD85A);

    @TempDir
    Path gameDirs;

    private Frames.Result play(String... args) throws Exception {
        Path dir = Files.createTempDirectory(gameDirs, "run");
        return Start.play(Stream.concat(Stream.of("gamedir=" + dir), Stream.of(args)).toArray(String[]::new));
    }

    private static List<Draw> draws(Frames.Frame frame, ResourceLocation layer) {
        return frame.layer(layer).draws();
    }

    private static List<Draw> hearts(Frames.Frame frame, String name) {
        return draws(frame, VanillaGuiLayers.PLAYER_HEALTH).stream().filter(d -> ("minecraft:hud/heart/" + name).equals(d.what())).toList();
    }

    /** The top screen row (y plus the pose's translation) of the layer's fills. */
    private static int topFill(Frames.Frame frame, ResourceLocation layer) {
        return draws(frame, layer).stream().filter(d -> d.kind().equals("fill")).mapToInt(d -> Math.round(d.y() + d.ty())).min().orElseThrow();
    }

    private static Set<Integer> screenY(List<Draw> draws) {
        return draws.stream().map(d -> Math.round(d.y() + d.ty())).collect(Collectors.toSet());
    }

    private static boolean heatShimmer(Frames.Frame frame) {
        return draws(frame, VanillaGuiLayers.PLAYER_HEALTH).stream().anyMatch(d -> d.kind().equals("fill") && HEAT.contains(d.color() & 0xFFFFFF));
    }

    @Test
    void job1BedrockHotbarMovesHeartsXpWaveAndArmourShine() throws Exception {
        // At frame 20 the level-5 wave and the full-armour shine both play.
        String[] args = {"age=40", "2:level=5", "2:armor=4", "ticks=21"};
        Frames.Frame plain = play(args).last();
        Frames.Frame moved = play(Stream.concat(Stream.of("mods=bedrock_hotbar", "bedrock_hotbar.shift=-12"), Stream.of(args)).toArray(String[]::new)).last();

        assertEquals(Set.of(201), screenY(hearts(plain, "container")));
        assertEquals(Set.of(189), screenY(hearts(moved, "container")));
        assertEquals(topFill(plain, VanillaGuiLayers.EXPERIENCE_BAR) - 12, topFill(moved, VanillaGuiLayers.EXPERIENCE_BAR));
        assertEquals(topFill(plain, VanillaGuiLayers.ARMOR_LEVEL) - 12, topFill(moved, VanillaGuiLayers.ARMOR_LEVEL));
    }

    @Test
    void job2ControllableConsoleHotbarMovesHeartsAndXpWaveUpAndUndoesItsPoseShift() throws Exception {
        String[] args = {"mods=controllable", "age=40", "2:level=5", "ticks=12"};
        Frames.Frame off = play(args).last();
        Frames.Frame on = play(Stream.concat(Stream.of("controllable.consoleHotbar=true"), Stream.of(args)).toArray(String[]::new)).last();

        assertEquals(Set.of(201), screenY(hearts(off, "container")));
        assertTrue(hearts(on, "container").stream().allMatch(d -> d.ty() == -22 && d.y() == 198), "drawn in Controllable's pose, its shift undone");
        assertEquals(Set.of(176), screenY(hearts(on, "container")), "22 up with the hotbar, 3 more for the hearts");
        assertEquals(topFill(off, VanillaGuiLayers.EXPERIENCE_BAR) - 22, topFill(on, VanillaGuiLayers.EXPERIENCE_BAR));
    }

    @Test
    void job3HudlessSlidesTheHeartsThenHidesThemWithTheLayerCancelled() throws Exception {
        Frames.Result result = play("mods=hudless", "2:hudless.hide=true", "ticks=8", "frames=all");
        assertEquals(List.of(0F, 0F, 6F, 12F, 18F, 24F),
                result.frames().subList(0, 6).stream().map(f -> hearts(f, "container").get(0).ty()).toList());
        for (Frames.Frame hidden : result.frames().subList(6, 8)) {
            assertTrue(hidden.layer(VanillaGuiLayers.PLAYER_HEALTH).cancelled());
            assertTrue(draws(hidden, VanillaGuiLayers.PLAYER_HEALTH).isEmpty());
        }

        // With the hotbar staying, the hearts follow the slide for 4 pixels only.
        Frames.Result hotbarStays = play("mods=hudless", "hudless.hideHotbar=false", "2:hudless.hide=true", "ticks=5", "frames=all");
        assertEquals(List.of(0F, 0F, 4F, 4F, 4F), hotbarStays.frames().stream().map(f -> hearts(f, "container").get(0).ty()).toList());
    }

    @Test
    void job4GnetumListsTheHeartsAndLimitsTheirRedraws() throws Exception {
        // 7 fps is one redraw per 143 ms; frames come every 100 ms. Frame 0 is drawn before the element is registered.
        Frames.Result result = play("mods=gnetum", "gnetum.maxFps=7", "tickms=100", "ticks=6", "frames=all");

        assertEquals("Animated Hearts", Gnetum.config.map.get("seldetra").name);
        assertEquals(List.of(true, true, false, true, false, true),
                result.frames().stream().map(f -> !hearts(f, "container").isEmpty()).toList());
        assertTrue(result.frames().stream().allMatch(f -> f.layer(VanillaGuiLayers.PLAYER_HEALTH).cancelled()));
        assertEquals(3, Gnetum.config.map.get("seldetra").renders, "redraws timed through the element");
    }

    @Test
    void gnetumElementToggleSkipsEveryFrameAndGnetumOffRedrawsEach() throws Exception {
        Frames.Result off = play("mods=gnetum", "gnetum.disabled=seldetra", "ticks=4", "frames=all");
        for (Frames.Frame skipped : off.frames().subList(1, 4)) {
            assertTrue(skipped.layer(VanillaGuiLayers.PLAYER_HEALTH).cancelled(), "vanilla hearts stay hidden");
            assertTrue(draws(skipped, VanillaGuiLayers.PLAYER_HEALTH).isEmpty());
        }

        Frames.Result unlimited = play("mods=gnetum", "gnetum.enabled=false", "gnetum.maxFps=7", "tickms=100", "ticks=4", "frames=all");
        assertTrue(unlimited.frames().stream().allMatch(f -> hearts(f, "container").size() == 10));
    }

    @Test
    void job5ColdSweatAndLsoHeatShimmersAndColdFreezesTheHearts() throws Exception {
        assertTrue(heatShimmer(play("mods=cold_sweat", "cold_sweat.body=90", "ticks=6").last()));
        assertEquals(10, hearts(play("mods=coldsweat", "coldsweat.body=-100").last(), "frozen_full").size());
        assertTrue(heatShimmer(play("mods=legendarysurvivaloverhaul", "legendarysurvivaloverhaul.temperature=30", "ticks=6").last()));
        assertEquals(10, hearts(play("mods=legendarysurvivaloverhaul", "legendarysurvivaloverhaul.temperature=8", "ticks=2").last(), "frozen_full").size());

        Frames.Frame withoutLso = play("legendarysurvivaloverhaul.temperature=8", "ticks=2").last();
        assertTrue(hearts(withoutLso, "frozen_full").isEmpty());
    }

    @Test
    void fireWinsOverColdSweatHeat() throws Exception {
        Frames.Frame burning = play("mods=cold_sweat", "cold_sweat.body=90", "fire=true", "ticks=6").last();
        assertFalse(heatShimmer(burning));
        assertTrue(draws(burning, VanillaGuiLayers.PLAYER_HEALTH).stream().anyMatch(d -> (d.color() & 0xFFFFFF) == 0xFF4A00), "flames");
    }

    @Test
    void job6AutoHudSlidesTheRowsAboveTheFirstWithTheStack() throws Exception {
        // Auto HUD hides the unchanged health in 5 ticks, sliding it 60 px down; a second row adds its 10 px.
        assertEquals(Set.of(60F), hearts(play("mods=autohud", "ticks=8").last(), "container").stream().map(Draw::ty).collect(Collectors.toSet()));
        Frames.Result twoRows = play("mods=autohud", "maxHealth=40", "ticks=8", "frames=all");
        assertEquals(List.of(0F, 14F, 28F, 42F, 56F, 70F, 70F, 70F),
                twoRows.frames().stream().map(f -> hearts(f, "container").get(0).ty()).toList());
        assertEquals(Set.of(0F), hearts(play("maxHealth=40", "ticks=8").last(), "container").stream().map(Draw::ty).collect(Collectors.toSet()));
    }

    @Test
    void autoHudRevealsOnAbsorptionAndWhenTheHeartsComeBackFromCreative() throws Exception {
        // Auto HUD watches the rounded health only; absorption and the game-mode change are revealed by the compat.
        assertEquals(0F, hearts(play("mods=autohud", "6:absorption=4", "ticks=14").last(), "container").get(0).ty(), 0.001F);
        assertEquals(0F, hearts(play("mods=autohud", "gamemode=creative", "8:gamemode=survival", "ticks=16").last(), "container").get(0).ty(), 0.001F);
        assertEquals(60F, hearts(play("mods=autohud", "6:armor=4", "ticks=14").last(), "container").get(0).ty(), "no reveal for other changes");
    }
}
