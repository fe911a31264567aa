/*
 * Loads the mod through Start into a fresh temporary run directory and checks what the container
 * ends up with: the mod instance, its first config bound to Config.SPEC as a client config, the
 * config-screen extension, the event subscriber classes, and the line Start.describe writes about
 * the config.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seldetra.SeldeTra;
import com.seldetra.config.Config;
import java.nio.file.Path;
import java.util.List;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartLoadTest {
    @Test
    void loadsTheModAsNeoForgeDoes(@TempDir Path runDir) throws Exception {
        Start.Loaded loaded = Start.load(runDir);

        assertInstanceOf(SeldeTra.class, loaded.mod());
        ModConfig config = loaded.container().getConfigs().get(0);
        assertEquals(ModConfig.Type.CLIENT, config.getType());
        assertSame(Config.SPEC, config.getSpec());
        // The temporary directory has no seldetra-client.toml, so this reads the spec's default,
        // which must be true.
        assertTrue(Config.REPLACE_HALF_HEART.get(), "loaded with its default");
        assertTrue(loaded.container().getCustomExtension(IConfigScreenFactory.class).isPresent());
        // The list is compared in order, so a change in the order Start reports subscribers in
        // fails this even when the set of classes is the same.
        assertEquals(List.of(
                        "com.seldetra.client.hud.HeartHud",
                        "com.seldetra.client.hud.HeartHudLifecycle",
                        "com.seldetra.client.render.ArmorShineRenderer",
                        "com.seldetra.client.render.NoDamageComboGlow",
                        "com.seldetra.client.render.TotemHeartRebuildRenderer",
                        "com.seldetra.compat.InsaneStaminaCompat"),
                loaded.subscribers().stream().map(Class::getName).toList());
        // Because no file exists yet, describe must say defaults were loaded and name the absolute
        // path of the missing file under the run directory's config folder.
        assertTrue(Start.describe(loaded).contains(
                "Registered CLIENT config com.seldetra.config.Config, loaded defaults (no "
                        + runDir.resolve("config/seldetra-client.toml").toAbsolutePath() + ")"));
    }
}
