// Stand-in for Minecraft's net.minecraft.client.model.Model: only the members the mod and the stand-in use.
package net.minecraft.client.model;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/** A baked part tree posed from a render state {@code S}, and the render type it is drawn with. */
public abstract class Model<S> {

    protected final ModelPart root;
    protected final Function<Identifier, RenderType> renderType;
    private final List<ModelPart> allParts;

    public Model(final ModelPart root, final Function<Identifier, RenderType> renderType) {
        this.root = root;
        this.renderType = renderType;
        this.allParts = root.getAllParts().toList();
    }

    public final RenderType renderType(final Identifier texture) {
        return this.renderType.apply(texture);
    }

    /** Poses the parts for one frame; the base puts every part back to its baked pose first. */
    public void setupAnim(final S state) {
        this.resetPose();
    }

    public final void resetPose() {
        for (final ModelPart part : this.allParts) {
            part.resetPose();
        }
    }
}
