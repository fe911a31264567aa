/*
 * Runs the host start with other mods marked as loaded and checks the draws recorded per GUI
 * layer: which mod's sprites reach the health layer, where they sit after poses and offsets, their
 * alpha, and which layers get cancelled. play gives every run a fresh game folder, so runs in one
 * test share no config; arguments set player state, mod settings, tick count and kept frames, and
 * an "N:" prefix changes a value from tick N on. Most tests compare a run with the mod against one
 * without it, or against another setting. Draws carry sprite or texture name, position, size, uv,
 * alpha, scale, colour and the pose's translation ty.
 */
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
import me.decce.gnetum.Gnetum;
import net.minecraft.client.gui.GuiGraphics.Draw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The other mods that change how the hearts are drawn, and those that move, hide, throttle, heat or cool
 * them, each job run through the start, without Overflowing Bars (CompatOverflowingBarsTest has the runs with it).
 * Hearts start at (122, 201).
 */
class CompatTest {
    /**
     * Layer ids and textures of other mods, matched as strings against a layer's id or a draw's
     * name.
     */
    private static final ResourceLocation APPLESKIN_LAYER = ResourceLocation.fromNamespaceAndPath("appleskin", "health_restored");
    private static final ResourceLocation STAMINA_LAYER = ResourceLocation.fromNamespaceAndPath("stamina", "stamina_overlay");
    private static final String STAMINA_OVERLAY = "stamina:textures/gui/heart_overlay.png";
    private static final String DIRT = "seldetra:textures/gui/hotbath_dirty_overlay.png";
    /** The heat shimmer's colours (FireHeartPalette.COLD_SWEAT_HEAT), without alpha. */
    private static final Set<Integer> HEAT = Set.of(0xB73A00, 0xE06108, 0xFFA21A, 0xFFD85A);

    /**
     * A parent folder only; play makes a new subfolder inside it for every run.
     */
    @TempDir
    Path gameDirs;

    /** Runs the start in a fresh game folder (a gamedir= among the arguments comes later and wins). */
    private Frames.Result play(String... args) throws Exception {
        Path dir = Files.createTempDirectory(gameDirs, "run");
        return Start.play(Stream.concat(Stream.of("gamedir=" + dir), Stream.of(args)).toArray(String[]::new));
    }

    /**
     * Only the vanilla health layer's draws, where this mod draws its hearts and the compat
     * effects placed on them.
     */
    private static List<Draw> health(Frames.Frame frame) {
        return frame.layer(VanillaGuiLayers.PLAYER_HEALTH).draws();
    }

    /** The health layer's draws of this sprite or texture. */
    private static List<Draw> drawsOf(Frames.Frame frame, String what) {
        // Exact name match, so a sprite's variants such as full and half are counted apart.
        return health(frame).stream().filter(d -> what.equals(d.what())).toList();
    }

    private static List<Draw> hearts(Frames.Frame frame, String name) {
        return drawsOf(frame, "minecraft:hud/heart/" + name);
    }

    /** The top screen row (y plus the pose's translation) of the layer's fills. */
    private static int topFill(Frames.Frame frame, ResourceLocation layer) {
        // orElseThrow fails the test if the layer drew no fill at all.
        return frame.layer(layer).draws().stream().filter(d -> d.kind().equals("fill")).mapToInt(d -> Math.round(d.y() + d.ty())).min().orElseThrow();
    }

    private static Set<Integer> screenY(List<Draw> draws) {
        // A set, so a row of ten hearts at one height collapses to a single value such as 201.
        return draws.stream().map(d -> Math.round(d.y() + d.ty())).collect(Collectors.toSet());
    }

    private static boolean heatShimmer(Frames.Frame frame) {
        // Alpha is masked off, so any fill whose RGB is one of the four heat colours counts at any
        // transparency.
        return health(frame).stream().anyMatch(d -> d.kind().equals("fill") && HEAT.contains(d.color() & 0xFFFFFF));
    }

    @Test
    void appleSkinFlashesTheRestoredHeartsOverTheModsHearts() throws Exception {
        Frames.Frame frame = play("mods=appleskin", "health=3", "food=14", "mainhand=bread", "ticks=8").last();

        // AppleSkin's own layer is cancelled; its flash is drawn in the health layer over this
        // mod's hearts.
        assertTrue(frame.layer(APPLESKIN_LAYER).cancelled());
        // Bread at food 14 regenerates 8 points: hearts 2-5 flash at AppleSkin's flash (1 after 8 ticks) x 0.65.
        List<Draw> flashing = hearts(frame, "full").stream().filter(d -> d.x() > 130).toList();
        // Health 3 fills the hearts at x 122 and 130, so anything further right is a restored
        // heart: 4 hearts for 8 points, 8 px apart.
        assertEquals(List.of(138, 146, 154, 162), flashing.stream().map(Draw::x).toList());
        assertTrue(flashing.stream().allMatch(d -> Math.abs(d.a() - 0.65F) < 0.001F));
        // A scale of 1 on every draw means no low-health pulse while the flash runs.
        assertTrue(health(frame).stream().allMatch(d -> d.sx() == 1.0F), "the low-health pulse waits");

        Frames.Frame without = play("health=3", "food=14", "mainhand=bread", "ticks=8").last();
        // Without AppleSkin its layer is never even registered, and only the two real hearts are
        // full.
        assertTrue(without.layers().stream().noneMatch(layer -> layer.id().equals(APPLESKIN_LAYER)));
        assertTrue(hearts(without, "full").stream().allMatch(d -> d.x() <= 130));
    }

    /** The 1x1 pixels drawn of the heart at x as "u,v" (column, row of the 9x9 sprite). */
    private static Set<String> pixels(Frames.Frame frame, int x) {
        // A 1 px draw at x - u == heart x is column u of that heart, so the heart at 146 drawing u
        // 4 lands at x 150.
        return health(frame).stream().filter(d -> d.w() == 1 && d.x() - (int) d.u() == x)
                .map(d -> (int) d.u() + "," + (int) d.v()).collect(Collectors.toSet());
    }

    @Test
    void partialHeartsErodesTheLastHeartByTheExactHealth() throws Exception {
        // 7.3 health fills hearts 0-2 and part of heart 3 at x 146 (122 + 3 * 8).
        Frames.Frame frame = play("mods=partialhearts", "health=7.3").last();

        // 1.3 of 2 points left: 0.35 of the selected pattern's 81 orders (rows from the top) go, i.e. orders 1-28.
        Set<String> kept = pixels(frame, 146);
        assertEquals(81 - 28, kept.size());
        assertFalse(kept.contains("0,3"));
        assertTrue(kept.contains("1,3") && kept.contains("4,8"));
        // The eroded heart is drawn pixel by pixel, with no whole 9 px sprite at its place.
        assertTrue(hearts(frame, "full").stream().noneMatch(d -> d.w() == 9 && d.x() == 146));
        assertTrue(health(frame).stream().allMatch(d -> d.a() == 1.0F), "no animated half heart");

        // Without the mod that heart gets no single pixels.
        assertTrue(pixels(play("health=7.3").last(), 146).isEmpty());
    }

    @Test
    void partialHeartsTakesItsPatternThenTheConfigFileThenTheBuiltInOrder() throws Exception {
        // A pattern in the config file that removes the bottom rows first.
        String bottomUp = IntStream.range(0, 81).mapToObj(i -> Integer.toString(1 + (8 - i / 9) * 9 + i % 9))
                .collect(Collectors.joining(",", "{\"selectedPattern\":\"up\",\"patterns\":{\"up\":[", "]}}"));

        // The folder's parent is passed as gamedir, so the pattern file sits in its config folder;
        // runs given it share the file.
        Path config = Files.createDirectories(gameDirs.resolve("patterns/config"));
        Files.writeString(config.resolve("partialhearts.json"), bottomUp);
        String gameDir = "gamedir=" + config.getParent();

        // The mod's own selected pattern comes first and ignores the file's bottom-up order.
        Set<String> manager = pixels(play(gameDir, "mods=partialhearts", "health=7.3").last(), 146);
        assertTrue(manager.contains("4,7") && !manager.contains("4,1"), "the mod's selected pattern (top rows first)");

        // ticks=8: the compat looks at the config file at most every 250 ms.
        Set<String> file = pixels(play(gameDir, "mods=partialhearts", "partialhearts.pattern=none", "health=7.3", "ticks=8").last(), 146);
        assertTrue(file.contains("4,1") && !file.contains("4,7"), "the config file's pattern");

        // No mod pattern and no file, so the built-in order applies.
        Set<String> builtIn = pixels(play("mods=partialhearts", "partialhearts.pattern=none", "health=7.3", "ticks=8").last(), 146);
        assertTrue(builtIn.contains("4,1") && builtIn.contains("4,7") && !builtIn.contains("7,3") && builtIn.contains("1,3"),
                "the built-in order, right column first");
    }

    @Test
    void goetyEffectDrawsTheHeartsFromItsAtlas() throws Exception {
        // Version 3.2.2 with one of Goety's effects: the vanilla layer is cancelled and every
        // health draw comes from Goety's atlas.
        Frames.Frame frame = play("mods=goety@3.2.2", "effects=goety:cursed", "health=16").last();

        assertTrue(frame.layer(VanillaGuiLayers.PLAYER_HEALTH).cancelled());
        List<Draw> atlas = drawsOf(frame, "goety:textures/gui/custom_hearts.png");
        assertEquals(health(frame).size(), atlas.size());
        assertEquals(10, atlas.stream().filter(d -> d.u() == 16).count(), "empty hearts");
        // Health 16 is 8 full hearts over 10 containers, told apart by the atlas column u.
        assertEquals(8, atlas.stream().filter(d -> d.u() == 52).count(), "cursed full hearts");
    }

    @Test
    void goetyStepsAsideForAnotherVersionAndOnlyWithItsEffects() throws Exception {
        // Another version is left alone: vanilla draws, and this mod adds nothing to the layer.
        Frames.Frame other = play("mods=goety@3.3.0", "effects=goety:cursed", "health=16").last();
        assertFalse(other.layer(VanillaGuiLayers.PLAYER_HEALTH).cancelled(), "vanilla draws the hearts");
        assertTrue(health(other).isEmpty());

        // Goety loaded but only a vanilla effect: this mod draws its own 8 poisoned hearts and
        // nothing from the atlas.
        Frames.Frame plain = play("mods=goety@3.2.2", "effects=poison", "health=16").last();
        assertTrue(plain.layer(VanillaGuiLayers.PLAYER_HEALTH).cancelled());
        assertEquals(8, hearts(plain, "poisoned_full").size());
        assertTrue(drawsOf(plain, "goety:textures/gui/custom_hearts.png").isEmpty());
    }

    @Test
    void staminaOverlayIsDrawnOnTheModsHeartsAtCriticalHealth() throws Exception {
        Frames.Frame frame = play("mods=stamina", "health=3", "stamina.stamina=12").last();

        // At critical health Stamina's layer is cancelled and its overlay drawn on this mod's
        // hearts.
        assertTrue(frame.layer(STAMINA_LAYER).cancelled());
        // 12 of 100 stamina over 20 units leaves 3: the halves of units 3-19 are overlaid, from heart 1's right half.
        List<Draw> overlay = drawsOf(frame, STAMINA_OVERLAY);
        assertEquals(17, overlay.size());
        // Heart 1 sits at 130, so its right half starts at 135.
        assertEquals(List.of(135, 201), List.of(overlay.get(0).x(), overlay.get(0).y()));
        assertTrue(overlay.stream().allMatch(d -> d.y() == 201 && d.w() == 4));
    }

    @Test
    void staminaLayerIsRealignedThroughTheGuiLeftHeightWithTheMantleCase() throws Exception {
        // Not critical: its own layer draws, on vanilla's heart rows from the left height (screen height - left + 10 the top).
        Frames.Frame frame = play("mods=stamina", "health=12", "stamina.stamina=62").last();
        assertFalse(frame.layer(STAMINA_LAYER).cancelled());
        List<Draw> overlay = frame.layer(STAMINA_LAYER).draws();
        assertEquals(7, overlay.size());
        assertTrue(overlay.stream().allMatch(d -> d.y() == 201), "left height 49 for one row");

        // Two rows (40 max health): vanilla's cursor gives 59 (top row 191), Mantle's a fixed 49 (top row 201); units
        // 20-39 sit on the top row, where the mod draws hearts 10-19 with vanilla's cursor.
        int vanilla = play("mods=stamina", "maxHealth=40", "health=30", "stamina.stamina=100").last().layer(STAMINA_LAYER).draws().get(0).y();
        int mantle = play("mods=stamina,mantle", "maxHealth=40", "health=30", "stamina.stamina=100").last().layer(STAMINA_LAYER).draws().get(0).y();
        assertEquals(List.of(191, 201), List.of(vanilla, mantle));
    }

    @Test
    void hotBathDirtStagesStartAtThirtyPercentAndHoldTwentyTicks() throws Exception {
        // 0.35 is stage 2 (4 of 10 hearts); 0.8 at tick 10 is stage 11 (8 hearts) once it held 20 ticks.
        Frames.Result result = play("mods=hotbath", "hotbath.dirtiness=0.35", "10:hotbath.dirtiness=0.8",
                "tickms=10", "ticks=31", "frames=9,29,30");
        // Frame 9 is stage 2 before the change; frame 29 is still 4 hearts because 0.8 has held
        // only 19 ticks; frame 30 shows 8.
        assertEquals(List.of(4, 4, 8), result.frames().stream().map(f -> drawsOf(f, DIRT).size()).toList());

        // Below 0.3 no dirt is drawn, and without the mod the setting is ignored.
        assertTrue(drawsOf(play("mods=hotbath", "hotbath.dirtiness=0.29").last(), DIRT).isEmpty());
        assertTrue(drawsOf(play("hotbath.dirtiness=0.8").last(), DIRT).isEmpty());
    }

    @Test
    void fancyHealthBarBurstsTheLostHeartsAtTheModsLayout() throws Exception {
        // Health drops from 20 to 17 at tick 3; frames 2-4 are kept, the first from before the
        // drop.
        Frames.Result result = play("mods=fancyhealthbar", "health=20", "3:health=17", "ticks=5", "frames=2-4");

        assertTrue(particles(result.frames().get(0)).isEmpty());
        // Points 17-19 lost: 3 particles each, at hearts 8 (right half) and 9, red; next frame they move.
        List<Draw> burst = particles(result.frames().get(1));
        assertEquals(9, burst.size());
        assertEquals(Set.of(191, 196, 199), burst.stream().map(Draw::x).collect(Collectors.toSet()));
        assertTrue(particles(result.frames().get(2)).stream().anyMatch(d -> d.y() < 204));

        // Without the mod the drop bursts no particles.
        assertTrue(particles(play("health=20", "3:health=17", "ticks=4").last()).isEmpty());
    }

    private static List<Draw> particles(Frames.Frame frame) {
        // Particles are fills of one red, matched on RGB only.
        return health(frame).stream().filter(d -> d.kind().equals("fill") && (d.color() & 0xFFFFFF) == 0xFF1313).toList();
    }

    @Test
    void bedrockHotbarMovesHeartsXpWaveAndArmourShine() throws Exception {
        // At frame 20 the level-5 wave and the full-armour shine both play.
        String[] args = {"age=40", "2:level=5", "2:armor=4", "ticks=21"};
        // Both runs share the same player state, so every difference comes from the -12 shift.
        Frames.Frame plain = play(args).last();
        Frames.Frame moved = play(Stream.concat(Stream.of("mods=bedrock_hotbar", "bedrock_hotbar.shift=-12"), Stream.of(args)).toArray(String[]::new)).last();

        assertEquals(Set.of(201), screenY(hearts(plain, "container")));
        // 201 - 12 = 189.
        assertEquals(Set.of(189), screenY(hearts(moved, "container")));
        // The XP bar and the armour row move by the same 12 px as the hearts.
        assertEquals(topFill(plain, VanillaGuiLayers.EXPERIENCE_BAR) - 12, topFill(moved, VanillaGuiLayers.EXPERIENCE_BAR));
        assertEquals(topFill(plain, VanillaGuiLayers.ARMOR_LEVEL) - 12, topFill(moved, VanillaGuiLayers.ARMOR_LEVEL));
    }

    @Test
    void controllableConsoleHotbarMovesHeartsAndXpWaveUpAndUndoesItsPoseShift() throws Exception {
        // Both runs load Controllable; only the console hotbar setting differs.
        String[] args = {"mods=controllable", "age=40", "2:level=5", "ticks=12"};
        Frames.Frame off = play(args).last();
        Frames.Frame on = play(Stream.concat(Stream.of("controllable.consoleHotbar=true"), Stream.of(args)).toArray(String[]::new)).last();

        assertEquals(Set.of(201), screenY(hearts(off, "container")));
        assertTrue(hearts(on, "container").stream().allMatch(d -> d.ty() == -22 && d.y() == 198), "drawn in Controllable's pose, its shift undone");
        // 198 - 22 = 176: the pose's -22 plus the draw's own y, 3 above the usual 201.
        assertEquals(Set.of(176), screenY(hearts(on, "container")), "22 up with the hotbar, 3 more for the hearts");
        // The XP bar moves up the same 22 px.
        assertEquals(topFill(off, VanillaGuiLayers.EXPERIENCE_BAR) - 22, topFill(on, VanillaGuiLayers.EXPERIENCE_BAR));
    }

    @Test
    void hudlessSlidesTheHeartsThenHidesThemWithTheLayerCancelled() throws Exception {
        // Hiding starts at tick 2: two frames still, then 6 px more each frame up to 24, then two
        // frames with the layer cancelled and nothing drawn.
        Frames.Result result = play("mods=hudless", "2:hudless.hide=true", "ticks=8", "frames=all");
        assertEquals(List.of(0F, 0F, 6F, 12F, 18F, 24F),
                result.frames().subList(0, 6).stream().map(f -> hearts(f, "container").get(0).ty()).toList());
        for (Frames.Frame hidden : result.frames().subList(6, 8)) {
            assertTrue(hidden.layer(VanillaGuiLayers.PLAYER_HEALTH).cancelled());
            assertTrue(health(hidden).isEmpty());
        }

        // With the hotbar staying, the hearts follow the slide for 4 pixels only.
        Frames.Result hotbarStays = play("mods=hudless", "hudless.hideHotbar=false", "2:hudless.hide=true", "ticks=5", "frames=all");
        // The slide stops at 4 px and stays there.
        assertEquals(List.of(0F, 0F, 4F, 4F, 4F), hotbarStays.frames().stream().map(f -> hearts(f, "container").get(0).ty()).toList());
    }

    @Test
    void gnetumListsTheHeartsAndLimitsTheirRedraws() throws Exception {
        // 7 fps is one redraw per 143 ms; frames come every 100 ms. Frame 0 is drawn before the element is registered.
        Frames.Result result = play("mods=gnetum", "gnetum.maxFps=7", "tickms=100", "ticks=6", "frames=all");

        assertEquals("Animated Hearts", Gnetum.config.map.get("seldetra").name);
        // Frame 0 draws before the element exists; after that frames 1, 3 and 5 draw, which
        // follows if each redraw waits 143 ms or more after the last: 100 draws, 200 is too soon,
        // 300 draws.
        assertEquals(List.of(true, true, false, true, false, true),
                result.frames().stream().map(f -> !hearts(f, "container").isEmpty()).toList());
        // The layer is cancelled on skipped frames too, so vanilla hearts never show in the gaps.
        assertTrue(result.frames().stream().allMatch(f -> f.layer(VanillaGuiLayers.PLAYER_HEALTH).cancelled()));
        // Three redraws: frames 1, 3 and 5.
        assertEquals(3, Gnetum.config.map.get("seldetra").renders, "redraws timed through the element");
    }

    @Test
    void gnetumElementToggleSkipsEveryFrameAndGnetumOffRedrawsEach() throws Exception {
        // With the element disabled in Gnetum, frames 1-3 draw nothing and still cancel the
        // vanilla layer.
        Frames.Result off = play("mods=gnetum", "gnetum.disabled=seldetra", "ticks=4", "frames=all");
        for (Frames.Frame skipped : off.frames().subList(1, 4)) {
            assertTrue(skipped.layer(VanillaGuiLayers.PLAYER_HEALTH).cancelled(), "vanilla hearts stay hidden");
            assertTrue(health(skipped).isEmpty());
        }

        // With Gnetum off, maxFps is ignored and every frame draws all 10 containers.
        Frames.Result unlimited = play("mods=gnetum", "gnetum.enabled=false", "gnetum.maxFps=7", "tickms=100", "ticks=4", "frames=all");
        assertTrue(unlimited.frames().stream().allMatch(f -> hearts(f, "container").size() == 10));
    }

    @Test
    void coldSweatAndLsoHeatShimmersAndColdFreezesTheHearts() throws Exception {
        // Both Cold Sweat ids are accepted: body 90 shimmers with heat, body -100 freezes all 10
        // hearts.
        assertTrue(heatShimmer(play("mods=cold_sweat", "cold_sweat.body=90", "ticks=6").last()));
        assertEquals(10, hearts(play("mods=coldsweat", "coldsweat.body=-100").last(), "frozen_full").size());
        assertTrue(heatShimmer(play("mods=legendarysurvivaloverhaul", "legendarysurvivaloverhaul.temperature=30", "ticks=6").last()));
        assertEquals(10, hearts(play("mods=legendarysurvivaloverhaul", "legendarysurvivaloverhaul.temperature=8", "ticks=2").last(), "frozen_full").size());

        // The same temperature without Legendary Survival Overhaul loaded freezes nothing.
        Frames.Frame withoutLso = play("legendarysurvivaloverhaul.temperature=8", "ticks=2").last();
        assertTrue(hearts(withoutLso, "frozen_full").isEmpty());
    }

    @Test
    void fireWinsOverColdSweatHeat() throws Exception {
        // Burning with a hot body: the flames are drawn and the heat shimmer is not.
        Frames.Frame burning = play("mods=cold_sweat", "cold_sweat.body=90", "fire=true", "ticks=6").last();
        assertFalse(heatShimmer(burning));
        assertTrue(health(burning).stream().anyMatch(d -> (d.color() & 0xFFFFFF) == 0xFF4A00), "flames");
    }

    @Test
    void autoHudSlidesTheRowsAboveTheFirstWithTheStack() throws Exception {
        // Auto HUD hides the unchanged health in 5 ticks, sliding it 60 px down; a second row adds its 10 px.
        assertEquals(Set.of(60F), hearts(play("mods=autohud", "ticks=8").last(), "container").stream().map(Draw::ty).collect(Collectors.toSet()));
        // Each frame adds 14 px, the 60 px slide plus the second row's 10 px spread over five
        // ticks, then holds at 70.
        Frames.Result twoRows = play("mods=autohud", "maxHealth=40", "ticks=8", "frames=all");
        assertEquals(List.of(0F, 14F, 28F, 42F, 56F, 70F, 70F, 70F),
                twoRows.frames().stream().map(f -> hearts(f, "container").get(0).ty()).toList());
        // Without Auto HUD two rows never slide.
        assertEquals(Set.of(0F), hearts(play("maxHealth=40", "ticks=8").last(), "container").stream().map(Draw::ty).collect(Collectors.toSet()));
    }

    @Test
    void autoHudRevealsOnAbsorptionAndWhenTheHeartsComeBackFromCreative() throws Exception {
        // Auto HUD watches the rounded health only; absorption and the game-mode change are revealed by the compat.
        assertEquals(0F, hearts(play("mods=autohud", "6:absorption=4", "ticks=14").last(), "container").get(0).ty(), 0.001F);
        // Hearts hidden in creative come back at tick 8 and are revealed, so they show unslid at
        // tick 16.
        assertEquals(0F, hearts(play("mods=autohud", "gamemode=creative", "8:gamemode=survival", "ticks=16").last(), "container").get(0).ty(), 0.001F);
        // An armour change at tick 6 reveals nothing, so by tick 14 the hearts have the full 60 px
        // slide.
        assertEquals(60F, hearts(play("mods=autohud", "6:armor=4", "ticks=14").last(), "container").get(0).ty(), "no reveal for other changes");
    }
}
