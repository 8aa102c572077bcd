// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.TemplateStructurePiece: only the members the mod uses.
package net.minecraft.world.level.levelgen.structure;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * A piece that places a structure template. Saved with the template's id ({@code Template}) and
 * position ({@code TPX}, {@code TPY}, {@code TPZ}); the place settings are rebuilt by the subclass.
 */
public abstract class TemplateStructurePiece extends StructurePiece {

    protected final String templateName;
    protected StructureTemplate template;
    protected StructurePlaceSettings placeSettings;
    /** Where the template's local origin lands. */
    protected BlockPos templatePosition;

    public TemplateStructurePiece(final StructurePieceType type, final int genDepth, final StructureTemplateManager templates,
            final Identifier templateLocation, final String templateName, final StructurePlaceSettings placeSettings,
            final BlockPos templatePosition) {
        super(type, genDepth, templates.getOrCreate(templateLocation).getBoundingBox(placeSettings, templatePosition));
        this.templateName = templateName;
        this.templatePosition = templatePosition;
        this.template = templates.getOrCreate(templateLocation);
        this.placeSettings = placeSettings;
    }

    /** Reads a saved piece; {@code settings} rebuilds the place settings from the template's id. */
    public TemplateStructurePiece(final StructurePieceType type, final CompoundTag tag, final StructureTemplateManager templates,
            final Function<Identifier, StructurePlaceSettings> settings) {
        super(type, tag);
        this.templateName = tag.getStringOr("Template", "");
        this.templatePosition = new BlockPos(tag.getIntOr("TPX", 0), tag.getIntOr("TPY", 0), tag.getIntOr("TPZ", 0));
        final Identifier location = Identifier.parse(this.templateName);
        this.template = templates.getOrCreate(location);
        this.placeSettings = settings.apply(location);
        this.boundingBox = this.template.getBoundingBox(this.placeSettings, this.templatePosition);
    }

    @Override
    protected void addAdditionalSaveData(final StructurePieceSerializationContext context, final CompoundTag tag) {
        tag.putInt("TPX", this.templatePosition.getX());
        tag.putInt("TPY", this.templatePosition.getY());
        tag.putInt("TPZ", this.templatePosition.getZ());
        tag.putString("Template", this.templateName);
    }

    /**
     * Places the template's blocks that fall in {@code chunkBB}. The box is worked out again first,
     * as a subclass may have moved the template since.
     */
    @Override
    public void postProcess(final WorldGenLevel level, final StructureManager structureManager, final ChunkGenerator generator,
            final RandomSource random, final BoundingBox chunkBB, final ChunkPos chunkPos, final BlockPos referencePos) {
        this.placeSettings.setBoundingBox(chunkBB);
        this.boundingBox = this.template.getBoundingBox(this.placeSettings, this.templatePosition);
        // Minecraft, once placement succeeds, also calls handleDataMarker for each data structure
        // block and turns jigsaw blocks into their final state. This stub does neither.
        this.template.placeInWorld(level, this.templatePosition, referencePos, this.placeSettings, random, Block.UPDATE_CLIENTS);
    }

    /**
     * Handles a data structure block (a marker left in the template). The stand-in's templates
     * hold no such markers, so it is never called here.
     */
    protected abstract void handleDataMarker(String markerId, BlockPos position, ServerLevelAccessor level, RandomSource random, BoundingBox chunkBB);
}
