/*
 * Extends the entity render state with public mutable fields for yaw, hurt and damage timing, the
 * two wheel sides, mast yaw and pitch, and a lamp flag.
 */
package com.valsalor.sgcraft.mod.client.malp;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public final class MalpRenderState extends EntityRenderState {
    public float yRot;
    public float hurtTime;
    public int hurtDir;
    public float damageTime;
    public float leftWheels;
    public float rightWheels;
    public float mastYaw;
    public float mastPitch;
    public boolean lamp;
}
