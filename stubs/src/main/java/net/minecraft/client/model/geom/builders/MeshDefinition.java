// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.MeshDefinition: only the members the mod uses.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.PartPose;

/** A model's definition: a tree of parts under one root at the origin. */
public final class MeshDefinition {

    private final PartDefinition root = new PartDefinition(PartPose.ZERO);

    public PartDefinition getRoot() {
        return this.root;
    }
}
