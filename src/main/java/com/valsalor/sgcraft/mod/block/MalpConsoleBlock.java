/*
 * Sets up and handles use of a console desk block whose parts share one main position, taken from
 * main(pos, state). Only the MIDDLE_LOWER part holds a MalpConsoleBlockEntity, and it ticks only
 * on the server through MalpConsoleBlockEntity.serverTick. Using a MALP item on any part writes
 * the dimension and that main position into the item's MALP_CONSOLE component. An empty-hand use
 * on the server first goes through DialingComputers to toggle power or start up. After that it
 * either seats the player or opens MalpLinks for the same main position.
 */
package com.valsalor.sgcraft.mod.block;

import com.mojang.serialization.MapCodec;

import com.valsalor.sgcraft.mod.block.entity.MalpConsoleBlockEntity;
import com.valsalor.sgcraft.mod.block.entity.SGBlockEntityTypes;
import com.valsalor.sgcraft.mod.computer.DialingComputers;
import com.valsalor.sgcraft.mod.entity.SeatEntity;
import com.valsalor.sgcraft.mod.item.SGDataComponents;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.valsalor.sgcraft.mod.malp.MalpLinks;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The MALP console desk. Using it with a MALP pairs the MALP with this console; using it with an empty hand seats the
 * player in a free chair, or opens the MALP link screen.
 */
public final class MalpConsoleBlock extends ComputerDeskBlock implements EntityBlock {

    public MalpConsoleBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<MalpConsoleBlock> codec() {
        // The codec only rebuilds the block from its properties, because the class holds no fields
        // of its own.
        return simpleCodec(MalpConsoleBlock::new);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        // Only a state whose PART is MIDDLE_LOWER gets a block entity; every other part returns
        // null and so has none.
        return state.getValue(PART) == Part.MIDDLE_LOWER ? new MalpConsoleBlockEntity(pos, state) : null;
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(final Level level, final BlockState state, final BlockEntityType<T> type) {
        // Both casts in the lambda depend on this guard: a matching type means the entity is a
        // MalpConsoleBlockEntity, and a non-client level here is a ServerLevel. Client levels get
        // no ticker at all.
        if (type != SGBlockEntityTypes.MALP_CONSOLE || level.isClientSide()) {
            return null;
        }
        return (tickLevel, pos, tickState, entity) -> MalpConsoleBlockEntity.serverTick((ServerLevel) tickLevel,
                pos, (MalpConsoleBlockEntity) entity);
    }

    @Override
    protected InteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level, final BlockPos pos, final Player player,
                                          final InteractionHand hand, final BlockHitResult hit) {
        // Any item other than a MALP goes to the desk's own item handling.
        if (!stack.is(SGItems.MALP)) {
            return super.useItemOn(stack, state, level, pos, player, hand, hit);
        }
        // Pairing and the chat message happen only on the server, but both sides return SUCCESS,
        // so the client also reports the use as handled.
        if (!level.isClientSide()) {
            // Uses the main position, not the clicked one, so a click on any part of the desk
            // stores the same GlobalPos.
            pair(stack, GlobalPos.of(level.dimension(), main(pos, state)));
            player.sendSystemMessage(Component.translatableWithFallback("message.sgcraft.malp.paired", "The MALP is paired with this console")
                                              .withStyle(ChatFormatting.GREEN));
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Links a MALP to a console.
     */
    public static void pair(final ItemStack malp, final GlobalPos console) {
        // Replaces any console already stored on the stack, so a MALP is paired with at most one
        // console at a time.
        malp.set(SGDataComponents.MALP_CONSOLE, console);
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos, final Player player, final BlockHitResult hit) {
        // On the client nothing happens here and the method falls through to SUCCESS.
        if (player instanceof ServerPlayer serverPlayer) {
            final ServerLevel serverLevel = serverPlayer.level();
            final BlockPos main = main(pos, state);
            if (player.isSecondaryUseActive()) {
                DialingComputers.togglePower(serverPlayer, main); // shift-click toggles power
                return InteractionResult.SUCCESS;
            }
            // The click is consumed even when start-up reports false, so seating and the link
            // screen only happen once startUp returns true.
            if (!DialingComputers.startUp(serverPlayer, main)) {
                return InteractionResult.SUCCESS; // not started up yet
            }
            // seat the player in a free chair unless already seated; otherwise open the MALP link screen
            final BlockPos chair = player.getVehicle() instanceof SeatEntity ? null : DialingComputers.freeChair(serverLevel, main);
            if (chair != null) {
                DialingComputers.sit(serverPlayer, chair);
            } else {
                MalpLinks.open(serverPlayer, GlobalPos.of(level.dimension(), main));
            }
        }
        return InteractionResult.SUCCESS;
    }
}
