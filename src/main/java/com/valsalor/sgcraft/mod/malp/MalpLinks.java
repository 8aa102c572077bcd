package com.valsalor.sgcraft.mod.malp;

import com.valsalor.sgcraft.api.SGCraftApi;
import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.api.gate.Stargate;
import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.block.entity.MalpConsoleBlockEntity;
import com.valsalor.sgcraft.mod.computer.DialingComputers;
import com.valsalor.sgcraft.mod.entity.MalpEntity;
import com.valsalor.sgcraft.mod.entity.PuddleJumperEntity;
import com.valsalor.sgcraft.mod.item.BatteryItem;
import com.valsalor.sgcraft.mod.item.MalpTabletItem;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.valsalor.sgcraft.mod.network.SGNetwork;
import com.valsalor.sgcraft.mod.registry.RegistrySink;
import com.valsalor.sgcraft.mod.shield.CityShieldBlockEntity;
import com.valsalor.sgcraft.mod.view.RemoteViewConfig;
import com.valsalor.sgcraft.mod.view.RemoteViews;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Player to MALP connections. Server only.
 * <p>
 * Each linked player either drives a MALP or watches: a MALP watcher follows
 * whoever drives its MALP, and a console watcher follows whoever sits at the
 * console it opened. Players near a console see its view on the console's
 * display, whether someone sits at it or not.
 */
public final class MalpLinks {

    /** Chunk ticket keeping viewed MALPs loaded. */
    public static final TicketType TICKET = new TicketType(40L, 14);

    /** Extra chunk radius added to the ticket circle. */
    private static final int TICKET_LEVEL_DROP = 2;

    /** Ticks between re-issuing tickets and expiring loaded MALPs. */
    private static final int TICKET_TICKS = 20;

    /** Ticks between refreshing the view and signal. */
    private static final int SIGNAL_TICKS = 5;

    /** Ticks between state syncs. */
    private static final int STATE_TICKS = 10;

    /** Ticks between spectator updates. */
    private static final int SPECTATOR_TICKS = 10;

    /** Ticks an unoccupied console's display keeps its MALP loaded. */
    private static final int MONITOR_LOAD_TICKS = 40;

    /** Blocks of margin before a current spectator drops out of range. */
    private static final double SPECTATOR_MARGIN = 2.0D;

    /** Range inside which hostiles are counted on the readout. */
    private static final int HOSTILE_RANGE = 32;

    /** Largest pan and tilt a driver can aim. */
    private static final float MAX_AIM = 30.0F;

    /** Centre of the End fight. */
    private static final Vec3 ARENA_CENTER = new Vec3(0.0D, 128.0D, 0.0D);

    /** Range from the arena centre that counts as reaching the fight. */
    private static final double ARENA_RANGE = 192.0D;

    private static final Map<UUID, Link> LINKS = new HashMap<>();

    /** Every MALP kept loaded, mapped to the tick it may unload. */
    private static final Map<UUID, Long> LOADED = new HashMap<>();

    private MalpLinks() {
    }

    private static final class Link {

        private final ServerPlayer player;
        private final MalpController controller;

        private MalpPayloads.Role role = MalpPayloads.Role.DRIVER;

        /** The player a watcher follows, if any. */
        private @Nullable UUID followed;

        /** True once a watcher's followed link has gone away. */
        private boolean orphaned;

        private MalpPayloads.Use use = MalpPayloads.Use.NONE;

        private @Nullable UUID selected;
        private boolean feedOn = true;
        private MalpSignal signal = MalpSignal.NONE;
        private MalpPayloads.Feed feed = MalpPayloads.Feed.NO_SIGNAL;

        /** The MALP this link currently views, if any. */
        private @Nullable MalpEntity viewing;

        private Set<UUID> spectators = new HashSet<>();

        /** Tablet drain owed but not yet taken from its battery. */
        private double owed;

        private Link(final ServerPlayer player, final MalpController controller) {
            this.player = player;
            this.controller = controller;
        }

        private boolean watcher() {
            return this.role != MalpPayloads.Role.DRIVER;
        }

        /** Sits at a console. A console watcher only follows the one who does. */
        private boolean atConsole() {
            return this.controller instanceof MalpController.Console && this.role != MalpPayloads.Role.CONSOLE_WATCHER;
        }

        /** Drivers first, then MALP watchers, then console watchers, so followed links refresh first. */
        private int order() {
            return switch (this.role) {
                case DRIVER -> 0;
                case MALP_WATCHER -> 1;
                case CONSOLE_WATCHER -> 2;
            };
        }
    }

    /**
     * The display of a running console nobody sits at, shown to the players
     * standing near it.
     */
    private static final class Monitor {

        private Set<UUID> spectators = new HashSet<>();
        private @Nullable MalpEntity malp;
        private @Nullable UUID selected;
        private MalpPayloads.Feed feed = MalpPayloads.Feed.OFF;
        private MalpSignal signal = MalpSignal.NONE;
    }

    public static void registerTickets(final RegistrySink<TicketType> sink) {
        sink.register(net.minecraft.resources.ResourceKey.create(Registries.TICKET_TYPE, SGCraft.id("malp")), TICKET);
        sink.register(net.minecraft.resources.ResourceKey.create(Registries.TICKET_TYPE, SGCraft.id("city_shield")),
                CityShieldBlockEntity.TICKET);
        sink.register(net.minecraft.resources.ResourceKey.create(Registries.TICKET_TYPE, SGCraft.id("jumper_far_side")),
                PuddleJumperEntity.FAR_SIDE);
    }

    /** Opens a console's screen once its dialing computer starts up. */
    public static void open(final ServerPlayer player, final GlobalPos console) {
        if (DialingComputers.startUp(player, console.pos())) {
            open(player, new MalpController.Console(console));
        }
    }

    /** Opens the tablet in a hand. Ignored unless one is held. */
    public static void openTablet(final ServerPlayer player, final InteractionHand hand) {
        final ItemStack tablet = player.getItemInHand(hand);
        if (!tablet.is(SGItems.MALP_TABLET)) {
            return;
        }

        // drop pairings with MALPs that are gone or no longer paired
        final MalpRegistry registry = MalpRegistry.get(player.level().getServer());
        final List<UUID> paired = MalpTabletItem.paired(player.level().getServer(), tablet);
        for (final UUID id : MalpTabletItem.malps(tablet)) {
            if (registry.get(id).isEmpty() || !paired.contains(id)) {
                MalpTabletItem.unpair(player.level().getServer(), tablet, id);
            }
        }
        open(player, new MalpController.Tablet(hand, tablet, player.level().dimension()));
    }

    private static void open(final ServerPlayer player, final MalpController controller) {
        final MinecraftServer server = player.level().getServer();
        // The old link is removed and its view and drain are settled before the new link is built,
        // so the player never holds two links at once.
        final Link before = LINKS.remove(player.getUUID());
        if (before != null) {
            stopViewing(before);
            pay(before);
        }

        final Link link = new Link(player, controller);
        final Link occupant = occupantAt(controller);
        // A console that already has an occupant makes the newcomer a console watcher. If that
        // player was a display spectator of the same console, their display view is stopped so it
        // is not shown twice.
        if (occupant != null) {
            // someone already sits at this console, so follow them
            link.role = MalpPayloads.Role.CONSOLE_WATCHER;
            link.followed = occupant.player.getUUID();
            // a console watcher is no longer a display spectator
            if (controller instanceof MalpController.Console board
                && occupant.spectators.remove(player.getUUID())) {
                RemoteViews.stopOnDisplay(player, board.pos().pos());
            }
        } else {
            UUID keep = null;
            // Reopening the same controller keeps the earlier selection and feed setting. A former
            // console watcher carries nothing over, since it copied those from its occupant.
            if (before != null && before.role != MalpPayloads.Role.CONSOLE_WATCHER
                    && before.controller.equals(controller)) {
                keep = before.selected;
                link.feedOn = before.feedOn;
            } else if (controller instanceof MalpController.Console console) {
                // restore the console's saved feed setting
                final MalpConsoleBlockEntity entity = consoleAt(server, console.pos());
                // A console whose block entity can't be found starts with the feed on.
                link.feedOn = entity == null || !entity.feedOff();
            }
            choose(link, initial(link, controller.malps(server), keep));

            // reopening the same console keeps its spectators
            if (before != null && before.atConsole() && link.atConsole()
                    && before.controller.equals(controller)) {
                link.spectators = before.spectators;
                before.spectators = new HashSet<>();
            }
            // the new occupant takes over the console display's spectators
            if (link.atConsole() && controller instanceof MalpController.Console board) {
                final Monitor monitor = MONITORS.remove(board.pos());
                if (monitor != null) {
                    link.spectators.addAll(monitor.spectators);
                }
            }
        }

        // Runs only after the spectators have been carried over, so viewers who were handed to the
        // new link keep their views.
        if (before != null) {
            stopSpectators(before);
        }

        // the computer pose shows only when the occupant isn't riding anything
        link.use = link.atConsole() ? (player.isPassenger() ? MalpPayloads.Use.NONE
                : MalpPayloads.Use.COMPUTER) : controller instanceof MalpController.Tablet ? MalpPayloads.Use.TABLET : MalpPayloads.Use.NONE;

        LINKS.put(player.getUUID(), link);
        if (link.atConsole() && controller instanceof MalpController.Console board) {
            DialingComputers.stepUp(player, board.pos().pos());
            remember(link);
        }

        // The use is broadcast only when it changes, so nearby players don't get a repeated pose
        // packet.
        if (link.use != (before == null ? MalpPayloads.Use.NONE : before.use)) {
            broadcastUse(player, link.use);
        }

        keepLoaded(server, link);
        refresh(link);
        send(link, true, false);
        updateSpectators(link);
        // When the player had an old link, anyone following them re-checks and may orphan or
        // switch.
        if (before != null) {
            updateWatchers(player);
        }
    }

    /** The link sitting at this console, if any. */
    private static @Nullable Link occupantAt(final MalpController controller) {
        if (!(controller instanceof MalpController.Console)) {
            return null;
        }

        for (final Link link : LINKS.values()) {
            if (link.atConsole() && link.controller.equals(controller)) {
                return link;
            }
        }
        return null;
    }

    /** The link driving a MALP, other than the one given. */
    private static @Nullable Link driverOf(final UUID malp, final Link except) {
        for (final Link link : LINKS.values()) {
            if (link != except && link.role == MalpPayloads.Role.DRIVER && malp.equals(link.selected)) {
                return link;
            }
        }
        return null;
    }

    /** The wanted MALP if nobody drives it, else the first undriven one. */
    private static @Nullable UUID initial(final Link link,
                                          final List<MalpRegistry.Entry> malps, @Nullable final UUID wanted) {
        // The wanted MALP counts only if the controller still lists it.
        final boolean listed = wanted != null && malps.stream().anyMatch(entry -> entry.id().equals(wanted));
        if (listed && driverOf(wanted, link) == null) {
            return wanted;
        }
        for (final MalpRegistry.Entry entry : malps) {
            if (driverOf(entry.id(), link) == null) {
                return entry.id();
            }
        }
        // every MALP is driven, so watch the wanted one or else the first
        return listed ? wanted : malps.isEmpty() ? null : malps.getFirst().id();
    }

    /** Drives a MALP without a driver, or watches the one that has it. */
    private static void choose(final Link link, @Nullable final UUID malp) {
        final Link driver = malp == null ? null : driverOf(malp, link);
        link.selected = malp;
        link.orphaned = false;
        // Selecting a MALP that already has a driver makes this link a watcher of that driver.
        // Otherwise it drives. Selecting null always drives nothing.
        link.role = driver == null ? MalpPayloads.Role.DRIVER : MalpPayloads.Role.MALP_WATCHER;
        link.followed = driver == null ? null : driver.player.getUUID();
    }

    /** Switches to a MALP, keeps it loaded and remembers the choice. */
    private static void select(final Link link, @Nullable final UUID malp) {
        stopViewing(link);
        choose(link, malp);
        keepLoaded(link.player.level().getServer(), link);
        remember(link);
    }

    /** Writes the panel state back to a console. A tablet keeps nothing. */
    private static void remember(final Link link) {
        if (!link.atConsole() || !(link.controller instanceof MalpController.Console board)) {
            return;
        }

        final MalpConsoleBlockEntity entity = consoleAt(link.player.level().getServer(), board.pos());
        if (entity != null) {
            // A null selection leaves the console's saved MALP as it was. Only the feed setting is
            // always written.
            if (link.selected != null) {
                entity.setShown(link.selected);
            }

            entity.setFeedOff(!link.feedOn);
        }
    }

    private static @Nullable MalpConsoleBlockEntity consoleAt(final MinecraftServer server, final GlobalPos position) {
        final ServerLevel level = server.getLevel(position.dimension());
        return level != null && level.isLoaded(position.pos())
            && level.getBlockEntity(position.pos()) instanceof MalpConsoleBlockEntity entity && !entity.isRemoved()
            ? entity : null;
    }

    public static boolean linked(final ServerPlayer player) {
        return LINKS.containsKey(player.getUUID());
    }

    /** True when the player's link goes through a console. */
    public static boolean atConsole(final ServerPlayer player) {
        final Link link = LINKS.get(player.getUUID());
        return link != null && link.controller instanceof MalpController.Console;
    }

    public static boolean atTablet(final ServerPlayer player) {
        final Link link = LINKS.get(player.getUUID());
        return link != null && link.controller instanceof MalpController.Tablet;
    }

    /** True while driving. */
    public static boolean driving(final ServerPlayer player) {
        final Link link = LINKS.get(player.getUUID());
        return link != null && !link.watcher();
    }

    /** True while the player only watches. */
    public static boolean viewOnly(final ServerPlayer player) {
        final Link link = LINKS.get(player.getUUID());
        return link != null && link.watcher();
    }

    /** What the player has selected, if anything. Driver or watching alike. */
    public static Optional<UUID> selected(final ServerPlayer player) {
        return Optional.ofNullable(LINKS.get(player.getUUID())).map(link -> link.selected);
    }

    /** Players watching an occupied console's display. */
    public static Set<UUID> spectators(final GlobalPos position) {
        // The set is copied, so callers can't change the occupant's spectators.
        final Link link = occupantAt(new MalpController.Console(position));
        return link == null ? Set.of() : Set.copyOf(link.spectators);
    }

    /** Closes the link on damage when the settings say so. */
    public static void hurt(final ServerPlayer player) {
        final Link link = LINKS.get(player.getUUID());
        if (link == null || !MalpSettings.current().consoleDamageInterrupts()) {
            return;
        }

        close(player);
        // The state goes out after close, with the close flag, because close itself sends the
        // player nothing.
        send(link, false, true);
    }

    /** Tells a new viewer how the seen player is using a console or tablet. */
    public static void startTracking(final ServerPlayer seen, final ServerPlayer viewer) {
        final Link link = LINKS.get(seen.getUUID());
        if (link != null && link.use != MalpPayloads.Use.NONE) {
            SGNetwork.send(viewer, new MalpPayloads.ConsoleUse(seen.getId(), link.use));
        }
    }

    private static void broadcastUse(final ServerPlayer player, final MalpPayloads.Use use) {
        SGNetwork.sendNear(player, new MalpPayloads.ConsoleUse(player.getId(), use));
    }

    /** Applies a gesture and answers with fresh state. */
    public static void action(final ServerPlayer player, final MalpPayloads.ConsoleAction action) {
        final Link link = LINKS.get(player.getUUID());
        if (link == null) {
            return;
        }

        if (action.kind() == MalpPayloads.ConsoleAction.Kind.CLOSE) {
            close(player);
            return;
        }

        // console watchers may not select; removing is open to tablets and drivers
        final boolean allowed = switch (action.kind()) {
            case SELECT -> link.role != MalpPayloads.Role.CONSOLE_WATCHER;
            case REMOVE -> link.controller instanceof MalpController.Tablet || link.role == MalpPayloads.Role.DRIVER;
            default -> link.role == MalpPayloads.Role.DRIVER;
        };
        if (!allowed) {
            return;
        }

        final MinecraftServer server = player.level().getServer();
        switch (action.kind()) {
            case SELECT -> {
                // Any chosen id not listed by the controller is dropped.
                final Optional<UUID> chosen = action.malp().filter(id ->
                    link.controller.malps(server).stream().anyMatch(entry -> entry.id().equals(id)));
                // an orphaned watcher may pick the same MALP again
                if (chosen.isPresent() && (!chosen.get().equals(link.selected) || link.orphaned)) {
                    select(link, chosen.get());
                }
            }
            case LAMP -> {
                if (link.viewing != null) {
                    link.viewing.setLamp(!link.viewing.lamp());
                }
            }
            case FEED -> {
                link.feedOn = !link.feedOn;
                remember(link);
            }
            case CENTER -> {
                if (link.viewing != null) {
                    link.viewing.centerMast();
                }
            }
            case REMOVE -> {
                final UUID gone = action.malp().orElse(null);
                if (gone != null && link.controller instanceof MalpController.Tablet tablet) {
                    // Reselects only when the tablet actually unpaired the MALP that was selected.
                    if (MalpTabletItem.unpair(server, tablet.stack(), gone) && gone.equals(link.selected)) {
                        select(link, initial(link, link.controller.malps(server), null));
                    }
                } else if (gone != null && link.controller instanceof MalpController.Console) {
                    unpairAtConsole(link, gone);
                }
            }
            default -> {
            }
        }

        refresh(link);
        send(link, false, false);
        updateSpectators(link);
        updateWatchers(player);
    }

    /** Applies a driver's movement and mast aim to the MALP it views live. */
    public static void drive(final ServerPlayer player, final MalpPayloads.Drive input) {
        final Link link = LINKS.get(player.getUUID());
        final MalpEntity malp = link == null || link.watcher() ? null : link.viewing;
        // Movement applies only to a live, living MALP that the link drives, never to one it only
        // watches.
        if (malp == null || !malp.isAlive() || link.feed != MalpPayloads.Feed.LIVE) {
            return;
        }

        // input with a non-finite axis is ignored
        if (Float.isFinite(input.forward()) && Float.isFinite(input.turn())
                && Float.isFinite(input.pan()) && Float.isFinite(input.tilt())) {
            if (input.forward() != 0.0F || input.turn() != 0.0F) {
                malp.drive(input.forward(), input.turn());
            }
            // Pan and tilt are clamped to plus or minus MAX_AIM (30) degrees. The mast is aimed
            // every time, even when the MALP doesn't move.
            malp.aim(Mth.clamp(input.pan(), -MAX_AIM, MAX_AIM),
                Mth.clamp(input.tilt(), -MAX_AIM, MAX_AIM));
        }
    }

    /** Leaves the view without opening anything else. */
    public static void close(final ServerPlayer player) {
        final Link link = LINKS.remove(player.getUUID());
        if (link == null) {
            return;
        }

        // a live console view may stay on the console's display
        leaveOnMonitor(link);
        stopViewing(link);
        pay(link);
        stopSpectators(link);

        if (link.use != MalpPayloads.Use.NONE) {
            broadcastUse(player, MalpPayloads.Use.NONE);
        }
        updateWatchers(player);
    }

    /**
     * Hands a live console view over to the console's display when the player
     * leaves, if the running console shows that MALP.
     */
    private static void leaveOnMonitor(final Link link) {
        final MalpEntity malp = link.viewing;
        if (!link.atConsole() || link.feed != MalpPayloads.Feed.LIVE || malp == null
                || !(link.controller instanceof MalpController.Console board)) {
            return;
        }

        final MalpConsoleBlockEntity entity = consoleAt(link.player.level().getServer(), board.pos());
        if (entity == null || !entity.running() || !malp.getUUID().equals(entity.shown())) {
            return;
        }

        // The MALP is stopped only when the view actually moved to the display, and only by a
        // driver. The player then becomes a display spectator.
        if (RemoteViews.leaveOnDisplay(link.player)) {
            if (!link.watcher()) {
                malp.stop();
            }
            link.viewing = null;
            MONITORS.computeIfAbsent(board.pos(), at -> new Monitor()).spectators.add(link.player.getUUID());
        }
    }

    // ========================================================= events

    /** Closes every link at a console that was switched off, and stops its display. */
    public static void switchedOff(final MinecraftServer server, final GlobalPos position) {
        final MalpController.Console board = new MalpController.Console(position);
        // Loops over a copy because close removes links. The identity check skips links that were
        // already replaced.
        for (final Link link : List.copyOf(LINKS.values())) {
            if (link.controller.equals(board) && LINKS.get(link.player.getUUID()) == link) {
                close(link.player);
                send(link, false, true);
            }
        }

        stopMonitor(server, position);
    }

    /** Closes a console link when the player stands up. */
    public static void stoodUp(final ServerPlayer player) {
        final Link link = LINKS.get(player.getUUID());
        if (link != null && link.controller instanceof MalpController.Console) {
            close(player);
            send(link, false, true);
        }
    }

    /** Keeps a MALP's chunks loaded for the configured linger time. */
    public static void load(final MinecraftServer server, final UUID malp) {
        // Lingers from now. This can shorten a later expiry that a Monitor merged in earlier.
        LOADED.put(malp, (long) server.getTickCount() + MalpSettings.current().lingerTicks());
        ticket(server, malp);
    }

    /**
     * Switches off every feed driven on a MALP. Returns how many links lost
     * their feed.
     */
    public static int powerDown(final UUID malp) {
        int count = 0;
        for (final Link link : List.copyOf(LINKS.values())) {
            // watchers follow their driver
            if (!link.watcher() && malp.equals(link.selected) && link.feedOn) {
                link.feedOn = false;
                refresh(link);
                send(link, false, false);
                updateSpectators(link);
                updateWatchers(link.player);
                count++;
            }
        }
        return count;
    }

    /**
     * Unpairs a MALP from its console and refreshes the links there. Returns
     * whether it was paired to one.
     */
    public static boolean unpair(final MalpEntity malp) {
        final GlobalPos console = malp.console();
        // Clears the console link before the null check, so a MALP with no console is also left
        // cleared.
        malp.setConsole(null);
        if (console == null) {
            return false;
        }

        final MalpController at = new MalpController.Console(console);
        for (final Link link : List.copyOf(LINKS.values())) {
            if (link.atConsole() && link.controller.equals(at)) {
                refresh(link);
                send(link, false, false);
                updateSpectators(link);
                updateWatchers(link.player);
            }
        }
        return true;
    }

    /**
     * Unpairs one MALP from the player's console, if the player may configure
     * it. An unloaded MALP is loaded and the player asked to try again.
     */
    private static void unpairAtConsole(final Link link, final UUID gone) {
        final ServerPlayer player = link.player;
        final MinecraftServer server = player.level().getServer();

        // only MALPs listed at this console
        if (link.controller.malps(server).stream().noneMatch(entry -> entry.id().equals(gone))) {
            return;
        }

        // An unloaded MALP is loaded and the player asked to retry, because permission checks need
        // the loaded entity.
        final MalpEntity malp = MalpRegistry.find(server, gone);
        if (malp == null) {
            load(server, gone);
            player.sendOverlayMessage(Component.translatableWithFallback("message.sgcraft.malp.loading",
                    "That MALP is loading. Try again in a moment").withStyle(ChatFormatting.YELLOW));
            return;
        }

        if (!MalpConfigurator.mayConfigure(player, malp)) {
            player.sendOverlayMessage(Component.translatableWithFallback("message.sgcraft.malp.cannot_configure",
                    "You aren't allowed to configure this MALP").withStyle(ChatFormatting.RED));
            return;
        }

        // let go of it first when it is selected
        if (gone.equals(link.selected)) {
            select(link, null);
        }

        unpair(malp);
        if (link.selected == null) {
            select(link, initial(link, link.controller.malps(server), null));
        }
    }

    /** The feed a player currently has, when they have one at all. */
    public static Optional<MalpPayloads.Feed> feed(final ServerPlayer player) {
        return Optional.ofNullable(LINKS.get(player.getUUID())).map(link -> link.feed);
    }

    public static void clear() {
        LINKS.clear();
        LOADED.clear();
        MONITORS.clear();
        MalpPresence.clear();
    }

    /** Revalidates every link, syncs state, and keeps the loaded MALPs loaded. */
    public static void tick(final MinecraftServer server) {
        final long now = server.getTickCount();
        final MalpSettings settings = MalpSettings.current();

        // each MALP drains once per tick, however many links view it
        final Set<MalpEntity> drained = new HashSet<>();
        final List<Link> links = new ArrayList<>(LINKS.values());

        // followed links refresh before their followers
        links.sort(Comparator.comparingInt(Link::order));

        for (final Link link : links) {
            // Skips links that were closed or replaced earlier in this same loop. The loop runs
            // over a copy, so entries can go stale.
            if (LINKS.get(link.player.getUUID()) != link) {
                continue;
            }

            if (!valid(link)) {
                close(link.player);
                send(link, false, true);
                continue;
            }

            // keep the driven MALP loaded
            if (!link.watcher() && link.selected != null) {
                // A driver pushes its MALP's unload tick forward every tick. Watchers never do
                // this, because they rely on their driver to keep the MALP loaded.
                LOADED.put(link.selected, now + settings.lingerTicks());
            }

            // The view and signal refresh every SIGNAL_TICKS (5) ticks. A live tablet can force an
            // extra refresh in between.
            boolean refresh = now % SIGNAL_TICKS == 0L;
            // a live tablet feed accrues drain, and refreshes as soon as it runs dry
            if (link.controller instanceof MalpController.Tablet && link.feed == MalpPayloads.Feed.LIVE) {
                link.owed += settings.tabletDrain();
                refresh |= !link.controller.powered(link.owed);
            }

            if (refresh) {
                refresh(link);
            }

            // The drained set stops a MALP that several drivers view live from draining more than
            // once in the same tick.
            if (!link.watcher() && link.viewing != null && link.feed == MalpPayloads.Feed.LIVE
                    && drained.add(link.viewing)) {
                link.viewing.drain(settings.idleDrain());
            }

            if (now % STATE_TICKS == 0L) {
                send(link, false, false);
            }

            if (now % SPECTATOR_TICKS == 0L) {
                updateSpectators(link);
            }
        }

        // Runs every tick against the whole LOADED set, including MALPs that no link views at the
        // moment.
        MalpPresence.update(server, LOADED.keySet());

        if (now % TICKET_TICKS == 0L) {
            final Iterator<Map.Entry<UUID, Long>> loaded = LOADED.entrySet().iterator();
            while (loaded.hasNext()) {
                final Map.Entry<UUID, Long> entry = loaded.next();
                // An entry lives through the tick it names and is removed only once now passes it.
                // Surviving entries get their ticket renewed every TICKET_TICKS (20) ticks, which
                // is less than the ticket's 40-tick life.
                if (entry.getValue() < now) {
                    loaded.remove();
                } else {
                    ticket(server, entry.getKey());
                }
            }
        }
    }

    // ========================================================= loading

    /** Takes what a tablet link owes from the tablet's battery. */
    private static void pay(final Link link) {
        if (link.owed > 0.0D && link.controller instanceof MalpController.Tablet tablet) {
            MalpTabletItem.drain(tablet.stack(), link.owed);
        }
        link.owed = 0.0D;
    }

    /** Keeps the driven MALP loaded. Watchers rely on their driver. */
    private static void keepLoaded(final MinecraftServer server, final Link link) {
        if (!link.watcher() && link.selected != null) {
            load(server, link.selected);
        }
    }

    private static void ticket(final MinecraftServer server, final UUID id) {
        final MalpEntity malp = MalpRegistry.find(server, id);
        // An unloaded MALP, or one outside a server level, is ticketed at its last registered
        // position so its chunk loads and it can be found on a later tick.
        if (malp == null || !(malp.level() instanceof final ServerLevel level)) {
            // an unloaded MALP loads by its last known position
            MalpRegistry.get(server).get(id).ifPresent(entry -> {
                final ServerLevel entryLevel = server.getLevel(entry.position().dimension());
                if (entryLevel != null) {
                    entryLevel.getChunkSource().addTicketWithRadius(TICKET,
                        ChunkPos.containing(entry.position().pos()), ticketRadius());
                }
            });
            return;
        }

        level.getChunkSource().addTicketWithRadius(TICKET, malp.chunkPosition(), ticketRadius());
        arena(level, malp);
    }

    /** Chunk radius covering the remote view distance, plus a margin. */
    private static int ticketRadius() {
        final int reach = SGServer.current().map(server -> server.config().remoteView().horizontalRadius())
            .orElse(RemoteViewConfig.DEFAULTS.horizontalRadius());
        // Blocks become chunks, rounded up, plus one chunk and TICKET_LEVEL_DROP. For example, a
        // radius of 40 blocks gives ceil(2.5) + 1 + 2 = 6 chunks.
        return Mth.ceil(reach / 16.0D) + 1 + TICKET_LEVEL_DROP;
    }

    /** Loads the End arena while a MALP is near it and a dragon fight exists. */
    private static void arena(final ServerLevel level, final MalpEntity malp) {
        // Adds a radius-9 ticket on chunk 0,0 only in a level that has a dragon fight and only
        // while the MALP is within 192 blocks of the arena centre.
        if (level.getDragonFight() != null && malp.position().closerThan(ARENA_CENTER, ARENA_RANGE)) {
            level.getChunkSource().addTicketWithRadius(TICKET,
                new ChunkPos(0, 0), 9);
        }
    }

    private static boolean valid(final Link link) {
        final ServerPlayer player = link.player;
        return !player.isRemoved() && !player.hasDisconnected() && player.isAlive() && link.controller.valid(player);
    }

    // ========================================================= refresh

    /** Routes by role. */
    private static void refresh(final Link link) {
        switch (link.role) {
            case DRIVER -> refreshDriver(link);
            case MALP_WATCHER -> followMalp(link);
            case CONSOLE_WATCHER -> followConsole(link);
            default -> {
            }
        }
    }

    /** Settles a driver against its controller and the MALP it holds. */
    private static void refreshDriver(final Link link) {
        final ServerPlayer player = link.player;
        MalpEntity malp = link.selected == null ? null
            : MalpRegistry.find(player.level().getServer(), link.selected);
        // A selected MALP that the controller no longer lists is dropped. The feed then falls to
        // NO_SIGNAL, and the view stops.
        if (link.selected != null && !link.controller.lists(link.selected, malp)) {
            // no longer listed by the controller
            link.selected = null;
            malp = null;
        }

        // without controller power there is no signal
        final boolean powered = link.controller.powered(link.owed);
        link.signal = malp == null || !powered ? MalpSignal.NONE
            : link.controller.signal(player, malp.level().dimension(), malp.position(),
                MalpSettings.current().signalRange());

        // The feed is checked in order: controller power, then the feed switch, then signal, then
        // MALP power. The first failing check decides the feed.
        if (!powered) {
            link.feed = MalpPayloads.Feed.NO_TABLET_POWER;
        } else if (!link.feedOn) {
            link.feed = MalpPayloads.Feed.OFF;
        } else if (malp == null || !link.signal.reaches()) {
            link.feed = MalpPayloads.Feed.NO_SIGNAL;
        } else if (!malp.hasPower()) {
            link.feed = MalpPayloads.Feed.NO_POWER;
        } else {
            link.feed = MalpPayloads.Feed.LIVE;
        }

        view(link, link.feed == MalpPayloads.Feed.LIVE ? malp : null);
    }

    /** Mirrors whoever sits at this console, orphaning once they are gone. */
    private static void followConsole(final Link link) {
        // An orphan stays orphaned until it selects again. The occupant must still sit at this
        // same console.
        final Link occupant = link.orphaned || link.followed == null ? null : LINKS.get(link.followed);
        if (occupant == null || !occupant.atConsole() || !occupant.controller.equals(link.controller)) {
            orphan(link);
            return;
        }

        link.selected = occupant.selected;
        link.signal = occupant.signal;
        link.feed = occupant.feed;
        view(link, occupant.feed == MalpPayloads.Feed.LIVE ? occupant.viewing : null);
    }

    /** Mirrors the driver of the watched MALP, with this link's own power and signal. */
    private static void followMalp(final Link link) {
        final Link driver = link.orphaned || link.followed == null ? null : LINKS.get(link.followed);
        final MalpEntity malp = link.selected == null ? null
            : MalpRegistry.find(link.player.level().getServer(), link.selected);
        // A MALP watcher is orphaned once its driver is gone, stops driving, or selects another
        // MALP, or once this controller stops listing the MALP.
        if (driver == null || driver.watcher() || link.selected == null
                || !Objects.equals(driver.selected, link.selected)
                || !link.controller.lists(link.selected, malp)) {
            orphan(link);
            return;
        }

        final boolean powered = link.controller.powered(link.owed);
        link.signal = malp == null || !powered ? MalpSignal.NONE
            : link.controller.signal(link.player, malp.level().dimension(), malp.position(),
                MalpSettings.current().signalRange());
        // The watcher's own power and signal are checked first. After that, the driver's feed
        // decides, so a watcher is live only when the driver is.
        link.feed = !powered ? MalpPayloads.Feed.NO_TABLET_POWER
            : !link.signal.reaches() ? MalpPayloads.Feed.NO_SIGNAL : driver.feed;
        view(link, link.feed == MalpPayloads.Feed.LIVE ? driver.viewing : null);
    }

    private static void orphan(final Link link) {
        link.orphaned = true;
        link.selected = null;
        link.signal = MalpSignal.NONE;
        link.feed = MalpPayloads.Feed.OFF;
        stopViewing(link);
    }

    /** Starts or switches the link's remote view of a MALP, or stops it for none. */
    private static void view(final Link link, @Nullable final MalpEntity malp) {
        if (malp == null) {
            stopViewing(link);
            return;
        }

        // Switching MALPs stops the old view first. For a driver, that stops the old MALP too.
        if (link.viewing != null && !link.viewing.getUUID().equals(malp.getUUID())) {
            stopViewing(link);
        }

        link.viewing = malp;
        if (RemoteViews.watching(link.player, malp)) {
            return;
        }

        // at a console, take over a display view of this MALP when there is one
        final BlockPos shownAt = link.controller instanceof MalpController.Console board ? board.pos().pos()
            : null;
        // At a console, a display view of the same MALP is taken over if one exists. Otherwise a
        // new view is started that is tied to the console position.
        if (shownAt == null || !RemoteViews.takeFromDisplay(link.player, shownAt, malp.getUUID())) {
            RemoteViews.start(link.player, malp, shownAt);
        }
    }

    /** Refreshes every watcher following this player. */
    private static void updateWatchers(final ServerPlayer followed) {
        for (final Link link : List.copyOf(LINKS.values())) {
            if (link.watcher() && followed.getUUID().equals(link.followed)) {
                refresh(link);
                send(link, false, false);
                // Watchers at a console are followed in turn by console watchers. Refreshing goes
                // down that chain recursively.
                if (link.atConsole()) {
                    updateSpectators(link);
                    // those following this watcher at its console follow along
                    updateWatchers(link.player);
                }
            }
        }
    }

    // ========================================================= the monitor

    /** Displays of running consoles nobody sits at. */
    private static final Map<GlobalPos, Monitor> MONITORS = new HashMap<>();

    /** Ticks the display of a console nobody sits at. */
    public static void monitor(final ServerLevel level, final BlockPos pos, final MalpConsoleBlockEntity console) {
        final MinecraftServer server = level.getServer();
        final GlobalPos at = GlobalPos.of(level.dimension(), pos);

        // a console that is off shows nothing
        if (!console.running()) {
            if (MONITORS.containsKey(at)) {
                stopMonitor(server, at);
            }
            return;
        }

        final MalpController.Console controller = new MalpController.Console(at);

        // an occupant takes over the display's spectators
        final Link occupant = occupantAt(controller);
        // Once someone sits at the console, the display hands over its spectators and stops
        // refreshing.
        if (occupant != null) {
            final Monitor monitor = MONITORS.remove(at);
            if (monitor != null) {
                occupant.spectators.addAll(monitor.spectators);
                updateSpectators(occupant);
            }
            return;
        }

        // refresh every 10 ticks, staggered by position
        if ((server.getTickCount() + pos.hashCode()) % 10 == 0) {
            refreshMonitor(level, pos, console);
        }

        // a live MALP on the display drains unless a live driver already drains it
        final Monitor monitor = MONITORS.get(at);
        // Only drains when no live driver already drains this MALP in tick, so the MALP is not
        // drained twice.
        if (monitor != null && monitor.malp != null && monitor.malp.isAlive()
                && liveDriverOf(monitor.malp.getUUID()) == null) {
            monitor.malp.drain(MalpSettings.current().idleDrain());
        }
    }

    /** Refreshes an unoccupied console's display for the players near it. */
    public static void refreshMonitor(final ServerLevel level, final BlockPos pos,
                                      final MalpConsoleBlockEntity console) {
        final MinecraftServer server = level.getServer();
        final GlobalPos at = GlobalPos.of(level.dimension(), pos);
        final MalpController.Console controller = new MalpController.Console(at);
        if (occupantAt(controller) != null) {
            return;
        }

        Monitor monitor = MONITORS.get(at);
        final List<ServerPlayer> near = near(level, pos, monitor == null ? Set.of() : monitor.spectators, controller);
        if (near.isEmpty()) {
            if (monitor != null) {
                stopMonitor(server, at);
            }
            return;
        }

        if (monitor == null) {
            monitor = new Monitor();
            MONITORS.put(at, monitor);
        }
        monitored(server, controller, console.shown(), console.feedOff(), monitor);
        // Players near the display get the state even when the MALP is not live, but they only get
        // a view of a live MALP.
        show(server, pos, monitor, monitor.malp == null ? List.of() : near);
        final MalpEntity malp = monitor.malp;
        sendMonitor(near, pos, controller, monitor.selected, monitor.feed,
            malp == null ? MalpPayloads.Readout.NONE : readout(malp, monitor.signal), false);
    }

    /**
     * Works out what an unoccupied console's display shows: the console's shown
     * MALP if still paired, else the first paired one, live only when its feed
     * is on, its signal reaches and it has power.
     */
    private static void monitored(final MinecraftServer server, final MalpController.Console console,
                                  @Nullable final UUID shown, final boolean feedOff, final Monitor monitor) {
        final List<MalpRegistry.Entry> paired = console.malps(server);
        // Shows the console's saved MALP if it is still paired, otherwise the first paired one,
        // and otherwise nothing.
        final UUID id = shown != null && paired.stream().anyMatch(entry -> entry.id().equals(shown)) ? shown
            : paired.isEmpty() ? null : paired.getFirst().id();
        monitor.selected = id;
        monitor.malp = null;
        // Every early return below leaves the display not live. It reads OFF when nothing is
        // selected or the feed is off, and NO_SIGNAL or NO_POWER otherwise.
        monitor.feed = id == null ? MalpPayloads.Feed.OFF : MalpPayloads.Feed.NO_SIGNAL;
        monitor.signal = MalpSignal.NONE;
        if (id == null || feedOff) {
            monitor.feed = MalpPayloads.Feed.OFF;
            return;
        }

        // A display keeps its MALP loaded for MONITOR_LOAD_TICKS past now. Merging with max never
        // shortens a longer linger that a driver has already set.
        final long until = server.getTickCount() + MONITOR_LOAD_TICKS;
        LOADED.merge(id, until, Math::max);
        final MalpEntity malp = MalpRegistry.find(server, id);
        if (malp == null) {
            ticket(server, id);
            return;
        }

        // A MALP that is loaded but not listed, or whose signal doesn't reach, leaves the display
        // at NO_SIGNAL.
        if (!console.lists(id, malp)) {
            return;
        }

        final MalpSignal signal = MalpSignal.between(console.pos(), malp.level().dimension(),
            malp.position(), MalpSettings.current().signalRange());
        if (!signal.reaches()) {
            return;
        }

        monitor.signal = signal;
        if (!malp.hasPower()) {
            monitor.feed = MalpPayloads.Feed.NO_POWER;
            return;
        }

        monitor.feed = MalpPayloads.Feed.LIVE;
        monitor.malp = malp;
    }

    /** Sends a console's display state, readout included, to the players near it. */
    private static void sendMonitor(final List<ServerPlayer> near, final BlockPos console,
        final MalpController controller, @Nullable final UUID selected, final MalpPayloads.Feed feed,
        final MalpPayloads.Readout readout, final boolean inUse) {
        // With nobody nearby, the state packet is not built.
        if (near.isEmpty()) {
            return;
        }

        final MalpPayloads.MonitorState state = new MalpPayloads.MonitorState(console,
            infos(near.getFirst().level().getServer(), controller), Optional.ofNullable(selected),
            feed, readout, inUse);
        for (final ServerPlayer other : near) {
            SGNetwork.send(other, state);
        }
    }

    /** Rows for every MALP the controller lists. */
    private static List<MalpPayloads.MalpInfo> infos(final MinecraftServer server,
                                                     final MalpController controller) {
        final List<MalpPayloads.MalpInfo> malps = new ArrayList<>();
        for (final MalpRegistry.Entry entry : controller.malps(server)) {
            // Same percent rule as send: energy over capacity, rounded, and 0 when capacity is not
            // positive.
            final long capacity = BatteryItem.capacity();
            malps.add(new MalpPayloads.MalpInfo(entry.id(), entry.name(),
                entry.position().dimension().identifier().toString(),
                entry.position().pos(),
                capacity <= 0L ? 0 : (int) Math.round(100.0D * entry.energy() / capacity)));
        }
        return malps;
    }

    /** The driver with a live feed of this MALP, if any. */
    private static @Nullable Link liveDriverOf(final UUID malp) {
        for (final Link link : LINKS.values()) {
            if (link.role == MalpPayloads.Role.DRIVER && link.feed == MalpPayloads.Feed.LIVE
                    && malp.equals(link.selected)) {
                return link;
            }
        }
        return null;
    }

    /** Ends a console's display when the block goes away. */
    public static void monitorGone(final MinecraftServer server, final GlobalPos position) {
        stopMonitor(server, position);
    }

    /** Starts the display view for the closest players and stops it for the rest. */
    private static void show(final MinecraftServer server, final BlockPos at,
                             final Monitor monitor, final List<ServerPlayer> near) {
        final Set<UUID> wanted = new HashSet<>();
        final MalpEntity malp = monitor.malp;
        if (malp != null) {
            // Only the closest consoleSpectators players get a view. near is sorted closest first,
            // and subList is capped at its size.
            for (final ServerPlayer other : near.subList(0,
                    Math.min(near.size(), MalpSettings.current().consoleSpectators()))) {
                wanted.add(other.getUUID());
                if (!RemoteViews.watchingOnDisplay(other, at, malp)) {
                    RemoteViews.startOnDisplay(other, at, malp);
                }
            }
        }
        // Any former spectator outside the new wanted set has its display view stopped. Players
        // who are offline are simply dropped from the set.
        for (final UUID gone : monitor.spectators) {
            final ServerPlayer other = server.getPlayerList().getPlayer(gone);
            if (!wanted.contains(gone) && other != null) {
                RemoteViews.stopOnDisplay(other, at);
            }
        }
        monitor.spectators = wanted;
    }

    private static void stopMonitor(final MinecraftServer server, final GlobalPos at) {
        final Monitor monitor = MONITORS.remove(at);
        if (monitor != null) {
            // Clearing malp first makes show want nobody, so every spectator's display view is
            // stopped.
            monitor.malp = null;
            show(server, at.pos(), monitor, List.of());
        }
    }

    // ========================================================= spectators

    /** Nearby players able to watch this console's display, closest first. */
    private static List<ServerPlayer> near(
        final ServerLevel level, final BlockPos at, final Set<UUID> seeing, final MalpController console) {
        final MalpSettings settings = MalpSettings.current();
        final List<ServerPlayer> near = new ArrayList<>();
        // A spectator limit of zero or less turns off display spectating altogether.
        if (settings.consoleSpectators() <= 0) {
            return near;
        }

        final Vec3 center = Vec3.atCenterOf(at);
        for (final ServerPlayer other : level.players()) {
            // current spectators get a margin before dropping out
            final double range = settings.spectatorRange() + (seeing.contains(other.getUUID()) ? SPECTATOR_MARGIN : 0.0D);
            // players linked through this console are not spectators of it
            final Link theirs = LINKS.get(other.getUUID());
            // Players linked through this same console are left out, so the occupant and its
            // watchers never count as display spectators.
            if (other.isAlive() && !other.hasDisconnected() && (theirs == null || !theirs.controller.equals(console))
                    && other.position().distanceToSqr(center) <= range * range && RemoteViews.canView(other)) {
                near.add(other);
            }
        }

        near.sort(Comparator.comparingDouble(other -> other.position().distanceToSqr(center)));
        return near;
    }

    /**
     * Shares an occupied console's live view with the closest nearby players,
     * up to the configured number, and sends the console state to all of them.
     */
    private static void updateSpectators(final Link link) {
        if (!link.atConsole() || !(link.controller instanceof MalpController.Console board)) {
            return;
        }

        final MalpSettings settings = MalpSettings.current();
        // Views are shared only while the occupant's feed is live. Otherwise every spectator's
        // view is stopped below, but they still receive the state.
        final MalpEntity malp = link.feed == MalpPayloads.Feed.LIVE ? link.viewing : null;

        final ServerLevel level = link.player.level().getServer().getLevel(board.pos().dimension());
        final BlockPos at = board.pos().pos();
        final Set<UUID> wanted = new HashSet<>();
        final List<ServerPlayer> near = level == null ? List.of() : near(level, at, link.spectators, link.controller);

        if (malp != null) {
            for (final ServerPlayer other : near.subList(0, Math.min(near.size(), settings.consoleSpectators()))) {
                wanted.add(other.getUUID());
                if (!RemoteViews.watchingOnDisplay(other, at, malp)) {
                    RemoteViews.startOnDisplay(other, at, malp);
                }
            }
        }

        final MalpEntity seen = link.viewing;
        sendMonitor(near, at, link.controller, link.selected, link.feed,
            seen == null || !link.signal.reaches() ? MalpPayloads.Readout.NONE : readout(seen, link.signal), true);

        for (final UUID gone : link.spectators) {
            if (!wanted.contains(gone)) {
                final ServerPlayer other = link.player.level().getServer().getPlayerList().getPlayer(gone);
                if (other != null) {
                    RemoteViews.stopOnDisplay(other, at);
                }
            }
        }
        link.spectators = wanted;
    }

    /** Hands a console's spectators to its display, or stops their views. */
    private static void stopSpectators(final Link link) {
        if (link.controller instanceof MalpController.Console board) {
            // while the console still stands, its spectators move to the display
            final MinecraftServer server = link.player.level().getServer();
            // While the console block still stands, its spectators move to a Monitor so the
            // display stays up after the occupant leaves. If the block is gone, their views are
            // stopped.
            if (link.atConsole() && !link.spectators.isEmpty() && consoleAt(server, board.pos()) != null) {
                MONITORS.computeIfAbsent(board.pos(), at -> new Monitor()).spectators.addAll(link.spectators);
                link.spectators = new HashSet<>();
                return;
            }
            for (final UUID id : link.spectators) {
                final ServerPlayer other = link.player.level().getServer().getPlayerList().getPlayer(id);
                if (other != null) {
                    RemoteViews.stopOnDisplay(other, board.pos().pos());
                }
            }
        }
        link.spectators = new HashSet<>();
    }

    /** Ends this link's remote view of the MALP. */
    private static void stopViewing(final Link link) {
        if (link.viewing != null) {
            // only the driver stops the MALP
            if (!link.watcher()) {
                link.viewing.stop();
            }
            link.viewing = null;
            RemoteViews.stop(link.player);
        }
    }

    /** Sends the state and readout to a linked player. */
    private static void send(final Link link, final boolean open, final boolean close) {
        final MinecraftServer server = link.player.level().getServer();
        final List<MalpPayloads.MalpInfo> malps = new ArrayList<>();
        for (final MalpRegistry.Entry entry : link.controller.malps(server)) {
            // Percent is energy over the battery capacity, rounded. For example, 2500 of 10000
            // gives 25. A capacity of zero or less reads 0 so there is no division by zero.
            final long capacity = BatteryItem.capacity();
            malps.add(new MalpPayloads.MalpInfo(entry.id(), entry.name(),
                entry.position().dimension().identifier().toString(),
                entry.position().pos(),
                capacity <= 0L ? 0 : (int) Math.round(100.0D * entry.energy() / capacity)));
        }

        final MalpEntity malp = link.selected == null ? null : MalpRegistry.find(server, link.selected);
        // The readout is empty unless a MALP is selected and loaded and its signal reaches.
        final MalpPayloads.Readout readout = malp == null || !link.signal.reaches() ? MalpPayloads.Readout.NONE
            : readout(malp, link.signal);
        final Optional<BlockPos> console = link.controller instanceof MalpController.Console board
            ? Optional.of(board.pos().pos()) : Optional.empty();
        // -1 at a console, the tablet's battery percent on a tablet
        final int tabletBattery = link.controller instanceof MalpController.Tablet tablet
            ? MalpTabletItem.percent(tablet.stack(), link.owed) : -1;

        SGNetwork.send(link.player, new MalpPayloads.ConsoleState(open, close, console, malps,
            Optional.ofNullable(link.selected), link.feed, readout, link.role, tabletBattery));
    }

    /** Builds the readout of a MALP's signal route and surroundings. */
    public static MalpPayloads.Readout readout(final MalpEntity malp, final MalpSignal signal) {
        final ServerLevel level = (ServerLevel) malp.level();
        final BlockPos pos = malp.blockPosition();
        final Holder<Biome> biome = level.getBiome(pos);
        // Counts only living Enemy mobs inside a box reaching HOSTILE_RANGE (32) blocks out from
        // the MALP's block on every side.
        final int hostiles = level.getEntitiesOfClass(Mob.class, new AABB(pos).inflate(HOSTILE_RANGE),
            mob -> mob instanceof Enemy && mob.isAlive()).size();
        // Time of day is the default clock modulo 24000, so it stays within 0 to 23999. A biome
        // with no registry key reads as an empty string.
        return new MalpPayloads.Readout(signal.kind().name(), relay(signal), level.dimension().identifier().toString(),
            biome.unwrapKey().map(key -> key.identifier().toString()).orElse(""),
            biome.value().getBaseTemperature(), (int) (level.getDefaultClockTime() % 24000L),
            level.getMaxLocalRawBrightness(pos), hostiles,
            malp.battery().isEmpty() ? 0 : BatteryItem.percent(malp.battery()), malp.lamp(),
            malp.options().powerRequired(), pos, malp.getYRot(), nearGate(malp));
    }

    /** The closest gate within signal range, with its address when visible, distance and bearing. */
    private static Optional<MalpPayloads.NearGate> nearGate(final MalpEntity malp) {
        final net.minecraft.resources.ResourceKey<Level> world = malp.level().dimension();
        final double range = MalpSettings.current().signalRange();
        @Nullable Stargate nearest = null;
        double best = range * range;
        for (final Stargate gate : SGCraftApi.get().stargates().in(world)) {
            final double distance = malp.position().distanceToSqr(Vec3.atCenterOf(gate.position().pos()));
            // Uses <= so a gate at exactly signal range still counts; best starts at range
            // squared, so nothing beyond range is ever picked.
            if (distance <= best) {
                best = distance;
                nearest = gate;
            }
        }
        if (nearest == null) {
            return Optional.empty();
        }

        final Vec3 to = Vec3.atCenterOf(nearest.position().pos()).subtract(malp.position());
        // A gate with no visibility property counts as visible. A hidden gate still reports
        // distance and bearing, only with an empty address.
        final String address = nearest.get(GateProperties.ADDRESS_VISIBLE).orElse(true)
            ? address(nearest.position(), world) : "";
        // Distance is the square root of the best squared distance, rounded. Bearing is atan2(-dx,
        // dz) in degrees, so a gate due south (+z) reads 0 and one due west (-x) reads 90.
        return Optional.of(new MalpPayloads.NearGate(address, (int) Math.round(Math.sqrt(best)),
            (float) Math.toDegrees(Math.atan2(-to.x, to.z))));
    }

    public static String relay(final MalpSignal signal) {
        if (signal.near().isEmpty() || signal.far().isEmpty()) {
            return "";
        }
        final GlobalPos near = signal.near().get();
        final GlobalPos far = signal.far().get();
        // each address as dialled from the other end's dimension
        return address(near, far.dimension()) + " > " + address(far, near.dimension());
    }

    /**
     * Resolves the gate's address as dialled from the given dimension; "????" stands in when no
     * address is known, so the readout still has a value to show.
     */
    private static String address(final GlobalPos gate, final net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> from) {
        return SGCraftApi.get().addressing().addressOf(gate, from).map(Address::toString).orElse("????");
    }
}
