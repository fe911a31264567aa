package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.client.gui.GuiGraphics.Draw;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Overflowing Bars, and Hot Bath on its layers, with Overflowing Bars loaded in every run: the mod reads whether it is
 * loaded once per game, so these runs have a JVM of their own (a test class each, see pom.xml).
 */
class CompatOverflowingBarsTest {
    @TempDir
    Path gameDir;

    private List<Draw> health(String... args) throws Exception {
        String[] all = new String[args.length + 2];
        all[0] = "gamedir=" + gameDir;
        all[1] = "mods=overflowingbars,hotbath";
        System.arraycopy(args, 0, all, 2, args.length);
        return Start.play(all).last().layer(VanillaGuiLayers.PLAYER_HEALTH).draws();
    }

    @Test
    void healthAboveTwentyIsLayeredInOneRowWithRowCounts() throws Exception {
        List<Draw> draws = health("maxHealth=60", "health=45", "absorption=30");

        List<Draw> containers = draws.stream().filter(d -> "minecraft:hud/heart/container".equals(d.what())).toList();
        assertEquals(20, containers.size(), "10 health slots, 10 absorption slots");
        assertEquals(Set.of(201, 191), containers.stream().map(Draw::y).collect(Collectors.toSet()));
        // 45 points: 5 in the top layer (slots 0-2, its colour), the full layer below; 30 absorption by its 20 capacity.
        List<Draw> layered = draws.stream().filter(d -> "overflowingbars:textures/gui/icons.png".equals(d.what())).toList();
        assertEquals(List.of(122, 130, 138), layered.stream().filter(d -> d.y() == 201).map(Draw::x).toList());
        assertEquals(5, layered.stream().filter(d -> d.y() == 191).count());
        assertEquals(5, draws.stream().filter(d -> "minecraft:hud/heart/absorbing_full".equals(d.what())).count());
        List<Draw> counts = draws.stream().filter(d -> d.kind().equals("drawString")).toList();
        assertEquals(List.of("3x", "2x"), counts.stream().map(Draw::what).toList());
        assertTrue(counts.stream().allMatch(d -> d.x() + d.w() == 120), "ending at the rows' left edge - 2");
    }

    @Test
    void hotBathDirtSkipsTheTopLayersHalfHeart() throws Exception {
        List<Draw> dirt = health("hotbath.dirtiness=1", "maxHealth=40", "health=25", "ticks=12").stream()
                .filter(d -> "seldetra:textures/gui/hotbath_dirty_overlay.png".equals(d.what())).toList();

        // Fully dirty: every filled heart but the half one, slot 2 at 25 health (5 points in the top layer).
        assertEquals(Set.of(122, 130, 146, 154, 162, 170, 178, 186, 194), dirt.stream().map(Draw::x).collect(Collectors.toSet()));
        assertEquals(9, dirt.size());
    }

    @Test
    void theAbsorptionHeartBelowAnAppearingOverflowHeartStaysOpaque() throws Exception {
        List<Draw> underlying = health("absorption=20", "2:absorption=30", "ticks=4").stream()
                .filter(d -> "minecraft:hud/heart/absorbing_full".equals(d.what()) && d.x() == 122).toList();

        assertEquals(1, underlying.size());
        assertEquals(1.0f, underlying.get(0).a(), 0.001f, "the slot must not look empty while the overflow heart appears");
    }
}
