package com.valsalor.sgcraft.mod.client.dev;

import com.valsalor.sgcraft.api.Cause;
import com.valsalor.sgcraft.api.SGCraftApi;
import com.valsalor.sgcraft.api.SGCraftRegistries;
import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.gate.DialMode;
import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.api.gate.GateState;
import com.valsalor.sgcraft.api.gate.IrisTypes;
import com.valsalor.sgcraft.api.gate.Stargate;
import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.block.SGBlocks;
import com.valsalor.sgcraft.mod.block.entity.PowerUnitBlockEntity;
import com.valsalor.sgcraft.mod.block.entity.StargateBaseBlockEntity;
import com.valsalor.sgcraft.mod.gate.OriGate;
import com.valsalor.sgcraft.mod.shield.CityShieldBlockEntity;
import com.valsalor.sgcraft.mod.zpm.ZpmDeviceBlockEntity;
import com.valsalor.sgcraft.mod.zpm.ZpmItem;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public final class SceneExport {

    /** Client ticks to let a world load and its chunks draw in. */
    private static final int LOAD_TICKS = 60;
    /** Client ticks to let a change settle before the next step. */
    private static final int SETTLE_TICKS = 20;
    /** Time of day for a bright scene. */
    private static final int DAY = 6_000;
    /** Time of day for a night scene. */
    private static final int NIGHT = 18_000;
    /** Height the scenes are built at. */
    private static final int GROUND = -60;
    private static final int ORIGIN_X = 2_000;
    private static final int ORIGIN_Z = 2_000;
    /** Clearance between scenes. */
    private static final int SPACING = 256;
    /** Distance from the viewer back to the far gate. */
    private static final int BEHIND = 192;
    /** Client ticks to wait for a condition before giving up. */
    private static final int DIAL_TICKS = 20 * 60;
    /** Largest distance from a position to the gate found there. */
    private static final int NEAR = 8;
    /** Margin of blocks cleared around each scene. */
    private static final int CLEAR = 24;
    /** Client ticks before an Ori gate's linking shots. */
    private static final int LINKING_TICKS = 160;
    /** The viewer's distance back from the city shield generator. */
    private static final int CITY_BACK = 30;
    /** Client ticks to let the city shield spread out. */
    private static final int CITY_SPREAD_TICKS = 160;
    /** The viewer's distance back from the jumper scene's gate. */
    private static final int JUMPER_BACK = 24;
    /** The jumper's distance in front of the gate. */
    private static final int JUMPER_FRONT = 10;
    /** The jumper's distance to the side of the gate. */
    private static final int JUMPER_SIDE = 6;
    /** The jumper's height above the ground. */
    private static final int JUMPER_RISE = 2;
    /** The jumper's yaw. */
    private static final float JUMPER_TURN = 140.0F;
    /** The viewer's pitch in the jumper scene. */
    private static final int JUMPER_PITCH = -2;

    @Nullable
    private static SceneExport running;

    /** Builds the scenes and drives them from the next client ticks, saving the shots to {@code out}. */
    public static void start(Minecraft minecraft, Path out) {
        running = new SceneExport(out);
        // Keep running when the window loses focus.
        minecraft.options.pauseOnLostFocus = false;
        // Close any open screen.
        minecraft.gui.setScreen(null);
        if (!minecraft.gui.hud.isHidden()) {
            minecraft.gui.hud.toggle(); // hide the HUD, as F1 does
        }
    }

    public static void tickClient(Minecraft minecraft) {
        if (running != null) {
            running.tick(minecraft);
        }
    }

    private final Path out;
    private final ArrayDeque<Step> steps = new ArrayDeque<>();
    private int waiting;
    /** Waiting on {@link Screenshot}'s capture to be saved - stepping resumes when it is. */
    private boolean shooting;

    /**
     * The whole run is queued up front as steps, and nothing runs here. Every command and action
     * below runs later, in order, from tick.
     */
    private SceneExport(Path out) {
        this.out = out;
        // A still, empty world for the shots.
        command("gamerule advance_time false");
        command("gamerule advance_weather false");
        command("gamerule spawn_mobs false");
        command("gamerule send_command_feedback false");
        // Lets the large fills below run as single commands.
        command("gamerule max_block_modifications 1000000");
        command("weather clear");

        scene(0, "milky-way", "sgcraft:milky_way", 2, "sgcraft:dhd", false);
        scene(1, "pegasus", "sgcraft:pegasus", 2, "sgcraft:dhd_pegasus", false);
        scene(2, "universe", "sgcraft:universe", 2, null, false);
        scene(3, "supergate", "sgcraft:milky_way", 6, null, false);
        scene(4, "ori", "sgcraft:ori", 7, null, false);
        // A gate with its shield iris raised.
        scene(5, "shield", "sgcraft:milky_way", 2, "sgcraft:dhd", true);
        // The city shield generator with a full power unit beside it, no gate.
        city(6);
        // The three ZPM devices side by side, filled with ZPMs.
        zpmDevices(7);
        // A dialing computer and office chair before a gate that dials slowly.
        dialingComputer(8);
        // A powered Puddle Jumper parked before an open gate.
        puddleJumper(9);
    }

    /** Builds one scene: a near gate, a far gate facing it, and a place to stand. */
    private void scene(int index, String name, String type, int radius, @Nullable String dhd, boolean shield) {
        // Each scene gets its own strip SPACING blocks apart along x. The cleared margins of
        // neighbours (at most 2 times CLEAR, or 48) stay well clear of each other.
        final int x = ORIGIN_X + index * SPACING;
        final int across = radius * 2 + 1;
        // The viewer stands back at least 8 blocks and farther for wide gates. For radius 2,
        // across is 5 and back is 10. For radius 7, across is 15 and back is 20.
        final int back = Math.max(8, across + 5);
        // Larger gates are seen from a raised stand.
        final int rise = Math.max(0, radius - 2);
        // The near gate's reference block is ORIGIN_Z + 3, so the stand is a distance back from
        // that block. For radius 2, standZ is 2000 + 3 - 10 = 1993.
        final int standZ = ORIGIN_Z + 3 - back;

        // Go there first so the chunks load.
        command("tp @s " + (x + 0.5) + " " + GROUND + " " + (standZ + 0.5) + " 0 0");
        waitTicks(LOAD_TICKS);
        final int farZ = standZ - BEHIND;
        // Clear the area around both gates.
        command("fill " + (x - CLEAR) + " " + GROUND + " " + (farZ - CLEAR) + " " + (x + CLEAR)
                + " " + (GROUND + 2 * radius + CLEAR) + " " + (ORIGIN_Z + CLEAR) + " air");
        // A grass floor under the cleared area.
        command("fill " + (x - CLEAR) + " " + (GROUND - 1) + " " + (farZ - CLEAR) + " " + (x + CLEAR)
                + " " + (GROUND - 1) + " " + (ORIGIN_Z + CLEAR) + " grass_block");
        // Removes any mobs or items left in the cleared space, keeping the player.
        command("kill @e[type=!player]");

        // The near gate, facing the camera.
        command("execute positioned " + x + " " + GROUND + " " + ORIGIN_Z
                + " rotated 0 0 run sgcraft place " + type + " 9 " + radius);
        if (dhd != null) {
            command("setblock " + (x + 2) + " " + GROUND + " " + ORIGIN_Z + " " + dhd + "[facing=north]");
        }
        // A block to stand on for the raised camera.
        if (rise > 0) {
            // The barrier goes one block under the raised eye position, so the teleport below
            // lands standing on it.
            command("setblock " + x + " " + (GROUND + rise - 1) + " " + standZ + " barrier");
        }
        // Low gates are seen looking slightly up.
        final float pitch = rise > 0 ? 0f : -4f;
        command("tp @s " + (x + 0.5) + " " + (GROUND + rise) + " " + (standZ + 0.5) + " 0 " + pitch);
        waitTicks(LOAD_TICKS);
        // gate() finds the gate within NEAR blocks of this point, so it only needs to lie near the
        // placed gate, not on it.
        final BlockPos near = new BlockPos(x, GROUND, ORIGIN_Z + 3);
        if (shield) {
            // Raised just before the shots.
            steps.add(Step.run(server -> raiseShield(server, near)));
            waitTicks(SETTLE_TICKS);
        }
        // The near gate is shot alone, before the far gate exists.
        shots(name);

        // The far gate, turned to face back.
        command("execute positioned " + x + " " + GROUND + " " + farZ
                + " rotated 180 0 run sgcraft place " + type + " 9");

        // Three blocks beyond the far gate's placement point, mirroring near's offset for the
        // turned gate.
        final BlockPos far = new BlockPos(x, GROUND, farZ - 3);
        waitTicks(SETTLE_TICKS);
        steps.add(Step.run(server -> open(server, near, far)));
        // Ori gates are also shot while linking, before they open.
        if (OriGate.is(ResourceKey.create(SGCraftRegistries.GATE_TYPE, Identifier.parse(type)))) {
            waitTicks(LINKING_TICKS);
            shots(name + "-linking");
        }
        // The open shots wait for CONNECTED, at most DIAL_TICKS client ticks.
        steps.add(Step.until(server -> gate(server, near).map(Stargate::state)
                .filter(state -> state == GateState.CONNECTED).isPresent()));
        waitTicks(SETTLE_TICKS);
        shots(name + "-open");
    }

    /** Builds the city shield scene: a generator with a power unit beside it, and no gate. */
    private void city(int index) {
        final int x = ORIGIN_X + index * SPACING;
        // The viewer stands CITY_BACK blocks south of the generator. The cleared area starts 4
        // blocks behind the viewer.
        final int standZ = ORIGIN_Z - CITY_BACK;
        command("tp @s " + (x + 0.5) + " " + GROUND + " " + (standZ + 0.5) + " 0 0");
        waitTicks(LOAD_TICKS);
        command("fill " + (x - CLEAR) + " " + GROUND + " " + (standZ - 4)
                + " " + (x + CLEAR) + " " + (GROUND + CLEAR) + " " + (ORIGIN_Z + CLEAR) + " air");
        command("fill " + (x - CLEAR) + " " + (GROUND - 1) + " " + (standZ - 4)
                + " " + (x + CLEAR) + " " + (GROUND - 1) + " " + (ORIGIN_Z + CLEAR) + " grass_block");
        command("kill @e[type=!player]");
        // The generator with a power unit on its east side.
        final BlockPos generator = new BlockPos(x, GROUND, ORIGIN_Z);
        command("setblock " + x + " " + GROUND + " " + ORIGIN_Z + " sgcraft:city_shield_generator");
        // raiseCityShield looks for the power unit exactly at generator.east(), so the two
        // positions must move together.
        command("setblock " + (x + 1) + " " + GROUND + " " + ORIGIN_Z + " sgcraft:power_unit");
        // A block to stand on above the ground.
        command("setblock " + x + " " + (GROUND + 3) + " " + standZ + " barrier");
        command("tp @s " + (x + 0.5) + " " + (GROUND + 4) + " " + (standZ + 0.5) + " 0 8");
        waitTicks(SETTLE_TICKS);
        // Runs after SETTLE_TICKS so the block entities of both blocks exist when it looks them
        // up.
        steps.add(Step.run(server -> raiseCityShield(server, generator)));
        // Let the shield spread out before the shots.
        waitTicks(CITY_SPREAD_TICKS);
        shots("city-shield");
    }

    /** The three ZPM devices side by side, every slot filled with a full ZPM. */
    private void zpmDevices(int index) {
        final int x = ORIGIN_X + index * SPACING;
        command("tp @s " + (x + 0.5) + " " + GROUND + " " + (ORIGIN_Z - 5 + 0.5) + " 0 0");
        waitTicks(LOAD_TICKS);
        command("fill " + (x - 8) + " " + GROUND + " " + (ORIGIN_Z - 8)
                + " " + (x + 8) + " " + (GROUND + 8) + " " + (ORIGIN_Z + 8) + " air");
        command("fill " + (x - 8) + " " + (GROUND - 1) + " " + (ORIGIN_Z - 8)
                + " " + (x + 8) + " " + (GROUND - 1) + " " + (ORIGIN_Z + 8) + " grass_block");
        command("kill @e[type=!player]");

        final String[] devices = {
                "sgcraft:zpm_console",
                "sgcraft:zpm_interface_cart",
                "sgcraft:zpm_hub",
        };
        for (int i = 0; i < devices.length; i++) {
            // Devices go 2 blocks apart, at x-2, x and x+2. The fill step below works out the same
            // positions again, so both loops must agree.
            command("setblock " + (x - 2 + 2 * i) + " " + GROUND + " " + ORIGIN_Z
                    + " " + devices[i] + "[facing=north]");
        }
        waitTicks(SETTLE_TICKS);

        // Fill every slot of each device with a full ZPM.
        steps.add(Step.run(server -> {
            for (int i = 0; i < devices.length; i++) {
                final BlockPos at = new BlockPos(x - 2 + 2 * i, GROUND, ORIGIN_Z);
                final BlockEntity be = server.overworld().getBlockEntity(at);
                // A block that didn't place is skipped without an error.
                if (be instanceof ZpmDeviceBlockEntity device) {
                    for (int slot = 0; slot < device.zpms().getContainerSize(); slot++) {
                        device.zpms().setItem(slot, ZpmItem.full(false));
                    }
                }
            }
        }));

        command("tp @s " + (x + 0.5) + " " + (GROUND + 1) + " " + (ORIGIN_Z - 4 + 0.5) + " 0 25");
        waitTicks(SETTLE_TICKS);
        shots("zpm-devices");
    }

    /** A dialing computer and an office chair before a Milky Way gate, shot while the gate dials
     * slowly and once it is open. */
    private void dialingComputer(int index) {
        final int x = ORIGIN_X + index * SPACING;
        final int standZ = ORIGIN_Z - 13;
        final int farZ = ORIGIN_Z - 205;
        command("tp @s " + (x + 0.5) + " " + GROUND + " " + (standZ + 0.5) + " 0 0");
        waitTicks(LOAD_TICKS);
        command("fill " + (x - CLEAR) + " " + GROUND + " " + (farZ - CLEAR)
                + " " + (x + CLEAR) + " " + (GROUND + CLEAR) + " " + (ORIGIN_Z + CLEAR) + " air");
        command("fill " + (x - CLEAR) + " " + (GROUND - 1) + " " + (farZ - CLEAR)
                + " " + (x + CLEAR) + " " + (GROUND - 1) + " " + (ORIGIN_Z + CLEAR) + " grass_block");
        // A stone floor under the computer and chair.
        command("fill " + (x - 4) + " " + (GROUND - 1) + " " + (ORIGIN_Z - 12)
                + " " + (x + 4) + " " + (GROUND - 1) + " " + (ORIGIN_Z - 5) + " smooth_stone");
        command("kill @e[type=!player]");

        command("execute positioned " + x + " " + GROUND + " " + ORIGIN_Z
                + " rotated 0 0 run sgcraft place sgcraft:milky_way 9 2");
        final BlockPos computer = new BlockPos(x, GROUND, ORIGIN_Z - 7);
        // Placed through the block rather than by command so setPlacedBy runs as for a player's
        // placement.
        steps.add(Step.run(server -> placeComputer(server.overworld(), computer)));
        command("setblock " + x + " " + GROUND + " " + (ORIGIN_Z - 9)
                + " sgcraft:office_chair[facing=south]");

        command("execute positioned " + x + " " + GROUND + " " + farZ
                + " rotated 180 0 run sgcraft place sgcraft:milky_way 9");
        waitTicks(SETTLE_TICKS);

        final BlockPos nearGate = new BlockPos(x, GROUND, ORIGIN_Z + 3);
        final BlockPos far = new BlockPos(x, GROUND, farZ - 3);
        // This dial starts before the viewer moves, and the shots below are keyed to how many
        // chevrons are engaged rather than to time.
        steps.add(Step.run(server -> dialSlowly(server, nearGate, far)));

        // Stand on a barrier beside the chair, looking at the computer and the gate.
        command("setblock " + (x - 2) + " " + GROUND + " " + standZ + " barrier");
        command("tp @s " + (x - 2 + 0.5) + " " + (GROUND + 1) + " " + (standZ + 0.5)
                + " -12 16");
        // Waits for 3 engaged chevrons. If the count can't be read, engaged gives
        // Integer.MAX_VALUE, so this wait and the next end at once.
        steps.add(Step.until(server -> engaged(server, nearGate) >= 3));
        shots("dialing-computer");

        // Close to the computer's screen.
        command("tp @s " + (x + 2.0) + " " + GROUND + " " + (ORIGIN_Z - 10.0)
                + " 24 4");
        steps.add(Step.until(server -> engaged(server, nearGate) >= 5));
        shots("dialing-computer-screen");

        // Back beside the chair for the open gate.
        command("tp @s " + (x - 2 + 0.5) + " " + (GROUND + 1) + " " + (standZ + 0.5)
                + " -12 16");

        steps.add(Step.until(server -> gate(server, nearGate).map(Stargate::state)
                .filter(state -> state == GateState.CONNECTED).isPresent()));
        waitTicks(SETTLE_TICKS);
        shots("dialing-computer-open");
    }

    /** A powered Puddle Jumper with its headlights on, parked before an open gate. */
    private void puddleJumper(int index) {
        final int x = ORIGIN_X + index * SPACING;
        final int standZ = ORIGIN_Z - JUMPER_BACK;
        final int farZ = ORIGIN_Z - 216;
        command("tp @s " + (x + 0.5) + " " + GROUND + " " + (standZ + 0.5) + " 0 0");
        waitTicks(LOAD_TICKS);
        command("fill " + (x - CLEAR) + " " + GROUND + " " + (farZ - CLEAR)
                + " " + (x + CLEAR) + " " + (GROUND + CLEAR) + " " + (ORIGIN_Z + CLEAR) + " air");
        command("fill " + (x - CLEAR) + " " + (GROUND - 1) + " " + (farZ - CLEAR)
                + " " + (x + CLEAR) + " " + (GROUND - 1) + " " + (ORIGIN_Z + CLEAR) + " grass_block");
        command("kill @e[type=!player]");

        command("execute positioned " + x + " " + GROUND + " " + ORIGIN_Z
                + " rotated 0 0 run sgcraft place sgcraft:milky_way 9 2");
        command("execute positioned " + x + " " + GROUND + " " + farZ
                + " rotated 180 0 run sgcraft place sgcraft:milky_way 9");
        command("tp @s " + (x + 0.5) + " " + GROUND + " " + (standZ + 0.5) + " 0 "
                + JUMPER_PITCH);
        waitTicks(SETTLE_TICKS);

        final BlockPos near = new BlockPos(x, GROUND, ORIGIN_Z + 3);
        final BlockPos far = new BlockPos(x, GROUND, farZ - 3);
        steps.add(Step.run(server -> open(server, near, far)));
        // The jumper is summoned only after the gate is CONNECTED or the wait times out.
        steps.add(Step.until(server -> gate(server, near).map(Stargate::state)
                .filter(state -> state == GateState.CONNECTED).isPresent()));
        // The jumper goes in once the gate is open, to the side of it.
        command("summon sgcraft:puddle_jumper "
                + (x + JUMPER_SIDE + 0.5) + " " + (GROUND + JUMPER_RISE) + " " + (ORIGIN_Z - JUMPER_FRONT + 0.5)
                + " {Rotation:[" + JUMPER_TURN + "f,0.0f],powered:1b,headlights:1b}");
        waitTicks(SETTLE_TICKS * 2);
        shots("puddle-jumper");
    }

    /** Starts the near gate slowly dialing the far one. */
    private static void dialSlowly(MinecraftServer server, BlockPos nearGate, BlockPos farGate) {
        final Cause cause = Cause.of(server);
        final Optional<Stargate> from = gate(server, nearGate);
        final Optional<Stargate> to = gate(server, farGate);
        if (from.isEmpty() || to.isEmpty()) {
            SGCraft.LOG.error("The computer scene's gates weren't built, at {} and {}", nearGate, farGate);
            return;
        }
        // No power needed and no damage while filming.
        for (final Stargate gate : new Stargate[]{from.get(), to.get()}) {
            gate.set(GateProperties.REQUIRES_POWER, false, cause);
            gate.set(GateProperties.OPENING_DAMAGE, false, cause);
            // OPEN_TICKS 0 is set on both gates, like the other two properties. What a value of
            // zero does is left to the gate.
            gate.set(GateProperties.OPEN_TICKS, 0, cause);
        }
        // A slow ring, so the dialing shows on camera.
        from.get().set(GateProperties.RING_SPEED, 6.0, cause);
        SGCraftApi.get().addressing().addressOf(to.get().position(), Level.OVERWORLD)
                .ifPresent(address -> from.get().dial(address, DialMode.STANDARD, cause));
    }

    /** How many chevrons the near gate has engaged, or {@link Integer#MAX_VALUE} if it can't be read. */
    private static int engaged(MinecraftServer server, BlockPos nearGate) {
        return gate(server, nearGate)
                .map(gate -> server.overworld().getBlockEntity(gate.position().pos()))
                .filter(StargateBaseBlockEntity.class::isInstance)
                .map(be -> ((StargateBaseBlockEntity) be).dialView().engaged())
                // A missing gate ends the wait at once.
                .orElse(Integer.MAX_VALUE);
    }

    /** Places a dialing computer facing north, as a player's placement would. */
    private static void placeComputer(ServerLevel level, BlockPos at) {
        final BlockState state = SGBlocks.DIALING_COMPUTER.defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH);
        level.setBlock(at, state, Block.UPDATE_ALL);
        // The placer is null, so anything setPlacedBy does for a placing entity is not done.
        SGBlocks.DIALING_COMPUTER.setPlacedBy(level, at, state, null, ItemStack.EMPTY);
    }

    /** Fits the near gate with a shield iris, needing no power, and closes it. */
    private static void raiseShield(MinecraftServer server, BlockPos near) {
        final Cause cause = Cause.of(server);
        gate(server, near).ifPresentOrElse(gate -> {
            gate.set(GateProperties.REQUIRES_POWER, false, cause);
            gate.set(GateProperties.IRIS, IrisTypes.SHIELD, cause);
            gate.iris().ifPresent(iris -> iris.close(cause));
        }, () -> SGCraft.LOG.error("The scene's shielded gate wasn't built, at {}", near));
    }

    /** Fills the power unit beside the generator, then resizes and raises the city shield. */
    private static void raiseCityShield(MinecraftServer server, BlockPos generator) {
        final ServerLevel level = server.overworld();
        // The power unit sits on the generator's east side.
        if (level.getBlockEntity(generator.east()) instanceof PowerUnitBlockEntity unit) {
            // Filled to capacity first, so the shield has power when it is raised on the next
            // line.
            unit.setStored(PowerUnitBlockEntity.capacity());
        }
        if (level.getBlockEntity(generator) instanceof CityShieldBlockEntity city) {
            // The three numbers are passed straight to resize. Their meaning is defined by
            // CityShieldBlockEntity.
            city.resize(14, 10, 4);
            // The result of raise is only logged. A failed raise doesn't stop the scene.
            SGCraft.LOG.info("The scene's city shield rose: {}", city.raise());
        } else {
            SGCraft.LOG.error("The scene's city shield generator wasn't built, at {}", generator);
        }
    }

    /** One shot by day and one by night. */
    private void shots(String name) {
        for (final boolean day : new boolean[]{true, false}) {
            command("time set " + (day ? DAY : NIGHT));
            waitTicks(SETTLE_TICKS);
            // Each shot is named after the scene, with -day or -night added. The file becomes that
            // name plus .png under out.
            steps.add(new Step(Step.Kind.SHOT, name + (day ? "-day" : "-night"), 0, null, null));
        }
    }

    private static Optional<Stargate> gate(MinecraftServer server, BlockPos near) {
        // Picks the nearest overworld gate within NEAR blocks, squared distance at most 64.
        // Returns empty when there is none, and callers log it or treat it as not yet done.
        return SGCraftApi.get().stargates().in(Level.OVERWORLD).stream()
                .filter(gate -> gate.position().pos().distSqr(near) <= NEAR * NEAR)
                .min(Comparator.comparingDouble(gate -> gate.position().pos().distSqr(near)));
    }

    /** Starts a quick dial from the near gate to the far one. */
    private static void open(MinecraftServer server, BlockPos near, BlockPos far) {
        final Cause cause = Cause.of(server);
        final Optional<Stargate> from = gate(server, near);
        final Optional<Stargate> to = gate(server, far);
        if (from.isEmpty() || to.isEmpty()) {
            SGCraft.LOG.error("The scene's gates weren't built, at {} and {}", near, far);
            return;
        }
        for (final Stargate gate : new Stargate[]{from.get(), to.get()}) {
            // No power needed and no damage while filming.
            gate.set(GateProperties.REQUIRES_POWER, false, cause);
            gate.set(GateProperties.OPENING_DAMAGE, false, cause);
            gate.set(GateProperties.OPEN_TICKS, 0, cause);
        }
        final Optional<Address> address = SGCraftApi.get().addressing().addressOf(to.get().position(), Level.OVERWORLD);
        if (address.isEmpty()) {
            SGCraft.LOG.error("The scene's gate at {} has no address", far);
            return;
        }
        SGCraft.LOG.info("The scene's gate at {} dials {}", near, address.get());
        // The dial's result or error is only logged. The scene waits on the gate's state, not on
        // this future.
        from.get().dial(address.get(), DialMode.QUICK, cause)
                .whenComplete((result, error) -> SGCraft.LOG.info("The scene's dial from {} ended: {}", near,
                        error != null ? error : result));
    }

    private void command(String command) {
        steps.add(new Step(Step.Kind.COMMAND, command, 0, null, null));
    }

    private void waitTicks(int ticks) {
        steps.add(new Step(Step.Kind.WAIT, "", ticks, null, null));
    }

    /**
     * Runs at most one step per client tick. Nothing moves while a screenshot is being saved or
     * while there is no player, so commands always have a connection to go through and a shot is
     * never taken over the last one.
     */
    private void tick(Minecraft minecraft) {
        if (shooting || minecraft.player == null) {
            return;
        }
        if (waiting > 0) {
            waiting--;
            return;
        }
        final Step step = steps.poll();
        if (step == null) {
            // The queue is empty, so every scene has been shot. Clearing running stops later ticks
            // from reaching this object before the client stops.
            running = null;
            SGCraft.LOG.info("Saved the scenes to {}", out);
            minecraft.stop();
            return;
        }
        switch (step.kind()) {
            case COMMAND -> minecraft.player.connection.sendCommand(step.text());
            // The wait begins on the next tick. A WAIT of 20 therefore holds the queue for 20
            // ticks after the one that read it.
            case WAIT -> waiting = step.ticks();
            case RUN -> {
                final MinecraftServer server = minecraft.getSingleplayerServer();
                if (server != null && step.action() != null) {
                    // Scene actions touch block entities and gates, so they are handed to the
                    // server thread. The client does not wait for them, and the steps after them
                    // must leave time for them to run.
                    server.execute(() -> step.action().accept(server));
                }
            }
            case UNTIL -> {
                final MinecraftServer server = minecraft.getSingleplayerServer();
                final Predicate<MinecraftServer> until = step.until();
                // Asked on the server thread, once per client tick until it holds or time runs out.
                final boolean done = server == null || until == null
                        || server.submit(() -> until.test(server)).join();
                // Each retry goes back to the front of the queue with its count one higher. A
                // condition that never holds is dropped after DIAL_TICKS tries, 1200 client ticks.
                // After that the scene goes on and is shot as it stands.
                if (!done && step.ticks() < DIAL_TICKS) {
                    steps.addFirst(new Step(Step.Kind.UNTIL, "", step.ticks() + 1, null, until));
                } else if (!done) {
                    SGCraft.LOG.error("The scene's gate didn't open in time");
                }
            }
            case SHOT -> {
                if (minecraft.gui.screen() != null) {
                    minecraft.gui.setScreen(null);
                    // The same step goes back to the front, so no other step runs before the shot.
                    steps.addFirst(step); // retry once the screen is closed
                } else if (!minecraft.levelRenderer.hasRenderedAllSections()) {
                    // Wait until every section has been drawn.
                    steps.addFirst(step);
                } else {
                    // Stays set until save runs on the client thread. Until then tick returns
                    // early, so the next day or night change can't run before this capture is
                    // written.
                    shooting = true;
                    Screenshot.takeScreenshot(minecraft.gameRenderer.mainRenderTarget(),
                            image -> minecraft.execute(() -> save(step.text(), image)));
                }
            }
        }
    }

    private void save(String name, NativeImage image) {
        // try-with-resources closes the image whether the write works or fails. shooting is
        // cleared after the catch, so a failed save still lets the queue go on.
        try (image) {
            final Path file = out.resolve(name + ".png");
            Files.createDirectories(file.getParent());
            image.writeToFile(file);
        } catch (final IOException e) {
            SGCraft.LOG.error("Couldn't save the scene {}", name, e);
        }
        shooting = false;
    }

    /**
     * One queued action. Only the fields its kind uses are set. COMMAND uses text, WAIT uses
     * ticks, RUN uses action, UNTIL uses until and ticks as its retry count, and SHOT uses text as
     * the file name.
     */
    private record Step(Kind kind, String text, int ticks,
                        @Nullable Consumer<MinecraftServer> action, @Nullable Predicate<MinecraftServer> until) {

        static Step run(Consumer<MinecraftServer> action) {
            return new Step(Kind.RUN, "", 0, action, null);
        }

        static Step until(Predicate<MinecraftServer> until) {
            return new Step(Kind.UNTIL, "", 0, null, until);
        }

        enum Kind {COMMAND, WAIT, RUN, UNTIL, SHOT}
    }
}
