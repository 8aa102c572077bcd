// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap: only the members the mod and the stand-in use.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

/** The highest blocks of each column, by what counts as a block. */
public final class Heightmap {

    private Heightmap() {
    }

    /** Which blocks a height map counts; the chunk finds a column's top with {@link #isOpaque()}. */
    public enum Types {
        /** Any block but air, while the world generates. */
        WORLD_SURFACE_WG(state -> !state.isAir()),
        WORLD_SURFACE(state -> !state.isAir()),
        /** Solid blocks only, so the floor beneath water, while the world generates. */
        OCEAN_FLOOR_WG(Types::solid),
        /** Solid blocks and any fluid. */
        MOTION_BLOCKING(state -> solid(state) || !state.getFluidState().isEmpty());

        private final Predicate<BlockState> opaque;

        Types(final Predicate<BlockState> opaque) {
            this.opaque = opaque;
        }

        /** Whether a block with this state stops the column's height here. */
        public Predicate<BlockState> isOpaque() {
            return this.opaque;
        }

        /**
         * The game tests blocksMotion, not isSolid, for these height maps.
         */
        private static boolean solid(final BlockState state) {
            return state.isSolid();
        }
    }
}
