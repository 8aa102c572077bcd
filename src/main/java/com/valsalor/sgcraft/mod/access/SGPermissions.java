package com.valsalor.sgcraft.mod.access;

import com.valsalor.sgcraft.api.SGCraftRegistries;
import com.valsalor.sgcraft.api.gate.GateProperty;
import com.valsalor.sgcraft.mod.Platform;
import com.valsalor.sgcraft.mod.gate.SGStargate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

// The mod's permission nodes ("sgcraft.…"), each with a fallback for when no permission is defined.
//
// The gate-property (configurator) nodes and the command nodes are built on demand, so every property
// any addon registers gets its own node.
public final class SGPermissions {

    private static final String PREFIX = "sgcraft.";

    // Who holds a node by default.
    public enum Default {
        /**
         * OPERATORS is judged by the game's gamemaster level; ADMINS by holding the admin node.
         */
        EVERYONE, ADMINS, OPERATORS
    }

    // One permission node: its full id ("sgcraft.<path>"), its fallback, and a sentence about it.
    public record Node(String name, Default fallback, String description) {

        public String path() {
            // Names are always built as PREFIX plus path by `node`, so stripping the prefix gives
            // the path back.
            return this.name.substring(PREFIX.length());
        }
    }

    private static final Map<String, Node> NODES = new LinkedHashMap<>();

    public static final Node ADMIN = node("admin", Default.OPERATORS,
        "Any gate, obelisk, ring platform, ZPM device or city shield, whatever its owner and access lists"
            + " say");
    public static final Node CONFIGURATOR = node("gui.configurator", Default.EVERYONE,
        "Using the configurator");
    public static final Node PDD = node("gui.pdd", Default.EVERYONE, "Using the PDD");
    public static final Node PDD_EDIT = node("gui.pdd.edit", Default.EVERYONE,
        "Adding, renaming, removing and moving a PDD's addresses");
    public static final Node EDD = node("gui.edd", Default.EVERYONE, "Using the explorer's dialer");
    public static final Node GDO = node("gui.gdo", Default.EVERYONE, "Using the GDO");
    public static final Node TABLET = node("gui.tablet", Default.EVERYONE, "Using the gate control tablet");
    public static final Node SHIELD_CONSOLE = node("gui.shieldconsole", Default.EVERYONE,
        "Using a shield console");
    public static final Node CITY_SHIELD = node("gui.cityshield", Default.EVERYONE,
        "Using a city shield generator");

    private SGPermissions() {
    }

    private static synchronized Node node(final String path, final Default fallback,
            final String description) {
        // The first definition of a name wins; a later call with a different fallback or
        // description gets the existing node unchanged.
        return NODES.computeIfAbsent(PREFIX + path, name -> new Node(name, fallback, description));
    }

    // Every node this mod has defined. The configurator nodes of gate properties are only created on first
    // use, so they are built here from the registry.
    public static synchronized Collection<Node> all() {
        // Builds every registered property's node before copying, so the list holds one
        // configurator node per property.
        properties().forEach(SGPermissions::configurator);
        return List.copyOf(NODES.values());
    }

    private static List<Identifier> properties() {
        final Registry<GateProperty<?>> registry = propertyRegistry();
        // A missing registry yields no properties instead of failing.
        return registry == null ? List.of() : new ArrayList<>(registry.keySet());
    }

    @SuppressWarnings("unchecked")
    private static Registry<GateProperty<?>> propertyRegistry() {
        return (Registry<GateProperty<?>>) (Registry<?>) BuiltInRegistries.REGISTRY
            .getValue(SGCraftRegistries.GATE_PROPERTY.identifier());
    }

    // The permission node for configuring a gate property, or null if the property isn't registered.
    @Nullable
    public static Node configurator(final GateProperty<?> property) {
        final Registry<GateProperty<?>> registry = propertyRegistry();
        final Identifier id = registry == null ? null : registry.getKey(property);
        return id == null ? null : configurator(id);
    }

    public static Node configurator(final Identifier property) {
        final Registry<GateProperty<?>> registry = propertyRegistry();
        final GateProperty<?> value = registry == null ? null
            : registry.getValue(property);
        // Properties in SGStargate.OPERATORS_ONLY default to admins; everything else to everyone.
        final boolean costs = value != null && SGStargate.OPERATORS_ONLY.contains(value);
        // Nodes are named by the identifier's path only, so two properties with the same path in
        // different namespaces share one node.
        return node("configurator." + property.getPath(),
            costs ? Default.ADMINS : Default.EVERYONE,
            "Changing a gate's " + property.getPath().replace('_', ' '));
    }

    public static Node command(final String path) {
        return node("command." + path, Default.ADMINS, "The /sgcraft " + path.replace('.', ' ') + " command");
    }

    // The `requires` test of a mod subcommand: players need the command's node, other sources the
    // gamemaster permission level.
    public static Predicate<CommandSourceStack> commandCheck(final String path) {
        final Node node = command(path);
        return source -> {
            final ServerPlayer player = source.getPlayer();
            // Non-player sources such as the console or command blocks skip the permission
            // platform and use the vanilla level.
            return player != null ? has(player, node) : source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
        };
    }

    // Server players are checked by the platform; any other player gets the node's fallback.
    public static boolean has(final Player player, final Node node) {
        // Only server players reach the platform, so a client-side check always uses the fallback.
        return player instanceof ServerPlayer server ? Platform.get().hasPermission(server, node)
            : fallback(player, node);
    }

    // Like `has`, and when missing, overlays the reason on the player.
    public static boolean check(final ServerPlayer player, final Node node) {
        if (has(player, node)) {
            return true;
        }
        player.sendOverlayMessage(Component
            .translatableWithFallback("message.sgcraft.no_permission", "You don't have permission for that (%s)",
                node.name()).withStyle(ChatFormatting.RED));
        return false;
    }

    // The value a node falls back to for a player.
    public static boolean fallback(final Player player, final Node node) {
        return switch (node.fallback()) {
            case EVERYONE -> true;
            // ADMINS falls back to holding the admin node, which itself falls back to operator
            // level, so by default both come down to operators.
            case ADMINS -> isAdmin(player);
            case OPERATORS -> isOperator(player);
        };
    }

    public static boolean isAdmin(final Player player) {
        return has(player, ADMIN);
    }

    public static boolean isOperator(final Player player) {
        return player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }
}
