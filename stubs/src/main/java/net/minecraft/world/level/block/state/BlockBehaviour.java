// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockBehaviour: only the members the mod calls.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * What a block does: the overridable hooks (protected, taking the state first) and the
 * {@link Properties} it was made with. The game never calls the hooks directly but through the
 * state, {@link BlockStateBase}, whose methods of the same name pass the state in.
 *
 * <p>What the game side calls, by name, in the game's order. {@code Level.setBlock(pos, state, flags)}
 * with {@code old} the state it replaces:
 * <ol>
 *   <li>if the block changes ({@code !old.is(state.getBlock())}) and {@code old.hasBlockEntity()}: unless
 *       {@link Block#UPDATE_SKIP_BLOCK_ENTITY_SIDEEFFECTS}, {@code blockEntity.preRemoveSideEffects(pos, old)};
 *       then the block entity leaves the level with {@code blockEntity.setRemoved()};</li>
 *   <li>if the block changes, on a server level, with {@link Block#UPDATE_NEIGHBORS} (or a piston move):
 *       {@code old.affectNeighborsAfterRemoval(serverLevel, pos, movedByPiston)};</li>
 *   <li>unless {@link Block#UPDATE_SKIP_ON_PLACE}, on a server level: {@code state.onPlace(level, pos, old, movedByPiston)}
 *       (before the new block entity exists);</li>
 *   <li>if {@code state.hasBlockEntity()}: a kept block entity gets {@code setBlockState(state)}; otherwise
 *       {@code ((EntityBlock) state.getBlock()).newBlockEntity(pos, state)} (may be null), then
 *       {@code setLevel(level)}, and its ticker is (re)taken from {@code state.getTicker(level, blockEntity.getType())}
 *       and run each tick as {@code ticker.tick(level, pos, currentState, blockEntity)} while not
 *       {@code isRemoved()};</li>
 *   <li>with {@link Block#UPDATE_NEIGHBORS}: each of the six neighbours gets
 *       {@code neighbourState.handleNeighborChanged(level, neighbourPos, old.getBlock(), null, false)};</li>
 *   <li>unless {@link Block#UPDATE_KNOWN_SHAPE}: {@code state.updateNeighbourShapes(level, pos, flags & ~(UPDATE_NEIGHBORS | UPDATE_SUPPRESS_DROPS))},
 *       which asks each neighbour's {@code updateShape} and applies the answer by {@link Block#updateOrDestroy}
 *       (that calls the level's {@code setBlock} and {@code destroyBlock(pos, drop)}).</li>
 * </ol>
 * Elsewhere: {@code state.isRandomlyTicking()} / {@code state.randomTick(level, pos, random)} for random
 * ticks; for a click,
 * {@code state.useItemOn(stack, level, player, hand, hit)} and, when that answers
 * {@code TRY_WITH_EMPTY_HAND}, {@code state.useWithoutItem(level, player, hit)}; when an item places a
 * block, {@code block.getStateForPlacement(context)} and then {@code block.setPlacedBy(...)}; when a
 * player breaks one, {@code block.playerWillDestroy(...)} before the level removes it; a block entity
 * placed from an item takes the item's data by {@code blockEntity.applyComponentsFromItemStack(stack)}.
 */
public abstract class BlockBehaviour {

    protected final Properties properties;
    protected final boolean hasCollision;
    protected final float explosionResistance;

    protected BlockBehaviour(final Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
        this.explosionResistance = properties.explosionResistance;
    }

    public float getExplosionResistance() {
        return this.explosionResistance;
    }

    public abstract Item asItem();

    protected BlockState updateShape(final BlockState state, final LevelReader level, final ScheduledTickAccess ticks,
                                     final BlockPos pos, final Direction directionToNeighbor, final BlockPos neighborPos,
                                     final BlockState neighborState, final RandomSource random) {
        return state;
    }

    protected void neighborChanged(final BlockState state, final Level level, final BlockPos pos, final Block neighborBlock,
                                   final @Nullable Orientation orientation, final boolean movedByPiston) {
    }

    protected void onPlace(final BlockState state, final Level level, final BlockPos pos, final BlockState oldState,
                           final boolean movedByPiston) {
    }

    protected void affectNeighborsAfterRemoval(final BlockState state, final ServerLevel level, final BlockPos pos,
                                               final boolean movedByPiston) {
    }

    protected InteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level, final BlockPos pos,
                                          final Player player, final InteractionHand hand, final BlockHitResult hit) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos,
                                               final Player player, final BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected RenderShape getRenderShape(final BlockState state) {
        return RenderShape.MODEL;
    }

    protected boolean isSignalSource(final BlockState state) {
        return false;
    }

    protected int getSignal(final BlockState state, final BlockGetter level, final BlockPos pos, final Direction direction) {
        return 0;
    }

    protected int getDirectSignal(final BlockState state, final BlockGetter level, final BlockPos pos, final Direction direction) {
        return 0;
    }

    protected FluidState getFluidState(final BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    protected BlockState rotate(final BlockState state, final Rotation rotation) {
        return state;
    }

    protected BlockState mirror(final BlockState state, final Mirror mirror) {
        return state;
    }

    protected boolean canBeReplaced(final BlockState state, final Fluid fluid) {
        return this.properties.replaceable || !state.isSolid();
    }

    protected VoxelShape getOcclusionShape(final BlockState state) {
        return this.properties.canOcclude ? state.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO) : Shapes.empty();
    }

    protected int getLightDampening(final BlockState state) {
        if (state.isSolidRender()) {
            return 15;
        }
        return state.propagatesSkylightDown() ? 0 : 1;
    }

    protected boolean propagatesSkylightDown(final BlockState state) {
        return !Block.isShapeFullBlock(state.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO)) && state.getFluidState().isEmpty();
    }

    protected float getShadeBrightness(final BlockState state, final BlockGetter level, final BlockPos pos) {
        return state.isCollisionShapeFullBlock(level, pos) ? 0.2F : 1.0F;
    }

    protected ItemStack getCloneItemStack(final LevelReader level, final BlockPos pos, final BlockState state, final boolean includeData) {
        return new ItemStack(asItem());
    }

    /** A full cube; blocks one passes through (air, liquids, fire) have no outline either. */
    protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        return this.hasCollision ? Shapes.block() : Shapes.empty();
    }

    protected VoxelShape getCollisionShape(final BlockState state, final BlockGetter level, final BlockPos pos,
                                           final CollisionContext context) {
        return this.hasCollision ? state.getShape(level, pos, context) : Shapes.empty();
    }

    protected void randomTick(final BlockState state, final ServerLevel level, final BlockPos pos, final RandomSource random) {
    }

    /**
     * A codec for a block made from its properties alone. The properties carry no fields, so a
     * decoded block is made with fresh ones.
     */
    public static <B extends Block> MapCodec<B> simpleCodec(final Function<Properties, B> factory) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<B> decode(final DynamicOps<T> ops, final Map<String, T> input) {
                return DataResult.success(factory.apply(Properties.of()));
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(final B input, final DynamicOps<T> ops, final Map<String, T> output) {
                return DataResult.success(output);
            }
        };
    }

    /** How a block is made: shape, strength, sound, light and the rest, set by chained calls. */
    public static class Properties {

        @Nullable ResourceKey<Block> id;
        MapColor mapColor = MapColor.NONE;
        boolean hasCollision = true;
        SoundType soundType = SoundType.STONE;
        ToIntFunction<BlockState> lightEmission = state -> 0;
        float explosionResistance;
        float destroyTime;
        boolean requiresCorrectToolForDrops;
        boolean isRandomlyTicking;
        boolean canOcclude = true;
        boolean isAir;
        boolean liquid;
        boolean replaceable;
        boolean hasLootTable = true;
        PushReaction pushReaction = PushReaction.NORMAL;

        private Properties() {
        }

        public static Properties of() {
            return new Properties();
        }

        /** The language key of the block's name: {@code block.<namespace>.<path>}. */
        public String effectiveDescriptionId() {
            if (this.id == null) {
                throw new IllegalStateException("Block id not set");
            }
            return "block." + this.id.identifier().getNamespace() + "." + this.id.identifier().getPath().replace('/', '.');
        }

        public Properties setId(final ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        public Properties mapColor(final MapColor mapColor) {
            this.mapColor = mapColor;
            return this;
        }

        public Properties noCollision() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        public Properties sound(final SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        public Properties lightLevel(final ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }

        public Properties strength(final float destroyTime, final float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties strength(final float strength) {
            return strength(strength, strength);
        }

        public Properties instabreak() {
            return strength(0.0F);
        }

        public Properties randomTicks() {
            this.isRandomlyTicking = true;
            return this;
        }

        public Properties noLootTable() {
            this.hasLootTable = false;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }

        public Properties liquid() {
            this.liquid = true;
            return this;
        }

        public Properties pushReaction(final PushReaction pushReaction) {
            this.pushReaction = pushReaction;
            return this;
        }
    }

    /**
     * A block state's behaviour: the block's hooks with this state passed in, and the values the
     * block's properties give it.
     */
    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {

        protected BlockStateBase(final Block owner, final Map<Property<?>, Comparable<?>> values) {
            super(owner, values);
        }

        protected abstract BlockState asState();

        public Block getBlock() {
            return this.owner;
        }

        public boolean is(final Block block) {
            return this.owner == block;
        }

        public boolean is(final TagKey<Block> tag) {
            return BuiltInRegistries.BLOCK.wrapAsHolder(this.owner).is(tag);
        }

        public boolean isAir() {
            return this.owner.properties.isAir;
        }

        /** The seed for random model variants at a position: the same position always gives the same seed. */
        public long getSeed(final BlockPos pos) {
            long seed = pos.getX() * 3129871L ^ pos.getZ() * 116129781L ^ pos.getY();
            seed = seed * seed * 42317861L + seed * 11L;
            return seed >> 16;
        }

        public boolean liquid() {
            return this.owner.properties.liquid;
        }

        public boolean canBeReplaced() {
            return this.owner.properties.replaceable;
        }

        public float getDestroySpeed(final BlockGetter level, final BlockPos pos) {
            return this.owner.properties.destroyTime;
        }

        public boolean isRandomlyTicking() {
            return this.owner.properties.isRandomlyTicking;
        }

        public int getLightEmission() {
            return this.owner.properties.lightEmission.applyAsInt(asState());
        }

        public MapColor getMapColor(final BlockGetter level, final BlockPos pos) {
            return this.owner.properties.mapColor;
        }

        public boolean canOcclude() {
            return this.owner.properties.canOcclude;
        }

        public FluidState getFluidState() {
            return this.owner.getFluidState(asState());
        }

        public RenderShape getRenderShape() {
            return this.owner.getRenderShape(asState());
        }

        public boolean propagatesSkylightDown() {
            return this.owner.propagatesSkylightDown(asState());
        }

        public VoxelShape getShape(final BlockGetter level, final BlockPos pos) {
            return getShape(level, pos, CollisionContext.empty());
        }

        public VoxelShape getShape(final BlockGetter level, final BlockPos pos, final CollisionContext context) {
            return this.owner.getShape(asState(), level, pos, context);
        }

        public VoxelShape getCollisionShape(final BlockGetter level, final BlockPos pos) {
            return getCollisionShape(level, pos, CollisionContext.empty());
        }

        public VoxelShape getCollisionShape(final BlockGetter level, final BlockPos pos, final CollisionContext context) {
            return this.owner.getCollisionShape(asState(), level, pos, context);
        }

        public VoxelShape getOcclusionShape() {
            return this.owner.getOcclusionShape(asState());
        }

        public boolean isCollisionShapeFullBlock(final BlockGetter level, final BlockPos pos) {
            return Block.isShapeFullBlock(getCollisionShape(level, pos));
        }

        /** Whether a full block occludes its neighbours from sight: it can occlude and its occlusion shape is a full cube. */
        public boolean isSolidRender() {
            return canOcclude() && Block.isShapeFullBlock(getOcclusionShape());
        }

        /** Whether the block is solid to fluids and placement: anything but air, liquids and shapeless replaceables. */
        public boolean isSolid() {
            return !isAir() && !liquid() && !getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).isEmpty();
        }

        /** Whether the face toward {@code direction} fully supports what stands on it. */
        public boolean isFaceSturdy(final BlockGetter level, final BlockPos pos, final Direction direction) {
            return Block.isFaceFull(getCollisionShape(level, pos), direction);
        }

        public BlockState rotate(final Rotation rotation) {
            return this.owner.rotate(asState(), rotation);
        }

        public BlockState mirror(final Mirror mirror) {
            return this.owner.mirror(asState(), mirror);
        }

        public boolean isSignalSource() {
            return this.owner.isSignalSource(asState());
        }

        public int getSignal(final BlockGetter level, final BlockPos pos, final Direction direction) {
            return this.owner.getSignal(asState(), level, pos, direction);
        }

        public int getDirectSignal(final BlockGetter level, final BlockPos pos, final Direction direction) {
            return this.owner.getDirectSignal(asState(), level, pos, direction);
        }

        /** Whether the block passes redstone power through: solid full blocks do. */
        public boolean isRedstoneConductor(final BlockGetter level, final BlockPos pos) {
            return canOcclude() && isCollisionShapeFullBlock(level, pos) && !isSignalSource();
        }

        public boolean hasBlockEntity() {
            return this.owner instanceof EntityBlock;
        }

        public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(final Level level, final BlockEntityType<T> type) {
            return this.owner instanceof EntityBlock entityBlock ? entityBlock.getTicker(level, asState(), type) : null;
        }

        public void onPlace(final Level level, final BlockPos pos, final BlockState oldState, final boolean movedByPiston) {
            this.owner.onPlace(asState(), level, pos, oldState, movedByPiston);
        }

        public void affectNeighborsAfterRemoval(final ServerLevel level, final BlockPos pos, final boolean movedByPiston) {
            this.owner.affectNeighborsAfterRemoval(asState(), level, pos, movedByPiston);
        }

        public void handleNeighborChanged(final Level level, final BlockPos pos, final Block neighborBlock,
                                          final @Nullable Orientation orientation, final boolean movedByPiston) {
            this.owner.neighborChanged(asState(), level, pos, neighborBlock, orientation, movedByPiston);
        }

        /**
         * Tells each of the six neighbours that this state now stands at {@code pos}: each answers with
         * its {@code updateShape}, and a changed answer is stored (or the block destroyed if it became air).
         */
        public final void updateNeighbourShapes(final LevelAccessor level, final BlockPos pos, final int flags) {
            for (final Direction direction : Direction.values()) {
                final BlockPos neighborPos = pos.relative(direction);
                final BlockState neighbor = level.getBlockState(neighborPos);
                final BlockState updated = neighbor.updateShape(level, level, neighborPos, direction.getOpposite(), pos, asState(),
                        level.getRandom());
                Block.updateOrDestroy(neighbor, updated, level, neighborPos, flags);
            }
        }

        public BlockState updateShape(final LevelReader level, final ScheduledTickAccess ticks, final BlockPos pos,
                                      final Direction directionToNeighbor, final BlockPos neighborPos,
                                      final BlockState neighborState, final RandomSource random) {
            return this.owner.updateShape(asState(), level, ticks, pos, directionToNeighbor, neighborPos, neighborState, random);
        }

        public void randomTick(final ServerLevel level, final BlockPos pos, final RandomSource random) {
            this.owner.randomTick(asState(), level, pos, random);
        }

        public InteractionResult useItemOn(final ItemStack stack, final Level level, final Player player,
                                           final InteractionHand hand, final BlockHitResult hit) {
            return this.owner.useItemOn(stack, asState(), level, hit.getBlockPos(), player, hand, hit);
        }

        public InteractionResult useWithoutItem(final Level level, final Player player, final BlockHitResult hit) {
            return this.owner.useWithoutItem(asState(), level, hit.getBlockPos(), player, hit);
        }
    }
}
