// Stand-in for Minecraft's FoodData (host): only what SeldeTra calls.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    /** Saturation as after a fresh spawn. */
    public float getSaturationLevel() {
        return 5.0F;
    }
}
