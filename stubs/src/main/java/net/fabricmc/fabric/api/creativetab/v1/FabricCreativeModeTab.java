// Stand-in for Fabric API's net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab: only the members the mod calls.
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

/** Builds creative tabs for mods. */
public final class FabricCreativeModeTab {

    private FabricCreativeModeTab() {
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Collects a tab's title, icon and contents; the game's tab builder in the real API. */
    public static final class Builder {

        private Component title;
        private Supplier<ItemStack> icon;
        private CreativeModeTab.DisplayItemsGenerator displayItems;

        private Builder() {
        }

        public Builder title(final Component title) {
            this.title = title;
            return this;
        }

        public Builder icon(final Supplier<ItemStack> icon) {
            this.icon = icon;
            return this;
        }

        public Builder displayItems(final CreativeModeTab.DisplayItemsGenerator displayItems) {
            this.displayItems = displayItems;
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(this.title, this.icon, this.displayItems);
        }
    }
}
