/*
 * Turns a clicked block face into a placed MALP entity, and turns a MALP entity back into an item
 * stack. The item form carries the MALP's console pairing, owner, custom name, non-default options
 * and battery as data components. useOn runs its placement checks on client and server alike, but
 * only the server copies that state onto the entity, spawns it and spends one item. of and
 * withoutBattery do the reverse. battery reads the single stored battery from the container
 * component for both useOn and the tooltip.
 */
package com.valsalor.sgcraft.mod.item;

import com.valsalor.sgcraft.mod.entity.MalpEntity;
import com.valsalor.sgcraft.mod.entity.SGEntityTypes;
import com.valsalor.sgcraft.mod.malp.MalpOptions;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;

/** Places a fresh MALP. */
public final class MalpItem extends Item {

    public MalpItem(final Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(final UseOnContext context) {
        final Level level = context.getLevel();
        final ItemStack stack = context.getItemInHand();
        // The MALP goes in the block next to the clicked face; clicking the top of a block at y=64
        // places it at y=65.
        final BlockPos at = context.getClickedPos().relative(context.getClickedFace());

        // If create yields no entity, nothing is placed and the stack is left untouched.
        final MalpEntity malp = SGEntityTypes.MALP.create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        if (malp == null) {
            return InteractionResult.FAIL;
        }
        // Bottom centre of the target block: block (3, 65, -2) gives (3.5, 65.0, -1.5).
        final Vec3 pos = Vec3.atBottomCenterOf(at);
        // Yaw comes from the placing context and pitch is zero, so the bounding box checked below
        // sits at its final spot.
        malp.snapTo(pos.x, pos.y, pos.z, context.getRotation(), 0.0F);
        // The collision test comes before any stack state is copied, so a blocked spot fails on
        // both sides without spending the item.
        if (!level.noCollision(malp, malp.getBoundingBox())) {
            return InteractionResult.FAIL;
        }

        // On the client the method still reports SUCCESS, but only the server configures, spawns
        // and consumes.
        if (level instanceof ServerLevel serverLevel) {
            // The stack's standard entity configuration is applied first, and the MALP-specific
            // components are set after it.
            EntityType.createDefaultStackConfig(serverLevel, stack, context.getPlayer()).apply(malp);
            // An empty container leaves the MALP's battery as the entity was created.
            MalpItem.battery(stack).ifPresent(malp::setBattery);
            // A stack without the console component passes null, the same state the tooltip
            // reports as not paired.
            malp.setConsole(stack.get(SGDataComponents.MALP_CONSOLE));
            // A MALP item with no owner component belongs to whoever places it.
            final UUID owner = stack.get(SGDataComponents.MALP_OWNER);
            // The owner comes from the stack first, then from the placing player's UUID, and is
            // null only when neither exists.
            malp.setOwner(owner != null ? owner : context.getPlayer() != null ? context.getPlayer().getUUID() : null);
            // A stack without an options component gets MalpOptions.DEFAULTS, the same value
            // withoutBattery leaves off the item.
            malp.setOptions(stack.getOrDefault(SGDataComponents.MALP_OPTIONS, MalpOptions.DEFAULTS));

            serverLevel.addFreshEntity(malp);
            serverLevel.gameEvent(context.getPlayer(), GameEvent.ENTITY_PLACE, pos);
            stack.consume(1, context.getPlayer());
        }
        return InteractionResult.SUCCESS;
    }

    /** The battery in {@code malp}, if any — the item form holds at most one. */
    public static Optional<ItemStack> battery(final ItemStack malp) {
        // copyOne gives an empty stack when the container is missing or empty, which maps to
        // Optional.empty below.
        final ItemStack battery = malp.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyOne();
        return battery.isEmpty() ? Optional.empty() : Optional.of(battery);
    }

    /** The MALP entity as an item: its state and whatever battery it was carrying. */
    public static ItemStack of(final MalpEntity malp) {
        final ItemStack stack = MalpItem.withoutBattery(malp);
        final ItemStack battery = malp.battery();
        if (!battery.isEmpty()) {
            // A copy is stored so the item's container does not hold the very stack object the
            // entity still references.
            stack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(battery.copy())));
        }
        return stack;
    }

    /** The parts of {@code malp} worth carrying — never its battery. */
    public static ItemStack withoutBattery(final MalpEntity malp) {
        final ItemStack stack = new ItemStack(SGItems.MALP);
        if (malp.console() != null) {
            stack.set(SGDataComponents.MALP_CONSOLE, malp.console());
        }
        // Carry the name the player gave it along, so the item reads the same as the MALP it replaced.
        stack.set(DataComponents.CUSTOM_NAME, malp.getCustomName());
        if (malp.owner() != null) {
            stack.set(SGDataComponents.MALP_OWNER, malp.owner());
        }
        // Default options are not written, so an unchanged MALP yields an item without the options
        // component, and useOn restores DEFAULTS from that absence.
        if (!MalpOptions.DEFAULTS.equals(malp.options())) {
            stack.set(SGDataComponents.MALP_OPTIONS, malp.options());
        }
        return stack;
    }

    @Override
    public void appendHoverText(
        final ItemStack stack,
        final Item.TooltipContext context,
        final TooltipDisplay display,
        final Consumer<Component> builder,
        final TooltipFlag flag
    ) {
        // The first tooltip line shows either the console's block position or an unpaired notice.
        final GlobalPos console = stack.get(SGDataComponents.MALP_CONSOLE);
        builder.accept(console == null
            ? Component.translatableWithFallback("item.sgcraft.malp.unpaired", "Not paired with a console")
                .withStyle(ChatFormatting.GRAY)
            : Component.translatableWithFallback(
                "item.sgcraft.malp.paired", "Paired with the console at %s", console.pos().toShortString()
            ).withStyle(ChatFormatting.GRAY));
        MalpItem.battery(stack).ifPresentOrElse(
            battery -> builder.accept(Component.translatableWithFallback(
                    "item.sgcraft.malp.battery", "Battery: %s%%", BatteryItem.percent(battery)
                ).withStyle(ChatFormatting.GRAY)),
            () -> builder.accept(Component.translatableWithFallback("item.sgcraft.malp.no_battery", "No battery")
                .withStyle(ChatFormatting.GRAY)));
        // The no-power line shows only when the options switch power off; a missing component
        // counts as DEFAULTS, which this check reads through powerRequired.
        if (!stack.getOrDefault(SGDataComponents.MALP_OPTIONS, MalpOptions.DEFAULTS).powerRequired()) {
            builder.accept(
                Component.translatableWithFallback("item.sgcraft.malp.no_power_needed", "Needs no power")
                    .withStyle(ChatFormatting.GRAY)
            );
        }
    }
}
