package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.client.gui.GuiGraphics.Draw;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 3, jobs 1-9, each run through the start as a user runs it. Hearts start at (122, 201) on the 427x240 GUI. */
class HudJobsTest {
    @TempDir
    Path gameDirs;

    /** Runs the start in a fresh game folder whose config file holds {@code config} (TOML; empty for defaults). */
    private Frames.Result play(String config, String... args) throws Exception {
        Path dir = Files.createTempDirectory(gameDirs, "run");
        if (!config.isEmpty()) {
            Files.createDirectories(dir.resolve("config"));
            Files.writeString(dir.resolve("config/seldetra-client.toml"), config);
        }
        return Start.play(Stream.concat(Stream.of("gamedir=" + dir), Stream.of(args)).toArray(String[]::new));
    }

    private static List<Draw> health(Frames.Frame frame) {
        return frame.layer(VanillaGuiLayers.PLAYER_HEALTH).draws();
    }

    /** The frame's 9x9 heart sprites of this name, e.g. "full" or "container". */
    private static List<Draw> hearts(Frames.Frame frame, String name) {
        return health(frame).stream().filter(d -> ("minecraft:hud/heart/" + name).equals(d.what()) && d.w() == 9).toList();
    }

    private static long frames(Frames.Result result, Predicate<Frames.Frame> test) {
        return result.frames().stream().filter(test).count();
    }

    /** Fills (shines, streaks, cracks) in the heart row whose top is y, or in any row for y -1. */
    private static boolean fillsInRow(Frames.Frame frame, int y) {
        return health(frame).stream().anyMatch(d -> d.kind().equals("fill") && (y < 0 || d.y() >= y && d.y() < y + 9));
    }

    @Test
    void job1HeartsReplaceTheHealthLayerInRowsAndHide() throws Exception {
        Frames.Frame frame = play("", "maxHealth=40", "health=31", "absorption=6", "hardcore=true").last();

        assertTrue(frame.layer(VanillaGuiLayers.PLAYER_HEALTH).cancelled());
        List<Draw> containers = hearts(frame, "container_hardcore");
        assertEquals(23, containers.size(), "20 health and 3 absorption slots");
        assertEquals(Set.of(201, 191, 181), containers.stream().map(Draw::y).collect(Collectors.toSet()));
        assertEquals(List.of(122, 201), List.of(containers.get(0).x(), containers.get(0).y()));
        assertEquals(16, hearts(frame, "hardcore_full").size(), "15 full hearts and the half one, animated");
        assertEquals(List.of(181, 181, 181), hearts(frame, "absorbing_hardcore_full").stream().map(Draw::y).toList());

        for (String hidden : List.of("hideGui=true", "gamemode=creative", "gamemode=spectator")) {
            Frames.Frame none = play("", hidden).last();
            assertFalse(none.layer(VanillaGuiLayers.PLAYER_HEALTH).cancelled(), hidden);
            assertTrue(health(none).isEmpty(), hidden);
        }
    }

    @Test
    void job2TheHalfHeartIsAFullHeartFading() throws Exception {
        Frames.Result result = play("", "health=7", "ticks=10", "frames=all");

        List<Draw> halfSlot = result.frames().stream().map(f -> hearts(f, "full").get(3)).toList();
        assertTrue(halfSlot.stream().allMatch(heart -> heart.x() == 146));
        Set<Float> alphas = halfSlot.stream().map(Draw::a).collect(Collectors.toSet());
        assertTrue(alphas.size() > 5 && alphas.stream().anyMatch(a -> a < 0.9F), "alpha changes: " + alphas);
        assertTrue(result.frames().stream().allMatch(f -> hearts(f, "half").isEmpty()));

        Frames.Frame off = play("[SeldeTra.HeartAnimation]\nreplaceHalfHeart = false\n", "health=7").last();
        assertEquals(146, hearts(off, "half").get(0).x());
        assertEquals(3, hearts(off, "full").size());
    }

    @Test
    void job3LowHealthPulseAndDangerHeartbeatScaleTheFilledHearts() throws Exception {
        Predicate<Frames.Frame> scaled = f -> hearts(f, "full").stream().anyMatch(d -> d.sx() > 1.05F);
        String pulseOff = "[SeldeTra.HealthFeedback]\nlowHealthPulse = false\n";

        assertTrue(frames(play("", "health=3", "ticks=8", "frames=all"), scaled) > 0, "pulse");
        assertTrue(frames(play(pulseOff, "health=3", "mob=4", "ticks=8", "frames=all"), scaled) > 0, "heartbeat");
        assertEquals(0, frames(play(pulseOff, "health=3", "mob=12", "ticks=8", "frames=all"), scaled), "no mob within 10 blocks");
        assertEquals(0, frames(play(pulseOff + "dangerHeartbeat = false\n", "health=3", "mob=4", "ticks=8", "frames=all"), scaled));
    }

    @Test
    void job4DamageBlinksTheContainersAndCracksTheHalfHeartOverItsAnimation() throws Exception {
        // Health 5 after the hit: the half heart is the third, at x 138; the crack's white pixel sits at (142, 204).
        Predicate<Frames.Frame> cracked = f -> health(f).stream().anyMatch(d -> d.kind().equals("fill") && d.x() == 142 && d.y() == 204);
        Predicate<Frames.Frame> blinking = f -> hearts(f, "container_blinking").size() == 10;

        Frames.Result noCrack = play("", "health=7", "2:health=5", "ticks=8", "frames=all");
        assertFalse(blinking.test(noCrack.frames().get(1)));
        assertTrue(frames(noCrack, blinking) > 0, "blink after the hit");
        assertEquals(0, frames(noCrack, cracked), "the crack is off by default");

        String crackOn = "[SeldeTra.HeartAnimation]\nminAlpha = 1.0\n[SeldeTra.HealthFeedback]\ndamageHeartCrack = true\n";
        Frames.Result crack = play(crackOn, "health=7", "2:health=5", "ticks=16", "frames=all");
        assertEquals(1.0F, hearts(crack.last(), "full").get(2).a(), "an opaque half heart");
        assertFalse(cracked.test(crack.frames().get(1)));
        assertTrue(frames(crack, cracked) >= 7, "the crack plays over its 11 ticks");
        assertFalse(cracked.test(crack.last()), "and is gone after them");
    }

    @Test
    void job5AbsorptionHeartsAppearAndShine() throws Exception {
        Frames.Result result = play("", "2:absorption=8", "ticks=14", "frames=all");

        Predicate<Frames.Frame> appearing = f -> hearts(f, "absorbing_full").stream().anyMatch(d -> d.a() < 0.9F && d.sx() < 0.95F);
        assertTrue(frames(result, appearing) > 2, "fading in from a smaller scale");
        List<Draw> absorption = hearts(result.last(), "absorbing_full");
        assertEquals(List.of(122, 130, 138, 146), absorption.stream().map(Draw::x).toList());
        assertTrue(absorption.stream().allMatch(d -> d.y() == 191));
        assertTrue(frames(result, f -> fillsInRow(f, 191)) > 0, "solar shine");

        String off = "[SeldeTra.StatusEffects]\nabsorptionAppearAnimation = false\nabsorptionSolarGradient = false\n";
        Frames.Result plain = play(off, "2:absorption=8", "ticks=14", "frames=all");
        assertEquals(0, frames(plain, appearing));
        assertEquals(4, hearts(plain.frames().get(2), "absorbing_full").size());
        assertEquals(0, frames(plain, f -> fillsInRow(f, 191)));
    }

    @Test
    void job6FullHealthShinesWhenHealthComesBackToFull() throws Exception {
        String shortShine = "[SeldeTra.HealthFeedback]\nfullHealthShineDuration = 12\n";
        Frames.Result result = play(shortShine, "age=40", "health=18", "2:health=20", "ticks=16", "frames=all");
        assertFalse(fillsInRow(result.frames().get(1), 201));
        assertTrue(frames(result, f -> fillsInRow(f, 201)) > 3);

        Frames.Result off = play(shortShine + "fullHealthShine = false\n", "age=40", "health=18", "2:health=20", "ticks=16", "frames=all");
        assertEquals(0, frames(off, f -> fillsInRow(f, 201)));
    }

    @Test
    void job7RegenerationWaveBouncesTheHeartsItPasses() throws Exception {
        // The wave runs 2.25 px a tick from x -13, so past the first two hearts within 16 ticks; each lifts as it passes.
        Frames.Result result = play("", "effects=regeneration", "ticks=16", "frames=all");
        Predicate<Frames.Frame> laterHeartLifted = f -> hearts(f, "full").stream().anyMatch(d -> d.x() >= 138 && d.y() < 201);
        assertTrue(frames(result, laterHeartLifted) > 0, "a heart past the second lifts as the wave passes");
        assertTrue(frames(result, f -> fillsInRow(f, -1)) > 0, "the streak");

        Frames.Result off = play("[SeldeTra.StatusEffects]\ncustomRegenerationEffect = false\n", "effects=regeneration", "ticks=16", "frames=all");
        assertEquals(0, frames(off, f -> fillsInRow(f, -1)));
    }

    @Test
    void job8PoisonBubblesAndEffectSprites() throws Exception {
        // The first bubble group starts 72 to 144 ticks after poisoning.
        Predicate<Frames.Frame> bubbles = f -> health(f).stream().anyMatch(d -> d.what() != null && d.what().contains("poison_bubbles"));
        Frames.Result poisoned = play("", "effects=poison", "health=15", "ticks=150", "frames=all");
        assertEquals(8, hearts(poisoned.last(), "poisoned_full").size(), "7 full and the animated half");
        assertTrue(frames(poisoned, bubbles) > 0);

        Frames.Result noBubbles = play("[SeldeTra.StatusEffects]\npoisonBubbles = false\n",
                "effects=poison", "health=15", "149:effects=wither,poison", "ticks=150", "frames=all");
        assertEquals(0, frames(noBubbles, bubbles));
        assertEquals(8, hearts(noBubbles.last(), "withered_full").size(), "wither wins over poison");
    }

    @Test
    void job9FrozenHeartsGraduallyOrOnlyWhenFullyFrozen() throws Exception {
        String[] freezing = {"frozen=50%", "1:frozen=100%", "frames=0-1"};
        Frames.Result gradual = play("", freezing);
        assertEquals(Set.of(0.5F), hearts(gradual.frames().get(0), "frozen_full").stream().map(Draw::a).collect(Collectors.toSet()));
        assertEquals(10, hearts(gradual.frames().get(1), "frozen_full").stream().filter(d -> d.a() == 1.0F).count());

        Frames.Result notGradual = play("[SeldeTra.StatusEffects]\nfrozenHeartGradual = false\n", freezing);
        assertTrue(hearts(notGradual.frames().get(0), "frozen_full").isEmpty());
        assertEquals(10, hearts(notGradual.frames().get(1), "frozen_full").size());
    }
}
