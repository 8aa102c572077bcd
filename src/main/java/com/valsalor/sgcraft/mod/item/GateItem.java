package com.valsalor.sgcraft.mod.item;

import com.valsalor.sgcraft.api.ActionResult;
import com.valsalor.sgcraft.api.Cause;
import com.valsalor.sgcraft.api.SGCraftApi;
import com.valsalor.sgcraft.api.gate.Stargate;

import java.util.Locale;
import java.util.Optional;
import java.util.function.BiFunction;

import net.minecraft.ChatFormatting;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

/**
 * An item used on a gate: the tools and the gate upgrades. A formed ring passes the click on to
 * such an item instead of opening the gate, so the item's own use runs.
 */
public interface GateItem {

    /**
     * Fits an upgrade to the gate whose block was clicked, through {@code change}, and uses up one
     * item when the gate took it. The cause carries the stack, which is how the gate knows the
     * change came from an upgrade item and drops that item back when its base is broken.
     */
    static InteractionResult fit(final UseOnContext context, final BiFunction<Stargate, Cause, ActionResult> change) {
        // A use with no player, such as one from a dispenser, is passed on.
        if (context.getPlayer() == null) {
            return InteractionResult.PASS;
        }
        // Only the server fits; the client still returns SUCCESS so the hand swings.
        if (!(context.getPlayer() instanceof final ServerPlayer player)) {
            return InteractionResult.SUCCESS;
        }
        // Any block of the gate's frame finds the gate, the rings as well as the base.
        final Optional<Stargate> gate = SGCraftApi.get().stargates()
                .at(GlobalPos.of(player.level().dimension(), context.getClickedPos()));
        // A click on a block that belongs to no gate is passed on, so other handling of the block
        // or item can still run.
        if (gate.isEmpty()) {
            return InteractionResult.PASS;
        }
        final ItemStack stack = context.getItemInHand();
        // The stack is used up only after the change, as the gate reads it from the cause.
        final ActionResult result = change.apply(gate.get(), Cause.of(stack, player));
        if (result == ActionResult.DONE) {
            // One item per change that took, so a stack fits one upgrade per click.
            stack.consume(1, player);
            return InteractionResult.SUCCESS;
        }
        // Each failed result gets a translation key from its name in lower case. For example,
        // DENIED gives message.sgcraft.upgrade.denied. The English text is used when no
        // translation exists.
        final String reason = switch (result) {
            case NO_CHANGE -> "The gate already has that";
            case DENIED -> "You aren't allowed to do that";
            case CANCELED -> "Something stopped it";
            // Any other result, NOT_POSSIBLE among them, shares this text but still gets its own
            // key.
            default -> "That isn't possible now";
        };
        player.sendOverlayMessage(Component.translatableWithFallback(
                "message.sgcraft.upgrade." + result.name().toLowerCase(Locale.ROOT), reason).withStyle(ChatFormatting.RED));
        // FAIL after the message, so the use is not counted as done.
        return InteractionResult.FAIL;
    }
}
