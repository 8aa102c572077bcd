// Stand-in for Minecraft's net.minecraft.world.level.Level: only the members the mod and the stand-in use.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.attribute.EnvironmentAttributeReader;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A world: its blocks (kept per chunk, air until set), block entities and entities. Block changes
 * run the blocks' hooks and neighbour updates in the game's order.
 */
public abstract class Level implements LevelAccessor {

    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));

    /** Chains of shape updates stop this deep, as the game's do. */
    private static final int MAX_UPDATE_DEPTH = 512;
    /** The order neighbours hear of a change in, as in the game. */
    private static final Direction[] UPDATE_ORDER = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH,
        Direction.SOUTH};
    /** How far from the origin, in blocks, the game lets anything be. */
    private static final int MAX_HORIZONTAL = 30_000_000;

    protected final RandomSource random = RandomSource.create();
    /** Every entity in the level, players included, in the order they came. */
    protected final List<Entity> entities = new ArrayList<>();
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final RegistryAccess registryAccess;
    private final boolean isClientSide;
    private final DamageSources damageSources;
    private final WorldBorder worldBorder = new WorldBorder();
    private final LevelLightEngine lightEngine = new LevelLightEngine(this);
    protected long gameTime;
    private int updateDepth;

    protected Level(final ResourceKey<Level> dimension, final DimensionType dimensionType, final RegistryAccess registryAccess,
            final boolean isClientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
        this.damageSources = new DamageSources(registryAccess);
    }

    public abstract ChunkSource getChunkSource();

    /** The server running this level, or null on the client. */
    public abstract @Nullable MinecraftServer getServer();

    public abstract List<? extends Player> players();

    public abstract int getSeaLevel();

    @Override
    public boolean isClientSide() {
        return this.isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return this.dimension;
    }

    @Override
    public DimensionType dimensionType() {
        return this.dimensionType;
    }

    @Override
    public RegistryAccess registryAccess() {
        return this.registryAccess;
    }

    public DamageSources damageSources() {
        return this.damageSources;
    }

    @Override
    public RandomSource getRandom() {
        return this.random;
    }

    public long getGameTime() {
        return this.gameTime;
    }

    /** The time of day; the stand-in has no command that sets it, so it runs with the game time. */
    public long getDefaultClockTime() {
        return this.gameTime;
    }

    public WorldBorder getWorldBorder() {
        return this.worldBorder;
    }

    public LevelLightEngine getLightEngine() {
        return this.lightEngine;
    }

    /** The biome at {@code pos}: each of the stand-in's levels is one biome throughout. */
    public Holder<Biome> getBiome(final BlockPos pos) {
        return Biomes.holder(this.dimension == NETHER ? Biomes.NETHER_WASTES : this.dimension == END ? Biomes.THE_END : Biomes.PLAINS);
    }

    /** Sky colours, fog and the like at each point; the stand-in's levels have the defaults everywhere. */
    public EnvironmentAttributeReader environmentAttributes() {
        return EnvironmentAttributeReader.DEFAULTS;
    }

    @Override
    public int getHeight() {
        return this.dimensionType.height();
    }

    @Override
    public int getMinY() {
        return this.dimensionType.minY();
    }

    // ------------------------------------------------------------------ chunks

    /** The chunk at chunk coordinates {@code x}, {@code z}: every chunk is loaded and whole in the stand-in. */
    public @Nullable ChunkAccess getChunk(final int x, final int z, final ChunkStatus status, final boolean load) {
        return getChunk(x, z);
    }

    public LevelChunk getChunk(final int x, final int z) {
        return getChunkSource().getChunkNow(x, z);
    }

    public LevelChunk getChunk(final BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** The y just above the highest block of the column {@code x}, {@code z} that the height map counts. */
    public int getHeight(final Heightmap.Types type, final int x, final int z) {
        return getChunk(x >> 4, z >> 4).getHeight(type, x, z) + 1;
    }

    public LevelChunk getChunkAt(final BlockPos pos) {
        return getChunk(pos);
    }

    /** Every chunk is loaded in the stand-in. */
    public boolean hasChunk(final int x, final int z) {
        return true;
    }

    /** Whether {@code pos} is inside the level; every chunk there is loaded. */
    public boolean isLoaded(final BlockPos pos) {
        return isInWorldBounds(pos);
    }

    public boolean isInWorldBounds(final BlockPos pos) {
        return !isOutsideBuildHeight(pos) && pos.getX() >= -MAX_HORIZONTAL && pos.getZ() >= -MAX_HORIZONTAL
                && pos.getX() < MAX_HORIZONTAL && pos.getZ() < MAX_HORIZONTAL;
    }

    /** Whether blocks in the chunk (packed as by {@link ChunkPos#pack}) tick; all loaded chunks do. */
    public boolean shouldTickBlocksAt(final long chunk) {
        return true;
    }

    // ------------------------------------------------------------------ blocks

    @Override
    public BlockState getBlockState(final BlockPos pos) {
        // Outside the build height the game gives void air rather than plain air.
        if (!isInWorldBounds(pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return getChunk(pos).getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(final BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(final BlockPos pos) {
        if (!isInWorldBounds(pos)) {
            return null;
        }
        return getChunk(pos).getBlockEntity(pos);
    }

    @Override
    public boolean setBlock(final BlockPos pos, final BlockState state, final int flags) {
        if (!isInWorldBounds(pos)) {
            return false;
        }
        final BlockState old = getChunk(pos).setBlockState(pos, state, flags);
        if (old == null) {
            return false;
        }
        if (getBlockState(pos) == state) {
            if ((flags & Block.UPDATE_CLIENTS) != 0) {
                sendBlockUpdated(pos, old, state, flags);
            }
            if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
                // Comparators are not told of the change here; the game also updates them when the
                // new block has an analog output signal.
                updateNeighborsAt(pos, old.getBlock());
            }
            if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && this.updateDepth < MAX_UPDATE_DEPTH) {
                // Neighbours adjust their shapes to the new block, without dropping their items or
                // telling their own neighbours twice.
                this.updateDepth++;
                try {
                    state.updateNeighbourShapes(this, pos, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS));
                } finally {
                    this.updateDepth--;
                }
            }
        }
        return true;
    }

    public boolean setBlockAndUpdate(final BlockPos pos, final BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    /** Turns the block at {@code pos} into air (or the fluid it held); drops are not made in the stand-in. */
    @Override
    public boolean destroyBlock(final BlockPos pos, final boolean drop) {
        final BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL);
    }

    /**
     * A fluid tick is how the game lets a fluid flow. The stand-in's fluids stay where they are put
     * and never flow, so a fluid tick would have nothing to do and none is kept.
     */
    @Override
    public void scheduleTick(final BlockPos pos, final Fluid fluid, final int delay) {
    }

    /** Tells listening clients that a block changed; the server stand-in has no clients to tell. */
    public void sendBlockUpdated(final BlockPos pos, final BlockState old, final BlockState now, final int flags) {
    }

    /** Tells the six neighbours of {@code pos} that the block there changed. */
    public void updateNeighborsAt(final BlockPos pos, final Block changed) {
        for (final Direction direction : UPDATE_ORDER) {
            final BlockPos neighbor = pos.relative(direction);
            // Each neighbour reacts at once, recursing into further updates; the game's server
            // queues these updates and caps how long a chain may run.
            getBlockState(neighbor).handleNeighborChanged(this, neighbor, changed, null, false);
        }
    }

    /** Whether any neighbour powers {@code pos}. */
    public boolean hasNeighborSignal(final BlockPos pos) {
        for (final Direction direction : Direction.values()) {
            if (getSignal(pos.relative(direction), direction) > 0) {
                return true;
            }
        }
        return false;
    }

    /** The power the block at {@code pos} sends in {@code direction}, including through a powered solid block. */
    public int getSignal(final BlockPos pos, final Direction direction) {
        final BlockState state = getBlockState(pos);
        final int signal = state.getSignal(this, pos, direction);
        return state.isRedstoneConductor(this, pos) ? Math.max(signal, getDirectSignalTo(pos)) : signal;
    }

    private int getDirectSignalTo(final BlockPos pos) {
        int signal = 0;
        for (final Direction direction : Direction.values()) {
            final BlockPos from = pos.relative(direction);
            signal = Math.max(signal, getBlockState(from).getDirectSignal(this, from, direction));
        }
        return signal;
    }

    /** The sky light at {@code pos} less what the time of day and the weather take from it. */
    public int getEffectiveSkyBrightness(final BlockPos pos) {
        return getBrightness(LightLayer.SKY, pos) - getSkyDarken();
    }

    /** How much the sky's light is dimmed now, from 0 at noon to 11 at night, as the game works it out. */
    private int getSkyDarken() {
        // The sun's angle as a share of a day, from the time of day (a day is 24000 ticks, starting at sunrise).
        final double day = getDefaultClockTime() / 24000.0 - 0.25;
        final double part = day - Math.floor(day);
        final double sun = (part * 2.0 + (0.5 - Math.cos(part * Math.PI) / 2.0)) / 3.0;
        final double rain = 1.0 - getRainLevel(1.0F) * 5.0 / 16.0;
        final double thunder = 1.0 - getThunderLevel(1.0F) * 5.0 / 16.0;
        final double light = 0.5 + 2.0 * Math.clamp(Math.cos(sun * Math.PI * 2.0), -0.25, 0.25);
        return (int) ((1.0 - light * rain * thunder) * 11.0);
    }

    /** The brighter of sky and block light at {@code pos}. */
    public int getMaxLocalRawBrightness(final BlockPos pos) {
        return this.lightEngine.getRawBrightness(pos);
    }

    /** Runs every block entity ticker once. */
    protected void tickBlockEntities() {
        for (final LevelChunk chunk : List.copyOf(getChunkSource().loadedChunks())) {
            chunk.tickBlockEntities();
        }
    }

    // ------------------------------------------------------------------ entities

    /** Adds a newly made entity to this level. */
    public boolean addFreshEntity(final Entity entity) {
        if (this.entities.contains(entity)) {
            return false;
        }
        entity.setLevel(this);
        this.entities.add(entity);
        return true;
    }

    /** Every entity in the level, players included. */
    public Iterable<Entity> getAllEntities() {
        return this.entities;
    }

    public @Nullable Entity getEntity(final int id) {
        for (final Entity entity : this.entities) {
            if (entity.getId() == id) {
                return entity;
            }
        }
        return null;
    }

    /** The entities other than {@code except} whose boxes touch {@code box} and pass {@code filter}. */
    public List<Entity> getEntities(final @Nullable Entity except, final AABB box, final Predicate<? super Entity> filter) {
        final List<Entity> found = new ArrayList<>();
        for (final Entity entity : this.entities) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    /** The player nearest {@code entity} within {@code distance} blocks (any distance if negative), spectators left out. */
    public @Nullable Player getNearestPlayer(final Entity entity, final double distance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, false);
    }

    /**
     * The player nearest {@code x y z} within {@code distance} blocks (any distance if negative),
     * spectators left out, and creative players too when {@code creativePlayers} (the game's name).
     */
    public @Nullable Player getNearestPlayer(final double x, final double y, final double z, final double distance,
            final boolean creativePlayers) {
        Player nearest = null;
        double best = distance < 0.0 ? Double.MAX_VALUE : distance * distance;
        for (final Player player : players()) {
            final double squared = player.distanceToSqr(x, y, z);
            if (!player.isSpectator() && !(creativePlayers && player.isCreative()) && squared < best) {
                best = squared;
                nearest = player;
            }
        }
        return nearest;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(final Class<T> type, final AABB box, final Predicate<? super T> filter) {
        final List<T> found = new ArrayList<>();
        for (final Entity entity : this.entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box)) {
                final T cast = type.cast(entity);
                if (filter.test(cast)) {
                    found.add(cast);
                }
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(final Class<T> type, final AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    /** The boxes of the entities {@code entity} would bump into within {@code area}, as shapes. */
    public List<VoxelShape> getEntityCollisions(final @Nullable Entity entity, final AABB area) {
        final List<VoxelShape> shapes = new ArrayList<>();
        for (final Entity other : getEntities(entity, area.inflate(1.0E-7), other -> true)) {
            if (other.canBeCollidedWith(entity) && (entity == null || !entity.isPassengerOfSameVehicle(other))) {
                shapes.add(Shapes.create(other.getBoundingBox()));
            }
        }
        return shapes;
    }

    /** Whether {@code box} is clear of block collision shapes and of entities {@code entity} would bump into. */
    public boolean noCollision(final @Nullable Entity entity, final AABB box) {
        // The world border is not checked here; the game counts it as a wall for an entity.
        final CollisionContext context = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = (int) Math.floor(box.minX) - 1; x <= (int) Math.floor(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY) - 1; y <= (int) Math.floor(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ) - 1; z <= (int) Math.floor(box.maxZ); z++) {
                    pos.set(x, y, z);
                    for (final AABB part : getBlockState(pos).getCollisionShape(this, pos, context).toAabbs()) {
                        if (part.move(pos).intersects(box)) {
                            return false;
                        }
                    }
                }
            }
        }
        for (final Entity other : getEntities(entity, box, other -> true)) {
            if (other.canBeCollidedWith(entity) && (entity == null || !entity.isPassengerOfSameVehicle(other))) {
                return false;
            }
        }
        return true;
    }

    /** Whether any block touching {@code box} holds a fluid. */
    public boolean containsAnyLiquid(final AABB box) {
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = (int) Math.floor(box.minX); x < (int) Math.ceil(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y < (int) Math.ceil(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z < (int) Math.ceil(box.maxZ); z++) {
                    if (!getFluidState(pos.set(x, y, z)).isEmpty()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ weather, sounds, particles

    /** The stand-in's levels have no weather: it never rains. */
    public float getRainLevel(final float partialTick) {
        return 0.0F;
    }

    /**
     * Always 0 here; the game scales thunder by the rain level, which is also 0 here.
     */
    public float getThunderLevel(final float partialTick) {
        return 0.0F;
    }

    /**
     * Always false here, as the rain level is 0; the game also checks that the block sees the sky
     * and that its biome has rain.
     */
    public boolean isRainingAt(final BlockPos pos) {
        return getRainLevel(1.0F) > 0.2F;
    }

    /** Sounds are accepted and dropped. */
    public void playSound(final @Nullable Entity except, final double x, final double y, final double z, final SoundEvent sound,
            final SoundSource source, final float volume, final float pitch) {
    }

    public void playSound(final @Nullable Entity except, final BlockPos pos, final SoundEvent sound, final SoundSource source,
            final float volume, final float pitch) {
    }

    /** Particles are accepted and dropped. */
    public void addParticle(final ParticleOptions particle, final double x, final double y, final double z, final double dx,
            final double dy, final double dz) {
    }

    /** Game events reach listeners such as sculk sensors; the stand-in has none. */
    public void gameEvent(final @Nullable Entity entity, final Holder<GameEvent> event, final Vec3 pos) {
    }

    // ------------------------------------------------------------------ explosions

    public void explode(final @Nullable Entity source, final double x, final double y, final double z, final float radius,
            final boolean fire, final ExplosionInteraction interaction) {
        explode(source, null, null, x, y, z, radius, fire, interaction);
    }

    /** An explosion at {@code x, y, z}; only the server's levels carry it out. */
    public void explode(final @Nullable Entity source, final @Nullable DamageSource damageSource,
            final @Nullable ExplosionDamageCalculator damageCalculator, final double x, final double y, final double z,
            final float radius, final boolean fire, final ExplosionInteraction interaction) {
    }

    /** What an explosion may do to blocks. */
    public enum ExplosionInteraction {
        /** Breaks nothing. */
        NONE,
        /** Breaks blocks. */
        BLOCK,
        /** Breaks blocks if mob griefing is on. */
        MOB
    }
}
