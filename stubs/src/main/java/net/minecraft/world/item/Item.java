// Stand-in for Minecraft's Item (host): only what SeldeTra calls (a type), plus its food (read by the AppleSkin stand-in).
package net.minecraft.world.item;

import net.minecraft.world.food.FoodProperties;

public class Item {
    private final String name;
    final FoodProperties food;

    public Item(String name) {
        this(name, null);
    }

    public Item(String name, FoodProperties food) {
        this.name = name;
        this.food = food;
    }

    @Override
    public String toString() {
        return name;
    }
}
