/*
 * Registers listeners on the gate events and drives them with chat commands. A placement canceled
 * in its Pre event is refused with a message to the player; a later listener flagged to skip
 * canceled events is not called, while one without the flag is. An owner change can be vetoed case
 * by case, and the Post event is heard only for the change that went through. Listeners are
 * unregistered in finally blocks, since the bus belongs to the shared game.
 */
package com.valsalor.sgcraft.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.api.event.EventBus;
import com.valsalor.sgcraft.api.event.EventPriority;
import com.valsalor.sgcraft.api.event.gate.ChangeGateOwnerEvent;
import com.valsalor.sgcraft.api.event.gate.PlaceGateEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Another mod's listeners on the gate events: vetoing what players do and watching it happen. */
class EventBusTest {

    @Test
    void listenersVetoAndWatchGateChanges() {
        // Starts the game so the mod's main entrypoints have run before the API is asked for its
        // bus.
        TestGame.server();
        final EventBus bus = SGCraftApi.get().eventBus();
        final List<String> heard = new ArrayList<>();
        final List<EventBus.Registration> registered = List.of(
            bus.register(PlaceGateEvent.Pre.class, EventPriority.NORMAL, false, event -> event.setCanceled(true)),
            // A later listener that skips canceled events never hears of the placement; one that doesn't, does.
            bus.register(PlaceGateEvent.Pre.class, EventPriority.LATE, true, event -> heard.add("skipping")),
            bus.register(PlaceGateEvent.Pre.class, EventPriority.LATE, false, event -> heard.add("hearing")));
        try {
            assertEquals(List.of("[chat] The gate couldn't be placed: canceled"), TestGame.placeGate(58000, 58000, "sgcraft:milky_way"));
            assertEquals(List.of("hearing"), heard);
        } finally {
            registered.forEach(EventBus.Registration::unregister);
        }
        // With the listeners gone, the same placement goes through.
        assertEquals(List.of("[chat] Placed a Milky Way gate at 58000, 64, 58003"), TestGame.placeGate(58000, 58000, "sgcraft:milky_way"));

        final List<Optional<UUID>> owners = new ArrayList<>();
        final List<EventBus.Registration> watching = List.of(
            bus.register(ChangeGateOwnerEvent.Post.class, event -> owners.add(event.newOwner())),
            bus.register(ChangeGateOwnerEvent.Pre.class, EventPriority.NORMAL, false, event -> event.setCanceled(event.newOwner().isPresent())));
        try {
            TestGame.command("sgcraft gate 58000 64 58003 owner --none");
            // Being canceled, this change fires no Post event, so the single recorded owner is the
            // empty one from the clearing above.
            assertEquals(List.of("[chat] Something stopped it"), TestGame.command("sgcraft gate 58000 64 58003 owner Player"));
            assertEquals(List.of(Optional.empty()), owners);
        } finally {
            watching.forEach(EventBus.Registration::unregister);
        }
    }
}
