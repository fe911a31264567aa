// Stand-in for Minecraft's Player (host): only what SeldeTra calls; state the start sets.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;

public abstract class Player extends LivingEntity {
    public int experienceLevel;
    private final FoodData foodData = new FoodData();

    protected Player() {
        super(0.6F, 1.8F);
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public boolean isHurt() {
        return getHealth() > 0.0F && getHealth() < getMaxHealth();
    }
}
