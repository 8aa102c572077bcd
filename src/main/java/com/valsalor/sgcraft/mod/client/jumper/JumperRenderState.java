/*
 * Holds the per-frame values that JumperModel.setupAnim reads. hatch places the cargo door, pods
 * and bays are deployment fractions the model clamps to 0 to 1, drones is split between the two
 * bays, and headlights shows the headlamps.
 */
package com.valsalor.sgcraft.mod.client.jumper;

import java.util.List;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public final class JumperRenderState extends EntityRenderState {

    public float yRot;
    public float hurtTime;
    public int hurtDir;
    public float damageTime;
    public float bank;
    public float tilt;

    public float hatch;
    public float pods;
    public float bays;
    public int drones;

    public float thrust;

    public boolean headlights;

    public boolean inWater;
    public float beamEnd;
    public boolean powered;
    public @Nullable Identifier picture;

    public float cloak;
    public boolean viewerInside;

    public float shimmer;
    public double time;

    public List<JumperShield.Hit> hits = List.of();
    /**
     * Starts with no hits and the largest age.
     */
    public float shieldAge = Float.MAX_VALUE;
    public boolean shieldRose;
}
