/*
 * Each subcommand takes an entity selector and keeps only the puddle jumpers among the picked
 * entities. It fails with NO_JUMPER when no jumpers remain. status only describes each jumper,
 * while the setters run through each(), which treats a Component result as a refusal and null as
 * success. The command result is the number of jumpers changed for setters and the number picked
 * for status.
 */
package com.valsalor.sgcraft.mod.command;

import com.valsalor.sgcraft.mod.access.SGPermissions;
import com.valsalor.sgcraft.mod.entity.JumperSettings;
import com.valsalor.sgcraft.mod.entity.PuddleJumperEntity;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

/**
 * The {@code jumper} command: status, shield, cloak, generator energy and knockdown recovery for
 * puddle jumpers.
 * <p>
 * Every subcommand works on the picked jumpers, skipping any other picked entities.
 */
final class SGJumperCommands {
    private static final SimpleCommandExceptionType NO_JUMPER = new SimpleCommandExceptionType(
            SGCommands.text("jumper.none", "No puddle jumper was picked"));

    private SGJumperCommands() {
    }

    /**
     * The single permission check at the root covers every subcommand. jumpers() makes a fresh
     * selector argument for each branch.
     */
    static ArgumentBuilder<CommandSourceStack, ?> jumper() {
        return Commands.literal("jumper")
                .requires(SGPermissions.commandCheck("jumper"))
                .then(Commands.literal("status")
                        .then(jumpers().executes(SGJumperCommands::status)))
                .then(Commands.literal("shield")
                        .then(jumpers()
                                .then(Commands.argument("up", BoolArgumentType.bool())
                                        .executes(context -> each(context, jumper -> jumper.setShield(BoolArgumentType.getBool(context, "up")))))))
                .then(Commands.literal("cloak")
                        .then(jumpers()
                                .then(Commands.argument("on", BoolArgumentType.bool())
                                        .executes(context -> each(context, jumper -> jumper.setCloak(BoolArgumentType.getBool(context, "on")))))))
                .then(Commands.literal("generator")
                        .then(jumpers()
                                .then(Commands.argument("ge", DoubleArgumentType.doubleArg(0))
                                        .executes(context -> each(context, jumper -> {
                                            // The argument rejects negative values; no upper limit
                                            // is set here. Returning null marks the change as
                                            // done.
                                            jumper.setGeneratorEnergy(DoubleArgumentType.getDouble(context, "ge"));
                                            return null;
                                        })))))
                .then(Commands.literal("recover")
                        .then(jumpers().executes(context -> each(context, jumper -> {
                            jumper.clearKnockdown();
                            return null;
                        }))));
    }

    private static RequiredArgumentBuilder<CommandSourceStack, ?> jumpers() {
        return Commands.argument("jumpers", EntityArgument.entities());
    }

    /**
     * Picked entities that aren't jumpers are dropped silently. For example, a selector matching
     * three entities with one jumper among them yields a one-element list.
     */
    private static List<PuddleJumperEntity> picked(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        List<PuddleJumperEntity> jumpers = new ArrayList<>();
        for (Entity entity : EntityArgument.getEntities(context, "jumpers")) {
            if (entity instanceof PuddleJumperEntity jumper) {
                jumpers.add(jumper);
            }
        }
        if (jumpers.isEmpty()) {
            throw NO_JUMPER.create();
        }
        return jumpers;
    }

    /**
     * Applies the action to every picked jumper. A non-null result is a refusal, which is reported
     * rather than swallowed.
     */
    private static int each(CommandContext<CommandSourceStack> context, Function<PuddleJumperEntity, Component> action)
            throws CommandSyntaxException {
        // A refused jumper gets a failure line naming it and is not counted. If every jumper
        // refuses, the result is 0 rather than an exception. Each success broadcasts the jumper's
        // new status to operators.
        List<PuddleJumperEntity> jumpers = picked(context);
        int done = 0;
        for (PuddleJumperEntity jumper : jumpers) {
            Component refusal = action.apply(jumper);
            if (refusal != null) {
                context.getSource().sendFailure(SGCommands.text("jumper.refused", "%s: %s",
                        jumper.getDisplayName(), refusal));
                continue;
            }
            done++;
            context.getSource().sendSuccess(() -> describe(jumper), true);
        }
        return done;
    }

    /**
     * Status goes only to the caller, and the result is the number of jumpers picked.
     */
    private static int status(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        List<PuddleJumperEntity> jumpers = picked(context);
        for (PuddleJumperEntity jumper : jumpers) {
            context.getSource().sendSuccess(() -> describe(jumper), false);
        }
        return jumpers.size();
    }

    private static Component describe(PuddleJumperEntity jumper) {
        // A knocked-down shield shows how many seconds remain, rounded up.
        long down = jumper.shieldDownTicks();
        Component shield = jumper.shieldUp()
                ? SGCommands.text("jumper.shield.up", "up")
                : down > 0
                ? SGCommands.text("jumper.shield.knocked_down", "knocked down for %s more seconds", (down + 19) / 20)
                : SGCommands.text("jumper.shield.down", "down");
        Component cloak = jumper.cloaked()
                ? SGCommands.text("jumper.cloak.on", "on")
                : SGCommands.text("jumper.cloak.off", "off");
        return SGCommands.text("jumper.status", "%s: generator %s of %s GE, shield %s, cloak %s",
                jumper.getDisplayName(), ge(jumper.generatorEnergy()), ge(JumperSettings.current().generatorCapacity()), shield, cloak);
    }

    private static String ge(double energy) {
        // Rounds to three decimals and drops trailing zeros without switching to exponent
        // notation. For example, 12.34567 gives "12.346", and 50.0 gives "50".
        return BigDecimal.valueOf(Math.round(energy * 1_000) / 1_000.0).stripTrailingZeros().toPlainString();
    }
}
