// Stand-in for Minecraft's ItemStack (host): only what SeldeTra calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);
    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public boolean isEmpty() {
        return item == null;
    }

    /** NeoForge's food lookup: the item's food, or null when it is not food. */
    public FoodProperties getFoodProperties(LivingEntity entity) {
        return item == null ? null : item.food;
    }

    public boolean is(Item item) {
        return this.item != null && this.item == item;
    }
}
