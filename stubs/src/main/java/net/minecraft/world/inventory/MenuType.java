// Stand-in for Minecraft's net.minecraft.world.inventory.MenuType: only the members the mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;

/** A kind of menu; the client makes its copy of a menu through this when the server opens one. */
public class MenuType<T extends AbstractContainerMenu> {

    private final MenuSupplier<T> constructor;

    /** The feature flags only hide experimental content, which the stand-in does not have. */
    public MenuType(final MenuSupplier<T> constructor, final FeatureFlagSet requiredFeatures) {
        this.constructor = constructor;
    }

    /** The client's copy of a menu, with empty containers the server then fills. */
    public T create(final int containerId, final Inventory inventory) {
        return this.constructor.create(containerId, inventory);
    }

    /** Makes the client copy of a menu. */
    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
