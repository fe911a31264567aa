// Stand-in for Minecraft's EquipmentSlot (host): only what SeldeTra calls.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND,
    OFFHAND,
    FEET,
    LEGS,
    CHEST,
    HEAD
}
