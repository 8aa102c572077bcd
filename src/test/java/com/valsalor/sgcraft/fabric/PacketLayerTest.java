package com.valsalor.sgcraft.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.api.gate.IrisState;
import com.valsalor.sgcraft.mod.gate.SGStargate;
import com.valsalor.sgcraft.mod.tool.ToolPayloads;

import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

/** Payloads from a client reach their handler on the server, on its next tick, unless the sender has left by then. */
class PacketLayerTest {

    @Test
    void aClientsPayloadIsHandledOnTheServerUnlessItsSenderLeft() {
        final SGStargate gate = Play.gate(19000, 1000);
        Play.verb(gate, "iris fit metal");
        // The same payload is sent twice: once by a sender who leaves, then once by the player.
        final ToolPayloads.GdoAction close = new ToolPayloads.GdoAction(gate.position().pos(), ToolPayloads.GdoAction.Kind.CLOSE_LOCAL);

        // A visitor by the gate sends the same and leaves before the server's next tick.
        final ServerPlayer visitor = TestGame.server().addPlayer("Visitor");
        // It is all done in one server call, so the visitor is gone before the next tick handles
        // the payload.
        TestGame.onServer(() -> {
            visitor.teleportTo(TestGame.server().overworld(), 19000.5, 64.0, 1000.5, Set.of(), 0.0F, 0.0F, true);
            ServerPlayNetworking.receive(visitor, close);
            // The disconnect event fires before the player is removed from the list, in the order
            // a real leave follows.
            ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(visitor.connection, TestGame.server());
            TestGame.server().getPlayerList().remove(visitor);
            visitor.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
            visitor.disconnect();
            return null;
        });
        // After 80 ticks the iris is still open, so the payload from the sender who left was
        // dropped.
        TestGame.ticks(80);
        assertEquals(IrisState.OPEN, TestGame.onServer(() -> gate.iris().orElseThrow().state()));

        // The player's client sends a GDO's "close the iris".
        Play.tp(new BlockPos(19000, 64, 1000));
        Play.send(close);
        TestGame.ticks(80);
        assertEquals(IrisState.CLOSED, TestGame.onServer(() -> gate.iris().orElseThrow().state()));
    }
}
