package com.valsalor.sgcraft.mod.block;

import com.valsalor.sgcraft.mod.block.entity.PowerUnitBlockEntity;
import com.valsalor.sgcraft.mod.block.entity.SGBlockEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
 * The Power Unit block: a GE store whose work, charging the battery in its slot, is done by its
 * block entity's server tick. Using it opens its menu.
 */
public final class PowerUnitBlock extends Block implements EntityBlock {

    public PowerUnitBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos,
                                               final Player player, final BlockHitResult hit) {
        // Only the server opens the menu. With no unit block entity at pos, the click does nothing
        // but is still consumed.
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof PowerUnitBlockEntity unit) {
            unit.open(serverPlayer);
        }
        // SUCCESS on both sides, so the click is consumed and no item use follows.
        return InteractionResult.SUCCESS;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new PowerUnitBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(final Level level, final BlockState state, final BlockEntityType<T> type) {
        // The unit only works on the server, so the client gets no ticker at all.
        if (level.isClientSide() || type != SGBlockEntityTypes.POWER_UNIT) {
            // Returning null also keeps the ticker off block entities of other types.
            return null;
        }
        // The casts hold because this ticker is only returned for the unit's own type, and only on
        // a server level.
        return (tickLevel, pos, tickState, entity) -> PowerUnitBlockEntity.serverTick((ServerLevel) tickLevel, pos, (PowerUnitBlockEntity) entity);
    }
}
