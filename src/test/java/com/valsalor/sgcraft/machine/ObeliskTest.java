package com.valsalor.sgcraft.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.mod.client.obelisk.ObeliskScreen;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.valsalor.sgcraft.mod.obelisk.AsgardObeliskBlockEntity;
import com.valsalor.sgcraft.mod.obelisk.Obelisks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Asgard obelisks: linked by sneak-use, a beam carries whoever holds still to the partner; the configurator edits who may use them. */
class ObeliskTest {

    /**
     * Distinct from the x that every other test class here builds at.
     */
    private static final int X = 41600;

    /** The beam turns the player about, and the configurator stays in his hand. */
    @AfterEach
    void tidy() {
        Play.reset();
    }

    @Test
    void beamCarriesWhoHoldsStillToTheLinkedObelisk() {
        final BlockPos a = new BlockPos(X, 64, 0);
        final BlockPos b = new BlockPos(X + 40, 64, 0);
        // Leaves the player two blocks north of a, so he is moved round to its south side next.
        link(a, b);

        // Moving during the beam calls it off.
        Play.tp(a.offset(0, 0, 2));
        Play.use(a);
        final List<String> moved = TestGame.told(() -> {
            // One block south of where the player stood, so it counts as moving.
            TestGame.command("tp " + (X + 0.5) + " 64 3");
            // One tick lets the server see the move.
            TestGame.ticks(1);
        });
        // The last message is checked, because using the obelisk may also have reported something.
        assertEquals("[action bar] You moved, so the beam was called off", moved.getLast());

        Play.use(a);
        TestGame.ticks(Obelisks.BEAM_TICKS);
        // Placed facing the player, north: arrivals land two blocks north of it, facing away from it.
        assertEquals(new Vec3(X + 40.5, 64, -1.5), TestGame.player().position());
        assertEquals(Direction.NORTH.toYRot(), TestGame.player().getYRot());
    }

    @Test
    void configuratorScreenSavesTheAccessListAndUnlinks() {
        final BlockPos a = new BlockPos(X + 100, 64, 0);
        final BlockPos b = new BlockPos(X + 140, 64, 0);
        link(a, b);
        Play.tp(a.offset(0, 0, 2));
        final AsgardObeliskBlockEntity obelisk = Play.blockEntity(a);
        final AsgardObeliskBlockEntity partner = Play.blockEntity(b);

        Play.hold(new ItemStack(SGItems.CONFIGURATOR));
        Play.use(a);
        assertEquals("Asgard Obelisk", Play.screen(ObeliskScreen.class).getTitle().getString());
        // Sent from the client, so the save is awaited on the server.
        Play.click("Anyone may use it, save those listed as not allowed");
        Play.click("Save");
        TestGame.awaitServer("the access list saved", () -> !obelisk.everyone());
        Play.click("Unlink");
        // Unlinking from one obelisk must clear the link on both.
        TestGame.awaitServer("both obelisks unlinked", () -> obelisk.link().isEmpty() && partner.link().isEmpty());
    }

    /** Places two obelisks from their items, facing the player, and links them by sneak-use. */
    private static void link(final BlockPos a, final BlockPos b) {
        // Two blocks north, so both obelisks are placed facing north, toward the player.
        Play.tp(a.offset(0, 0, -2));
        Play.useWith(new ItemStack(SGItems.ASGARD_OBELISK), a);
        Play.useWith(new ItemStack(SGItems.ASGARD_OBELISK), b);
        Play.sneak(true);
        final List<String> started = Play.use(a);
        assertTrue(started.getFirst().startsWith("[action bar] Now sneak-use another obelisk"), started.toString());
        final List<String> linked = Play.use(b);
        // Sneaking ends before the assertion, so a failure doesn't leave the player sneaking.
        Play.sneak(false);
        assertEquals("[action bar] The obelisks are linked", linked.getFirst());
    }
}
