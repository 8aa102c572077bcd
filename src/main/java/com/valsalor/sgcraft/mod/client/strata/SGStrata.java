package com.valsalor.sgcraft.mod.client.strata;

import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.mod.gate.DialStyle;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;

import org.inspirenxe.strata.api.ComponentFactory;
import org.inspirenxe.strata.api.control.attribute.item.Selection;
import org.inspirenxe.strata.api.control.attribute.popup.Closable;
import org.inspirenxe.strata.api.control.button.Button;
import org.inspirenxe.strata.api.control.button.CheckBox;
import org.inspirenxe.strata.api.control.collection.ListView;
import org.inspirenxe.strata.api.control.window.Window;
import org.inspirenxe.strata.api.event.Event;
import org.inspirenxe.strata.api.event.control.RequestEvent;
import org.inspirenxe.strata.api.layout.Anchor;
import org.inspirenxe.strata.api.layout.AnchorPanel;
import org.inspirenxe.strata.api.text.FontId;
import org.inspirenxe.strata.api.text.Text;
import org.inspirenxe.strata.api.text.TextStyle;
import org.inspirenxe.strata.api.theme.Border;
import org.inspirenxe.strata.api.theme.Paint;
import org.inspirenxe.strata.api.theme.ThemeId;
import org.inspirenxe.strata.api.theme.ThemeRef;

/** The SGCraft Strata theme, colours and the small component helpers the screens share. */
public final class SGStrata {

	public static final ThemeRef THEME = ThemeRef.of(ThemeId.of("sgcraft", "in_game"));

	public static final int WHITE = 0xFFFFFFFF;
	public static final int GRAY = 0xFFAAAAAA;
	public static final int DARK_GRAY = 0xFF555555;
	public static final int BLUE = 0xFF5555FF;
	public static final int AQUA = 0xFF55FFFF;
	public static final int GREEN = 0xFF55FF55;
	public static final int RED = 0xFFFF5555;
	public static final int YELLOW = 0xFFFFFF55;
	public static final int GOLD = 0xFFFFAA00;

	/**
	 * The top byte of each packed colour is alpha: 0x23 gives a faint translucent fill, 0xB9 a
	 * mostly opaque border and line, 0xFF fully opaque rows.
	 */
	public static final Paint BOX = Paint.solid(0x23FFFFFF);
	public static final Border BOX_BORDER = Border.of(0xB9FFFFFF, 1);
	public static final Paint LINE = Paint.solid(0xB9FFFFFF);
	public static final Paint ROW = Paint.solid(0xFF000000);
	public static final Paint ROW_SELECTED = Paint.solid(0xFF4A4A4A);
	public static final Border ROW_BORDER = Border.of(0xFFA0A0A0, 1);

	public static final float BUTTON_HEIGHT = 16;
	public static final float SMALL_WIDTH = 12;
	public static final float BAR_HEIGHT = 22;

	public static final float SMALL_HEIGHT = 16;
	public static final float CHECKBOX_SIZE = 12;

	/**
	 * Windows are kept at least this many scaled pixels smaller than the screen in each direction,
	 * so a 300-wide request on a 250-wide screen becomes 240.
	 */
	private static final float MARGIN = 10;

	private SGStrata() {
	}

	/** A translated control label, with an English fallback. */
	public static Text text(final String key, final String fallback, final Object... args) {
		// The component is flattened to a plain string here, so any colour or style in the
		// translation is dropped; use StrataMenuScreen.text to keep span colours.
		return Text.of(Component.translatableWithFallback(key, fallback, args).getString());
	}

	/**
	 * Vanilla styled text as a Strata run: the component flattens to plain text and a single colour, its root style's
	 * colour or white when it has none.
	 */
	public static Text of(final Component text) {
		final TextColor colour = text.getStyle().getColor();

		// Vanilla colours are 24-bit RGB, so the alpha byte is forced opaque; without it a colour
		// such as 0x55FF55 would draw fully transparent.
		return Text.of(text.getString()).color(colour == null ? WHITE : 0xFF000000 | colour.getValue());
	}

	/** An address set in the SGCraft glyph font of its dial style, spaced after the fourth and seventh symbol. */
	public static Text glyphs(final Address address, final DialStyle style) {
		// Any dial style other than Pegasus or Universe falls back to the Milky Way glyph font.
		final String font = switch (style) {
			case PEGASUS -> "glyphs_pegasus";
			case UNIVERSE -> "glyphs_universe";
			default -> "glyphs_milkyway";
		};
		// Only Pegasus glyphs are drawn in aqua; every other style uses white.
		final TextStyle base = TextStyle.DEFAULT.withFont(FontId.of("sgcraft", font)).withColor(style == DialStyle.PEGASUS ? AQUA : WHITE);
		Text text = Text.empty();

		for (int i = 0; i < address.size(); i++) {
			// Spaces go before the symbols at indices 4 and 7, so a nine-symbol address reads as
			// 4, 3 and 2 symbols; shorter addresses get only the spaces their length reaches, and
			// an empty address yields empty text.
			if (i == 4 || i == 7) {
				text = text.append(" ");
			}

			text = text.append(address.get(i).toString(), base);
		}

		return text;
	}

	/**
	 * A framed, movable, non-resizable Strata window filled by {@code content}, sized to fit within the screen and
	 * anchored at the centre. Its close request dismisses the host.
	 */
	public static Window window(final ComponentFactory factory, final Text title, final org.inspirenxe.strata.api.component.Component<?> content,
			final float width, final float height) {
		final Minecraft minecraft = Minecraft.getInstance();
		final Window window = factory.window(title)
				.setMovable(true)
				.setResizable(false)
				.setCollapsible(false)
				.setMaximizable(false)
				.add(content.setAnchor(Anchor.FILL))
				.setSize(Math.min(width, minecraft.getWindow().getGuiScaledWidth() - MARGIN),
				Math.min(height, minecraft.getWindow().getGuiScaledHeight() - MARGIN)).setAnchor(Anchor.CENTER);
		// Close requests can arrive from nested windows too; only this window's own request is
		// handled, so an inner popup closing never dismisses the host.
		window.onEvent((Event<RequestEvent>) Closable.CLOSE, event -> {
			if (event.target() != window) {
				return;
			}

			// Cancelling stops Strata's own close so the whole vanilla screen goes away instead of
			// leaving an empty host.
			event.cancel();
			StrataHost.close();
		});
		return window;
	}

	/** Makes {@code window} closable, its close request running {@code close} instead of dismissing the host. */
	public static Window closesWith(final Window window, final Runnable close) {
		window.setClosable(true);
		// The same target check as in window applies, and cancelling keeps Strata from closing the
		// window itself, so the caller's close fully decides what happens.
		window.onEvent((Event<RequestEvent>) Closable.CLOSE, event -> {
			if (event.target() != window) {
				return;
			}

			event.cancel();
			close.run();
		});
		return window;
	}

	/** A bottom-stretched row for a page's action buttons, 22px tall with 2px of padding above. */
	public static AnchorPanel bar(final ComponentFactory factory) {
		// The padding arguments run left, top, right, bottom, giving the 2px gap above the
		// buttons.
		final AnchorPanel bar = factory.anchorPanel().setPadding(0, 2, 0, 0);
		bar.setAnchor(org.inspirenxe.strata.api.layout.Anchor.FILL);
		bar.setHeight(BAR_HEIGHT);
		bar.setAlignment(org.inspirenxe.strata.api.layout.HorizontalAlignment.STRETCH,
				org.inspirenxe.strata.api.layout.VerticalAlignment.BOTTOM);
		return bar;
	}

	/** A light translucent, bordered content box. */
	public static AnchorPanel box(final ComponentFactory factory) {
		return factory.anchorPanel().setBackground(BOX).setBorder(BOX_BORDER).setPadding(2);
	}

	/** A light horizontal separator across a column, from {@code left} to {@code right} below {@code top}. */
	public static org.inspirenxe.strata.api.component.Component<?> line(final ComponentFactory factory, final float left, final float top, final float right) {
		return factory.anchorPanel().setBackground(LINE).setHeight(1).setAnchor(org.inspirenxe.strata.api.layout.Anchor.FILL).setMargin(left, top,
				right, 0).setAlignment(org.inspirenxe.strata.api.layout.HorizontalAlignment.STRETCH,
				org.inspirenxe.strata.api.layout.VerticalAlignment.TOP);
	}

	/** A standard 16px button that runs {@code press} when used. */
	public static Button button(final ComponentFactory factory, final Text text, final float width, final Runnable press) {
		return factory.button(text).setSize(width, BUTTON_HEIGHT).onEvent(Button.PRESSED, event -> press.run());
	}

	/** A flat 12px-wide button carrying one short label, with a hover tooltip. */
	public static Button small(final ComponentFactory factory, final String label, final int colour, final Text tooltip, final Runnable press) {
		// Labels with lowercase letters and no uppercase ones drop their top padding; labels without letters keep it.
		final boolean small = label.equals(label.toLowerCase(Locale.ROOT)) && !label.equals(label.toUpperCase(Locale.ROOT));
		// Text padding is left, top, right, bottom; only the top changes with the label's case.
		final Button button = factory.button(Text.of(label).color(colour)).setTextPadding(2, small ? 0 : 2, 2, 0);
		// The minimum size is cleared first, otherwise the theme's minimum button size could
		// override the 12 by 16 size set next.
		button.setMinSize(0, 0);
		button.setSize(SMALL_WIDTH, SMALL_HEIGHT);
		button.setTooltip(tooltip);
		return button.onEvent(Button.PRESSED, event -> press.run());
	}

	/** A Strata check box with a 12px box. */
	public static CheckBox checkBox(final ComponentFactory factory, final Text caption) {
		return factory.checkBox(caption).setBoxSize(CHECKBOX_SIZE);
	}

	/** A list with fixed-height rows, no spacing or row backgrounds, refreshed on every selection. */
	public static <T> ListView<T> rows(final ListView<T> list, final float rowHeight) {
		list.setRowHeight(rowHeight);
		list.setRowBackgrounds(false);
		list.setRowSpacing(0);
		// Rows draw their selected fill when built, so the list is rebuilt on each selection to
		// repaint the old and new selected rows.
		list.onEvent(Selection.SELECTED, event -> list.refresh());
		return list;
	}

	/** A list row's box: a dark fill, or the selected fill, inside a gray border. */
	public static AnchorPanel row(final AnchorPanel row, final boolean selected) {
		return row.setBackground(selected ? ROW_SELECTED : ROW).setBorder(ROW_BORDER);
	}

}
