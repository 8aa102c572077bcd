package com.valsalor.sgcraft.mod.malp;

import com.valsalor.sgcraft.mod.entity.MalpEntity;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Tracks where live MALPs are, per dimension, so mob spawning and despawning can treat them as
 * anchors alongside players.
 */
public final class MalpPresence {

	// Squared horizontal distance within which a MALP makes a chunk count for spawning.
	private static final double SPAWNING_RANGE_SQR = 128.0 * 128.0;
	// Chunk radius around each MALP searched for spawning chunks.
	private static final int SPAWNING_CHUNKS = 8;

	// Positions of live MALPs by dimension; swapped wholesale, never mutated in place.
	private static Map<ResourceKey<Level>, List<Vec3>> watched = Map.of();

	private MalpPresence() {}

	/**
	 * Replace the snapshot with the positions of the given MALPs that are loaded and alive.
	 */
	static void update(MinecraftServer server, Collection<UUID> malps) {
		// An empty set skips all registry lookups.
		if (malps.isEmpty()) {
			watched = Map.of();
			return;
		}
		final var now = new HashMap<ResourceKey<Level>, List<Vec3>>();
		for (final UUID id : malps) {
			final MalpEntity malp = MalpRegistry.find(server, id);
			// Unloaded or dead MALPs are left out, so they anchor nothing.
			if (malp != null && malp.isAlive()) {
				now.computeIfAbsent(malp.level().dimension(), key -> new ArrayList<>())
					.add(malp.position());
			}
		}
		watched = now;
	}

	/** Drop the snapshot. */
	static void clear() {
		watched = Map.of();
	}

	/** Squared distance to the nearest MALP in {@code level}, or infinity when none is watching. */
	public static double nearestSqr(Level level, Vec3 point) {
		final List<Vec3> malps = watched.get(level.dimension());
		// No list means no live MALP in this dimension; infinity makes every range test fail.
		if (malps == null) return Double.POSITIVE_INFINITY;
		double nearest = Double.POSITIVE_INFINITY;
		for (final Vec3 malp : malps) {
			nearest = Math.min(nearest, malp.distanceToSqr(point));
		}
		return nearest;
	}

	/** Is some MALP close enough to make {@code chunk} part of mob-cap and spawn attempts? */
	public static boolean nearForSpawning(Level level, ChunkPos chunk) {
		final List<Vec3> malps = watched.get(level.dimension());
		if (malps == null) return false;
		for (final Vec3 malp : malps) {
			// Only the horizontal distance counts, so height never excludes a chunk; 128 blocks
			// matches the squared constant.
			final double dx = chunk.getMiddleBlockX() - malp.x;
			final double dz = chunk.getMiddleBlockZ() - malp.z;
			if (dx * dx + dz * dz < SPAWNING_RANGE_SQR) return true;
		}
		return false;
	}

	/**
	 * Loaded, ticking chunks near MALPs in this level that no player is close enough to spawn in.
	 */
	public static List<LevelChunk> spawningChunks(ServerLevel level) {
		final List<Vec3> malps = watched.get(level.dimension());
		if (malps == null) return List.of();
		final LongSet seen = new LongOpenHashSet();
		final List<LevelChunk> chunks = new ArrayList<>();
		final ChunkMap map = level.getChunkSource().chunkMap;
		for (final Vec3 malp : malps) {
			final ChunkPos center = ChunkPos.containing(BlockPos.containing(malp));
			final int reach = SPAWNING_CHUNKS;
			// Scans a 17 by 17 chunk square around each MALP (reach 8 on each side).
			for (int x = center.x() - reach; x <= center.x() + reach; x++)
				for (int z = center.z() - reach; z <= center.z() + reach; z++) {
					final long key = ChunkPos.pack(x, z);
					// Overlapping squares from nearby MALPs are visited once only.
					if (!seen.add(key)) continue;
					// The cheap ticking check runs before building a ChunkPos and measuring range.
					if (!level.shouldTickBlocksAt(key)) continue;
					final ChunkPos pos = new ChunkPos(x, z);
					if (!nearForSpawning(level, pos)) continue;
					if (map.anyPlayerCloseEnoughForSpawning(pos)) continue; // players already cover this chunk
					// Only chunks that are already loaded are returned; nothing is loaded here.
					final LevelChunk chunk = level.getChunkSource().getChunkNow(x, z);
					if (chunk != null) chunks.add(chunk);
				}
		}
		return chunks;
	}

	/**
	 * The effective distance for spawn decisions: the player's own distance when they are in this
	 * level, or the nearest MALP's if closer.
	 */
	public static double spawnDistanceSqr(ServerLevel level, @Nullable Player player, Vec3 point, double playerDistanceSqr) {
		// A player in another level gives no valid distance, so only MALPs count then.
		final double own = player != null && player.level() == level ? playerDistanceSqr : Double.POSITIVE_INFINITY;
		return Math.min(own, nearestSqr(level, point));
	}

	/**
	 * Any online player to stand in for despawn checks near a MALP. Null when no MALP is in this
	 * level or nobody is connected.
	 */
	public static @Nullable Player standIn(ServerLevel level, Vec3 point) {
		if (nearestSqr(level, point) == Double.POSITIVE_INFINITY) return null;
		final List<ServerPlayer> players = level.getServer().getPlayerList().getPlayers();
		// Any player works: it only gives the despawn logic a non-null reference, while distance
		// comes from the MALP.
		return players.isEmpty() ? null : players.getFirst();
	}

	/**
	 * The despawn decision for a mob at the given squared distance: removed at once past the
	 * category's despawn distance, removed at random after idling beyond the no-despawn distance,
	 * and its idle counter reset inside it.
	 */
	public static void checkDespawn(Mob mob, double distanceSqr) {
		// Persistent mobs are never discarded, but they still have their idle counter reset when
		// near.
		final boolean persistent = mob.isPersistenceRequired() || mob.requiresCustomPersistence();
		final int despawn = mob.getType().getCategory().getDespawnDistance();
		if (!persistent && distanceSqr > despawn * despawn && mob.removeWhenFarAway(distanceSqr)) {
			mob.discard();
			return;
		}
		final int keep = mob.getType().getCategory().getNoDespawnDistance();
		// The random removal needs over 600 idle ticks and a 1 in 800 roll, and the mob must sit
		// beyond the no-despawn radius.
		if (!persistent && mob.getNoActionTime() > 600 && mob.getRandom().nextInt(800) == 0 && distanceSqr > keep * keep && mob.removeWhenFarAway(distanceSqr)) {
			mob.discard();
		} else if (distanceSqr < keep * keep) {
			mob.setNoActionTime(0);
		}
	}
}
