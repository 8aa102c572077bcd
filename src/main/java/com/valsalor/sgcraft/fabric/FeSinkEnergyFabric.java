package com.valsalor.sgcraft.fabric;

import com.valsalor.sgcraft.mod.energy.FeSink;

import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant;

import team.reborn.energy.api.EnergyStorage;

/**
 * An FE sink's internal buffer, as a Fabric FE energy target. Insert-only: nothing can be
 * extracted through this storage. The FE/SG conversion itself is done by {@link FeSink}.
 */
final class FeSinkEnergyFabric extends SnapshotParticipant<Double> implements EnergyStorage {
    private final FeSink sink;

    FeSinkEnergyFabric(FeSink sink) {
        this.sink = sink;
    }

    @Override
    public long insert(long maxAmount, TransactionContext transaction) {
        // Simulate first so a snapshot is only taken when the sink will accept something.
        long accepted = sink.insertFe(maxAmount, true);
        if (accepted > 0) {
            // Record the snapshot before the real insert so an aborted transaction restores the
            // pre-insert value.
            updateSnapshots(transaction);
            sink.insertFe(accepted, false);
        }
        // Reports the simulated amount, assuming the real insert matches it.
        return accepted;
    }

    public boolean supportsExtraction() {
        return false;
    }

    public long extract(long maxAmount, TransactionContext transaction) {
        return 0;
    }

    public long getAmount() {
        return sink.feAmount();
    }

    public long getCapacity() {
        return sink.feLimit();
    }

    @Override
    protected Double createSnapshot() {
        return sink.stored();
    }

    @Override
    protected void readSnapshot(Double snapshot) {
        sink.setStored(snapshot);
    }
}
