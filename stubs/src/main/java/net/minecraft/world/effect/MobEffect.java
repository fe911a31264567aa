// Stand-in for Minecraft's MobEffect (host): only what SeldeTra calls (a type; its id is in BuiltInRegistries.MOB_EFFECT).
package net.minecraft.world.effect;

public class MobEffect {
}
