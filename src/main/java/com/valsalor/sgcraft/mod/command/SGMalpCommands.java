/*
 * Builds the Brigadier trees for the "malp" and "battery" admin commands, plus the handlers they
 * run. Handlers look a MALP up by name in MalpRegistry. Those that change the entity go through
 * loaded(), which needs the live entity; if it isn't there, it starts loading the MALP's chunk and
 * fails. Handlers that only read, or that act by id, work from the registry record and run while
 * the MALP is unloaded. Global settings are read from MalpSettings.current() and written through
 * the server's stargates object, whose boolean result decides whether an unsaved-settings warning
 * follows. Battery and tablet commands change the item stack in the executing player's hand.
 */
package com.valsalor.sgcraft.mod.command;

import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.access.SGPermissions;
import com.valsalor.sgcraft.mod.block.ComputerDeskBlock;
import com.valsalor.sgcraft.mod.block.MalpConsoleBlock;
import com.valsalor.sgcraft.mod.entity.MalpEntity;
import com.valsalor.sgcraft.mod.item.BatteryItem;
import com.valsalor.sgcraft.mod.item.MalpTabletItem;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.valsalor.sgcraft.mod.malp.MalpConfigurator;
import com.valsalor.sgcraft.mod.malp.MalpLinks;
import com.valsalor.sgcraft.mod.malp.MalpRegistry;
import com.valsalor.sgcraft.mod.malp.MalpSettings;
import com.valsalor.sgcraft.mod.malp.MalpSignal;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Admin commands for MALPs, their tablets and consoles, and for held batteries.
 */
final class SGMalpCommands {

    /**
     * Each exception type pairs a message key with its English format string. The dynamic ones
     * fill the MALP's name into %s, and create() gives the CommandSyntaxException that Brigadier
     * shows to the sender.
     */
    private static final DynamicCommandExceptionType NO_MALP = new DynamicCommandExceptionType(name -> SGCommands.text("malp.no_malp", "There is no MALP called %s", name));
    private static final DynamicCommandExceptionType NOT_LOADED = new DynamicCommandExceptionType(
            name -> SGCommands.text("malp.not_loaded", "%s isn't loaded. Its chunk is loading now, so run the command again in a moment", name));
    private static final SimpleCommandExceptionType NOT_A_CONSOLE = new SimpleCommandExceptionType(SGCommands.text("malp.not_a_console", "There is no MALP console there"));
    private static final SimpleCommandExceptionType NO_BATTERY = new SimpleCommandExceptionType(SGCommands.text("battery.not_held", "You aren't holding a battery"));
    private static final SimpleCommandExceptionType NO_TABLET = new SimpleCommandExceptionType(SGCommands.text("malp.tablet.not_held", "You aren't holding a MALP tablet"));

    private SGMalpCommands() {
    }

    /**
     * The whole subtree requires the "malp" permission check, so no branch below is reached
     * without it. The argument ranges are enforced by Brigadier before any handler runs: "ge" is
     * at least 0, console_spectators is 0 to 64, and spectator_range is 1 to 64. The "pair" branch
     * needs a position, while "unpair" takes only the name. On signal, power_required and the
     * global settings, the bare form reports the current value and the form with an argument
     * changes it.
     */
    static ArgumentBuilder<CommandSourceStack, ?> malp() {
        //spotless:off
        return Commands.literal("malp")
                .requires(SGPermissions.commandCheck("malp"))
                .then(Commands.literal("list")
                        .executes(context -> list(context.getSource())))
                .then(Commands.literal("pair")
                        .then(malpArgument()
                                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                        .executes(context -> pair(context, true)))))
                .then(Commands.literal("unpair")
                        .then(malpArgument()
                                .executes(context -> pair(context, false))))
                .then(Commands.literal("battery")
                        .then(malpArgument()
                                .then(Commands.argument("ge", DoubleArgumentType.doubleArg(0))
                                        .executes(SGMalpCommands::battery))))
                .then(Commands.literal("power_required")
                        .then(malpArgument()
                                .executes(SGMalpCommands::showPowerRequired)
                                .then(Commands.argument("required", BoolArgumentType.bool())
                                        .executes(SGMalpCommands::setPowerRequired))))
                .then(Commands.literal("poweroff")
                        .then(malpArgument()
                                .executes(SGMalpCommands::powerOff)))
                .then(Commands.literal("recall")
                        .then(malpArgument()
                                .executes(SGMalpCommands::recall)))
                .then(Commands.literal("center")
                        .then(malpArgument()
                                .executes(SGMalpCommands::center)))
                .then(Commands.literal("signal")
                        .then(malpArgument()
                                .executes(context -> signal(context, false))
                                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                        .executes(context -> signal(context, true)))))
                .then(Commands.literal("console_damage_interrupts")
                        .executes(context -> showDamageInterrupts(context.getSource()))
                        .then(Commands.argument("value", BoolArgumentType.bool())
                                .executes(context -> setDamageInterrupts(context.getSource(), BoolArgumentType.getBool(context, "value")))))
                .then(Commands.literal("console_spectators")
                        .executes(context -> showSpectators(context.getSource()))
                        .then(Commands.argument("count", IntegerArgumentType.integer(0, 64))
                                .executes(context -> setSpectators(context.getSource(), IntegerArgumentType.getInteger(context, "count")))))
                .then(Commands.literal("spectator_range")
                        .executes(context -> showSpectatorRange(context.getSource()))
                        .then(Commands.argument("blocks", IntegerArgumentType.integer(1, 64))
                                .executes(context -> setSpectatorRange(context.getSource(), IntegerArgumentType.getInteger(context, "blocks")))))
                .then(Commands.literal("tablet_drain")
                        .executes(context -> showTabletDrain(context.getSource()))
                        .then(Commands.argument("ge", DoubleArgumentType.doubleArg(0))
                                .executes(context -> setTabletDrain(context.getSource(), DoubleArgumentType.getDouble(context, "ge")))))
                .then(Commands.literal("pair_tablet")
                        .then(malpArgument()
                                .executes(context -> pairTablet(context, true))))
                .then(Commands.literal("unpair_tablet")
                        .then(malpArgument()
                                .executes(context -> pairTablet(context, false))));
        //spotless:on
    }

    /**
     * Reports the current drain and always returns 1, because the value is a double and doesn't
     * fit a command result.
     */
    private static int showTabletDrain(CommandSourceStack source) {
        final double drain = MalpSettings.current().tabletDrain();
        source.sendSuccess(() -> SGCommands.text("malp.tablet_drain.show", "A MALP tablet uses %s GE a tick while it shows a live feed", ge(drain)), false);
        return 1;
    }

    private static int setTabletDrain(CommandSourceStack source, double drain) {
        // The setter's result only says whether the settings file was written. The success message
        // is sent either way, and a false result adds the warning after it.
        final boolean saved = SGServer.require().stargates().setTabletDrain(drain);
        source.sendSuccess(() -> SGCommands.text("malp.tablet_drain.set", "A MALP tablet now uses %s GE a tick while it shows a live feed", ge(drain)), true);
        if (!saved) {
            source.sendFailure(SGCommands.text("settings.not_saved", "The settings file couldn't be written, so the change lasts only until the server stops"));
        }
        return 1;
    }

    /**
     * Math.round gives a long, so values beyond the long range saturate. For example,
     * 0.30000000000000004 becomes 300.00000000000006 after multiplying by 1000, rounds to 300, and
     * prints "0.3". For 1000.0, stripTrailingZeros gives 1E+3, and toPlainString turns that back
     * into "1000".
     */
    private static String ge(double energy) {
        // Rounded to three decimals so floating point noise like "0.30000000000000004" doesn't show.
        return BigDecimal.valueOf(Math.round(energy * 1000) / 1000.0).stripTrailingZeros().toPlainString();
    }

    /**
     * The MALP is resolved before the tablet, so an unknown name is reported ahead of a missing
     * tablet. Pairing goes by registry id only, so the MALP doesn't need to be loaded.
     */
    private static int pairTablet(CommandContext<CommandSourceStack> context, boolean pair) throws CommandSyntaxException {
        final MalpRegistry.Entry entry = entry(context);
        final ItemStack tablet = heldTablet(context.getSource());
        final CommandSourceStack source = context.getSource();

        if (pair) {
            // A false result from pair is reported as the MALP already being paired, and the
            // command returns 0 so it counts as failed.
            if (!MalpTabletItem.pair(source.getServer(), tablet, entry.id())) {
                source.sendFailure(SGCommands.text("malp.tablet.already_paired", "%s is already paired with your tablet", entry.name()));
                return 0;
            }
            source.sendSuccess(() -> SGCommands.text("malp.tablet.paired", "%s is paired with your tablet", entry.name()), true);
            return 1;
        }

        // Likewise, a false result from unpair is reported as the MALP not being paired with this
        // tablet.
        if (!MalpTabletItem.unpair(source.getServer(), tablet, entry.id())) {
            source.sendFailure(SGCommands.text("malp.tablet.not_paired", "%s isn't paired with your tablet", entry.name()));
            return 0;
        }
        source.sendSuccess(() -> SGCommands.text("malp.tablet.unpaired", "%s is no longer paired with your tablet", entry.name()), true);
        return 1;
    }

    /**
     * getPlayerOrException throws when the command comes from the console or a command block. The
     * hands are checked in InteractionHand.values() order, main hand first, so a tablet in the
     * main hand wins over one in the off hand.
     */
    private static ItemStack heldTablet(CommandSourceStack source) throws CommandSyntaxException {
        final ServerPlayer player = source.getPlayerOrException();
        for (InteractionHand hand : InteractionHand.values()) {
            if (player.getItemInHand(hand).is(SGItems.MALP_TABLET)) {
                // Returns the stack itself rather than a copy, so pair and unpair change the
                // tablet the player actually holds.
                return player.getItemInHand(hand);
            }
        }
        throw NO_TABLET.create();
    }

    /**
     * Returns the count itself, so a stored command result gets the number of spectators (0 to
     * 64).
     */
    private static int showSpectators(CommandSourceStack source) {
        final int count = MalpSettings.current().consoleSpectators();
        source.sendSuccess(() -> SGCommands.text("malp.console_spectators.show", "Up to %s players near a MALP console see the feed on its monitor", count), false);
        return count;
    }

    private static int setSpectators(CommandSourceStack source, int count) {
        // Same save pattern as setTabletDrain: success first, then a warning if the file wasn't
        // written. The result is the new count, even when it is 0.
        final boolean saved = SGServer.require().stargates().setConsoleSpectators(count);
        source.sendSuccess(() -> SGCommands.text("malp.console_spectators.set", "Up to %s players near a MALP console now see the feed on its monitor", count), true);
        if (!saved) {
            source.sendFailure(SGCommands.text("settings.not_saved", "The settings file couldn't be written, so the change lasts only until the server stops"));
        }
        return count;
    }

    /**
     * Returns the range in blocks, which is between 1 and 64 when set through the command.
     */
    private static int showSpectatorRange(CommandSourceStack source) {
        final int range = MalpSettings.current().spectatorRange();
        source.sendSuccess(() -> SGCommands.text("malp.spectator_range.show", "Players within %s blocks of a MALP console see the feed on its monitor", range), false);
        return range;
    }

    private static int setSpectatorRange(CommandSourceStack source, int range) {
        final boolean saved = SGServer.require().stargates().setSpectatorRange(range);
        source.sendSuccess(() -> SGCommands.text("malp.spectator_range.set", "Players within %s blocks of a MALP console now see the feed on its monitor", range), true);
        if (!saved) {
            source.sendFailure(SGCommands.text("settings.not_saved", "The settings file couldn't be written, so the change lasts only until the server stops"));
        }
        return range;
    }

    /**
     * Returns 1 when damage interrupts and 0 when it doesn't, so the setting can be tested from
     * other commands.
     */
    private static int showDamageInterrupts(CommandSourceStack source) {
        final boolean on = MalpSettings.current().consoleDamageInterrupts();
        source.sendSuccess(
                () -> on ? SGCommands.text("malp.console_damage_interrupts.on", "Damage takes a player at a MALP console off it")
                        : SGCommands.text("malp.console_damage_interrupts.off", "Damage doesn't take a player at a MALP console off it"), false);
        return on ? 1 : 0;
    }

    /**
     * Unlike showDamageInterrupts, this always returns 1, whichever value was set.
     */
    private static int setDamageInterrupts(CommandSourceStack source, boolean on) {
        final boolean saved = SGServer.require().stargates().setConsoleDamageInterrupts(on);
        source.sendSuccess(
                () -> on ? SGCommands.text("malp.console_damage_interrupts.set_on", "Damage now takes a player at a MALP console off it")
                        : SGCommands.text("malp.console_damage_interrupts.set_off", "Damage no longer takes a player at a MALP console off it"),
                true);
        if (!saved) {
            source.sendFailure(SGCommands.text("settings.not_saved", "The settings file couldn't be written, so the change lasts only until the server stops"));
        }
        return 1;
    }

    /**
     * The bare "battery" command reports the held battery's charge, and "battery set <ge>"
     * overwrites it. Both need the "battery" permission and a battery in the main hand.
     */
    static ArgumentBuilder<CommandSourceStack, ?> battery() {
        //spotless:off
        return Commands.literal("battery")
                .requires(SGPermissions.commandCheck("battery"))
                .executes(context -> showBattery(context.getSource()))
                .then(Commands.literal("set")
                        .then(Commands.argument("ge", DoubleArgumentType.doubleArg(0))
                                .executes(context -> setBattery(context.getSource(),
                                        DoubleArgumentType.getDouble(context, "ge")))));
        //spotless:on
    }

    /**
     * Suggests the names of the known MALPs, quoted where a name needs it.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> malpArgument() {
        //spotless:off
        return Commands.argument("malp", StringArgumentType.string())
                .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                        MalpRegistry.get(context.getSource().getServer())
                                .all().stream()
                                .map(entry -> StringArgumentType.escapeIfRequired(entry.name())),
                        builder));
        //spotless:on
    }

    /**
     * Looks the name up exactly as typed. If there is no match, NO_MALP is thrown with that name,
     * so every handler fails the same way on an unknown MALP.
     */
    private static MalpRegistry.Entry entry(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        final String name = StringArgumentType.getString(context, "malp");
        return MalpRegistry.get(context.getSource().getServer()).byName(name).orElseThrow(() -> NO_MALP.create(name));
    }

    /**
     * The live entity, not the registry's record of it; fails if the MALP isn't loaded.
     */
    private static MalpEntity loaded(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        final MalpRegistry.Entry entry = entry(context);
        // Returns null when the entity isn't in a loaded chunk, even though the registry still has
        // its record.
        final MalpEntity malp = MalpRegistry.find(context.getSource().getServer(), entry.id());
        if (malp == null) {
            // Start loading its chunk so the command works when run again.
            MalpLinks.load(context.getSource().getServer(), entry.id());
            // The chunk load is only started, not awaited, so this run always fails and the user
            // has to run the command again.
            throw NOT_LOADED.create(entry.name());
        }
        return malp;
    }

    private static int list(CommandSourceStack source) {
        // Every entry is listed, loaded or not, using the registry's stored position, energy and
        // options rather than the live entities.
        final List<MalpRegistry.Entry> entries = MalpRegistry.get(source.getServer()).all();
        source.sendSuccess(() -> SGCommands.text("malp.list.header", "%s MALPs", entries.size()), false);

        for (MalpRegistry.Entry entry : entries) {
            final long capacity = BatteryItem.capacity();
            // The capacity check avoids dividing by zero. For example, an energy of 2500 with a
            // capacity of 10000 gives 100.0 * 2500 / 10000 = 25. "%%" in the format prints a
            // literal percent sign.
            final long percent = capacity <= 0 ? 0 : Math.round(100.0 * entry.energy() / capacity);
            // The battery percentage only appears when the MALP requires power; otherwise the
            // entry says it needs no power, whatever charge is stored.
            final Component power = entry.options().powerRequired() ? SGCommands.text("malp.list.battery", "battery %s%%", percent)
                    : SGCommands.text("malp.list.no_power", "needs no power");
            final Component console = entry.console().map(
                            pos -> SGCommands.text("malp.list.console", "console at %s in %s", pos.pos().toShortString(), pos.dimension().identifier().toString()))
                    .orElseGet(() -> SGCommands.text("malp.list.no_console", "no console"));
            final Component owner = entry.owner()
                    .map(id -> SGCommands.text("malp.list.owner", "owned by %s", MalpConfigurator.ownerName(source.getServer(), id)))
                    .orElseGet(() -> SGCommands.text("malp.list.no_owner", "no owner"));

            source.sendSuccess(
                    () -> SGCommands.text("malp.list.entry", "  %s at %s in %s, %s, %s, %s", entry.name(), entry.position().pos().toShortString(),
                            entry.position().dimension().identifier().toString(), power, console, owner),
                    false);
        }

        // The result is the number of MALPs, 0 for an empty registry.
        return entries.size();
    }

    /**
     * Both pairing and unpairing need the live entity, because the link is changed on the entity
     * itself.
     */
    private static int pair(CommandContext<CommandSourceStack> context, boolean pair) throws CommandSyntaxException {
        final MalpEntity malp = loaded(context);
        if (!pair) {
            MalpLinks.unpair(malp);
            context.getSource().sendSuccess(() -> SGCommands.text("malp.unpaired", "%s is no longer paired", malp.displayName()), true);
            return 1;
        }

        // getLoadedBlockPos fails the command if the position isn't loaded or is outside the
        // world. It is read only on the pair path, because the unpair branch has no "pos"
        // argument.
        final BlockPos part = BlockPosArgument.getLoadedBlockPos(context, "pos");
        final BlockState state = context.getSource().getLevel().getBlockState(part);
        // Checked before computing the main part, so main() only ever gets a console block's
        // state.
        if (!(state.getBlock() instanceof MalpConsoleBlock)) {
            throw NOT_A_CONSOLE.create();
        }

        // Always the console's main part, whichever of its blocks was named.
        final BlockPos pos = ComputerDeskBlock.main(part, state);
        // The dimension is taken from the command source's level, so the console must be in the
        // sender's dimension.
        malp.setConsole(GlobalPos.of(context.getSource().getLevel().dimension(), pos));
        context.getSource().sendSuccess(() -> SGCommands.text("malp.paired", "%s is paired with the console at %s", malp.displayName(), pos.toShortString()), true);
        return 1;
    }

    /**
     * The charge can be set on any MALP, whether or not it requires power; power_required is a
     * separate setting.
     */
    private static int battery(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        final MalpEntity malp = loaded(context);
        if (malp.battery().isEmpty()) {
            // Setting the charge of a MALP with no battery means putting one in.
            malp.setBattery(new ItemStack(SGItems.BATTERY));
        }

        // Read after the possible insertion, so it is the newly placed battery stack when the slot
        // was empty.
        final ItemStack battery = malp.battery();
        BatteryItem.setEnergy(battery, DoubleArgumentType.getDouble(context, "ge"));
        // Mark the slot changed and record the MALP so the new charge is kept.
        malp.batterySlot().setChanged();
        malp.record();

        // The charge is read back from the stack, so the message shows what BatteryItem stored
        // rather than the raw argument.
        context.getSource()
                .sendSuccess(
                        () -> SGCommands.text("malp.battery", "%s's battery holds %s of %s GE", malp.displayName(), ge(BatteryItem.energy(battery)),
                                BatteryItem.capacity()),
                        true);
        return 1;
    }

    /**
     * The setting read from the MALP's registry record, so it works while the MALP isn't loaded.
     */
    private static int showPowerRequired(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Reading from the registry lets this report on MALPs whose chunks aren't loaded. Returns
        // 1 for battery-powered and 0 for needing no power.
        final MalpRegistry.Entry entry = entry(context);
        final boolean required = entry.options().powerRequired();

        context.getSource().sendSuccess(
                () -> required ? SGCommands.text("malp.power_required.on", "%s runs on its battery", entry.name())
                        : SGCommands.text("malp.power_required.off", "%s needs no power", entry.name()),
                false);
        return required ? 1 : 0;
    }

    private static int setPowerRequired(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Changing the option needs the live entity. The new options are built from the entity's
        // current ones with only the power flag replaced.
        final MalpEntity malp = loaded(context);
        final boolean required = BoolArgumentType.getBool(context, "required");
        malp.setOptions(malp.options().withPowerRequired(required));

        context.getSource().sendSuccess(
                () -> required ? SGCommands.text("malp.power_required.set_on", "%s now runs on its battery", malp.displayName())
                        : SGCommands.text("malp.power_required.set_off", "%s now needs no power", malp.displayName()),
                true);
        return 1;
    }

    /** Powers down the MALP's feeds and returns how many there were. */
    private static int powerOff(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Works by id, without loading the MALP. The count comes straight from MalpLinks and is
        // also the command result, so 0 means nothing was powered down.
        final MalpRegistry.Entry entry = entry(context);
        final int count = MalpLinks.powerDown(entry.id());

        context.getSource().sendSuccess(() -> SGCommands.text("malp.poweroff", "Powered down %s feeds of %s", count, entry.name()), true);
        return count;
    }

    private static int recall(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        final MalpEntity malp = loaded(context);

        // Brought to the position of whoever ran the command.
        final CommandSourceStack source = context.getSource();
        // This is the source's exact position, not a block position, so a command run with
        // "execute positioned" or from a command block moves the MALP there.
        final Vec3 to = source.getPosition();

        // The MALP is stopped before the teleport. An empty relative set makes the coordinates
        // absolute, and its own rotations are passed back so it keeps facing the same way. Passing
        // the source's level lets it move across dimensions.
        malp.stop();
        malp.teleportTo(source.getLevel(), to.x, to.y, to.z, Set.of(), malp.getYRot(), malp.getXRot(), true);
        // The message shows the block containing the target, so (3.7, 64.0, -2.2) is reported as
        // 3, 64, -3.
        source.sendSuccess(() -> SGCommands.text("malp.recalled", "Brought %s to %s", malp.displayName(), BlockPos.containing(to).toShortString()), true);
        return 1;
    }

    /**
     * Turns the MALP's camera mast back to face ahead.
     */
    private static int center(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Needs the live entity, so an unloaded MALP gets the NOT_LOADED error and its chunk
        // starts loading.
        final MalpEntity malp = loaded(context);
        malp.centerMast();

        context.getSource().sendSuccess(() -> SGCommands.text("malp.centered", "%s's camera faces ahead again", malp.displayName()), true);
        return 1;
    }

    /**
     * Reports whether a console reaches the MALP, directly, through relaying gates or not at
     * all. The console is the paired one, or one at the given position.
     */
    private static int signal(CommandContext<CommandSourceStack> context, boolean at) throws CommandSyntaxException {
        final MalpRegistry.Entry entry = entry(context);
        final CommandSourceStack source = context.getSource();
        // With a position, that block in the sender's dimension is used; otherwise it is the
        // paired console. The MALP itself need not be loaded.
        final GlobalPos console = at ? GlobalPos.of(source.getLevel().dimension(), BlockPosArgument.getLoadedBlockPos(context, "pos"))
                : entry.console().orElse(null);
        // Only the paired-console path can get here, when the MALP has no console; this counts as
        // a failure with result 0.
        if (console == null) {
            source.sendFailure(SGCommands.text("malp.signal.no_console", "%s isn't paired with a console", entry.name()));
            return 0;
        }

        // The live position when loaded, otherwise the registry's last recorded one.
        final MalpEntity malp = MalpRegistry.find(source.getServer(), entry.id());
        // atBottomCenterOf moves to the middle of the block's floor, so a recorded (10, 64, -3)
        // becomes (10.5, 64.0, -2.5).
        final Vec3 where = malp != null ? malp.position() : Vec3.atBottomCenterOf(entry.position().pos());
        // The MALP's dimension comes from the same source as its position, live or recorded, so
        // the two always match.
        final MalpSignal signal = MalpSignal.between(console, malp != null ? malp.level().dimension() : entry.position().dimension(), where,
                MalpSettings.current().signalRange());
        // The switch covers all three signal kinds, and only the relayed case asks MalpLinks to
        // describe the chain of gates.
        final Component text = switch (signal.kind()) {
            case DIRECT -> SGCommands.text("malp.signal.direct", "The console at %s reaches %s directly", console.pos().toShortString(), entry.name());
            case RELAYED -> SGCommands.text("malp.signal.relayed", "The console at %s reaches %s through the gates %s", console.pos().toShortString(),
                    entry.name(), MalpLinks.relay(signal));
            case NONE -> SGCommands.text("malp.signal.none", "The console at %s doesn't reach %s", console.pos().toShortString(), entry.name());
        };
        source.sendSuccess(() -> text, false);
        // The result follows signal.reaches() rather than the kind, so it is 1 when the console
        // gets through and 0 when it doesn't.
        return signal.reaches() ? 1 : 0;
    }

    /**
     * Unlike heldTablet, only the main hand is checked, so a battery in the off hand is not found.
     */
    private static ItemStack heldBattery(CommandSourceStack source) throws CommandSyntaxException {
        final ServerPlayer player = source.getPlayerOrException();
        final ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (!held.is(SGItems.BATTERY)) {
            throw NO_BATTERY.create();
        }
        return held;
    }

    private static int showBattery(CommandSourceStack source) throws CommandSyntaxException {
        final ItemStack battery = heldBattery(source);
        source.sendSuccess(() -> SGCommands.text("battery.show", "Your battery holds %s of %s GE", ge(BatteryItem.energy(battery)), BatteryItem.capacity()),
                false);
        // The cast to long drops the fraction, and the min keeps the result within an int. For
        // example, 3.7 GE returns 3, and 5,000,000,000 GE returns 2147483647.
        return (int) Math.min(Integer.MAX_VALUE, (long) BatteryItem.energy(battery));
    }

    private static int setBattery(CommandSourceStack source, double ge) throws CommandSyntaxException {
        final ItemStack battery = heldBattery(source);
        // The change goes to the held stack itself, so the player's battery changes at once. The
        // message reads the charge back from it, as the MALP battery command does.
        BatteryItem.setEnergy(battery, ge);
        source.sendSuccess(() -> SGCommands.text("battery.set", "Your battery now holds %s GE", ge(BatteryItem.energy(battery))), true);
        return 1;
    }
}
