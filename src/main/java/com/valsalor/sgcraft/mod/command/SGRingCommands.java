/*
 * Builds the Brigadier subtree for the rings command, in which every branch first turns a block
 * position into a ring platform through platform(), failing the command when none is there. The
 * resolved platform goes to show, link, unlink, start or energy. Each of these checks its own
 * preconditions and aborts by throwing one of the shared exception types below. Otherwise it
 * changes the platform through Rings or the block entity and reports to the command source.
 * Linking and starting both refuse while either platform involved is running.
 */
package com.valsalor.sgcraft.mod.command;

import com.valsalor.sgcraft.mod.access.SGPermissions;
import com.valsalor.sgcraft.mod.rings.RingPlatformBlockEntity;
import com.valsalor.sgcraft.mod.rings.RingSettings;
import com.valsalor.sgcraft.mod.rings.Rings;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;

/**
 * The rings command: link two platforms, start a transport, set a platform's stored GE by hand.
 */
final class SGRingCommands {

    /**
     * Throwing one of these from an executes callback aborts the command, and Brigadier reports
     * its message to the source as an error.
     */
    private static final SimpleCommandExceptionType NOT_A_PLATFORM = new SimpleCommandExceptionType(
            SGCommands.text("rings.not_a_platform", "There is no ring platform there"));
    private static final SimpleCommandExceptionType SAME = new SimpleCommandExceptionType(
            SGCommands.text("rings.same", "A ring platform can't be linked to itself"));
    private static final SimpleCommandExceptionType NOT_LINKED = new SimpleCommandExceptionType(
            SGCommands.text("rings.not_linked", "That ring platform isn't linked to another"));
    private static final SimpleCommandExceptionType BUSY = new SimpleCommandExceptionType(
            SGCommands.text("rings.busy", "Those rings are already running"));
    private static final SimpleCommandExceptionType NO_POWER = new SimpleCommandExceptionType(
            SGCommands.text("rings.no_power", "That ring platform doesn't have the energy, with its naquadah, to send"));

    private SGRingCommands() {
    }

    /**
     * The "pos" argument is shared by every branch, and giving it alone shows that platform's
     * state; the ge argument is bounded below at 0 by the parser, while its upper limit is applied
     * in energy().
     */
    static ArgumentBuilder<CommandSourceStack, ?> rings() {
        return Commands.literal("rings")
                .requires(SGPermissions.commandCheck("rings"))
                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .executes(context -> show(context.getSource(), platform(context, "pos")))
                        .then(Commands.literal("link")
                                .then(Commands.argument("other", BlockPosArgument.blockPos())
                                        .executes(context -> link(context.getSource(), platform(context, "pos"), platform(context, "other")))))
                        .then(Commands.literal("unlink")
                                .executes(context -> unlink(context.getSource(), platform(context, "pos"))))
                        .then(Commands.literal("start")
                                .executes(context -> start(context.getSource(), platform(context, "pos"))))
                        .then(Commands.literal("energy")
                                .then(Commands.argument("ge", DoubleArgumentType.doubleArg(0))
                                        .executes(context -> energy(context.getSource(), platform(context, "pos"), DoubleArgumentType.getDouble(context, "ge"))))));
    }

    private static RingPlatformBlockEntity platform(CommandContext<CommandSourceStack> context, String argument) throws CommandSyntaxException {
        // getLoadedBlockPos fails the command itself when the position is not loaded, before any
        // platform lookup.
        BlockPos pos = BlockPosArgument.getLoadedBlockPos(context, argument);
        // An empty lookup becomes NOT_A_PLATFORM, so callers always receive a real platform.
        return Rings.at(context.getSource().getLevel(), pos).orElseThrow(NOT_A_PLATFORM::create);
    }

    private static int show(CommandSourceStack source, RingPlatformBlockEntity platform) {
        // An unlinked platform shows "nothing" in place of a position.
        String link = platform.linkPos().map(Vec3i::toShortString).orElse("nothing");
        source.sendSuccess(() -> SGCommands.text("rings.show",
                "The ring platform at %s is linked to %s, holds %s of %s GE and %s naquadah, and has %s transports left",
                platform.getBlockPos().toShortString(), link, platform.energy(), platform.energyCapacity(), platform.naquadah(), platform.usesLeft()),
                false);
        // The command's result is the remaining transport count, capped at Integer.MAX_VALUE
        // before the cast so the int result never exceeds it.
        return (int) Math.min(Integer.MAX_VALUE, platform.usesLeft());
    }

    private static int link(CommandSourceStack source, RingPlatformBlockEntity platform, RingPlatformBlockEntity other) throws CommandSyntaxException {
        // Both arguments resolving to the same block entity means one platform was named twice.
        if (platform == other) {
            throw SAME.create();
        }
        if (platform.running() || other.running()) {
            throw BUSY.create();
        }
        // Each platform's existing link is cleared before the new pair is made, so the pair is
        // formed from two unlinked platforms.
        Rings.unlink(platform);
        Rings.unlink(other);
        Rings.linkPair(platform, other);

        source.sendSuccess(() -> SGCommands.text("rings.linked", "Linked the ring platforms at %s and %s",
                platform.getBlockPos().toShortString(), other.getBlockPos().toShortString()), true);
        return 1;
    }

    private static int unlink(CommandSourceStack source, RingPlatformBlockEntity platform) throws CommandSyntaxException {
        // Unlinking a platform with no link position is an error rather than a silent no-op.
        if (platform.linkPos().isEmpty()) {
            throw NOT_LINKED.create();
        }
        Rings.unlink(platform);
        source.sendSuccess(() -> SGCommands.text("rings.unlinked", "Unlinked the ring platform at %s", platform.getBlockPos().toShortString()), true);
        return 1;
    }

    private static int start(CommandSourceStack source, RingPlatformBlockEntity platform) throws CommandSyntaxException {
        // The partner comes from Rings rather than from linkPos, and an empty result is reported
        // as not linked.
        Optional<RingPlatformBlockEntity> partner = Rings.partner(platform);
        if (partner.isEmpty()) {
            throw NOT_LINKED.create();
        }
        if (platform.running() || partner.get().running()) {
            throw BUSY.create();
        }
        // Only the starting platform's available energy is compared with the cost for the pair;
        // the partner's energy is not checked here.
        if (platform.energyAvailable() < Rings.cost(platform, partner.get())) {
            throw NO_POWER.create();
        }
        Rings.start(platform, partner.get());

        source.sendSuccess(() -> SGCommands.text("rings.started", "Started the rings at %s and %s",
                platform.getBlockPos().toShortString(), partner.get().getBlockPos().toShortString()), true);
        return 1;
    }

    private static int energy(CommandSourceStack source, RingPlatformBlockEntity platform, double ge) {
        // The value is capped at the configured capacity from RingSettings, not at
        // platform.energyCapacity(); with a capacity of 1000 and ge 5000, the platform is set to
        // 1000, and the reply reads energy() back after the set.
        platform.setStored(Math.min(ge, RingSettings.current().capacity()));
        source.sendSuccess(() -> SGCommands.text("rings.energy", "The ring platform at %s now holds %s GE",
                platform.getBlockPos().toShortString(), platform.energy()), true);
        return 1;
    }
}
