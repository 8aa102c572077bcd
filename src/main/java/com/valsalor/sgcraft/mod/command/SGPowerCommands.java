/*
 * Builds the power subcommand, which finds a PowerUnitBlockEntity and shows or sets its stored GE.
 * The unit comes either from a ray traced along the source entity's view or from a loaded block
 * position argument. Both routes end in unitAt, so any block that isn't a unit gives the same
 * NOT_A_UNIT error. A UnitFinder carries the chosen route into the shared set branch, so "power
 * set <ge>" and "power <pos> set <ge>" share one executor.
 */
package com.valsalor.sgcraft.mod.command;

import com.valsalor.sgcraft.mod.access.SGPermissions;
import com.valsalor.sgcraft.mod.block.entity.PowerUnitBlockEntity;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Makes the {@code power} subcommand: shows or sets what a power unit holds.
 */
final class SGPowerCommands {

    /** How far from the eye a power unit is still "the one you're looking at". */
    private static final int LOOK_BLOCKS = 8;

    /**
     * Raised by unitAt for a position with no power unit block entity, whichever way the position
     * was found.
     */
    private static final SimpleCommandExceptionType NOT_A_UNIT = new SimpleCommandExceptionType(SGCommands.text(
            "power.not_a_unit", "There is no power unit there"));

    /**
     * The message embeds LOOK_BLOCKS, so it always names the same reach the ray trace uses.
     */
    private static final SimpleCommandExceptionType NOT_LOOKING = new SimpleCommandExceptionType(SGCommands.text(
            "power.not_looking", "Look at a power unit within %s blocks, or give its position", LOOK_BLOCKS));

    private SGPowerCommands() {
    }

    static ArgumentBuilder<CommandSourceStack, ?> power() {
        // This yields four forms: power, power set <ge>, power <pos>, and power <pos> set <ge>.
        return Commands.literal("power")
                .requires(SGPermissions.commandCheck("power"))
                // Without a position, the unit the source is looking at.
                .executes(ctx -> show(ctx.getSource(), lookedAt(ctx.getSource())))
                .then(set(ctx -> lookedAt(ctx.getSource())))
                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .executes(ctx -> show(ctx.getSource(), unit(ctx)))
                        .then(set(SGPowerCommands::unit)));
    }

    private static ArgumentBuilder<CommandSourceStack, ?> set(UnitFinder finder) {
        // The amount has a lower bound of 0 and no upper bound in the argument itself.
        return Commands.literal("set")
                .then(Commands.argument("ge", DoubleArgumentType.doubleArg(0))
                        .executes(ctx -> set(ctx.getSource(), finder.find(ctx),
                                DoubleArgumentType.getDouble(ctx, "ge"))));
    }

    private static PowerUnitBlockEntity unit(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // getLoadedBlockPos fails when the position isn't loaded, before any block entity is
        // looked up.
        return unitAt(ctx.getSource(), BlockPosArgument.getLoadedBlockPos(ctx, "pos"));
    }

    private static PowerUnitBlockEntity lookedAt(CommandSourceStack source) throws CommandSyntaxException {
        final Entity entity = source.getEntity();
        // A source without an entity, such as the server console, has no view to trace and must
        // give a position.
        if (entity == null) {
            throw NOT_LOOKING.create();
        }

        // Trace along the view, up to LOOK_BLOCKS away, for the block being looked at.
        final Vec3 eye = entity.getEyePosition();
        // The view vector is scaled by LOOK_BLOCKS, so the traced segment runs 8 blocks out from
        // the eye.
        final Vec3 far = eye.add(entity.getViewVector(1.0F).scale(LOOK_BLOCKS));
        // OUTLINE uses block outline shapes and Fluid.NONE ignores fluids, so looking through
        // water still reaches a unit behind it.
        final BlockHitResult hit = source.getLevel().clip(new ClipContext(
                eye, far, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, entity));
        // A miss means nothing solid lay within reach, which is reported with the same message as
        // having no entity.
        if (hit.getType() == HitResult.Type.MISS) {
            throw NOT_LOOKING.create();
        }
        // The block that was hit may be something else, in which case unitAt raises NOT_A_UNIT.
        return unitAt(source, hit.getBlockPos());
    }

    /** The unit at the position, or the error saying there isn't one. */
    private static PowerUnitBlockEntity unitAt(CommandSourceStack source, BlockPos pos) throws CommandSyntaxException {
        // The pattern match also fails when the position has no block entity at all, so null never
        // reaches the caller.
        if (source.getLevel().getBlockEntity(pos) instanceof PowerUnitBlockEntity unit) {
            return unit;
        }
        throw NOT_A_UNIT.create();
    }

    private static int show(CommandSourceStack source, PowerUnitBlockEntity unit) {
        source.sendSuccess(() -> SGCommands.text(
                "power.show", "The power unit at %s holds %s of %s GE (%s FE)", unit.getBlockPos().toShortString(),
                unit.available(), PowerUnitBlockEntity.capacity(), unit.feStored()), false);
        // The result is capped before the cast, so 3.0e9 GE gives 2147483647 instead of
        // overflowing.
        return (int) Math.min(Integer.MAX_VALUE, unit.available());
    }

    private static int set(CommandSourceStack source, PowerUnitBlockEntity unit, double ge) {
        unit.setStored(ge);
        // The reply reports unit.available() after setStored, showing what the unit holds now
        // instead of echoing the requested amount.
        source.sendSuccess(() -> SGCommands.text(
                "power.set", "The power unit at %s now holds %s GE", unit.getBlockPos().toShortString(),
                unit.available()), true);
        return 1;
    }

    @FunctionalInterface
    private interface UnitFinder {

        PowerUnitBlockEntity find(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException;
    }
}
