// Stand-in for the Strata UI library's StrataContainerScreen: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.minecraft;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.inspirenxe.strata.api.ComponentFactory;
import org.inspirenxe.strata.api.component.Component;
import org.inspirenxe.strata.api.theme.ThemeRef;
import org.jspecify.annotations.Nullable;

/**
 * A Minecraft container screen whose content is Strata, built around a {@link MenuPanel} where the
 * menu's slots show. The content is built when the screen first opens, so a subclass can finish
 * setting up after its constructor first. The stand-in draws nothing, so theme and slot drawing are not read.
 */
public class StrataContainerScreen<M extends AbstractContainerMenu> extends AbstractContainerScreen<M> {

    private final Content<M> builder;
    private final ComponentFactory factory = new ComponentFactory(task -> Minecraft.getInstance().execute(task));
    private @Nullable Component<?> content;

    /** {@code width} and {@code height} are the screen's image size in GUI pixels. */
    public StrataContainerScreen(final M menu, final Inventory inventory, final net.minecraft.network.chat.Component title,
            final int width, final int height, final Content<M> builder, final ThemeRef theme, final SlotRendering slots) {
        super(menu, inventory, title, width, height);
        this.builder = builder;
    }

    /** The built content, or null before the screen first opened. */
    public @Nullable Component<?> content() {
        return this.content;
    }

    @Override
    protected void init() {
        super.init();
        // init runs again on every resize; the content is built only the first time.
        if (this.content == null) {
            this.content = this.builder.build(this.factory, this.menu, new MenuPanel());
        }
    }

    /** Builds a container screen's content for its menu, around the panel where the menu's slots show. */
    @FunctionalInterface
    public interface Content<M> {

        Component<?> build(ComponentFactory factory, M menu, MenuPanel slots);
    }
}
