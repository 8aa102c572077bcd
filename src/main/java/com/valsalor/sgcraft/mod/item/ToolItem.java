package com.valsalor.sgcraft.mod.item;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Right-click tool that runs its {@code open} action on the server. On a block,
 * sneak-right-click runs the {@code sneakOnBlock} action instead (the same as
 * {@code open} unless given), and a normal right-click behaves like use in the air.
 */
public final class ToolItem extends Item implements GateItem {

    /**
     * Runs only on the server side. The client side of a use never calls either action.
     */
    private final Consumer<ServerPlayer> open;
    private final Consumer<ServerPlayer> sneakOnBlock;

    public ToolItem(final Properties properties, final Consumer<ServerPlayer> open) {
        // When no sneak action is given, sneak-right-click on a block runs the same action as a
        // plain use.
        this(properties, open, open);
    }

    public ToolItem(final Properties properties, final Consumer<ServerPlayer> open, final Consumer<ServerPlayer> sneakOnBlock) {
        super(properties);
        this.open = open;
        this.sneakOnBlock = sneakOnBlock;
    }

    @Override
    public InteractionResult use(final Level level, final Player player, final InteractionHand hand) {
        if (player instanceof final ServerPlayer serverPlayer) this.open.accept(serverPlayer);
        // Returns SUCCESS on both sides, even though only the server runs the action. The client
        // still plays the swing animation and the use is consumed rather than passed on.
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useOn(final UseOnContext context) {
        final Player player = context.getPlayer();
        // A use with no player, such as one from a dispenser, is passed on and runs no action.
        if (player == null) return InteractionResult.PASS;
        if (player.isShiftKeyDown()) {
            if (player instanceof final ServerPlayer serverPlayer) this.sneakOnBlock.accept(serverPlayer);
            // Sneaking on a block is consumed here and never reaches the block's own interaction.
            return InteractionResult.SUCCESS;
        }
        // A plain right-click on a block behaves like use in the air, so the clicked block is
        // ignored.
        return this.use(context.getLevel(), player, context.getHand());
    }
}
