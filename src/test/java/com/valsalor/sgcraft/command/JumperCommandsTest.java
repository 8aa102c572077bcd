package com.valsalor.sgcraft.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.mod.entity.PuddleJumperEntity;
import com.valsalor.sgcraft.mod.item.SGItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** {@code /sgcraft jumper}: a puddle jumper's status, shield, cloak and generator set by an admin. */
class JumperCommandsTest {

    /** What a command told about the test's own jumper, among every jumper it picked. */
    private static String told(final String command) {
        final List<String> lines = TestGame.command(command);
        // @e picks every jumper, so only this one's line is kept; all lines go into the failure if
        // it's missing.
        return lines.stream().filter(line -> line.startsWith("[chat] Jumper One: ")).findFirst().orElseThrow(() -> new AssertionError(lines));
    }

    @Test
    void shieldCloakAndGeneratorAreSet() {
        final BlockPos ground = new BlockPos(54000, 63, 54000);
        // The jumper goes on top of this block, so it is looked up in the block space above it.
        Play.setblock(ground, "minecraft:stone");
        // The player sets the jumper down with its item, and names it so its lines are told apart.
        Play.useWith(new ItemStack(SGItems.PUDDLE_JUMPER), ground);
        final PuddleJumperEntity jumper = TestGame.onServer(() -> {
            final PuddleJumperEntity placed = TestGame.player().level().getEntitiesOfClass(PuddleJumperEntity.class, new AABB(ground.above())).getFirst();
            placed.setCustomName(Component.literal("Jumper One"));
            return placed;
        });
        // The jumper is discarded even if a check fails, so later @e commands don't pick it.
        try {
            assertEquals("[chat] Jumper One: generator 2000 of 2000 GE, shield down, cloak off", told("sgcraft jumper status @e"));
            // With its drive off the generator can't feed a shield.
            assertEquals("[chat] Jumper One: The cloak generator needs the drive on", told("sgcraft jumper shield @e true"));
            TestGame.onServer(() -> {
                jumper.setPowered(true);
                // The server call takes a value-returning supplier, so a value has to be returned.
                return null;
            });
            // Setting the generator reports it at once, before any tick can change it.
            assertEquals("[chat] Jumper One: generator 500 of 2000 GE, shield down, cloak off", told("sgcraft jumper generator @e 500"));
            // The generator charges or drains as the ticks go by, so only the shield and cloak are certain.
            assertTrue(told("sgcraft jumper shield @e true").endsWith(" GE, shield up, cloak off"));
            // The cloak takes the shield down, since the two never run together.
            assertTrue(told("sgcraft jumper cloak @e true").endsWith(" GE, shield down, cloak on"));
            // Recovering leaves the shield and cloak as they were.
            assertTrue(told("sgcraft jumper recover @e").endsWith(" GE, shield down, cloak on"));
        } finally {
            TestGame.onServer(() -> {
                jumper.discard();
                return null;
            });
        }
        // With the jumper gone and @s picking the player, no jumper is picked.
        assertTrue(TestGame.command("sgcraft jumper status @s").contains("[chat] No puddle jumper was picked"));
    }
}
