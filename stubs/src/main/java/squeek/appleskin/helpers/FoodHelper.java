// Stand-in for AppleSkin's FoodHelper (mod appleskin), written from what AppleSkinCompat calls, not from the mod's code.
package squeek.appleskin.helpers;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;

/** Food queries: what a held item would give, whether it can be eaten, and the health it would regenerate. */
public final class FoodHelper {
    /** A queried food: what eating it gives this player (no other mod changes it here). */
    public static class QueriedFoodResult {
        public final FoodProperties modifiedFoodProperties;

        QueriedFoodResult(FoodProperties modifiedFoodProperties) {
            this.modifiedFoodProperties = modifiedFoodProperties;
        }
    }

    /** The stack's food as the player would get it, or null when the stack is not food. */
    public static QueriedFoodResult query(ItemStack stack, Player player) {
        FoodProperties food = stack.getFoodProperties(player);
        return food == null ? null : new QueriedFoodResult(food);
    }

    /** As vanilla's Player.canEat: always-edible food, or a player whose food bar is not full. */
    public static boolean canConsume(Player player, FoodProperties food) {
        return food.canAlwaysEat() || player.getFoodData().getFoodLevel() < 20;
    }

    /**
     * The health natural regeneration gives after eating the food, as vanilla's FoodData works it out: eating adds
     * the nutrition (food level capped at 20) and the saturation (capped at the food level); then, while the food
     * level is 20 and saturation is left, each heal of up to 1 point spends up to 6 saturation as exhaustion, and
     * while the food level is 18 or more each heal of 1 point costs 6 exhaustion; every 4 exhaustion takes 1
     * saturation, or 1 food level once saturation is gone. Regeneration stops below food level 18.
     */
    public static float getEstimatedHealthIncrement(Player player, FoodProperties food) {
        FoodData data = player.getFoodData();
        int foodLevel = Math.min(20, data.getFoodLevel() + food.nutrition());
        double saturation = Math.min(foodLevel, data.getSaturationLevel() + food.saturation());
        double exhaustion = 0;
        double health = 0;
        // Each heal adds exhaustion that lowers saturation or food, so the loop ends; the bound only guards odd input.
        for (int heal = 0; heal < 10_000 && foodLevel >= 18; heal++) {
            if (saturation > 0 && foodLevel >= 20) {
                double spent = Math.min(saturation, 6.0);
                health += spent / 6.0;
                exhaustion += spent;
            } else {
                health += 1.0;
                exhaustion += 6.0;
            }
            while (exhaustion > 4.0) {
                exhaustion -= 4.0;
                if (saturation > 0) {
                    saturation = Math.max(saturation - 1.0, 0.0);
                } else {
                    foodLevel--;
                }
            }
        }
        return (float) health;
    }
}
