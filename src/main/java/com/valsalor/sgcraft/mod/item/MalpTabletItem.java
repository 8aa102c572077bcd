package com.valsalor.sgcraft.mod.item;

import com.valsalor.sgcraft.mod.entity.MalpEntity;
import com.valsalor.sgcraft.mod.malp.MalpConfigurator;
import com.valsalor.sgcraft.mod.malp.MalpLinks;
import com.valsalor.sgcraft.mod.malp.MalpMenu;
import com.valsalor.sgcraft.mod.malp.TabletPairings;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * The handheld link to remote MALPs.
 *
 * <p>Sneaking with a tablet in hand opens its {@link MalpMenu}; plain use opens the tablet link
 * through {@link MalpLinks}. The tablet carries its own {@link BatteryItem battery} in its
 * container component. Each tablet mints a {@link SGDataComponents#TABLET_ID} the first time it
 * pairs; the paired MALPs are cached on the item ({@link SGDataComponents#TABLET_MALPS}), while
 * the authoritative record is the server-side {@link TabletPairings}.</p>
 */
public final class MalpTabletItem extends Item {

    public MalpTabletItem(final Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(final Level level, final Player player, final InteractionHand hand) {
        if (player instanceof ServerPlayer server) {
            final ItemStack tablet = player.getItemInHand(hand);
            if (player.isSecondaryUseActive()) {
                // Sneak + use: close any open tablet link before opening the MALP menu.
                MalpLinks.close(server);
                server.openMenu(new SimpleMenuProvider(
                    (id, inventory, viewer) -> new MalpMenu(id, inventory, tablet, hand), tablet.getHoverName()
                ));
            } else {
                MalpLinks.openTablet(server, hand);
            }
        }
        // Returns SUCCESS on the client too, with no server-side work, so the use animation plays
        // on both sides.
        return InteractionResult.SUCCESS;
    }

    /** Adds {@code malp} to the tablet's pairings; the player is told whether it paired, already was, or may not be. */
    public static void pairOnUse(final ServerPlayer player, final ItemStack tablet, final MalpEntity malp) {
        // Refused players get only the message; neither the tablet's cache nor the pairing record
        // changes.
        if (!MalpConfigurator.mayConfigure(player, malp)) {
            player.sendOverlayMessage(Component.translatableWithFallback(
                "message.sgcraft.malp.cannot_pair_tablet", "You aren't allowed to pair this MALP"
            ).withStyle(ChatFormatting.RED));
            return;
        }
        // An existing pairing that was missing from this tablet's cache still counts as newly
        // paired.
        if (MalpTabletItem.pair(player.level().getServer(), tablet, malp.getUUID())) {
            player.sendOverlayMessage(Component.translatableWithFallback(
                "message.sgcraft.malp.tablet_paired", "%s is paired with this tablet", malp.displayName()
            ).withStyle(ChatFormatting.GREEN));
        } else {
            player.sendOverlayMessage(Component.translatableWithFallback(
                "message.sgcraft.malp.tablet_already_paired", "%s is already paired with this tablet", malp.displayName()
            ).withStyle(ChatFormatting.GRAY));
        }
    }

    /** The MALP UUIDs cached on {@code tablet} — the item's cache, not the pairing record. */
    public static List<UUID> malps(final ItemStack tablet) {
        return tablet.getOrDefault(SGDataComponents.TABLET_MALPS, List.of());
    }

    /** The cached MALP UUIDs of {@code tablet} that the persistent record still pairs with it. */
    public static List<UUID> paired(final MinecraftServer server, final ItemStack tablet) {
        // A tablet that never paired has no ID and so nothing in the record, whatever its cache
        // says.
        final UUID id = tablet.get(SGDataComponents.TABLET_ID);
        if (id == null) {
            return List.of();
        }
        final TabletPairings pairings = TabletPairings.get(server);
        // UUIDs in the cache that the record no longer pairs are left out, so the cache can only
        // narrow the answer, never widen it.
        return MalpTabletItem.malps(tablet).stream().filter(malp -> pairings.paired(id, malp)).toList();
    }

    /**
     * Pairs {@code malp} to {@code tablet}, minting the tablet's {@link SGDataComponents#TABLET_ID}
     * the first time it's used; {@code true} when the pairing is new — in the persistent record
     * or only on this tablet's cache.
     */
    public static boolean pair(final MinecraftServer server, final ItemStack tablet, final UUID malp) {
        UUID id = tablet.get(SGDataComponents.TABLET_ID);
        if (id == null) {
            // Minted once and then kept, so every later pairing on this tablet shares one key in
            // the record.
            id = UUID.randomUUID();
            tablet.set(SGDataComponents.TABLET_ID, id);
        }
        final TabletPairings pairings = TabletPairings.get(server);
        final boolean novel = !pairings.paired(id, malp);
        // Called even when already paired, so the record is written whatever the cache holds.
        pairings.pair(id, malp);
        final List<UUID> cached = MalpTabletItem.malps(tablet);
        if (cached.contains(malp)) {
            // Already cached: only the record can make this pairing new.
            return novel;
        }
        final List<UUID> paired = new ArrayList<>(cached);
        paired.add(malp);
        // An immutable copy is stored so the component cannot change through the list that was
        // built here.
        tablet.set(SGDataComponents.TABLET_MALPS, List.copyOf(paired));
        return true;
    }

    /** Drops {@code malp} from the tablet's pairings; {@code true} when it was in the tablet's cache. */
    public static boolean unpair(final MinecraftServer server, final ItemStack tablet, final UUID malp) {
        final UUID id = tablet.get(SGDataComponents.TABLET_ID);
        // A tablet with no ID has never written to the record, so only its cache is touched.
        if (id != null) {
            TabletPairings.get(server).unpair(id, malp);
        }
        final List<UUID> cached = MalpTabletItem.malps(tablet);
        if (!cached.contains(malp)) {
            return false;
        }
        final List<UUID> remaining = cached.stream().filter(paired -> !paired.equals(malp)).toList();
        // The component is removed rather than set to an empty list, matching a tablet that never
        // paired; malps() still reads it as empty.
        if (remaining.isEmpty()) {
            tablet.remove(SGDataComponents.TABLET_MALPS);
        } else {
            tablet.set(SGDataComponents.TABLET_MALPS, remaining);
        }
        return true;
    }

    /** The battery in {@code tablet} — the container holds at most one. */
    public static ItemStack battery(final ItemStack tablet) {
        return tablet.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyOne();
    }

    /** Slots {@code battery} into {@code tablet}; an empty stack removes the battery. */
    public static void setBattery(final ItemStack tablet, final ItemStack battery) {
        if (battery.isEmpty()) {
            tablet.remove(DataComponents.CONTAINER);
        } else {
            // Stores a single battery even when handed a larger stack, keeping the at-most-one
            // rule that battery() depends on.
            tablet.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(battery.copyWithCount(1))));
        }
    }

    /** The charge held in {@code tablet}'s battery ({@code 0.0} with no battery). */
    public static double energy(final ItemStack tablet) {
        final ItemStack battery = MalpTabletItem.battery(tablet);
        return battery.isEmpty() ? 0.0 : BatteryItem.energy(battery);
    }

    /** Draws up to {@code energy} from {@code tablet}'s battery; returns the amount actually drawn. */
    public static double drain(final ItemStack tablet, final double energy) {
        final ItemStack battery = MalpTabletItem.battery(tablet);
        // Works on a copy from battery(), so the drawn charge counts only once setBattery writes
        // it back.
        final double drawn = BatteryItem.extract(battery, energy, false);
        // Nothing drawn, as with no battery or a drained one, leaves the tablet's container
        // untouched.
        if (drawn > 0.0) {
            MalpTabletItem.setBattery(tablet, battery);
        }
        return drawn;
    }

    /** The battery's fill as a whole percent, or {@code -1} with no battery installed. */
    public static int percent(final ItemStack tablet) {
        final ItemStack battery = MalpTabletItem.battery(tablet);
        return battery.isEmpty() ? -1 : BatteryItem.percent(battery);
    }

    /**
     * The battery's fill once {@code owed} leaves the charge, floored at zero.
     * {@code -1} with no battery installed.
     */
    public static int percent(final ItemStack tablet, final double owed) {
        final ItemStack battery = MalpTabletItem.battery(tablet);
        if (battery.isEmpty()) {
            return -1;
        }
        final long capacity = BatteryItem.capacity();
        // A capacity of zero or less reads as 0% instead of dividing by zero.
        return capacity <= 0L
            ? 0
            : (int) Math.round(100.0 * Math.max(0.0, BatteryItem.energy(battery) - owed) / capacity);
    }

    @Override
    public void appendHoverText(
        final ItemStack stack,
        final Item.TooltipContext context,
        final TooltipDisplay display,
        final Consumer<Component> builder,
        final TooltipFlag flag
    ) {
        // Counts the item's cache, which can include MALPs the record has since dropped.
        builder.accept(Component.translatableWithFallback(
                "item.sgcraft.malp_tablet.malps", "Paired MALPs: %s", MalpTabletItem.malps(stack).size()
            ).withStyle(ChatFormatting.GRAY));
        final int percent = MalpTabletItem.percent(stack);
        builder.accept((percent < 0
            ? Component.translatableWithFallback("item.sgcraft.malp.no_battery", "No battery")
            : Component.translatableWithFallback("item.sgcraft.malp.battery", "Battery: %s%%", percent)
        ).withStyle(ChatFormatting.GRAY));
    }
}
