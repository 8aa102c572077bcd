/*
 * Builds the Brigadier command trees that inspect and change one stargate: its iris, energy,
 * registered properties, rights, owner, address rules, camouflage, orientation, and a Tok'ra spawn
 * beside it. It also builds two top-level trees, one that places a new gate and one for the
 * caller's address book. Every gate executor asks the caller's GateFinder for its target when it
 * runs, changes the gate through the Stargate API with a cause built from the command source, and
 * passes the result and a success text to SGCommands.report. Rights and address rules are edited
 * by copying the stored map, changing the copy and writing back an immutable copy. Property values
 * go through each property's codec as JSON.
 */
package com.valsalor.sgcraft.mod.command;

import com.valsalor.sgcraft.api.SGCraftRegistries;
import com.valsalor.sgcraft.api.access.GateRight;
import com.valsalor.sgcraft.api.addressbook.AddressBook;
import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.api.gate.GateProperty;
import com.valsalor.sgcraft.api.gate.GateType;
import com.valsalor.sgcraft.api.gate.IrisTypes;
import com.valsalor.sgcraft.api.gate.Stargate;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.access.SGPermissions;
import com.valsalor.sgcraft.mod.block.entity.StargateBaseBlockEntity;
import com.valsalor.sgcraft.mod.gate.GateOrientation;
import com.valsalor.sgcraft.mod.gate.GateShape;
import com.valsalor.sgcraft.mod.gate.GlyphText;
import com.valsalor.sgcraft.mod.gate.SGIris;
import com.valsalor.sgcraft.mod.gate.SGStargates;
import com.valsalor.sgcraft.mod.villager.SGVillagers;
import com.google.gson.JsonParser;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.serialization.JsonOps;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

final class SGGateCommands {
    /**
     * Thrown by property(context) when the typed identifier is not a key of the gate-property
     * registry, so the show, set and reset branches all stop here.
     */
    private static final SimpleCommandExceptionType UNKNOWN_PROPERTY = new SimpleCommandExceptionType(
            SGCommands.text("unknown_property", "There is no gate property by that name"));
    /**
     * Shared by both failure paths of setProperty: text that isn't JSON at all, and JSON that the
     * property's codec won't decode.
     */
    private static final SimpleCommandExceptionType BAD_VALUE = new SimpleCommandExceptionType(
            SGCommands.text("bad_value", "That isn't a valid value for the property, written as JSON"));
    /**
     * Thrown by the owner and per-player rights branches when the server's name-to-id cache has no
     * entry for the typed name. A player who is offline but cached still resolves.
     */
    private static final SimpleCommandExceptionType UNKNOWN_PLAYER = new SimpleCommandExceptionType(
            SGCommands.text("unknown_player", "This server has never seen a player by that name"));
    /**
     * Thrown wherever Address.parse returns empty: address rules, and adding to or removing from
     * the address book.
     */
    private static final SimpleCommandExceptionType NOT_AN_ADDRESS = new SimpleCommandExceptionType(
            SGCommands.text("not_an_address", "That isn't an address. Use letters, digits and @, such as AB12-CDE"));
    /**
     * Raised by book(source) when the command's entity is not a ServerPlayer, for example the
     * server console or a command block.
     */
    private static final SimpleCommandExceptionType PLAYERS_ONLY = new SimpleCommandExceptionType(
            SGCommands.text("players_only", "Only players have address books"));

    private SGGateCommands() {
    }

    /**
     * Hangs the nine gate subcommands under the caller's node. They all share one finder, so each
     * executor resolves the gate only when it runs, and any error finder.find throws stops the
     * command before anything changes.
     */
    static void gateCommands(final ArgumentBuilder<CommandSourceStack, ?> parent, final SGCommands.GateFinder finder) {
        parent.then(iris(finder))
                .then(energy(finder))
                .then(property(finder))
                .then(rights(finder))
                .then(owner(finder))
                .then(rule(finder))
                .then(camouflage(finder))
                .then(orientation(finder))
                .then(tokra(finder));
    }

    private static ArgumentBuilder<CommandSourceStack, ?> orientation(final SGCommands.GateFinder finder) {
        // Bare "orientation" only reports and has no permission check. The two literals added
        // below it each need the "orientation" permission.
        final ArgumentBuilder<CommandSourceStack, ?> orientation = Commands.literal("orientation")
                .executes(context -> showOrientation(context.getSource(), finder.find(context)));
        // Only the two flat orientations can be set; a standing gate can't be turned
        for (final GateOrientation flat : new GateOrientation[]{GateOrientation.FACE_UP, GateOrientation.FACE_DOWN}) {
            // The literal text is the orientation's serialized name, so the typed word matches
            // what showOrientation and place use for the same constant.
            orientation.then(Commands.literal(flat.getSerializedName())
                    .requires(SGPermissions.commandCheck("orientation"))
                    .executes(context -> turn(context.getSource(), finder.find(context), flat)));
        }
        return orientation;
    }

    private static int showOrientation(final CommandSourceStack source, final Stargate gate) {
        // The gate's full orientation is split in two here: the lying state (standing, face up or
        // face down) chooses the message, and the horizontal facing fills it in.
        final GateOrientation lying = GateOrientation.of(gate.orientation());
        final String facing = GateOrientation.facing(gate.orientation()).getSerializedName();
        // The switch covers all three GateOrientation constants with no default, so a new constant
        // would have to get a message here before this compiles.
        source.sendSuccess(() -> switch (lying) {
            case STANDING -> SGCommands.text("orientation.standing", "The gate at %s stands upright, facing %s",
                    SGCommands.position(gate), facing);
            case FACE_UP -> SGCommands.text("orientation.face_up", "The gate at %s lies flat, face up, its base facing %s",
                    SGCommands.position(gate), facing);
            case FACE_DOWN -> SGCommands.text("orientation.face_down", "The gate at %s lies flat, face down, its base facing %s",
                    SGCommands.position(gate), facing);
        }, false);
        // The result is the constant's declaration index plus one. It is never 0, so a command
        // block reading the result can tell the three states apart.
        return lying.ordinal() + 1;
    }

    /**
     * Keeps the gate's current horizontal facing and swaps only the lying state, rebuilding the
     * full orientation with frontAndTop. A gate that is already lying the requested way still goes
     * through setOrientation.
     */
    private static int turn(final CommandSourceStack source, final Stargate gate, final GateOrientation lying) {
        // only a gate lying flat can be turned over
        if (!GateOrientation.of(gate.orientation()).isFlat()) {
            // A standing gate gets a plain failure and result 0 rather than an exception. This
            // differs from the thrown errors used elsewhere in this class.
            source.sendFailure(SGCommands.text("orientation.standing_fixed",
                    "The gate at %s stands upright; only a gate lying flat can be turned", SGCommands.position(gate)));
            return 0;
        }
        // Reading facing from the old orientation keeps the base pointing the same way. For
        // example, a face-down gate whose base faces east, turned up, becomes face up with its
        // base still facing east.
        return SGCommands.report(source, gate.setOrientation(lying.frontAndTop(GateOrientation.facing(gate.orientation())),
                        SGCommands.cause(source)),
                lying == GateOrientation.FACE_UP
                        ? SGCommands.text("orientation.turned_up", "Turned the gate at %s face up", SGCommands.position(gate))
                        : SGCommands.text("orientation.turned_down", "Turned the gate at %s face down", SGCommands.position(gate)));
    }

    /**
     * Thrown when SGVillagers.spawnTokra returns an empty result.
     */
    private static final SimpleCommandExceptionType NO_ROOM = new SimpleCommandExceptionType(
            SGCommands.text("tokra.no_room", "There's no room in front of the gate for a Tok'ra to stand"));

    private static ArgumentBuilder<CommandSourceStack, ?> tokra(final SGCommands.GateFinder finder) {
        // The whole branch is behind the "tokra" permission check, and it takes no arguments
        // beyond the gate that the finder picks.
        return Commands.literal("tokra")
                .requires(SGPermissions.commandCheck("tokra"))
                .executes(context -> tokra(context.getSource(), finder.find(context)));
    }

    private static int tokra(final CommandSourceStack source, final Stargate gate) throws CommandSyntaxException {
        // The level is looked up from the gate's own dimension, not the caller's, so this works on
        // a gate in another dimension as long as that position is loaded.
        final ServerLevel level = source.getServer().getLevel(gate.position().dimension());
        // Only the chunk is checked here; unlike base(), no base block entity is required. A
        // missing level or an unloaded position reuses the camouflage error text about an unloaded
        // base.
        if (level == null || !level.isLoaded(gate.position().pos())) {
            throw SGGateCommands.NO_BASE.create();
        }
        // The spawn is placed using the gate's position and horizontal facing. An empty result
        // counts as there being no room.
        if (SGVillagers.spawnTokra(level, gate.position().pos(), GateOrientation.facing(gate.orientation())).isEmpty()) {
            throw SGGateCommands.NO_ROOM.create();
        }
        // The true flag also broadcasts this success to operators, the same as the other
        // state-changing replies in this class.
        source.sendSuccess(() -> SGCommands.text("tokra.spawned", "A Tok'ra stands at the gate at %s",
                SGCommands.position(gate)), true);
        return 1;
    }

    /**
     * Thrown by setCamouflage when the chosen block's item stack fails
     * StargateBaseBlockEntity.isCamouflage.
     */
    private static final SimpleCommandExceptionType NOT_CAMOUFLAGE = new SimpleCommandExceptionType(
            SGCommands.text("camouflage.bad_block", "That block can't camouflage a gate"));
    /**
     * Shared by every camouflage branch and by tokra whenever the gate's base position can't be
     * reached.
     */
    private static final SimpleCommandExceptionType NO_BASE = new SimpleCommandExceptionType(
            SGCommands.text("camouflage.no_base", "The gate's base isn't loaded"));

    private static ArgumentBuilder<CommandSourceStack, ?> camouflage(final SGCommands.GateFinder finder) {
        // Showing the camouflage has no permission check, while set and clear each have their own.
        // The argument parser limits slot numbers to 0 through CAMOUFLAGE_SLOTS-1, so the handlers
        // never see a slot out of range.
        return Commands.literal("camouflage")
                .executes(context -> showCamouflage(context.getSource(), finder.find(context)))
                .then(Commands.literal("set")
                        .requires(SGPermissions.commandCheck("camouflage.set"))
                        .then(Commands.argument("slot", IntegerArgumentType.integer(0, StargateBaseBlockEntity.CAMOUFLAGE_SLOTS - 1))
                                .then(Commands.argument("block", IdentifierArgument.id())
                                        .suggests((context, builder) -> SharedSuggestionProvider.suggestResource(
                                                BuiltInRegistries.BLOCK.keySet(), builder))
                                        .executes(context -> setCamouflage(context, finder.find(context),
                                                IntegerArgumentType.getInteger(context, "slot"),
                                                IdentifierArgument.getId(context, "block"))))))
                .then(Commands.literal("clear")
                        .requires(SGPermissions.commandCheck("camouflage.clear"))
                        .executes(context -> clearCamouflage(context.getSource(), finder.find(context), -1))
                        .then(Commands.argument("slot", IntegerArgumentType.integer(0, StargateBaseBlockEntity.CAMOUFLAGE_SLOTS - 1))
                                .executes(context -> clearCamouflage(context.getSource(), finder.find(context),
                                        IntegerArgumentType.getInteger(context, "slot")))));
    }

    // The camouflage lives in the base block entity's inventory, so the base has to be loaded
    private static StargateBaseBlockEntity base(final CommandSourceStack source, final Stargate gate)
            throws CommandSyntaxException {
        // Any of three cases gives NO_BASE: the dimension has no level on this server, the
        // position isn't loaded, or the block entity there is not a gate base. The pattern binding
        // supplies the result.
        final ServerLevel level = source.getServer().getLevel(gate.position().dimension());
        if (level == null || !level.isLoaded(gate.position().pos())
                || !(level.getBlockEntity(gate.position().pos()) instanceof StargateBaseBlockEntity base)) {
            throw SGGateCommands.NO_BASE.create();
        }
        return base;
    }

    private static int showCamouflage(final CommandSourceStack source, final Stargate gate) throws CommandSyntaxException {
        // Resolving the base first means an unloaded base fails before the header is sent, so no
        // partial listing is shown.
        final StargateBaseBlockEntity base = SGGateCommands.base(source, gate);
        source.sendSuccess(() -> SGCommands.text("camouflage.header",
                "Camouflage of the gate at %s, left to right:", SGCommands.position(gate)), false);
        // Sends one line per slot, in index order, which the header describes as left to right. An
        // empty slot reads "nothing" instead of the empty stack's name.
        for (int slot = 0; slot < StargateBaseBlockEntity.CAMOUFLAGE_SLOTS; slot++) {
            final ItemStack stack = base.camouflage().getItem(slot);
            final Component block = stack.isEmpty()
                    ? SGCommands.text("camouflage.none", "nothing")
                    : stack.getHoverName();
            // The loop counter is copied into a final local because the message lambda can only
            // capture effectively final variables.
            final int shown = slot;
            // Calling copy() gives a MutableComponent, which withStyle needs to colour the name
            // aqua.
            source.sendSuccess(() -> Component.literal("  " + shown + ": ").append(block.copy().withStyle(ChatFormatting.AQUA)), false);
        }
        return 1;
    }

    private static int setCamouflage(final CommandContext<CommandSourceStack> context, final Stargate gate, final int slot,
                                     final Identifier id) throws CommandSyntaxException {
        // An id with no registered block gives ItemStack.EMPTY. The isCamouflage check below then
        // judges that stack just like any other.
        final ItemStack stack = BuiltInRegistries.BLOCK.getOptional(id).map(block -> new ItemStack(block.asItem())).orElse(ItemStack.EMPTY);
        // The block is checked before the base is resolved, so a bad block is reported even when
        // the base isn't loaded.
        if (!StargateBaseBlockEntity.isCamouflage(stack)) {
            throw SGGateCommands.NOT_CAMOUFLAGE.create();
        }
        // The chosen slot is overwritten whatever it held before. The stack put in is a fresh
        // single item made from the block.
        base(context.getSource(), gate).camouflage().setItem(slot, stack);
        context.getSource().sendSuccess(() -> SGCommands.text("camouflage.set", "Camouflaged block %s of the gate at %s with %s",
                slot, SGCommands.position(gate), stack.getHoverName()), true);
        return 1;
    }

    private static int clearCamouflage(final CommandSourceStack source, final Stargate gate, final int slot)
            throws CommandSyntaxException {
        final StargateBaseBlockEntity base = SGGateCommands.base(source, gate);
        // With slot -1 the whole container is emptied and setChanged is called here directly. The
        // single-slot branch calls only setItem.
        if (slot < 0) {
            base.camouflage().clearContent();
            base.camouflage().setChanged();
        } else {
            base.camouflage().setItem(slot, ItemStack.EMPTY);
        }
        // The same message is sent whether one slot or all of them were cleared.
        source.sendSuccess(() -> SGCommands.text("camouflage.cleared", "Cleared the camouflage of the gate at %s",
                SGCommands.position(gate)), true);
        return 1;
    }

    private static ArgumentBuilder<CommandSourceStack, ?> iris(final SGCommands.GateFinder finder) {
        // Bare "iris" reports the state. Open and close have no permission check; fit and remove
        // each have one.
        return Commands.literal("iris")
                .executes(context -> showIris(context.getSource(), finder.find(context)))
                .then(Commands.literal("open").executes(context -> moveIris(context, finder, true)))
                .then(Commands.literal("close").executes(context -> moveIris(context, finder, false)))
                .then(Commands.literal("fit")
                        .requires(SGPermissions.commandCheck("iris.fit"))
                        .executes(context -> fitIris(context, finder, IrisTypes.METAL))
                        .then(Commands.literal("metal").executes(context -> fitIris(context, finder, IrisTypes.METAL)))
                        .then(Commands.literal("shield").executes(context -> fitIris(context, finder, IrisTypes.SHIELD))))
                .then(Commands.literal("remove")
                        .requires(SGPermissions.commandCheck("iris.remove"))
                        .executes(context -> {
                            // Removing the IRIS property takes the iris off. What happens when no
                            // iris is fitted is left to gate.remove and how report handles its
                            // result.
                            final Stargate gate = finder.find(context);
                            return SGCommands.report(context.getSource(),
                                    gate.remove(GateProperties.IRIS, SGCommands.cause(context.getSource())),
                                    SGCommands.text("iris.removed", "Took the iris off the gate at %s", SGCommands.position(gate)));
                        }));
    }

    /**
     * Fitting sets the IRIS property to the chosen type key. The message only changes the word
     * "iris" to "shield" when SGIris.isShield says the key is a shield type.
     */
    private static int fitIris(final CommandContext<CommandSourceStack> context, final SGCommands.GateFinder finder,
                               final net.minecraft.resources.ResourceKey<com.valsalor.sgcraft.api.gate.IrisType> type) throws CommandSyntaxException {
        final Stargate gate = finder.find(context);
        return SGCommands.report(context.getSource(),
                gate.set(GateProperties.IRIS, type, SGCommands.cause(context.getSource())),
                SGIris.isShield(type)
                        ? SGCommands.text("iris.fitted_shield", "Fitted a shield to the gate at %s", SGCommands.position(gate))
                        : SGCommands.text("iris.fitted", "Fitted an iris to the gate at %s", SGCommands.position(gate)));
    }

    /**
     * Returns 0 when no iris is fitted and 1 otherwise. A shield's state goes through
     * SGIris.shieldText; an ordinary iris shows its state constant's name in lower case.
     */
    private static int showIris(final CommandSourceStack source, final Stargate gate) {
        final java.util.Optional<com.valsalor.sgcraft.api.gate.Iris> iris = gate.iris();
        if (iris.isEmpty()) {
            source.sendSuccess(() -> SGCommands.text("iris.none", "The gate at %s has no iris",
                    SGCommands.position(gate)), false);
            return 0;
        }
        if (SGIris.isShield(iris.get().type())) {
            source.sendSuccess(() -> SGCommands.text("iris.shield_state", "The gate at %s has a shield: %s",
                    SGCommands.position(gate), SGIris.shieldText(iris.get().state())), false);
            return 1;
        }
        source.sendSuccess(() -> SGCommands.text("iris.state", "The gate at %s has an iris, %s",
                SGCommands.position(gate), iris.get().state().name().toLowerCase(java.util.Locale.ROOT)), false);
        return 1;
    }

    /**
     * Missing iris is a soft failure that returns 0 and throws nothing. Otherwise open or close is
     * called on the fitted iris with the caller as cause.
     */
    private static int moveIris(final CommandContext<CommandSourceStack> context, final SGCommands.GateFinder finder, final boolean open)
            throws CommandSyntaxException {
        final Stargate gate = finder.find(context);
        final java.util.Optional<com.valsalor.sgcraft.api.gate.Iris> iris = gate.iris();
        if (iris.isEmpty()) {
            context.getSource().sendFailure(SGCommands.text("iris.none", "The gate at %s has no iris",
                    SGCommands.position(gate)));
            return 0;
        }
        final com.valsalor.sgcraft.api.Cause cause = SGCommands.cause(context.getSource());
        // a shield falls and rises rather than opening and closing
        if (SGIris.isShield(iris.get().type())) {
            // The shield branch makes the same open or close call as the iris branch below. Only
            // the message is different: falling or rising instead of opening or closing.
            return SGCommands.report(context.getSource(), open ? iris.get().open(cause) : iris.get().close(cause),
                    open ? SGCommands.text("iris.lowering", "The shield is falling")
                            : SGCommands.text("iris.raising", "The shield is rising"));
        }
        return SGCommands.report(context.getSource(), open ? iris.get().open(cause) : iris.get().close(cause),
                open ? SGCommands.text("iris.opening", "The iris is opening") : SGCommands.text("iris.closing", "The iris is closing"));
    }

    private static ArgumentBuilder<CommandSourceStack, ?> energy(final SGCommands.GateFinder finder) {
        // Bare "energy" shows stored and capacity. Add and set each need their own permission, and
        // both reject negative amounts at parse time through longArg(0).
        return Commands.literal("energy")
                .executes(context -> {
                    final Stargate gate = finder.find(context);
                    // If REQUIRES_POWER is absent it counts as true, so the extra "dials without
                    // it" clause is added only when the property is set to false.
                    final boolean needs = gate.get(GateProperties.REQUIRES_POWER).orElse(true);
                    context.getSource().sendSuccess(() -> SGCommands.text("energy.show", "The gate at %s holds %s of %s energy%s",
                            SGCommands.position(gate), gate.energy().stored(), gate.energy().capacity(),
                            needs ? "" : SGCommands.text("energy.free", ", and dials without it")), false);
                    return 1;
                })
                .then(Commands.literal("add")
                        .requires(SGPermissions.commandCheck("energy.add"))
                        .then(Commands.argument("amount", LongArgumentType.longArg(0))
                                .executes(context -> {
                                    final Stargate gate = finder.find(context);
                                    // The message shows the value insert returned, not the amount
                                    // typed, so it may differ from the request. For example,
                                    // asking for 1000 when insert returns 400 reports 400 added.
                                    final long added = gate.energy().insert(LongArgumentType.getLong(context, "amount"), false);
                                    context.getSource().sendSuccess(() -> SGCommands.text("energy.added",
                                            "Added %s energy; the gate holds %s", added, gate.energy().stored()), true);
                                    return 1;
                                })))
                .then(Commands.literal("set")
                        .requires(SGPermissions.commandCheck("energy.set"))
                        .then(Commands.argument("amount", LongArgumentType.longArg(0))
                                .executes(context -> {
                                    final Stargate gate = finder.find(context);
                                    // Set is done in two steps: draw out everything stored, then
                                    // insert the new amount. The reply then reads stored() again
                                    // instead of repeating the typed number, so it shows whatever
                                    // the energy store actually kept.
                                    gate.energy().extract(gate.energy().stored(), false);
                                    gate.energy().insert(LongArgumentType.getLong(context, "amount"), false);
                                    context.getSource().sendSuccess(() -> SGCommands.text("energy.set",
                                            "The gate holds %s energy", gate.energy().stored()), true);
                                    return 1;
                                })));
    }

    private static ArgumentBuilder<CommandSourceStack, ?> property(final SGCommands.GateFinder finder) {
        // The property registry supplies the suggestions; values are written as JSON
        return Commands.literal("property")
                .executes(context -> listProperties(context.getSource(), finder.find(context)))
                .then(Commands.argument("property", IdentifierArgument.id())
                        .suggests((context, builder) -> SharedSuggestionProvider.suggestResource(
                                SGGateCommands.properties(context.getSource()).keySet(), builder))
                        .executes(context -> showProperty(context.getSource(), finder.find(context), property(context)))
                        .then(Commands.literal("set")
                                .requires(SGPermissions.commandCheck("property.set"))
                                .then(Commands.argument("value", StringArgumentType.greedyString())
                                        .executes(context -> setProperty(context.getSource(), finder.find(context),
                                                property(context), StringArgumentType.getString(context, "value")))))
                        .then(Commands.literal("reset")
                                .requires(SGPermissions.commandCheck("property.reset"))
                                .executes(context -> {
                                    final Stargate gate = finder.find(context);
                                    return SGCommands.report(context.getSource(),
                                            gate.remove(property(context), SGCommands.cause(context.getSource())),
                                            SGCommands.text("property.reset", "Reset it to its default"));
                                })));
    }

    /** The registered properties, named the way a command names them. */
    private static Map<Identifier, GateProperty<?>> properties(final CommandSourceStack source) {
        // A fresh id-to-property map is built from the registry on every call: for suggestions,
        // for property(context), for the listing and for showProperty. Nothing is cached between
        // commands.
        final Registry<GateProperty<?>> registry = source.getServer().registryAccess().lookupOrThrow(SGCraftRegistries.GATE_PROPERTY);
        final Map<Identifier, GateProperty<?>> byId = new HashMap<>();
        for (final GateProperty<?> property : registry) {
            byId.put(registry.getKey(property), property);
        }
        return byId;
    }

    private static GateProperty<?> property(final CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // A map miss here covers both ids that were never registered and names mistyped by the
        // player.
        final GateProperty<?> property = properties(context.getSource()).get(IdentifierArgument.getId(context, "property"));
        if (property == null) {
            throw SGGateCommands.UNKNOWN_PROPERTY.create();
        }
        return property;
    }

    private static int listProperties(final CommandSourceStack source, final Stargate gate) {
        // Entries are sorted by identifier so the listing comes out in the same order every time,
        // whatever order the HashMap holds them in.
        source.sendSuccess(() -> SGCommands.text("property.header", "Properties of the gate at %s", SGCommands.position(gate)), false);
        properties(source).entrySet().stream().sorted(Map.Entry.comparingByKey())
                .forEach(entry -> source.sendSuccess(() -> SGGateCommands.line(entry.getKey(), gate, entry.getValue()), false));
        return 1;
    }

    private static int showProperty(final CommandSourceStack source, final Stargate gate, final GateProperty<?> property) {
        // The id is found by reference equality in a newly built map. The property came from the
        // same registry through property(context), so the search finds it.
        final Identifier id = properties(source).entrySet().stream().filter(entry -> entry.getValue() == property)
                .map(Map.Entry::getKey).findFirst().orElseThrow();
        source.sendSuccess(() -> SGGateCommands.line(id, gate, property), false);
        return 1;
    }

    private static <T> MutableComponent line(final Identifier id, final Stargate gate, final GateProperty<T> property) {
        final java.util.Optional<T> value = gate.get(property);
        // The value is encoded back to JSON through the property's own codec. An absent value and
        // a failed encoding both show as "none"; for example, a boolean property set to true
        // prints as "  <id> = true".
        final String text = value.flatMap(v -> property.codec().encodeStart(JsonOps.INSTANCE, v).result())
                .map(Object::toString).orElse("none");
        return Component.literal("  " + id + " = ").append(Component.literal(text).withStyle(ChatFormatting.AQUA));
    }

    private static <T> int setProperty(final CommandSourceStack source, final Stargate gate, final GateProperty<T> property,
                                       final String json) throws CommandSyntaxException {
        final java.util.Optional<T> value;
        try {
            // Two failures are possible: JsonParser.parseString throws on text that isn't JSON,
            // and a codec that rejects well-formed JSON of the wrong shape returns an empty
            // result. Both end in BAD_VALUE below.
            value = property.codec().parse(JsonOps.INSTANCE, JsonParser.parseString(json)).result();
        } catch (final RuntimeException e) {
            throw SGGateCommands.BAD_VALUE.create();
        }
        // An empty result means the codec rejected the JSON; for example, a quoted string given to
        // a boolean property parses as JSON but not as a value.
        if (value.isEmpty()) {
            throw SGGateCommands.BAD_VALUE.create();
        }
        // The reply repeats the raw JSON exactly as typed, not the value after decoding.
        return SGCommands.report(source, gate.set(property, value.get(), SGCommands.cause(source)),
                SGCommands.text("property.set", "Set it to %s", json));
    }

    private static ArgumentBuilder<CommandSourceStack, ?> owner(final SGCommands.GateFinder finder) {
        // The literal "--none" clears the owner. Any other single word is taken as a player name,
        // and suggestions offer only players who are online now.
        return Commands.literal("owner")
                .executes(context -> showOwner(context.getSource(), finder.find(context)))
                .then(Commands.literal("--none").executes(context ->
                        setOwner(context.getSource(), finder.find(context), java.util.Optional.empty(), "")))
                .then(Commands.argument("player", StringArgumentType.word())
                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                                context.getSource().getOnlinePlayerNames(), builder))
                        .executes(context -> {
                            final String name = StringArgumentType.getString(context, "player");
                            // By name only, and an unknown one is refused
                            final UUID player = context.getSource().getServer().services().nameToIdCache().get(name)
                                    .map(net.minecraft.server.players.NameAndId::id)
                                    .orElseThrow(SGGateCommands.UNKNOWN_PLAYER::create);
                            return setOwner(context.getSource(), finder.find(context), java.util.Optional.of(player), name);
                        }));
    }

    private static int showOwner(final CommandSourceStack source, final Stargate gate) {
        // Unowned gates get a message saying operators manage them. The result is 1 when an owner
        // is set and 0 when none is.
        source.sendSuccess(() -> gate.owner()
                .map(owner -> SGCommands.text("owner.show", "The gate at %s belongs to %s",
                        SGCommands.position(gate), SGGateCommands.name(source, owner)))
                .orElseGet(() -> SGCommands.text("owner.none", "The gate at %s has no owner, so operators manage it",
                        SGCommands.position(gate))), false);
        return gate.owner().isPresent() ? 1 : 0;
    }

    /**
     * The name is used only in the reply. The change itself is made with the Optional UUID, and an
     * empty one clears the owner.
     */
    private static int setOwner(final CommandSourceStack source, final Stargate gate, final java.util.Optional<UUID> owner,
                                final String name) {
        return SGCommands.report(source, gate.setOwner(owner, SGCommands.cause(source)),
                owner.isPresent()
                        ? SGCommands.text("owner.set", "The gate at %s now belongs to %s", SGCommands.position(gate), name)
                        : SGCommands.text("owner.cleared", "The gate at %s no longer has an owner", SGCommands.position(gate)));
    }

    /**
     * Falls back to the UUID's text when the cache doesn't know the player, so a listing never
     * fails on an unknown id.
     */
    private static String name(final CommandSourceStack source, final UUID player) {
        return source.getServer().services().nameToIdCache().get(player)
                .map(net.minecraft.server.players.NameAndId::name).orElse(player.toString());
    }

    private static ArgumentBuilder<CommandSourceStack, ?> rights(final SGCommands.GateFinder finder) {
        // "default" sets the rights for everyone who isn't listed. A player name sets rights for
        // that player only, and only that branch offers "reset", which removes the player's entry.
        return Commands.literal("rights")
                .executes(context -> showRights(context.getSource(), finder.find(context)))
                .then(Commands.literal("default")
                        .then(Commands.argument("rights", StringArgumentType.greedyString())
                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                                        new String[]{"use,iris,configure", "use,iris", "use", "none"}, builder))
                                .executes(context -> {
                                    final Stargate gate = finder.find(context);
                                    return SGCommands.report(context.getSource(),
                                            gate.set(GateProperties.DEFAULT_RIGHTS,
                                                    parseRights(StringArgumentType.getString(context, "rights")),
                                                    SGCommands.cause(context.getSource())),
                                            SGCommands.text("rights.default", "Set the gate's default rights"));
                                })))
                .then(Commands.argument("player", StringArgumentType.word())
                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                                context.getSource().getOnlinePlayerNames(), builder))
                        .then(Commands.argument("rights", StringArgumentType.greedyString())
                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                                        new String[]{"use,iris,configure", "use,iris", "use", "none", "reset"}, builder))
                                .executes(context -> setRights(context, finder.find(context)))));
    }

    private static int showRights(final CommandSourceStack source, final Stargate gate) {
        // The owner line, when there is one, comes first. If DEFAULT_RIGHTS is absent it is shown
        // as an empty set, "none". Player entries follow in the stored map's own iteration order,
        // with no sorting.
        gate.owner().ifPresent(owner -> source.sendSuccess(() -> SGCommands.text("rights.owner",
                "Owner, with every right: %s", SGGateCommands.name(source, owner)), false));
        source.sendSuccess(() -> SGCommands.text("rights.defaults", "Everyone not listed: %s",
                SGGateCommands.rightsText(gate.get(GateProperties.DEFAULT_RIGHTS).orElse(Set.of()))), false);
        gate.get(GateProperties.PLAYER_RIGHTS).orElse(Map.of()).forEach((player, rights) -> {
            final String name = SGGateCommands.name(source, player);
            source.sendSuccess(() -> Component.literal("  " + name + ": " + SGGateCommands.rightsText(rights)), false);
        });
        return 1;
    }

    private static int setRights(final CommandContext<CommandSourceStack> context, final Stargate gate) throws CommandSyntaxException {
        final String name = StringArgumentType.getString(context, "player");
        // Resolves the name the same way the owner branch does and throws UNKNOWN_PLAYER on a
        // miss, before anything is read from the gate.
        final UUID player = context.getSource().getServer().services().nameToIdCache().get(name)
                .map(net.minecraft.server.players.NameAndId::id)
                .orElseThrow(SGGateCommands.UNKNOWN_PLAYER::create);
        final String text = StringArgumentType.getString(context, "rights");
        // The stored map is copied into a HashMap, since what this class writes back is immutable
        // (Map.copyOf) and can't be edited in place.
        final Map<UUID, Set<GateRight>> rights = new HashMap<>(gate.get(GateProperties.PLAYER_RIGHTS).orElse(Map.of()));
        // Only the exact lower-case word "reset" removes the entry. Any other text, "none"
        // included, stores a parsed set, which may be empty.
        if (text.equals("reset")) {
            rights.remove(player);
        } else {
            rights.put(player, SGGateCommands.parseRights(text));
        }
        // The whole edited map is written back as an immutable copy in one set call, so other
        // players' entries are kept.
        return SGCommands.report(context.getSource(),
                gate.set(GateProperties.PLAYER_RIGHTS, Map.copyOf(rights), SGCommands.cause(context.getSource())),
                SGCommands.text("rights.player", "Set %s's rights", name));
    }

    /**
     * Splits on commas, trims each part and lower-cases it, then keeps only use, iris and
     * configure. Unknown words are dropped silently and repeats collapse. For example, "use,
     * IRIS,foo,use" gives {USE, IRIS}, and "none" gives an empty set.
     */
    private static Set<GateRight> parseRights(final String text) {
        final Set<GateRight> rights = new HashSet<>();
        for (final String part : text.split(",")) {
            switch (part.strip().toLowerCase(java.util.Locale.ROOT)) {
                case "use" -> rights.add(GateRight.USE);
                case "iris" -> rights.add(GateRight.IRIS);
                case "configure" -> rights.add(GateRight.CONFIGURE);
                default -> {
                }
            }
        }
        // The result is immutable.
        return Set.copyOf(rights);
    }

    private static String rightsText(final Set<GateRight> rights) {
        // An empty set prints as "none", the same word the suggestions offer for it.
        if (rights.isEmpty()) {
            return "none";
        }
        // Rights are printed by the path of their ids, sorted alphabetically, so a set's printed
        // order does not depend on its iteration order.
        return String.join(", ", rights.stream().map(right -> right.id().getPath()).sorted().toList());
    }

    private static ArgumentBuilder<CommandSourceStack, ?> rule(final SGCommands.GateFinder finder) {
        // Rules are keyed by the address they apply to
        return Commands.literal("rule")
                .requires(SGPermissions.commandCheck("rule"))
                .executes(context -> {
                    final Stargate gate = finder.find(context);
                    final CommandSourceStack source = context.getSource();
                    // If ALLOW_INCOMING or ALLOW_OUTGOING is absent it counts as allowed, so an
                    // unconfigured gate reports that both directions are allowed.
                    source.sendSuccess(() -> SGCommands.text("rule.defaults", "Incoming %s, outgoing %s by default",
                            gate.get(GateProperties.ALLOW_INCOMING).orElse(true) ? "allowed" : "refused",
                            gate.get(GateProperties.ALLOW_OUTGOING).orElse(true) ? "allowed" : "refused"), false);
                    // Per-address rules are listed after the defaults, in the map's iteration
                    // order, each with its own incoming and outgoing flag.
                    gate.get(GateProperties.ADDRESS_RULES).orElse(Map.of()).forEach((address, rule) ->
                            source.sendSuccess(() -> Component.literal("  " + address + ": incoming "
                                    + (rule.incoming() ? "allowed" : "refused") + ", outgoing "
                                    + (rule.outgoing() ? "allowed" : "refused")), false));
                    return 1;
                })
                .then(Commands.literal("set")
                        .then(Commands.argument("incoming", BoolArgumentType.bool())
                                .then(Commands.argument("outgoing", BoolArgumentType.bool())
                                        .then(Commands.argument("address", StringArgumentType.greedyString())
                                                .executes(context -> setRule(context, finder.find(context),
                                                        java.util.Optional.of(new com.valsalor.sgcraft.api.access.AddressRule(
                                                                BoolArgumentType.getBool(context, "incoming"),
                                                                BoolArgumentType.getBool(context, "outgoing")))))))))
                .then(Commands.literal("remove")
                        .then(Commands.argument("address", StringArgumentType.greedyString())
                                .executes(context -> setRule(context, finder.find(context), java.util.Optional.empty()))));
    }

    /**
     * A present rule is put for the parsed address, replacing any rule it had; an empty one
     * removes that address. Edits are made on a copy and written back whole with Map.copyOf, as
     * for player rights.
     */
    private static int setRule(final CommandContext<CommandSourceStack> context, final Stargate gate,
                               final java.util.Optional<com.valsalor.sgcraft.api.access.AddressRule> rule) throws CommandSyntaxException {
        // Address parsing happens before the gate's rules are read, so a bad address throws and
        // changes nothing.
        final com.valsalor.sgcraft.api.address.Address address = com.valsalor.sgcraft.api.address.Address.parse(
                        StringArgumentType.getString(context, "address"))
                .orElseThrow(SGGateCommands.NOT_AN_ADDRESS::create);
        final Map<com.valsalor.sgcraft.api.address.Address, com.valsalor.sgcraft.api.access.AddressRule> rules =
                new HashMap<>(gate.get(GateProperties.ADDRESS_RULES).orElse(Map.of()));
        rule.ifPresentOrElse(r -> rules.put(address, r), () -> rules.remove(address));
        return SGCommands.report(context.getSource(),
                gate.set(GateProperties.ADDRESS_RULES, Map.copyOf(rules), SGCommands.cause(context.getSource())),
                SGCommands.text("rule.set", "Set the rule for %s", address.toString()));
    }

    static ArgumentBuilder<CommandSourceStack, ?> place() {
        // The radius node accepts the standard radius up to MAX_SUPERGATE_RADIUS. Values in that
        // range that GateSize or GateShape reject are caught later in place(), not by the parser.
        final ArgumentBuilder<CommandSourceStack, ?> radius = Commands.argument("radius", IntegerArgumentType.integer(GateShape.STANDARD.radius(), GateShape.MAX_SUPERGATE_RADIUS))
                .executes(context -> place(context, IntegerArgumentType.getInteger(context, "chevrons"),
                        IntegerArgumentType.getInteger(context, "radius"), GateOrientation.STANDING));
        // Orientation literals hang only under radius, so choosing an orientation also means
        // typing chevrons and radius. Unlike the orientation subcommand, every constant is offered
        // here, including STANDING.
        for (final GateOrientation lying : GateOrientation.values()) {
            radius.then(Commands.literal(lying.getSerializedName())
                    .executes(context -> place(context, IntegerArgumentType.getInteger(context, "chevrons"),
                            IntegerArgumentType.getInteger(context, "radius"), lying)));
        }
        return Commands.literal("place")
                .requires(SGPermissions.commandCheck("place"))
                .then(Commands.argument("type", IdentifierArgument.id())
                        .suggests((context, builder) -> SharedSuggestionProvider.suggestResource(
                                context.getSource().getServer().registryAccess().lookupOrThrow(
                                        com.valsalor.sgcraft.api.SGCraftRegistries.GATE_TYPE).keySet(), builder))
                        .executes(context -> place(context, SGStargates.MAX_CHEVRONS, GateShape.STANDARD.radius(), GateOrientation.STANDING))
                        .then(Commands.argument("chevrons", IntegerArgumentType.integer(1, SGStargates.MAX_CHEVRONS))
                                .executes(context -> place(context, IntegerArgumentType.getInteger(context, "chevrons"),
                                        GateShape.STANDARD.radius(), GateOrientation.STANDING))
                        .then(radius)));
    }

    /**
     * Checks the type, works out and checks the shape, then builds a GatePlacement in front of the
     * caller and hands it to the stargate service. Each failure returns 0 with a message and
     * throws nothing.
     */
    private static int place(final CommandContext<CommandSourceStack> context, final int chevrons, final int radius,
                             final GateOrientation lying) throws CommandSyntaxException {
        final CommandSourceStack source = context.getSource();
        // An unknown type id is a soft failure returning 0, unlike the unknown-property error in
        // this class, which throws.
        final java.util.Optional<net.minecraft.core.Holder.Reference<GateType>> type = source.getServer().registryAccess()
                .lookupOrThrow(com.valsalor.sgcraft.api.SGCraftRegistries.GATE_TYPE)
                .get(IdentifierArgument.getId(context, "type"));
        if (type.isEmpty()) {
            source.sendFailure(SGCommands.text("unknown_type", "There is no gate type by that name"));
            return 0;
        }
        // An empty shape here means the radius doesn't map to any valid size. That case is
        // reported last, after the support checks, which skip it.
        java.util.Optional<GateShape> shape = com.valsalor.sgcraft.api.gate.GateSize.of(radius).flatMap(GateShape::of);
        // A type that can't be built at the standard radius is offered a supergate instead
        if (shape.isPresent() && radius == GateShape.STANDARD.radius() && !type.get().value().supports(shape.get().size())) {
            shape = java.util.Optional.of(GateShape.supergate(7));
        }
        // This catches a radius the type can't build. It also catches a supergate fallback the
        // type doesn't support either.
        if (shape.isPresent() && !type.get().value().supports(shape.get().size())) {
            source.sendFailure(SGCommands.text("place.unsupported", "%s gates can't be built at that size", type.get().value().name()));
            return 0;
        }
        if (shape.isEmpty()) {
            source.sendFailure(SGCommands.text("place.bad_radius", "A gate's radius is %s, or from %s to %s for a supergate",
                    GateShape.STANDARD.radius(), GateShape.MIN_SUPERGATE_RADIUS, GateShape.MAX_SUPERGATE_RADIUS));
            return 0;
        }
        // The gate faces the opposite of where the caller is looking and stands three blocks ahead
        // in the look direction. For example, a caller looking north gets facing SOUTH and a
        // position three blocks north, so the gate's front faces the caller.
        final Direction facing = Direction.fromYRot(source.getRotation().y).getOpposite();
        final GlobalPos position = GlobalPos.of(source.getLevel().dimension(),
                BlockPos.containing(source.getPosition()).relative(facing.getOpposite(), 3));
        final com.valsalor.sgcraft.api.gate.GatePlacement placement = com.valsalor.sgcraft.api.gate.GatePlacement.builder()
                .position(position)
                .orientation(lying.frontAndTop(facing))
                .type(type.get())
                .chevrons(chevrons)
                .size(shape.get().size())
                .searchRadius(3)
                .build();
        final com.valsalor.sgcraft.api.gate.PlacementResult result = com.valsalor.sgcraft.api.SGCraftApi.get().stargates()
                .place(placement, SGCommands.cause(source));
        // Only PLACED counts as success. Then the placed gate is read from the result, and its
        // position, not the one asked for, goes into the message.
        if (result.status() == com.valsalor.sgcraft.api.gate.PlacementResult.Status.PLACED) {
            final Stargate gate = result.gate().orElseThrow();
            source.sendSuccess(() -> SGCommands.text("place.done", "Placed a %s gate at %s",
                    type.get().value().name(), SGCommands.position(gate)), true);
            return 1;
        }
        // A reason from the result is shown as it is. Without one, the status name is lower-cased
        // with underscores turned to spaces, so a status SOME_STATUS would read "some status".
        source.sendFailure(result.reason().orElseGet(() -> SGCommands.text("place.failed", "The gate couldn't be placed: %s",
                result.status().name().toLowerCase(java.util.Locale.ROOT).replace('_', ' '))));
        return 0;
    }

    static ArgumentBuilder<CommandSourceStack, ?> book() {
        // Bare "book" lists the entries and returns their count. An empty book returns 0 so that
        // scripts can tell it apart.
        return Commands.literal("book")
                .executes(context -> {
                    final AddressBook book = SGGateCommands.book(context.getSource());
                    if (book.isEmpty()) {
                        context.getSource().sendSuccess(() -> SGCommands.text("book.empty", "Your address book is empty"), false);
                        return 0;
                    }
                    // Each line shows the entry's name, then the address text in aqua, then the
                    // address drawn as Milky Way glyphs.
                    book.forEach(entry -> context.getSource().sendSuccess(() -> Component.literal("  ").append(entry.name()).append(" ")
                            .append(Component.literal(entry.address().toString()).withStyle(ChatFormatting.AQUA))
                            .append(" ").append(GlyphText.of(entry.address(), com.valsalor.sgcraft.mod.gate.DialStyle.MILKY_WAY)), false));
                    return book.size();
                })
                .then(Commands.literal("add")
                        .then(Commands.argument("name", StringArgumentType.string())
                                .then(Commands.argument("address", StringArgumentType.greedyString())
                                        .executes(context -> {
                                            final java.util.Optional<com.valsalor.sgcraft.api.address.Address> parsed =
                                                    com.valsalor.sgcraft.api.address.Address.parse(StringArgumentType.getString(context, "address"));
                                            if (parsed.isEmpty()) {
                                                throw SGGateCommands.NOT_AN_ADDRESS.create();
                                            }
                                            // The book keeps the lasting form of the address, taken in the player's dimension
                                            final com.valsalor.sgcraft.api.address.Address address = SGServer.require().addressing()
                                                    .lasting(parsed.get(), context.getSource().getLevel().dimension());
                                            return SGCommands.report(context.getSource(),
                                                    SGGateCommands.book(context.getSource()).add(address,
                                                            Component.literal(StringArgumentType.getString(context, "name")),
                                                            SGCommands.cause(context.getSource())),
                                                    SGCommands.text("book.added", "Added %s to your book", address.toString()));
                                        }))))
                .then(Commands.literal("remove")
                        .then(Commands.argument("address", StringArgumentType.greedyString())
                                .executes(context -> {
                                    // Removal applies the same lasting conversion that add applies,
                                    // taken in the player's dimension.
                                    final com.valsalor.sgcraft.api.address.Address address = SGServer.require().addressing().lasting(
                                            com.valsalor.sgcraft.api.address.Address.parse(StringArgumentType.getString(context, "address"))
                                                    .orElseThrow(SGGateCommands.NOT_AN_ADDRESS::create),
                                            context.getSource().getLevel().dimension());
                                    return SGCommands.report(context.getSource(),
                                            SGGateCommands.book(context.getSource()).remove(address, SGCommands.cause(context.getSource())),
                                            SGCommands.text("book.removed", "Removed %s from your book", address.toString()));
                                })));
    }

    /**
     * Address books belong to players, keyed by UUID. Any source without a ServerPlayer entity
     * throws PLAYERS_ONLY before the API is touched.
     */
    private static com.valsalor.sgcraft.api.addressbook.AddressBook book(final CommandSourceStack source)
            throws CommandSyntaxException {
        if (!(source.getEntity() instanceof net.minecraft.server.level.ServerPlayer player)) {
            throw SGGateCommands.PLAYERS_ONLY.create();
        }
        return com.valsalor.sgcraft.api.SGCraftApi.get().addressBooks().forPlayer(player.getUUID());
    }
}
