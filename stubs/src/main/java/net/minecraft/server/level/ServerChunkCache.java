// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache: only the members the mod and the stand-in use.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * A server level's chunks. They are all loaded all the time, so tickets change nothing; they are
 * still recorded, and those of a type with a timeout run out unless renewed.
 */
public class ServerChunkCache extends ChunkSource {

    public final ChunkMap chunkMap;
    private final ServerLevel level;
    private final ChunkGenerator generator;
    /** Each ticket held, with the game time it runs out at (or -1 for never). */
    private final Map<Ticket, Long> tickets = new HashMap<>();

    public ServerChunkCache(final ServerLevel level, final ChunkGenerator generator) {
        this.level = level;
        this.generator = generator;
        this.chunkMap = new ChunkMap(level);
    }

    @Override
    public ServerLevel getLevel() {
        return this.level;
    }

    public ChunkGenerator getGenerator() {
        return this.generator;
    }

    /** Holds (or renews) a ticket on the chunks within {@code radius} of {@code pos}. */
    public void addTicketWithRadius(final TicketType type, final ChunkPos pos, final int radius) {
        this.tickets.put(new Ticket(type, pos, radius), type.timeout() > 0 ? this.level.getGameTime() + type.timeout() : -1L);
    }

    public void removeTicketWithRadius(final TicketType type, final ChunkPos pos, final int radius) {
        this.tickets.remove(new Ticket(type, pos, radius));
    }

    /** Follows a player who moved; every chunk is loaded already, so there is nothing to send or load. */
    public void move(final ServerPlayer player) {
    }

    /** Drops the tickets whose time ran out. */
    public void tick() {
        final long now = this.level.getGameTime();
        this.tickets.values().removeIf(until -> until >= 0 && until <= now);
    }

    @Override
    protected void onChunkLoad(final LevelChunk chunk) {
        // No chunk is ever saved, so each one the level makes is newly generated.
        ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(this.level, chunk, true);
    }

    /** A ticket as the cache tells tickets apart. */
    private record Ticket(TicketType type, ChunkPos pos, int radius) {
    }
}
