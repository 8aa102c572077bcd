// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext: only the members the mod uses.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/** What saving and loading structure pieces may need: here, the templates that template pieces name. */
public record StructurePieceSerializationContext(StructureTemplateManager structureTemplateManager) {
}
