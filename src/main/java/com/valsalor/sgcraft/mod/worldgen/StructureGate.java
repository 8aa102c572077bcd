package com.valsalor.sgcraft.mod.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jspecify.annotations.Nullable;

/**
 * A stargate hanging on a vanilla structure.
 *
 * @param template               the structure template of the gate
 * @param chance                 percent of candidate structures that receive a gate
 * @param placement              whether the gate stands inside the structure's bounding box or next to it
 * @param minDistance            least distance of a BESIDE gate from the structure's center, in blocks
 * @param maxDistance            greatest distance of a BESIDE gate from the structure's center, in blocks
 * @param ground                 what the gate's Y snaps to
 * @param yOffset                blocks added to the snapped Y; negative sinks the gate into the ground
 * @param foundation             which part of the gate's footprint gets a foundation
 * @param foundationBlock        the block filling the foundation
 * @param chevronUpgradeChance   percent chance the gate gets nine chevrons instead of seven
 * @param tokra                  the Tokra flag handed to the gate's spawners
 */
public record StructureGate(
        Identifier template, int chance, StructureGate.Placement placement, int minDistance, int maxDistance,
        StructureGate.Ground ground, int yOffset, StructureGate.Foundation foundation, BlockState foundationBlock,
        int chevronUpgradeChance, boolean tokra
) {

    /**
     * INSIDE centres the gate on the structure's first piece, and BESIDE tries random offsets
     * around it.
     */
    public enum Placement implements StringRepresentable {
        INSIDE, BESIDE;

        public static final Codec<Placement> CODEC = StringRepresentable.fromEnum(Placement::values);

        @Override
        public String getSerializedName() {
            return this.name().toLowerCase(Locale.ROOT);
        }
    }

    public enum Ground implements StringRepresentable {
        /**
         * The _WG heightmaps are the ones available during structure generation, before the chunk
         * is finished.
         */
        SURFACE(Heightmap.Types.WORLD_SURFACE_WG, false),
        OCEAN_FLOOR(Heightmap.Types.OCEAN_FLOOR_WG, false),
        /**
         * A null heightmap makes the gate take its Y from the structure's bounding box, with the
         * final height settled later.
         */
        STRUCTURE(null, false),
        STRUCTURE_TOP(null, true);

        public static final Codec<Ground> CODEC = StringRepresentable.fromEnum(Ground::values);

        private final Heightmap.@Nullable Types heightmap;
        private final boolean top;

        Ground(final Heightmap.@Nullable Types heightmap, final boolean top) {
            this.heightmap = heightmap;
            this.top = top;
        }

        /**
         * The heightmap the gate snaps to; empty means the gate follows the structure's bounding box.
         */
        public Optional<Heightmap.Types> heightmap() {
            return Optional.ofNullable(this.heightmap);
        }

        /**
         * {@code true} places the gate at the structure's top rather than its bottom.
         */
        public boolean top() {
            return this.top;
        }

        @Override
        public String getSerializedName() {
            return this.name().toLowerCase(Locale.ROOT);
        }
    }

    public enum Foundation implements StringRepresentable {
        NONE, FULL, CORNERS;

        public static final Codec<Foundation> CODEC = StringRepresentable.fromEnum(Foundation::values);

        @Override
        public String getSerializedName() {
            return this.name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Every field but template is optional. The defaults are chance 25, placement BESIDE,
     * distances 10 to 30, ground SURFACE, foundation FULL of stone bricks, upgrade chance 25 and
     * tokra true.
     */
    public static final Codec<StructureGate> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Identifier.CODEC.fieldOf("template").forGetter(StructureGate::template),
            Codec.intRange(0, 100).optionalFieldOf("chance", 25).forGetter(StructureGate::chance),
            StructureGate.Placement.CODEC.optionalFieldOf("placement", StructureGate.Placement.BESIDE).forGetter(StructureGate::placement),
            Codec.intRange(0, 96).optionalFieldOf("min_distance", 10).forGetter(StructureGate::minDistance),
            Codec.intRange(0, 96).optionalFieldOf("max_distance", 30).forGetter(StructureGate::maxDistance),
            StructureGate.Ground.CODEC.optionalFieldOf("ground", StructureGate.Ground.SURFACE).forGetter(StructureGate::ground),
            Codec.INT.optionalFieldOf("y_offset", 0).forGetter(StructureGate::yOffset),
            StructureGate.Foundation.CODEC.optionalFieldOf("foundation", StructureGate.Foundation.FULL).forGetter(StructureGate::foundation),
            BlockState.CODEC.optionalFieldOf("foundation_block", Blocks.STONE_BRICKS.defaultBlockState()).forGetter(StructureGate::foundationBlock),
            Codec.intRange(0, 100).optionalFieldOf("chevron_upgrade_chance", 25).forGetter(StructureGate::chevronUpgradeChance),
            Codec.BOOL.optionalFieldOf("tokra", true).forGetter(StructureGate::tokra)
    ).apply(instance, StructureGate::new));
}
