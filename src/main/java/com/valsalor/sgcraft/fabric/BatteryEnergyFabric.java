package com.valsalor.sgcraft.fabric;

import com.valsalor.sgcraft.mod.item.BatteryItem;
import com.valsalor.sgcraft.mod.item.SGDataComponents;
import com.valsalor.sgcraft.mod.item.SGItems;

import net.fabricmc.fabric.api.transfer.v1.context.ContainerItemContext;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.core.component.DataComponentPatch;

import team.reborn.energy.api.EnergyStorage;

/**
 * FE energy storage over a stack of SG batteries, so they can charge from or drain into FE
 * machines.
 *
 * <p>Energy lives in the stack's {@link SGDataComponents#ENERGY} component, so this implements
 * {@link EnergyStorage} over the carried {@link ContainerItemContext} directly, splitting each
 * transfer evenly across every battery in the stack and exchanging the whole stack at once.
 */
final class BatteryEnergyFabric implements EnergyStorage {
    private final ContainerItemContext context;

    BatteryEnergyFabric(ContainerItemContext context) {
        this.context = context;
    }

    /** The carried stack's stored SG, or 0 for anything but a battery. */
    private double stored(ItemVariant variant) {
        return variant.isOf(SGItems.BATTERY) ? BatteryItem.energy(variant.getComponents()) : 0;
    }

    @Override
    public long insert(long maxAmount, TransactionContext transaction) {
        return change(maxAmount, transaction, true);
    }

    public long extract(long maxAmount, TransactionContext transaction) {
        return change(maxAmount, transaction, false);
    }

    /**
     * Insert and extract share this path; in selects the direction for both the per-battery limit
     * and the new energy value.
     */
    private long change(long maxAmount, TransactionContext transaction, boolean in) {
        ItemVariant variant = context.getItemVariant();
        long count = context.getAmount();
        // Empty contexts, non-positive requests and non-battery items move nothing.
        if (count <= 0 || maxAmount <= 0 || !variant.isOf(SGItems.BATTERY)) return 0;

        double stored = stored(variant);
        // N-way split: move up to maxAmount / count per battery.
        long each = BatteryItem.feMovable(stored, maxAmount / count, in);
        if (each <= 0) return 0;

        // Every battery in the stack shares one variant, so all of them are assumed to hold the
        // same energy and get the same new value.
        ItemVariant changed = variant.withComponents(DataComponentPatch.builder()
                .set(SGDataComponents.ENERGY, BatteryItem.afterFe(stored, each, in)).build());
        // The whole stack must be swapped at once; a partial exchange reports 0 moved rather than
        // a fraction.
        return context.exchange(changed, count, transaction) == count ? each * count : 0;
    }

    public long getAmount() {
        ItemVariant variant = context.getItemVariant();
        // Total is per-battery FE times the stack count, matching how change splits transfers
        // evenly.
        return variant.isOf(SGItems.BATTERY) ? context.getAmount() * BatteryItem.fe(variant.getComponents()) : 0;
    }

    public long getCapacity() {
        return context.getItemVariant().isOf(SGItems.BATTERY) ? context.getAmount() * BatteryItem.feCapacity() : 0;
    }
}
