// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings: only the members the mod uses.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.jspecify.annotations.Nullable;

/** How a template is placed: turned about a pivot, and cut to a box (the chunk being decorated). */
public class StructurePlaceSettings {

    private Rotation rotation = Rotation.NONE;
    private BlockPos rotationPivot = BlockPos.ZERO;
    private @Nullable BoundingBox boundingBox;

    public StructurePlaceSettings setRotation(final Rotation rotation) {
        this.rotation = rotation;
        return this;
    }

    /** The template-local block the rotation turns about. */
    public StructurePlaceSettings setRotationPivot(final BlockPos rotationPivot) {
        this.rotationPivot = rotationPivot;
        return this;
    }

    /** Only blocks inside {@code boundingBox} are placed; null places them all. */
    public StructurePlaceSettings setBoundingBox(final @Nullable BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
        return this;
    }

    public Rotation getRotation() {
        return this.rotation;
    }

    public BlockPos getRotationPivot() {
        return this.rotationPivot;
    }

    public @Nullable BoundingBox getBoundingBox() {
        return this.boundingBox;
    }
}
