// Stand-in for Fabric API's net.fabricmc.fabric.api.transfer.v1.context.ContainerItemContext: only the members the mod calls.
package net.fabricmc.fabric.api.transfer.v1.context;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

/** Where an item that offers an API sits (a slot, a hand), so the API can swap the item for a changed one. */
public interface ContainerItemContext {

    /** The item in the slot. */
    ItemVariant getItemVariant();

    /** How many of it. */
    long getAmount();

    /** Swaps up to {@code maxAmount} of the item for {@code newVariant}; returns how many were swapped. */
    long exchange(ItemVariant newVariant, long maxAmount, TransactionContext transaction);
}
