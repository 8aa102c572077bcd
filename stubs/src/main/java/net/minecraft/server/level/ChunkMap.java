// Stand-in for Minecraft's net.minecraft.server.level.ChunkMap: only the members the mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

/** Which players see which chunks of a server level. */
public class ChunkMap {

    /** How close (in blocks, squared) a player must be to a chunk's middle to let mobs spawn there. */
    private static final double SPAWNING_RANGE_SQR = 128.0 * 128.0;

    private final ServerLevel level;

    public ChunkMap(final ServerLevel level) {
        this.level = level;
    }

    /**
     * The players in this level within view distance of {@code chunk}: those the game would send
     * it to. With {@code onlyOnWatchDistanceEdge}, only those for whom the chunk is at the edge.
     */
    public List<ServerPlayer> getPlayers(final ChunkPos chunk, final boolean onlyOnWatchDistanceEdge) {
        final int view = this.level.getServer().getPlayerList().getViewDistance();
        final List<ServerPlayer> players = new ArrayList<>();
        for (final ServerPlayer player : this.level.players()) {
            final ChunkPos at = player.chunkPosition();
            // A square around each player's current chunk, unlike the game, which tracks a rounded
            // area per player.
            final int distance = Math.max(Math.abs(at.x() - chunk.x()), Math.abs(at.z() - chunk.z()));
            if (onlyOnWatchDistanceEdge ? distance == view : distance <= view) {
                players.add(player);
            }
        }
        return players;
    }

    /** Whether a player who is not a spectator is within 128 blocks of the chunk's middle. */
    public boolean anyPlayerCloseEnoughForSpawning(final ChunkPos chunk) {
        return !this.getPlayersCloseForSpawning(chunk).isEmpty();
    }

    /** The players who are not spectators within 128 blocks of the chunk's middle. */
    public List<ServerPlayer> getPlayersCloseForSpawning(final ChunkPos chunk) {
        final List<ServerPlayer> players = new ArrayList<>();
        for (final ServerPlayer player : this.level.players()) {
            if (player.isSpectator()) {
                continue;
            }
            final double dx = chunk.getMiddleBlockX() + 0.5 - player.getX();
            final double dz = chunk.getMiddleBlockZ() + 0.5 - player.getZ();
            if (dx * dx + dz * dz < SPAWNING_RANGE_SQR) {
                players.add(player);
            }
        }
        return players;
    }

    /** Adds to {@code output} the loaded chunks where mobs may spawn: those with a player close enough. */
    public void collectSpawningChunks(final List<LevelChunk> output) {
        for (final LevelChunk chunk : this.level.getChunkSource().loadedChunks()) {
            if (this.anyPlayerCloseEnoughForSpawning(chunk.getPos())) {
                output.add(chunk);
            }
        }
    }
}
