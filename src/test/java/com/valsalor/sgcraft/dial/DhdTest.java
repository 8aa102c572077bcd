package com.valsalor.sgcraft.dial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.address.Symbol;
import com.valsalor.sgcraft.mod.block.entity.DhdBlockEntity;
import com.valsalor.sgcraft.mod.client.dhd.DhdFuelScreen;
import com.valsalor.sgcraft.mod.client.dhd.DhdScreen;
import com.valsalor.sgcraft.mod.gate.SGStargate;
import com.valsalor.sgcraft.mod.item.SGItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The DHD beside a gate: its keypad and its naquadah fuel. */
class DhdTest {

    @AfterEach
    void tidy() {
        Play.reset();
    }

    @Test
    void keypadEngagesSymbolByPressAndDialsWithTheDomeOrAsAWhole() {
        final SGStargate target = Play.gate(20300, 20000);
        final SGStargate gate = Play.gate(20000, 20000);
        Play.set(gate, "requires_power", "false");
        // With this on, each keypad press engages its symbol on the gate at once.
        Play.set(gate, "chevrons_lock_as_dialed", "true");
        final Address address = Address.parse(Play.address(target)).orElseThrow();
        final BlockPos dhd = dhd(gate);

        // Symbol by symbol: each press engages one on the gate, the dome dials them.
        final DhdScreen keypad = useDhd(dhd);
        type(keypad, address);
        // Two ticks for the presses to reach the server before the engaged symbols are counted.
        TestGame.ticks(2);
        // There is one engaged symbol for each symbol of the address.
        assertEquals(address.size(), TestGame.onServer(() -> gate.engaged().size()));
        TestGame.onClient(() -> keypad.keyPressed(new KeyEvent(88, 0, 0)));
        assertTrue(Play.awaitOpen(gate));
        Play.closeScreen();
        Play.disconnect(gate);

        // Whole: with the symbols not locking as pressed, the dome sends the address typed in.
        Play.set(gate, "chevrons_lock_as_dialed", "false");
        Play.set(gate, "chevrons_lock_on_dial", "true");
        final DhdScreen whole = useDhd(dhd);
        type(whole, address);
        TestGame.ticks(2);
        // Nothing is engaged before the dome is pressed.
        assertTrue(TestGame.onServer(() -> gate.engaged().isEmpty()));
        TestGame.onClient(() -> whole.keyPressed(new KeyEvent(88, 0, 0)));
        assertTrue(Play.awaitOpen(gate));
        Play.closeScreen();
        Play.disconnect(gate);
    }

    @Test
    void naquadahInTheFuelSlotsPaysForTheLinkedGatesDial() {
        final SGStargate target = Play.gate(20300, 22000);
        final SGStargate gate = Play.gate(20000, 22000);
        final BlockPos dhd = dhd(gate);
        Play.sneak(true);
        Play.use(dhd);
        Play.sneak(false);
        Play.screen(DhdFuelScreen.class);
        // Two pieces of naquadah go in, the dial spends one, and 1 is left.
        Play.shiftIn(new ItemStack(SGItems.NAQUADAH, 2));
        Play.closeScreen();

        // This gate is not set free of power, so the dial has to be paid from the DHD's fuel.
        Play.dial(gate, Play.address(target));

        assertTrue(Play.awaitOpen(gate));
        assertEquals(1, TestGame.onServer(() -> fuel(dhd)));
        Play.disconnect(gate);
    }

    /** Places a DHD in front of the gate and to its side, clear of the kawoosh. */
    private static BlockPos dhd(final SGStargate gate) {
        final BlockPos pos = gate.position().pos().offset(3, 0, -4);
        TestGame.command("setblock " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " sgcraft:dhd");
        return pos;
    }

    /**
     * The player uses the DHD as the client does, once the client has it and sees the player beside
     * it (the keypad closes otherwise), and gets its keypad.
     */
    private static DhdScreen useDhd(final BlockPos dhd) {
        // Waits until the client has the block entity and the player is within 8 blocks of its
        // centre.
        TestGame.awaitClient("the DHD beside the player", () -> Minecraft.getInstance().level.getBlockEntity(dhd) instanceof DhdBlockEntity
                && dhd.closerToCenterThan(Minecraft.getInstance().player.position(), 8.0D));
        TestGame.onClient(() -> {
            final Level level = Minecraft.getInstance().level;
            return level.getBlockState(dhd).useWithoutItem(level, Minecraft.getInstance().player, hit(dhd));
        });
        return Play.screen(DhdScreen.class);
    }

    /** Types the address's symbols on the keypad. */
    private static void type(final DhdScreen keypad, final Address address) {
        for (final Symbol symbol : address) {
            TestGame.onClient(() -> keypad.charTyped(new CharacterEvent(symbol.character(), 0)));
        }
    }

    private static BlockHitResult hit(final BlockPos pos) {
        // Aims at the block's centre on its top face, as a click from above would.
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    /** The naquadah left in the DHD's fuel slots; asked on the server thread. */
    private static int fuel(final BlockPos dhd) {
        final DhdBlockEntity entity = (DhdBlockEntity) TestGame.server().overworld().getBlockEntity(dhd);
        int count = 0;
        // Counts every fuel slot, so naquadah spread over several slots is all included.
        for (int slot = 0; slot < entity.fuel().getContainerSize(); slot++) {
            count += entity.fuel().getItem(slot).getCount();
        }
        return count;
    }
}
