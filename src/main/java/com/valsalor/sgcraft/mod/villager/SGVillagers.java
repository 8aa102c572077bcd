package com.valsalor.sgcraft.mod.villager;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.block.SGBlocks;
import com.valsalor.sgcraft.mod.registry.RegistrySink;
import com.google.common.collect.ImmutableSet;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.trading.TradeSet;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Tokra villager profession, whose job site is the Dial Home Device.
 *
 * <p>Tokra are placed by hand from {@link #spawnTokra}.
 */
public final class SGVillagers {

    /** The DHD, as a point of interest. */
    public static final ResourceKey<PoiType> DHD = ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, SGCraft.id("dhd"));

    public static final ResourceKey<VillagerProfession> TOKRA =
            ResourceKey.create(Registries.VILLAGER_PROFESSION, SGCraft.id("tokra"));

    private static final ResourceKey<TradeSet> TOKRA_TRADES =
            ResourceKey.create(Registries.TRADE_SET, SGCraft.id("tokra/level_1"));

    /** How far in front of the DHD a Tokra is put to stand on solid, empty ground. */
    private static final int NEAREST = 2;
    private static final int FURTHEST = 5;
    private static final int RISE = 2;

    private SGVillagers() {}

    /** Every state of every DHD, which is what the point of interest matches. */
    public static Set<BlockState> dhdStates() {
        Set<BlockState> states = new HashSet<>();
        // Both DHD variants share one point of interest, so every state of each is gathered.
        for (Block block : new Block[]{SGBlocks.DHD, SGBlocks.DHD_PEGASUS}) {
            states.addAll(block.getStateDefinition().getPossibleStates());
        }
        // The copy is immutable, so callers cannot change the set the point of interest was built
        // from.
        return Set.copyOf(states);
    }

    public static void registerPoiTypes(RegistrySink<PoiType> sink) {
        // One ticket means at most one villager claims a given DHD as its job site.
        sink.register(DHD, new PoiType(dhdStates(), /* maxTickets */ 1, /* validRange */ 1));
    }

    public static void registerProfessions(RegistrySink<VillagerProfession> sink) {
        sink.register(TOKRA, new VillagerProfession(
                Component.translatable("entity.sgcraft.villager.tokra"),
                poi -> poi.is(DHD),
                poi -> poi.is(DHD),
                ImmutableSet.of(),
                ImmutableSet.of(),
                null,
                Int2ObjectMap.ofEntries(Int2ObjectMap.entry(1, TOKRA_TRADES))));
    }

    /**
     * Put a Tokra on the ground in front of the DHD, facing it, if there is room to stand.
     */
    public static Optional<Villager> spawnTokra(ServerLevel level, BlockPos dhd, Direction facing) {
        Optional<BlockPos> standing = standingRoom(level, dhd, facing);
        if (standing.isEmpty()) {
            return Optional.empty();
        }

        // Creation can yield null, in which case no Tokra is placed and empty is returned.
        Villager tokra = EntityTypes.VILLAGER.create(level, EntitySpawnReason.STRUCTURE);
        if (tokra == null) {
            return Optional.empty();
        }

        // The villager is turned to the opposite of facing, so it looks back at the DHD.
        tokra.snapTo(standing.get(), facing.getOpposite().toYRot(), 0f);
        tokra.finalizeSpawn(level, level.getCurrentDifficultyAt(standing.get()), EntitySpawnReason.STRUCTURE, null);
        // The profession is set after finalizeSpawn so spawn setup cannot overwrite it.
        tokra.setVillagerData(tokra.getVillagerData().withProfession(level.registryAccess(), TOKRA));
        // One point of experience keeps the profession from being reset while the villager has not
        // traded.
        tokra.setVillagerXp(1);
        // Persistence keeps a hand-placed Tokra from despawning.
        tokra.setPersistenceRequired();
        // The brain is rebuilt so the new profession's behaviour applies straight away.
        tokra.refreshBrain(level);
        level.addFreshEntity(tokra);
        return Optional.of(tokra);
    }

    /** Empty space in front of the DHD, on top of something solid. */
    private static Optional<BlockPos> standingRoom(ServerLevel level, BlockPos dhd, Direction facing) {
        // Nearer positions are tried first, and at each distance lower heights before higher, so
        // the first match is the closest, lowest spot.
        for (int out = NEAREST; out <= FURTHEST; out++) {
            for (int up = 0; up <= RISE; up++) {
                BlockPos feet = dhd.relative(facing, out).above(up);
                // A spot needs two empty blocks for the body and a sturdy top face beneath; for
                // example out 2, up 0 checks the block two ahead of the DHD, the one above it and
                // the one below.
                if (level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()
                        && level.getBlockState(feet.above()).getCollisionShape(level, feet.above()).isEmpty()
                        && level.getBlockState(feet.below()).isFaceSturdy(level, feet.below(), Direction.UP)) {
                    return Optional.of(feet);
                }
            }
        }
        return Optional.empty();
    }
}
