package com.valsalor.sgcraft.mod.item;

import com.valsalor.sgcraft.mod.malp.MalpSettings;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Recharges a battery on the crafting grid: one battery and any number of naquadah, each naquadah
 * adding the energy one naquadah gives a DHD or a battery. The recipe file only names this
 * serializer, as {@code sgcraft:battery_recharge}.
 */
public final class BatteryRechargeRecipe extends CustomRecipe {

    /** Reads the recipe file's crafting book category and nothing else. */
    public static final RecipeSerializer<BatteryRechargeRecipe> SERIALIZER = new CustomRecipe.Serializer<>(BatteryRechargeRecipe::new);

    public BatteryRechargeRecipe(final CraftingBookCategory category) {
        super(category);
    }

    @Override
    public boolean matches(final CraftingInput input, final Level level) {
        int batteries = 0;
        int naquadah = 0;
        // Slots are counted, not stack sizes.
        for (int slot = 0; slot < input.size(); slot++) {
            final ItemStack stack = input.getItem(slot);
            if (stack.is(SGItems.BATTERY)) {
                batteries++;
            } else if (stack.is(SGItems.NAQUADAH)) {
                naquadah++;
            } else if (!stack.isEmpty()) {
                // Anything else on the grid makes it some other recipe.
                return false;
            }
        }
        // Exactly one battery is allowed. A second battery, or no naquadah at all, means no match.
        return batteries == 1 && naquadah > 0;
    }

    @Override
    public ItemStack assemble(final CraftingInput input, final HolderLookup.Provider registries) {
        ItemStack battery = ItemStack.EMPTY;
        int naquadah = 0;
        for (int slot = 0; slot < input.size(); slot++) {
            final ItemStack stack = input.getItem(slot);
            if (stack.is(SGItems.BATTERY)) {
                // matches allows only one battery, so this picks up that single stack.
                battery = stack;
            } else if (stack.is(SGItems.NAQUADAH)) {
                // One is taken from each slot, so each slot counts once whatever its stack size.
                naquadah++;
            }
        }
        // The result is one battery carrying the grid battery's components. The grid's stack
        // itself is not changed.
        final ItemStack charged = battery.copyWithCount(1);
        // Kept to the capacity by setEnergy; naquadah past a full charge is spent for nothing.
        BatteryItem.setEnergy(charged, BatteryItem.energy(battery) + naquadah * MalpSettings.naquadahEnergy());
        return charged;
    }

    @Override
    public RecipeSerializer<BatteryRechargeRecipe> getSerializer() {
        return SERIALIZER;
    }
}
