/*
 * Draws the obelisk as an item through the block renderer's shared model path, with shine 0 so the
 * gem stays unlit and has no glow. Unbaked is the codec-backed configuration: an optional
 * "knotwork" flag, false by default, that bake turns into the KNOTWORK or HAMMER kind.
 */
package com.valsalor.sgcraft.mod.client.obelisk;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.obelisk.ObeliskKind;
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

public final class ObeliskItemRenderer implements NoDataSpecialModelRenderer {

    public static final Identifier TYPE = SGCraft.id("asgard_obelisk");

    private final ObeliskKind kind;

    private ObeliskItemRenderer(final ObeliskKind kind) {
        this.kind = kind;
    }

    @Override
    public void submit(final PoseStack poseStack, final SubmitNodeCollector nodeCollector, final int lightCoords,
                       final int overlayCoords, final boolean hasFoil, final int outlineColor) {
        ObeliskRenderer.submitModel(poseStack, nodeCollector, this.kind, 0.0F, lightCoords);
    }

    @Override
    public void getExtents(final Consumer<Vector3fc> output) {
        // The eight corners of a box 1 wide, 2 high and 1 deep from the origin: bit 0 gives x, bit
        // 1 gives y times 2, bit 2 gives z, so corner 6 is (0, 2, 1).
        for (int corner = 0; corner < 8; corner++) {
            output.accept(new Vector3f(corner & 1, ((corner >> 1) & 1) * 2, (corner >> 2) & 1));
        }
    }

    public record Unbaked(boolean knotwork) implements NoDataSpecialModelRenderer.Unbaked {

        public static final MapCodec<Unbaked> CODEC = Codec.BOOL
            .optionalFieldOf("knotwork", false)
            .xmap(Unbaked::new, Unbaked::knotwork);

        @Override
        public MapCodec<Unbaked> type() {
            return CODEC;
        }

        @Override
        public SpecialModelRenderer<Void> bake(final SpecialModelRenderer.BakingContext context) {
            return new ObeliskItemRenderer(this.knotwork ? ObeliskKind.KNOTWORK : ObeliskKind.HAMMER);
        }
    }
}
