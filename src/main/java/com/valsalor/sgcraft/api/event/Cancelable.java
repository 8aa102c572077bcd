package com.valsalor.sgcraft.api.event;

/**
 * Marks an event whose announced behavior can be aborted.
 */
public interface Cancelable {
    /**
     * Whether a listener called for cancellation.
     */
    boolean isCanceled();

    /** @param cancel {@code true} to cancel, {@code false} to un-cancel */
    void setCanceled(boolean cancel);
}
