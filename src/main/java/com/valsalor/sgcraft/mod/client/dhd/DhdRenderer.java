/*
 * Draws the DHD block entity in two steps. extractRenderState copies the block's facing, gate
 * style and a dome level (idle, linked or active) into a State. submit turns the pose to that
 * facing and passes the State's values to submitModel, which queues the three case parts and then
 * the dome. The dome level picks the tint from the style's array and decides whether the dome
 * ignores world light.
 */
package com.valsalor.sgcraft.mod.client.dhd;

import com.valsalor.sgcraft.api.gate.GateTypes;
import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.block.entity.DhdBlockEntity;
import com.valsalor.sgcraft.mod.block.entity.StargateBaseBlockEntity;
import com.valsalor.sgcraft.mod.client.gate.GateFeatureRenderer;
import com.valsalor.sgcraft.mod.client.gate.GateMesh;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** DHD block-entity renderer: the case in its facing, with the dome tinted by the link state and lit while the linked gate's dial is active. */
public final class DhdRenderer implements BlockEntityRenderer<DhdBlockEntity, DhdRenderer.State> {
	/** Textures by model part: top, side, detail, and the dome (which reuses the detail texture). */
	private static final Identifier[] TEXTURES = {SGCraft.id("textures/block/dhd_top.png"), SGCraft.id("textures/block/dhd_side.png"), SGCraft.id("textures/block/dhd_detail.png"), SGCraft.id("textures/block/dhd_detail.png")};
	/** Dome tints indexed by state: idle, linked, active. */
	private static final int[] MILKY_WAY_DOME = {ARGB.colorFromFloat(1.0F, 0.5F, 0.5F, 0.5F), ARGB.colorFromFloat(1.0F, 0.5F, 0.25F, 0.0F), ARGB.colorFromFloat(1.0F, 1.0F, 0.5F, 0.0F)};
	/**
	 * Uses the same index order as MILKY_WAY_DOME, because State.dome indexes either array; both
	 * need an entry for 0, 1 and 2.
	 */
	private static final int[] PEGASUS_DOME = {ARGB.colorFromFloat(1.0F, 0.0F, 0.5F, 0.5F), ARGB.colorFromFloat(1.0F, 0.0F, 0.25F, 0.75F), ARGB.colorFromFloat(1.0F, 0.0F, 0.5F, 1.0F)};

	public DhdRenderer(BlockEntityRendererProvider.Context context) {
	}

	public static final class State extends BlockEntityRenderState {
		public Direction facing = Direction.NORTH;
		/**
		 * Chooses PEGASUS_DOME over MILKY_WAY_DOME when the tint is picked in submitModel.
		 */
		public boolean pegasus;
		/** 0 idle, 1 linked, 2 active. */
		public int dome;
	}

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	public void extractRenderState(DhdBlockEntity dhd, State state, float partialTicks, Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
		BlockEntityRenderer.super.extractRenderState(dhd, state, partialTicks, cameraPosition, breakProgress);
		state.facing = dhd.getBlockState().getValue(HorizontalDirectionalBlock.FACING);
		state.pegasus = dhd.style().equals(GateTypes.PEGASUS);
		// Starts at idle, so a DHD with no level or no link keeps tint 0.
		state.dome = 0;
		if (dhd.getLevel() != null && dhd.linked().isPresent()) {
			// Any present link gives 1, even when no gate base sits at that position. The value is
			// 2 only when a StargateBaseBlockEntity is found there and its dial view is active.
			state.dome = dhd.getLevel().getBlockEntity(dhd.linked().get()) instanceof StargateBaseBlockEntity gate && gate.dialView().active() ? 2 : 1;
		}
	}

	@Override
	public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
		poseStack.pushPose();
		// Turns the model about the block's center rather than its corner: move to the center,
		// rotate by the negated facing yaw, then move back.
		poseStack.translate(0.5, 0, 0.5);
		poseStack.rotateDegrees(Axis.YP, -state.facing.toYRot());
		poseStack.translate(-0.5, 0, -0.5);
		submitModel(poseStack, collector, state.pegasus, state.dome, state.lightCoords);
		poseStack.popPose();
	}

	/** Submits the DHD model centered in X/Z: the case parts untinted, then the dome tinted by its state, drawn emissive while active. */
	static void submitModel(PoseStack poseStack, SubmitNodeCollector collector, boolean pegasus, int dome, int light) {
		DhdMesh mesh = DhdMesh.get();
		// Without a mesh the frame draws nothing, and the pose is left untouched because nothing
		// has been pushed yet.
		if (mesh == null) {
			return;
		}
		poseStack.pushPose();
		// Moves the origin to the block's X/Z center, because the mesh coordinates are centered on
		// zero there.
		poseStack.translate(0.5, 0, 0.5);
		int white = ARGB.white(1.0F);
		// Parts 0 to 2 form the case and are drawn in plain white with the block's light.
		for (int part = 0; part <= 2; part++) {
			GateFeatureRenderer.submit(collector, poseStack.last(), TEXTURES[part], GateMesh.of(mesh.part(part)), white, light);
		}
		int color = (pegasus ? PEGASUS_DOME : MILKY_WAY_DOME)[dome];
		// An active dome is drawn emissive and takes no light value, so it stays bright in the
		// dark.
		if (dome == 2) {
			GateFeatureRenderer.submitEmissive(collector, poseStack.last(), TEXTURES[3], GateMesh.of(mesh.part(3)), color);
		} else {
			GateFeatureRenderer.submit(collector, poseStack.last(), TEXTURES[3], GateMesh.of(mesh.part(3)), color, light);
		}
		poseStack.popPose();
	}
}
