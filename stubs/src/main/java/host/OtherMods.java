// The start's other mods (host): reports the mods given as loaded, sets their stand-ins' state, names their GUI layers.
package host;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

final class OtherMods {
    /**
     * A stand-in mod: the class whose public static fields hold its state (set by {@code <modid>.<field>=value}),
     * its GUI layers, and a hook the start runs once after loading, as the mod's constructor would (or null).
     */
    private record Mod(Class<?> state, List<Layer> layers, Consumer<IEventBus> init) {
    }

    /** A mod's GUI layer, posted right after the vanilla layer {@code after}. */
    private record Layer(ResourceLocation after, ResourceLocation id) {
    }

    private static final Map<String, Mod> MODS = new LinkedHashMap<>();

    static {
        MODS.put("appleskin", new Mod(squeek.appleskin.ModConfig.class, List.of(layer(VanillaGuiLayers.PLAYER_HEALTH, "appleskin:health_restored")), squeek.appleskin.client.HUDOverlayHandler::register));
        MODS.put("overflowingbars", new Mod(fuzs.overflowingbars.client.gui.RowCountRenderer.class, List.of(), null));
        MODS.put("partialhearts", new Mod(net.dialingspoon.partialhearts.PatternManager.class, List.of(), net.dialingspoon.partialhearts.PatternManager::register));
        MODS.put("goety", new Mod(goety.GoetyEffects.class, List.of(), goety.GoetyEffects::register));
        MODS.put("stamina", new Mod(insane96mcp.stamina.feature.StaminaHandler.class, List.of(layer(VanillaGuiLayers.PLAYER_HEALTH, "stamina:stamina_overlay")), insane96mcp.stamina.client.StaminaOverlayLayer::register));
        MODS.put("hotbath", new Mod(hotbath.HotBath.class, List.of(), hotbath.HotBath::register));
        MODS.put("fancyhealthbar", new Mod(dev.efekos.fancyhealthbar.client.FancyHealthBarGui.class, List.of(), bus -> Minecraft.getInstance().gui = new dev.efekos.fancyhealthbar.client.FancyHealthBarGui()));
        MODS.put("bedrock_hotbar", new Mod(io.github.bizcub.bedrockHotbar.Main.class, List.of(), null));
        MODS.put("controllable", new Mod(com.mrcrayfish.controllable.Config.class, List.of(), com.mrcrayfish.controllable.Controllable::register));
        MODS.put("hudless", new Mod(me.zipestudio.hudless.config.LeafyConfig.class, List.of(), me.zipestudio.hudless.backend.HudAnimationHandler::register));
        MODS.put("gnetum", new Mod(me.decce.gnetum.Gnetum.class, List.of(), me.decce.gnetum.Gnetum::register));
        MODS.put("cold_sweat", new Mod(com.momosoftworks.coldsweat.api.util.Temperature.class, List.of(), null));
        MODS.put("coldsweat", new Mod(com.momosoftworks.coldsweat.api.util.Temperature.class, List.of(), null));
        MODS.put("legendarysurvivaloverhaul", new Mod(sfiomn.legendarysurvivaloverhaul.common.attachments.TemperatureAttachment.class, List.of(), sfiomn.legendarysurvivaloverhaul.common.attachments.TemperatureAttachment::register));
        MODS.put("autohud", new Mod(mod.crend.autohud.component.Components.class, List.of(), mod.crend.autohud.render.AutoHudRenderer::register));
    }

    /** Every state field's first value, restored on each load so runs in one JVM start alike. */
    private static final Map<Field, Object> DEFAULTS = new HashMap<>();
    /** The registered mods among those loaded. */
    private static final List<Mod> loaded = new ArrayList<>();

    static {
        for (Mod mod : MODS.values()) {
            for (Field field : stateFields(mod.state())) {
                DEFAULTS.put(field, Start.staticValue(field));
            }
        }
    }

    private static Layer layer(ResourceLocation after, String id) {
        String[] parts = id.split(":", 2);
        return new Layer(after, ResourceLocation.fromNamespaceAndPath(parts[0], parts[1]));
    }

    /** {@code mods=id,id@version,...}: resets every stand-in's state and adds the mods to the ModList (version 1.0.0 unless given). */
    static void load(String mods) throws IllegalAccessException {
        for (Map.Entry<Field, Object> entry : DEFAULTS.entrySet()) {
            entry.getKey().set(null, entry.getValue());
        }
        loaded.clear();
        for (String mod : mods.split(",")) {
            if (!mod.isBlank()) {
                String[] idAndVersion = mod.trim().split("@", 2);
                ModList.get().add(new ModContainer(idAndVersion[0], idAndVersion.length > 1 ? idAndVersion[1] : "1.0.0"));
                if (MODS.containsKey(idAndVersion[0])) {
                    loaded.add(MODS.get(idAndVersion[0]));
                }
            }
        }
    }

    /** Runs the init hooks of the loaded mods. */
    static void init(IEventBus bus) {
        loaded.stream().filter(mod -> mod.init() != null).forEach(mod -> mod.init().accept(bus));
    }

    /** The loaded mods' layers posted after this vanilla layer. */
    static List<ResourceLocation> layersAfter(ResourceLocation vanilla) {
        return loaded.stream().flatMap(mod -> mod.layers().stream()).filter(layer -> layer.after().equals(vanilla)).map(Layer::id).toList();
    }

    /** {@code <modid>.<field>=value}: sets that public static field of the mod's state class. */
    static void set(String key, String value) {
        String modId = key.substring(0, key.indexOf('.'));
        String name = key.substring(key.indexOf('.') + 1);
        Mod mod = MODS.get(modId);
        if (mod == null) {
            throw new IllegalArgumentException(key + ": no stand-in for mod " + modId + " (known: " + MODS.keySet() + ")");
        }
        Field field = stateFields(mod.state()).stream().filter(f -> f.getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(key + ": " + mod.state().getName() + " has no public static field " + name));
        Class<?> type = field.getType();
        try {
            field.set(null, type == boolean.class ? parseBoolean(key, value)
                    : type == int.class ? Integer.parseInt(value)
                    : type == float.class ? Float.parseFloat(value)
                    : type == double.class ? Double.parseDouble(value)
                    : value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean parseBoolean(String key, String value) {
        if (!value.equals("true") && !value.equals("false")) {
            throw new IllegalArgumentException(key + "=" + value + ": expected true or false");
        }
        return value.equals("true");
    }

    private static List<Field> stateFields(Class<?> state) {
        return Arrays.stream(state.getFields()).filter(f -> Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())).toList();
    }
}
