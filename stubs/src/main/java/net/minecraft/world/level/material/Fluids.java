// Stand-in for Minecraft's net.minecraft.world.level.material.Fluids: only the members the mod calls.
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/** The vanilla fluids, registered in {@code BuiltInRegistries.FLUID}. */
public final class Fluids {

    public static final Fluid EMPTY = register("empty", new Empty());
    public static final FlowingFluid FLOWING_WATER = register("flowing_water",
            new Flowing(5, () -> Fluids.WATER, () -> Fluids.FLOWING_WATER, () -> Blocks.WATER, () -> Items.WATER_BUCKET));
    public static final FlowingFluid WATER = register("water",
            new Source(5, () -> Fluids.WATER, () -> Fluids.FLOWING_WATER, () -> Blocks.WATER, () -> Items.WATER_BUCKET));
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava",
            new Flowing(30, () -> Fluids.LAVA, () -> Fluids.FLOWING_LAVA, () -> Blocks.LAVA, () -> Items.LAVA_BUCKET));
    public static final FlowingFluid LAVA = register("lava",
            new Source(30, () -> Fluids.LAVA, () -> Fluids.FLOWING_LAVA, () -> Blocks.LAVA, () -> Items.LAVA_BUCKET));

    private Fluids() {
    }

    private static <T extends Fluid> T register(final String name, final T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, Identifier.withDefaultNamespace(name), fluid);
    }

    /** No fluid: the fluid state of every dry block. */
    private static final class Empty extends Fluid {

        @Override
        public Item getBucket() {
            return Items.AIR;
        }

        @Override
        protected BlockState createLegacyBlock(final FluidState state) {
            return Blocks.AIR.defaultBlockState();
        }

        @Override
        public boolean isSource(final FluidState state) {
            return false;
        }

        @Override
        public int getAmount(final FluidState state) {
            return 0;
        }

        @Override
        public int getTickDelay(final LevelReader level) {
            return 0;
        }

        @Override
        protected boolean isEmpty() {
            return true;
        }
    }

    /** Water or lava: the parts its source and flowing forms share. */
    private abstract static class Liquid extends FlowingFluid {

        private final int tickDelay;
        /**
         * isSame is not overridden, so a liquid's source and flowing forms count as different
         * fluids in this stub, whereas the game's water and lava each treat their source and
         * flowing forms as the same fluid.
         */
        private final Supplier<FlowingFluid> sourceForm;
        private final Supplier<FlowingFluid> flowingForm;
        private final Supplier<Block> block;
        private final Supplier<Item> bucket;

        Liquid(final int tickDelay, final Supplier<FlowingFluid> sourceForm, final Supplier<FlowingFluid> flowingForm,
               final Supplier<Block> block, final Supplier<Item> bucket) {
            this.tickDelay = tickDelay;
            this.sourceForm = sourceForm;
            this.flowingForm = flowingForm;
            this.block = block;
            this.bucket = bucket;
        }

        @Override
        public Fluid getFlowing() {
            return this.flowingForm.get();
        }

        @Override
        public Fluid getSource() {
            return this.sourceForm.get();
        }

        @Override
        public Item getBucket() {
            return this.bucket.get();
        }

        @Override
        protected BlockState createLegacyBlock(final FluidState state) {
            // 0 for a source, 8 minus the amount when flowing, plus 8 when falling.
            final int level = state.isSource() ? 0 : 8 - Math.min(state.getAmount(), 8) + (state.getValue(FALLING) ? 8 : 0);
            return this.block.get().defaultBlockState().setValue(LiquidBlock.LEVEL, level);
        }

        /**
         * The level is ignored here, so lava always waits 30 ticks, whereas the game shortens
         * lava's delay in ultra-warm dimensions such as the Nether.
         */
        @Override
        public int getTickDelay(final LevelReader level) {
            return this.tickDelay;
        }
    }

    /** A full source block of a liquid. */
    private static final class Source extends Liquid {

        Source(final int tickDelay, final Supplier<FlowingFluid> sourceForm, final Supplier<FlowingFluid> flowingForm,
               final Supplier<Block> block, final Supplier<Item> bucket) {
            super(tickDelay, sourceForm, flowingForm, block, bucket);
        }

        @Override
        public boolean isSource(final FluidState state) {
            return true;
        }

        @Override
        public int getAmount(final FluidState state) {
            return 8;
        }
    }

    /** A liquid flowing away from its source, holding 1 to 8 eighths of a block. */
    private static final class Flowing extends Liquid {

        Flowing(final int tickDelay, final Supplier<FlowingFluid> sourceForm, final Supplier<FlowingFluid> flowingForm,
                final Supplier<Block> block, final Supplier<Item> bucket) {
            super(tickDelay, sourceForm, flowingForm, block, bucket);
            registerDefaultState(defaultFluidState().setValue(LEVEL, 8));
        }

        @Override
        protected void createFluidStateDefinition(final StateDefinition.Builder<Fluid, FluidState> builder) {
            super.createFluidStateDefinition(builder);
            builder.add(LEVEL);
        }

        @Override
        public boolean isSource(final FluidState state) {
            return false;
        }

        @Override
        public int getAmount(final FluidState state) {
            return state.getValue(LEVEL);
        }
    }
}
