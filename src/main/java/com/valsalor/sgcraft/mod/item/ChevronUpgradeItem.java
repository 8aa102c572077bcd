package com.valsalor.sgcraft.mod.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Adds one chevron to the gate it is used on, up to the most a gate may have. The base drops one
 * of these back for each chevron it was given this way when it is broken.
 */
public final class ChevronUpgradeItem extends Item implements GateItem {

    public ChevronUpgradeItem(final Properties properties) {
        super(properties);
    }

    /**
     * One item is used up per added chevron, and only when the gate reports the change as done.
     * Any other result keeps the stack and shows the reason.
     */
    @Override
    public InteractionResult useOn(final UseOnContext context) {
        // The gate refuses a count past its maximum, and any change while it is busy.
        return GateItem.fit(context, (gate, cause) -> gate.setChevrons(gate.chevrons() + 1, cause));
    }
}
