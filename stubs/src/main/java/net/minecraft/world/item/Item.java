// Stand-in for Minecraft's Item (host): only what SeldeTra calls (a type), plus its food (read by the AppleSkin stand-in).
package net.minecraft.world.item;

import net.minecraft.world.food.FoodProperties;

public class Item {
    final FoodProperties food;

    public Item(String name) {
        this(name, null);
    }

    public Item(String name, FoodProperties food) {
        this.food = food;
    }
}
