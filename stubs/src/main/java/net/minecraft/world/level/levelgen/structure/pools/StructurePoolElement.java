// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement: only the members the mod uses.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.function.Function;

import net.minecraft.resources.Identifier;

/** One choice in a template pool. */
public abstract class StructurePoolElement {

    private final StructureTemplatePool.Projection projection;

    protected StructurePoolElement(final StructureTemplatePool.Projection projection) {
        this.projection = projection;
    }

    public StructureTemplatePool.Projection getProjection() {
        return this.projection;
    }

    /** An element placing the template {@code id}, once given its projection. */
    public static Function<StructureTemplatePool.Projection, SinglePoolElement> single(final String id) {
        return projection -> new SinglePoolElement(Identifier.parse(id), projection);
    }
}
