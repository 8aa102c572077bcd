package com.valsalor.sgcraft.mod.rings;

import com.valsalor.sgcraft.mod.block.entity.SGBlockEntityTypes;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.valsalor.sgcraft.mod.obelisk.ObeliskActions;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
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
 * A ring transporter platform, standing on a floor or hung from a ceiling. Use opens its fuel and
 * energy menu, sneak-use links two platforms, and use with the configurator opens its access
 * settings. The rings themselves are drawn by the platform's renderer.
 */
public final class RingPlatformBlock extends Block implements EntityBlock {
    /**
     * Fixed per block. Floor and ceiling platforms are separate blocks that share this class.
     */
    private final boolean ceiling;

    /**
     * @param properties the block properties
     * @param ceiling whether this is the ceiling variant, whose rings drop to the floor below
     */
    public RingPlatformBlock(final BlockBehaviour.Properties properties, final boolean ceiling) {
        super(properties);
        this.ceiling = ceiling;
    }

    public boolean ceiling() {
        return this.ceiling;
    }

    @Override
    public void setPlacedBy(final Level level, final BlockPos pos, final BlockState state, final @Nullable LivingEntity by, final ItemStack stack) {
        // The usual placement handling runs first, then the owner is recorded.
        super.setPlacedBy(level, pos, state, by, stack);
        // The player who places the platform owns it.
        if (!level.isClientSide() && by instanceof Player && level.getBlockEntity(pos) instanceof RingPlatformBlockEntity ring) {
            // Only a player becomes owner, and platforms placed by other entities get none here.
            // The id is stored along with the name.
            ring.setOwner(by.getUUID(), by.getName().getString());
        }
    }

    @Override
    protected InteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level, final BlockPos pos,
                                          final Player player, final InteractionHand hand, final BlockHitResult hit) {
        // Any item but the configurator acts like an empty hand.
        if (!stack.is(SGItems.CONFIGURATOR)) {
            // Other items fall through to the empty-hand use, which opens the menu or links.
            return super.useItemOn(stack, state, level, pos, player, hand, hit);
        }
        // The platform's access settings open through the same actions as the obelisk's. On the
        // client nothing opens.
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof RingPlatformBlockEntity ring) {
            ObeliskActions.open(serverPlayer, ring);
        }
        // SUCCESS even when nothing opened, so the hand swings and the click is treated as
        // handled.
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos,
                                               final Player player, final BlockHitResult hit) {
        // Runs on the server only; the client still gets SUCCESS so the hand swings.
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof RingPlatformBlockEntity ring) {
            // Sneak-use links two platforms, and a plain use opens the fuel and energy menu.
            if (serverPlayer.isSecondaryUseActive()) {
                Rings.link(serverPlayer, ring);
            } else {
                ring.open(serverPlayer);
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        // Each platform gets its own block entity, holding its owner and its menu's contents.
        return new RingPlatformBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(final Level level, final BlockState state,
                                                                            final BlockEntityType<T> type) {
        // A jump runs on the server; clients animate from the synced start time without a tick.
        if (level.isClientSide() || type != SGBlockEntityTypes.RING_PLATFORM) {
            return null;
        }
        // Only ring platform entities reach this cast, given the type check above. The tick is
        // static, so the position and state are passed in.
        return (tickLevel, pos, tickState, entity) ->
                RingPlatformBlockEntity.serverTick((ServerLevel) tickLevel, pos, tickState, (RingPlatformBlockEntity) entity);
    }
}
