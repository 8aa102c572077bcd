package com.valsalor.sgcraft.mod.block;

import com.valsalor.sgcraft.mod.computer.ComputerConfigurator;
import com.valsalor.sgcraft.mod.computer.PoweredComputer;
import com.valsalor.sgcraft.mod.item.SGItems;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A computer desk three blocks wide and two tall, facing the chair in front of it. Only the
 * {@link Part#MIDDLE_LOWER} part, the desk's main part, carries the computer's block entity; the
 * other parts are placed with it and go when any part goes. The player who places a desk owns its
 * computer, and the configurator opens the computer's settings.
 */
public abstract class ComputerDeskBlock extends HorizontalDirectionalBlock {

    /** Which of the desk's six blocks this is. */
    public static final EnumProperty<Part> PART = EnumProperty.create("part", Part.class);

    /** The screen rises out of the upper blocks as a panel across the desk's middle. */
    private static final VoxelShape SCREEN_NORTH_SOUTH = Block.box(0.0, 0.0, 6.0, 16.0, 15.0, 10.0);
    /**
     * The same 4/16-thick, 15/16-tall panel turned a quarter, for a desk facing east or west.
     */
    private static final VoxelShape SCREEN_EAST_WEST = Block.box(6.0, 0.0, 0.0, 10.0, 15.0, 16.0);

    /** The desk's blocks, by their place beside and above the main part as seen from the chair. */
    public enum Part implements StringRepresentable {
        /**
         * With side 1, the part is one step clockwise of the facing. For a desk facing south whose
         * main part is at x 0, this part is at x -1.
         */
        LEFT_LOWER(1, 0),
        MIDDLE_LOWER(0, 0),
        RIGHT_LOWER(-1, 0),
        LEFT_UPPER(1, 1),
        MIDDLE_UPPER(0, 1),
        RIGHT_UPPER(-1, 1);

        /** Steps along the facing's clockwise side: for a desk facing south that is west, the chair's left. */
        private final int side;
        private final int up;

        Part(final int side, final int up) {
            this.side = side;
            this.up = up;
        }

        /** Where this part stands for a desk whose main part is at {@code main}. */
        private BlockPos at(final BlockPos main, final Direction facing) {
            // For a desk facing north, clockwise is east, so LEFT_UPPER of a main part at (10, 64,
            // 10) stands at (11, 65, 10).
            return main.relative(facing.getClockWise(), this.side).above(this.up);
        }

        @Override
        public String getSerializedName() {
            return this.name().toLowerCase(Locale.ROOT);
        }
    }

    protected ComputerDeskBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        // The default state is the main part, so a desk set down in one go starts from it.
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(PART, Part.MIDDLE_LOWER));
    }

    /** Always the desk's main part, whichever of its blocks was named. */
    public static BlockPos main(final BlockPos pos, final BlockState state) {
        final Part part = state.getValue(PART);
        // This undoes Part.at. For a desk facing south, RIGHT_UPPER (side -1, up 1) at (5, 65, 5)
        // gives the main part (4, 64, 5), and at() on that gives back (5, 65, 5).
        return pos.relative(state.getValue(FACING).getClockWise(), -part.side).below(part.up);
    }

    /** Whether {@code state} is the main part of a desk; any other block answers false. */
    public static boolean isMain(final BlockState state) {
        // The block check comes first, because getValue throws on a state that has no PART.
        return state.getBlock() instanceof ComputerDeskBlock && state.getValue(PART) == Part.MIDDLE_LOWER;
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(final BlockPlaceContext context) {
        // The desk faces the player, and is placed only where all six of its blocks fit.
        final Direction facing = context.getHorizontalDirection().getOpposite();
        final Level level = context.getLevel();
        for (final Part part : Part.values()) {
            final BlockPos at = part.at(context.getClickedPos(), facing);
            // The clicked position is the main part's own spot, so it is checked along with the
            // other five.
            if (level.isOutsideBuildHeight(at) || !level.getBlockState(at).canBeReplaced()) {
                return null;
            }
        }
        // PART stays MIDDLE_LOWER from the default state, so the item always places the main part.
        return this.defaultBlockState().setValue(FACING, facing);
    }

    @Override
    public void setPlacedBy(final Level level, final BlockPos pos, final BlockState state, final @Nullable LivingEntity by, final ItemStack stack) {
        super.setPlacedBy(level, pos, state, by, stack);
        if (level.isClientSide()) {
            return;
        }
        // The placed block is the main part; the other five are set around it.
        final Direction facing = state.getValue(FACING);
        for (final Part part : Part.values()) {
            if (part != Part.MIDDLE_LOWER) {
                // Only PART changes, so each side part keeps the main part's FACING, which
                // updateShape requires of every neighbouring part.
                level.setBlock(part.at(pos, facing), state.setValue(PART, part), Block.UPDATE_ALL);
            }
        }
        // A player who places the desk owns its computer.
        final BlockEntity entity = level.getBlockEntity(pos);
        // A desk placed with no placer, or by a non-player, gets no owner.
        if (by instanceof Player && entity instanceof PoweredComputer computer) {
            computer.power().setOwner(by.getUUID());
            // Marks the block entity changed so the new owner is saved with the chunk.
            entity.setChanged();
        }
    }

    @Override
    protected BlockState updateShape(final BlockState state, final LevelReader level, final ScheduledTickAccess ticks,
                                     final BlockPos pos, final Direction directionToNeighbor, final BlockPos neighborPos,
                                     final BlockState neighborState, final RandomSource random) {
        // A part whose neighbouring part of the same desk is gone goes too, so breaking any block
        // takes the whole desk down one neighbour at a time.
        final Direction facing = state.getValue(FACING);
        final BlockPos main = main(pos, state);
        for (final Part part : Part.values()) {
            // Only the spots of this desk's own parts count. A neighbour there must be the same
            // part with the same facing, so an adjacent second desk does not hold this one up.
            if (part.at(main, facing).equals(neighborPos)
                && !(neighborState.is(this) && neighborState.getValue(PART) == part && neighborState.getValue(FACING) == facing)) {
                return Blocks.AIR.defaultBlockState();
            }
        }
        return super.updateShape(state, level, ticks, pos, directionToNeighbor, neighborPos, neighborState, random);
    }

    @Override
    public BlockState playerWillDestroy(final Level level, final BlockPos pos, final BlockState state, final Player player) {
        // A creative player breaking a side part would otherwise have the main part, the one that
        // drops the desk, broken with drops; it is cleared without them instead.
        if (!level.isClientSide() && player.isCreative() && state.getValue(PART) != Part.MIDDLE_LOWER) {
            final BlockPos main = main(pos, state);
            if (level.getBlockState(main).is(this)) {
                level.setBlock(main, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
            }
        }
        // The clicked part itself still goes through the normal break.
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        if (state.getValue(PART).up == 0) {
            return Shapes.block(); // the lower blocks are the desk itself
        }
        return state.getValue(FACING).getAxis() == Direction.Axis.Z ? SCREEN_NORTH_SOUTH : SCREEN_EAST_WEST;
    }

    @Override
    protected InteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level, final BlockPos pos,
                                          final Player player, final InteractionHand hand, final BlockHitResult hit) {
        if (!stack.is(SGItems.CONFIGURATOR)) {
            return super.useItemOn(stack, state, level, pos, player, hand, hit);
        }
        // The configurator edits the computer on the main part, whichever part was clicked.
        if (player instanceof ServerPlayer serverPlayer) {
            ComputerConfigurator.open(serverPlayer, main(pos, state));
        }
        // SUCCESS on the client too, so the click is consumed while the server opens the screen.
        return InteractionResult.SUCCESS;
    }
}
