package com.valsalor.sgcraft.mod.item;

import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.api.gate.IrisType;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Fits an iris or a shield to the gate it is used on. A gate whose iris came from this item drops
 * the item back when the iris comes out or the base is broken.
 */
public final class IrisUpgradeItem extends Item implements GateItem {

    /** The upgrade item for each iris type, filled as the items are made. */
    private static final Map<ResourceKey<IrisType>, IrisUpgradeItem> BY_TYPE = new ConcurrentHashMap<>();

    private final ResourceKey<IrisType> type;

    public IrisUpgradeItem(final Properties properties, final ResourceKey<IrisType> type) {
        super(properties);
        this.type = type;
        // Each item enters itself as it is made. If two items share an iris type, the one made
        // last is what forType returns.
        IrisUpgradeItem.BY_TYPE.put(type, this);
    }

    /** The item that fits {@code type}, or empty for an iris no item fits. */
    public static Optional<IrisUpgradeItem> forType(final ResourceKey<IrisType> type) {
        // Empty for any iris type no item was made for.
        return Optional.ofNullable(IrisUpgradeItem.BY_TYPE.get(type));
    }

    /**
     * The key is passed to the gate as it is. Whether it fits is the gate's decision, and a
     * refusal keeps the item in hand.
     */
    @Override
    public InteractionResult useOn(final UseOnContext context) {
        // An iris of another type is replaced; the gate refuses a type it doesn't accept.
        return GateItem.fit(context, (gate, cause) -> gate.set(GateProperties.IRIS, this.type, cause));
    }
}
