package com.valsalor.sgcraft.mod.client.jumper;

import com.valsalor.sgcraft.mod.entity.JumperHull;
import com.valsalor.sgcraft.mod.entity.JumperIndex;
import com.valsalor.sgcraft.mod.entity.PuddleJumperEntity;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.longs.LongSets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Non-colliding model blocks, such as plants, that sit inside a nearby
 * jumper and are hidden from rendering while it is there.
 */
public final class JumperFoliage {
    /** How far around the player jumpers are looked for. */
    private static final double SEEN = 96.0d;
    /** Margin added around the hull's footprint. */
    private static final double SLACK = 0.3d;

    /** Packed positions of the blocks currently hidden. */
    private static volatile LongSet hidden = LongSets.EMPTY_SET;

    private JumperFoliage() {}

    /** Whether the block at {@code pos} is hidden inside a jumper. */
    public static boolean hidden(final BlockPos pos) {
        // Reads the volatile once so both checks see the same set while the tick swaps it.
        final LongSet now = hidden;
        return !now.isEmpty() && now.contains(pos.asLong());
    }

    public static void tick(final Minecraft minecraft) {
        final ClientLevel level = minecraft.level;
        if (level == null || minecraft.player == null) {
            hidden = LongSets.EMPTY_SET;
            return;
        }
        final LongSet found = new LongOpenHashSet();
        for (final PuddleJumperEntity jumper : JumperIndex.near(level,
                minecraft.player.getBoundingBox().inflate(SEEN))) {
            find(level, jumper, found);
        }
        final LongSet before = hidden;
        // An unchanged set skips the swap and all re-meshing.
        if (found.equals(before)) {
            return;
        }
        // Swapped whole, never changed in place, so readers on other threads never see a
        // half-built set.
        hidden = found.isEmpty() ? LongSets.EMPTY_SET : found;
        // Every section where a block was hidden or revealed needs re-meshing.
        final LongSet sections = new LongOpenHashSet();
        // Both directions: blocks newly hidden and blocks revealed each dirty their section.
        changed(before, found, sections);
        changed(found, before, sections);
        for (final LongIterator iterator = sections.iterator(); iterator.hasNext();) {
            final long section = iterator.nextLong();
            minecraft.levelExtractor.setSectionDirty(
                    SectionPos.x(section),
                    SectionPos.y(section),
                    SectionPos.z(section));
        }
    }

    /** Positions in {@code from} absent from {@code to}, as their sections. */
    private static void changed(final LongSet from,
                                final LongSet to,
                                final LongSet sections) {
        for (final LongIterator iterator = from.iterator(); iterator.hasNext();) {
            final long key = iterator.nextLong();
            if (!to.contains(key)) {
                sections.add(SectionPos.asLong(BlockPos.of(key)));
            }
        }
    }

    /** Adds the hideable blocks inside the jumper's footprint to {@code found}. */
    private static void find(final ClientLevel level, final PuddleJumperEntity jumper,
                             final LongSet found) {
        // A square box of 3.5 plus slack around the origin; the hull's yaw-rotated footprint is
        // tested below.
        final double radius = 3.5d + SLACK;
        final AABB box = new AABB(jumper.getX() - radius, jumper.getY(), jumper.getZ() - radius,
                jumper.getX() + radius, jumper.getY() + 2.5d, jumper.getZ() + radius);
        // Half-width 1.375 plus slack, narrower than the 3.5 half-length set by radius.
        final double half = 1.375d + SLACK;
        for (final BlockPos pos : BlockPos.betweenClosed(
                BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            final Vec3 local = JumperHull.toLocal(Vec3.atCenterOf(pos).subtract(jumper.position()), jumper.getYRot());
            // Block centers are tested in the jumper's frame, so any yaw gets a rotated rectangle.
            if (Math.abs(local.x) > half || Math.abs(local.z) > radius || local.y > 2.5d) {
                continue;
            }
            final BlockState state = level.getBlockState(pos);
            // Only blocks drawn as models that have no collision.
            if (!state.isAir()
                    && state.getRenderShape() == RenderShape.MODEL
                    && state.getCollisionShape(level, pos).isEmpty()) {
                found.add(pos.asLong());
            }
        }
    }
}
