package com.valsalor.sgcraft.mod.gate;

import com.valsalor.sgcraft.mod.block.EventHorizonBlock;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BucketPickup;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

/**
 * The fluid standing in a gate's opening and how full the opening is of it: the spray it makes and
 * the source blocks of its body. {@link #in} measures it from the opening's cells.
 */
public record FluidSpill(Fluid fluid, float amount) {

    /** The most source blocks {@link #body} takes in before it gives up. */
    public static final int MOST_DRAINED = 4096;

    /**
     * A fluid state's amount for a full block, so a source cell counts 8 / 8 = 1 and a half-height
     * flow 4 / 8 = 0.5.
     */
    private static final int FULL = 8;

    /** The fluid filling the opening's interior, if any, and how full the opening is of it. */
    public static Optional<FluidSpill> in(Level level, GateFrame frame) {
        var shape = frame.shape();
        var counts = new HashMap<Fluid, Float>();
        int cells = 0;

        for (int y = 1; y < shape.height() - 1; y++) {
            for (int x = -shape.radius(); x <= shape.radius(); x++) {
                if (!inOpening(shape, x, y)) {
                    continue;
                }

                cells++;
                FluidState fluid = level.getFluidState(measured(level, frame, x, y));

                if (!fluid.isEmpty()) {
                    // Flowing and source forms of one fluid are summed under the source form, so a
                    // mix of them counts as one fluid.
                    counts.merge(source(fluid.getType()), fluid.getAmount() / (float) FULL, Float::sum);
                }
            }
        }

        // Only the fluid with the largest total is kept. Example: 12 opening cells holding 6 full
        // water cells and 3 half cells give 7.5 / 12 = 0.625.
        final int total = cells;
        // Empty when no cell holds fluid; the fill is capped at 1 and is 0 when the opening has no
        // cells.
        return counts.entrySet().stream().max(Map.Entry.comparingByValue())
                .map(most -> new FluidSpill(
                        most.getKey(),
                        total == 0 ? 0.0F : Math.min(1, most.getValue() / (float) total)));
    }

    /**
     * The block whose fluid state stands for the cell: one block behind the ring when the cell
     * holds a sending event horizon.
     */
    private static BlockPos measured(Level level, GateFrame frame, int x, int y) {
        var pos = frame.block(x, y, 0);
        // A sending horizon occupies the ring cell itself, so the fluid is read from the block
        // behind it.
        return EventHorizonBlock.isSending(level.getBlockState(pos)) ? frame.block(x, y, 1) : pos;
    }

    /**
     * Whether the cell lies in the opening: a supergate asks its shape, any other gate uses the
     * rectangle inset one block from the frame.
     */
    public static boolean inOpening(GateShape shape, int x, int y) {
        // Rows 0 and height - 1 and columns at plus or minus radius are the frame, hence the
        // strict bounds.
        return shape.isSupergate()
                ? shape.inOpening(x, y)
                : Math.abs(x) < shape.radius() && y >= 1 && y < shape.height() - 1;
    }

    /** The height the fluid stands at in the opening, scaled by how full it is. */
    public double top(GateShape shape) {
        // Example: floor 1, top 4 and amount 0.5 give a fluid top of 2.5.
        return shape.openingFloor() + amount * (shape.openingTop() - shape.openingFloor());
    }

    /** The source form of a flowing fluid; any other fluid as it is. */
    public static Fluid source(Fluid fluid) {
        return fluid instanceof FlowingFluid flowing ? flowing.getSource() : fluid;
    }

    /** Sprays fluid particles out of the opening, placed in gate-local space and turned into the world. */
    public void spray(Level level, GateFrame frame, RandomSource random) {
        var shape = frame.shape();
        double top = top(shape);
        // One particle at least and 60 at most; example: amount 0.5 and half-width 2 give 1 + 6 =
        // 7.
        int count = Math.min(60, 1 + (int) (amount * shape.openingHalfWidth() * 6.0));

        for (int i = 0; i < count; i++) {
            double y = shape.openingFloor() + random.nextDouble() * (top - shape.openingFloor());
            double half = shape.openingHalfWidthAt(y);
            double x = (random.nextDouble() * 2 - 1) * half;

            var at = frame.toWorld(new Vec3(x, y, 0.15 + random.nextDouble() * 0.3));

            // The deeper below the fluid's top, the harder the particle is pushed out.
            double rise = 0.15 + 0.35 * (top - y) / Math.max(0.5, top - shape.openingFloor());
            var motion = frame.directionToWorld(new Vec3(
                    (random.nextDouble() - 0.5) * 0.1,
                    0.05,
                    rise));

            level.addParticle(
                    particle(random),
                    at.x,
                    at.y,
                    at.z,
                    motion.x,
                    motion.y,
                    motion.z);
        }
    }

    /**
     * Flood fill from every measured cell through the matching source blocks of the fluid, leaving
     * out {@code beyond}. Empty when the fill reaches an unloaded block or grows past
     * {@link #MOST_DRAINED}.
     */
    public Optional<Set<BlockPos>> body(Level level, GateFrame frame, Collection<BlockPos> beyond) {
        // Lookups on a set, reusing the given one where it already is.
        var pending = beyond instanceof Set<BlockPos> set ? set : new HashSet<>(beyond);
        var shape = frame.shape();
        var body = new HashSet<BlockPos>();
        var frontier = new ArrayDeque<BlockPos>();

        for (int y = 1; y < shape.height() - 1; y++) {
            for (int x = -shape.radius(); x <= shape.radius(); x++) {
                if (!inOpening(shape, x, y)) {
                    continue;
                }

                var pos = measured(level, frame, x, y);

                // Seeds are added only once, even when two cells measure the same block.
                if (isSource(level, pos, pending) && body.add(pos)) {
                    frontier.add(pos);
                }
            }
        }

        while (!frontier.isEmpty()) {
            var at = frontier.remove();

            for (var direction : Direction.values()) {
                var pos = at.relative(direction);

                if (body.contains(pos)) {
                    continue;
                }
                // Stops at the first unloaded neighbour rather than loading it, so a body crossing
                // chunk edges gives no result.
                if (!level.isLoaded(pos)) {
                    return Optional.empty();
                }
                if (isSource(level, pos, pending)) {
                    body.add(pos);
                    // Checked after each add, so the fill fails as soon as it holds MOST_DRAINED +
                    // 1 blocks.
                    if (body.size() > MOST_DRAINED) {
                        return Optional.empty();
                    }
                    frontier.add(pos);
                }
            }
        }

        return Optional.of(body);
    }

    private boolean isSource(Level level, BlockPos pos, Collection<BlockPos> beyond) {
        var state = level.getFluidState(pos);
        // Only sources of the same fluid count, and blocks in the given collection never join the
        // body.
        return state.isSource() && state.getType().isSame(fluid) && !beyond.contains(pos);
    }

    /** The highest layer of the body. */
    public static List<BlockPos> topLayer(Set<BlockPos> body) {
        // An empty body gives 0, and the filter then returns an empty list.
        int top = body.stream().mapToInt(Vec3i::getY).max().orElse(0);
        return body.stream().filter(pos -> pos.getY() == top).toList();
    }

    /** Removes the blocks, through the block's own bucket pickup where it has one, else by air. */
    public static void drain(Level level, List<BlockPos> blocks) {
        for (var pos : blocks) {
            var state = level.getBlockState(pos);

            // A pickup that yields an empty item removed nothing, so the block falls through to
            // being set to air.
            if (state.getBlock() instanceof BucketPickup pickup
                    && !pickup.pickupBlock(null, level, pos, state).isEmpty()) {
                continue;
            }

            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    private ParticleOptions particle(RandomSource random) {
        if (fluid.is(FluidTags.WATER)) {
            // Water gives falling drips one time in three, lava gives lava particles one time in
            // four; other fluids use block particles of their legacy block.
            return random.nextInt(3) == 0 ? ParticleTypes.FALLING_WATER : ParticleTypes.SPLASH;
        }
        if (fluid.is(FluidTags.LAVA)) {
            return random.nextInt(4) == 0 ? ParticleTypes.LAVA : ParticleTypes.FALLING_LAVA;
        }

        return new BlockParticleOption(ParticleTypes.BLOCK, fluid.defaultFluidState().createLegacyBlock());
    }

    /**
     * The opening cells the amount fills, one block off the ring: lowest rows first, each from the
     * centre outwards.
     */
    public List<BlockPos> blocks(GateFrame frame) {
        var shape = frame.shape();
        var cells = new ArrayList<int[]>();

        for (int y = 1; y < shape.height() - 1; y++) {
            for (int x = -shape.radius(); x <= shape.radius(); x++) {
                if (inOpening(shape, x, y)) {
                    cells.add(new int[] {x, y});
                }
            }
        }

        // Sorted by row, then by distance from the centre column, so the fill rises from the
        // bottom and spreads outward.
        cells.sort(Comparator.comparingInt((int[] c) -> c[1]).thenComparingInt(c -> Math.abs(c[0])));

        // Any positive amount fills at least one cell. Example: 0.3 of 12 cells rounds to 4.
        int count = amount <= 0 ? 0 : Math.max(1, Math.round(amount * cells.size()));

        var blocks = new ArrayList<BlockPos>();
        // The count is capped to the cell list's size.
        for (var cell : cells.subList(0, Math.min(count, cells.size()))) {
            blocks.add(frame.block(cell[0], cell[1], 1));
        }

        return blocks;
    }
}
