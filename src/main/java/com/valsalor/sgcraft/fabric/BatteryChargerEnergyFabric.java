/*
 * Adapts a battery charger block entity to Fabric's transaction-based EnergyStorage API as an
 * insert-only FE target. insert first simulates to learn how much FE fits, then snapshots the
 * charger's stored value and applies that amount for real. If the transaction aborts, readSnapshot
 * writes the saved value back through setStored.
 */
package com.valsalor.sgcraft.fabric;

import com.valsalor.sgcraft.mod.block.entity.BatteryChargerBlockEntity;

import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant;

import team.reborn.energy.api.EnergyStorage;

/**
 * Charger's internal FE buffer, as a Fabric energy target. It is <em>insert-only</em>: donors push
 * energy in, and nothing can be extracted through this storage.
 */
final class BatteryChargerEnergyFabric extends SnapshotParticipant<Double> implements EnergyStorage {
    private final BatteryChargerBlockEntity charger;

    BatteryChargerEnergyFabric(BatteryChargerBlockEntity charger) {
        this.charger = charger;
    }

    @Override
    public long insert(long maxAmount, TransactionContext transaction) {
        // The simulated pass comes first so that a zero-acceptance insert takes no snapshot.
        // updateSnapshots must run before the real insert so the saved value is the pre-insert
        // amount; if the order were swapped, a rollback would keep the inserted energy.
        long accepted = charger.insertFe(maxAmount, true);
        if (accepted > 0) {
            updateSnapshots(transaction);
            charger.insertFe(accepted, false);
        }
        return accepted;
    }

    public boolean supportsExtraction() {
        return false;
    }

    public long extract(long maxAmount, TransactionContext transaction) {
        return 0;
    }

    public long getAmount() {
        return charger.feStored();
    }

    public long getCapacity() {
        return BatteryChargerBlockEntity.feCapacity();
    }

    @Override
    protected Double createSnapshot() {
        return charger.stored();
    }

    @Override
    protected void readSnapshot(Double snapshot) {
        charger.setStored(snapshot);
    }
}
