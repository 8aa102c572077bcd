// Stand-in for Minecraft's net.minecraft.client.renderer.special.SpecialModelRenderer: only the members the mod and the stand-in use.
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;

import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * An item model drawn by code rather than from baked quads, such as an item shown as its block
 * entity; {@code T} is what it takes from the item stack.
 */
public interface SpecialModelRenderer<T> {

    void submit(@Nullable T argument, PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords, boolean hasFoil, int outlineColor);

    /** Hands out points whose bounding box is the space the model fills. */
    void getExtents(Consumer<Vector3fc> output);

    /** What baking a renderer can draw on; the mod's renderers bake from their own fields alone. */
    interface BakingContext {
    }

    /** A renderer as an item model file names it: decoded by {@link #type()}, then baked. */
    interface Unbaked {

        @Nullable SpecialModelRenderer<?> bake(BakingContext context);

        MapCodec<? extends Unbaked> type();
    }
}
