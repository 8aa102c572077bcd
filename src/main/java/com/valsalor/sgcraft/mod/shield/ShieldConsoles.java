package com.valsalor.sgcraft.mod.shield;

import com.valsalor.sgcraft.api.Cause;
import com.valsalor.sgcraft.api.access.GateRight;
import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.access.SGPermissions;
import com.valsalor.sgcraft.mod.gate.GateShape;
import com.valsalor.sgcraft.mod.gate.GateStore;
import com.valsalor.sgcraft.mod.gate.SGIris;
import com.valsalor.sgcraft.mod.gate.SGStargate;
import com.valsalor.sgcraft.mod.network.SGNetwork;
import com.valsalor.sgcraft.mod.tool.ToolActions;

import java.util.Comparator;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * What a shield console shows a player and what the console's buttons may do.
 *
 * <p>A console switches the nearest shielded gate within range of the block
 * itself, resolved afresh from live state for every request.
 */
public final class ShieldConsoles {

    /** How near a player must stand to a console for its buttons to work. */
    private static final double USE_RANGE = 8;

    private ShieldConsoles() {}

    /** Opens the console screen for {@code player}, standing at {@code console}, if they may. */
    public static void open(ServerPlayer player, BlockPos console) {
        // Permission is checked first, so a player without it gets no screen and no state packet
        // at all.
        if (!SGPermissions.check(player, SGPermissions.SHIELD_CONSOLE)) return;
        send(player, console, true, "");
    }

    /** Serves a raise/lower/refresh request against the shield named by the console's coordinates. */
    public static void action(ServerPlayer player, ShieldPayloads.ConsoleAction action) {
        if (!SGPermissions.check(player, SGPermissions.SHIELD_CONSOLE)) return;

        // The claim is the client's, so re-prove it: a real console, in reach.
        if (!action.console().closerToCenterThan(player.position(), USE_RANGE)
                || !(player.level().getBlockState(action.console()).getBlock() instanceof ShieldConsoleBlock)) {
            return;
        }

        // An empty message tells the client there is no answer to show; REFRESH keeps it empty and
        // only resends state.
        String message = "";
        if (action.kind() != ShieldPayloads.ConsoleAction.Kind.REFRESH) {
            // The gate is looked up again here rather than taken from the client, so the console
            // always acts on the gate nearest it now.
            var gate = gateFor(player, action.console());
            if (gate.isEmpty()) {
                message = "There is no shielded gate in range";
            } else if (!gate.get().access().allows(ToolActions.cause(player), GateRight.IRIS)) {
                message = "You don't have access to this gate's shield";
            } else {
                // LOWER maps to true and RAISE to false; the console's block state is recorded as
                // part of the cause.
                message = ToolActions.iris(
                        gate.get(),
                        action.kind() == ShieldPayloads.ConsoleAction.Kind.LOWER,
                        Cause.of(player.level().getBlockState(action.console()), player));
            }
        }

        // State is always resent after a button, even when nothing changed, so the screen shows
        // current control and gate info.
        send(player, action.console(), false, message);
    }

    private static void send(ServerPlayer player, BlockPos console, boolean open, String message) {
        var gate = gateFor(player, console);
        // With no gate in range, control is false, so the client offers no buttons.
        var control = gate.map(g -> g.access().allows(ToolActions.cause(player), GateRight.IRIS)).orElse(false);
        SGNetwork.send(player, new ShieldPayloads.ConsoleState(
                open,
                console,
                gate.map(g -> ToolActions.info(player, g)),
                ShieldSettings.current().consoleRange(),
                control,
                message));
    }

    /**
     * The shielded gate this console switches: the nearest one in the player's
     * dimension whose ring lies within the configured console range.
     */
    public static Optional<SGStargate> gateFor(ServerPlayer player, BlockPos console) {
        // Range is read on every call, so a config change takes effect on the next request without
        // reopening the screen.
        var range = ShieldSettings.current().consoleRange();
        var at = Vec3.atCenterOf(console);

        // With no running server this yields empty rather than failing. Gates are ranked by ring
        // distance before the shield filter, so the nearest shielded gate wins even if an
        // unshielded one is closer.
        return SGServer.current().flatMap(server -> server.stargates().store().gates().stream()
                .filter(r -> r.position().dimension().equals(player.level().dimension()))
                .filter(r -> distance(r, at) <= range)
                .sorted(Comparator.comparingDouble(r -> distance(r, at)))
                .map(r -> server.stargates().gate(r.position()))
                .flatMap(Optional::stream)
                .filter(g -> g.get(GateProperties.IRIS).map(SGIris::isShield).orElse(false))
                .findFirst());
    }

    /**
     * Distance from a point to the gate's ring: how far outside the ring it lies
     * within the gate's plane, combined with its depth off that plane.
     */
    private static double distance(GateStore.GateRecord record, Vec3 at) {
        var shape = record.shape();
        // Local coordinates put the ring's centre at (0, radius) in the gate plane, with z as
        // depth off that plane.
        var local = record.frame().toLocal(at);
        var across = Math.hypot(local.x, local.y - shape.radius());
        // Points inside the ring count as distance zero in the plane. For example, radius 3 and a
        // point 5 from the centre at depth 0 gives 2.
        return Math.hypot(Math.max(0, across - shape.radius()), local.z);
    }
}
