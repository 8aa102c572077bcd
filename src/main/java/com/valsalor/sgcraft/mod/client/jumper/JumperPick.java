/*
 * Makes the client crosshair target a puddle jumper when the look ray meets one of its hull cells
 * before anything else it already hits. The ray runs from the camera eye along the view vector,
 * out to the player's entity interaction range. Each jumper indexed near that ray is tested by
 * clipping the ray against each of its hull voxel shapes, and the closest hit is kept. The
 * existing mc.hitResult sets the distance to beat.
 */
package com.valsalor.sgcraft.mod.client.jumper;

import com.valsalor.sgcraft.mod.entity.JumperIndex;
import com.valsalor.sgcraft.mod.entity.PuddleJumperEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class JumperPick {

    private JumperPick() {
    }

    public static void pick(Minecraft mc, float partialTick) {
        LocalPlayer player = mc.player;
        Entity camera = mc.getCameraEntity();
        // Nothing to do without a player, camera or level, when the level indexes no jumper, or
        // for a spectator.
        if (player == null || camera == null || mc.level == null || !JumperIndex.any(mc.level)
                || player.isSpectator()) {
            return;
        }

        Vec3 eye = camera.getEyePosition(partialTick);
        double range = player.entityInteractionRange();
        Vec3 end = eye.add(camera.getViewVector(partialTick).scale(range));

        // A jumper hull must be strictly nearer than whatever the crosshair already hits.
        HitResult current = mc.hitResult;
        // Distances stay squared to avoid square roots, so a miss with range 3 gives a limit of 9.
        double limit = current != null && current.getType() != HitResult.Type.MISS
                ? current.getLocation().distanceToSqr(eye) : range * range;

        PuddleJumperEntity nearest = null;
        Vec3 stop = null;
        for (PuddleJumperEntity jumper : JumperIndex.near(mc.level, new AABB(eye, end).inflate(1.0))) {
            // A jumper whose hull holds the eye, or that the player rides, is skipped so it never
            // captures the crosshair from inside.
            if (jumper.inside(eye) || player.getVehicle() == jumper) {
                continue;
            }
            for (VoxelShape cell : jumper.hull()) {
                BlockHitResult cellHit = cell.clip(eye, end, BlockPos.ZERO);
                // The strict comparison keeps the earlier cell on an exact tie.
                if (cellHit != null && cellHit.getLocation().distanceToSqr(eye) < limit) {
                    limit = cellHit.getLocation().distanceToSqr(eye);
                    nearest = jumper;
                    stop = cellHit.getLocation();
                }
            }
        }

        // Only swaps the target when the current hit is not already this jumper.
        if (nearest != null && !(current instanceof EntityHitResult hitEntity && hitEntity.getEntity() == nearest)) {
            mc.hitResult = new EntityHitResult(nearest, stop);
            mc.crosshairPickEntity = nearest;
        }
    }
}
