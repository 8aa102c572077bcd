/*
 * Builds the command subtree for viewing and changing the server-wide wormhole cost defaults, the
 * chevron multipliers, the FE rates and the converter rate. The bare command lists each cost kind
 * and then quotes the multiplier and rate lines. Each setter reads the live config through
 * SGServer.require() and replaces one value. It carries the other values over from the current
 * config and hands the whole set to the stargate registry. Every setter sends a failure line when
 * the settings file couldn't be written, so the operator knows the change lives only in memory.
 */
package com.valsalor.sgcraft.mod.command;

import com.valsalor.sgcraft.mod.SGConfig;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.access.SGPermissions;
import com.valsalor.sgcraft.mod.energy.DialCosts;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/** The {@code costs} command: what a wormhole costs, for gates without costs of their own. */
final class SGCostCommands {
    private SGCostCommands() {
    }

    /**
     * Each cost kind gets an enabled and an energy child. Each child builds a complete Cost by
     * reading the kind's other field from current() when the command runs, not when the tree is
     * built, so it always pairs with the latest saved value.
     */
    static ArgumentBuilder<CommandSourceStack, ?> costs() {
        LiteralArgumentBuilder<CommandSourceStack> costs = Commands.literal("costs")
                .requires(SGPermissions.commandCheck("costs"))
                .executes(context -> show(context.getSource()));
        // The loop runs over every Kind constant, so each kind's id becomes a literal with the
        // same two children, and each lambda captures its own kind.
        for (DialCosts.Kind kind : DialCosts.Kind.values()) {
            costs.then(Commands.literal(kind.id())
                    .then(Commands.literal("enabled")
                            .then(Commands.argument("enabled", BoolArgumentType.bool())
                                    .executes(context -> set(context.getSource(), kind,
                                            new DialCosts.Cost(BoolArgumentType.getBool(context, "enabled"), current().get(kind).energy())))))
                    .then(Commands.literal("energy")
                            .then(Commands.argument("energy", DoubleArgumentType.doubleArg(0))
                                    .executes(context -> set(context.getSource(), kind,
                                            new DialCosts.Cost(current().get(kind).enabled(), DoubleArgumentType.getDouble(context, "energy")))))));
        }
        // The incoming FE rate must be at least 0.001, while the other numbers may be zero. The
        // outgoing rate and the converter rate are re-read from config, because setFeRates takes
        // all three.
        costs.then(Commands.literal("fe_in_per_ge")
                .then(Commands.argument("fe", DoubleArgumentType.doubleArg(0.001))
                        .executes(context -> feRates(context.getSource(),
                                DoubleArgumentType.getDouble(context, "fe"),
                                config().fePerGeOut(), config().converterRate()))));
        costs.then(Commands.literal("fe_out_per_ge")
                .then(Commands.argument("fe", DoubleArgumentType.doubleArg(0.001))
                        .executes(context -> feRates(context.getSource(),
                                config().fePerGeIn(), DoubleArgumentType.getDouble(context, "fe"), config().converterRate()))));
        costs.then(Commands.literal("converter_rate")
                .then(Commands.argument("ge", DoubleArgumentType.doubleArg(0))
                        .executes(context -> feRates(context.getSource(),
                                config().fePerGeIn(), config().fePerGeOut(), DoubleArgumentType.getDouble(context, "ge")))));
        // The two multipliers are always saved as a pair, so setting one passes the other's
        // current config value back unchanged.
        costs.then(Commands.literal("inter_world_multiplier")
                .then(Commands.argument("times", DoubleArgumentType.doubleArg(0))
                        .executes(context -> multipliers(context.getSource(),
                                DoubleArgumentType.getDouble(context, "times"),
                                SGServer.require().config().otherGroupMultiplier()))));
        costs.then(Commands.literal("other_group_multiplier")
                .then(Commands.argument("times", DoubleArgumentType.doubleArg(0))
                        .executes(context -> multipliers(context.getSource(),
                                SGServer.require().config().interWorldMultiplier(),
                                DoubleArgumentType.getDouble(context, "times")))));
        return costs;
    }

    /**
     * Reads the config on every call rather than caching it, so values stored by an earlier
     * setDialCosts are seen.
     */
    private static DialCosts current() {
        return SGServer.require().config().dialCosts();
    }

    /**
     * Only the caller sees the listing, because the messages are not broadcast. It always returns
     * 1, whatever the number of kinds.
     */
    private static int show(CommandSourceStack source) {
        source.sendSuccess(() -> SGCommands.text("costs.header",
                "What a wormhole costs, before distance, for gates without costs of their own:"), false);
        for (DialCosts.Kind kind : DialCosts.Kind.values()) {
            source.sendSuccess(() -> line(kind, current().get(kind)), false);
        }
        showMultipliers(source);
        return 1;
    }

    /** The chevron multipliers, the FE rates and the converter rate. */
    private static void showMultipliers(CommandSourceStack source) {
        // The config is fetched once, and all three message suppliers read from that same object.
        SGConfig config = SGServer.require().config();
        source.sendSuccess(() -> SGCommands.text("costs.multipliers",
                "An eighth chevron costs %s times as much, and a ninth %s times as much again",
                amount(config.interWorldMultiplier()), amount(config.otherGroupMultiplier())), false);
        source.sendSuccess(() -> SGCommands.text("costs.fe_rates",
                "%s FE buy one gate energy coming in, and one gate energy gives %s FE going out",
                amount(config.fePerGeIn()), amount(config.fePerGeOut())), false);
        source.sendSuccess(() -> SGCommands.text("costs.converter_rate",
                "An energy converter turns up to %s gate energy a tick into FE", amount(config.converterRate())), false);
    }

    private static SGConfig config() {
        return SGServer.require().config();
    }

    /** The FE rates; the multipliers are quoted back along with them. */
    private static int feRates(CommandSourceStack source, double in, double out, double converterRate) {
        // The change is stored first, and showMultipliers re-reads the config afterwards, so the
        // quoted numbers come from the config as it stands after the call. It returns 1 even when
        // the file write fails; only the extra failure line tells the two apart.
        boolean saved = SGServer.require().stargates().setFeRates(in, out, converterRate);
        showMultipliers(source);
        if (!saved) {
            source.sendFailure(SGCommands.text("costs.not_saved",
                    "The settings file couldn't be written, so the change lasts only until the server stops"));
        }
        return 1;
    }

    /** The two chevron multipliers; the FE rates are quoted back along with them. */
    private static int multipliers(CommandSourceStack source, double interWorld, double otherGroup) {
        // As with feRates, the quote goes only to the caller, unlike set, which broadcasts to
        // operators.
        boolean saved = SGServer.require().stargates().setChevronMultipliers(interWorld, otherGroup);
        showMultipliers(source);
        if (!saved) {
            source.sendFailure(SGCommands.text("costs.not_saved",
                    "The settings file couldn't be written, so the change lasts only until the server stops"));
        }
        return 1;
    }

    /**
     * Builds an indented line with the kind id in aqua. A disabled kind still shows its energy, in
     * gray, because the stored amount is kept when it is switched off.
     */
    private static Component line(DialCosts.Kind kind, DialCosts.Cost cost) {
        return Component.literal("  ").append(Component.literal(kind.id()).withStyle(ChatFormatting.AQUA))
                .append(" ").append(cost.enabled()
                        ? SGCommands.text("costs.on", "%s energy", amount(cost.energy()))
                        : SGCommands.text("costs.off", "off (%s energy when on)", amount(cost.energy())).withStyle(ChatFormatting.GRAY));
    }

    /**
     * Whole values are printed without a fraction: 500.0 gives "500", while 1.5 stays "1.5".
     */
    private static String amount(double energy) {
        return energy == Math.rint(energy) ? String.valueOf((long) energy) : String.valueOf(energy);
    }

    /** The change is broadcast to operators, since it applies to every gate without its own costs. */
    private static int set(CommandSourceStack source, DialCosts.Kind kind, DialCosts.Cost cost) {
        // with(kind, cost) swaps in the one kind's cost while the rest come from current(). The
        // echoed line shows the cost as requested, not as read back from the config.
        boolean saved = SGServer.require().stargates().setDialCosts(current().with(kind, cost));
        source.sendSuccess(() -> line(kind, cost), true);
        if (!saved) {
            source.sendFailure(SGCommands.text("costs.not_saved",
                    "The settings file couldn't be written, so the change lasts only until the server stops"));
        }
        return 1;
    }
}
