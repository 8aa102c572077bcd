/*
 * Guards gate blocks against breaking. mayBreak lets non-gate blocks through and, when no SGServer
 * is running, everything. It then refuses invulnerable gates to non-creative players and requires
 * admin rights, an owner allowed by config, or a breakable gate, before letting break-event
 * listeners veto. invulnerable answers the same question for any position without involving a
 * player.
 */
package com.valsalor.sgcraft.mod.gate;

import com.valsalor.sgcraft.api.Cause;
import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.api.gate.Stargate;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.access.SGPermissions;
import com.valsalor.sgcraft.mod.block.RingBlock;
import com.valsalor.sgcraft.mod.block.StargateBaseBlock;
import com.valsalor.sgcraft.mod.event.SGEventBus;
import com.valsalor.sgcraft.mod.event.SGEvents;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Whether the blocks of a gate may be broken.
 *
 * <p>Called before the block goes anywhere. Other listeners get a say through the break event.
 */
public final class GateProtection {
    /**
     * Only static methods; never instantiated.
     */
    private GateProtection() {
    }

    /** @return {@code false} (after saying why) if {@code player} can't break the block at {@code pos}. */
    public static boolean mayBreak(final ServerPlayer player, final ServerLevel level, final BlockPos pos) {
        final Optional<SGServer> server = SGServer.current();
        if (server.isEmpty()) {
            return true;
        }
        final Optional<Stargate> gate = server.get().stargates().at(GlobalPos.of(level.dimension(), pos));
        if (gate.isEmpty()) {
            return true;
        }
        // A missing INVULNERABLE property counts as false. Creative mode clears this check, but
        // the player still has to pass the permission check below.
        if (gate.get().get(GateProperties.INVULNERABLE).orElse(false) && !player.isCreative()) {
            player.sendOverlayMessage(Component.translatableWithFallback("message.sgcraft.invulnerable",
                    "This gate is invulnerable. Only a player in creative mode can break it")
                    .withStyle(ChatFormatting.RED));
            return false;
        }
        // True only when the gate has an owner and it matches this player's UUID.
        final boolean owner = gate.get().owner().filter(player.getUUID()::equals).isPresent();
        // Any one of these permits the break: admin rights, ownership with owner breaking enabled
        // in config, or BREAKABLE set true; a missing BREAKABLE counts as false.
        if (!SGPermissions.isAdmin(player)
                && !(owner && server.get().config().ownersBreakGates())
                && !gate.get().get(GateProperties.BREAKABLE).orElse(false)) {
            player.sendOverlayMessage(Component.translatableWithFallback("message.sgcraft.unbreakable",
                    "This gate can't be broken").withStyle(ChatFormatting.RED));
            return false;
        }
        // Even a permitted break can still be refused by a listener on the pre-break event.
        return SGEventBus.get()
                .allows(new SGEvents.BreakPre(Cause.of(player), gate.get()));
    }

    /** Whether {@code pos} belongs to an invulnerable gate. */
    public static boolean invulnerable(final Level level, final BlockPos pos) {
        final Block block = level.getBlockState(pos).getBlock();
        // Blocks that are neither a base nor a ring block return false without looking up a gate.
        if (!(block instanceof StargateBaseBlock) && !(block instanceof RingBlock)) {
            return false;
        }
        return SGServer.current()
                .flatMap(server -> server.stargates().at(GlobalPos.of(level.dimension(), pos)))
                .flatMap(gate -> gate.get(GateProperties.INVULNERABLE))
                .orElse(false);
    }
}
