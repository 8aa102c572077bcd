package com.valsalor.sgcraft.mod.client.strata;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.inspirenxe.strata.api.ComponentFactory;
import org.inspirenxe.strata.api.control.attribute.popup.Closable;
import org.inspirenxe.strata.api.control.display.Label;
import org.inspirenxe.strata.api.control.window.Window;
import org.inspirenxe.strata.api.event.Event;
import org.inspirenxe.strata.api.event.control.RequestEvent;
import org.inspirenxe.strata.api.layout.Anchor;
import org.inspirenxe.strata.api.layout.AnchorPanel;
import org.inspirenxe.strata.api.text.Text;
import org.inspirenxe.strata.api.text.TextStyle;
import org.inspirenxe.strata.minecraft.MenuPanel;
import org.inspirenxe.strata.minecraft.SlotRendering;
import org.inspirenxe.strata.minecraft.StrataContainerScreen;

/**
 * The menu-bound Strata screen: a container screen with vanilla slot rendering whose content is built by a
 * {@link View}, using the SGCraft theme.
 */
public final class StrataMenuScreen<M extends AbstractContainerMenu, V extends StrataMenuScreen.View<M>>
		extends StrataContainerScreen<M> {

	private final V view;

	public StrataMenuScreen(final M menu, final Inventory inventory, final Component title, final int width, final int height, final V view) {
		super(menu, inventory, title, width, height, view::build, SGStrata.THEME, SlotRendering.VANILLA);
		this.view = view;
		// The view is attached once here, after the superclass has been built with view::build, so
		// a view can reach its screen before it first ticks.
		view.attach(this);
	}

	/** The open menu screen's view if it is already a {@code type}, else empty. */
	@SuppressWarnings("unchecked")
	public static <V extends View<?>> Optional<V> current(final Class<V> type) {
		// This checks the open vanilla screen, so it finds a view only while its menu screen is
		// showing.
		return Minecraft.getInstance().gui.screen() instanceof StrataMenuScreen<?, ?> screen && type.isInstance(screen.view) ?
				Optional.of((V) type.cast(screen.view)) : Optional.empty();
	}

	public V view() {
		return this.view;
	}

	/** Ticks the container, then the view. */
	@Override
	protected void containerTick() {
		// The container ticks first so the view sees the menu's latest synced state.
		super.containerTick();
		this.view.tick();
	}

	/**
	 * A movable, non-resizable window around {@code content}, centred in a panel that fills the screen. Its close
	 * request closes this screen.
	 */
	public org.inspirenxe.strata.api.component.Component<?> window(final ComponentFactory factory, final Text title, final AnchorPanel content) {
		final Window window = factory.window(title)
				.setMovable(true)
				.setResizable(false)
				.setCollapsible(false)
				.setMaximizable(false)
				.add(content.setAnchor(Anchor.TOP_LEFT))
				.setAnchor(Anchor.CENTER);

		// As with the host window, only this window's own close request is handled, and it is
		// cancelled so closing goes through the container screen and the menu closes with it.
		window.onEvent((Event<RequestEvent>) Closable.CLOSE, event -> {
			if (event.target() != window) {
				return;
			}

			event.cancel();
			onClose();
		});

		return factory.anchorPanel().add(window).setAnchor(Anchor.FILL);
	}

	/** A label that ignores the mouse, placed at {@code x}, {@code y} from the top left. */
	public static Label label(final ComponentFactory factory, final Text text, final float x, final float y) {
		final Label label = factory.label(text);
		label.setHitTestVisible(false);
		label.setAnchor(Anchor.TOP_LEFT);
		label.setMargin(x, y, 0, 0);
		return label;
	}

	/**
	 * Coloured Minecraft text as Strata runs: spans with their own colour keep it, spans without one take {@code rgb}.
	 */
	public static Text styled(final Component text, final int rgb) {
		final Text[] out = {Text.empty()};

		text.visit((style, part) -> {
			final TextColor colour = style.getColor();
			// Spans with their own colour are made opaque by setting the alpha byte; spans without
			// one take rgb unchanged, so rgb must already carry its alpha.
			out[0] = out[0].append(part, TextStyle.DEFAULT.withColor(colour == null ? rgb : 0xFF000000 | colour.getValue()));
			// Returning empty keeps the visit going over every span instead of stopping at the
			// first.
			return Optional.empty();
		}, Style.EMPTY);

		return out[0];
	}

	/** A literal value component in the colour {@code rgb}. */
	public static MutableComponent value(final Object value, final int rgb) {
		// The alpha byte is masked off because vanilla text colours hold only RGB.
		return Component.literal(String.valueOf(value)).withStyle((final Style style) -> style.withColor(rgb & 0xFFFFFF));
	}

	/** Translated text with an English fallback, its uncoloured spans drawn in {@code rgb}. */
	public static Text text(final int rgb, final String key, final String fallback, final Object ... args) {
		return styled(Component.translatableWithFallback(key, fallback, args), rgb);
	}

	/** The menu-side page: builds the screen's content for a menu and is ticked with the screen. */
	public interface View<M extends AbstractContainerMenu> {

		void attach(StrataMenuScreen<M, ?> screen);

		org.inspirenxe.strata.api.component.Component<?> build(ComponentFactory factory, M menu, MenuPanel panel);

		default void tick() {
		}
	}

}
