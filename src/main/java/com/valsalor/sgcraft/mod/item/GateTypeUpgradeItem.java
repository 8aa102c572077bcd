package com.valsalor.sgcraft.mod.item;

import com.valsalor.sgcraft.api.ActionResult;
import com.valsalor.sgcraft.api.SGCraftRegistries;
import com.valsalor.sgcraft.api.gate.GateType;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Turns the gate it is used on into another gate type. The gate drops the item back when its type
 * changes again or its base is broken. The Milky Way type is the default and has no item.
 */
public final class GateTypeUpgradeItem extends Item implements GateItem {

    /** The upgrade item for each gate type, filled as the items are made. */
    private static final Map<ResourceKey<GateType>, GateTypeUpgradeItem> BY_TYPE = new ConcurrentHashMap<>();

    /**
     * The key of the type this item gives, resolved against the level's registry at each use.
     */
    private final ResourceKey<GateType> type;

    public GateTypeUpgradeItem(final Properties properties, final ResourceKey<GateType> type) {
        super(properties);
        this.type = type;
        // Each item enters itself as it is made, so a type has an item only once its item has been
        // constructed. If two items share a type, the one made last is what forType returns.
        GateTypeUpgradeItem.BY_TYPE.put(type, this);
    }

    /** The item that turns a gate into {@code type}, or empty for a type no item gives. */
    public static Optional<GateTypeUpgradeItem> forType(final ResourceKey<GateType> type) {
        // Empty for the Milky Way type and for any type no item was made for.
        return Optional.ofNullable(GateTypeUpgradeItem.BY_TYPE.get(type));
    }

    /**
     * A type key missing from this level's registry yields NOT_POSSIBLE. The item is then kept and
     * the player is told.
     */
    @Override
    public InteractionResult useOn(final UseOnContext context) {
        // The gate refuses a type that doesn't come in its size, and any change while it is busy.
        return GateItem.fit(context, (gate, cause) -> context.getLevel().registryAccess()
                .lookupOrThrow(SGCraftRegistries.GATE_TYPE).get(this.type)
                .map(holder -> gate.setType(holder, cause))
                .orElse(ActionResult.NOT_POSSIBLE));
    }
}
