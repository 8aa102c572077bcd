// Stand-in for Fabric API's net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext: only the members the mod calls.
package net.fabricmc.fabric.api.transfer.v1.transaction;

/** An open transaction, as those taking part in it see it. */
public interface TransactionContext {

    /** Runs {@code callback} when this transaction is committed or aborted. */
    void addCloseCallback(CloseCallback callback);

    @FunctionalInterface
    interface CloseCallback {
        void onClose(TransactionContext transaction, Result result);
    }

    /** How a transaction ended. */
    enum Result {
        ABORTED,
        COMMITTED;

        public boolean wasAborted() {
            return this == ABORTED;
        }

        public boolean wasCommitted() {
            return this == COMMITTED;
        }
    }
}
