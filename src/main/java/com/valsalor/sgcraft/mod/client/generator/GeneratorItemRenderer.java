/*
 * Draws the generator as an item by handing fixed flags to the shared block model submission, and
 * lists the eight corners of its bounds. The Unbaked record is decoded from the item model's JSON
 * and carries only the Mark II flag into the renderer it bakes.
 */
package com.valsalor.sgcraft.mod.client.generator;

import com.valsalor.sgcraft.mod.SGCraft;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.NoDataSpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/// The generator drawn as an item: the same [GeneratorRenderer] submission as the block,
/// switched on but not running. Its reported extent is the box the model fills.
public final class GeneratorItemRenderer implements NoDataSpecialModelRenderer {

    public static final Identifier TYPE = SGCraft.id("naquadah_generator");

    private final boolean markTwo;

    private GeneratorItemRenderer(final boolean markTwo) {
        this.markTwo = markTwo;
    }

    @Override
    public void submit(final PoseStack pose, final SubmitNodeCollector collector, final int lightCoords,
                       final int overlayCoords, final boolean hasFoil, final int outlineColor) {
        // Switched on but not running, so no part is drawn emissive and the zero time never feeds
        // a visible pulse.
        GeneratorRenderer.submitModel(
            pose, collector, true, false, this.markTwo, 0, lightCoords
        );
    }

    @Override
    public void getExtents(final Consumer<Vector3fc> output) {
        // Each bit of the corner index picks one axis' end: bit 0 chooses x 0 or 1, bit 1 chooses
        // y 0 or 0.48, bit 2 chooses z 0.358 or 0.638, so corner 5 (binary 101) gives (1, 0,
        // 0.638).
        for (int corner = 0; corner < 8; corner++) {
            output.accept(new Vector3f(
                corner & 1,
                0.48F * ((corner >> 1) & 1),
                0.358F + 0.28F * ((corner >> 2) & 1)
            ));
        }
    }

    public record Unbaked(boolean markTwo) implements NoDataSpecialModelRenderer.Unbaked {

        /**
         * An absent "mark_two" key decodes as false, and encoding writes the record's flag back
         * out.
         */
        public static final MapCodec<Unbaked> CODEC = Codec.BOOL.optionalFieldOf("mark_two", false)
            .xmap(Unbaked::new, Unbaked::markTwo);

        @Override
        public MapCodec<Unbaked> type() {
            return CODEC;
        }

        @Override
        public SpecialModelRenderer<Void> bake(final SpecialModelRenderer.BakingContext context) {
            // The baking context is not needed, since the renderer holds only the flag.
            return new GeneratorItemRenderer(this.markTwo);
        }
    }
}
