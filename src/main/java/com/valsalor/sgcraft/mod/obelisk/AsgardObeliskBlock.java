package com.valsalor.sgcraft.mod.obelisk;

import com.valsalor.sgcraft.mod.block.entity.SGBlockEntityTypes;
import com.valsalor.sgcraft.mod.item.SGItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * An Asgard obelisk. Use starts the beam to the linked obelisk, sneak-use links two obelisks, and
 * use with the configurator opens its access settings. The model is drawn by the obelisk renderer,
 * facing the way the block faces; transported players land in front of that face.
 */
public final class AsgardObeliskBlock extends Block implements EntityBlock {
	/**
	 * Fixed per block. Linking compares it, so the two designs never pair.
	 */
	private final ObeliskKind kind;

	public AsgardObeliskBlock(final BlockBehaviour.Properties properties, final ObeliskKind kind) {
		super(properties);
		this.kind = kind;
		// NORTH is only the default. Placement sets the facing from the placer, so NORTH is seen
		// only in states made some other way.
		this.registerDefaultState(this.stateDefinition.any()
			.setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
	}

	/// Which of the two designs this is; an obelisk links only with its own kind.
	public ObeliskKind kind() {
		return this.kind;
	}

	@Override
	protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
		// FACING must be added here, because the constructor's default state sets it.
		builder.add(HorizontalDirectionalBlock.FACING);
	}

	@Override
	public @Nullable BlockState getStateForPlacement(final BlockPlaceContext context) {
		// Faces the placer, so arrivals land on the side it was placed from.
		return this.defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, context.getHorizontalDirection().getOpposite());
	}

	@Override
	protected RenderShape getRenderShape(final BlockState state) {
		// Drawn by the block entity renderer, not as a block model.
		return RenderShape.INVISIBLE;
	}

	@Override
	public void setPlacedBy(final Level level, final BlockPos pos, final BlockState state, final @Nullable LivingEntity by, final ItemStack stack) {
		// The usual placement handling runs first, then the owner is recorded.
		super.setPlacedBy(level, pos, state, by, stack);
		// The player who places the obelisk owns it; the name is kept for the access screen.
		if (!level.isClientSide() && by instanceof Player && level.getBlockEntity(pos) instanceof AsgardObeliskBlockEntity obelisk) {
			// Only a player becomes owner. An obelisk placed by any other entity gets no owner
			// here. The id is what is stored as the owner, and the name is saved for display.
			obelisk.setOwner(by.getUUID(), by.getName().getString());
		}
	}

	@Override
	protected InteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level, final BlockPos pos,
		final Player player, final InteractionHand hand, final BlockHitResult hit) {
		// Any item but the configurator acts like an empty hand.
		if (!stack.is(SGItems.CONFIGURATOR)) {
			return super.useItemOn(stack, state, level, pos, player, hand, hit);
		}
		// Only the server opens the settings. On the client, or with no obelisk block entity at
		// the position, nothing opens.
		if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof AsgardObeliskBlockEntity obelisk) {
			ObeliskActions.open(serverPlayer, obelisk);
		}
		// SUCCESS even when nothing opened, so the hand swings and the click is treated as
		// handled.
		return InteractionResult.SUCCESS;
	}

	@Override
	protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos, final Player player,
		final BlockHitResult hit) {
		// Runs on the server only; the client still gets SUCCESS so the hand swings.
		if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof AsgardObeliskBlockEntity obelisk) {
			// Sneak-use links, and a plain use starts the beam. Both need the obelisk's block
			// entity to be present.
			if (serverPlayer.isSecondaryUseActive()) {
				Obelisks.link(serverPlayer, obelisk);
			} else {
				Obelisks.transport(serverPlayer, obelisk);
			}
		}
		return InteractionResult.SUCCESS;
	}

	/**
	 * Each obelisk gets its own block entity, which holds the owner recorded at placement.
	 */
	@Override
	public @Nullable BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
		return new AsgardObeliskBlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(final Level level, final BlockState state,
		final BlockEntityType<T> type) {
		// The beams are waited out on the server; the client draws the glow from the synced start
		// time and needs no tick.
		if (level.isClientSide() || type != SGBlockEntityTypes.ASGARD_OBELISK) {
			return null;
		}
		// The type check above means only this block's entity reaches the cast.
		return (tickLevel, pos, tickState, entity) -> ((AsgardObeliskBlockEntity) entity).serverTick((ServerLevel) tickLevel);
	}
}
