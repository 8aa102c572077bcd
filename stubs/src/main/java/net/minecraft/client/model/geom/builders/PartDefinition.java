// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.PartDefinition: only the members the mod and the stand-in use.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

/** One part of a model definition: its pose and its named children, baked into a {@link ModelPart}. */
public final class PartDefinition {

    private final PartPose partPose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(final PartPose partPose) {
        this.partPose = partPose;
    }

    /**
     * Adds a child, or replaces the one of that name; as in the game, the replaced child's own
     * children move over to the new one.
     */
    public PartDefinition addOrReplaceChild(final String name, final CubeListBuilder cubes, final PartPose partPose) {
        // The cubes are dropped here; the game's part definition keeps them and bakes them into
        // the part.
        final PartDefinition child = new PartDefinition(partPose);
        final PartDefinition previous = this.children.put(name, child);
        if (previous != null) {
            child.children.putAll(previous.children);
        }
        return child;
    }

    /** A new part tree standing in its definition's pose. */
    ModelPart bake() {
        final Map<String, ModelPart> parts = new LinkedHashMap<>();
        this.children.forEach((name, child) -> parts.put(name, child.bake()));
        final ModelPart part = new ModelPart(parts);
        part.setInitialPose(this.partPose);
        part.loadPose(this.partPose);
        return part;
    }
}
