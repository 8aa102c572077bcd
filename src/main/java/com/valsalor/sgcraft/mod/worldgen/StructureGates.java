/*
 * Keeps the gate settings loaded from the config in volatile static fields and uses them while
 * structures are generated. prepare replaces the per-structure gate table, the Tokra table and the
 * village settings, and appends each configured plaza template to its village pool. For each
 * generated structure, addGate rolls that structure's chance. It then either centers a
 * StargatePiece in the first piece's box, or tries up to eight random spots around that box,
 * checking each for ground, world height and overlap. Before prepare runs, structures is empty and
 * addGate adds nothing.
 */
package com.valsalor.sgcraft.mod.worldgen;

import com.valsalor.sgcraft.mod.SGConfig;
import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.mixin.StructurePiecesBuilderAccessor;
import com.valsalor.sgcraft.mod.mixin.StructureTemplatePoolAccessor;
import com.valsalor.sgcraft.mod.registry.RegistrySink;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

/**
 * Adds stargates to generated structures and gate plazas to village pools.
 */
public final class StructureGates {

    /** The default gate per structure. */
    public static final Map<Identifier, StructureGate> DEFAULT_STRUCTURES = StructureGates.defaultStructures();

    /** The default village pools that get a gate plaza. */
    public static final VillageGates DEFAULT_VILLAGES = StructureGates.defaultVillages();

    /** Placements tried per structure before the gate is dropped. */
    private static final int TRIES = 8;

    /** Percent chance and maximum depth of sinking a beside gate into the ground. */
    private static final int BURIED_CHANCE = 10;
    /**
     * The sink depth is drawn as 1 + nextInt(MAX_BURIED), giving 1, 2 or 3 blocks.
     */
    private static final int MAX_BURIED = 3;

    /**
     * The two map fields are each replaced by a whole new immutable copy, so a reader sees either
     * the old table or the new one.
     */
    private static volatile Map<Identifier, StructureGate> structures = Map.of();
    /**
     * Starts at the defaults, while structures starts empty.
     */
    private static volatile VillageGates villages = StructureGates.DEFAULT_VILLAGES;
    /**
     * Keyed by the world's dimension id; tokraIn treats a world with no entry as true.
     */
    private static volatile Map<Identifier, Boolean> tokraWorlds = Map.of();

    /**
     * Test-world switch: generate every structure's gate regardless of chance.
     */
    private static volatile boolean always;

    private StructureGates() {
    }

    /**
     * Registers StargatePiece.TYPE under the mod's stargate id, so pieces of this type can be
     * written and loaded by id.
     */
    public static void register(final RegistrySink<StructurePieceType> sink) {
        sink.register(ResourceKey.create(Registries.STRUCTURE_PIECE, SGCraft.id("stargate")), StargatePiece.TYPE);
    }

    /**
     * Loads the config into the volatile fields and adds each village plaza to its template pool.
     */
    public static void prepare(final MinecraftServer server) {
        // Reads the config afresh on each call; every table below comes from it.
        final SGConfig config = SGConfig.load();
        StructureGates.structures = Map.copyOf(config.structureGates());
        StructureGates.tokraWorlds = Map.copyOf(config.tokraWorlds());
        // prepare turns the test switch off, so always(true) takes effect only if it is called
        // after prepare.
        StructureGates.always = false;
        final VillageGates villages = config.villageGates();
        StructureGates.villages = villages;
        // A weight of zero or less adds no plaza to any pool, but the village settings are still
        // stored.
        if (villages.weight() <= 0) {
            return;
        }
        // Pool ids missing from the registry are logged and skipped; the other pools still get
        // their plaza.
        final Registry<StructureTemplatePool> pools = server.registryAccess().lookupOrThrow(Registries.TEMPLATE_POOL);
        villages.pools().forEach((poolId, template) -> pools.getOptional(poolId).ifPresentOrElse(
                pool -> StructureGates.join(pool, template, villages.weight()),
                () -> SGCraft.LOG.warn("There is no pool {} for a gate plaza to join", poolId)
        ));
    }

    private static void join(final StructureTemplatePool pool, final Identifier template, final int weight) {
        // The RIGID projection keeps the plaza at its template heights rather than fitting it to
        // the terrain.
        final StructurePoolElement plaza = StructurePoolElement.single(template.toString()).apply(StructureTemplatePool.Projection.RIGID);
        final StructureTemplatePoolAccessor access = (StructureTemplatePoolAccessor) pool;
        // Both the weighted raw list and the expanded template list have to contain the plaza.
        final List<Pair<StructurePoolElement, Integer>> raw = new ArrayList<>(access.sgcraft$rawTemplates());
        // The raw list is copied before the plaza is added, and the copy is set back in place of
        // the original.
        raw.add(Pair.of(plaza, weight));
        access.sgcraft$setRawTemplates(raw);
        // The expanded list holds one entry per unit of weight. A weight of 2 adds the plaza
        // twice, so it is drawn as often as any other element of weight 2.
        for (int i = 0; i < weight; i++) {
            access.sgcraft$templates().add(plaza);
        }
    }

    public static Map<Identifier, StructureGate> structures() {
        return StructureGates.structures;
    }

    public static VillageGates villages() {
        return StructureGates.villages;
    }

    public static Map<Identifier, Boolean> tokraWorlds() {
        return StructureGates.tokraWorlds;
    }

    /**
     * Replaces the per-world Tokra table; worlds without an entry default to Tokra.
     */
    public static void tokraWorlds(final Map<Identifier, Boolean> worlds) {
        StructureGates.tokraWorlds = Map.copyOf(worlds);
    }

    public static boolean tokraIn(final ResourceKey<Level> world) {
        return StructureGates.tokraWorlds.getOrDefault(world.identifier(), true);
    }

    /** Test hook, see the field. */
    public static boolean always() {
        return StructureGates.always;
    }

    public static void always(final boolean always) {
        StructureGates.always = always;
    }

    /**
     * Adds a gate piece to a structure being generated, if the structure has a gate and the chance roll passes.
     */
    public static void addGate(final Holder<Structure> structure, final Structure.GenerationContext context, final StructurePiecesBuilder builder) {
        // Structures without a gate return before drawing from the random.
        final List<StructurePiece> pieces = ((StructurePiecesBuilderAccessor) builder).sgcraft$pieces();
        // A structure with no pieces has no first piece to anchor the gate to.
        if (pieces.isEmpty()) {
            return;
        }

        // An unregistered holder, or a key with no entry in the table, gives an empty Optional.
        final Optional<StructureGate> setting = structure.unwrapKey().map(key -> StructureGates.structures.get(key.identifier()));
        if (setting.isEmpty()) {
            return;
        }
        final StructureGate gate = setting.get();

        final WorldgenRandom random = context.random();

        // With always set, the roll is skipped and one fewer number is drawn. Example: with chance
        // 25 the gate stays when nextInt(100) gives 0 to 24.
        if (!StructureGates.always && random.nextInt(100) >= gate.chance()) {
            return;
        }

        final Vec3i size = context.structureTemplateManager().getOrCreate(gate.template()).getSize();
        // A template with zero width is reported as missing, and no gate is added.
        if (size.getX() == 0) {
            SGCraft.LOG.warn("There is no structure template {} for a gate", gate.template());
            return;
        }

        // The first piece is the anchor for the gate's position, its rotation and, for INSIDE
        // gates, the height it follows.
        final StructurePiece first = pieces.getFirst();
        final BoundingBox anchor = first.getBoundingBox();

        // Nine chevrons on an upgrade roll, seven otherwise.
        final int chevrons = random.nextInt(100) < gate.chevronUpgradeChance() ? 9 : 7;

        if (gate.placement() == StructureGate.Placement.INSIDE) {
            // INSIDE centers the footprint on the anchor box. Example: a center X of 100 and a
            // width of 7 give a corner X of 97, since 7 / 2 is 3.
            final OptionalY y = StructureGates.y(context, gate, anchor, anchor.getCenter().getX() - size.getX() / 2, anchor.getCenter().getZ() - size.getZ() / 2, size);
            // A missing Y drops the gate. Only heightmap grounds can report a missing Y.
            if (!y.missing) {
                // The gate faces the same way as the host, and follow ties its height to the host
                // piece when the ground has no heightmap.
                builder.addPiece(new StargatePiece(
                        context.structureTemplateManager(), gate.template(),
                        new BlockPos(anchor.getCenter().getX() - size.getX() / 2, y.value, anchor.getCenter().getZ() - size.getZ() / 2),
                        StructureGates.rotation(first, random), gate.foundation(), gate.foundationBlock(), chevrons, gate.tokra()
                ).follow(first, gate.ground(), gate.yOffset()));
            }
            // INSIDE makes one attempt, without the overlap test that BESIDE spots go through.
            return;
        }

        for (int i = 0; i < StructureGates.TRIES; i++) {
            // X and Z each get their own signed offset, so the spot lies in a square ring around
            // the center. Example: a center X of 200, an offset of -15 and a width of 7 give X
            // 182.
            final int x = anchor.getCenter().getX() + StructureGates.offset(random, gate) - size.getX() / 2;
            final int z = anchor.getCenter().getZ() + StructureGates.offset(random, gate) - size.getZ() / 2;
            // BESIDE gates get a random rotation instead of the host's facing.
            final Rotation rotation = Rotation.getRandom(random);

            final OptionalY y = StructureGates.y(context, gate, anchor, x, z, size);
            if (y.missing) {
                continue;
            }

            // Sinks the gate by the random depth below the found Y, which already includes
            // yOffset.
            final int bottom = y.value - (random.nextInt(100) < StructureGates.BURIED_CHANCE ? 1 + random.nextInt(StructureGates.MAX_BURIED) : 0);
            final LevelHeightAccessor height = context.heightAccessor();
            // Rejects a try whose bottom is at or below the world's min Y, or whose bottom plus
            // the template height goes past the world's max Y.
            if (bottom <= height.getMinY() || bottom + size.getY() > height.getMaxY()) {
                continue;
            }

            final StargatePiece piece = new StargatePiece(
                    context.structureTemplateManager(), gate.template(),
                    new BlockPos(x, bottom, z), rotation,
                    gate.foundation(), gate.foundationBlock(), chevrons, gate.tokra()
            );
            // A piece that overlaps any existing piece is dropped and the next try begins; after
            // TRIES failures no gate is added.
            if (!piece.collides(pieces)) {
                builder.addPiece(piece);
                return;
            }
        }
    }

    /**
     * Faces the gate the same way as the host piece; pieces without an orientation get a random rotation.
     */
    private static Rotation rotation(final StructurePiece piece, final WorldgenRandom random) {
        // Maps the host's facing to a rotation: EAST turns 90 degrees clockwise, SOUTH 180 and
        // WEST 90 counterclockwise, while NORTH or any other facing gives no rotation.
        final Direction facing = piece.getOrientation();
        if (facing == null) {
            return Rotation.getRandom(random);
        }
        return switch (facing) {
            case EAST -> Rotation.CLOCKWISE_90;
            case SOUTH -> Rotation.CLOCKWISE_180;
            case WEST -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    private static int offset(final WorldgenRandom random, final StructureGate gate) {
        // A distance from minDistance to maxDistance inclusive, on either side.
        final int distance = gate.minDistance() + random.nextInt(Math.max(1, gate.maxDistance() - gate.minDistance() + 1));
        return random.nextBoolean() ? distance : -distance;
    }

    private static OptionalY y(final Structure.GenerationContext context, final StructureGate gate, final BoundingBox anchor, final int x, final int z, final Vec3i size) {
        final Optional<Heightmap.Types> heightmap = gate.ground().heightmap();
        if (heightmap.isEmpty()) {
            // Grounds without a heightmap take the anchor box's bottom, or its top for
            // STRUCTURE_TOP, plus yOffset; this result is never flagged missing.
            return new OptionalY((gate.ground().top() ? anchor.maxY() : anchor.minY()) + gate.yOffset(), false);
        }

        // The lowest height under the four corners of the footprint.
        int lowest = Integer.MAX_VALUE;
        // Samples the four corners of the unrotated footprint, from x,z to x+width-1, z+depth-1.
        for (final int[] corner : new int[][]{{0, 0}, {size.getX() - 1, 0}, {0, size.getZ() - 1}, {size.getX() - 1, size.getZ() - 1}}) {
            // Keeping the lowest of the four samples sets the gate's bottom at the lowest ground
            // under its footprint.
            lowest = Math.min(lowest, context.chunkGenerator().getFirstOccupiedHeight(x + corner[0], z + corner[1], heightmap.get(), context.heightAccessor(), context.randomState()));
        }

        // A height at or below the world's bottom means there is no ground.
        return new OptionalY(lowest + gate.yOffset(), lowest <= context.heightAccessor().getMinY());
    }

    /** A height, flagged missing when no ground was found. */
    private record OptionalY(int value, boolean missing) {
    }

    // --- defaults ---------------------------------------------------------------------------------

    private static Map<Identifier, StructureGate> defaultStructures() {
        final Map<Identifier, StructureGate> gates = new LinkedHashMap<>();
        gates.put(Identifier.withDefaultNamespace("desert_pyramid"), StructureGates.inside("pyramid_hall", StructureGate.Ground.STRUCTURE, 0, true));
        gates.put(Identifier.withDefaultNamespace("jungle_pyramid"), StructureGates.inside("jungle_roof", StructureGate.Ground.STRUCTURE_TOP, 0, true));
        // Monument and fortress gates sit 16 and 4 blocks above the bottom of the first piece's
        // box.
        gates.put(Identifier.withDefaultNamespace("monument"), StructureGates.inside("ocean_shrine", StructureGate.Ground.STRUCTURE, 16, false));
        gates.put(Identifier.withDefaultNamespace("fortress"), StructureGates.inside("nether_chamber", StructureGate.Ground.STRUCTURE, 4, false));
        gates.put(Identifier.withDefaultNamespace("swamp_hut"), StructureGates.beside("swamp_platform"));
        gates.put(Identifier.withDefaultNamespace("igloo"), StructureGates.beside("snowy_platform"));

        // Map.copyOf returns an immutable map and does not keep the insertion order of the
        // LinkedHashMap.
        return Map.copyOf(gates);
    }

    /**
     * INSIDE presets: 25 percent gate chance and 25 percent chevron upgrade chance, with no
     * foundation. Both distances are 0, since only the BESIDE loop reads them.
     */
    private static StructureGate inside(final String template, final StructureGate.Ground ground, final int yOffset, final boolean tokra) {
        return new StructureGate(
                SGCraft.id("stargate/" + template), 25, StructureGate.Placement.INSIDE,
                0, 0, ground, yOffset,
                StructureGate.Foundation.NONE, Blocks.STONE_BRICKS.defaultBlockState(), 25, tokra
        );
    }

    /**
     * BESIDE presets sit 10 to 29 blocks out on each axis, on the world-surface heightmap, with a
     * full stone-brick foundation and Tokra on.
     */
    private static StructureGate beside(final String template) {
        return new StructureGate(
                SGCraft.id("stargate/" + template), 25, StructureGate.Placement.BESIDE,
                10, 29, StructureGate.Ground.SURFACE, 0,
                StructureGate.Foundation.FULL, Blocks.STONE_BRICKS.defaultBlockState(), 25, true
        );
    }

    private static VillageGates defaultVillages() {
        final Map<Identifier, Identifier> pools = new LinkedHashMap<>();
        for (final String biome : List.of("plains", "desert", "savanna", "snowy", "taiga")) {
            final Identifier plaza = SGCraft.id("stargate/village_" + biome);
            // Both the regular and the zombie village house pools get the plaza.
            pools.put(Identifier.withDefaultNamespace("village/" + biome + "/houses"), plaza);
            pools.put(Identifier.withDefaultNamespace("village/" + biome + "/zombie/houses"), plaza);
        }

        // A weight of 2 means join adds two copies of the plaza to each pool's expanded list.
        return new VillageGates(2, Map.copyOf(pools), true);
    }
}
