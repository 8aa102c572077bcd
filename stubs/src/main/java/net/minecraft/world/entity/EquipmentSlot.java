// Stand-in for Minecraft's net.minecraft.world.entity.EquipmentSlot: only the members the mod calls.
package net.minecraft.world.entity;

/** Where a living entity holds or wears an item. */
public enum EquipmentSlot {
    MAINHAND,
    OFFHAND,
    FEET,
    LEGS,
    CHEST,
    HEAD
}
