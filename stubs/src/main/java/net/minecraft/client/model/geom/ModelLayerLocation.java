// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelLayerLocation: only the members the mod and the stand-in use.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

/** Names one layer of an entity model: the model's id and the layer's name, such as "main". */
public record ModelLayerLocation(Identifier model, String layer) {

    @Override
    public String toString() {
        return this.model + "#" + this.layer;
    }
}
