// Stand-in for Minecraft's Mob (host): only what SeldeTra calls (a type; the rest is inherited).
package net.minecraft.world.entity;

public class Mob extends LivingEntity {
    public Mob(float bbWidth, float bbHeight) {
        super(bbWidth, bbHeight);
    }
}
