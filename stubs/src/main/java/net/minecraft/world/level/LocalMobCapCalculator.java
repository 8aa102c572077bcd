// Stand-in for Minecraft's net.minecraft.world.level.LocalMobCapCalculator: the target type of the mod's mob-cap mixin.
package net.minecraft.world.level;

import java.util.List;

import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobCategory;

/**
 * Counts mobs near each player to cap natural spawning. The stand-in spawns no mobs naturally, so
 * no player's cap fills; the type is here for the mod's mixin, which the stand-in does not apply.
 */
public class LocalMobCapCalculator {

    private final ChunkMap chunkMap;

    public LocalMobCapCalculator(final ChunkMap chunkMap) {
        this.chunkMap = chunkMap;
    }

    private List<ServerPlayer> getPlayersNear(final ChunkPos pos) {
        return this.chunkMap.getPlayersCloseForSpawning(pos);
    }

    /** Whether a mob of the category may spawn in the chunk: some player near it has room under the cap. */
    public boolean canSpawn(final MobCategory category, final ChunkPos pos) {
        // Unlike the game, ignores caps: any near player allows.
        return !this.getPlayersNear(pos).isEmpty();
    }
}
