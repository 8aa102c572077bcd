/*
 * A multi-part computer desk block whose middle-lower part alone holds a dialing computer block
 * entity, ticked through separate static client and server methods of that entity. Player use is
 * handled on the server only. A sneaking use calls DialingComputers.togglePower and a plain use
 * calls DialingComputers.use. Both receive the position from main(pos, state), not the clicked
 * part's position.
 */
package com.valsalor.sgcraft.mod.block;

import com.mojang.serialization.MapCodec;

import com.valsalor.sgcraft.mod.block.entity.DialingComputerBlockEntity;
import com.valsalor.sgcraft.mod.block.entity.SGBlockEntityTypes;
import com.valsalor.sgcraft.mod.computer.DialingComputers;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/** Computer desk variant hosting a dialing computer; sneak-use toggles its power. */
public final class DialingComputerBlock extends ComputerDeskBlock implements EntityBlock {

    public DialingComputerBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<DialingComputerBlock> codec() {
        // The codec rebuilds the block from its properties alone, since the class has no other
        // constructor arguments.
        return simpleCodec(DialingComputerBlock::new);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        // Only the middle-lower part of the desk carries the block entity.
        return state.getValue(PART) == Part.MIDDLE_LOWER ? new DialingComputerBlockEntity(pos, state) : null;
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(final Level level, final BlockState state, final BlockEntityType<T> type) {
        // This type check makes the casts to DialingComputerBlockEntity below hold; any other
        // block entity type gets no ticker.
        if (type != SGBlockEntityTypes.DIALING_COMPUTER) return null;
        if (level.isClientSide()) {
            // The client ticker passes only the entity and ignores the level and position.
            return (tickLevel, tickPos, tickState, entity) -> DialingComputerBlockEntity.clientTick((DialingComputerBlockEntity) entity);
        }
        // The cast to ServerLevel holds because this line is reached only when the level is not
        // client side.
        return (tickLevel, tickPos, tickState, entity) -> DialingComputerBlockEntity.serverTick((ServerLevel) tickLevel, tickPos, (DialingComputerBlockEntity) entity);
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos, final Player player, final BlockHitResult hit) {
        // On the client, the player is not a ServerPlayer, so the use reports success without
        // calling DialingComputers; the server-side call does the actual work.
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;
        if (player.isSecondaryUseActive()) {
            // A sneaking use (secondary use) toggles power instead of opening the computer.
            DialingComputers.togglePower(sp, main(pos, state));
        } else {
            DialingComputers.use(sp, main(pos, state));
        }
        return InteractionResult.SUCCESS;
    }

}
