// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool: only the members the mod uses.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * A weighted set of elements that jigsaw structures (villages) draw their pieces from. The mod
 * reaches both lists through an accessor mixin, so the class is not final and the field names stay.
 */
public class StructureTemplatePool {

    /** An element with its weight, as a pool file lists it. */
    private static final Codec<Pair<StructurePoolElement, Integer>> WEIGHTED = RecordCodecBuilder.create(instance -> instance.group(
            SinglePoolElement.CODEC.fieldOf("element").forGetter(pair -> (SinglePoolElement) pair.getFirst()),
            Codec.intRange(1, 150).fieldOf("weight").forGetter(Pair::getSecond)
    ).apply(instance, (element, weight) -> Pair.of(element, weight)));

    /**
     * One entry of {@code data/<ns>/worldgen/template_pool/}: {@code {"elements": [{"element":
     * {"location": "<template id>", "projection": "rigid"}, "weight": n}]}}.
     */
    public static final Codec<StructureTemplatePool> DIRECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            WEIGHTED.listOf().fieldOf("elements").forGetter(pool -> pool.rawTemplates)
    ).apply(instance, StructureTemplatePool::new));

    /** Each element with its weight, as listed. */
    private final List<Pair<StructurePoolElement, Integer>> rawTemplates;
    /** Each element repeated as often as its weight, which is what a random draw picks from. */
    private final ObjectArrayList<StructurePoolElement> templates = new ObjectArrayList<>();

    /**
     * Unlike Minecraft, a pool file's fallback and each element's element_type are ignored. So
     * every element must be a single template with a location, or parsing fails.
     */
    public StructureTemplatePool(final List<Pair<StructurePoolElement, Integer>> rawTemplates) {
        this.rawTemplates = rawTemplates;
        for (final Pair<StructurePoolElement, Integer> entry : rawTemplates) {
            for (int i = 0; i < entry.getSecond(); i++) {
                this.templates.add(entry.getFirst());
            }
        }
    }

    /** How a piece meets the ground. */
    public enum Projection implements StringRepresentable {
        TERRAIN_MATCHING,
        RIGID;

        public static final Codec<Projection> CODEC = StringRepresentable.fromEnum(Projection::values);

        @Override
        public String getSerializedName() {
            return this.name().toLowerCase(Locale.ROOT);
        }
    }
}
