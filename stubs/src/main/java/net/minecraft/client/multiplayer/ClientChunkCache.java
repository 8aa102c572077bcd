// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientChunkCache: only the members the stand-in uses.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.chunk.ChunkSource;

/** The chunks the client has of its level: filled from the server's, empty (air) where it sent none. */
public class ClientChunkCache extends ChunkSource {

    private final ClientLevel level;

    public ClientChunkCache(final ClientLevel level) {
        this.level = level;
    }

    @Override
    public ClientLevel getLevel() {
        return this.level;
    }
}
