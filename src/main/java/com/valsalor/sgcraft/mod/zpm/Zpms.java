package com.valsalor.sgcraft.mod.zpm;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Operations over sets of ZPM stacks, shared by a base's ZPM slots and a {@link ZpmDeviceBlockEntity}.
 */
public final class Zpms {

    /** Slack for floating-point rounding when draining. */
    private static final double EPSILON = 1e-9;

    private Zpms() {
    }

    /** The container stacks holding a positive amount of energy. */
    public static List<ItemStack> charged(final Container container) {
        final List<ItemStack> charged = new ArrayList<>();
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            final ItemStack stack = container.getItem(slot);
            if(ZpmItem.is(stack) && ZpmItem.energy(stack) > 0) charged.add(stack);
        }
        return charged;
    }

    /** The Gate Energy stored across the stacks. */
    public static double energy(final List<ItemStack> zpms) {
        double energy = 0;
        for (final ItemStack zpm: zpms) energy += ZpmItem.energy(zpm);
        return energy;
    }

    /** The whole Gate Energy the stacks can supply. */
    public static long available(final List<ItemStack> zpms) {
        // Floored so only whole Gate Energy is offered; 2.7 across the stacks gives 2.
        return (long) Math.floor(Zpms.energy(zpms));
    }

    /** Pushes changes to server players whose open menu shows the container. */
    public static void showViewers(@Nullable final Level level, final Container zpms) {
        if (level == null || level.isClientSide()) return;
        for (final Player player: level.players())
            if (player instanceof ServerPlayer viewer && viewer.containerMenu != viewer.inventoryMenu)
                for (final Slot slot : viewer.containerMenu.slots)
                    if (slot.container == zpms) {
                        viewer.containerMenu.broadcastChanges();
                        break;
                    }
    }

    /** Draws up to some whole Gate Energy out of the stacks, returning the amount drawn. */
    public static long drawEnergy(final List<ItemStack> zpms, final long requested) {
        // Never more than the whole energy available, and never negative for a negative request.
        final long given = Math.max(0, Math.min(requested, Zpms.available(zpms)));
        if (given > 0) Zpms.drain(zpms, given);
        return given;
    }

    /** Drains the stacks by some energy amount, spread across them. */
    public static double drain(final List<ItemStack> zpms, final double requested) {
        double needed = requested;
        final List<ItemStack> available = new ArrayList<>(zpms);
        while (needed > Zpms.EPSILON && !available.isEmpty()) {
            // Each pass splits what remains evenly among stacks still holding energy; stacks
            // emptied in one pass drop out and the rest cover the shortfall on the next.
            final double share = needed / available.size();
            final List<ItemStack> empties = new ArrayList<>();
            for (final ItemStack zpm: available) {
                if (needed <= Zpms.EPSILON) break;
                final double has = ZpmItem.energy(zpm);
                final double taken = Math.min(has, Math.min(share, needed));
                ZpmItem.setEnergy(zpm, has - taken);
                needed -= taken;
                // Only stacks drained to zero are removed; a stack that gave its full share stays
                // for the next pass.
                if (taken == has) empties.add(zpm);
            }
            available.removeAll(empties);
        }
        // The amount actually taken, which is less than requested once every stack is empty.
        return requested - needed;
    }
}
