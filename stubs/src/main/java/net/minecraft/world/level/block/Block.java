// Stand-in for Minecraft's net.minecraft.world.level.block.Block: only the members the mod calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/** A block type: its states, made from the properties it adds, and its default state. */
public class Block extends BlockBehaviour implements ItemLike {

    /** Flags for {@code Level.setBlock}: tell the neighbours (neighborChanged). */
    public static final int UPDATE_NEIGHBORS = 1;
    /** Send the change to clients. */
    public static final int UPDATE_CLIENTS = 2;
    /** Redraw on clients at once. */
    public static final int UPDATE_IMMEDIATE = 8;
    /** Skip the neighbours' shape updates (updateShape). */
    public static final int UPDATE_KNOWN_SHAPE = 16;
    /** A block destroyed by a shape update drops nothing. */
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    /** The change is a piston move. */
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    /** Skip the block entity's removal side effects (preRemoveSideEffects). */
    public static final int UPDATE_SKIP_BLOCK_ENTITY_SIDEEFFECTS = 256;
    /** Skip the new state's onPlace. */
    public static final int UPDATE_SKIP_ON_PLACE = 512;
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;
    public static final int UPDATE_ALL_IMMEDIATE = UPDATE_ALL | UPDATE_IMMEDIATE;

    private static final AABB FULL_BOX = new AABB(0.0, 0.0, 0.0, 1.0, 1.0, 1.0);
    /** Every state of every block made, numbered in the order made (air, made first, is 0); the numbers cross the network. */
    private static final List<BlockState> STATE_BY_ID = new ArrayList<>();
    private static final Map<BlockState, Integer> ID_BY_STATE = new HashMap<>();

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;
    private final String descriptionId;

    public Block(final BlockBehaviour.Properties properties) {
        super(properties);
        this.descriptionId = properties.effectiveDescriptionId();
        final StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        registerDefaultState(this.stateDefinition.any());
        // The vanilla blocks are made (and registered) before any other, as the game's bootstrap
        // does, so that air is state 0.
        Blocks.bootstrap();
        synchronized (STATE_BY_ID) {
            for (final BlockState state : this.stateDefinition.getPossibleStates()) {
                ID_BY_STATE.put(state, STATE_BY_ID.size());
                STATE_BY_ID.add(state);
            }
        }
    }

    /** The number of a state; 0 (air) for null. */
    public static int getId(final @Nullable BlockState state) {
        synchronized (STATE_BY_ID) {
            return state == null ? 0 : ID_BY_STATE.getOrDefault(state, 0);
        }
    }

    /** The state numbered {@code id}, or air for an unknown number. */
    public static BlockState stateById(final int id) {
        synchronized (STATE_BY_ID) {
            return id >= 0 && id < STATE_BY_ID.size() ? STATE_BY_ID.get(id) : Blocks.AIR.defaultBlockState();
        }
    }

    /** A shape from a box given in sixteenths of a block. */
    public static VoxelShape box(final double minX, final double minY, final double minZ,
                                 final double maxX, final double maxY, final double maxZ) {
        return Shapes.box(minX / 16.0, minY / 16.0, minZ / 16.0, maxX / 16.0, maxY / 16.0, maxZ / 16.0);
    }

    /** Whether the shape fills the whole block. */
    public static boolean isShapeFullBlock(final VoxelShape shape) {
        // Unlike the game, only a single box equal to the whole cube counts; boxes that fill it
        // together do not.
        return shape.toAabbs().stream().anyMatch(box -> box.equals(FULL_BOX));
    }

    /** Whether the shape covers the whole face of the block toward {@code direction}. */
    public static boolean isFaceFull(final VoxelShape shape, final Direction direction) {
        // Unlike the game, the face counts as full only when one box spans it; several covering it
        // together do not.
        for (final AABB box : shape.toAabbs()) {
            final boolean atFace = switch (direction) {
                case DOWN -> box.minY <= 0.0;
                case UP -> box.maxY >= 1.0;
                case NORTH -> box.minZ <= 0.0;
                case SOUTH -> box.maxZ >= 1.0;
                case WEST -> box.minX <= 0.0;
                case EAST -> box.maxX >= 1.0;
            };
            final boolean spansX = box.minX <= 0.0 && box.maxX >= 1.0;
            final boolean spansY = box.minY <= 0.0 && box.maxY >= 1.0;
            final boolean spansZ = box.minZ <= 0.0 && box.maxZ >= 1.0;
            final boolean spans = switch (direction.getAxis()) {
                case X -> spansY && spansZ;
                case Y -> spansX && spansZ;
                case Z -> spansX && spansY;
            };
            if (atFace && spans) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores {@code updated} at {@code pos} if a shape update changed the state there, or breaks the
     * block if it turned into air (dropping its items unless {@link #UPDATE_SUPPRESS_DROPS}).
     */
    public static void updateOrDestroy(final BlockState old, final BlockState updated, final LevelAccessor level,
                                       final BlockPos pos, final int flags) {
        if (updated == old) {
            return;
        }
        // Unlike the game, no update depth limit is passed on.
        if (updated.isAir()) {
            if (!level.isClientSide()) {
                level.destroyBlock(pos, (flags & UPDATE_SUPPRESS_DROPS) == 0);
            }
        } else {
            level.setBlock(pos, updated, flags & ~UPDATE_SUPPRESS_DROPS);
        }
    }

    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(final BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return this.defaultBlockState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return this.stateDefinition;
    }

    public @Nullable BlockState getStateForPlacement(final BlockPlaceContext context) {
        return defaultBlockState();
    }

    public void setPlacedBy(final Level level, final BlockPos pos, final BlockState state, final @Nullable LivingEntity by,
                            final ItemStack stack) {
    }

    public BlockState playerWillDestroy(final Level level, final BlockPos pos, final BlockState state, final Player player) {
        return state;
    }

    public String getDescriptionId() {
        return this.descriptionId;
    }

    public MutableComponent getName() {
        return Component.translatable(this.descriptionId);
    }

    @Override
    public Item asItem() {
        return Item.byBlock(this);
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
