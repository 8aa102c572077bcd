/*
 * Checks two ways the mod puts gates into generated structures. First, it builds the tag a saved
 * chunk would hold for one sgcraft:stargate piece, with the swamp platform template, a full
 * foundation, nine chevrons and a Tok'ra. It rebuilds a structure start from that tag and
 * post-processes each piece over the whole column of the chunk that holds it, as chunk decoration
 * would. After two ticks, it looks for a generated nine-chevron gate, a villager near it, and a
 * foundation reaching down. Second, it reads the plains village houses pool through the mixin
 * accessor and checks that the gate plaza appears both in the weighted entries and in the list a
 * village draws from.
 */
package com.valsalor.sgcraft.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.api.SGCraftApi;
import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.api.gate.Stargate;
import com.valsalor.sgcraft.mod.mixin.StructureTemplatePoolAccessor;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Stargates in structures: a saved gate piece builds its platform and gate with a Tok'ra; village pools offer gate plazas. */
class StructureGatesTest {

    /** A chunk corner, so the whole 9 by 5 piece lies in one chunk. */
    private static final int X = 43408;

    @Test
    void savedGatePieceBuildsItsPlatformAndGate() {
        final BlockPos at = new BlockPos(X, 70, 0);
        // The keys match those of a saved structure piece, so the load goes through the same path
        // as a chunk read from disk.
        final CompoundTag piece = new CompoundTag();
        piece.putString("id", "sgcraft:stargate");
        // The box spans X to X+8 and z 0 to 4, which is the 9 by 5 footprint. Since 43408 is 2713
        // × 16, the box starts on a chunk edge and fits in chunk 2713.
        piece.store("BB", BoundingBox.CODEC, new BoundingBox(X, 70, 0, X + 8, 75, 4));
        piece.putInt("TPX", at.getX());
        piece.putInt("TPY", at.getY());
        piece.putInt("TPZ", at.getZ());
        piece.putString("Template", "sgcraft:stargate/swamp_platform");
        // A full foundation is what the check for stone bricks twenty blocks below relies on.
        piece.putString("foundation", "full");
        // The nine checked on the gate comes from this value.
        piece.putInt("chevrons", 9);
        // This flag is why a villager is expected near the gate.
        piece.putBoolean("tokra", true);
        final CompoundTag saved = new CompoundTag();
        // The shift gives 2713, the chunk that holds the piece.
        saved.putInt("ChunkX", X >> 4);
        saved.store("Children", CompoundTag.CODEC.listOf(), List.of(piece));

        // The chunk holding the saved structure loads and is decorated.
        TestGame.onServer(() -> {
            final ServerLevel level = TestGame.server().overworld();
            // This rebuilds the start and its pieces from the tag, using the world seed.
            final StructureStart start = StructureStart.loadStaticStart(
                    new StructurePieceSerializationContext(new StructureTemplateManager()), saved, level.getSeed());
            final ChunkPos chunk = new ChunkPos(X >> 4, 0);
            for (final StructurePiece loaded : start.getPieces()) {
                // The box covers the chunk's full width and the world's full height, so nothing in
                // the piece is clipped away.
                loaded.postProcess(level, new StructureManager(), level.getChunkSource().getGenerator(), level.getRandom(),
                        new BoundingBox(chunk.getMinBlockX(), level.getMinY(), chunk.getMinBlockZ(), chunk.getMaxBlockX(), level.getMaxY(), chunk.getMaxBlockZ()),
                        chunk, at);
            }
            // The body returns null only because onServer needs a value.
            return null;
        });
        // The gate and the Tok'ra are only looked for after two ticks have passed.
        TestGame.ticks(2);

        // The spawner at (4, 1, 3) in the template became a generated nine-chevron gate, with a Tok'ra in front.
        final BlockPos base = at.offset(4, 1, 3);
        // The gate base sits at the template's spawner spot, offset by (4, 1, 3) from the piece
        // origin. If there is no gate there, orElseThrow fails the test.
        final Stargate gate = TestGame.onServer(() -> SGCraftApi.get().stargates().at(GlobalPos.of(Level.OVERWORLD, base)).orElseThrow());
        assertEquals(9, gate.chevrons());
        assertTrue(gate.get(GateProperties.GENERATED).orElse(false));
        // The search box is the base block grown by 6 on every side.
        assertFalse(TestGame.onServer(() -> TestGame.server().overworld()
                .getEntitiesOfClass(Villager.class, new AABB(base).inflate(6)).isEmpty()));
        // The platform stands on a foundation down to the ground.
        assertTrue(TestGame.onServer(() -> TestGame.server().overworld().getBlockState(at.below(20)).is(Blocks.STONE_BRICKS)));
    }

    @Test
    void villageHousePoolsOfferTheGatePlaza() {
        // This is the game's own plains houses pool, taken from the server registry.
        final StructureTemplatePool houses = TestGame.server().registryAccess().lookupOrThrow(Registries.TEMPLATE_POOL)
                .getValue(ResourceKey.create(Registries.TEMPLATE_POOL, Identifier.withDefaultNamespace("village/plains/houses")));
        // Listed with the configured weight of 2 beside the game's houses, and among what a village draws from.
        final Identifier plaza = Identifier.fromNamespaceAndPath("sgcraft", "stargate/village_plains");
        // The cast reaches both the weighted entry list and the list that a village picks from.
        final StructureTemplatePoolAccessor pool = (StructureTemplatePoolAccessor) houses;
        // Each raw entry pairs an element with its weight, and only an entry with weight 2 counts.
        assertTrue(pool.sgcraft$rawTemplates().stream().anyMatch(entry -> entry.getSecond() == 2 && plaza(entry.getFirst(), plaza)));
        // This is the flattened list that placement picks from, so a plaza here can be chosen.
        assertTrue(pool.sgcraft$templates().stream().anyMatch(element -> plaza(element, plaza)));
    }

    /**
     * Only single pool elements are compared by template location. Any other kind of element never
     * matches.
     */
    private static boolean plaza(final StructurePoolElement element, final Identifier plaza) {
        return element instanceof SinglePoolElement single && single.getTemplateLocation().equals(plaza);
    }
}
