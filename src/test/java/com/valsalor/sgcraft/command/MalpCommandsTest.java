/*
 * Checks the MALP, battery, remote-view and explorer admin commands through their chat replies on
 * a live server. Both tests that place a MALP through placeMalp discard it in a finally block, so
 * a failing assertion still takes the entity out of the world. The explorer test likewise resets
 * its gate's generated property in finally. Settings changes run inside SavedSettings and are read
 * back from the loaded SGConfig, and Play.reset runs after each test.
 */
package com.valsalor.sgcraft.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.SavedSettings;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.mod.SGConfig;
import com.valsalor.sgcraft.mod.entity.MalpEntity;
import com.valsalor.sgcraft.mod.gate.SGStargate;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.valsalor.sgcraft.mod.tool.ExplorerData;
import com.valsalor.sgcraft.mod.view.RemoteViewConfig;
import com.valsalor.sgcraft.mod.view.RemoteViews;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The MALP, battery, remote-view and explorer admin commands. */
class MalpCommandsTest {

    @AfterEach
    void tidy() {
        Play.reset();
    }

    /** A MALP the player sets down on a stone block at {@code ground}, using the MALP item on its top. */
    private static MalpEntity placeMalp(final BlockPos ground) {
        Play.setblock(ground, "minecraft:stone");
        Play.useWith(new ItemStack(SGItems.MALP), ground);
        // The search box is the single block above the ground block; getFirst throws if no MALP
        // landed there.
        return TestGame.onServer(() -> TestGame.player().level().getEntitiesOfClass(MalpEntity.class, new AABB(ground.above())).getFirst());
    }

    @Test
    void malpsAreListedChargedRecalledAndPaired() {
        final MalpEntity malp = placeMalp(new BlockPos(53000, 63, 53000));
        // Commands name the MALP by its UUID string, and the replies name it by its display name.
        final String id = malp.getUUID().toString();
        final String name = malp.displayName();
        try {
            // Each listing is read after a tick, so the placement or change just made has been
            // through a server tick.
            TestGame.ticks(1);
            assertTrue(TestGame.command("sgcraft malp list")
                .contains("[chat]   " + name + " at 53000, 64, 53000 in minecraft:overworld, battery 0%, no console, owned by Player"));
            // 5000 of 12500 GE is 40%, which is what the next listing must show.
            assertEquals(List.of("[chat] " + name + "'s battery holds 5000 of 12500 GE"), TestGame.command("sgcraft malp battery " + id + " 5000"));
            TestGame.ticks(1);
            assertTrue(TestGame.command("sgcraft malp list").stream().anyMatch(line -> line.startsWith("[chat]   " + name + " at ") && line.contains(", battery 40%,")));

            TestGame.command("setblock 53005 63 53005 minecraft:stone");
            // Stone is set under the target spot and the player moved onto it; recall then brings
            // the MALP to the player's position.
            TestGame.command("tp 53005 64 53005");
            assertEquals(List.of("[chat] Brought " + name + " to 53005, 64, 53005"), TestGame.command("sgcraft malp recall " + id));
            // Read straight from the entity object, so the move is checked on the MALP itself and
            // not only in the reply.
            assertEquals(new BlockPos(53005, 64, 53005), malp.blockPosition());
            // No remote view was started in this test, so poweroff ends 0 feeds.
            assertEquals(List.of("[chat] Powered down 0 feeds of " + name), TestGame.command("sgcraft malp poweroff " + id));

            Play.hold(new ItemStack(SGItems.MALP_TABLET));
            assertEquals(List.of("[chat] " + name + " is paired with your tablet"), TestGame.command("sgcraft malp pair_tablet " + id));
            // Pairing the same tablet again is reported as already paired rather than done twice.
            assertEquals(List.of("[chat] " + name + " is already paired with your tablet"), TestGame.command("sgcraft malp pair_tablet " + id));
            Play.hold(new ItemStack(SGItems.BATTERY));
            // The battery commands act on the battery in the player's hand.
            assertEquals(List.of("[chat] Your battery now holds 100 GE"), TestGame.command("sgcraft battery set 100"));
            assertEquals(List.of("[chat] Your battery holds 100 of 12500 GE"), TestGame.command("sgcraft battery"));
            Play.hold(ItemStack.EMPTY);
            assertEquals(List.of("[chat] You aren't holding a battery"), TestGame.command("sgcraft battery"));
            // nosuch is neither a UUID nor a MALP's name, so recall finds nothing.
            assertEquals(List.of("[chat] There is no MALP called nosuch"), TestGame.command("sgcraft malp recall nosuch"));
        } finally {
            TestGame.onServer(() -> {
                malp.discard();
                return null;
            });
        }
    }

    @Test
    void malpSettingsAreSaved() {
        try (SavedSettings saved = SavedSettings.take()) {
            assertEquals(List.of("[chat] Up to 4 players near a MALP console now see the feed on its monitor"),
                TestGame.command("sgcraft malp console_spectators 4"));
            // The tablet drain is a fraction of a GE per tick, stored as a double.
            assertEquals(List.of("[chat] A MALP tablet now uses 0.5 GE a tick while it shows a live feed"), TestGame.command("sgcraft malp tablet_drain 0.5"));
            final SGConfig file = TestGame.onServer(SGConfig::load);
            assertEquals(4, file.malp().consoleSpectators());
            assertEquals(0.5, file.malp().tabletDrain());
        }
    }

    @Test
    void remoteViewsAreListedAndStopped() {
        final ServerPlayer player = TestGame.player();
        final MalpEntity malp = placeMalp(new BlockPos(53100, 63, 53000));
        try {
            // The player watches through the MALP's camera.
            TestGame.onServer(() -> {
                // The view is started directly on the server with the default config, and the
                // empty payload consumer sends nothing anywhere; the view is checked only through
                // the commands below.
                RemoteViews.start(player, malp, RemoteViewConfig.DEFAULTS, payload -> {
                });
                return null;
            });
            assertEquals(List.of("[chat] Player is watching " + malp.displayName() + " in minecraft:overworld at 53100, 64, 53000"),
                TestGame.command("sgcraft view list"));
            // Stopping by player name reports how many views ended, here the single one started
            // above.
            assertEquals(List.of("[chat] Stopped 1 remote views"), TestGame.command("sgcraft view stop Player"));
            assertEquals(List.of("[chat] No one is watching a remote view"), TestGame.command("sgcraft view list"));
        } finally {
            TestGame.onServer(() -> {
                malp.discard();
                return null;
            });
        }
    }

    @Test
    void explorersFindsAreListedAndForgotten() {
        final ServerPlayer player = TestGame.player();
        final SGStargate gate = Play.gate(53200, 53200);
        // The gate is marked generated before the player visits it; the finally block resets that
        // property.
        Play.set(gate, "generated", "true");
        // Each explorer line starts with the gate's address and its world, then says whether it
        // was visited.
        final String line = "[chat]   " + Play.address(gate) + " minecraft:overworld ";
        try {
            // The player comes upon the generated gate.
            TestGame.onServer(() -> {
                ExplorerData.visit(player, gate.position());
                return null;
            });
            assertTrue(TestGame.command("sgcraft explorer").contains(line + "visited"));
            assertEquals(List.of("[chat] Forgot what Player has found"), TestGame.command("sgcraft explorer forget Player"));
            // After forget, the gate is still listed, but its visit is gone.
            assertTrue(TestGame.command("sgcraft explorer Player").contains(line + "not visited"));
        } finally {
            // Resets the generated property whether or not the assertions passed.
            Play.verb(gate, "property sgcraft:generated reset");
        }
    }
}
