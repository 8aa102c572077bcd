package com.valsalor.sgcraft.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.mod.block.entity.BatteryChargerBlockEntity;
import com.valsalor.sgcraft.mod.energy.FeSink;
import com.valsalor.sgcraft.mod.item.BatteryItem;
import com.valsalor.sgcraft.mod.item.SGItems;

import net.fabricmc.fabric.api.transfer.v1.context.ContainerItemContext;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import team.reborn.energy.api.EnergyStorage;

/**
 * Forge Energy across mods: the energy converter pushes a store's gate energy out as FE, and other
 * mods' cables and chargers put FE into the machines and batteries (80 FE a gate energy by default).
 */
class ForgeEnergyTest {

    @Test
    void converterPassesTheStoreBehindItOnAsForgeEnergy() {
        // A converter faces north by default: it takes from the south and gives to the north.
        final BlockPos converter = new BlockPos(40610, 64, 0);
        Play.setblock(converter.relative(Direction.SOUTH), "sgcraft:power_unit");
        Play.setblock(converter, "sgcraft:energy_converter");
        Play.setblock(converter.relative(Direction.NORTH), "sgcraft:battery_charger");
        // The converter is at z 0, and south is z + 1, so this sets the power unit's store.
        TestGame.command("sgcraft power 40610 64 1 set 10000");
        final FeSink unit = Play.blockEntity(converter.relative(Direction.SOUTH));
        final BatteryChargerBlockEntity charger = Play.blockEntity(converter.relative(Direction.NORTH));
        // Both stores are read in one server call, so they come from the same moment.
        TestGame.ticks(10);
        final double[] stores = TestGame.onServer(() -> new double[] {unit.stored(), charger.stored()});
        // 62.5 a tick at most, and what the charger took came off the unit.
        assertTrue(stores[1] >= 10 * 62.5, String.valueOf(stores[1]));
        // The sum stays 10,000: nothing is lost in the conversion and nothing comes from
        // elsewhere.
        assertEquals(10000, stores[0] + stores[1], 1e-6);
    }

    @Test
    void otherModsPutForgeEnergyIntoMachinesAndBatteries() {
        final BlockPos unit = new BlockPos(40600, 64, 0);
        final BlockPos platform = new BlockPos(40602, 64, 0);
        Play.setblock(unit, "sgcraft:power_unit");
        Play.setblock(platform, "sgcraft:ring_platform");
        for (final BlockPos pos : new BlockPos[] {unit, platform}) {
            final double stored = TestGame.onServer(() -> {
                final ServerLevel level = TestGame.player().level();
                // The store is found through its top face.
                final EnergyStorage storage = EnergyStorage.SIDED.find(level, pos, Direction.UP);
                try (Transaction transaction = Transaction.openOuter()) {
                    // 8,000 FE at 80 each is 100 gate energy, and all of it must be taken.
                    assertEquals(8000, storage.insert(8000, transaction));
                    transaction.commit();
                }
                // Left uncommitted, an insert is rolled back.
                try (Transaction transaction = Transaction.openOuter()) {
                    // The result is not checked; only the stored amount afterwards matters.
                    storage.insert(8000, transaction);
                }
                return ((FeSink) level.getBlockEntity(pos)).stored();
            });
            // Only the committed 8,000 FE counts: 100 gate energy.
            assertEquals(100, stored, 1e-6);
        }

        // The battery's energy is written back through the slot's exchange, so the slot, not the
        // stack passed to find, holds the result.
        final Slot slot = new Slot(new ItemStack(SGItems.BATTERY));
        final EnergyStorage battery = EnergyStorage.ITEM.find(new ItemStack(SGItems.BATTERY), slot);
        try (Transaction transaction = Transaction.openOuter()) {
            // 80,000 FE is 1,000 gate energy in; 8,000 FE is 100 out; 900 is left.
            assertEquals(80000, battery.insert(80000, transaction));
            assertEquals(8000, battery.extract(8000, transaction));
            transaction.commit();
        }
        // Read from the slot's variant, which exchange replaced; the stack used for find is not
        // changed.
        assertEquals(900, BatteryItem.energy(slot.variant.getComponents()), 1e-6);
    }

    /** One slot of another mod's machine, holding a stack, as Fabric's transfer API hands it to an item. */
    private static final class Slot implements ContainerItemContext {

        /**
         * Not final: exchange replaces it with the item's new state.
         */
        private ItemVariant variant;
        private final long amount;

        Slot(final ItemStack stack) {
            this.variant = ItemVariant.of(stack);
            this.amount = stack.getCount();
        }

        @Override
        public ItemVariant getItemVariant() {
            return this.variant;
        }

        @Override
        public long getAmount() {
            return this.amount;
        }

        /**
         * Takes the new variant at once, whatever the transaction, and reports up to the count
         * held as exchanged.
         */
        @Override
        public long exchange(final ItemVariant newVariant, final long maxAmount, final TransactionContext transaction) {
            this.variant = newVariant;
            return Math.min(maxAmount, this.amount);
        }
    }
}
