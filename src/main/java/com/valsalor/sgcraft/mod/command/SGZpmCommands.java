/*
 * Builds the /sg zpm command branch for ZPM settings and items. The bare command prints the five
 * current numbers from ZpmSettings.current(). Each name in NUMBERS becomes a subcommand that
 * builds a new settings value with with(name, value) and hands it to the stargate manager, which
 * reports whether it was saved. The give and energy subcommands act on the player who runs them:
 * give puts a full or tainted ZPM into that player's inventory, and energy sets the energy of the
 * ZPM held in the main hand.
 */
package com.valsalor.sgcraft.mod.command;

import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.access.SGPermissions;
import com.valsalor.sgcraft.mod.zpm.ZpmItem;
import com.valsalor.sgcraft.mod.zpm.ZpmSettings;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/** {@code /sg zpm}: see and set the server's ZPM settings, give ZPMs and set a held ZPM's energy. */
final class SGZpmCommands {

    /**
     * Each name is both a subcommand literal and the key passed to ZpmSettings.with, so the two
     * must match.
     */
    private static final List<String> NUMBERS = List.of("capacity", "search_range", "tainted_explosion",
        "chest_chance", "tainted_chance");

    private SGZpmCommands() {}

    static ArgumentBuilder<CommandSourceStack, ?> zpm() {
        final var zpm = Commands.literal("zpm")
            .requires(SGPermissions.commandCheck("zpm"))
            .executes(context -> show(context.getSource()))
            .then(Commands.literal("give")
                .executes(context -> give(context.getSource(), false))
                .then(Commands.literal("tainted")
                    .executes(context -> give(context.getSource(), true))))
            .then(Commands.literal("energy")
                .then(Commands.argument("ge", DoubleArgumentType.doubleArg(0))
                    .executes(context -> energy(context.getSource(),
                        DoubleArgumentType.getDouble(context, "ge")))));
        // Adds one subcommand per name. Each lambda captures its own name, so for example
        // "capacity 500" calls set with "capacity" and 500.0.
        for (final String name : NUMBERS) {
            zpm.then(Commands.literal(name)
                .then(Commands.argument("value", DoubleArgumentType.doubleArg(0))
                    .executes(context -> set(context.getSource(), name,
                        DoubleArgumentType.getDouble(context, "value")))));
        }
        return zpm;
    }

    /**
     * Always returns 1, because there is always a current settings value to show.
     */
    private static int show(CommandSourceStack source) {
        final ZpmSettings settings = ZpmSettings.current();
        source.sendSuccess(() -> SGCommands.text("zpm.header", "The server's ZPM settings:"), false);
        source.sendSuccess(() -> line("capacity", settings.capacity()), false);
        source.sendSuccess(() -> line("search_range", settings.searchRange()), false);
        source.sendSuccess(() -> line("tainted_explosion", settings.taintedExplosion()), false);
        source.sendSuccess(() -> line("chest_chance", settings.chestChance()), false);
        source.sendSuccess(() -> line("tainted_chance", settings.taintedChance()), false);
        return 1;
    }

    private static int set(CommandSourceStack source, String name, double value) {
        // setZpm is given the whole new settings value, and its boolean result says whether the
        // settings file was written.
        final boolean saved = SGServer.require().stargates().setZpm(ZpmSettings.current().with(name, value));
        // The settings are shown again after the change, so the user sees the values now in force
        // before any save warning.
        show(source);
        reportSaved(source, saved);
        return 1;
    }

    private static int give(CommandSourceStack source, boolean tainted) throws CommandSyntaxException {
        // Throws a command error when the source is not a player, such as the server console.
        final ServerPlayer player = source.getPlayerOrException();
        // Vanilla inventory code adds the stack where it fits and drops any remainder at the
        // player.
        player.getInventory().placeItemBackInInventory(ZpmItem.full(tainted), Prediction.SERVER_ONLY);
        source.sendSuccess(() -> tainted
            ? SGCommands.text("zpm.given_tainted", "Gave a tainted ZPM")
            : SGCommands.text("zpm.given", "Gave a full ZPM"), true);
        return 1;
    }

    private static int energy(CommandSourceStack source, double ge) throws CommandSyntaxException {
        // Only the main hand is checked, so a ZPM in the off hand is refused.
        final ItemStack held = source.getPlayerOrException().getItemInHand(InteractionHand.MAIN_HAND);
        if (!ZpmItem.is(held)) {
            source.sendFailure(SGCommands.text("zpm.not_held", "Hold a ZPM in your main hand"));
            return 0;
        }
        ZpmItem.setEnergy(held, ge);
        // The message reads the energy back from the stack rather than echoing ge, so it shows
        // whatever setEnergy stored. It uses a US integer format, so 1234567.8 reads "1,234,568".
        source.sendSuccess(() -> SGCommands.text("zpm.energy", "The ZPM holds %s GE",
            NumberFormat.getIntegerInstance(Locale.US).format(ZpmItem.energy(held))), true);
        return 1;
    }

    /**
     * Formats one setting as "  name = value" using the value's toString, so a double of 5 prints
     * as "5.0".
     */
    private static Component line(String name, Object value) {
        return Component.literal("  ").append(Component.literal(name).withStyle(ChatFormatting.AQUA))
            .append(" = " + value);
    }

    /**
     * Nothing is sent when the save succeeds; only a failed write produces a message.
     */
    private static void reportSaved(CommandSourceStack source, boolean saved) {
        if (!saved) {
            source.sendFailure(SGCommands.text("settings.not_saved",
                "The settings file couldn't be written, so the change lasts only until the server stops"));
        }
    }
}
