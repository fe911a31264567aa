// Stand-in for Minecraft's Items (host): only what SeldeTra calls.
package net.minecraft.world.item;

public class Items {
    public static final Item TOTEM_OF_UNDYING = new Item("totem_of_undying");
}
