/*
 * Defines the generator block and its three state properties: facing, ON and RUNNING. RUNNING sets
 * the light level, while ON and the facing axis pick the shape. On the server, a click without an
 * item opens the block entity's menu. The block also creates that entity and sends each tick to a
 * client or a server handler, depending on the side.
 */
package com.valsalor.sgcraft.mod.generator;

import com.valsalor.sgcraft.mod.ClientTicks;
import com.valsalor.sgcraft.mod.block.entity.SGBlockEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A Naquadah Generator block. The facing sets the long axis, and the shape widens while the
 * generator is switched on; it glows while running.
 */
public final class NaquadahGeneratorBlock extends Block implements EntityBlock {

    /** Whether the generator is switched on. */
    public static final BooleanProperty ON = BooleanProperty.create("on");
    /** Whether the generator is switched on and has power. */
    public static final BooleanProperty RUNNING = BooleanProperty.create("running");

    /**
     * Boxes are in sixteenths of a block. The OUT shapes span 0.16 to 15.84 along the long axis
     * and the IN shapes 1.68 to 14.32, so switching on adds 1.52 at each end. The EAST boxes swap
     * the X and Z ranges of the NORTH ones.
     */
    private static final VoxelShape OUT_NORTH = Block.box(0.160, 0.000, 5.730, 15.840, 7.640, 10.210);
    private static final VoxelShape IN_NORTH = Block.box(1.680, 0.000, 5.730, 14.320, 7.640, 10.210);
    private static final VoxelShape OUT_EAST = Block.box(5.790, 0.000, 0.160, 10.270, 7.640, 15.840);
    private static final VoxelShape IN_EAST = Block.box(5.790, 0.000, 1.680, 10.270, 7.640, 14.320);

    /**
     * Fixed per block instance; the block entity reads it through mark().
     */
    private final GeneratorMark mark;

    /**
     * @param properties the block properties
     * @param mark this machine's mark
     */
    public NaquadahGeneratorBlock(final BlockBehaviour.Properties properties, final GeneratorMark mark) {
        // Light follows RUNNING, not ON. The block entity sets RUNNING only while the generator is
        // on and has energy or fuel, so a generator that is on but empty stays at level 0.
        super(properties.lightLevel(state -> state.getValue(RUNNING) ? 7 : 0));
        this.mark = mark;
        // Placement changes only FACING, so a new generator always starts off and dark.
        registerDefaultState(stateDefinition.any()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH)
                .setValue(ON, false)
                .setValue(RUNNING, false));
    }

    public GeneratorMark mark() {
        return this.mark;
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        // Only the properties added here exist on this block's states, and each setValue in this
        // file relies on all three being listed.
        builder.add(new Property[]{HorizontalDirectionalBlock.FACING, ON, RUNNING});
    }

    /**
     * For example, a player looking north places a generator facing south.
     */
    @Override
    public @Nullable BlockState getStateForPlacement(final BlockPlaceContext context) {
        // Face the player.
        return defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        final boolean out = state.getValue(ON);
        // NORTH and SOUTH both lie on the Z axis and share the NORTH shapes; EAST and WEST share
        // the EAST shapes.
        if (state.getValue(HorizontalDirectionalBlock.FACING).getAxis() == Direction.Axis.Z) {
            return out ? OUT_NORTH : IN_NORTH;
        }
        return out ? OUT_EAST : IN_EAST;
    }

    @Override
    protected RenderShape getRenderShape(final BlockState state) {
        // Not drawn as a block model.
        return RenderShape.INVISIBLE;
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos,
                                               final Player player, final BlockHitResult hit) {
        // The menu opens only on the server, and only when the generator's block entity is
        // present. SUCCESS is returned on both sides either way, so the click counts as handled
        // even when nothing opens.
        if (player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof NaquadahGeneratorBlockEntity generator) {
            generator.open(serverPlayer);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new NaquadahGeneratorBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(final Level level, final BlockState state,
                                                                            final BlockEntityType<T> type) {
        // Other block entity types get no ticker, which makes the casts below match the generator
        // type.
        if (type != SGBlockEntityTypes.NAQUADAH_GENERATOR) {
            return null;
        }
        // Client and server ticks go to separate handlers. Only the server one burns fuel and
        // updates RUNNING.
        if (level.isClientSide()) {
            return (tickLevel, pos, tickState, entity) ->
                    ClientTicks.generator((NaquadahGeneratorBlockEntity) entity);
        }
        return (tickLevel, pos, tickState, entity) ->
                NaquadahGeneratorBlockEntity.serverTick((ServerLevel) tickLevel, pos, tickState,
                        (NaquadahGeneratorBlockEntity) entity);
    }
}
