package com.valsalor.sgcraft.mod.zpm;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/** A device that runs on Zero Point Modules. The devices differ in how efficiently they convert
 *  what they hold: a console and a cart are one slot and pass energy through unchanged, the hub's
 *  three slots buy a better conversion. Right-click opens it; sneak-right-click goes to linking. */
public abstract class ZpmDeviceBlock extends HorizontalDirectionalBlock implements EntityBlock {

    /** Whether a one-slot device shows a module. */
    public static final BooleanProperty LOADED = BooleanProperty.create("loaded");
    /** How many modules the hub shows. */
    public static final IntegerProperty ZPMS = IntegerProperty.create("zpms", 0, 3);

    private final ZpmDevice device;

    protected ZpmDeviceBlock(final BlockBehaviour.Properties properties, final ZpmDevice device) {
        super(properties);
        this.device = device;
    }

    public ZpmDevice device() {
        return this.device;
    }

    /** The blockstate showing {@code held} modules. */
    public abstract BlockState showing(BlockState state, int held);

    @Override
    public @Nullable BlockState getStateForPlacement(final BlockPlaceContext context) {
        // The device faces back toward the placer.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public void setPlacedBy(final Level level, final BlockPos pos, final BlockState state, final @Nullable LivingEntity by, final ItemStack stack) {
        super.setPlacedBy(level, pos, state, by, stack);
        // A player who places the device becomes its owner.
        if (!level.isClientSide() && by instanceof Player && level.getBlockEntity(pos) instanceof ZpmDeviceBlockEntity device) {
            device.setOwner(by.getUUID());
        }
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos, final Player player, final BlockHitResult hit) {
        // Runs on the server only; the client still gets SUCCESS so the swing plays.
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof ZpmDeviceBlockEntity device) {
            // Sneak-right-click is handled by the linking logic; plain right-click opens the device.
            if (serverPlayer.isSecondaryUseActive()) {
                ZpmLinks.sneakUse(serverPlayer, pos);
            } else {
                device.open(serverPlayer);
            }
        }
        // SUCCESS even when no block entity is found, which swallows the click.
        return InteractionResult.SUCCESS;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new ZpmDeviceBlockEntity(pos, state);
    }

    /** A one-slot tank: the console and the cart. */
    public static final class Single extends ZpmDeviceBlock {

        // The cart's shape, a half-depth block across its facing axis. 1/16 units.
        private static final VoxelShape CART_NORTH_SOUTH =
                Block.box(0.0, 0.0, 4.0, 16.0, 16.0, 12.0);   // faces north / south
        private static final VoxelShape CART_EAST_WEST =
                Block.box(4.0, 0.0, 0.0, 12.0, 16.0, 16.0);   // faces east / west

        public Single(final BlockBehaviour.Properties properties, final ZpmDevice device) {
            super(properties, device);
            this.registerDefaultState(this.stateDefinition.any()
                    .setValue(FACING, Direction.NORTH)
                    .setValue(LOADED, false));
        }

        @Override
        public MapCodec<Single> codec() {
            // The device is no block property, so a decoded block is another of this one's device.
            return simpleCodec(properties -> new Single(properties, this.device()));
        }

        @Override
        protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING, LOADED);
        }

        @Override
        public BlockState showing(final BlockState state, final int held) {
            // A one-slot device only shows loaded or empty.
            return state.setValue(LOADED, held > 0);
        }

        // Only the cart is narrower than a full cube; the console keeps its plain cube.
        @Override
        protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
            // The cart's narrow shape is used for both outline and collision.
            if (this.device() != ZpmDevice.CART) return Shapes.block();
            // The Z axis covers north and south facing; X covers east and west.
            return state.getValue(FACING).getAxis() == Direction.Axis.Z ? CART_NORTH_SOUTH : CART_EAST_WEST;
        }
    }

    /** The hub: three slots. */
    public static final class Hub extends ZpmDeviceBlock {

        public Hub(final BlockBehaviour.Properties properties) {
            super(properties, ZpmDevice.HUB);
            this.registerDefaultState(this.stateDefinition.any()
                    .setValue(FACING, Direction.NORTH)
                    .setValue(ZPMS, 0));
        }

        @Override
        public MapCodec<Hub> codec() {
            return simpleCodec(Hub::new);
        }

        @Override
        protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING, ZPMS);
        }

        @Override
        public BlockState showing(final BlockState state, final int held) {
            // Clamped to the property's top value of 3.
            return state.setValue(ZPMS, Math.min(3, held));
        }
    }
}
