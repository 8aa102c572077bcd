// Stand-in for Minecraft's net.minecraft.world.item.ItemCooldowns: only the members the mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** A player's item cooldowns, counted in the player's own ticks. */
public class ItemCooldowns {

    /** When each cooling group is ready again. */
    private final Map<Identifier, Integer> ends = new HashMap<>();
    private int tickCount;

    public void tick() {
        this.tickCount++;
        this.ends.values().removeIf(end -> end <= this.tickCount);
    }

    public boolean isOnCooldown(final ItemStack stack) {
        return this.ends.containsKey(this.getCooldownGroup(stack));
    }

    public void addCooldown(final ItemStack stack, final int ticks) {
        this.addCooldown(this.getCooldownGroup(stack), ticks);
    }

    public void addCooldown(final Identifier group, final int ticks) {
        if (ticks > 0) {
            this.ends.put(group, this.tickCount + ticks);
        }
    }

    /** The group a stack cools down with: its item's id. */
    public Identifier getCooldownGroup(final ItemStack stack) {
        // Unlike the game, ignores a use_cooldown component's own group.
        return BuiltInRegistries.ITEM.getKey(stack.getItem());
    }
}
