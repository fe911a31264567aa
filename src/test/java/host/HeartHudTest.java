/*
 * Drives the heart HUD end to end and checks what it draws. Each test calls play, which writes an
 * optional TOML config into a fresh subfolder of the per-test temp directory. It then passes
 * "gamedir=" and the test's key=value arguments to Start.play and reads back the recorded frames.
 * The helpers narrow a frame to the player-health layer's draws, select sprites by exact name,
 * alpha, scale, fill colour or heart row, and count the frames that pass a predicate. Most tests
 * run a scenario once with default options and again with one option turned off, then assert that
 * the effect disappears.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.client.gui.GuiGraphics.Draw;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The heart HUD's jobs, each run through the start as a user runs it. Hearts start at (122, 201) on the 427x240 GUI. */
class HeartHudTest {
    /** The flame colours (RGB) of each fire palette the hearts use. */
    private static final Map<String, Set<Integer>> FLAMES = Map.of(
            "normal", Set.of(0xFF4A00, 0xFF7A00, 0xFFC21A, 0xFFFF73),
            "poison", Set.of(0x176B08, 0x39A91A, 0x74D94A, 0xC0F58A),
            "wither", Set.of(0x101010, 0x303030, 0x707070, 0xBEBEBE),
            "frozen", Set.of(0x176DAE, 0x3E9ED8, 0x74C9EF, 0xD9F7FF),
            "regeneration", Set.of(0xB51F3B, 0xE83E62, 0xFF6F91, 0xFFC1D0),
            "absorption", Set.of(0xB86A00, 0xF29A00, 0xFFC928, 0xFFF08A));
    /** The totem rebuild's particle colours (RGB). */
    private static final Set<Integer> TOTEM = Set.of(0xFFF1B0, 0xFFD45A, 0xFFA62E);
    /**
     * Shared totem scenario. At tick 3 health drops to 1, the totem flag clears, regeneration and
     * fire resistance and 8 absorption are applied, and the totem sound plays. The run lasts 12
     * ticks and every frame is recorded. The totem test prepends "totem=main" to hold one; without
     * it the same events must draw nothing golden.
     */
    private static final String[] TOTEM_POP = {"3:health=1", "3:totem=false", "3:effects=regeneration,fire_resistance",
            "3:absorption=8", "3:sound=totem", "ticks=12", "frames=all"};

    /**
     * JUnit gives each test method its own directory. Because play makes a new subfolder per call,
     * several runs inside one test never share a config file.
     */
    @TempDir
    Path gameDirs;

    /** Runs the start in a fresh game folder whose config file holds {@code config} (TOML; empty for defaults). */
    private Frames.Result play(String config, String... args) throws Exception {
        // createTempDirectory picks a unique "run…" name, so a later run in the same test cannot
        // pick up an earlier run's TOML.
        Path dir = Files.createTempDirectory(gameDirs, "run");
        // An empty string writes no file at all, which leaves the start on its default options.
        if (!config.isEmpty()) {
            // Files.writeString does not create parent directories and throws NoSuchFileException
            // if "config" is missing, so the folder is created first.
            Files.createDirectories(dir.resolve("config"));
            Files.writeString(dir.resolve("config/seldetra-client.toml"), config);
        }
        // The game-folder argument always comes first and the caller's arguments follow in their
        // given order, e.g. play("", "health=7") passes ["gamedir=<dir>", "health=7"].
        return Start.play(Stream.concat(Stream.of("gamedir=" + dir), Stream.of(args)).toArray(String[]::new));
    }

    /**
     * Draws the frame recorded for the vanilla PLAYER_HEALTH layer; every heart helper below
     * filters this list.
     */
    private static List<Draw> health(Frames.Frame frame) {
        return frame.layer(VanillaGuiLayers.PLAYER_HEALTH).draws();
    }

    /** The frame's heart sprites of this name, e.g. "full" or "container". */
    private static List<Draw> hearts(Frames.Frame frame, String name) {
        // The match is exact on the full sprite id, so "full" never counts "hardcore_full",
        // "absorbing_full" or "poisoned_full"; a test must name each variant it means.
        return health(frame).stream().filter(d -> ("minecraft:hud/heart/" + name).equals(d.what())).toList();
    }

    /** Full hearts drawn settled: at full alpha and scale. */
    private static long settledFull(Frames.Frame frame) {
        // The float comparison is exact, so a heart still easing in, for example at alpha 0.99 or
        // scale 0.98, is not counted as settled.
        return hearts(frame, "full").stream().filter(d -> d.a() == 1.0F && d.sx() == 1.0F).count();
    }

    /** Fills of the health layer (in these colours, RGB; any with null). */
    private static boolean healthFills(Frames.Frame frame, Set<Integer> colours) {
        // The mask drops the top byte before the lookup, so a fill coloured 0x80FF4A00 still
        // matches 0xFF4A00 from the normal flame palette.
        return health(frame).stream().anyMatch(d -> d.kind().equals("fill") && (colours == null || colours.contains(d.color() & 0xFFFFFF)));
    }

    /** Fills (shines, streaks, cracks) in the heart row whose top is y. */
    private static boolean fillsInRow(Frames.Frame frame, int y) {
        // The band is y to y+8 inclusive, one heart row; rows sit 10 px apart, so fillsInRow(f,
        // 191) accepts fills at y 191..199 and none from the row at 201.
        return health(frame).stream().anyMatch(d -> d.kind().equals("fill") && d.y() >= y && d.y() < y + 9);
    }

    /**
     * Counts over every recorded frame, from index 0 through the last.
     */
    private static long frames(Frames.Result result, Predicate<Frames.Frame> test) {
        return frames(result, 0, result.frames().size() - 1, test);
    }

    /** How many of the frames from..to pass the test. */
    private static long frames(Frames.Result result, int from, int to, Predicate<Frames.Frame> test) {
        // subList excludes its end index, hence to + 1; frames(r, 0, 2, t) checks frames 0, 1 and
        // 2. A bound past the last frame throws IndexOutOfBoundsException.
        return result.frames().subList(from, to + 1).stream().filter(test).count();
    }

    @Test
    void heartsReplaceTheHealthLayerInRowsAndHide() throws Exception {
        // Max health 40 gives 20 containers over two rows. Health 31 is 15 full hearts and a half.
        // Absorption 6 adds 3 more slots on a third row.
        Frames.Frame frame = play("", "maxHealth=40", "health=31", "absorption=6", "hardcore=true").last();

        // The vanilla layer is cancelled when the custom hearts take over drawing it.
        assertTrue(frame.layer(VanillaGuiLayers.PLAYER_HEALTH).cancelled());
        List<Draw> containers = hearts(frame, "container_hardcore");
        assertEquals(23, containers.size(), "20 health and 3 absorption slots");
        // The rows stack upward 10 px apart from the start row at 201.
        assertEquals(Set.of(201, 191, 181), containers.stream().map(Draw::y).collect(Collectors.toSet()));
        assertEquals(List.of(122, 201), List.of(containers.get(0).x(), containers.get(0).y()));
        // The half heart is drawn with the full sprite, as the half-heart test below shows, so 15
        // + 1 = 16.
        assertEquals(16, hearts(frame, "hardcore_full").size(), "15 full hearts and the half one, animated");
        assertEquals(List.of(181, 181, 181), hearts(frame, "absorbing_hardcore_full").stream().map(Draw::y).toList());

        // In each hidden case the vanilla layer stays uncancelled and nothing is drawn into it.
        for (String hidden : List.of("hideGui=true", "gamemode=creative", "gamemode=spectator")) {
            Frames.Frame none = play("", hidden).last();
            assertFalse(none.layer(VanillaGuiLayers.PLAYER_HEALTH).cancelled(), hidden);
            assertTrue(health(none).isEmpty(), hidden);
        }
    }

    @Test
    void theHalfHeartIsAFullHeartFading() throws Exception {
        // Health 7 is 3 full hearts and a half. The half is the fourth slot, index 3, at x 122 + 3
        // × 8 = 146.
        Frames.Result result = play("", "health=7", "ticks=10", "frames=all");

        // get(3) throws if a frame has fewer than four "full" sprites, so this line also requires
        // the half slot to use the full sprite in every frame.
        List<Draw> halfSlot = result.frames().stream().map(f -> hearts(f, "full").get(3)).toList();
        assertTrue(halfSlot.stream().allMatch(heart -> heart.x() == 146));
        Set<Float> alphas = halfSlot.stream().map(Draw::a).collect(Collectors.toSet());
        // More than five distinct alphas, with at least one below 0.9, show a gradual fade rather
        // than a single dimmed value.
        assertTrue(alphas.size() > 5 && alphas.stream().anyMatch(a -> a < 0.9F), "alpha changes: " + alphas);
        assertTrue(result.frames().stream().allMatch(f -> hearts(f, "half").isEmpty()));

        // With the replacement off, the vanilla half sprite takes x 146 and only the 3 whole
        // hearts use "full".
        Frames.Frame off = play("[SeldeTra.HeartAnimation]\nreplaceHalfHeart = false\n", "health=7").last();
        assertEquals(146, hearts(off, "half").get(0).x());
        assertEquals(3, hearts(off, "full").size());
    }

    @Test
    void lowHealthPulseAndDangerHeartbeatScaleTheFilledHearts() throws Exception {
        // A heart counts as scaled once its horizontal scale passes 1.05, which sits above any
        // rounding noise.
        Predicate<Frames.Frame> scaled = f -> hearts(f, "full").stream().anyMatch(d -> d.sx() > 1.05F);
        String pulseOff = "[SeldeTra.HealthFeedback]\nlowHealthPulse = false\n";

        assertTrue(frames(play("", "health=3", "ticks=8", "frames=all"), scaled) > 0, "pulse");
        // The pulse is off here, so any scaling must come from the heartbeat triggered by a mob 4
        // blocks away.
        assertTrue(frames(play(pulseOff, "health=3", "mob=4", "ticks=8", "frames=all"), scaled) > 0, "heartbeat");
        assertEquals(0, frames(play(pulseOff, "health=3", "mob=12", "ticks=8", "frames=all"), scaled), "no mob within 10 blocks");
        // With both the pulse and the heartbeat off, no frame scales a heart even with the mob
        // nearby.
        assertEquals(0, frames(play(pulseOff + "dangerHeartbeat = false\n", "health=3", "mob=4", "ticks=8", "frames=all"), scaled));
    }

    @Test
    void damageBlinksTheContainersAndCracksTheHalfHeartOverItsAnimation() throws Exception {
        // Health 5 after the hit: the half heart is the third, at x 138; the crack's white pixel sits at (142, 204).
        Predicate<Frames.Frame> cracked = f -> health(f).stream().anyMatch(d -> d.kind().equals("fill") && d.x() == 142 && d.y() == 204);
        // Blinking means all 10 containers use the blinking sprite in that frame.
        Predicate<Frames.Frame> blinking = f -> hearts(f, "container_blinking").size() == 10;

        // The hit comes at tick 2 and lowers health from 7 to 5; frame 1, just before it, must not
        // blink yet.
        Frames.Result noCrack = play("", "health=7", "2:health=5", "ticks=8", "frames=all");
        assertFalse(blinking.test(noCrack.frames().get(1)));
        assertTrue(frames(noCrack, blinking) > 0, "blink after the hit");
        assertEquals(0, frames(noCrack, cracked), "the crack is off by default");

        String crackOn = "[SeldeTra.HeartAnimation]\nminAlpha = 1.0\n[SeldeTra.HealthFeedback]\ndamageHeartCrack = true\n";
        Frames.Result crack = play(crackOn, "health=7", "2:health=5", "ticks=16", "frames=all");
        assertEquals(1.0F, hearts(crack.last(), "full").get(2).a(), "an opaque half heart");
        assertFalse(cracked.test(crack.frames().get(1)));
        // The crack must show in at least 7 of the 16 frames, not before the hit, and be gone by
        // the last frame.
        assertTrue(frames(crack, cracked) >= 7, "the crack plays over its 11 ticks");
        assertFalse(cracked.test(crack.last()), "and is gone after them");
    }

    @Test
    void absorptionHeartsAppearAndShine() throws Exception {
        // Absorption 8 arrives at tick 2 as 4 hearts on the second row. They sit at y 191 and x
        // 122 to 146 in steps of 8.
        Frames.Result result = play("", "2:absorption=8", "ticks=14", "frames=all");

        // Appearing means drawn both translucent, below alpha 0.9, and shrunk, below scale 0.95.
        Predicate<Frames.Frame> appearing = f -> hearts(f, "absorbing_full").stream().anyMatch(d -> d.a() < 0.9F && d.sx() < 0.95F);
        assertTrue(frames(result, appearing) > 2, "fading in from a smaller scale");
        List<Draw> absorption = hearts(result.last(), "absorbing_full");
        assertEquals(List.of(122, 130, 138, 146), absorption.stream().map(Draw::x).toList());
        assertTrue(absorption.stream().allMatch(d -> d.y() == 191));
        assertTrue(frames(result, f -> fillsInRow(f, 191)) > 0, "solar shine");

        String off = "[SeldeTra.StatusEffects]\nabsorptionAppearAnimation = false\nabsorptionSolarGradient = false\n";
        Frames.Result plain = play(off, "2:absorption=8", "ticks=14", "frames=all");
        assertEquals(0, frames(plain, appearing));
        // With the animation off, frame 2 already holds all 4 absorption hearts.
        assertEquals(4, hearts(plain.frames().get(2), "absorbing_full").size());
        assertEquals(0, frames(plain, f -> fillsInRow(f, 191)));
    }

    @Test
    void fullHealthShinesWhenHealthComesBackToFull() throws Exception {
        String shortShine = "[SeldeTra.HealthFeedback]\nfullHealthShineDuration = 12\n";
        Frames.Result result = play(shortShine, "age=40", "health=18", "2:health=20", "ticks=16", "frames=all");
        // Frame 1 comes before the heal to 20 at tick 2, so the bottom row has no shine fills yet.
        assertFalse(fillsInRow(result.frames().get(1), 201));
        assertTrue(frames(result, f -> fillsInRow(f, 201)) > 3);

        Frames.Result off = play(shortShine + "fullHealthShine = false\n", "age=40", "health=18", "2:health=20", "ticks=16", "frames=all");
        assertEquals(0, frames(off, f -> fillsInRow(f, 201)));
    }

    @Test
    void regenerationWaveBouncesTheHeartsItPasses() throws Exception {
        // The wave runs 2.25 px a tick from x -13, so past the first two hearts within 16 ticks; each lifts as it passes.
        Frames.Result result = play("", "effects=regeneration", "ticks=16", "frames=all");
        // x 138 and beyond means the third heart onward; a y above the row top at 201 means that
        // heart is lifted.
        Predicate<Frames.Frame> laterHeartLifted = f -> hearts(f, "full").stream().anyMatch(d -> d.x() >= 138 && d.y() < 201);
        assertTrue(frames(result, laterHeartLifted) > 0, "a heart past the second lifts as the wave passes");
        assertTrue(frames(result, f -> healthFills(f, null)) > 0, "the streak");

        Frames.Result off = play("[SeldeTra.StatusEffects]\ncustomRegenerationEffect = false\n", "effects=regeneration", "ticks=16", "frames=all");
        assertEquals(0, frames(off, f -> healthFills(f, null)));
    }

    @Test
    void poisonBubblesAndEffectSprites() throws Exception {
        // The first bubble group starts 72 to 144 ticks after poisoning.
        Predicate<Frames.Frame> bubbles = f -> health(f).stream().anyMatch(d -> d.what() != null && d.what().contains("poison_bubbles"));
        // Health 15 gives 7 full poisoned hearts and the half drawn with the full sprite. The 150
        // ticks cover the whole 72–144 window for the first bubbles.
        Frames.Result poisoned = play("", "effects=poison", "health=15", "ticks=150", "frames=all");
        assertEquals(8, hearts(poisoned.last(), "poisoned_full").size(), "7 full and the animated half");
        assertTrue(frames(poisoned, bubbles) > 0);

        Frames.Result noBubbles = play("[SeldeTra.StatusEffects]\npoisonBubbles = false\n",
                "effects=poison", "health=15", "149:effects=wither,poison", "ticks=150", "frames=all");
        assertEquals(0, frames(noBubbles, bubbles));
        // The effects switch to wither and poison at tick 149, and the last frame must use only
        // the withered sprite.
        assertEquals(8, hearts(noBubbles.last(), "withered_full").size(), "wither wins over poison");
    }

    @Test
    void frozenHeartsGraduallyOrOnlyWhenFullyFrozen() throws Exception {
        // Frame 0 is half frozen and frame 1 fully frozen; "frames=0-1" records just those two.
        String[] freezing = {"frozen=50%", "1:frozen=100%", "frames=0-1"};
        Frames.Result gradual = play("", freezing);
        // In gradual mode every frozen heart carries alpha 0.5, matching the 50% freeze.
        assertEquals(Set.of(0.5F), hearts(gradual.frames().get(0), "frozen_full").stream().map(Draw::a).collect(Collectors.toSet()));
        assertEquals(10, hearts(gradual.frames().get(1), "frozen_full").stream().filter(d -> d.a() == 1.0F).count());

        Frames.Result notGradual = play("[SeldeTra.StatusEffects]\nfrozenHeartGradual = false\n", freezing);
        // Without gradual mode, no frozen sprite appears until the freeze reaches 100%.
        assertTrue(hearts(notGradual.frames().get(0), "frozen_full").isEmpty());
        assertEquals(10, hearts(notGradual.frames().get(1), "frozen_full").size());
    }

    @Test
    void fireHeartsBurnOnEachHeartKindUnlessItsOptionIsOff() throws Exception {
        // Each per-kind switch is turned off while the master fireHearts switch stays on, so the
        // plain health hearts can still burn.
        String kindsOff = "[SeldeTra.FireHearts]\nfireHeartOnPoison = false\nfireHeartOnWither = false\nfireHeartOnRegeneration = false\n"
                + "fireHeartOnFrozen = false\nfireHeartOnAbsorption = false\n";
        // The union of all six palettes, so each "off" check fails on a flame of any colour.
        Set<Integer> anyFlame = FLAMES.values().stream().flatMap(Set::stream).collect(Collectors.toSet());
        Map<String, String> kinds = Map.of("poison", "effects=poison", "wither", "effects=wither",
                "regeneration", "effects=regeneration", "frozen", "frozen=100%");
        for (Map.Entry<String, String> kind : kinds.entrySet()) {
            // The map keys in kinds double as keys into FLAMES, so each kind is checked against
            // its own palette.
            assertTrue(healthFills(play("", "fire=true", kind.getValue()).last(), FLAMES.get(kind.getKey())), kind.getKey());
            assertFalse(healthFills(play(kindsOff, "fire=true", kind.getValue()).last(), anyFlame), kind.getKey() + " off");
        }

        // Absorption 4 adds 2 absorption hearts; both the normal and the absorption palettes must
        // burn.
        Frames.Frame absorption = play("", "fire=true", "absorption=4").last();
        assertTrue(healthFills(absorption, FLAMES.get("normal")) && healthFills(absorption, FLAMES.get("absorption")));
        Frames.Frame absorptionOff = play(kindsOff, "fire=true", "absorption=4").last();
        assertTrue(healthFills(absorptionOff, FLAMES.get("normal")), "the health hearts still burn");
        assertFalse(healthFills(absorptionOff, FLAMES.get("absorption")));

        // The master switch off removes flames of every palette.
        assertFalse(healthFills(play("[SeldeTra.FireHearts]\nfireHearts = false\n", "fire=true").last(), anyFlame));
    }

    @Test
    void underwaterFillAndRainDrops() throws Exception {
        // Frame 0 must show no fill because the water glides in; the last frame must show it.
        Frames.Result underwater = play("", "underwater=true", "air=150", "ticks=20", "frames=all");
        assertFalse(healthFills(underwater.frames().get(0), null), "the water glides in");
        assertTrue(healthFills(underwater.last(), null));
        String fillOff = "[SeldeTra.EnvironmentEffects]\nunderwaterHeartFill = false\n";
        assertEquals(0, frames(play(fillOff, "underwater=true", "air=150", "ticks=20", "frames=all"), f -> healthFills(f, null)));

        // The first drop falls 32 to 48 ticks after the rain starts with the shortest interval.
        String rain = "[SeldeTra.EnvironmentEffects]\nrainHeartDropsInterval = 40\n";
        // The water-drop colours; only rain may draw them, and no drop may show with
        // rainHeartDrops off.
        Set<Integer> drop = Set.of(0xD9F7FF, 0x63BCEB, 0xBDEEFF, 0x3E9ED8, 0x74C9EF);
        assertTrue(frames(play(rain, "rain=true", "ticks=60", "frames=all"), f -> healthFills(f, drop)) > 3);
        assertEquals(0, frames(play(rain + "rainHeartDrops = false\n", "rain=true", "ticks=60", "frames=all"), f -> healthFills(f, drop)));

        // With the animation clock behind game time (short ticks), drops must still age from their start.
        assertTrue(frames(play(rain, "rain=true", "ticks=60", "tickms=10", "frames=all"), f -> healthFills(f, drop)) > 3);
    }

    @Test
    void totemRebuildAfterTheTotemSoundWithATotemHeldAndLowHealth() throws Exception {
        String[] held = Stream.concat(Stream.of("totem=main"), Stream.of(TOTEM_POP)).toArray(String[]::new);
        Frames.Result popped = play("", held);
        // Frames 0 to 2 come before the sound at tick 3, so no golden particle may show there.
        assertEquals(0, frames(popped, 0, 2, f -> healthFills(f, TOTEM)), "before the sound");
        assertTrue(frames(popped, f -> healthFills(f, TOTEM)) >= 6, "golden particles gather into the hearts");

        assertEquals(0, frames(play("", TOTEM_POP), f -> healthFills(f, TOTEM)), "no totem held");
        String off = "[SeldeTra.HealthFeedback]\ntotemHeartRebuild = false\n";
        assertEquals(0, frames(play(off, held), f -> healthFills(f, TOTEM)));
    }

    @Test
    void respawnRevealAndGameModeTransition() throws Exception {
        Predicate<Frames.Frame> revealing = f -> hearts(f, "full").stream().anyMatch(d -> d.sx() < 0.95F && d.a() < 0.9F);
        // Death comes at tick 3 and respawn at 6. Frame 5 must hold no hearts, and frame 8 must be
        // mid-reveal.
        Frames.Result respawn = play("", "3:death", "6:respawn", "ticks=10", "frames=all");
        assertTrue(hearts(respawn.frames().get(5), "full").isEmpty(), "dead");
        assertTrue(revealing.test(respawn.frames().get(8)), "hearts grow and fade in after respawn");
        Frames.Result noReveal = play("[SeldeTra.HealthFeedback]\nrespawnHeartReveal = false\n", "3:death", "6:respawn", "ticks=10", "frames=all");
        // With the reveal off, frame 6 already shows all 10 hearts settled.
        assertEquals(10, settledFull(noReveal.frames().get(6)));

        // Creative starts at tick 3 and survival returns at tick 10.
        Frames.Result mode = play("", "3:gamemode=creative", "10:gamemode=survival", "ticks=16", "frames=all");
        // Dissolving needs all 10 hearts still drawn while the first fades below alpha 0.95, so an
        // empty frame does not count.
        Predicate<Frames.Frame> dissolving = f -> hearts(f, "full").size() == 10 && hearts(f, "full").get(0).a() < 0.95F;
        assertTrue(frames(mode, 4, 7, dissolving) >= 2, "the hearts dissolve in creative");
        assertTrue(health(mode.frames().get(9)).isEmpty());
        assertTrue(frames(mode, 11, 15, revealing) >= 2, "and come back in survival");
        Frames.Result instant = play("[SeldeTra.HealthFeedback]\ngameModeHeartTransition = false\n",
                "3:gamemode=creative", "10:gamemode=survival", "ticks=12", "frames=all");
        // With the transition off, frame 3 is already empty and frame 10 is fully settled.
        assertTrue(health(instant.frames().get(3)).isEmpty());
        assertEquals(10, settledFull(instant.frames().get(10)));
    }

    @Test
    void xpWaveSweepsTheBarAfterALevelUpAtTheInterval() throws Exception {
        // Any draw at all on the experience-bar layer counts as the wave.
        Predicate<Frames.Frame> wave = f -> !f.layer(VanillaGuiLayers.EXPERIENCE_BAR).draws().isEmpty();
        // The level goes from 4 to 5 at tick 3, so frames 0 to 3 must be free of the wave.
        Frames.Result level5 = play("", "age=40", "level=4", "3:level=5", "ticks=20", "frames=all");
        assertEquals(0, frames(level5, 0, 3, wave));
        assertTrue(frames(level5, wave) >= 8);
        // y 211 to 215 covers the 5 pixel rows of the bar.
        assertTrue(level5.last().layer(VanillaGuiLayers.EXPERIENCE_BAR).draws().stream().allMatch(d -> d.y() >= 211 && d.y() < 216), "on the 182x5 bar");

        assertEquals(0, frames(play("", "age=40", "level=5", "3:level=6", "ticks=20", "frames=all"), wave), "6 is no multiple of 5");
        String off = "[SeldeTra.ExperienceEffects]\nxpLevelWave = false\n";
        assertEquals(0, frames(play(off, "age=40", "level=4", "3:level=5", "ticks=20", "frames=all"), wave));
    }

    @Test
    void fullArmourShineAndTheArmourRowAboveAllHeartRows() throws Exception {
        Predicate<Frames.Frame> shine = f -> !f.layer(VanillaGuiLayers.ARMOR_LEVEL).draws().isEmpty();
        // The fourth armour piece arrives at tick 3. The shine must stay off through frame 7 and
        // show in more than 5 frames afterwards.
        Frames.Result fourth = play("", "armor=3", "3:armor=4", "ticks=30", "frames=all");
        assertEquals(0, frames(fourth, 0, 7, shine), "4 ticks after the fourth piece");
        assertTrue(frames(fourth, shine) > 5);
        assertEquals(0, frames(play("[SeldeTra.ArmorEffects]\nfullArmorShine = false\n", "armor=3", "3:armor=4", "ticks=30", "frames=all"), shine));

        // 20 health and 10 absorption hearts: three rows from y 201 up, the armour row above them.
        Frames.Frame threeRows = play("", "armor=4", "maxHealth=40", "absorption=20").last();
        // game() here returns a text description of the armour row's position. Two health rows sit
        // at 201 and 191, the 10 absorption hearts at 181, and the armour row at 171.
        assertEquals("the armour row at y 171", threeRows.layer(VanillaGuiLayers.ARMOR_LEVEL).game());
        // With one health row the armour row starts at 191. The 2 absorption hearts added at tick
        // 3 open a new row, moving the armour to 181.
        Frames.Result shift = play("", "armor=4", "3:absorption=4", "ticks=10", "frames=all");
        List<String> rows = shift.frames().stream().map(f -> f.layer(VanillaGuiLayers.ARMOR_LEVEL).game()).distinct().toList();
        // More than two distinct positions show intermediate values, so the row slides instead of
        // jumping.
        assertTrue(rows.size() > 2 && rows.get(0).endsWith("y 191") && rows.get(rows.size() - 1).endsWith("y 181"), "slides: " + rows);
        Frames.Result jump = play("[SeldeTra.ArmorEffects]\narmorShiftAnimation = false\n", "armor=4", "3:absorption=4", "ticks=5", "frames=all");
        // With the animation off, only the two end positions ever appear.
        assertEquals(List.of("the armour row at y 191", "the armour row at y 181"),
                jump.frames().stream().map(f -> f.layer(VanillaGuiLayers.ARMOR_LEVEL).game()).distinct().toList());
    }

    @Test
    void comboGlowAfterKillsOrHitsWithoutBeingHurt() throws Exception {
        // A one-second fade and a two-hit threshold keep the combo checks within a short run.
        String quick = "[SeldeTra.HealthFeedback]\nnoDamageComboFadeDuration = 1.0\nnoDamageComboHits = 2\n";
        // The server's kill count reaches the client's stats only when the mod asks for them (once a second).
        Frames.Result kills = play(quick, "3:kills=5", "30:health=-2", "ticks=33", "frames=all");
        // Frame 2 comes before the kills at tick 3; frame 28 glows and the last frame, after the
        // hurt at tick 30, does not.
        assertFalse(healthFills(kills.frames().get(2), null));
        assertTrue(healthFills(kills.frames().get(28), null), "glowing after 5 kills");
        assertFalse(healthFills(kills.last(), null), "gone after being hurt");
        // Kills from before joining, and kills the stats had not brought yet when the player was hurt, never count.
        assertEquals(0, frames(play(quick, "kills=5", "3:kills=+5", "5:health=-2", "ticks=30", "frames=all"), f -> healthFills(f, null)));

        // Two attacks reach noDamageComboHits = 2, so the glow shows without any kills.
        assertTrue(healthFills(play(quick, "3:attack", "4:attack", "ticks=8").last(), null), "glowing after 2 hits");
        assertEquals(0, frames(play(quick + "noDamageComboGlow = false\n", "3:kills=5", "ticks=30", "frames=all"), f -> healthFills(f, null)));
    }

    @Test
    void stateIsClearedOnLevelUnloadAndLogout() throws Exception {
        // The unload at tick 28 must end the glow that shows in frame 27 within that same frame.
        Frames.Result unload = play("", "3:kills=5", "28:unload", "ticks=30", "frames=all");
        assertTrue(healthFills(unload.frames().get(27), null), "glowing");
        assertFalse(healthFills(unload.frames().get(28), null), "the glow stops at once, no fade");

        // Died, logged out and joined again: the new session's hearts show at once, no respawn reveal.
        Frames.Result logout = play("", "3:death", "6:logout", "8:join", "ticks=10", "frames=all");
        // Right after the logout, frame 6 records no layer at all.
        assertTrue(logout.frames().get(6).layers().isEmpty());
        // After the join at tick 8, the hearts are already settled even though the player died
        // before logging out.
        assertEquals(10, settledFull(logout.frames().get(8)));
    }
}
