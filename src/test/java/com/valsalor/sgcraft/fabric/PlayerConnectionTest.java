/*
 * Fires Fabric's join and disconnect events by hand for the test player and checks the mod's
 * response. A join sends the current shared settings again to a client that has forgotten them. A
 * disconnect drops a ZPM linking session, so a later use of the gate opens its base screen instead
 * of linking.
 */
package com.valsalor.sgcraft.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.SavedSettings;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.block.SGBlocks;
import com.valsalor.sgcraft.mod.client.gate.GateBaseScreen;
import com.valsalor.sgcraft.mod.gate.SGStargate;
import com.valsalor.sgcraft.mod.settings.SharedSettings;
import com.valsalor.sgcraft.mod.zpm.ZpmLinks;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A player joining and leaving, as Fabric's connection events tell the mod. */
class PlayerConnectionTest {

    /**
     * JUnit runs this after each test, whether it passed or failed.
     */
    @AfterEach
    void tidy() {
        Play.reset();
    }

    /** A joining player's client is sent the server's shared settings. */
    @Test
    void aJoiningPlayerIsSentTheSharedSettings() {
        // The taken settings are closed when the block ends, on success or failure.
        try (SavedSettings saved = SavedSettings.take()) {
            final double drain = TestGame.onServer(() -> SGServer.require().config().malp().tabletDrain());
            // Adding one to the current drain gives a value the client cannot already hold, so
            // seeing it proves it was sent.
            TestGame.command("sgcraft malp tablet_drain " + (drain + 1.0));
            // The client must hold the changed value before it forgets it. Otherwise the later
            // check could pass on an update that arrived late.
            TestGame.awaitClient("the changed settings", () -> SharedSettings.malp().tabletDrain() == drain + 1.0);
            // The client forgets them, as it does when it leaves a server, and the player joins again.
            TestGame.onClient(() -> {
                SharedSettings.forget();
                return null;
            });
            TestGame.onServer(() -> {
                final ServerPlayer player = TestGame.player();
                // The join is fired on the server thread for the player who is already connected,
                // standing in for a real rejoin.
                ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, ServerPlayNetworking.getSender(player), TestGame.server());
                return null;
            });
            // The value was forgotten above, so it can only be back because the join sent it.
            TestGame.awaitClient("the settings sent on joining", () -> SharedSettings.malp().tabletDrain() == drain + 1.0);
        }
    }

    /** A player who leaves loses a ZPM linking session they started: using a gate afterwards links nothing. */
    @Test
    void aLeavingPlayersSessionsAreForgotten() {
        final SGStargate gate = Play.gate(19000, 0);
        final BlockPos console = new BlockPos(19010, 64, 0);
        Play.useWith(new ItemStack(SGBlocks.ZPM_CONSOLE), console);
        // A sneak-use of the placed console starts the linking session. Sneaking is turned off
        // right after, so the later gate use is a plain use.
        Play.sneak(true);
        final List<String> told = Play.use(console);
        Play.sneak(false);
        assertEquals(List.of("[action bar] Now use any block of a gate to link this ZPM device to it, or sneak-use this device again to cancel"), told);

        TestGame.onServer(() -> {
            // Only the mod's disconnect handler runs here; the player's connection stays open for
            // the next use.
            ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(TestGame.player().connection, TestGame.server());
            return null;
        });
        // The block four above the base is a block of the gate, the kind of use that would link a
        // pending session.
        Play.use(gate.position().pos().above(4));
        assertTrue(TestGame.onServer(() -> ZpmLinks.gateOf(TestGame.server(), GlobalPos.of(Level.OVERWORLD, console)).isEmpty()));
        // The base screen instead.
        Play.screen(GateBaseScreen.class);
    }
}
