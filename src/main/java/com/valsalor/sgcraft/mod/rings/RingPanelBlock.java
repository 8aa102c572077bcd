/*
 * A wall-hung control panel block that faces one of four horizontal directions. Placement picks
 * that direction from the clicked face or the player's facing, and the direction selects a thin
 * outline box. The panel has no collision box. Using it on the server asks Rings.near for a
 * platform around the panel's block center within Rings.PANEL_REACH and passes the result to
 * Rings.activate.
 */
package com.valsalor.sgcraft.mod.rings;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The wall control panel: using it activates the nearest ring platform within 16 blocks. */
public final class RingPanelBlock extends Block {
    /** Pixel boxes pushed toward the face the panel hangs on. */
    private static final Map<Direction, VoxelShape> SHAPES = Map.of(
            Direction.NORTH, Block.box(3, 2, 15, 13, 14, 16),
            Direction.SOUTH, Block.box(3, 2, 0, 13, 14, 1),
            Direction.WEST, Block.box(15, 2, 3, 16, 14, 13),
            Direction.EAST, Block.box(0, 2, 3, 1, 14, 13));

    /**
     * NORTH is only the fallback state; getStateForPlacement replaces it every time a player
     * places the block.
     */
    public RingPanelBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be registered here, because setting a property that is absent from the state
        // definition fails, and the constructor sets it.
        builder.add(HorizontalDirectionalBlock.FACING);
    }

    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        // Example: clicking the east side of a block gives face EAST, so FACING is EAST and the
        // EAST box (x 0..1) lies against that block. Clicking a floor while looking north gives
        // NORTH, whose opposite SOUTH turns the panel toward the player.
        final Direction face = context.getClickedFace();
        // Placed on a wall: hangs on that face. On a floor or ceiling: faces the player.
        return this.defaultBlockState().setValue(HorizontalDirectionalBlock.FACING,
                face.getAxis().isHorizontal() ? face : context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos,
            final CollisionContext context) {
        // FACING only takes horizontal values and SHAPES has all four, so this lookup always finds
        // a shape.
        return SHAPES.get(state.getValue(HorizontalDirectionalBlock.FACING));
    }

    @Override
    protected VoxelShape getCollisionShape(final BlockState state, final BlockGetter level, final BlockPos pos,
            final CollisionContext context) {
        // With an empty collision shape, entities pass through the panel while the outline from
        // getShape can still be targeted and clicked.
        return Shapes.empty();
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos,
            final Player player, final BlockHitResult hit) {
        // Activation runs only on the server. The remote passes the player where this passes null
        // as the third argument of Rings.near.
        if (player instanceof ServerPlayer serverPlayer) {
            Rings.activate(serverPlayer, Rings.near(level, Vec3.atCenterOf(pos), null, Rings.PANEL_REACH));
        }
        // SUCCESS is returned on both sides, so the client treats the click as consumed without
        // waiting for the server.
        return InteractionResult.SUCCESS;
    }
}
