package com.valsalor.sgcraft.mod.block;

import com.valsalor.sgcraft.mod.gate.GateBackLight;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The light a lit gate throws out of its back, placed by {@link GateBackLight}: invisible, without a
 * shape, and lit by its {@link #LEVEL}. A light block no gate wants any more, say after the gate
 * was broken while the server was down, removes itself on a random tick.
 */
public final class EventHorizonLightBlock extends Block {

    /** Light level emitted by the block. */
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL;

    public EventHorizonLightBlock(final BlockBehaviour.Properties properties) {
        // As on the horizon, the emitted light follows LEVEL directly.
        super(properties.lightLevel(state -> state.getValue(LEVEL)).randomTicks());
        // LEVEL starts at 0, so the default state emits no light.
        registerDefaultState(defaultBlockState().setValue(LEVEL, 0));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }

    @Override
    protected void randomTick(final BlockState state, final ServerLevel level, final BlockPos pos, final RandomSource random) {
        // A light that is still wanted stays as it is. An unwanted one only goes when a random
        // tick reaches it, not at once.
        if (!GateBackLight.wanted(level, pos)) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected boolean propagatesSkylightDown(final BlockState state) {
        // Sky light passes through unreduced, so the block does not darken what lies below it.
        return true;
    }

    @Override
    protected RenderShape getRenderShape(final BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        // The empty shape leaves nothing to collide with, and the crosshair passes through.
        return Shapes.empty();
    }
}
