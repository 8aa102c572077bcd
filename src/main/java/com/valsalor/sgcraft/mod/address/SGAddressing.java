package com.valsalor.sgcraft.mod.address;

import com.valsalor.sgcraft.api.SGCraftRegistries;
import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.address.AddressPartition;
import com.valsalor.sgcraft.api.address.AddressReach;
import com.valsalor.sgcraft.api.address.AddressTarget;
import com.valsalor.sgcraft.api.address.Addressing;
import com.valsalor.sgcraft.api.address.Symbol;
import com.valsalor.sgcraft.api.address.WorldGroup;
import com.valsalor.sgcraft.mod.SGConfig;
import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.gate.GateStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

/**
 * The live addressing system. Each world gets its own partition of the address space, and an address
 * resolves through the reach that matches its symbol count.
 */
public final class SGAddressing implements Addressing {

    /** The banner line around the address change warning in the server log. */
    private static final String RULE = "*".repeat(100);

    private final MinecraftServer server;
    private final AddressSettings settings;
    private final Map<ResourceKey<Level>, AddressPartition> partitions = new ConcurrentHashMap<>();
    private final List<AddressReach> reaches;
    private final Map<String, PlannedGroup> groups = new LinkedHashMap<>();
    private final List<Component> notices = new ArrayList<>();
    private final AddressPlan plan;
    private final SecretOrder order;

    /** Records this run's address plan, builds its groups and loads the reaches, shortest first. */
    public SGAddressing(MinecraftServer server, SGConfig config) {
        this.server = server;
        this.settings = config.addresses();
        // The order is built before the plan is recorded, and both read the same gate store, so
        // partitions made later share this key.
        this.order = new SecretOrder(store().addressKey());
        // The plan must exist before the groups below are built, since every group comes from it.
        this.plan = recordAddresses();
        for (AddressPlan.Group group : plan.groups()) {
            this.groups.put(group.name(), new PlannedGroup(group));
        }
        // Sorted by symbol count so the lookups below try the shortest reach first and return the
        // shortest address.
        this.reaches = server.registryAccess().lookupOrThrow(SGCraftRegistries.ADDRESS_REACH).stream()
                .sorted(Comparator.comparingInt(AddressReach::symbolCount))
                .toList();
    }

    /** What was recorded, with the default group given the Giza symbol when it has none. */
    public static AddressPlan.Recorded recorded(GateStore store) {
        Map<String, Symbol> groupSymbols = new LinkedHashMap<>(store.groupSymbols());
        // putIfAbsent keeps a recorded default symbol, so Giza only fills in when none was ever
        // stored.
        groupSymbols.putIfAbsent("default", Symbol.GIZA);
        return new AddressPlan.Recorded(groupSymbols, store.worldSymbols(), store.worldGroups());
    }

    /** Plans symbols, records them, and warns when addresses of worlds with gates changed. */
    private AddressPlan recordAddresses() {
        GateStore store = store();
        List<ResourceKey<Level>> worlds = new ArrayList<>();
        // Every loaded world is planned, including ones with no gates, so their layouts and
        // symbols get recorded too.
        this.server.getAllLevels().forEach(world -> worlds.add(world.dimension()));
        AddressPlan.Recorded recorded = recorded(store);
        AddressPlan plan = AddressPlan.of(this.settings, recorded, worlds);

        for (AddressPlan.Problem problem : plan.problems()) {
            if (problem.error()) {
                SGCraft.LOG.error(problem.english());
            } else {
                SGCraft.LOG.warn(problem.english());
            }
            this.notices.add(problem.text());
        }
        for (AddressPlan.Group group : plan.groups()) {
            // A group whose symbol matches the recorded one is not logged, so the log only names
            // new or changed group symbols.
            if (!group.symbol().equals(recorded.groupSymbols().get(group.name()))) {
                SGCraft.LOG.info("Group {} has the symbol {}", group.name(), group.symbol());
            }
        }

        List<String> changed = new ArrayList<>();
        for (ResourceKey<Level> world : worlds) {
            // The before address comes from what the store recorded, and the after address comes
            // from the current settings and plan.
            Optional<WorldAddress> before = WorldAddress.recorded(store.layout(world), recorded, world);
            WorldAddress after = WorldAddress.of(this.settings.layoutOf(world), plan, world);
            Optional<String> change = describeChange(world.identifier(), before, after, store.gateCount(world));
            if (change.isPresent()) {
                changed.add(change.get());
            } else if (before.isPresent() && !before.get().equals(after)) {
                SGCraft.LOG.info("World {} has no gates, so its new addresses change nothing: {}", world.identifier(), after.describe());
            }
            if (!plan.symbolOf(world).equals(Optional.ofNullable(recorded.worldSymbols().get(world)))) {
                plan.symbolOf(world).ifPresent(symbol -> SGCraft.LOG.info("World {} has the symbol {} in group {}", world.identifier(), symbol, plan.groupOf(world)));
            }
            // The new layout and symbols are written for every world, so the warning shows only
            // once per change.
            store.putLayout(world, after.layout());
            store.putWorldSymbol(world, plan.groupOf(world), plan.symbolOf(world));
        }
        // Group symbols are written after the loop, from the plan's record, which holds the
        // symbols it gave out.
        store.putGroupSymbols(plan.recorded().groupSymbols());
        store.dropLegacyOrigin();
        // The notice counts worlds with gates whose addresses changed, not the gates themselves.
        if (!changed.isEmpty()) {
            warnChanged(changed);
            this.notices.add(Component.translatableWithFallback("message.sgcraft.addresses.changed_at_start",
                    "Stargate addresses changed when the server started, in %s worlds with gates. "
                            + "The server log names them", changed.size()));
        }
        return plan;
    }

    /**
     * How a world's addresses changed. A world with no recorded addresses, unchanged addresses or no gates
     * has no change to report.
     *
     * @return the line for the server log, or nothing when no gate has any address to lose
     */
    public static Optional<String> describeChange(Identifier world, Optional<WorldAddress> before,
                                                  WorldAddress after, long gates) {
        // Nothing is reported when there is no earlier record, so a first start never warns.
        if (before.isEmpty() || before.get().equals(after) || gates <= 0) {
            return Optional.empty();
        }
        // For example, a world with 1 gate reads "name (1 gate): ..." and one with 3 gates reads
        // "name (3 gates): ...".
        return Optional.of(world + " (" + gates + (gates == 1 ? " gate" : " gates") + "): " + before.get().changesTo(after));
    }

    /** Writes the address change warning to the server log. */
    private static void warnChanged(List<String> worlds) {
        SGCraft.LOG.warn(RULE);
        SGCraft.LOG.warn(RULE);
        SGCraft.LOG.warn("**");
        SGCraft.LOG.warn("**  SGCRAFT: STARGATE ADDRESSES HAVE CHANGED");
        SGCraft.LOG.warn("**");
        SGCraft.LOG.warn("**  The address settings changed for worlds that already have gates:");
        SGCraft.LOG.warn("**");
        for (String world : worlds) {
            SGCraft.LOG.warn("**    {}", world);
        }
        SGCraft.LOG.warn("**");
        SGCraft.LOG.warn("**  A new cell size or point of origin changes every address in the world. A new group,");
        SGCraft.LOG.warn("**  group symbol or world symbol changes its addresses of 8 and 9 symbols.");
        SGCraft.LOG.warn("**");
        SGCraft.LOG.warn("**  Address books, default addresses, PDDs, tablets, signs and anything else that holds an");
        SGCraft.LOG.warn("**  old address now reach another gate or none. A bigger cell can also put two gates in one");
        SGCraft.LOG.warn("**  cell, and then only one of them can be dialed.");
        SGCraft.LOG.warn("**");
        SGCraft.LOG.warn("**  To get the old addresses back, stop the server, put the addresses section of");
        SGCraft.LOG.warn("**  config/sgcraft-server.json back as it was, and start the server again. This warning");
        SGCraft.LOG.warn("**  shows once, because the server has now recorded the new addresses.");
        SGCraft.LOG.warn("**");
        SGCraft.LOG.warn(RULE);
        SGCraft.LOG.warn(RULE);
    }

    /** Address problems and changes found at start that an admin should know about. */
    public List<Component> notices() {
        // A copy, so callers cannot change the stored notices.
        return List.copyOf(this.notices);
    }

    /** The addresses used this run. */
    public AddressPlan plan() {
        return this.plan;
    }

    /** The configured address settings. */
    public AddressSettings settings() {
        return this.settings;
    }

    /** A world's address under this run's plan. */
    public WorldAddress worldAddress(ResourceKey<Level> world) {
        return WorldAddress.of(layoutOf(world), this.plan, world);
    }

    private GateStore store() {
        // Fetched fresh on each call rather than held in a field.
        return this.server.getDataStorage().computeIfAbsent(GateStore.TYPE);
    }

    @Override
    public List<AddressReach> reaches() {
        return this.reaches;
    }

    @Override
    public Optional<AddressReach> reachOf(int symbolCount) {
        // Only the first reach with this symbol count is used.
        return this.reaches.stream()
                .filter(reach -> reach.symbolCount() == symbolCount)
                .findFirst();
    }

    @Override
    public Optional<AddressReach> reachOf(Address address) {
        return reachOf(address.size());
    }

    @Override
    public Optional<Address> addressOf(GlobalPos target, ResourceKey<Level> from) {
        // Reaches are tried shortest first, so the first address found is the shortest one.
        for (AddressReach reach : this.reaches) {
            Optional<Address> address = reach.addressOf(target, from);
            if (address.isPresent()) {
                return address;
            }
        }
        return Optional.empty();
    }

    /** The address that lasts on saved things, as short as it can be while it is still stable. */
    public Optional<Address> lastingAddressOf(GlobalPos target) {
        // With more than one group, same-group grid addresses are skipped.
        boolean grouped = this.groups.size() > 1;
        for (AddressReach reach : this.reaches) {
            if (reach instanceof GridReach grid && (!grouped || grid.kind() != GridReach.Kind.SAME_GROUP)) {
                Optional<Address> address = grid.namingAddressOf(target);
                if (address.isPresent()) {
                    return address;
                }
            }
        }
        // When no grid reach can name the target, this falls back to the shortest address from the
        // target's own world.
        return addressOf(target, target.dimension());
    }

    /** A lasting address for the same gate, or the address as given when it cannot be resolved. */
    public Address lasting(Address address, ResourceKey<Level> from) {
        return resolve(address, from)
                .flatMap(target -> lastingAddressOf(GlobalPos.of(target.world(), target.chunk().getWorldPosition())))
                .orElse(address);
    }

    /** The shortest address for the same gate, or the address as given when it cannot be resolved. */
    public Address shortest(Address address, ResourceKey<Level> from) {
        return resolve(address, from)
                .flatMap(target -> addressOf(GlobalPos.of(target.world(), target.chunk().getWorldPosition()), from))
                .orElse(address);
    }

    @Override
    public Optional<AddressTarget> resolve(Address address, ResourceKey<Level> from) {
        return reachOf(address).flatMap(reach -> reach.resolve(address, from));
    }

    @Override
    public AddressPartition partition(ResourceKey<Level> world) {
        // Partitions are cached per world. A settings change only takes effect on a new instance.
        return this.partitions.computeIfAbsent(world, key -> {
            AddressLayout layout = layoutOf(key);
            // Only secret layouts get the keyed order. Other layouts number their cells in plain
            // order.
            return new LaidOutPartition(layout.cellChunks(), layout.originSymbol(), layout.secret() ? Optional.of(this.order) : Optional.empty());
        });
    }

    /** The configured layout of a world. */
    public AddressLayout layoutOf(ResourceKey<Level> world) {
        return this.settings.layoutOf(world);
    }

    /** How many gates a world has. */
    public long gateCount(ResourceKey<Level> world) {
        return store().gateCount(world);
    }

    @Override
    public Collection<WorldGroup> groups() {
        return List.copyOf(this.groups.values());
    }

    @Override
    public WorldGroup defaultGroup() {
        return this.groups.get("default");
    }

    @Override
    public WorldGroup groupOf(ResourceKey<Level> world) {
        // A group name the plan gives that is not among the built groups falls back to default.
        return this.groups.getOrDefault(this.plan.groupOf(world), this.groups.get("default"));
    }

    /** A planned group, as the rest of the mod is handed it. */
    private final class PlannedGroup implements WorldGroup {

        private final AddressPlan.Group group;

        PlannedGroup(final AddressPlan.Group group) {
            this.group = group;
        }

        @Override
        public String name() {
            return this.group.name();
        }

        @Override
        public boolean isDefault() {
            return this.group.isDefault();
        }

        @Override
        public Symbol symbol() {
            return this.group.symbol();
        }

        @Override
        public Set<ResourceKey<Level>> worlds() {
            // Read from the outer plan on each call, and handed out as a copy that cannot be
            // changed.
            return Set.copyOf(plan.worldsIn(this.group.name()));
        }

        @Override
        public Optional<Symbol> symbolOf(ResourceKey<Level> world) {
            // This is empty for worlds in other groups, even when those worlds have a symbol.
            return plan.groupOf(world).equals(this.group.name()) ? plan.symbolOf(world) : Optional.empty();
        }
    }
}
