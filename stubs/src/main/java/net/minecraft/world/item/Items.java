// Stand-in for Minecraft's Items (host): only what SeldeTra calls.
package net.minecraft.world.item;

import net.minecraft.world.food.FoodProperties;

public class Items {
    public static final Item TOTEM_OF_UNDYING = new Item("totem_of_undying");
    // Foods (vanilla values), for AppleSkin's healing preview.
    public static final Item APPLE = new Item("apple", new FoodProperties(4, 2.4F, false));
    public static final Item BREAD = new Item("bread", new FoodProperties(5, 6.0F, false));
    public static final Item COOKED_BEEF = new Item("cooked_beef", new FoodProperties(8, 12.8F, false));
    public static final Item GOLDEN_APPLE = new Item("golden_apple", new FoodProperties(4, 9.6F, true));
}
