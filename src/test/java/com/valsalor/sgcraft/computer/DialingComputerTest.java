/*
 * Exercises the dialing computer desk: sitting at it to dial, switching it and paying for its
 * power, breaking it, its incoming-wormhole alarm, and its owner-only settings. Each test sets a
 * desk down with placeDesk, which walks the player to it. Most give the desk a power unit three
 * blocks east through power, and all read its state through computer, which looks up the block
 * entity at the desk's main position. Screens and key presses happen on the client, while state is
 * asked on the server with onServer or awaited with awaitServer. The tests use separate
 * coordinates, and Play.reset runs after each one.
 */
package com.valsalor.sgcraft.computer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.api.gate.GateState;
import com.valsalor.sgcraft.mod.block.entity.DialingComputerBlockEntity;
import com.valsalor.sgcraft.mod.block.entity.PowerUnitBlockEntity;
import com.valsalor.sgcraft.mod.client.computer.ComputerConfigScreen;
import com.valsalor.sgcraft.mod.client.computer.DialingComputerScreen;
import com.valsalor.sgcraft.mod.computer.ComputerPayloads;
import com.valsalor.sgcraft.mod.computer.DialerRef;
import com.valsalor.sgcraft.mod.entity.SeatEntity;
import com.valsalor.sgcraft.mod.gate.SGStargate;
import com.valsalor.sgcraft.mod.item.SGItems;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The dialing computer and its office chair: sitting down to dial, its power and upkeep, its settings. */
class DialingComputerTest {

    @AfterEach
    void tidy() {
        Play.reset();
    }

    @Test
    void seatedPlayerDialsFromTheTerminal() {
        final ServerPlayer player = TestGame.player();
        final SGStargate gate = Play.gate(30000, 30000);
        final String far = Play.address(Play.gate(30500, 30000));
        // Only the gate is freed from needing power; the computer still draws from the power unit
        // set up next.
        Play.set(gate, "requires_power", "false");
        final BlockPos desk = new BlockPos(30010, 64, 30010);
        // The chair sits one block south of the desk, in front of its south face, so using the
        // desk seats the player in it.
        final BlockPos chair = desk.offset(0, 0, 1);
        power(new BlockPos(30013, 64, 30010), 1000);
        placeDesk(desk);
        Play.useWith(new ItemStack(SGItems.OFFICE_CHAIR), chair);

        Play.use(desk, Direction.SOUTH);
        final DialingComputerScreen screen = Play.screen(DialingComputerScreen.class);
        // The address typed on the terminal's keyboard (its dashes are no symbols and are left out), then Return.
        TestGame.onClient(() -> {
            far.chars().forEach(symbol -> screen.charTyped(new CharacterEvent(symbol, 0)));
            return screen.keyPressed(new KeyEvent(40, 0, 0));
        });
        // Waits for the dial to begin on the server, then allows up to 2000 ticks for the
        // connection.
        TestGame.awaitServer("the dial started", () -> gate.state() != GateState.IDLE);
        assertTrue(TestGame.tickUntil(2000, () -> gate.state() == GateState.CONNECTED));

        assertInstanceOf(SeatEntity.class, player.getVehicle());
        assertEquals(chair, ((SeatEntity) player.getVehicle()).chair());
        assertEquals(GateState.CONNECTED, gate.state());
        // The history holds exactly one entry, for the address as typed.
        assertEquals(List.of(new DialingComputerBlockEntity.Dialed(far, true)), computer(desk).history());
        // Closes the wormhole so the gate is not left connected after the test.
        Play.disconnect(gate);
    }

    @Test
    void computerIsSwitchedAndPaysForItsPowerUntilItRunsOut() {
        final BlockPos desk = new BlockPos(30110, 64, 30010);
        final BlockPos unit = new BlockPos(30113, 64, 30010);
        Play.floor(desk.offset(-2, 0, 1), desk.offset(2, 0, 2));
        power(unit, 1000);
        placeDesk(desk);

        // Sneak-using the desk toggles it: the first use switches it off and the second back on,
        // and the replies are kept for the asserts below.
        Play.sneak(true);
        final List<String> off = Play.use(desk, Direction.SOUTH);
        final List<String> on = Play.use(desk, Direction.SOUTH);
        Play.sneak(false);
        // With no chair in front, the player stands at the desk.
        Play.use(desk, Direction.SOUTH);
        Play.screen(DialingComputerScreen.class);
        // Leaves the unit with only 2 to spend, which 80 ticks of upkeep use up. That stops the
        // computer and closes the terminal the player has open.
        power(unit, 2);
        TestGame.ticks(80);

        assertEquals(List.of("[action bar] Computer switched off"), off);
        assertEquals(List.of("[action bar] Computer switched on"), on);
        // The stored energy ends at exactly zero rather than below it.
        assertEquals(0.0, TestGame.onServer(() -> ((PowerUnitBlockEntity) TestGame.player().level().getBlockEntity(unit)).stored()));
        assertFalse(TestGame.onServer(() -> computer(desk).running()));
        TestGame.awaitClient("the terminal closed", () -> Minecraft.getInstance().screen == null);
        assertEquals(List.of("[action bar] The computer has no power"), Play.use(desk, Direction.SOUTH));
    }

    @Test
    void breakingOnePartTakesTheWholeDeskAndEndsTheSessionAtIt() {
        final BlockPos desk = new BlockPos(30410, 64, 30010);
        power(new BlockPos(30413, 64, 30010), 1000);
        placeDesk(desk);
        Play.use(desk, Direction.SOUTH);
        Play.screen(DialingComputerScreen.class);

        // Removes desk.offset(1, 1, 0), one upper part of the six-block desk. The loop below then
        // expects all six positions, x - 1 to x + 1 over two heights, to be air.
        TestGame.command("setblock 30411 65 30010 air");
        TestGame.ticks(20);

        TestGame.awaitClient("the terminal closed", () -> Minecraft.getInstance().screen == null);
        for (final BlockPos part : BlockPos.betweenClosed(desk.offset(-1, 0, 0), desk.offset(1, 1, 0))) {
            assertTrue(TestGame.onServer(() -> TestGame.player().level().getBlockState(part).isAir()), part::toString);
        }
    }

    @Test
    void incomingWormholeSoundsTheAlarmUntilSilenced() {
        final SGStargate gate = Play.gate(30200, 30000);
        final SGStargate caller = Play.gate(30700, 30000);
        final BlockPos desk = new BlockPos(30210, 64, 30010);
        Play.floor(desk.offset(-2, 0, 1), desk.offset(2, 0, 2));
        power(new BlockPos(30213, 64, 30010), 1000);
        placeDesk(desk);
        Play.set(caller, "requires_power", "false");
        // The caller needs no power and dials quick, so 200 ticks later the incoming wormhole has
        // reached this gate and the alarm state is captured before the player does anything.
        Play.verb(caller, "dial " + Play.address(gate) + " --quick");
        TestGame.ticks(200);
        final boolean ringing = TestGame.onServer(() -> computer(desk).alarming());

        Play.use(desk, Direction.SOUTH);
        Play.screen(DialingComputerScreen.class);
        // Sends the alarm action with an empty argument, as the terminal would, and then waits for
        // the server to record the alarm as off.
        Play.send(new ComputerPayloads.Action(DialerRef.of(desk), ComputerPayloads.Action.Kind.ALARM, ""));
        TestGame.awaitServer("the alarm off", () -> computer(desk).alarmOff());

        // Silencing the alarm leaves the wormhole connected.
        assertEquals(GateState.CONNECTED, gate.state());
        assertTrue(ringing);
        assertFalse(TestGame.onServer(() -> computer(desk).alarming()));
        Play.disconnect(caller);
    }

    @Test
    void ownerSavesThatTheComputerNeedsNoPowerButOthersMayNot() {
        final BlockPos desk = new BlockPos(30310, 64, 30010);
        final BlockPos other = new BlockPos(30320, 64, 30010);
        placeDesk(other);
        placeDesk(desk);
        TestGame.onServer(() -> {
            // A random owner means the test player does not own the other desk, so its settings
            // are refused below.
            computer(other).power().setOwner(UUID.randomUUID());
            return null;
        });
        // This desk has no power unit, so it is expected not to be running before the setting
        // changes.
        final boolean before = TestGame.onServer(() -> computer(desk).running());

        // Holding the configurator makes using the desk open its settings screen instead of the
        // terminal.
        Play.hold(new ItemStack(SGItems.CONFIGURATOR));
        Play.use(desk, Direction.SOUTH);
        Play.screen(ComputerConfigScreen.class);
        Play.click("Requires power");
        Play.click("Save");
        TestGame.awaitServer("the setting saved", () -> !computer(desk).power().requiresPower());
        Play.closeScreen();
        final List<String> refused = Play.asPlayer(() -> Play.use(other, Direction.SOUTH));

        assertFalse(before);
        assertTrue(TestGame.onServer(() -> computer(desk).running()));
        assertEquals(List.of("[action bar] You aren't allowed to configure this computer"), refused);
    }

    /** Sets the desk down with its main part at {@code desk}, facing south to the player who sets it down from the south. */
    private static void placeDesk(final BlockPos desk) {
        // Two blocks south of the desk; a yaw of 180 turns the player north to face it, so the
        // desk is placed facing south.
        Play.tp(desk.offset(0, 0, 2));
        Play.look(180, 0);
        Play.useWith(new ItemStack(SGItems.DIALING_COMPUTER), desk);
    }

    /** A power unit at {@code at} holding {@code ge}. */
    private static void power(final BlockPos at, final double ge) {
        Play.setblock(at, "sgcraft:power_unit");
        // The sgcraft power command sets the stored energy of the unit at those coordinates.
        TestGame.command("sgcraft power " + at.getX() + " " + at.getY() + " " + at.getZ() + " set " + ge);
    }

    private static DialingComputerBlockEntity computer(final BlockPos desk) {
        // The tests pass the same position given to placeDesk, so the cast finds the computer's
        // block entity there.
        return (DialingComputerBlockEntity) TestGame.player().level().getBlockEntity(desk);
    }
}
