package com.valsalor.sgcraft.mod.shield;

import com.valsalor.sgcraft.mod.block.entity.SGBlockEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The city shield generator. Use opens its dialog and its ZPM slots; the shield itself lives in
 * the block entity, which the server ticks to pay for and hold the barrier and the client ticks to
 * grow the dome.
 */
public final class CityShieldBlock extends Block implements EntityBlock {

    /**
     * The generator takes no other settings. Its state lives in the block entity.
     */
    public CityShieldBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void setPlacedBy(final Level level, final BlockPos pos, final BlockState state, final @Nullable LivingEntity by, final ItemStack stack) {
        // The usual placement handling runs first, then the owner is recorded.
        super.setPlacedBy(level, pos, state, by, stack);
        // The player who places the generator owns it, and only they may work it.
        if (!level.isClientSide() && by instanceof Player && level.getBlockEntity(pos) instanceof CityShieldBlockEntity shield) {
            // Only the id is stored, with no name. A generator placed by anything but a player
            // gets no owner here.
            shield.setOwner(by.getUUID());
        }
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos,
                                               final Player player, final BlockHitResult hit) {
        // Runs on the server only; the client still gets SUCCESS so the hand swings.
        if (player instanceof ServerPlayer serverPlayer) {
            // No block entity is looked up here. The dialog is opened from the position alone.
            CityShieldActions.open(serverPlayer, pos);
        }
        // SUCCESS on both sides, so the click is treated as handled.
        return InteractionResult.SUCCESS;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new CityShieldBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(final Level level, final BlockState state,
                                                                            final BlockEntityType<T> type) {
        // Other block entity types get no ticker, so the casts below only ever see a generator.
        if (type != SGBlockEntityTypes.CITY_SHIELD) {
            return null;
        }
        // Unlike the obelisk and the platforms, the client ticks too, to grow the dome. Each side
        // gets its own ticker.
        if (level.isClientSide()) {
            return (tickLevel, pos, tickState, entity) -> CityShieldBlockEntity.clientTick((CityShieldBlockEntity) entity);
        }
        // The server tick is where the barrier is paid for and held up.
        return (tickLevel, pos, tickState, entity) ->
                CityShieldBlockEntity.serverTick((ServerLevel) tickLevel, pos, (CityShieldBlockEntity) entity);
    }
}
