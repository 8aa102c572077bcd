package com.valsalor.sgcraft.mod.client.gate;

import com.valsalor.sgcraft.api.gate.GateType;
import com.valsalor.sgcraft.api.gate.GateTypes;
import com.valsalor.sgcraft.mod.block.entity.StargateBaseBlockEntity;
import com.valsalor.sgcraft.mod.gate.ChevronSpacing;
import com.valsalor.sgcraft.mod.gate.DialView;
import com.valsalor.sgcraft.mod.gate.GateOrientation;
import com.valsalor.sgcraft.mod.gate.GateShape;

import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;

import org.jspecify.annotations.Nullable;

/**
 * The gate's render inputs for one frame; {@link #time} is the animation clock.
 */
public final class StargateBaseRenderState extends BlockEntityRenderState {

    /** Whether the block is currently part of a complete gate structure. */
    public boolean formed;
    /** Structural shape of the gate. */
    public GateShape shape = GateShape.STANDARD;
    /** The gate's type. */
    public ResourceKey<GateType> gateType = GateTypes.MILKY_WAY;
    /** Facing of the gate. */
    public Direction facing = Direction.NORTH;
    /** Orientation of the gate. */
    public GateOrientation orientation = GateOrientation.STANDING;

    /** Number of chevrons in use. */
    public int chevrons = 7;
    /** Which chevrons are locked. */
    public boolean[] locked = new boolean[9];
    /** Dial animation state; IDLE when no dial runs. */
    public DialView view = DialView.IDLE;
    /** Animation clock for the current frame. */
    public double time;
    /** Event horizon data, if any. */
    public double @Nullable [][] horizon;
    /** Iris aperture, 1 by default. */
    public float irisAperture = 1.0F;
    /** Whether the shield is drawn. */
    public boolean shield;
    /** Whether the gate renders transparent. */
    public boolean transparent = true;
    /** Spacing of the chevron slots in degrees. */
    public double spacing = ChevronSpacing.STANDARD;
    /** Camouflage block states per slot; null where there is none. */
    public final @Nullable MovingBlockRenderState[] camouflage = new MovingBlockRenderState[StargateBaseBlockEntity.CAMOUFLAGE_SLOTS];
    /** Offsets matching the camouflage array slots. */
    public final BlockPos[] camouflageOffsets
        = new BlockPos[StargateBaseBlockEntity.CAMOUFLAGE_SLOTS];
    /** Glows submitted with the gate this frame. */
    public final GateGlow.Glows glows = new GateGlow.Glows();

    /** Glows of the event horizon, kept apart from {@link #glows}. */
    public final GateGlow.Glows horizonGlow = new GateGlow.Glows();
}
