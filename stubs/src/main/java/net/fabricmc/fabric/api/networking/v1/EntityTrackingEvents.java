// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents: only the members the mod calls.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** A player starting to see an entity; the server level stand-in fires it. */
public final class EntityTrackingEvents {

    /** {@code player} now sees {@code trackedEntity}, and is told about it from here on. */
    public static final Event<StartTracking> START_TRACKING = EventFactory.createArrayBacked(StartTracking.class,
            listeners -> (trackedEntity, player) -> {
                for (final StartTracking listener : listeners) {
                    listener.onStartTracking(trackedEntity, player);
                }
            });

    private EntityTrackingEvents() {
    }

    @FunctionalInterface
    public interface StartTracking {
        void onStartTracking(Entity trackedEntity, ServerPlayer player);
    }
}
