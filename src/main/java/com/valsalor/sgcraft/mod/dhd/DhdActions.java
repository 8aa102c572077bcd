package com.valsalor.sgcraft.mod.dhd;

import com.valsalor.sgcraft.api.ActionResult;
import com.valsalor.sgcraft.api.Cause;
import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.address.Symbol;
import com.valsalor.sgcraft.api.gate.DialMode;
import com.valsalor.sgcraft.api.gate.DialResult;
import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.api.gate.GateState;
import com.valsalor.sgcraft.api.gate.Stargate;
import com.valsalor.sgcraft.mod.block.entity.DhdBlockEntity;
import com.valsalor.sgcraft.mod.gate.LockDials;

import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletionStage;
import java.util.function.BiConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * The server half of a DHD press or dial.
 *
 * <p>A packet from the client is not trusted: the DHD must be a linked block entity
 * within reach, and the address must parse. Engaging and dialing then go through the
 * gate itself, which may deny them.</p>
 */
public final class DhdActions {
    /**
     * How far a player can stand from a DHD and still work it; the client could send any
     * position it likes.
     */
    private static final double REACH = 8;

    private DhdActions() {
    }

    /**
     * A press on the center button dials whatever symbols are engaged, or otherwise drops a gate
     * that is not idle; any other button engages one symbol.
     */
    public static void press(final ServerPlayer player, final DhdPress press) {
        // The cause is built from whatever block entity sits at the sent position, once that
        // position is within reach.
        if (!press.dhd().closerToCenterThan(player.position(), REACH)) {
            return;
        }
        final Cause cause = Cause.of(player.level().getBlockEntity(press.dhd()), player);
        if (press.button() == DhdPress.CENTER) {
            final Optional<Stargate> gate = gate(player, press.dhd());
            if (gate.isPresent() && !gate.get().engaged().isEmpty()) {
                report(player, gate.get().dialEngaged(cause));
            } else if (gate.isPresent() && gate.get().state() != GateState.IDLE) {
                gate.get().disconnect(cause);
            }
            return;
        }

        // Same reach and block entity check as gate(), but without the unlinked message, so a
        // stray symbol press stays silent.
        if (!press.dhd().closerToCenterThan(player.position(), REACH)
                || !(player.level().getBlockEntity(press.dhd()) instanceof DhdBlockEntity dhd)) {
            return;
        }

        // Only gates that LockDials accepts take single symbol presses.
        final Optional<Stargate> gate = dhd.gate().filter(LockDials::wanted);
        final Optional<Symbol> symbol = symbol(press.button());
        if (gate.isPresent() && symbol.isPresent()) {
            final ActionResult result = gate.get().engage(symbol.get(), cause);
            // Only a denial is reported; any other result of engaging passes without a message.
            if (result == ActionResult.DENIED) {
                tell(player, "message.sgcraft.dial_failed.denied", "Dialing failed: denied");
            }
        }
    }

    /**
     * Nothing is sent back when the address fails to parse or the DHD is out of reach.
     */
    public static void dial(final ServerPlayer player, final DhdDial dial) {
        final Optional<Stargate> gate = gate(player, dial.dhd());
        final Optional<Address> address = Address.parse(dial.address());
        if (gate.isEmpty() || address.isEmpty()) {
            return;
        }

        final Cause cause = Cause.of(player.level().getBlockEntity(dial.dhd()), player);
        // Engaged symbols take precedence, so a half-entered address on the DHD wins over the
        // typed one.
        if (!gate.get().engaged().isEmpty()) {
            // Symbols are already engaged: dial those instead of the sent address.
            report(player, gate.get().dialEngaged(cause));
            return;
        }

        // Quick-dial follows the gate's lock-on-dial setting.
        final DialMode mode = gate.get().get(GateProperties.CHEVRONS_LOCK_ON_DIAL).orElse(false)
                ? DialMode.QUICK : DialMode.STANDARD;
        report(player, gate.get().dial(address.get(), mode, cause));
    }

    /** A DHD sends an index, not a glyph; an index out of range maps to no symbol. */
    private static Optional<Symbol> symbol(final int button) {
        // Valid buttons are 0 to 38; CENTER (-1) and anything sent from 39 up give no symbol.
        return button >= 0 && button < Symbol.COUNT ? Optional.of(new Symbol(button)) : Optional.empty();
    }

    private static void tell(final ServerPlayer player, final String key, final String fallback) {
        player.sendOverlayMessage(Component.translatableWithFallback(key, fallback).withStyle(ChatFormatting.RED));
    }

    /** Resolving the gate is the reach check: you work the DHD you can touch, or none at all. */
    private static Optional<Stargate> gate(final ServerPlayer player, final BlockPos dhd) {
        // A DHD out of reach, or a position holding no DHD, gives an empty result with no message.
        if (!dhd.closerToCenterThan(player.position(), REACH)
                || !(player.level().getBlockEntity(dhd) instanceof DhdBlockEntity entity)) {
            return Optional.empty();
        }
        final Optional<Stargate> gate = entity.gate();
        if (gate.isEmpty()) {
            player.sendOverlayMessage(Component.translatableWithFallback("message.sgcraft.dhd_unlinked",
                "This DHD isn't linked to a gate it can dial").withStyle(ChatFormatting.RED));
        }
        return gate;
    }

    public static void report(final ServerPlayer player, final CompletionStage<DialResult> result) {
        report(result, (key, fallback) -> player.sendOverlayMessage(
            Component.translatableWithFallback(key, fallback).withStyle(ChatFormatting.RED)));
    }

    /**
     * Tells what a dial came to, once the gate knows; a successful connection says nothing.
     *
     * <p>A reason is a translation key with an English fallback. The send is passed in, so
     * any recipient can be told.</p>
     */
    public static void report(final CompletionStage<DialResult> result, final BiConsumer<String, String> tell) {
        // The message is sent when the stage completes, which may come after this method has
        // returned.
        result.thenAccept(outcome -> {
            if (outcome == DialResult.CONNECTED) {
                return;
            }
            // Each non-connected outcome becomes a key suffix and fallback text, for example a
            // NO_POWER outcome would give "message.sgcraft.dial_failed.no_power" and "Dialing
            // failed: no power".
            final String name = outcome.name().toLowerCase(Locale.ROOT);
            tell.accept("message.sgcraft.dial_failed." + name,
                "Dialing failed: " + name.replace('_', ' '));
        });
    }
}
