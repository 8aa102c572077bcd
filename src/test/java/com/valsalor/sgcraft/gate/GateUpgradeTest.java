/*
 * Chevron, iris and Pegasus upgrades are each used on the ring of a seven-chevron gate. Every item
 * must be consumed and change its property, then drop again when the base is broken. Two refusals
 * follow, one for a tenth chevron and one for invulnerability from a non-manager; each must leave
 * the item in hand, print a matching action-bar line and leave the gate as it was.
 */
package com.valsalor.sgcraft.gate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.api.gate.GateTypes;
import com.valsalor.sgcraft.api.gate.IrisTypes;
import com.valsalor.sgcraft.mod.gate.SGStargate;
import com.valsalor.sgcraft.mod.item.SGItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Upgrade items used on a gate's ring, and given back when its base is broken. */
class GateUpgradeTest {

    @Test
    void upgradesUsedOnTheRingFitTheGateAndDropBackWithItsBase() {
        // With seven chevrons to start, a single chevron upgrade brings the count to the 8 checked
        // below.
        final SGStargate gate = Play.gate(17000, 0, "7");
        final BlockPos base = gate.position().pos();

        for (final Item upgrade : List.of(SGItems.CHEVRON_UPGRADE, SGItems.IRIS_UPGRADE, SGItems.PEGASUS_UPGRADE)) {
            // useWith gives back the stack left in hand, so an empty stack means the upgrade was
            // consumed.
            assertTrue(Play.useWith(new ItemStack(upgrade), base.above(4)).isEmpty(), upgrade + " is used up");
        }

        assertEquals(8, TestGame.onServer(gate::chevrons));
        assertEquals(IrisTypes.METAL, TestGame.onServer(() -> gate.get(GateProperties.IRIS).orElseThrow()));
        assertEquals(GateTypes.PEGASUS, TestGame.onServer(() -> gate.type().unwrapKey().orElseThrow()));
        assertTrue(Play.breakBlock(base));
        // Upgrades drop within a block of the broken base, so every one is searched for in that
        // box.
        final List<ItemEntity> dropped = TestGame.onServer(() -> TestGame.server().overworld()
                .getEntitiesOfClass(ItemEntity.class, new AABB(base).inflate(1.0)));
        for (final Item upgrade : List.of(SGItems.CHEVRON_UPGRADE, SGItems.IRIS_UPGRADE, SGItems.PEGASUS_UPGRADE)) {
            assertTrue(dropped.stream().anyMatch(item -> item.getItem().is(upgrade)), upgrade + " is given back");
        }
    }

    /** A refused upgrade is kept and the player told why: a tenth chevron, or invulnerability from one who doesn't manage the gate. */
    @Test
    void aRefusedUpgradeIsKept() {
        final SGStargate gate = Play.gate(17000, 500, "9");
        final BlockPos ring = gate.position().pos().above(4);
        // With no owner, a player who is no operator may not manage the gate.
        Play.verb(gate, "owner --none");

        final List<String> told = TestGame.told(() -> {
            // The gate already has nine chevrons, so a tenth is refused and the stack stays full.
            assertFalse(Play.useWith(new ItemStack(SGItems.CHEVRON_UPGRADE), ring).isEmpty());
            // asPlayer plays this use as a player without management rights.
            assertFalse(Play.asPlayer(() -> Play.useWith(new ItemStack(SGItems.INVULNERABILITY_UPGRADE), ring)).isEmpty());
        });

        // The two messages appear in the order the uses were made.
        assertEquals(List.of("[action bar] That isn't possible now", "[action bar] You aren't allowed to do that"), told);
        assertEquals(9, TestGame.onServer(gate::chevrons));
        assertFalse(TestGame.onServer(() -> gate.get(GateProperties.INVULNERABLE).orElseThrow()));
    }
}
