/*
 * Connects a Milky Way gate to a Universe gate, 40 blocks apart, with a metal iris fitted to the
 * first and a shield to the second. It then draws a frame of each gate's client copy. Both must
 * show as formed, with their own gate type and an event horizon. Only the Universe gate reports a
 * shield. Afterwards the link is closed and the world is given time to settle.
 */
package com.valsalor.sgcraft.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.api.gate.GateTypes;
import com.valsalor.sgcraft.mod.block.entity.StargateBaseBlockEntity;
import com.valsalor.sgcraft.mod.client.gate.StargateBaseRenderState;
import com.valsalor.sgcraft.mod.gate.DialPhase;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

/** The stargate renderer drawing formed gates of two types, with an open wormhole, an iris and a shield. */
class GateRendererTest {

    /**
     * Each point is the gate block three blocks along z from the spot passed to placeGate, where
     * the test reads the block entity.
     */
    private static final BlockPos MILKY_WAY = new BlockPos(60000, 64, 60003);
    private static final BlockPos UNIVERSE = new BlockPos(60040, 64, 60003);

    @Test
    void formedGatesDrawTheirRingHorizonIrisAndShield() {
        TestGame.placeGate(60000, 60000, "sgcraft:milky_way");
        TestGame.placeGate(60040, 60000, "sgcraft:universe");
        final String address = Play.address(Play.gateAt(UNIVERSE));
        // A metal iris on one gate and a shield on the other set up the contrast checked by the
        // shield flags below.
        TestGame.command("sgcraft gate 60000 64 60003 iris fit metal");
        TestGame.command("sgcraft gate 60040 64 60003 iris fit shield");
        TestGame.command("sgcraft select 60000 64 60003");
        // The selected dialing gate needs no power, so the dial proceeds without an energy source.
        TestGame.command("sgcraft property sgcraft:requires_power set false");
        TestGame.command("tp 60000 64 59990");
        // Quick mode, plus 200 ticks, gives the connection time to form before the client is
        // polled.
        TestGame.command("sgcraft dial " + address + " --quick");
        TestGame.ticks(200);
        // Drawing waits until the client sees both ends connected with a horizon, or the horizon
        // fields below could still be null.
        TestGame.awaitClient("both gates connected", () -> connected(MILKY_WAY) && connected(UNIVERSE));

        final StargateBaseRenderState milkyWay = ClientTests.render(ClientTests.clientCopy(MILKY_WAY, StargateBaseBlockEntity.class));
        final StargateBaseRenderState universe = ClientTests.render(ClientTests.clientCopy(UNIVERSE, StargateBaseBlockEntity.class));

        assertTrue(milkyWay.formed && universe.formed);
        assertEquals(GateTypes.MILKY_WAY, milkyWay.gateType);
        assertEquals(GateTypes.UNIVERSE, universe.gateType);
        assertNotNull(milkyWay.horizon);
        assertNotNull(universe.horizon);
        // The metal iris leaves the shield flag off, which shows the flag follows the fitted
        // shield and not just any iris.
        assertFalse(milkyWay.shield);
        assertTrue(universe.shield);
        // Disconnecting, deselecting and waiting 100 ticks leave no open link for later tests in
        // the same world.
        TestGame.command("sgcraft disconnect");
        TestGame.command("sgcraft deselect");
        TestGame.ticks(100);
    }

    /**
     * Both the dial phase and a present horizon are required, since the renderer reads the
     * horizon.
     */
    private static boolean connected(final BlockPos pos) {
        return Minecraft.getInstance().level.getBlockEntity(pos) instanceof final StargateBaseBlockEntity base
                && base.dialView().phase() == DialPhase.CONNECTED && base.horizon() != null;
    }
}
