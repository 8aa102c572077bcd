/*
 * Places a stargate template as a structure piece rotated about its own center, then fills open
 * space under it with a foundation block and hands the chevron count and Tokra flag to each gate
 * spawner block entity it placed in the chunk. A piece set up with follow is tied to an anchor
 * piece, and reanchor gives the list's first piece to any following gate whose anchor is null. The
 * first postProcess call moves the gate to the anchor's settled height, if there is one, and then
 * drops the link, so later chunks reuse that Y. Every field except the anchor is written to the
 * piece's tag, so a reloaded piece that is still following starts with a null anchor.
 */
package com.valsalor.sgcraft.mod.worldgen;

import com.valsalor.sgcraft.mod.block.GateSpawnerBlock;
import com.valsalor.sgcraft.mod.block.SGBlocks;
import com.valsalor.sgcraft.mod.block.entity.GateSpawnerBlockEntity;
import com.valsalor.sgcraft.mod.mixin.ScatteredFeaturePieceAccessor;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.ScatteredFeaturePiece;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.jspecify.annotations.Nullable;

public final class StargatePiece extends TemplateStructurePiece {

    /**
     * The method reference resolves to the (context, tag) constructor, which is how saved pieces
     * of this type are rebuilt.
     */
    public static final StructurePieceType TYPE = StargatePiece::new;

    /**
     * Side length of each corner pillar for the corners foundation strategy.
     */
    private static final int PILLAR = 2;

    private final Rotation rotation;
    private final StructureGate.Foundation foundation;
    private final BlockState foundationBlock;
    /**
     * Chevron count copied into each spawner block entity found in a chunk this piece processes.
     */
    private final int chevrons;
    private final boolean tokra;

    // While `following` is set, the gate's Y is taken from the anchor's settled bounding box at the
    // first postProcess.
    private boolean following;
    /**
     * When following, picks the anchor's maxY (true) or its minY (false) as the base Y.
     */
    private boolean top;
    private int yOffset;
    /**
     * Not saved to the tag; it is cleared at the first postProcess.
     */
    private @Nullable StructurePiece anchor;

    /**
     * Builds a new piece during generation at depth 0, using the template id string as the
     * template name; position is the template's corner before rotation.
     */
    StargatePiece(
            final StructureTemplateManager templates, final Identifier template, final BlockPos position, final Rotation rotation,
            final StructureGate.Foundation foundation, final BlockState foundationBlock, final int chevrons, final boolean tokra
    ) {
        super(
                StargatePiece.TYPE, 0, templates, template, template.toString(), StargatePiece.settings(templates.getOrCreate(template), rotation), position
        );
        this.rotation = rotation;
        this.foundation = foundation;
        this.foundationBlock = foundationBlock;
        this.chevrons = chevrons;
        this.tokra = tokra;
    }

    /**
     * Placement settings are not stored but rebuilt from the saved rotation. Missing keys fall
     * back to no rotation, no foundation, stone bricks, zero chevrons and not following.
     */
    private StargatePiece(final StructurePieceSerializationContext context, final CompoundTag tag) {
        super(
                StargatePiece.TYPE, tag, context.structureTemplateManager(),
                template -> StargatePiece.settings(context.structureTemplateManager().getOrCreate(template), tag.read("rotation", Rotation.CODEC).orElse(Rotation.NONE))
        );
        this.rotation = tag.read("rotation", Rotation.CODEC).orElse(Rotation.NONE);
        this.foundation = tag.read("foundation", StructureGate.Foundation.CODEC).orElse(StructureGate.Foundation.NONE);
        this.foundationBlock = tag.read("foundation_block", BlockState.CODEC).orElse(Blocks.STONE_BRICKS.defaultBlockState());
        this.chevrons = tag.getIntOr("chevrons", 0);
        this.tokra = tag.getBooleanOr("tokra", false);
        this.following = tag.getBooleanOr("following", false);
        this.top = tag.getBooleanOr("top", false);
        this.yOffset = tag.getIntOr("y_offset", 0);
    }

    /**
     * Ties the gate's height to {@code anchor}'s settled bounding box. Only applies to scattered feature
     * anchors and grounds without a heightmap.
     */
    StargatePiece follow(final StructurePiece anchor, final StructureGate.Ground ground, final int yOffset) {
        // Any other anchor or ground keeps the Y computed at generation.
        if (anchor instanceof ScatteredFeaturePiece && ground.heightmap().isEmpty()) {
            this.following = true;
            this.top = ground.top();
            this.yOffset = yOffset;
            this.anchor = anchor;
        }
        // Returns this so the call can be chained onto the constructor, as addGate does for INSIDE
        // gates.
        return this;
    }

    /**
     * Resolves each following gate without an anchor to the first piece of the list.
     */
    public static void reanchor(final List<StructurePiece> pieces) {
        // An empty list has no first piece to anchor to.
        if (pieces.isEmpty()) {
            return;
        }
        final StructurePiece first = pieces.getFirst();
        for (final StructurePiece piece : pieces) {
            // Only gates still following with a null anchor are changed, so an anchor already set
            // by follow is kept.
            if (piece instanceof final StargatePiece gate && gate.following && gate.anchor == null) {
                gate.anchor = first;
            }
        }
    }

    /**
     * The pivot is the footprint's middle at the template's base, found by integer halving: a 7 by
     * 5 template pivots at (3, 0, 2), so the rotated gate turns about its middle rather than about
     * templatePosition.
     */
    private static StructurePlaceSettings settings(final StructureTemplate template, final Rotation rotation) {
        final Vec3i size = template.getSize();
        return new StructurePlaceSettings().setRotation(rotation).setRotationPivot(new BlockPos(size.getX() / 2, 0, size.getZ() / 2));
    }

    /**
     * Keys must match the ones the tag constructor reads.
     */
    @Override
    protected void addAdditionalSaveData(final StructurePieceSerializationContext context, final CompoundTag tag) {
        super.addAdditionalSaveData(context, tag);
        tag.store("rotation", Rotation.CODEC, this.rotation);
        tag.store("foundation", StructureGate.Foundation.CODEC, this.foundation);
        tag.store("foundation_block", BlockState.CODEC, this.foundationBlock);
        tag.putInt("chevrons", this.chevrons);
        tag.putBoolean("tokra", this.tokra);
        tag.putBoolean("following", this.following);
        tag.putBoolean("top", this.top);
        tag.putInt("y_offset", this.yOffset);
    }

    @Override
    public void postProcess(
            final WorldGenLevel level, final StructureManager structureManager, final ChunkGenerator generator, final RandomSource random,
            final BoundingBox chunkBB, final ChunkPos chunkPos, final BlockPos referencePos
    ) {
        if (this.following) {
            // Takes the anchor's settled height. A chunk that reaches the gate before the anchor
            // has settled can't wait, as no chunk is processed twice, so the gate keeps the Y
            // computed at generation.
            if (this.anchor instanceof final ScatteredFeaturePieceAccessor settling && settling.sgcraft$heightPosition() >= 0) {
                final BoundingBox settled = this.anchor.getBoundingBox();
                // Only Y changes. Example: a settled box with minY 64, top false and yOffset 4
                // gives a template Y of 68.
                this.templatePosition = new BlockPos(this.templatePosition.getX(), (this.top ? settled.maxY() : settled.minY()) + this.yOffset, this.templatePosition.getZ());
            }
            // Clearing the flag and the anchor means later chunks reuse this Y instead of
            // recomputing it.
            this.following = false;
            this.anchor = null;
        }

        // Places the template blocks inside chunkBB at the possibly updated position. The
        // foundation and spawner passes come after this so they see the placed blocks.
        super.postProcess(level, structureManager, generator, random, chunkBB, chunkPos, referencePos);
        this.buildFoundation(level, chunkBB);

        // Configure the spawners this chunk placed.
        for (final GateSpawnerBlock spawner : SGBlocks.SPAWNERS) {
            // filterBlocks transforms positions with the same position and settings used for
            // placement, so each pos lines up with the block just placed.
            for (final StructureTemplate.StructureBlockInfo info : this.template.filterBlocks(this.templatePosition, this.placeSettings, spawner)) {
                // A spawner outside this chunk's box is not placed during this pass; it gets
                // configured when its own chunk is processed.
                if (!chunkBB.isInside(info.pos())) {
                    continue;
                }
                // A position holding no block entity, or one of another type, is skipped.
                if (level.getBlockEntity(info.pos()) instanceof final GateSpawnerBlockEntity entity) {
                    entity.chevrons(this.chevrons);
                    entity.tokra(this.tokra);
                }
            }
        }
    }

    /**
     * Fills open blocks below the gate's footprint with the foundation block, down to the ground.
     */
    private void buildFoundation(final WorldGenLevel level, final BoundingBox chunkBB) {
        if (this.foundation == StructureGate.Foundation.NONE) {
            return;
        }
        final BoundingBox box = this.getBoundingBox();
        for (int x = box.minX(); x <= box.maxX(); x++) {
            for (int z = box.minZ(); z <= box.maxZ(); z++) {
                // With CORNERS only the pillar squares at the four corners are filled; FULL fills
                // every column of the box.
                if (this.foundation == StructureGate.Foundation.CORNERS && !StargatePiece.corner(box, x, z)) {
                    continue;
                }

                // Only columns inside this chunk and under a non-air block of the gate.
                final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, box.minY() - 1, z);
                if (!chunkBB.isInside(pos) || level.getBlockState(pos.above()).isAir()) {
                    continue;
                }
                // Descends one block per step and stops at the first block that is not open. The
                // layer at the world's min Y is not filled, and since pos starts one block below
                // the box, a gate already resting on solid ground gets nothing.
                while (pos.getY() > level.getMinY() && StargatePiece.open(level.getBlockState(pos))) {
                    // UPDATE_CLIENTS sends the change to clients without notifying neighbours.
                    level.setBlock(pos, this.foundationBlock, Block.UPDATE_CLIENTS);
                    pos.move(0, -1, 0);
                }
            }
        }
    }

    /**
     * True on the PILLAR by PILLAR square at each corner. Example: for a box from 0 to 6 on both
     * axes, x passes at 0, 1, 5 and 6 (below 2 or above 4), z does the same, giving four 2 by 2
     * pillars.
     */
    private static boolean corner(final BoundingBox box, final int x, final int z) {
        return (x < box.minX() + StargatePiece.PILLAR || x > box.maxX() - StargatePiece.PILLAR)
                && (z < box.minZ() + StargatePiece.PILLAR || z > box.maxZ() - StargatePiece.PILLAR);
    }

    /**
     * Air, replaceable blocks and any block whose fluid state is not empty count as open, so the
     * foundation also fills through water.
     */
    private static boolean open(final BlockState state) {
        return state.isAir() || state.canBeReplaced() || !state.getFluidState().isEmpty();
    }

    /**
     * Data markers in the gate template are ignored.
     */
    @Override
    protected void handleDataMarker(final String markerId, final BlockPos position, final ServerLevelAccessor level, final RandomSource random, final BoundingBox chunkBB) {
    }

    /**
     * Any overlap with any listed piece's box counts. addGate calls this before adding the piece,
     * so the gate is compared only with pieces already in the list.
     */
    boolean collides(final List<StructurePiece> pieces) {
        return pieces.stream().anyMatch(piece -> piece.getBoundingBox().intersects(this.getBoundingBox()));
    }
}
