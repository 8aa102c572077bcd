package com.valsalor.sgcraft.mod.computer;

import com.valsalor.sgcraft.mod.block.entity.DialingComputerBlockEntity;
import com.valsalor.sgcraft.mod.entity.PuddleJumperEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/**
 * How a packet names the dialing computer it is about: a placed block, or the computer aboard the puddle jumper
 * its sender rides. Resolved against a player to the {@code DialingTerminal} it refers to.
 */
public sealed interface DialerRef {

    DialerRef ABOARD = new DialerRef.Aboard();

    static DialerRef of(final BlockPos pos) {
        // The position is made immutable so a mutable position passed in cannot change the
        // reference later.
        return new Block(pos.immutable());
    }

    /** The referenced computer for the player: the block at the position, or the dialer of the jumper being ridden. */
    default @Nullable DialingTerminal resolve(final Player player) {
        return switch (this) {
            // Resolves to null when the block is gone or is no dialing computer.
            case Block(BlockPos pos) -> player.level().getBlockEntity(pos) instanceof DialingComputerBlockEntity computer ? computer : null;
            // Resolves to null when the player is not riding a puddle jumper.
            case Aboard ignored -> player.getVehicle() instanceof PuddleJumperEntity craft ? craft.dialer() : null;
        };
    }

    static DialerRef read(final FriendlyByteBuf buf) {
        // A leading true flag means a block position follows; false means the aboard reference
        // with no further data.
        return buf.readBoolean() ? of(buf.readBlockPos()) : ABOARD;
    }

    default void write(final FriendlyByteBuf buf) {
        switch (this) {
            case Block(BlockPos pos) -> {
                buf.writeBoolean(true);
                buf.writeBlockPos(pos);
            }
            case Aboard ignored -> buf.writeBoolean(false);
        }
    }

    record Block(BlockPos pos) implements DialerRef {
    }

    /** The computer aboard the jumper the sender rides; it carries no data, being found through the sender's vehicle. */
    record Aboard() implements DialerRef {
    }
}
