package com.valsalor.sgcraft.mod.address;

import com.valsalor.sgcraft.api.address.Symbol;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** One world's address layout and its group and world symbols, as reports and warnings show them. */
public record WorldAddress(AddressLayout layout, String group, Optional<Symbol> groupSymbol, Optional<Symbol> symbol) {

    /** The addresses of a world under a plan. */
    public static WorldAddress of(AddressLayout layout, AddressPlan plan, ResourceKey<Level> world) {
        String group = plan.groupOf(world);
        // The group symbol comes from the plan. It is empty when the plan has no group of that
        // name.
        return new WorldAddress(layout, group, plan.group(group).map(AddressPlan.Group::symbol), plan.symbolOf(world));
    }

    /**
     * The addresses a world held before, when it ever got one.
     *
     * @param layout the layout recorded for the world, empty when none was recorded
     */
    public static Optional<WorldAddress> recorded(Optional<AddressLayout> layout, AddressPlan.Recorded recorded,
                                                  ResourceKey<Level> world) {
        return layout.map(had -> {
            // A world with no recorded group counts as being in default, the same as the plan's
            // default.
            String group = recorded.worldGroups().getOrDefault(world, "default");
            return new WorldAddress(had, group, Optional.ofNullable(recorded.groupSymbols().get(group)),
                    Optional.ofNullable(recorded.worldSymbols().get(world)));
        });
    }

    /** True when the layout differs, which changes every address in a world at once. */
    public boolean changesEveryAddress(WorldAddress other) {
        // Group and symbol changes only affect the 8 and 9 symbol addresses. A layout change
        // affects every address.
        return !this.layout.equals(other.layout);
    }

    /** The addresses as one admin line reads them. */
    public String describe() {
        return this.layout.describe() + ", group " + groupText() + ", "
                + this.symbol.map(world -> "world symbol " + world).orElse("no world symbol");
    }

    /** What the addresses change into, as one admin line reads it. */
    public String changesTo(WorldAddress after) {
        List<String> parts = new ArrayList<>();
        if (!this.layout.equals(after.layout)) {
            parts.add(this.layout.describe() + " is now " + after.layout.describe());
        }
        // Renaming a group and giving it a new symbol both show up as one group change.
        if (!this.group.equals(after.group) || !this.groupSymbol.equals(after.groupSymbol)) {
            parts.add("group " + groupText() + " is now group " + after.groupText());
        }
        if (!this.symbol.equals(after.symbol)) {
            parts.add(symbolText(this.symbol) + " is now " + symbolText(after.symbol));
        }
        // Callers only pass addresses that differ, so there is always at least one part to join.
        return String.join("; ", parts)
                + (changesEveryAddress(after)
                ? ", so every address changes"
                : ", so its addresses of 8 and 9 symbols change");
    }

    private String groupText() {
        return this.group + this.groupSymbol.map(symbol -> " (" + symbol + ")").orElse("");
    }

    private static String symbolText(Optional<Symbol> symbol) {
        return symbol.map(world -> "world symbol " + world).orElse("no world symbol");
    }
}
