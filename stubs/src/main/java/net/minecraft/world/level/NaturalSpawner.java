// Stand-in for Minecraft's net.minecraft.world.level.NaturalSpawner: only the members the mod's mixins target.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * Natural mob spawning. The stand-in's levels spawn no mobs naturally (their biomes list none);
 * the type is here for the mod's spawner mixin, which the stand-in does not apply.
 */
public final class NaturalSpawner {

    /** Mobs never appear within 24 blocks of the nearest player. */
    private static final double MIN_SPAWN_DISTANCE_SQR = 24.0 * 24.0;

    private NaturalSpawner() {
    }

    /**
     * One spawn attempt of the category at {@code pos}. As in the game, it needs a nearest player
     * in the level, far enough away not to see the mob appear and near enough that it would not
     * despawn at once; with no mob listed to spawn, it goes no further.
     */
    public static void spawnCategoryForPosition(final MobCategory category, final ServerLevel level, final ChunkAccess chunk,
            final BlockPos pos, final SpawnPredicate filter, final AfterSpawnCallback callback) {
        final BlockPos.MutableBlockPos spot = new BlockPos.MutableBlockPos();
        // Unlike the game, the spot never moves; the game tries randomly offset spots per pack.
        spot.set(pos.getX(), pos.getY(), pos.getZ());
        final Player player = level.getNearestPlayer(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, -1.0, false);
        if (player == null) {
            return;
        }
        final double distanceSqr = player.distanceToSqr(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
        final int despawn = category.getDespawnDistance();
        if (distanceSqr <= MIN_SPAWN_DISTANCE_SQR || distanceSqr > despawn * despawn) {
            return;
        }
        // Here the game picks a mob from the biome's spawn list; the stand-in's biomes list none.
    }

    /** Whether a mob of a type may spawn at a spot. */
    @FunctionalInterface
    public interface SpawnPredicate {
        boolean test(EntityType<?> type, BlockPos pos, ChunkAccess chunk);
    }

    /** Runs for each mob spawned. */
    @FunctionalInterface
    public interface AfterSpawnCallback {
        void run(Mob mob, ChunkAccess chunk);
    }
}
