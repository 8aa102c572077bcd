// Stand-in for Fabric API's net.fabricmc.fabric.api.transfer.v1.transaction.Transaction: only the members the mod calls.
package net.fabricmc.fabric.api.transfer.v1.transaction;

import java.util.ArrayList;
import java.util.List;

/**
 * A transaction: changes made in it stand if it is committed and are rolled back (by the close
 * callbacks of those taking part) if it is aborted or closed without a commit.
 */
public final class Transaction implements AutoCloseable, TransactionContext {

    private final List<CloseCallback> closeCallbacks = new ArrayList<>();
    private boolean closed;

    private Transaction() {
    }

    public static Transaction openOuter() {
        return new Transaction();
    }

    public void commit() {
        end(Result.COMMITTED);
    }

    public void abort() {
        end(Result.ABORTED);
    }

    /** Aborts, unless the transaction was already committed or aborted. */
    @Override
    public void close() {
        if (!this.closed) {
            end(Result.ABORTED);
        }
    }

    @Override
    public void addCloseCallback(final CloseCallback callback) {
        this.closeCallbacks.add(callback);
    }

    /**
     * Ending twice reruns the callbacks here; Fabric API throws once closed.
     */
    private void end(final Result result) {
        this.closed = true;
        // Last joined, first told: later changes are undone before the earlier ones they built on.
        for (int i = this.closeCallbacks.size() - 1; i >= 0; i--) {
            this.closeCallbacks.get(i).onClose(this, result);
        }
    }
}
