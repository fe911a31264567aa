// The start's world (host): the player and level the command line describes, their changes, and the game's own tick.
package host;

import java.util.Locale;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.stats.Stats;
import net.minecraft.stats.StatsCounter;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

final class World {
    private static final EquipmentSlot[] ARMOR_SLOTS = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};

    /** A hostile mob: a Mob that is an Enemy and, by vanilla's rules, can attack the player. */
    private static final class Hostile extends Mob implements Enemy {
        Hostile() {
            super(0.6F, 1.95F);
        }
    }

    private final Minecraft mc = Minecraft.getInstance();
    private final IEventBus bus;
    private Hostile hostile;
    private Mob target;

    /** Joins a survival world: a level, a player at full health in it, and the game mode. */
    World(IEventBus bus) {
        this.bus = bus;
        join();
    }

    /** Joins a survival world (again, after a logout): a new level, a new player at full health in it, and the game mode. */
    private void join() {
        mc.level = new ClientLevel();
        mc.gameMode = new MultiPlayerGameMode();
        mc.player = new LocalPlayer(new ClientPacketListener(), new StatsCounter());
        mc.level.addEntity(mc.player);
    }

    /** Sets a key of the argument table ({@code <modid>.<field>}: another mod's stand-in); {@code during} is true at a tick, where a health drop is a hit. */
    void set(String key, String value, boolean during) {
        if (key.contains(".")) {
            OtherMods.set(key, value);
            return;
        }
        LocalPlayer player = mc.player;
        if (player == null && !key.equals("join")) {
            throw new IllegalArgumentException(key + "=" + value + ": no player (after logout)");
        }
        switch (key) {
            case "health" -> {
                float health = (float) number(value, player.getHealth());
                if (during && health < player.getHealth()) {
                    hit(player);
                }
                player.setHealth(health);
            }
            case "maxHealth" -> player.setMaxHealth((float) number(value, player.getMaxHealth()));
            case "absorption" -> player.setAbsorptionAmount((float) number(value, player.getAbsorptionAmount()));
            case "effects" -> {
                for (MobEffectInstance effect : player.getActiveEffects().toArray(MobEffectInstance[]::new)) {
                    player.removeEffect(effect.getEffect());
                }
                for (String name : value.split(",")) {
                    if (!name.isBlank()) {
                        player.addEffect(new MobEffectInstance(effect(name.trim())));
                    }
                }
            }
            case "armor" -> {
                int pieces = (int) number(value, 0);
                for (int i = 0; i < ARMOR_SLOTS.length; i++) {
                    EquipmentSlot slot = ARMOR_SLOTS[i];
                    player.setItemSlot(slot, i < pieces ? new ItemStack(new Item(slot.name().toLowerCase(Locale.ROOT) + " armour")) : ItemStack.EMPTY);
                }
                player.setArmorValue(5 * Math.min(pieces, ARMOR_SLOTS.length));
            }
            case "armorPoints" -> player.setArmorValue((int) number(value, player.getArmorValue()));
            case "food" -> player.getFoodData().setFoodLevel((int) number(value, player.getFoodData().getFoodLevel()));
            case "fire" -> player.setRemainingFireTicks(OtherMods.parseBoolean(key, value) ? 300 : 0);
            case "frozen" -> player.setTicksFrozen(value.endsWith("%")
                    ? Math.round(140 * Float.parseFloat(value.substring(0, value.length() - 1)) / 100) : Integer.parseInt(value));
            case "underwater" -> player.setUnderWater(OtherMods.parseBoolean(key, value));
            case "air" -> player.setAirSupply((int) number(value, player.getAirSupply()));
            case "rain" -> mc.level.setRainLevel(value.equals("true") ? 1.0F : value.equals("false") ? 0.0F : Float.parseFloat(value));
            case "hardcore" -> mc.level.getLevelData().setHardcore(OtherMods.parseBoolean(key, value));
            case "gamemode" -> mc.gameMode.setLocalMode(GameType.valueOf(value.toUpperCase(Locale.ROOT)));
            case "level" -> player.experienceLevel = (int) number(value, player.experienceLevel);
            case "age" -> player.tickCount = (int) number(value, player.tickCount);
            case "mob" -> {
                if (hostile != null) {
                    hostile.discard();
                    hostile = null;
                }
                if (!value.equals("none")) {
                    hostile = new Hostile();
                    hostile.setPos(player.getX() + Double.parseDouble(value), player.getY(), player.getZ());
                    mc.level.addEntity(hostile);
                }
            }
            case "totem" -> {
                player.setItemSlot(EquipmentSlot.MAINHAND, value.equals("true") || value.equals("main") ? new ItemStack(Items.TOTEM_OF_UNDYING) : ItemStack.EMPTY);
                player.setItemSlot(EquipmentSlot.OFFHAND, value.equals("off") ? new ItemStack(Items.TOTEM_OF_UNDYING) : ItemStack.EMPTY);
            }
            case "mainhand", "offhand" -> player.setItemSlot(key.equals("mainhand") ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, item(value));
            case "hideGui" -> mc.options.hideGui = OtherMods.parseBoolean(key, value);
            case "pause" -> mc.screen = OtherMods.parseBoolean(key, value) ? new PauseScreen(true) : null;
            case "kills" -> {
                // As the server counts it: the client's counter follows only when it asks for the stats.
                var kills = Stats.CUSTOM.get(Stats.MOB_KILLS);
                player.connection.serverStats.setValue(kills, (int) number(value, player.connection.serverStats.getValue(kills)));
            }
            case "sound" -> bus.post(new PlaySoundEvent(new SimpleSoundInstance(ResourceLocation.withDefaultNamespace(
                    value.equals("totem") ? "item.totem.use" : value), 1.0F, player.getX(), player.getY(), player.getZ())));
            case "attack" -> {
                if (target == null || target.level() != mc.level) {
                    target = new Mob(0.6F, 1.95F);
                    target.setPos(player.getX() + 2, player.getY(), player.getZ());
                    mc.level.addEntity(target);
                }
                bus.post(new AttackEntityEvent(player, target));
            }
            case "death" -> {
                hit(player);
                player.setHealth(0);
            }
            case "respawn" -> {
                // As the game: a new LocalPlayer object for the same profile, alive at full health, in the same level, on the same
                // connection and with the same stat counter.
                LocalPlayer respawned = new LocalPlayer(player.connection, player.getStats());
                respawned.setUUID(player.getUUID());
                respawned.setPos(player.getX(), player.getY(), player.getZ());
                player.discard();
                mc.level.addEntity(respawned);
                mc.player = respawned;
            }
            case "logout" -> {
                bus.post(new ClientPlayerNetworkEvent.LoggingOut());
                mc.player = null;
                mc.level = null;
                mc.gameMode = null;
            }
            case "unload" -> bus.post(new LevelEvent.Unload(mc.level));
            case "join" -> join();
            default -> throw new IllegalArgumentException("Unknown key: " + key);
        }
    }

    /** The game's own part of a client tick: the GUI's tick counter, the level's time, the player's age and hurt timers. */
    void tick() {
        if (mc.level == null) {
            return;
        }
        boolean paused = mc.screen instanceof PauseScreen;
        mc.gui.tick(paused);
        if (paused) {
            return;
        }
        mc.level.setGameTime(mc.level.getGameTime() + 1);
        LivingEntity player = mc.player;
        player.tickCount++;
        player.hurtTime = Math.max(0, player.hurtTime - 1);
        player.invulnerableTime = Math.max(0, player.invulnerableTime - 1);
    }

    /** As the client handles a damage event: 20 ticks invulnerable, hurt for 10. */
    private static void hit(LivingEntity player) {
        player.invulnerableTime = 20;
        player.hurtTime = 10;
    }

    /** A number, or with a leading + or - a change of the current value. */
    private static double number(String value, double current) {
        double parsed = Double.parseDouble(value);
        return value.startsWith("+") || value.startsWith("-") ? current + parsed : parsed;
    }

    /** An item of Items by name (e.g. bread), or nothing for {@code empty}. */
    private static ItemStack item(String name) {
        if (name.equals("empty")) {
            return ItemStack.EMPTY;
        }
        try {
            return new ItemStack((Item) Items.class.getField(name.toUpperCase(Locale.ROOT)).get(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("unknown item " + name);
        }
    }

    @SuppressWarnings("unchecked")
    private static Holder<MobEffect> effect(String name) {
        // A namespaced id (another mod's effect, e.g. goety:cursed) is looked up in the registry.
        if (name.contains(":")) {
            String[] id = name.split(":", 2);
            return BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.fromNamespaceAndPath(id[0], id[1]))
                    .orElseThrow(() -> new IllegalArgumentException("effects: unknown effect " + name + " (is its mod in mods=?)"));
        }
        try {
            return (Holder<MobEffect>) MobEffects.class.getField(name.toUpperCase(Locale.ROOT)).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("effects: unknown effect " + name);
        }
    }
}
