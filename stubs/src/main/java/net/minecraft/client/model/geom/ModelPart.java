// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelPart: only the members the mod and the stand-in use.
package net.minecraft.client.model.geom;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

/**
 * One part of a baked model: its pose and its named children. Animations move and hide parts; the
 * stand-in draws nothing, so a part carries no cube geometry.
 */
public final class ModelPart {

    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;
    private final Map<String, ModelPart> children;
    /** The pose the part was baked with, which {@link #resetPose()} goes back to. */
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(final Map<String, ModelPart> children) {
        this.children = children;
    }

    public boolean hasChild(final String name) {
        return this.children.containsKey(name);
    }

    public ModelPart getChild(final String name) {
        final ModelPart part = this.children.get(name);
        if (part == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return part;
    }

    public void setInitialPose(final PartPose pose) {
        this.initialPose = pose;
    }

    /** Puts the part back to its baked pose, scale 1 and undoing any earlier animation. */
    public void resetPose() {
        this.loadPose(this.initialPose);
    }

    public void loadPose(final PartPose pose) {
        this.x = pose.x();
        this.y = pose.y();
        this.z = pose.z();
        this.xRot = pose.xRot();
        this.yRot = pose.yRot();
        this.zRot = pose.zRot();
        this.xScale = 1.0F;
        this.yScale = 1.0F;
        this.zScale = 1.0F;
    }

    /** This part and every part below it, parents first. */
    public Stream<ModelPart> getAllParts() {
        return Stream.concat(Stream.of(this), this.children.values().stream().flatMap(ModelPart::getAllParts));
    }
}
