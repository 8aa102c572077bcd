package com.valsalor.sgcraft.mod.client.strata;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.inspirenxe.strata.api.screen.Screen;
import org.inspirenxe.strata.minecraft.StrataScreen;

/**
 * One vanilla screen whose entire content is one Strata screen (the "page"), using the SGCraft theme and never
 * pausing the game.
 */
public final class StrataHost extends StrataScreen {

	private final Screen content;

	private StrataHost(final Screen content) {
		// The vanilla title is empty because the page draws its own window title.
		super(Component.empty(), content, SGStrata.THEME);
		this.content = content;
	}

	public static void open(final Screen content) {
		Minecraft.getInstance().gui.setScreen(new StrataHost(content));
	}

	/** The open page if it is already a {@code type}, else empty. */
	@SuppressWarnings("unchecked")
	public static <T extends Screen> Optional<T> current(final Class<T> type) {
		// This matches only when the host is on screen and its page is of the asked type; any
		// other screen, or none, gives empty.
		return Minecraft.getInstance().gui.screen() instanceof StrataHost host && type.isInstance(host.content) ?
				Optional.of((T) type.cast(host.content)) : Optional.empty();
	}

	/** Updates the open page in place, or opens a fresh one when allowed. */
	public static <T extends Screen> void show(final Class<T> type, final boolean open, final Supplier<T> make, final Consumer<T> update) {
		// An open page of the right type is always updated and never replaced, so its state
		// survives; when none is open and open is false, nothing happens.
		final Optional<T> shown = current(type);

		if (shown.isPresent()) {
			update.accept(shown.get());
		} else if (open) {
			open(make.get());
		}
	}

	/** Closes the current screen and returns to the game. */
	public static void close() {
		// Setting a null screen returns to the game.
		Minecraft.getInstance().gui.setScreen(null);
	}

	@Override
	public boolean isPauseScreen() {
		// The host never pauses, so the world keeps running behind the page even in single player.
		return false;
	}

	/** The host paints no background over the game behind it. */
	@Override
	public void extractBackground(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
	}

}
