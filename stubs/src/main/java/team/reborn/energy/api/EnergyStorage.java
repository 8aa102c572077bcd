// Stand-in for Team Reborn Energy's team.reborn.energy.api.EnergyStorage: only the members the mod calls.
package team.reborn.energy.api;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.fabricmc.fabric.api.lookup.v1.item.ItemApiLookup;
import net.fabricmc.fabric.api.transfer.v1.context.ContainerItemContext;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

/** A store of FE that others insert into or extract from, inside a transaction. */
public interface EnergyStorage {

    /** Energy stores of block entities, by the side asked from. */
    BlockApiLookup<EnergyStorage, Direction> SIDED =
            BlockApiLookup.get(Identifier.fromNamespaceAndPath("team_reborn_energy", "sided_energy"), EnergyStorage.class, Direction.class);

    /** Energy stores of items, by where the item sits. */
    ItemApiLookup<EnergyStorage, ContainerItemContext> ITEM =
            ItemApiLookup.get(Identifier.fromNamespaceAndPath("team_reborn_energy", "energy"), EnergyStorage.class, ContainerItemContext.class);

    /** Puts in up to {@code maxAmount}; returns how much went in. */
    long insert(long maxAmount, TransactionContext transaction);

    /**
     * The real interface also has supportsInsertion, likewise true by default; this stub omits it.
     */
    default boolean supportsExtraction() {
        return true;
    }

    /** Takes out up to {@code maxAmount}; returns how much came out. */
    long extract(long maxAmount, TransactionContext transaction);

    long getAmount();

    long getCapacity();
}
