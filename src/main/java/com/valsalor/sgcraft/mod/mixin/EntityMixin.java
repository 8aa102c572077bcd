package com.valsalor.sgcraft.mod.mixin;

import com.valsalor.sgcraft.mod.entity.JumperIndex;
import com.valsalor.sgcraft.mod.entity.JumperShelter;
import com.valsalor.sgcraft.mod.entity.PuddleJumperEntity;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Lets every entity's movement trace meet the jumper hulls around it. */
@Mixin(Entity.class)
abstract class EntityMixin {

  @ModifyExpressionValue(
      method = "collide(Lnet/minecraft/world/phys/Vec3;)Lnet/minecraft/world/phys/Vec3;",
      at = @At(
          value = "INVOKE",
          target = "Lnet/minecraft/world/level/Level;getEntityCollisions(Lnet/minecraft/world/entity/Entity;"
              + "Lnet/minecraft/world/phys/AABB;)Ljava/util/List;"
      )
  )
  private List<VoxelShape> sgcraft$collideWithJumpers(final List<VoxelShape> collisions, final Vec3 movement) {
    // Mixin lets this be cast to the target class.
    final Entity self = (Entity) (Object) this;
    // With no jumpers in the level the vanilla list is returned untouched.
    if (!JumperIndex.any(self.level())) return collisions;
    // Anything riding a jumper does not collide with jumper hulls.
    if (self.isPassenger() && self.getRootVehicle() instanceof PuddleJumperEntity) return collisions;

    // Covers the whole swept path of the move; the tiny inflate also catches hulls exactly
    // touching its edge.
    final AABB reach = self.getBoundingBox().expandTowards(movement).inflate(1.0E-7D);
    List<VoxelShape> all = collisions;
    // Padded so a jumper whose hull reaches over the box is still found.
    for (final PuddleJumperEntity jumper : JumperIndex.near(self.level(), reach.inflate(6.05D))) {
      // A jumper does not collide with its own hull.
      if (jumper == self) continue;
      // Copied once, on the first nearby jumper, so the vanilla list is never mutated and stays
      // shared when nothing is added.
      if (all == collisions) all = new ArrayList<>(collisions);
      // Only the hull parts the movement can touch.
      for (final VoxelShape part : jumper.hull()) {
        if (part.bounds().intersects(reach)) all.add(part);
      }
    }
    return all;
  }

  // Water at the eyes does not count for an entity sheltered in a jumper.
  @ModifyReturnValue(method = "isEyeInFluid", at = @At("RETURN"))
  private boolean sgcraft$sealedInJumper(final boolean inFluid, final TagKey<Fluid> type) {
    // Only water is suppressed; other fluids at the eyes still count.
    return inFluid && type == FluidTags.WATER && JumperShelter.sheltered((Entity) (Object) this)
        ? false : inFluid;
  }

  // No fluid box for an entity kept dry inside a jumper.
  @ModifyReturnValue(method = "getFluidInteractionBox", at = @At("RETURN"))
  private @Nullable AABB sgcraft$dryInJumper(@Nullable final AABB box) {
    // A null box already means no fluid, so it is passed through.
    return box != null && JumperShelter.dryInside((Entity) (Object) this) ? null : box;
  }
}
