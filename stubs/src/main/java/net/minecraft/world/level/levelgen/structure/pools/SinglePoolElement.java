// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement: only what its data form needs.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;

/** A pool element that places one structure template. */
public class SinglePoolElement extends StructurePoolElement {

    /** {@code {"location": "<template id>", "projection": "rigid" | "terrain_matching"}}. */
    static final Codec<SinglePoolElement> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Identifier.CODEC.fieldOf("location").forGetter(SinglePoolElement::getTemplateLocation),
            StructureTemplatePool.Projection.CODEC.fieldOf("projection").forGetter(StructurePoolElement::getProjection)
    ).apply(instance, SinglePoolElement::new));

    /**
     * Unlike Minecraft, only the location is kept. Any processors a pool file lists beside it are
     * ignored.
     */
    private final Identifier template;

    protected SinglePoolElement(final Identifier template, final StructureTemplatePool.Projection projection) {
        super(projection);
        this.template = template;
    }

    public Identifier getTemplateLocation() {
        return this.template;
    }

    @Override
    public String toString() {
        return "Single[" + this.template + "]";
    }
}
