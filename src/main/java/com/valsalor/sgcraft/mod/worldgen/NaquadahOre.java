package com.valsalor.sgcraft.mod.worldgen;

import com.valsalor.sgcraft.mod.SGConfig;
import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.registry.RegistrySink;
import com.mojang.serialization.MapCodec;

import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.levelgen.feature.Feature;

/**
 * Naquadah ore generation.
 *
 * <p>Chunks generated with the ore are marked ({@link OreChunks}); chunks of an existing
 * world that were never marked can be queued on load ({@link #onChunkLoad}) and filled in
 * later, a few per tick. Both go through {@link #generate}.
 */
public final class NaquadahOre {

    public static final ResourceKey<MapCodec<? extends Feature<?>>> FEATURE_TYPE =
            ResourceKey.create(Registries.FEATURE_TYPE, SGCraft.id("naquadah_ore"));
    public static final ResourceKey<Feature<?>> FEATURE =
            ResourceKey.create(Registries.FEATURE, SGCraft.id("naquadah_ore"));

    /**
     * Chunks generated per server tick when adding ore to an existing world.
     */
    private static final int CHUNKS_PER_TICK = 32;

    /** The per-chunk fork inside {@link WorldgenRandom#setFeatureSeed} -- fixed, world-independent. */
    private static final int FEATURE_SALT = 21319;

    /**
     * Volatile because settings can be swapped from command or config code while the tick reads
     * them.
     */
    private static volatile NaquadahOreSettings settings = NaquadahOreSettings.DEFAULTS;

    /**
     * Existing-world backfill queue: unmarked chunks seen on load, awaiting generation,
     * per dimension.
     */
    private static final Map<ResourceKey<Level>, LongLinkedOpenHashSet>
            PENDING = new HashMap<>();

    private NaquadahOre() {}

    /** Register this ore's feature under {@code sgcraft:naquadah_ore}. */
    public static void register(RegistrySink<MapCodec<? extends Feature<?>>> sink) {
        sink.register(FEATURE_TYPE, NaquadahOreFeature.CODEC);
    }

    /** On server start: read the settings and forget any queued chunks. */
    public static void prepare(MinecraftServer server) {
        settings = SGConfig.load().naquadahOre();
        PENDING.clear();
    }

    public static NaquadahOreSettings settings() {
        return settings;
    }

    /** Use {@code settings} from now on, without saving them. */
    public static void use(NaquadahOreSettings settings) {
        NaquadahOre.settings = settings;
    }

    public static boolean save(NaquadahOreSettings replacement) {
        use(replacement);
        return SGConfig.saveNaquadahOre(replacement);
    }

    /**
     * Mark chunks that were just generated; queue unmarked existing chunks for backfill
     * when adding ore to existing worlds is on.
     */
    public static void onChunkLoad(ServerLevel level, LevelChunk chunk, boolean created) {
        var settings = NaquadahOre.settings;
        // Dimensions that take no ore are neither marked nor queued, so enabling them later can
        // still backfill.
        if (!settings.generatesIn(level.dimension())) {
            return;
        }
        OreChunks marks = OreChunks.of(level);
        if (marks.marked(chunk.getPos())) {
            return;
        }
        if (created) {
            // A freshly generated chunk already got its ore.
            marks.mark(chunk.getPos());
        } else if (settings.addOresToExistingWorlds()) {
            // An existing chunk that never got ore.
            PENDING.computeIfAbsent(level.dimension(), k -> new LongLinkedOpenHashSet())
                    .add(chunk.getPos().pack());
        }
    }

    /**
     * Drain the backfill queue under a per-tick chunk budget. A chunk marked since it
     * was queued is dropped without generating again; an unloaded chunk is dropped too
     * and gets queued again on its next load. A world that no longer takes ore loses
     * its whole queue.
     */
    public static void tick(MinecraftServer server) {
        int budget = CHUNKS_PER_TICK;
        var iterator = PENDING.entrySet().iterator();
        while (iterator.hasNext() && budget > 0) {
            var world = iterator.next();
            ServerLevel level = server.getLevel(world.getKey());
            // Settings are re-read per world so a change mid-drain applies at once.
            var settings = NaquadahOre.settings;
            if (level == null || !settings.generatesIn(world.getKey()) || !settings.addOresToExistingWorlds()) {
                iterator.remove();
                continue;
            }
            var pending = world.getValue();
            while (!pending.isEmpty() && budget > 0) {
                // Each chunk is dequeued before checks, so skipped chunks leave the queue too.
                ChunkPos pos = ChunkPos.unpack(pending.removeFirstLong());
                LevelChunk chunk = level.getChunkSource().getChunkNow(pos.x(), pos.z());
                // Skipped chunks do not use up budget; only generated ones do, so 32 generations
                // per tick at most.
                if (chunk == null || OreChunks.of(level).marked(pos)) {
                    continue;
                }
                generate(level, chunk, random(level, pos));
                budget--;
            }
            if (pending.isEmpty()) {
                iterator.remove();
            }
        }
    }

    /** Whether {@code pos} is queued for backfill in {@code level}. */
    public static boolean pending(ServerLevel level, ChunkPos pos) {
        var pending = PENDING.get(level.dimension());
        return pending != null && pending.contains(pos.pack());
    }

    /** How many chunks across all worlds are queued for backfill. */
    public static int pending() {
        return PENDING.values().stream().mapToInt(LongLinkedOpenHashSet::size).sum();
    }

    /**
     * Generate naquadah in one loaded chunk with {@code random}. Returns the placement
     * count, or empty if the feature is not registered as a {@link NaquadahOreFeature}.
     */
    public static Optional<Integer> generate(ServerLevel level, LevelChunk chunk, RandomSource random) {
        var config = level.registryAccess()
                .lookupOrThrow(Registries.FEATURE)
                .getOptional(FEATURE);
        // Mark before placing: a chunk that rolled zero ores is finished too, and the
        // marker is what stops us ever asking again.
        OreChunks.of(level).mark(chunk.getPos());
        if (config.isEmpty() || !(config.get() instanceof NaquadahOreFeature ore)) {
            return Optional.empty();
        }
        return Optional.of(ore.generate(
                level,
                chunk.getPos(),
                random,
                settings,
                level.getMinY(),
                level.getChunkSource().getGenerator().getSeaLevel()));
    }

    /**
     * The chunk-keyed RNG the decoration step uses: the decoration seed for the chunk,
     * then the fixed per-chunk fork, giving a stable per-chunk stream.
     */
    public static RandomSource random(ServerLevel level, ChunkPos pos) {
        // The zero seed is replaced at once by the decoration seed below.
        WorldgenRandom random = new WorldgenRandom(new XoroshiroRandomSource(0L));
        long decorationSeed = random.setDecorationSeed(level.getSeed(), pos.getMinBlockX(), pos.getMinBlockZ());
        random.setFeatureSeed(
                decorationSeed,
                FEATURE_SALT,
                GenerationStep.Decoration.UNDERGROUND_ORES.ordinal());
        return random;
    }
}
