// Stand-in for Minecraft's net.minecraft.network.syncher.SyncedDataHolder: only the members the mod calls.
package net.minecraft.network.syncher;

import java.util.List;

/** What owns synced data (an entity), told when a value changes. */
public interface SyncedDataHolder {

    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);

    /** After {@link SynchedEntityData#assignValues}, with all the values it took. */
    void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> values);
}
