// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: only the members the mod and the stand-in use.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.end.EndDragonFight;
import net.minecraft.world.level.entity.EntityInLevelCallback;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.saveddata.DimensionDataStorage;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** A world on the server: kept in memory, ticked by its server, with its own saved data. */
public class ServerLevel extends Level implements WorldGenLevel {

    /** How bright the moon is in each of its eight phases, full moon first. */
    private static final float[] MOON_BRIGHTNESS = {1.0F, 0.75F, 0.5F, 0.25F, 0.0F, 0.25F, 0.5F, 0.75F};
    /** Ticks in a day. */
    private static final long DAY = 24000L;
    /** How far away (in blocks) a player still gets a level's particles. */
    private static final double PARTICLE_RANGE = 32.0;

    /**
     * HAND-OFF TO THE CLIENT STAND-IN: set by it while a client runs; told of each block change
     * sent to clients, on the server thread. While null, no client hears of block changes.
     */
    public static volatile @Nullable BlockListener clientBlocks;

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final long seed;

    /** A level of {@code server} whose saved data lives in {@code dataFolder}. */
    public ServerLevel(final MinecraftServer server, final ResourceKey<Level> dimension, final DimensionType dimensionType,
            final ChunkGenerator generator, final long seed, final Path dataFolder) {
        super(dimension, dimensionType, server.registryAccess(), false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this, generator);
        this.dataStorage = new DimensionDataStorage(dataFolder);
        this.seed = seed;
    }

    @Override
    public MinecraftServer getServer() {
        return this.server;
    }

    @Override
    public ServerChunkCache getChunkSource() {
        return this.chunkSource;
    }

    /** Tells the clients that a block changed; they get its state (and block entity data) at the end of the tick. */
    @Override
    public void sendBlockUpdated(final BlockPos pos, final BlockState old, final BlockState now, final int flags) {
        final BlockListener client = clientBlocks;
        if (client != null) {
            client.blockChanged(this, pos);
        }
    }

    public DimensionDataStorage getDataStorage() {
        return this.dataStorage;
    }

    @Override
    public List<ServerPlayer> players() {
        return this.players;
    }

    @Override
    public int getSeaLevel() {
        return this.chunkSource.getGenerator().getSeaLevel();
    }

    @Override
    public long getSeed() {
        return this.seed;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public GameRules getGameRules() {
        return this.server.getGameRules();
    }

    /**
     * How hard the game is at {@code pos}: the world's difficulty (the stand-in's world plays on
     * normal) with the day and the moon; no chunk counts as lived in.
     */
    public DifficultyInstance getCurrentDifficultyAt(final BlockPos pos) {
        final long day = getDefaultClockTime();
        return new DifficultyInstance(Difficulty.NORMAL, day, 0L, MOON_BRIGHTNESS[(int) (day / DAY % MOON_BRIGHTNESS.length)]);
    }

    /** Whether {@code entity} may change the block at {@code pos}: the stand-in has no spawn protection, only the border. */
    public boolean mayInteract(final Entity entity, final BlockPos pos) {
        return getWorldBorder().isWithinBounds(pos);
    }

    /** The stand-in's End has no dragon, so no level has a fight going on. */
    public @Nullable EndDragonFight getDragonFight() {
        return null;
    }

    public @Nullable Entity getEntity(final UUID id) {
        for (final Entity entity : this.entities) {
            if (entity.getUUID().equals(id)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Shows particles to the players near them; the stand-in draws nothing, so this only counts
     * the players who would have been sent them.
     */
    public <T extends ParticleOptions> int sendParticles(final T particle, final double x, final double y, final double z,
            final int count, final double xDist, final double yDist, final double zDist, final double speed) {
        int sent = 0;
        for (final ServerPlayer player : this.players) {
            if (player.distanceToSqr(x, y, z) < PARTICLE_RANGE * PARTICLE_RANGE) {
                sent++;
            }
        }
        return sent;
    }

    @Override
    public void explode(final @Nullable Entity source, final @Nullable DamageSource damageSource,
            final @Nullable ExplosionDamageCalculator damageCalculator, final double x, final double y, final double z,
            final float radius, final boolean fire, final ExplosionInteraction interaction) {
        final boolean breaksBlocks = switch (interaction) {
            case NONE -> false;
            case BLOCK -> true;
            case MOB -> getGameRules().get(GameRules.MOB_GRIEFING);
        };
        new ServerExplosion(this, source, damageSource, damageCalculator, new Vec3(x, y, z), radius, fire, breaksBlocks).explode();
    }

    // ------------------------------------------------------------------ entities

    /**
     * Adds the entity and hands it the callback through which its removal takes it out again.
     * Players start seeing it as in the game, but by level rather than by distance: each player
     * here sees the newcomer, and a newcomer player sees everything here (Fabric's START_TRACKING).
     */
    @Override
    public boolean addFreshEntity(final Entity entity) {
        if (!super.addFreshEntity(entity)) {
            return false;
        }
        if (entity instanceof final ServerPlayer player) {
            this.players.add(player);
        }
        entity.setLevelCallback(reason -> removeEntityInternal(entity));
        for (final ServerPlayer player : List.copyOf(this.players)) {
            if (player != entity) {
                EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(entity, player);
            }
        }
        if (entity instanceof final ServerPlayer player) {
            for (final Entity other : List.copyOf(this.entities)) {
                if (other != player) {
                    EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(other, player);
                }
            }
        }
        return true;
    }

    /** Plumbing for moving an entity between levels: adds it here as {@link #addFreshEntity} does. */
    public boolean addEntityInternal(final Entity entity) {
        return addFreshEntity(entity);
    }

    /** Plumbing for moving an entity between levels: takes it out of this level without removing it. */
    public void removeEntityInternal(final Entity entity) {
        this.entities.remove(entity);
        this.players.remove(entity);
        entity.setLevelCallback(EntityInLevelCallback.NULL);
    }

    // ------------------------------------------------------------------ ticking

    /** One game tick: time moves on, tickets age, random block ticks, then entities, then block entities. */
    public void tick() {
        this.gameTime++;
        this.chunkSource.tick();
        tickRandomBlocks();
        for (final Entity entity : List.copyOf(this.entities)) {
            if (entity.isRemoved()) {
                continue;
            }
            final Entity vehicle = entity.getVehicle();
            if (vehicle != null) {
                // A rider ticks with its vehicle, unless the two came apart.
                if (!vehicle.isRemoved() && vehicle.hasPassenger(entity)) {
                    continue;
                }
                entity.stopRiding();
            }
            tickNonPassenger(entity);
        }
        tickBlockEntities();
    }

    private void tickNonPassenger(final Entity entity) {
        entity.setOldPosAndRot();
        entity.tickCount++;
        entity.tick();
        for (final Entity passenger : List.copyOf(entity.getPassengers())) {
            tickPassenger(entity, passenger);
        }
    }

    private void tickPassenger(final Entity vehicle, final Entity passenger) {
        if (passenger.isRemoved() || passenger.getVehicle() != vehicle) {
            passenger.stopRiding();
            return;
        }
        passenger.setOldPosAndRot();
        passenger.tickCount++;
        passenger.rideTick();
        for (final Entity rider : List.copyOf(passenger.getPassengers())) {
            tickPassenger(passenger, rider);
        }
    }

    /** The game's random ticks: a few random blocks of each section that has blocks wanting them. */
    private void tickRandomBlocks() {
        final int speed = getGameRules().get(GameRules.RANDOM_TICK_SPEED);
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (final LevelChunk chunk : List.copyOf(this.chunkSource.loadedChunks())) {
            final LevelChunkSection[] sections = chunk.getSections();
            for (int index = 0; index < sections.length; index++) {
                final LevelChunkSection section = sections[index];
                for (int i = 0; i < speed && section.isRandomlyTicking(); i++) {
                    final int x = this.random.nextInt(16);
                    final int y = this.random.nextInt(16);
                    final int z = this.random.nextInt(16);
                    final BlockState state = section.getBlockState(x, y, z);
                    // Only block states get random ticks here. The game also random-ticks the
                    // fluid state at the picked spot, which is how lava sets things near it
                    // alight.
                    if (state.isRandomlyTicking()) {
                        pos.set(chunk.getPos().getBlockX(x), (chunk.getMinSectionY() + index) * 16 + y, chunk.getPos().getBlockZ(z));
                        state.randomTick(this, pos.immutable(), this.random);
                    }
                }
            }
        }
    }

    /** The client stand-in's side of {@link #sendBlockUpdated}. */
    @FunctionalInterface
    public interface BlockListener {
        void blockChanged(ServerLevel level, BlockPos pos);
    }
}
