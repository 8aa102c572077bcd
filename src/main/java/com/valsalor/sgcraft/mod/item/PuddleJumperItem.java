/*
 * Places a puddle jumper on the block next to the clicked face, following the same sequence as the
 * MALP item. It creates the entity, snaps it to the bottom centre of that block, and checks room
 * with the craft's own fits test. On the server only, it applies the stack's entity configuration,
 * spawns the craft and consumes one item.
 */
package com.valsalor.sgcraft.mod.item;

import com.valsalor.sgcraft.mod.entity.PuddleJumperEntity;
import com.valsalor.sgcraft.mod.entity.SGEntityTypes;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;

/** Places a fresh puddle jumper. */
public final class PuddleJumperItem extends Item {

    public PuddleJumperItem(final Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(final UseOnContext context) {
        final Level level = context.getLevel();
        final ItemStack stack = context.getItemInHand();
        final BlockPos at = context.getClickedPos().relative(context.getClickedFace());

        final PuddleJumperEntity craft =
            SGEntityTypes.PUDDLE_JUMPER.create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        // A null entity from create fails the placement before anything is spent.
        if (craft == null) {
            return InteractionResult.FAIL;
        }
        final Vec3 pos = Vec3.atBottomCenterOf(at);
        craft.snapTo(pos.x, pos.y, pos.z, context.getRotation(), 0.0F);
        // fits is given the yaw just set from the context, so room is checked for the direction
        // the craft will actually face.
        if (!craft.fits(craft.getYRot())) {
            // Only the server sends the no-room message, and only when a player did the placing;
            // the client still returns FAIL silently.
            if (context.getPlayer() != null && !level.isClientSide()) {
                context.getPlayer().sendOverlayMessage(Component.translatableWithFallback(
                    "message.sgcraft.puddle_jumper.no_room",
                    "There is no room here for a puddle jumper"
                ).withStyle(ChatFormatting.RED));
            }
            return InteractionResult.FAIL;
        }

        // Both sides return SUCCESS, but only the server spawns the craft, emits the placement
        // event and shrinks the stack.
        if (level instanceof ServerLevel serverLevel) {
            EntityType.createDefaultStackConfig(serverLevel, stack, context.getPlayer()).apply(craft);
            serverLevel.addFreshEntity(craft);
            serverLevel.gameEvent(context.getPlayer(), GameEvent.ENTITY_PLACE, pos);
            stack.consume(1, context.getPlayer());
        }
        return InteractionResult.SUCCESS;
    }
}
