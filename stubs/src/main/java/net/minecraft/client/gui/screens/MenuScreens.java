// Stand-in for Minecraft's net.minecraft.client.gui.screens.MenuScreens: only the members the mod calls.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

import org.jspecify.annotations.Nullable;

/** Which screen opens for each kind of menu the server opens. */
public final class MenuScreens {

    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    private MenuScreens() {
    }

    public static <M extends AbstractContainerMenu, U extends Screen> void register(
            final MenuType<? extends M> type, final ScreenConstructor<M, U> constructor) {
        // A second registration for the same type replaces the first here; Minecraft's throws on a
        // duplicate.
        SCREENS.put(type, constructor);
    }

    /**
     * The screen registered for {@code type}, made for the client's copy of the menu; null when the
     * menu type has no screen. The stand-in calls this when the server opens a menu.
     */
    @SuppressWarnings("unchecked")
    public static @Nullable Screen create(final MenuType<?> type, final AbstractContainerMenu menu,
                                          final Inventory inventory, final Component title) {
        final ScreenConstructor<AbstractContainerMenu, ?> constructor = (ScreenConstructor<AbstractContainerMenu, ?>) SCREENS.get(type);
        return constructor == null ? null : constructor.create(menu, inventory, title);
    }

    /** Makes the screen for a menu. */
    @FunctionalInterface
    public interface ScreenConstructor<M extends AbstractContainerMenu, U extends Screen> {
        U create(M menu, Inventory inventory, Component title);
    }
}
