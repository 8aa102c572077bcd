package com.valsalor.sgcraft.mod.client.generator;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.client.gate.GateFeatureRenderer;
import com.valsalor.sgcraft.mod.client.gate.GateMesh;
import com.valsalor.sgcraft.mod.generator.GeneratorMark;
import com.valsalor.sgcraft.mod.generator.NaquadahGeneratorBlock;
import com.valsalor.sgcraft.mod.generator.NaquadahGeneratorBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/// Renders the Naquadah Generator straight from its `.obj` model, material by material:
/// one draw per shape set, each with its own texture. The crystal is red on a Mark I and
/// blue on a Mark II; while the generator runs, the crystal, rods and dome glow with a
/// slow pulse.
public final class GeneratorRenderer implements BlockEntityRenderer<NaquadahGeneratorBlockEntity, GeneratorRenderer.State> {

    public static final class State extends BlockEntityRenderState {
        public Direction facing = Direction.NORTH;
        public boolean on;
        public boolean running;
        public boolean markTwo;
        public double time;
    }

    /**
     * One texture per material, built in the same order as MATERIALS so a material index picks its
     * texture.
     */
    private static final Identifier[] TEXTURES = new Identifier[GeneratorMesh.MATERIALS.length];
    private static final Identifier CRYSTAL_BLUE =
        SGCraft.id("textures/block/naquadah_generator_crystal_blue.png");

    static {
        for (int i = 0; i < GeneratorMesh.MATERIALS.length; i++) {
            final String name = GeneratorMesh.MATERIALS[i].equals("crystal")
                // the crystal defaults to red; a Mark II swaps in the blue texture
                ? "crystal_red" : GeneratorMesh.MATERIALS[i];
            TEXTURES[i] = SGCraft.id("textures/block/naquadah_generator_" + name + ".png");
        }
    }

    public GeneratorRenderer(final BlockEntityRendererProvider.Context context) {
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(final NaquadahGeneratorBlockEntity generator, final State state, final float partialTicks, final Vec3 cameraPosition, final ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(generator, state, partialTicks, cameraPosition, breakProgress);
        state.facing = generator.getBlockState().getValue(HorizontalDirectionalBlock.FACING);
        state.on = generator.getBlockState().getValue(NaquadahGeneratorBlock.ON);
        state.running = generator.getBlockState().getValue(NaquadahGeneratorBlock.RUNNING);
        state.markTwo = generator.mark() == GeneratorMark.TWO;
        // With no level, time is 0, so the pulse stays at its middle value of 80%.
        state.time = generator.getLevel() == null ? 0 : generator.getLevel().getGameTime() + partialTicks;
    }

    @Override
    public void submit(final State state, final PoseStack pose, final SubmitNodeCollector submit, final CameraRenderState camera) {
        pose.pushPose();
        // The model spans 0..1 in the block, so it is moved to put the block centre at the origin
        // before turning and moved back afterwards.
        pose.translate(0.5, 0, 0.5);
        // turn the model around the block's centre to the block's facing
        pose.rotateDegrees(Axis.YP, 180f - state.facing.toYRot());
        pose.translate(-0.5, 0, -0.5);
        submitModel(pose, submit, state.on, state.running, state.markTwo, state.time, state.lightCoords);
        pose.popPose();
    }

    /// Draws each shape set of the model in its material's texture; while the generator
    /// runs, the crystal, rods and dome are drawn emissive with a pulsing brightness. Called
    /// both for the block itself and for its item. A broken or missing model draws nothing.
    static void submitModel(
        final PoseStack pose, final SubmitNodeCollector submit, final boolean on, final boolean running,
        final boolean markTwo, final double time, final int light
    ) {
        final GeneratorMesh mesh = GeneratorMesh.get();
        if (mesh == null) return;
        final int white = ARGB.white(1f);
        // lit elements pulse slowly between 60% and full brightness
        final float pulse = (float) (0.80 + 0.20 * Math.sin(time * 0.15));
        final int glow = ARGB.colorFromFloat(1f, pulse, pulse, pulse);
        for (int i = 0; i < GeneratorMesh.MATERIALS.length; i++) {
            // The blue texture replaces only the crystal, and only on a Mark II.
            final Identifier texture = i == GeneratorMesh.CRYSTAL && markTwo ? CRYSTAL_BLUE : TEXTURES[i];
            final GateMesh part = GateMesh.of(mesh.part(on, i));
            final boolean lit = i == GeneratorMesh.CRYSTAL || i == GeneratorMesh.ROD || i == GeneratorMesh.DOME;
            // Emissive parts ignore the block light and use glow as their tint; all others are lit
            // normally in plain white.
            if (running && lit) GateFeatureRenderer.submitEmissive(submit, pose.last(), texture, part, glow);
            else GateFeatureRenderer.submit(submit, pose.last(), texture, part, white, light);
        }
    }
}
