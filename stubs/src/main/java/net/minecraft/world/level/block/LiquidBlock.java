// Stand-in for Minecraft's net.minecraft.world.level.block.LiquidBlock: only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/** The block standing for a fluid in the world; its {@link #LEVEL} says which of the fluid's states it holds. */
public class LiquidBlock extends Block implements BucketPickup {

    /** 0 for a source, 1 to 7 flowing (8 minus the amount), 8 and up falling. */
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL;

    protected final FlowingFluid fluid;

    /**
     * This stub overrides none of the place or neighbour hooks that vanilla's LiquidBlock uses to
     * schedule fluid ticks, so it never mixes lava with water into stone.
     */
    public LiquidBlock(final FlowingFluid fluid, final BlockBehaviour.Properties properties) {
        super(properties);
        this.fluid = fluid;
        registerDefaultState(this.stateDefinition.any().setValue(LEVEL, 0));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }

    @Override
    protected FluidState getFluidState(final BlockState state) {
        final int level = state.getValue(LEVEL);
        if (level == 0) {
            return this.fluid.getSource(false);
        }
        return level < 8 ? this.fluid.getFlowing(8 - level, false) : this.fluid.getFlowing(8, true);
    }

    @Override
    protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        return Shapes.empty();
    }

    @Override
    protected RenderShape getRenderShape(final BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public ItemStack pickupBlock(final @Nullable LivingEntity user, final LevelAccessor level, final BlockPos pos, final BlockState state) {
        // Only a source fills a bucket.
        if (state.getValue(LEVEL) != 0) {
            return ItemStack.EMPTY;
        }
        // Vanilla also passes the immediate-update flag here; this stub uses UPDATE_ALL alone.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        return new ItemStack(this.fluid.getBucket());
    }
}
