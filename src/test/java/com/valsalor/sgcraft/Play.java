package com.valsalor.sgcraft;

import com.valsalor.sgcraft.api.gate.Stargate;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.client.ClientPlatform;
import com.valsalor.sgcraft.mod.gate.DialPhase;
import com.valsalor.sgcraft.mod.gate.SGStargate;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * What the test player does, by the game's own paths (the stand-in has no interaction code of its
 * own): clicks on blocks, items and entities, the client's payloads and screens, gates placed and
 * worked by command, and the world set up around them. Every test class shares the one player, so
 * a class that changes him puts him back with {@link #reset}.
 */
public final class Play {

    private Play() {
    }

    /** Moves the player to the middle of the block at {@code pos} by command. */
    public static void tp(final BlockPos pos) {
        // Half a block on x and z puts the player mid-block, so block 10 becomes 10.5; y stays on
        // the block's floor.
        TestGame.command("tp " + (pos.getX() + 0.5) + " " + pos.getY() + " " + (pos.getZ() + 0.5));
    }

    /** Turns the player to look along {@code yaw} (0 is south) and {@code pitch}. */
    public static void look(final float yaw, final float pitch) {
        // Body and head yaw are set together so they agree.
        TestGame.onServer(() -> {
            final ServerPlayer player = TestGame.player();
            player.setYRot(yaw);
            player.setYHeadRot(yaw);
            player.setXRot(pitch);
            return null;
        });
    }

    /** Puts {@code stack} in the player's main hand; an empty stack clears it. */
    public static void hold(final ItemStack stack) {
        TestGame.onServer(() -> {
            TestGame.player().setItemInHand(InteractionHand.MAIN_HAND, stack);
            return null;
        });
    }

    /** Holds the sneak key down or lets it go. */
    public static void sneak(final boolean down) {
        TestGame.onServer(() -> {
            TestGame.player().setShiftKeyDown(down);
            return null;
        });
    }

    /** Runs {@code action} with the player an ordinary player, no operator. */
    public static <T> T asPlayer(final Supplier<T> action) {
        // Permissions are lowered before the action and put back to OWNER in finally, so a
        // throwing action still leaves the operator reset expects.
        TestGame.onServer(() -> {
            TestGame.player().setPermissions(LevelBasedPermissionSet.ALL);
            return null;
        });
        try {
            return action.get();
        } finally {
            TestGame.onServer(() -> {
                TestGame.player().setPermissions(LevelBasedPermissionSet.OWNER);
                return null;
            });
        }
    }

    /**
     * Puts the player back as every test class finds him: no screen open, on his feet, not
     * sneaking, empty-handed, looking south and level, an operator with no gate selected.
     */
    public static void reset() {
        // Closing comes first, and its tick lets the server handle what the close sent before the
        // player is changed.
        closeScreen();
        // What closing left open, a parent screen or a question about unsaved changes, goes too.
        TestGame.onClient(() -> {
            // Set directly rather than closed again.
            Minecraft.getInstance().setScreen(null);
            return null;
        });
        TestGame.onServer(() -> {
            final ServerPlayer player = TestGame.player();
            player.stopRiding();
            player.setShiftKeyDown(false);
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            player.setPermissions(LevelBasedPermissionSet.OWNER);
            return null;
        });
        look(0.0F, 0.0F);
        TestGame.command("sgcraft deselect");
        // The dismount happens on the server; this waits until the client's copy is off its
        // vehicle too, so the next test starts on its feet.
        TestGame.awaitClient("the player on his feet", () -> Minecraft.getInstance().player.getVehicle() == null);
    }

    /** A right click on the top of the block at {@code pos}, as {@link #use(BlockPos, Direction)}. */
    public static List<String> use(final BlockPos pos) {
        return use(pos, Direction.UP);
    }

    /**
     * A right click on the {@code face} of the block at {@code pos} with what the main hand holds,
     * as the game handles it: the block with the item, then the block with an empty hand, then the
     * item on the block. Gives back what the player was told.
     */
    public static List<String> use(final BlockPos pos, final Direction face) {
        return TestGame.told(() -> TestGame.onServer(() -> {
            final ServerPlayer player = TestGame.player();
            final ServerLevel level = player.level();
            final ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
            // The hit point is the middle of the clicked face: for UP, the block's centre plus
            // half a block in y.
            final BlockHitResult hit = new BlockHitResult(
                    Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5), face, pos, false);
            final BlockState state = level.getBlockState(pos);
            // The item-on-block path goes first; only TryEmptyHandInteraction passes the click on
            // to the empty-hand path.
            InteractionResult result = state.useItemOn(stack, level, player, InteractionHand.MAIN_HAND, hit);
            if (result instanceof InteractionResult.TryEmptyHandInteraction) {
                result = state.useWithoutItem(level, player, hit);
            }
            // The item's own use runs only when the block took no action and there is an item to
            // use.
            if (!result.consumesAction() && !stack.isEmpty()) {
                stack.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
            }
            return null;
        }));
    }

    /**
     * The player clicks the top of the block at {@code pos} holding {@code stack}, then lets go of
     * it: a block item places its block there (or on top), facing the player; an entity's item sets
     * it down on top. Gives back the stack, used up or not.
     */
    public static ItemStack useWith(final ItemStack stack, final BlockPos pos) {
        hold(stack);
        use(pos);
        hold(ItemStack.EMPTY);
        return stack;
    }

    /** A right click into the air with what the main hand holds; gives back what the player was told. */
    public static List<String> useItem() {
        return TestGame.told(() -> TestGame.onServer(() -> {
            final ServerPlayer player = TestGame.player();
            // Only the item's own use: no block or entity is hit.
            return player.getItemInHand(InteractionHand.MAIN_HAND).use(player.level(), player, InteractionHand.MAIN_HAND);
        }));
    }

    /** A right click on {@code entity} with the main hand; gives back what the player was told. */
    public static List<String> useEntity(final Entity entity) {
        return TestGame.told(() -> TestGame.onServer(() -> entity.interact(TestGame.player(), InteractionHand.MAIN_HAND, entity.position())));
    }

    /**
     * The player breaks the block at {@code pos} as the game's break does: Fabric's break event
     * first, which may cancel it, then the block's own farewell, then the level removes it.
     * Gives back whether it went.
     */
    public static boolean breakBlock(final BlockPos pos) {
        return TestGame.onServer(() -> {
            final ServerPlayer player = TestGame.player();
            final ServerLevel level = player.level();
            final BlockState state = level.getBlockState(pos);
            // A listener returning false cancels the break; the block then stays and nothing else
            // runs.
            if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, level.getBlockEntity(pos))) {
                return false;
            }
            // The farewell comes before removal, while the block and its block entity are still
            // there.
            state.getBlock().playerWillDestroy(level, pos, state, player);
            return level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        });
    }

    /** Shift-clicks {@code stack}, put in an empty slot of the player's inventory first, into the open menu. */
    public static void shiftIn(final ItemStack stack) {
        TestGame.onServer(() -> {
            final ServerPlayer player = TestGame.player();
            final AbstractContainerMenu menu = player.containerMenu;
            for (int slot = 0; slot < menu.slots.size(); slot++) {
                // Only empty slots of the player's own inventory count, and the first one found in
                // menu order is used.
                if (menu.getSlot(slot).container == player.getInventory() && !menu.getSlot(slot).hasItem()) {
                    // A copy, so the caller's stack is left as it was.
                    menu.getSlot(slot).set(stack.copy());
                    // QUICK_MOVE with button 0 is a shift-click.
                    menu.clicked(slot, 0, ContainerInput.QUICK_MOVE, player);
                    return null;
                }
            }
            throw new AssertionError("the player's inventory is full");
        });
    }

    /**
     * Sends a payload from the client, as the mod's screens and keys do, and lets the server
     * handle it in its next tick; gives back what the player was told meanwhile.
     */
    public static List<String> send(final CustomPacketPayload payload) {
        return TestGame.told(() -> {
            TestGame.onClient(() -> {
                ClientPlatform.get().sendToServer(payload);
                return null;
            });
            // One tick for the server to handle the payload before the told messages are gathered.
            TestGame.ticks(1);
        });
    }

    /** Waits until the client's open screen is a {@code type}, and gives it back. */
    public static <S extends Screen> S screen(final Class<S> type) {
        TestGame.awaitClient("a " + type.getSimpleName(), () -> type.isInstance(Minecraft.getInstance().screen));
        return TestGame.onClient(() -> type.cast(Minecraft.getInstance().screen));
    }

    /**
     * The widget of {@code type} on the open screen, its lists' rows included, labelled
     * {@code label} (or "label: value"), or null; asked on the client's thread.
     */
    public static <W extends AbstractWidget> W widget(final Class<W> type, final String label) {
        final Screen screen = Minecraft.getInstance().screen;
        // A copy, as the loop below appends to it.
        final List<GuiEventListener> all = new ArrayList<>(screen == null ? List.of() : screen.children());
        // An index loop over a growing list: nested containers' children are appended and walked
        // in turn, so rows at any depth are found. An iterator would throw on the append.
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof final ContainerEventHandler container) {
                all.addAll(container.children());
            }
        }
        // An exact label, or the label with a value after ": "; "Radius" matches "Radius: 3" but
        // not "Radius x".
        return all.stream().filter(type::isInstance).map(type::cast)
                .filter(widget -> widget.getMessage().getString().equals(label) || widget.getMessage().getString().startsWith(label + ": "))
                .findFirst().orElse(null);
    }

    /**
     * Clicks the widget of the open screen labelled {@code label} where the player's mouse would,
     * once the screen shows it active (a label a screen draws only as it renders is still empty).
     */
    public static void click(final String label) {
        // The widget is checked for presence before its active flag is read.
        TestGame.awaitClient("an active " + label, () -> widget(AbstractWidget.class, label) != null && widget(AbstractWidget.class, label).active);
        TestGame.onClient(() -> {
            final AbstractWidget widget = widget(AbstractWidget.class, label);
            // Pressed at the widget's centre; x 10 with width 21 gives 20.5.
            final MouseButtonEvent press = new MouseButtonEvent(widget.getX() + widget.getWidth() / 2.0,
                    widget.getY() + widget.getHeight() / 2.0, new MouseButtonInfo(MouseButtonEvent.LEFT, 0));
            Minecraft.getInstance().screen.mouseClicked(press, false);
            // Release follows press at the same point, as a real click does.
            Minecraft.getInstance().screen.mouseReleased(press);
            return null;
        });
    }

    /** Closes whatever screen the client has open, as Escape does, and lets the server handle what closing it sent. */
    public static void closeScreen() {
        TestGame.onClient(() -> {
            if (Minecraft.getInstance().screen != null) {
                Minecraft.getInstance().screen.onClose();
            }
            return null;
        });
        // One tick for the server to handle whatever closing sent.
        TestGame.ticks(1);
    }

    /** Sets the block {@code id} at {@code pos} by command, as a builder does. */
    public static void setblock(final BlockPos pos, final String id) {
        TestGame.command("setblock " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " " + id);
    }

    /** The block at {@code pos} in the overworld. */
    public static BlockState block(final BlockPos pos) {
        return TestGame.onServer(() -> TestGame.server().overworld().getBlockState(pos));
    }

    /** The block entity at {@code pos} in the player's world. */
    @SuppressWarnings("unchecked")
    public static <T> T blockEntity(final BlockPos pos) {
        return TestGame.onServer(() -> (T) TestGame.player().level().getBlockEntity(pos));
    }

    /** Lays a stone floor under {@code from} to {@code to}, both included, one block below them. */
    public static void floor(final BlockPos from, final BlockPos to) {
        TestGame.onServer(() -> {
            final ServerLevel level = TestGame.player().level();
            // Both corners are moved down one block first, so the floor lies under the given area.
            for (final BlockPos at : BlockPos.betweenClosed(from.below(), to.below())) {
                level.setBlockAndUpdate(at, Blocks.STONE.defaultBlockState());
            }
            return null;
        });
    }

    /** A villager (no AI here, so it stays where it is put) standing at {@code at}. */
    public static Villager villager(final Vec3 at) {
        return TestGame.onServer(() -> {
            final ServerLevel level = TestGame.server().overworld();
            // Spawned in the overworld, whatever world the player is in.
            final Villager villager = EntityTypes.VILLAGER.create(level, EntitySpawnReason.COMMAND);
            villager.snapTo(at, 0.0F, 0.0F);
            level.addFreshEntity(villager);
            return villager;
        });
    }

    /** As {@link #gate(int, int, String)}, a seven-chevron gate. */
    public static SGStargate gate(final int x, final int z) {
        // Empty arguments; gate strips the trailing space they leave.
        return gate(x, z, "");
    }

    /**
     * Places a Milky Way gate with {@code arguments} (chevrons, radius, orientation) by command from
     * (x, 64, z), as {@link TestGame#placeGate} does: it faces north with its base at (x, 64, z + 3).
     * Leaves the player beside it, out of the way of its kawoosh. Gates further apart than a cell
     * (128 blocks) have addresses of their own.
     */
    public static SGStargate gate(final int x, final int z, final String arguments) {
        TestGame.placeGate(x, z, ("sgcraft:milky_way " + arguments).strip());
        // Four and a half blocks east of x and level with the base at z + 3.5.
        TestGame.command("tp " + (x + 4) + ".5 64 " + (z + 3) + ".5");
        return gateAt(new BlockPos(x, 64, z + 3));
    }

    /** The gate whose base is at {@code base} in the overworld, or null if the server knows none there. */
    public static SGStargate gateAt(final BlockPos base) {
        // Looked up by its base in the overworld only.
        return TestGame.onServer(() -> SGServer.require().stargates().gate(GlobalPos.of(Level.OVERWORLD, base)).orElse(null));
    }

    /** Runs a gate verb ("address", "info", "property ...", "dial ...") on the gate by command; what the player was told. */
    public static List<String> verb(final Stargate gate, final String verb) {
        final BlockPos pos = gate.position().pos();
        return TestGame.command("sgcraft gate " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " " + verb);
    }

    /** The gate's address from this world, as the player is shown it. */
    public static String address(final Stargate gate) {
        // "  From this world: <address> <glyphs> <dial link>"
        return verb(gate, "address").get(1).split(": ")[1].split(" ")[0];
    }

    /** Sets the mod's gate property {@code property} to a JSON value, e.g. "requires_power", "false". */
    public static void set(final Stargate gate, final String property, final String json) {
        verb(gate, "property sgcraft:" + property + " set " + json);
    }

    /**
     * Dials {@code address} at once from the gate, standing behind it out of the opening wormhole's
     * way; gives back what the player was told.
     */
    public static List<String> dial(final SGStargate gate, final String address) {
        // Three blocks behind the base, in the frame's own terms.
        tp(gate.frame().block(0, 0, -3));
        return verb(gate, "dial " + address + " --quick");
    }

    /** Ticks until the gate's wormhole is open and past its kawoosh (up to 300 ticks); whether it came. */
    public static boolean awaitOpen(final SGStargate gate) {
        return TestGame.tickUntil(300, () -> gate.view().phase() == DialPhase.CONNECTED);
    }

    /** Hangs the gate up, if it is in a wormhole, and ticks until it and its partner are idle. */
    public static void disconnect(final SGStargate gate) {
        verb(gate, "disconnect");
        TestGame.tickUntil(200, () -> gate.liveConnection().isEmpty() && gate.view().phase() == DialPhase.IDLE);
    }
}
