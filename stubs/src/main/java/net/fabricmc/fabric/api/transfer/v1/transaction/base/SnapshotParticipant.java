// Stand-in for Fabric API's net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant: only the members the mod calls.
package net.fabricmc.fabric.api.transfer.v1.transaction.base;

import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

import org.jspecify.annotations.Nullable;

/**
 * Takes part in a transaction by snapshot: the state before the first change in a transaction is
 * kept, and put back if the transaction is aborted.
 */
public abstract class SnapshotParticipant<T> implements TransactionContext.CloseCallback {

    /** The state from before the open transaction's first change; null when none is kept. */
    private @Nullable T snapshot;

    protected abstract T createSnapshot();

    protected abstract void readSnapshot(T snapshot);

    /** Call before each change: the first call in a transaction keeps a snapshot. */
    public void updateSnapshots(final TransactionContext transaction) {
        if (this.snapshot == null) {
            this.snapshot = createSnapshot();
            transaction.addCloseCallback(this);
        }
    }

    @Override
    public void onClose(final TransactionContext transaction, final TransactionContext.Result result) {
        final T kept = this.snapshot;
        this.snapshot = null;
        // No onFinalCommit hook: Fabric API calls one after the outer commit.
        if (result.wasAborted()) {
            readSnapshot(kept);
        }
    }
}
