// Stand-in for Minecraft's net.minecraft.client.model.EntityModel: only the members the mod and the stand-in use.
package net.minecraft.client.model;

import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/** A model posed from an entity's render state. */
public abstract class EntityModel<T extends EntityRenderState> extends Model<T> {

    /** Drawn cut out, the usual type for an entity's textured model. */
    protected EntityModel(final ModelPart root) {
        this(root, RenderTypes::entityCutout);
    }

    protected EntityModel(final ModelPart root, final Function<Identifier, RenderType> renderType) {
        super(root, renderType);
    }
}
