package com.valsalor.sgcraft.mod.client.dhd;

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

/// The DHD drawn as an item: the same [DhdRenderer] submission as the block, with the dome idle.
/// Its reported extent is the block it stands in.
public final class DhdItemRenderer implements NoDataSpecialModelRenderer {

    public static final Identifier TYPE = SGCraft.id("dhd");

    /**
     * Passed to DhdRenderer to pick the Pegasus model over the Milky Way one.
     */
    private final boolean pegasus;

    private DhdItemRenderer(final boolean pegasus) {
        this.pegasus = pegasus;
    }

    /**
     * Foil, overlay and outline are ignored; only the light is passed on.
     */
    @Override
    public void submit(final PoseStack pose, final SubmitNodeCollector collector, final int lightCoords,
                       final int overlayCoords, final boolean hasFoil, final int outlineColor) {
        // Dome state 0 is idle: an item is never linked to a gate.
        DhdRenderer.submitModel(pose, collector, this.pegasus, 0, lightCoords);
    }

    @Override
    public void getExtents(final Consumer<Vector3fc> output) {
        // The unit block, with corner bits picking x, y and z.
        for (int corner = 0; corner < 8; corner++) {
            // Corner 5 is binary 101, giving (1, 0, 1).
            output.accept(new Vector3f(corner & 1, (corner >> 1) & 1, (corner >> 2) & 1));
        }
    }

    /**
     * The item model's data is just the pegasus flag; each bake makes a new renderer from it.
     */
    public record Unbaked(boolean pegasus) implements NoDataSpecialModelRenderer.Unbaked {

        /**
         * pegasus may be left out of the item model definition and then means a Milky Way DHD.
         */
        public static final MapCodec<Unbaked> CODEC = Codec.BOOL.optionalFieldOf("pegasus", false)
            .xmap(Unbaked::new, Unbaked::pegasus);

        @Override
        public MapCodec<Unbaked> type() {
            return CODEC;
        }

        @Override
        public SpecialModelRenderer<Void> bake(final SpecialModelRenderer.BakingContext context) {
            return new DhdItemRenderer(this.pegasus);
        }
    }
}
