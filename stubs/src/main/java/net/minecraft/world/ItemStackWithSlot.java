// Stand-in for Minecraft's net.minecraft.world.ItemStackWithSlot: only the members the mod calls.
package net.minecraft.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.item.ItemStack;

/** A stack saved with the slot it sits in. */
public record ItemStackWithSlot(int slot, ItemStack stack) {

    /**
     * An int here. The game saves the slot as an unsigned byte, 0 to 255.
     */
    public static final Codec<ItemStackWithSlot> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("Slot").forGetter(ItemStackWithSlot::slot),
            ItemStack.MAP_CODEC.forGetter(ItemStackWithSlot::stack)
    ).apply(instance, ItemStackWithSlot::new));

    public boolean isValidInContainer(final int size) {
        return this.slot >= 0 && this.slot < size;
    }
}
