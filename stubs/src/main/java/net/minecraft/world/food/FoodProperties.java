// Stand-in for Minecraft's FoodProperties (host): what a food gives when eaten (AppleSkin's stand-in reads it).
package net.minecraft.world.food;

/** As vanilla 1.21: saturation is the absolute amount added (nutrition x modifier x 2). */
public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat) {
}
