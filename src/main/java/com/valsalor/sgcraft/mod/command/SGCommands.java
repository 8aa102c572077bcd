/*
 * Builds the server's /sgcraft command tree and runs its core gate verbs: showing a gate's
 * addresses and state, selecting and deselecting, dialing, disconnecting, listing, and changing
 * chevrons or type. Each verb first resolves a Stargate through a GateFinder. That is either the
 * caller's stored selection, with the looked-at gate as fallback, or the gate registered at a
 * typed position under /sgcraft gate, so one subtree builder serves both roots. Selections live in
 * SGServer, keyed by the caller's entity UUID, with one shared key for sources that have no
 * entity. Replies are translatable components with fallback text, and addresses and positions are
 * rendered as clickable links that copy, dial, select or suggest a teleport.
 */
package com.valsalor.sgcraft.mod.command;

import com.valsalor.sgcraft.api.ActionResult;
import com.valsalor.sgcraft.api.Cause;
import com.valsalor.sgcraft.api.SGCraftApi;
import com.valsalor.sgcraft.api.SGCraftRegistries;
import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.address.Addressing;
import com.valsalor.sgcraft.api.address.WorldGroup;
import com.valsalor.sgcraft.api.gate.DialMode;
import com.valsalor.sgcraft.api.gate.DialResult;
import com.valsalor.sgcraft.api.gate.GateType;
import com.valsalor.sgcraft.api.gate.Stargate;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.access.SGPermissions;
import com.valsalor.sgcraft.mod.gate.DialStyle;
import com.valsalor.sgcraft.mod.gate.GateTargeting;
import com.valsalor.sgcraft.mod.gate.GlyphText;
import com.valsalor.sgcraft.mod.gate.SGStargates;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.commands.arguments.coordinates.Coordinates;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side {@code /sgcraft} commands.
 *
 * <p>Verbs act on the player's selected gate, falling back to the gate the
 * player looks at; {@code /sgcraft gate <x y z> ...} aims them at the gate
 * at a given position instead.</p>
 */
public final class SGCommands {

    /**
     * Holds only static command logic, so it is never instantiated.
     */
    private SGCommands() {
    }

    /** Length of the look raycast, in blocks. */
    private static final int LOOK_BLOCKS = 64;
    /** Step of the look raycast. */
    private static final double LOOK_STEP = 0.25;

    /**
     * Each exception type is built once when the class loads; create() makes a fresh exception for
     * each failed command, and Brigadier shows its message to the source.
     */
    private static final SimpleCommandExceptionType NOTHING_SELECTED = new SimpleCommandExceptionType(
        text("nothing_selected", "You have no gate selected. Look at one and use /sgcraft select"));
    private static final SimpleCommandExceptionType NO_GATE_THERE = new SimpleCommandExceptionType(
        text("no_gate_there", "There is no gate there"));
    private static final SimpleCommandExceptionType NOT_AN_ADDRESS = new SimpleCommandExceptionType(
        text("not_an_address", "That isn't an address. Use letters, digits and @, such as AB12-CDE"));
    private static final SimpleCommandExceptionType LOOK_OR_POSITION = new SimpleCommandExceptionType(
        text("look_or_position", "Look at a gate to select it, or give a position"));
    /**
     * The raycast length is formatted into the message here, once, so the text always matches
     * LOOK_BLOCKS.
     */
    private static final SimpleCommandExceptionType NOT_LOOKING = new SimpleCommandExceptionType(text("not_looking", "You aren't looking at a gate within %s blocks", LOOK_BLOCKS));
    /**
     * Unlike the others, this type takes its argument at throw time, because the cell width
     * depends on the world's addressing partition.
     */
    private static final DynamicCommandExceptionType NO_GATE_IN_CELL = new DynamicCommandExceptionType(
        cell -> text("no_gate_in_cell", "There is no gate in the address cell that holds that position. Cells are %s chunks across", cell));
    private static final SimpleCommandExceptionType SELECTION_GONE = new SimpleCommandExceptionType(
        text("selection_gone", "Your selected gate is gone, so it's no longer selected"));
    private static final SimpleCommandExceptionType UNKNOWN_TYPE = new SimpleCommandExceptionType(
        text("unknown_type", "There is no gate type by that name"));

    /**
     * Builds the whole tree and registers it once. Brigadier's then() builds a child node
     * immediately, so a builder must be complete before it is attached. That is why the gate
     * subtree gets its extra verbs before it is hung under the gate literal, and why root is
     * registered only after everything is added.
     */
    public static void register(final CommandDispatcher<CommandSourceStack> dispatcher) {
        final LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("sgcraft");

        // Here address, info and select default to the looked-at gate and use the selection only
        // with --selected. Dial, disconnect, chevrons and type use chosen, which prefers the
        // selection.
        root.then(Commands.literal("address")
                .executes(c -> address(c.getSource(), lookedAt(c.getSource())))
            .then(Commands.literal("--selected")
                .executes(c -> address(c.getSource(), selected(c.getSource())))))
            .then(Commands.literal("info")
                .executes(c -> info(c.getSource(), lookedAt(c.getSource())))
            .then(Commands.literal("--selected")
                .executes(c -> info(c.getSource(), selected(c.getSource())))))
            .then(Commands.literal("selected").executes(c -> info(c.getSource(), selected(c.getSource()))))
            .then(dial(SGCommands::chosen))
            .then(Commands.literal("disconnect")
                .executes(c -> disconnect(c.getSource(), chosen(c))))
            .then(Commands.literal("select")
                .executes(c -> select(c.getSource(), lookedAt(c.getSource())))
                // Any position in the gate's address cell selects it.
                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                    .requires(SGPermissions.commandCheck("select.pos"))
                    .executes(c -> select(c.getSource(), inCell(c)))
                    // With a world, the gate registered at exactly that position in that world.
                    .then(Commands.argument("world", DimensionArgument.dimension())
                        .executes(c -> select(c.getSource(), SGCraftApi.get().stargates()
                            .at(GlobalPos.of(DimensionArgument.getDimension(c, "world").dimension(), BlockPosArgument.getBlockPos(c, "pos")))
                            .orElseThrow(NO_GATE_THERE::create))))))
            .then(Commands.literal("deselect")
                .executes(c -> deselect(c.getSource())))
            .then(Commands.literal("list")
                .requires(SGPermissions.commandCheck("list"))
                .executes(c -> list(c.getSource(), c.getSource().getLevel().dimension()))
                .then(Commands.argument("world", DimensionArgument.dimension())
                    .executes(c -> list(c.getSource(), DimensionArgument.getDimension(c, "world").dimension()))))
            .then(Commands.literal("chevrons")
                .requires(SGPermissions.commandCheck("chevrons"))
                .then(chevrons(SGCommands::chosen)))
            .then(Commands.literal("type")
                .requires(SGPermissions.commandCheck("type"))
                .then(type(SGCommands::chosen)))
            .then(SGGateCommands.place())
            .then(SGGateCommands.book())
            .then(SGWorldgenCommands.worldgen())
            .then(SGPowerCommands.power())
            .then(SGRingCommands.rings())
            .then(SGViewCommands.view())
            .then(SGCostCommands.costs())
            .then(SGSettingsCommands.settings())
            .then(SGSettingsCommands.gateDefaults())
            .then(SGConfigCommands.config())
            .then(SGOptionCommands.chunkLoadingRange())
            .then(SGOptionCommands.eventHorizonLight())
            .then(SGOptionCommands.logEvents())
            .then(SGOreCommands.ore())
            .then(SGDefaultAddressCommands.defaultAddresses())
            .then(SGAddressCommands.addresses())
            .then(SGMalpCommands.malp())
            .then(SGMalpCommands.battery())
            .then(SGJumperCommands.jumper())
            .then(SGShieldCommands.shields())
            .then(SGExplorerCommands.explorer())
            .then(SGZpmCommands.zpm())
            .then(SGComputerCommands.computers());

        // gate <pos> ...: the same verbs, aimed at a gate by position.
        // The console's way of administering a gate far away.
        final RequiredArgumentBuilder<CommandSourceStack, Coordinates> gate = Commands.argument("pos", BlockPosArgument.blockPos())
            .then(Commands.literal("address").executes(c -> address(c.getSource(), at(c))))
            .then(Commands.literal("info").executes(c -> info(c.getSource(), at(c))))
            .then(dial(SGCommands::at))
            .then(Commands.literal("disconnect").executes(c -> disconnect(c.getSource(), at(c))))
            .then(Commands.literal("chevrons").then(chevrons(SGCommands::at)))
            .then(Commands.literal("type").then(type(SGCommands::at)));
        // Adds the SGGateCommands verbs to both roots, each with its matching finder; for gate
        // this must happen before gate is attached below, since attaching takes a built snapshot.
        SGGateCommands.gateCommands(root, SGCommands::chosen);
        SGGateCommands.gateCommands(gate, SGCommands::at);
        // The permission check sits on the gate literal, so no verb under /sgcraft gate <pos> is
        // reachable unless it passes.
        root.then(Commands.literal("gate")
            .requires(SGPermissions.commandCheck("gate"))
            .then(gate));

        // Registering last means the tree handed to the dispatcher already holds every verb added
        // above.
        dispatcher.register(root);
    }

    /**
     * Both ways of addressing a gate: the chosen one, and the one at
     * given coordinates.
     */
    @FunctionalInterface
    interface GateFinder {
        /**
         * Throws a CommandSyntaxException when no gate can be resolved, which Brigadier reports as
         * the command's failure.
         */
        Stargate find(final CommandContext<CommandSourceStack> c) throws CommandSyntaxException;
    }

    /**
     * An address as typed, and whether a trailing {@code --quick} (or
     * {@code -q}) asks for a quick dial.
     */
    private record DialText(String address, boolean quick) {
    }

    /**
     * Splits a trailing quick flag off the greedy address text. For example, "AB12-CDE --quick"
     * gives address "AB12-CDE" with quick set, while "AB12-CDE" alone gives quick unset.
     */
    private static DialText quick(final String text) {
        final String trimmed = text.strip();
        // The long form is tried first. A flag counts only as the whole text or after a space, so
        // in "AB12-CDE--quick" no flag is found and the whole text stays the address.
        for (final String flag : new String[] {QUICK_FLAG, QUICK_SHORT}) {
            if (trimmed.endsWith(" " + flag) || trimmed.equals(flag)) {
                // Worked through: "AB12-CDE --quick" is 16 characters; removing the flag's 7
                // leaves "AB12-CDE " and strip drops the space. A bare "--quick" leaves an empty
                // address for Address.parse to reject or accept.
                return new DialText(trimmed.substring(0, trimmed.length() - flag.length()).strip(), true);
            }
        }
        // With no flag, the trimmed text is passed on whole for Address.parse to judge.
        return new DialText(trimmed, false);
    }

    /** The quick-dial flag, suggested after a typed address. */
    private static final String QUICK_FLAG = "--quick";
    /** The quick-dial flag's short form. */
    private static final String QUICK_SHORT = "-q";

    /**
     * A greedy string takes the rest of the line, so the address may contain spaces and the flag
     * has to be split off by hand rather than parsed as its own argument.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> dial(final GateFinder finder) {
        return Commands.literal("dial")
            .then(Commands.argument("address", StringArgumentType.greedyString())
                .suggests((c, suggestions) -> {
                    // The text typed so far for this greedy argument, from its start to the
                    // cursor.
                    final String typed = suggestions.getRemaining();
                    // Only after an address has been typed, and only while no flag is there.
                    if (!typed.isBlank() && !quick(typed).quick()) {
                        // Stripped first, so the flag follows the address after a single space.
                        suggestions.suggest(typed.stripTrailing() + " " + QUICK_FLAG);
                    }
                    // A future is returned even when nothing was suggested, so completion simply
                    // offers nothing.
                    return suggestions.buildFuture();
                })
                .executes(c -> {
                    // The finder runs only at execution, so a missing gate fails the command
                    // rather than the parse.
                    final DialText text = quick(StringArgumentType.getString(c, "address"));
                    return dial(c.getSource(), finder.find(c), text.address(),
                        text.quick() ? DialMode.QUICK : DialMode.STANDARD);
                }));
    }

    private static ArgumentBuilder<CommandSourceStack, ?> chevrons(final GateFinder finder) {
        // Brigadier rejects counts outside 1 to MAX_CHEVRONS before executing, so setChevrons only
        // ever receives values in that range.
        return Commands.argument("count", IntegerArgumentType.integer(1, SGStargates.MAX_CHEVRONS))
            .executes(c -> setChevrons(c.getSource(), finder.find(c), IntegerArgumentType.getInteger(c, "count")));
    }

    private static ArgumentBuilder<CommandSourceStack, ?> type(final GateFinder finder) {
        // Suggestions read the live registry on every request, so every registered type id is
        // offered.
        return Commands.argument("type", IdentifierArgument.id())
            .suggests((c, suggestions) -> SharedSuggestionProvider.suggestResource(gateTypes(c.getSource()).keySet(), suggestions))
            .executes(c -> setType(c.getSource(), finder.find(c), IdentifierArgument.getId(c, "type")));
    }

    // ---- gate resolution --------------------------------------------------

    /**
     * The gate the selection names if there is one, the gate you look
     * at otherwise: the default every gate-less command acts on.
     */
    static Stargate chosen(final CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        final CommandSourceStack source = c.getSource();
        // The selection is checked only for emptiness. When one exists, selected() reads it again
        // and handles a stale entry, so a vanished selected gate fails with SELECTION_GONE instead
        // of falling back to the look.
        return SGServer.require().selection(caller(source)).isEmpty() ? lookedAt(source) : selected(source);
    }

    /** The selected gate, answering for a vanished one by deselecting it. */
    private static Stargate selected(final CommandSourceStack source) throws CommandSyntaxException {
        final Optional<GlobalPos> selected = SGServer.require().selection(caller(source));
        if (selected.isEmpty()) {
            // An empty selection is an error here; only chosen turns it into a fallback to the
            // looked-at gate.
            throw NOTHING_SELECTED.create();
        }
        final Optional<Stargate> gate = SGCraftApi.get().stargates().at(selected.get());
        if (gate.isEmpty()) {
            // The stale selection is cleared before failing, so the caller's next command falls
            // back to the gate they look at.
            SGServer.require().deselect(caller(source));
            throw SELECTION_GONE.create();
        }
        return gate.get();
    }

    private static int select(final CommandSourceStack source, final Stargate gate) {
        // Only the gate's global position is stored, so later commands look the gate up afresh and
        // notice when it has gone.
        SGServer.require().select(caller(source), gate.position());
        source.sendSuccess(() -> text("select.done", "Selected the %s gate at %s. Commands use it from anywhere until you %s",
            gate.type().value().name(), position(gate), deselectLink()), false);
        return 1;
    }

    private static int deselect(final CommandSourceStack source) {
        // An empty Optional from deselect means nothing was selected, and returning 0 marks the
        // command as failed.
        if (SGServer.require().deselect(caller(source)).isEmpty()) {
            source.sendFailure(text("deselect.none", "You have no gate selected"));
            return 0;
        }
        source.sendSuccess(() -> text("deselect.done", "Deselected the gate. Commands use the gate you look at again"), false);
        return 1;
    }

    /** Whose selection a command uses: the entity's own, or the console's. */
    private static UUID caller(final CommandSourceStack source) {
        // Every source without an entity, such as the server console, shares the single CONSOLE
        // selection.
        return source.getEntity() != null ? source.getEntity().getUUID() : SGServer.CONSOLE;
    }

    /** A clickable {@code /sgcraft deselect}. */
    private static Component deselectLink() {
        return text("deselect_link", "/sgcraft deselect")
            .withStyle(s -> s.withColor(ChatFormatting.GOLD)
                .withClickEvent(new ClickEvent.RunCommand("/sgcraft deselect")));
    }

    /** A link that selects the given gate when clicked. */
    private static Component selectLink(final Stargate gate) {
        final BlockPos pos = gate.position().pos();
        // Builds the form of select that takes a world, so clicking picks the gate at exactly that
        // position rather than the first gate in the cell. For example, a gate at 10 64 -5 in the
        // overworld gives "/sgcraft select 10 64 -5 minecraft:overworld".
        final String command = "/sgcraft select " + pos.getX() + " " + pos.getY() + " " + pos.getZ()
            + " " + gate.position().dimension().identifier();
        return text("select_link", "[Select]")
            .withStyle(s -> s.withColor(ChatFormatting.GOLD)
                .withClickEvent(new ClickEvent.RunCommand(command))
                .withHoverEvent(new HoverEvent.ShowText(
                    text("hover.select", "Click to select this gate, so commands use it from anywhere"))));
    }

    /**
     * The Stargate the player is looking at: the first gate met by
     * stepping along the look vector, up to just past the first block
     * in the way. No aim, no gate.
     */
    private static Stargate lookedAt(final CommandSourceStack source) throws CommandSyntaxException {
        // A source with no entity has no eyes to look from, so it has to name a position instead.
        final Entity entity = source.getEntity();
        if (entity == null) {
            throw LOOK_OR_POSITION.create();
        }
        final Level level = source.getLevel();
        final Vec3 eye = entity.getEyePosition();
        // The view vector has unit length, so scaling it by a distance moves that many blocks
        // along the aim.
        final Vec3 look = entity.getViewVector(1.0F);
        final Vec3 far = eye.add(look.scale(LOOK_BLOCKS));
        // Only collision shapes stop the ray and fluids are ignored, so the look passes through
        // water and lava.
        final HitResult block = level.clip(new ClipContext(eye, far, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        // The reach is the hit block's distance plus a step, or the full
        // length when nothing is hit.
        final double reach = block.getType() == HitResult.Type.MISS
            ? LOOK_BLOCKS
            : block.getLocation().distanceTo(eye) + LOOK_STEP;
        // Only gates in the looker's own world are candidates.
        final Collection<Stargate> gates = SGCraftApi.get().stargates().in(level.dimension());
        // Samples are 0.25 blocks apart. If a block is hit at 10.3 blocks, the reach is 10.55 and
        // the samples run 0, 0.25 … 10.5, which is 43 points. On a miss they run 0 to 64, which is
        // 257 points.
        for (double d = 0; d <= reach; d += LOOK_STEP) {
            final Vec3 sample = eye.add(look.scale(d));
            // Every gate is tested at each sample before the ray moves on, so the gate nearest
            // along the ray wins. Gates covering the same sample are taken in collection order.
            for (final Stargate gate : gates) {
                if (covers(gate, sample)) {
                    return gate;
                }
            }
        }
        throw NOT_LOOKING.create();
    }

    /** Whether the point lies on the gate, by {@link GateTargeting}'s rule. */
    private static boolean covers(final Stargate gate, final Vec3 point) {
        return GateTargeting.covers(gate, point);
    }

    /**
     * The first gate in the address cell that holds the given position's
     * chunk; height doesn't count.
     */
    private static Stargate inCell(final CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        final ResourceKey<Level> world = c.getSource().getLevel().dimension();
        // ChunkPos.containing uses only x and z, which is why the height of the typed position
        // doesn't matter.
        final ChunkPos chunk = ChunkPos.containing(BlockPosArgument.getBlockPos(c, "pos"));
        final int cell = SGCraftApi.get().addressing().partition(world).cellChunks();
        // floorDiv keeps negative chunks in the right cell. With 4-chunk cells, chunk -1 gives -1,
        // the cell of chunks -4 to -1. Plain division would give 0 and merge it with chunks 0 to
        // 3.
        final int cx = Math.floorDiv(chunk.x(), cell);
        final int cz = Math.floorDiv(chunk.z(), cell);
        // The first gate in iteration order whose chunk falls in the same cell is taken, even if
        // the cell holds more than one.
        for (final Stargate gate : SGCraftApi.get().stargates().in(world)) {
            final ChunkPos at = ChunkPos.containing(gate.position().pos());
            if (Math.floorDiv(at.x(), cell) == cx && Math.floorDiv(at.z(), cell) == cz) {
                return gate;
            }
        }
        // The cell width goes into the message so the player can see how far a typed position may
        // be from the gate.
        throw NO_GATE_IN_CELL.create(cell);
    }

    /** The Stargate registered at the given command position, exactly. */
    static Stargate at(final CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        final BlockPos pos = BlockPosArgument.getBlockPos(c, "pos");
        // The lookup uses the world the command runs in and the exact block, so a position one
        // block off from the registered one finds nothing.
        return SGCraftApi.get().stargates()
            .at(GlobalPos.of(c.getSource().getLevel().dimension(), pos))
            .orElseThrow(NO_GATE_THERE::create);
    }

    // ---- behaviour ----------------------------------------------------------

    private static int address(final CommandSourceStack source, final Stargate gate) {
        final Addressing addressing = SGCraftApi.get().addressing();
        final ResourceKey<Level> world = gate.position().dimension();
        // The header is always sent; each of the three address lines below appears only if that
        // address exists.
        source.sendSuccess(() -> text("address.gate", "%s gate at %s", gate.type().value().name(), position(gate)), false);
        // One line each: from this world, from the rest of its group, and from other groups.
        addressing.addressOf(gate.position(), world).ifPresent(address ->
            source.sendSuccess(() -> text("address.same_world",
                "  From this world: %s %s", copyable(address, gate), dialLink(address)), false));
        // The group's other worlds are tried in order, and the first that yields an address is
        // shown, so a single line stands for the whole group.
        final WorldGroup group = addressing.groupOf(world);
        // With only one group there are no other groups to tell apart, so the line leaves out the
        // group's name.
        final boolean grouped = addressing.groups().size() > 1;
        group.worlds().stream()
            .filter(other -> !other.equals(world))
            .map(other -> addressing.addressOf(gate.position(), other))
            .flatMap(Optional::stream)
            .findFirst()
            .ifPresent(address -> source.sendSuccess(() -> grouped
                ? text("address.group_world", "  From other worlds of group %s: %s %s", group.name(), copyable(address, gate), dialLink(address))
                : text("address.other_world", "  From other worlds: %s %s", copyable(address, gate), dialLink(address)), false));
        // In the same way, one line stands for every other group: the first world, across all
        // other groups, that has an address for the gate.
        addressing.groups().stream()
            .filter(other -> !other.equals(group))
            .flatMap(other -> other.worlds().stream())
            .map(other -> addressing.addressOf(gate.position(), other))
            .flatMap(Optional::stream)
            .findFirst()
            .ifPresent(address -> source.sendSuccess(() ->
                text("address.other_group", "  From other groups: %s %s", copyable(address, gate), dialLink(address)), false));
        // Returns 1 even when no address line could be shown, because the gate itself was found.
        return 1;
    }

    private static int info(final CommandSourceStack source, final Stargate gate) {
        // The gate counts as selected only when the caller's selection holds exactly its position.
        final boolean selected = SGServer.require().selection(caller(source))
            .filter(gate.position()::equals)
            .isPresent();
        source.sendSuccess(() -> text(selected ? "info.selected_gate" : "info.gate",
            selected ? "%s gate at %s (selected)" : "%s gate at %s", gate.type().value().name(), position(gate)), false);
        // The state's enum name is lowercased with Locale.ROOT, so the output doesn't change with
        // the server's default locale.
        source.sendSuccess(() -> text("info.state", "  %s, %s chevrons", gate.state().name().toLowerCase(Locale.ROOT), gate.chevrons()), false);
        // The owner's UUID is turned into a name through the server's name cache; when the cache
        // has no entry, the raw UUID is printed.
        gate.owner().ifPresent(owner -> source.sendSuccess(() -> text("info.owner", "  Belongs to %s",
            source.getServer().services().nameToIdCache().get(owner).map(NameAndId::name).orElse(owner.toString())), false));
        gate.connection().ifPresent(c -> {
            // The connection is expected to include this gate; if other() were empty, orElseThrow
            // would throw NoSuchElementException out of the command.
            final Stargate other = c.other(gate).orElseThrow();
            final boolean dialer = c.dialer().equals(gate);
            // Both texts get the same two arguments, address then position. The dialed-by text
            // uses %2$s and %1$s to print the position first, for example "Dialed by the gate at
            // 10, 64, -5, with <address>".
            source.sendSuccess(() -> text(dialer ? "info.dialed" : "info.dialed_by",
                dialer ? "  Dialed %s, the gate at %s" : "  Dialed by the gate at %2$s, with %1$s",
                copyable(c.address(), gate), position(other)), false);
        });
        return 1;
    }

    private static int dial(final CommandSourceStack source, final Stargate gate, final String text, final DialMode mode)
        throws CommandSyntaxException {
        // Parsing comes before any output or dialing, so text that isn't an address fails at once
        // with NOT_AN_ADDRESS.
        final Address address = Address.parse(text).orElseThrow(NOT_AN_ADDRESS::create);
        final Cause cause = cause(source);
        source.sendSuccess(() -> text("dial.start", "Dialing %s from the gate at %s", copyable(address, gate), position(gate)), false);
        // dial returns a future, and the outcome is reported when it completes, which may be after
        // this method has returned.
        gate.dial(address, mode, cause).whenComplete((result, failure) -> {
            if (failure != null) {
                // failure is the throwable that ended the future, and its toString goes into the
                // message.
                source.sendFailure(text("dial.error", "Dialing failed: %s", String.valueOf(failure)));
            } else if (result == DialResult.CONNECTED) {
                source.sendSuccess(() -> text("dial.connected", "The wormhole to %s is open", copyable(address, gate)), false);
            } else {
                source.sendFailure(dialFailure(result));
            }
        });
        // Returns 1 as soon as the dial starts, whatever its outcome, since the result isn't known
        // yet.
        return 1;
    }

    private static int disconnect(final CommandSourceStack source, final Stargate gate) {
        // Only DONE counts as success; any other result is reported as the gate having no
        // connection.
        final ActionResult result = gate.disconnect(cause(source));
        if (result == ActionResult.DONE) {
            source.sendSuccess(() -> text("disconnect.done", "The gate at %s is shutting down", position(gate)), false);
            return 1;
        }
        source.sendFailure(text("disconnect.idle", "The gate at %s has no connection", position(gate)));
        return 0;
    }

    /** The gates of a world, sorted by position, one clickable line each. */
    private static int list(final CommandSourceStack source, final ResourceKey<Level> world) {
        final Collection<Stargate> all = SGCraftApi.get().stargates().in(world);
        // The header is sent even for a world with no gates.
        source.sendSuccess(() -> text("list.header", "%s gates in %s", all.size(), world.identifier().toString()), false);
        // Sorting by BlockPos's natural order keeps the listing in the same order from one run to
        // the next.
        all.stream().sorted(Comparator.comparing(g -> g.position().pos())).forEach(gate -> {
            final MutableComponent line = text("list.gate", "  %s at %s", gate.type().value().name(), position(gate));
            // Addresses are computed as seen from the listed world; a gate without one there still
            // gets its line and select link.
            SGCraftApi.get().addressing().addressOf(gate.position(), world)
                .ifPresent(address -> line.append(" ").append(copyable(address, gate)));
            line.append(" ").append(selectLink(gate));
            source.sendSuccess(() -> line, false);
        });
        // The gate count is the command's result, so a world with no gates returns 0.
        return all.size();
    }

    private static int setChevrons(final CommandSourceStack source, final Stargate gate, final int chevrons) {
        // The success message is built before the change is attempted, but it is sent only if
        // report sees DONE.
        return report(source, gate.setChevrons(chevrons, cause(source)),
            text("chevrons.done", "The gate at %s has %s chevrons", position(gate), chevrons));
    }

    private static int setType(final CommandSourceStack source, final Stargate gate, final Identifier id) throws CommandSyntaxException {
        // gateTypes gives null for an unknown id, and ofNullable turns that into UNKNOWN_TYPE.
        final Holder<GateType> type = Optional.ofNullable(gateTypes(source).get(id)).orElseThrow(UNKNOWN_TYPE::create);
        // A type that can't be built at the gate's size is refused here.
        if (!type.value().supports(gate.size())) {
            source.sendFailure(text("place.unsupported", "%s gates can't be built at that size", type.value().name()));
            return 0;
        }
        return report(source, gate.setType(type, cause(source)),
            text("type.done", "The gate at %s is now a %s gate", position(gate), type.value().name()));
    }

    /** The registered gate types, by registry id. */
    private static Map<Identifier, Holder<GateType>> gateTypes(final CommandSourceStack source) {
        // lookupOrThrow throws if the server's registries hold no gate type registry.
        final Registry<GateType> types = source.getServer().registryAccess().lookupOrThrow(SGCraftRegistries.GATE_TYPE);
        // A LinkedHashMap keeps the registry's listing order, so suggestions follow it; the map is
        // rebuilt on every call.
        final Map<Identifier, Holder<GateType>> out = new LinkedHashMap<>();
        types.listElements().forEach(holder -> out.put(holder.key().identifier(), holder));
        return out;
    }

    /** Shared result reporting for the mutating verbs. */
    static int report(final CommandSourceStack source, final ActionResult result, final Component success) {
        // Maps an ActionResult to feedback and a Brigadier result of 1 or 0. Success is sent with
        // the broadcast flag, so operators and the log see it too; failures go only to the source.
        switch (result) {
            case DONE:
                source.sendSuccess(() -> success, true);
                return 1;
            case NO_CHANGE:
                source.sendFailure(text("result.no_change", "Nothing changed"));
                return 0;
            case DENIED:
                source.sendFailure(text("result.denied", "You aren't allowed to do that"));
                return 0;
            case CANCELED:
                source.sendFailure(text("result.canceled", "Something stopped it"));
                return 0;
            // Every result not named above ends here, with the idle-gate hint.
            default:
                source.sendFailure(text("result.not_possible", "That isn't possible now. A gate must be idle to change it"));
                return 0;
        }
    }

    private static Component dialFailure(final DialResult result) {
        // CONNECTED is handled by the caller; any result not listed falls to the default, which
        // shows the raw enum name.
        return switch (result) {
            case INVALID_ADDRESS -> text("dial.invalid_address", "No address has that many symbols. Addresses have 7, 8 or 9");
            case NO_GATE -> text("dial.no_gate", "There is no gate at that address");
            case SAME_GATE -> text("dial.same_gate", "That is this gate's own address");
            case BUSY -> text("dial.busy", "This gate is busy");
            case TARGET_BUSY -> text("dial.target_busy", "The gate at that address is busy");
            case INCOMPATIBLE -> text("dial.incompatible", "This gate can't connect to that type of gate");
            case NOT_ENOUGH_CHEVRONS -> text("dial.not_enough_chevrons", "This gate doesn't have enough chevrons for that address");
            case NOT_ENOUGH_ENERGY -> text("dial.not_enough_energy", "This gate doesn't have the energy");
            case DENIED -> text("dial.denied", "You aren't allowed to dial that");
            case CANCELED -> text("dial.canceled", "Something stopped the dial");
            case INTERRUPTED -> text("dial.interrupted", "The dial was interrupted");
            case GATE_GONE -> text("dial.gate_gone", "A gate was broken while dialing");
            case UNREACHABLE -> text("dial.unreachable", "No address reaches that gate from here");
            default -> text("dial.failed", "The dial failed: %s", result.name());
        };
    }

    static Cause cause(final CommandSourceStack source) {
        // With no entity, the server alone is recorded as the cause.
        return source.getEntity() != null ? Cause.of(source.getEntity(), source.getServer()) : Cause.of(source.getServer());
    }

    /**
     * The gate's position, which when clicked suggests a teleport to one
     * block above it and three blocks south.
     */
    static Component position(final Stargate gate) {
        // The click suggests the /tp rather than running it, so the player sees it and may edit
        // it. For a gate at 10 64 -5 it suggests "/tp @s 10 65 -2".
        final BlockPos pos = gate.position().pos();
        final String text = pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
        return Component.literal(text)
            .withStyle(style -> style.withColor(ChatFormatting.GREEN)
                .withClickEvent(new ClickEvent.SuggestCommand("/tp @s " + pos.getX() + " " + (pos.getY() + 1) + " " + (pos.getZ() + 3)))
                .withHoverEvent(new HoverEvent.ShowText(text("hover.teleport", "Click to teleport in front of it"))));
    }

    /** An address you can copy to the clipboard by clicking it. */
    private static Component copyable(final Address address) {
        // The clipboard receives exactly address.toString(), the same text that is shown.
        final String text = address.toString();
        return Component.literal(text)
            .withStyle(style -> style.withColor(ChatFormatting.AQUA)
                .withClickEvent(new ClickEvent.CopyToClipboard(text))
                .withHoverEvent(new HoverEvent.ShowText(text("hover.copy", "Click to copy"))));
    }

    /**
     * A copyable address followed by its Milky Way and Pegasus glyphs,
     * and its Universe glyphs when the dialling gate is a Universe one.
     */
    private static Component copyable(final Address address, final Stargate dialler) {
        // Milky Way and Pegasus glyphs are always appended, after the plain text and separated by
        // two spaces.
        final MutableComponent line = Component.empty()
            .append(copyable(address)).append(" ")
            .append(glyphs(address, DialStyle.MILKY_WAY))
            .append("  ").append(glyphs(address, DialStyle.PEGASUS));
        // A type without a registry key counts as Milky Way, so it never gets Universe glyphs.
        if (dialler.type().unwrapKey().map(DialStyle::of).orElse(DialStyle.MILKY_WAY) == DialStyle.UNIVERSE) {
            line.append("  ").append(glyphs(address, DialStyle.UNIVERSE));
        }
        return line;
    }

    /** The address in that family's glyphs, with the source text on hover. */
    private static Component glyphs(final Address address, final DialStyle style) {
        // The key follows the style's name; for example, MILKY_WAY gives hover.glyphs.milky_way.
        final String key = "hover.glyphs." + style.name().toLowerCase(Locale.ROOT);
        // Milky Way, and any style not named here, uses the Milky Way wording.
        final String fallback = switch (style) {
            case PEGASUS -> "%s on a Pegasus DHD";
            case UNIVERSE -> "%s on a Universe gate";
            default -> "%s on a Milky Way DHD";
        };
        final Component hover = text(key, fallback, address.toString());
        // Only a hover event is added, so whatever style GlyphText gives the glyphs is kept.
        return GlyphText.of(address, style)
            .withStyle(mine -> mine.withHoverEvent(new HoverEvent.ShowText(hover)));
    }

    /** A link that suggests the dial command for this address. */
    private static Component dialLink(final Address address) {
        // The click suggests the dial rather than running it, so the player can add --quick first,
        // and the gate used is resolved by chosen when it is sent.
        return text("dial_link", "[Dial]")
            .withStyle(style -> style.withColor(ChatFormatting.GOLD)
                .withClickEvent(new ClickEvent.SuggestCommand("/sgcraft dial " + address))
                .withHoverEvent(new HoverEvent.ShowText(text("hover.dial", "Click to dial it from your selected gate, or the one you look at"))));
    }

    /** A translatable message under {@code command.sgcraft.}, with its fallback text. */
    static MutableComponent text(final String key, final String fallback, final Object... args) {
        // For example, key select.done becomes command.sgcraft.select.done; clients without that
        // translation see the fallback, formatted with args.
        return Component.translatableWithFallback("command.sgcraft." + key, fallback, args);
    }
}
