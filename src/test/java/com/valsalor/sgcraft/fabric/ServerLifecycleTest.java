package com.valsalor.sgcraft.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.api.gate.GateState;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.gate.SGStargate;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/** The mod's half of the server stopping and starting again over the same world, as Fabric's lifecycle events run it. */
class ServerLifecycleTest {

    /** After a restart the server knows its gates again and the wormhole left open carries on, ticked to its end. */
    @Test
    void aRestartedServerPicksUpItsGatesAndOpenWormholes() {
        final SGStargate dialer = Play.gate(15000, 0);
        final SGStargate target = Play.gate(15000, 1000);
        Play.set(dialer, "requires_power", "false");
        Play.dial(dialer, Play.address(target));
        // Gives the dial 400 ticks to connect.
        TestGame.ticks(400);
        assertEquals(GateState.CONNECTED, TestGame.onServer(dialer::state));
        final SGServer before = TestGame.onServer(SGServer::require);

        // Stop, then start, on the same server object, so the same world is read back.
        TestGame.onServer(() -> {
            final MinecraftServer server = TestGame.server();
            ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
            ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
            return null;
        });
        // One tick for the new SGServer to run.
        TestGame.ticks(1);

        // The mod's server state is a new instance, not the one from before the restart.
        assertNotSame(before, TestGame.onServer(SGServer::require));
        // The restarted server's own gates, read back.
        assertEquals(GateState.CONNECTED, TestGame.onServer(Play.gateAt(dialer.position().pos())::state));
        assertEquals(GateState.CONNECTED, TestGame.onServer(Play.gateAt(target.position().pos())::state));
        // Disconnecting through the gate from before the restart still reaches the restarted gate,
        // which is idle within 200 ticks.
        Play.verb(dialer, "disconnect");
        TestGame.ticks(200);
        assertEquals(GateState.IDLE, TestGame.onServer(Play.gateAt(dialer.position().pos())::state));
    }
}
