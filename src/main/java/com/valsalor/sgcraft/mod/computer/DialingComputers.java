package com.valsalor.sgcraft.mod.computer;

import com.valsalor.sgcraft.api.ActionResult;
import com.valsalor.sgcraft.api.Cause;
import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.gate.DialResult;
import com.valsalor.sgcraft.api.gate.GateState;
import com.valsalor.sgcraft.api.gate.Iris;
import com.valsalor.sgcraft.api.gate.IrisState;
import com.valsalor.sgcraft.api.gate.Stargate;
import com.valsalor.sgcraft.mod.block.ComputerDeskBlock;
import com.valsalor.sgcraft.mod.block.DialingComputerBlock;
import com.valsalor.sgcraft.mod.block.MalpConsoleBlock;
import com.valsalor.sgcraft.mod.block.OfficeChairBlock;
import com.valsalor.sgcraft.mod.block.entity.DialingComputerBlockEntity;
import com.valsalor.sgcraft.mod.dhd.DhdActions;
import com.valsalor.sgcraft.mod.entity.PuddleJumperEntity;
import com.valsalor.sgcraft.mod.entity.SeatEntity;
import com.valsalor.sgcraft.mod.malp.MalpLinks;
import com.valsalor.sgcraft.mod.malp.MalpPayloads;
import com.valsalor.sgcraft.mod.network.SGNetwork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Player sessions at dialing computers, either seated in an office chair or standing at the desk. */
public final class DialingComputers {

    /**
     * Distance in front of the desk where a standing player is placed.
     */
    private static final double FRONT = 0.95;

    /**
     * How far a standing player may drift from the spot before the screen closes.
     */
    private static final double WANDER = 2.5;

    /**
     * Range within which screen actions are accepted.
     */
    private static final double USE_RANGE = 8.0;

    // which computer a player is using and whether they stand at it
    public record Session(GlobalPos computer, boolean standing) {
    }

    /**
     * Keyed by player UUID, so a player holds at most one session; opening another screen replaces
     * the old entry. Concurrent so the copy-then-remove loops in shutDown and sweep can run
     * alongside puts.
     */
    private static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();

    private DialingComputers() {
    }

    /**
     * @param computer the computer the player clicked
     */
    public static void use(ServerPlayer player, BlockPos computer) {
        ServerLevel level = player.level();

        // Power is checked first, so an unpowered computer neither seats nor moves the player;
        // open checks it again.
        if (!startUp(player, computer)) {
            // it has no power
        } else if (player.getVehicle() instanceof SeatEntity seat
            && computer.equals(computerFacing(level, seat.chair()))) {
            // already seated at this screen: just bring it up again without re-seating
            open(player, computer, false);

        } else {
            BlockState state = level.getBlockState(computer);
            // Only a dialing computer is used from here; a MALP console is reached only through a
            // chair in sit.
            if (!(state.getBlock() instanceof DialingComputerBlock)) return;

            BlockPos chair = freeChair(level, computer);
            // A free chair is preferred; standing is the fallback when none faces the desk or all
            // are taken.
            if (chair != null) sit(player, chair);
            else stand(player, computer);
        }
    }

    /**
     * @return the free chair facing this desk, or {@code null} if it is absent or occupied
     */
    public static @Nullable BlockPos freeChair(ServerLevel level, BlockPos computer) {
        BlockState state = level.getBlockState(computer);
        // Anything but a desk has no chairs, which also keeps getValue(FACING) from failing on a
        // block without that property.
        if (!(state.getBlock() instanceof ComputerDeskBlock)) return null;

        Direction facing = state.getValue(HorizontalDirectionalBlock.FACING);

        // outwards from the desk front: only a chair turned towards the desk counts
        for (int distance = 1; distance <= ComputerSettings.current().chairReach(); distance++) {
            // Chairs are searched along the desk's facing; with a chair reach of 2 that is the
            // blocks 1 and 2 out, nearest first.
            BlockPos chair = computer.relative(facing, distance);
            if (!(level.getBlockState(chair).getBlock() instanceof OfficeChairBlock)
                || level.getBlockState(chair).getValue(HorizontalDirectionalBlock.FACING) != facing.getOpposite()) continue;

            // a chair that already has a seat is occupied
            if (level.getEntitiesOfClass(SeatEntity.class, new AABB(chair)).isEmpty()) return chair;
        }
        return null;
    }

    /**
     * Stands at the computer, like sitting but without a chair.
     */
    private static void stand(ServerPlayer player, BlockPos computer) {
        // A rider cannot stand at the desk; seated players go through sit.
        if (player.isPassenger()) return;

        stepUp(player, computer);
        // Read before open, because open puts the session and the check would always be true
        // afterwards.
        boolean before = SESSIONS.containsKey(player.getUUID());
        open(player, computer, true);
        // announce the standing pose only for a fresh session
        if (!before) broadcastUse(player, MalpPayloads.Use.COMPUTER);
    }

    /**
     * Moves the player to the spot in front of the desk if it is free and safe, then turns them to the screen.
     */
    public static void stepUp(ServerPlayer player, BlockPos computer) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(computer);

        if (!player.isPassenger() && state.getBlock() instanceof ComputerDeskBlock) {
            Vec3 spot = spot(computer, state.getValue(HorizontalDirectionalBlock.FACING));
            AABB box = player.getDimensions(Pose.STANDING).makeBoundingBox(spot);
            // The block under the spot must hold the player up.
            BlockPos ground = BlockPos.containing(spot).below();

            // only within reach, into free space on solid ground without liquid
            if (player.position().distanceTo(spot) <= player.blockInteractionRange()
                && level.noCollision(player, box)
                && level.getBlockState(ground).isFaceSturdy(level, ground, Direction.UP)
                && !level.containsAnyLiquid(box)) {

                player.teleportTo(spot.x, spot.y, spot.z);
                // Keeps fall distance gathered before the move from being applied at the new spot.
                player.resetFallDistance();
            }
            lookAtScreen(player, computer);
        }
    }

    /**
     * A place in front of the desk.
     */
    public static Vec3 spot(BlockPos computer, Direction facing) {
        // Centre of the desk's bottom face pushed 0.95 along its facing; for a desk facing south
        // that is x+0.5, z+0.5+0.95.
        return Vec3.atBottomCenterOf(computer).add(facing.getStepX() * FRONT, 0.0, facing.getStepZ() * FRONT);
    }

    /**
     * You look at the screen, not at the desk tile.
     */
    public static void lookAtScreen(ServerPlayer player, BlockPos computer) {
        // Aims 1.25 above the desk's base, at the screen height, rather than at the block itself.
        player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atBottomCenterOf(computer).add(0, 1.25, 0));
    }

    /**
     * Seats the player in the chair and opens the screen it faces.
     */
    public static void sit(ServerPlayer player, BlockPos chair) {
        ServerLevel level = player.level();

        BlockState state = level.getBlockState(chair);
        if (!(state.getBlock() instanceof OfficeChairBlock)) return;
        Direction facing = state.getValue(HorizontalDirectionalBlock.FACING);

        // already riding this chair: keep the seat
        if (!(player.getVehicle() instanceof SeatEntity seat) || !seat.chair().equals(chair)) {
            // Stops a player already riding something else from being seated, and a second player
            // from taking an occupied chair.
            if (player.isPassenger() || !level.getEntitiesOfClass(SeatEntity.class, new AABB(chair)).isEmpty()) return;

            // Ends any earlier session, standing or at another screen, before the new seat is
            // made.
            end(player);
            SeatEntity newSeat = SeatEntity.create(level, chair, facing);
            level.addFreshEntity(newSeat);

            // If riding fails the new seat is removed again so it does not leave the chair marked
            // as taken.
            if (!player.startRiding(newSeat, false, true)) {
                newSeat.discard();
                return;
            }
        }

        // open what the chair faces
        BlockPos computer = computerFacing(level, chair);
        // A chair not facing a desk still seats the player but opens nothing.
        if (computer == null) return;
        lookAtScreen(player, computer);

        // a MALP console opens its own screen
        if (level.getBlockState(computer).getBlock() instanceof MalpConsoleBlock) MalpLinks.open(player, GlobalPos.of(level.dimension(), computer));
        else open(player, computer, false);
    }

    /**
     * @return the screen the chair is pointing at, {@code null} if no desk is reached
     */
    public static @Nullable BlockPos computerFacing(ServerLevel level, BlockPos chair) {
        BlockState chairState = level.getBlockState(chair);
        // Guards getValue(FACING), which only exists on the chair block.
        if (!(chairState.getBlock() instanceof OfficeChairBlock)) return null;

        Direction facing = chairState.getValue(HorizontalDirectionalBlock.FACING);

        // only the direction it is pointing at counts
        for (int distance = 1; distance <= ComputerSettings.current().chairReach(); distance++) {
            BlockPos pos = chair.relative(facing, distance);
            BlockState state = level.getBlockState(pos);

            // Only the main part of a desk turned back towards the chair is accepted, so a desk
            // seen from the side or back is passed over.
            if (ComputerDeskBlock.isMain(state)
                && state.getValue(HorizontalDirectionalBlock.FACING) == facing.getOpposite()) {
                return pos;
            }
        }
        return null;
    }

    private static void open(ServerPlayer player, BlockPos computer, boolean standing) {
        // An unpowered computer gets no session and no screen; the player sees the no-power
        // message instead.
        if (!startUp(player, computer)) return;

        // Overwrites any previous session of the player; the dimension is kept so equal positions
        // in two levels stay apart.
        SESSIONS.put(player.getUUID(), new Session(GlobalPos.of(player.level().dimension(), computer), standing));
        SGNetwork.send(player, new ComputerPayloads.Screen(DialerRef.of(computer), true));
    }

    /**
     * Switches a powered computer on if it isn't running.
     *
     * @return false if it still has no power
     */
    public static boolean startUp(ServerPlayer player, BlockPos computer) {
        // Computers without power handling always count as started.
        if (player.level().getBlockEntity(computer) instanceof PoweredComputer powered) {
            // Switching on is tried first; running can stay false if there is no supply.
            if (!powered.running()) powered.setOn(true);

            if (!powered.running()) {
                player.sendOverlayMessage(Component.translatableWithFallback("message.sgcraft.computer.no_power",
                    "The computer has no power").withStyle(ChatFormatting.RED));
                return false;
            }
        }
        return true;
    }

    /**
     * Switches this computer off or on, with a click sound and a message to the player.
     */
    public static void togglePower(ServerPlayer player, BlockPos computer) {
        ServerLevel level = player.level();
        if (!(level.getBlockEntity(computer) instanceof PoweredComputer powered)) return;

        // Reads the switch, not running, so a computer switched on without power is switched off
        // by the next toggle.
        boolean on = !powered.power().on();
        powered.setOn(on);

        // a higher click when switching on
        level.playSound(null, computer, on ? SoundEvents.STONE_BUTTON_CLICK_ON : SoundEvents.STONE_BUTTON_CLICK_OFF,
            SoundSource.BLOCKS, 0.5F, on ? 0.6F : 0.5F);

        player.sendOverlayMessage(!on
            ? Component.translatableWithFallback("message.sgcraft.computer.off", "Computer switched off")
            : powered.running()
                ? Component.translatableWithFallback("message.sgcraft.computer.on", "Computer switched on")
                : Component.translatableWithFallback("message.sgcraft.computer.on_no_power", "Computer switched on, but it has no power").withStyle(ChatFormatting.RED));
    }

    /**
     * Ends every session at this computer.
     */
    public static void shutDown(ServerLevel level, BlockPos computer) {
        GlobalPos at = GlobalPos.of(level.dimension(), computer);
        // Iterates over a copy because end removes entries from SESSIONS while looping.
        for (Map.Entry<UUID, Session> entry : List.copyOf(SESSIONS.entrySet())) {
            if (!entry.getValue().computer().equals(at)) continue;

            ServerPlayer player = level.getServer().getPlayerList().getPlayer(entry.getKey());
            // Players no longer online get no close message; their entry is just dropped.
            if (player == null) SESSIONS.remove(entry.getKey());
            else end(player);
        }
    }

    /**
     * Ends the player's session.
     */
    public static void left(ServerPlayer player) {
        end(player);
    }

    /**
     * Drops sessions of players who are gone and ends those whose computer is unloaded or removed.
     */
    public static void sweep(MinecraftServer server) {
        // Copy for the same reason as in shutDown: end and remove change the map.
        for (Map.Entry<UUID, Session> entry : List.copyOf(SESSIONS.entrySet())) {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            GlobalPos at = entry.getValue().computer();
            ServerLevel level = server.getLevel(at.dimension());

            if (player == null) SESSIONS.remove(entry.getKey());
            else if (level == null || !level.isLoaded(at.pos()) || !(level.getBlockState(at.pos()).getBlock() instanceof DialingComputerBlock)) {
                end(player);
            }
        }
    }

    /**
     * Forgets all sessions.
     */
    public static void clear() {
        SESSIONS.clear();
    }

    /**
     * Ends a seated session once the player has got up.
     */
    public static void stoodUp(ServerPlayer player) {
        Session session = SESSIONS.get(player.getUUID());
        // Standing sessions are not tied to a seat and end elsewhere, in tick, action or end.
        if (session == null || session.standing()) return;
        end(player);
    }

    private static void end(ServerPlayer player) {
        // Removing first makes a second end call do nothing, so the close message and pose
        // broadcast go out once.
        Session session = SESSIONS.remove(player.getUUID());
        if (session == null) return;

        // close the player's screen
        SGNetwork.send(player, new ComputerPayloads.Screen(DialerRef.of(session.computer().pos()), false));

        // tell others the standing pose is over
        if (session.standing()) broadcastUse(player, MalpPayloads.Use.NONE);
    }

    /**
     * @return the computer the player is using, if any
     */
    public static Optional<GlobalPos> session(ServerPlayer player) {
        return Optional.ofNullable(SESSIONS.get(player.getUUID())).map(Session::computer);
    }

    /**
     * @return whether the player is standing at a computer
     */
    public static boolean standing(ServerPlayer player) {
        Session session = SESSIONS.get(player.getUUID());
        return session != null && session.standing();
    }

    /**
     * Ends standing sessions at this computer whose player wandered off, left the level or mounted something.
     */
    public static void tick(ServerLevel level, BlockPos computer) {
        // Called per computer per tick; an empty map skips the block lookup.
        if (SESSIONS.isEmpty()) return;
        BlockState state = level.getBlockState(computer);
        if (!(state.getBlock() instanceof DialingComputerBlock)) return;

        Vec3 spot = spot(computer, state.getValue(HorizontalDirectionalBlock.FACING));
        // Shared empty lists avoid an allocation on each tick when nobody is collected; they are
        // swapped for ArrayLists on first add.
        List<UUID> gone = List.of();
        List<ServerPlayer> ending = List.of();

        for (Map.Entry<UUID, Session> entry : SESSIONS.entrySet()) {
            Session session = entry.getValue();
            // Only standing sessions at this exact computer and dimension are checked here; seated
            // ones end through stoodUp.
            if (!session.standing() || !session.computer().pos().equals(computer)
                || !session.computer().dimension().equals(level.dimension())) continue;

            ServerPlayer player = level.getServer().getPlayerList().getPlayer(entry.getKey());
            if (player == null) { (gone = gone.isEmpty() ? new ArrayList<>() : gone).add(entry.getKey()); continue; }

            // More than 2.5 blocks from the spot, in another level, removed or riding ends the
            // session.
            if (player.isRemoved() || player.level() != level || player.isPassenger() || player.position().distanceTo(spot) > WANDER) {
                (ending = ending.isEmpty() ? new ArrayList<>() : ending).add(player);
            }
        }

        // Removed after the loop, not during it, since the map is iterated directly here.
        gone.forEach(SESSIONS::remove);
        ending.forEach(DialingComputers::end);
    }

    /**
     * Sends a standing player's pose to someone who starts tracking them.
     */
    public static void startTracking(ServerPlayer seen, ServerPlayer viewer) {
        if (standing(seen)) SGNetwork.send(viewer, new MalpPayloads.ConsoleUse(seen.getId(), MalpPayloads.Use.COMPUTER));
    }

    /**
     * Shows the player's computer pose to players nearby.
     */
    private static void broadcastUse(ServerPlayer player, MalpPayloads.Use use) {
        SGNetwork.sendNear(player, new MalpPayloads.ConsoleUse(player.getId(), use));
    }

    /**
     * Handles a screen button, accepted only from the player using that computer.
     */
    public static void action(ServerPlayer player, ComputerPayloads.Action action) {
        // Actions for the jumper's own dialer bypass SESSIONS and are only handled while the
        // player rides a jumper.
        if (action.computer() instanceof DialerRef.Aboard) {
            // the dialer aboard a puddle jumper
            if (player.getVehicle() instanceof PuddleJumperEntity jumper) jumper.dialerAction(player, action);
            return;
        }

        if (action.computer() instanceof DialerRef.Block(BlockPos pos)) {
            Session session = SESSIONS.get(player.getUUID());
            // Ignores actions for any computer other than the player's session, and seated ones
            // once the player is off the seat.
            if (session == null || !session.computer().dimension().equals(player.level().dimension()) || !session.computer().pos().equals(pos)
                || (!session.standing() && !(player.getVehicle() instanceof SeatEntity))) return;

            // standing players just close the session, seated ones get off the chair
            if (action.kind() == ComputerPayloads.Action.Kind.CLOSE) {
                // A seated session ends through getting off, which reaches stoodUp.
                if (session.standing()) end(player);
                else player.stopRiding();
                return;
            }

            // too far from the computer: end the session
            if (!pos.closerToCenterThan(player.position(), USE_RANGE)) {
                end(player);
                return;
            }

            // the computer is no longer there
            if (!(player.level().getBlockEntity(pos) instanceof DialingComputerBlockEntity computer)) return;
            perform(player, action.computer(), computer, computer, action);
        }
    }

    /**
     * Performs a screen action on a dialing terminal; notices are sent back to {@code ref}.
     */
    public static void perform(ServerPlayer player, DialerRef ref, DialingTerminal computer, Object source, ComputerPayloads.Action action) {
        if (action.kind() == ComputerPayloads.Action.Kind.MODE) {
            // An unknown mode name is ignored and the mode stays unchanged.
            Arrays.stream(ComputerDialMode.values())
                .filter(mode -> mode.getSerializedName().equals(action.address()))
                .findFirst().ifPresent(computer::setMode);
            return;
        }

        // toggle the alarm
        if (action.kind() == ComputerPayloads.Action.Kind.ALARM) {
            computer.setAlarmOff(!computer.alarmOff());
            return;
        }

        // Mode and alarm work without a gate; everything below needs one.
        Optional<Stargate> gate = computer.gate();
        if (gate.isEmpty()) {
            tell(player, ref, "message.sgcraft.dialing_computer.unlinked", "No stargate is in reach of this computer");
            return;
        }

        Cause cause = Cause.of(source, player);
        switch (action.kind()) {
            case DIAL -> Address.parse(action.address()).ifPresentOrElse(address -> {
                CompletionStage<DialResult> result = gate.get().dial(address, computer.mode().dialMode(gate.get()), cause);

                // remember the address once the dial resolves, unless the computer is gone
                result.thenAccept(outcome -> {
                    // The callback may run after the block is broken, so nothing is written to a
                    // removed computer.
                    if (!computer.gone()) computer.remember(address.toString(), outcome == DialResult.CONNECTED);
                });

                // report the outcome the same way as the DHD
                DhdActions.report(result, (key, fallback) -> tell(player, ref, key, fallback));
            }, () -> tell(player, ref, "message.sgcraft.dialing_computer.bad_address", "That isn't an address"));
            case ABORT -> {
                // Aborting an idle gate does nothing.
                if (gate.get().state() != GateState.IDLE) gate.get().disconnect(cause);
            }
            case IRIS -> toggleIris(player, ref, gate.get(), cause);
            default -> { }
        }
    }

    private static void toggleIris(ServerPlayer player, DialerRef computer, Stargate gate, Cause cause) {
        Optional<Iris> iris = gate.iris();
        if (iris.isEmpty()) {
            tell(player, computer, "message.sgcraft.dialing_computer.no_iris", "This gate has no iris");
            return;
        }

        IrisState state = iris.get().state();
        // An opening iris is closed and a closing or closed one opened, so each press reverses the
        // current direction.
        ActionResult result = (state == IrisState.OPEN || state == IrisState.OPENING) ? iris.get().close(cause) : iris.get().open(cause);
        if (result == ActionResult.DENIED) tell(player, computer, "message.sgcraft.dialing_computer.iris_denied", "You may not work this gate's iris");
    }

    /**
     * Sends a notice to the player's screen for {@code computer}.
     */
    public static void tell(ServerPlayer player, DialerRef computer, String key, String fallback) {
        SGNetwork.send(player, new ComputerPayloads.Notice(computer, key, fallback));
    }
}
