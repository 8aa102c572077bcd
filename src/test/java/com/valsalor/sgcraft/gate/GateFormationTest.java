/*
 * Each test builds a ring through Ring.build, which places the base and then every ring cell as
 * the player would. It then checks three things: the formation event on the mod's event bus, the
 * server's gate registry through Play.gateAt, and the FORMED and MERGED block states. The three
 * tests use bases 300 blocks apart along z, so their rings never touch in the shared world.
 */
package com.valsalor.sgcraft.gate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.api.SGCraftApi;
import com.valsalor.sgcraft.api.event.EventBus;
import com.valsalor.sgcraft.api.event.gate.FormGateEvent;
import com.valsalor.sgcraft.mod.block.RingBlock;
import com.valsalor.sgcraft.mod.block.SGBlocks;
import com.valsalor.sgcraft.mod.block.StargateBaseBlock;
import com.valsalor.sgcraft.mod.gate.SGStargate;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** A gate formed by a player placing its base and ring blocks one by one, and unformed by breaking them. */
class GateFormationTest {

    /** The player places the base, then the twelve ring and chevron blocks around it; the last one forms the gate and announces it. */
    @Test
    void placingTheLastRingBlockFormsTheGate() {
        final BlockPos base = new BlockPos(10000, 64, 103);
        // The listener may be called from the server's thread while this test reads the list
        // afterwards, so the list is one that can be written and read from different threads.
        final List<GlobalPos> announced = new CopyOnWriteArrayList<>();
        final EventBus.Registration listening = SGCraftApi.get().eventBus()
                .register(FormGateEvent.Post.class, event -> announced.add(event.gate().position()));
        // The finally block unregisters the listener even if building throws, so it can't go on
        // collecting formations from later tests.
        try {
            Ring.build(base);
        } finally {
            listening.unregister();
        }

        // A list holding exactly one overworld position shows the formation was announced once for
        // the whole ring, not once for each block placed.
        assertEquals(List.of(GlobalPos.of(Level.OVERWORLD, base)), announced);
        final SGStargate gate = Play.gateAt(base);
        assertNotNull(gate, "the gate is registered");
        // The owner is optional, so orElseThrow fails the test if the finished gate has no owner
        // at all.
        assertEquals(TestGame.player().getUUID(), TestGame.onServer(gate::owner).orElseThrow(), "the builder owns it");
        assertTrue(Play.block(base).getValue(StargateBaseBlock.FORMED));
        Ring.cells(base).forEach(pos -> assertTrue(Play.block(pos).getValue(RingBlock.MERGED), pos + " is merged"));
        // The second line of the reply, index 1, carries the address; the prefix is how TestGame
        // marks a chat line.
        final List<String> address = TestGame.command("sgcraft gate 10000 64 103 address");
        assertTrue(address.get(1).startsWith("[chat]   From this world: "), address.toString());
    }

    /** A complete ring with a block standing in its opening forms no gate. */
    @Test
    void aRingWithSomethingInItsOpeningStaysUnformed() {
        final BlockPos base = new BlockPos(10000, 64, 403);
        Play.tp(new BlockPos(10000, 64, 400));
        // Stone at y 66 sits two blocks above the base in the ring's plane, a cell the ring shape
        // leaves open.
        TestGame.command("setblock 10000 66 403 minecraft:stone");
        Ring.build(base);

        assertNull(Play.gateAt(base));
        assertFalse(Play.block(base).getValue(StargateBaseBlock.FORMED));
        // The block four above the base is one of the placed ring cells, and it stays unmerged.
        assertFalse(Play.block(base.above(4)).getValue(RingBlock.MERGED));
    }

    /** Breaking a ring block unforms the gate; breaking a formed base drops its camouflage and frees the ring. */
    @Test
    void breakingARingOrTheBaseUnformsTheGate() {
        final BlockPos base = new BlockPos(10000, 64, 703);
        Ring.build(base);
        // breakBlock reports true only when the block actually went.
        assertTrue(Play.breakBlock(base.above(4)));

        assertNull(Play.gateAt(base), "the gate is forgotten");
        assertFalse(Play.block(base).getValue(StargateBaseBlock.FORMED));
        // The bottom-row cell two blocks east of the base should have lost its merge along with
        // the gate.
        assertFalse(Play.block(base.offset(2, 0, 0)).getValue(RingBlock.MERGED));

        // Refilling the broken cell with a chevron block completes the ring again.
        Play.useWith(new ItemStack(SGBlocks.STARGATE_CHEVRON), base.above(4));
        assertNotNull(Play.gateAt(base), "the mended ring forms again");
        // The camouflage goes into slot 0, so that breaking the formed base has an item to drop.
        TestGame.command("sgcraft gate 10000 64 703 camouflage set 0 sgcraft:naquadah_block");
        assertTrue(Play.breakBlock(base));

        assertNull(Play.gateAt(base));
        assertFalse(Play.block(base.offset(2, 0, 0)).getValue(RingBlock.MERGED));
        // Dropped items land within a block of the base, so the search box is inflated by only 1.
        final List<ItemEntity> dropped = TestGame.onServer(() -> TestGame.server().overworld()
                .getEntitiesOfClass(ItemEntity.class, new AABB(base).inflate(1.0)));
        assertTrue(dropped.stream().anyMatch(item -> item.getItem().is(SGBlocks.NAQUADAH_BLOCK.asItem())), "the camouflage is dropped");
    }
}
