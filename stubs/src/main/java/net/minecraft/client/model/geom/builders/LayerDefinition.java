// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.LayerDefinition: only the members the mod and the stand-in use.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

/** A model layer's definition: its mesh and texture size, baked into a part tree per renderer. */
public final class LayerDefinition {

    private final MeshDefinition mesh;

    private LayerDefinition(final MeshDefinition mesh) {
        this.mesh = mesh;
    }

    /** The texture size only maps cubes' faces, which the stand-in does not draw. */
    public static LayerDefinition create(final MeshDefinition mesh, final int textureWidth, final int textureHeight) {
        return new LayerDefinition(mesh);
    }

    public ModelPart bakeRoot() {
        return this.mesh.getRoot().bake();
    }
}
