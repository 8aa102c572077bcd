package com.valsalor.sgcraft.mod.client.dhd;

import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.address.Symbol;
import com.valsalor.sgcraft.api.gate.GateTypes;
import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.block.entity.DhdBlockEntity;
import com.valsalor.sgcraft.mod.block.entity.StargateBaseBlockEntity;
import com.valsalor.sgcraft.mod.client.ClientPlatform;
import com.valsalor.sgcraft.mod.dhd.DhdDial;
import com.valsalor.sgcraft.mod.dhd.DhdPress;
import com.valsalor.sgcraft.mod.gate.DialStyle;
import com.valsalor.sgcraft.mod.gate.DialView;
import com.valsalor.sgcraft.mod.sound.SGSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

/// The DHD dial face: an outer ring of 26 symbol buttons and an inner ring of 13 around the center dome.
/// Symbols are entered by clicking or typing; the dome dials the entered address, or is pressed on the
/// active gate. While the gate is active the initiator shows the dialed symbols and the target side shows none.
public final class DhdScreen extends Screen {
	/**
	 * Buttons are hit-tested and placed between these radii: the outer ring spans BETWEEN to
	 * OUTER, the inner ring INNER to BETWEEN, and anything below INNER is the dome.
	 */
	private static final double OUTER = 0.94, BETWEEN = 0.58, INNER = 0.28; // ring boundaries as fractions of the face radius
	private static final int MAX_SYMBOLS = 9;
	private static final int MAX_SIZE = 460, MARGIN = 44;
	private static final Identifier GLOW = texture("glow"), DOME = texture("dome");
	private static final Identifier OUTLINE_OUTER = texture("outline_outer"), OUTLINE_INNER = texture("outline_inner");
	private static final long PRESS_MILLIS = 160; // how long a click shows its button pressed
	/**
	 * -1 is taken by the dome, so NONE has to be a different negative value.
	 */
	private static final int NONE = -2; // no button under the cursor
	private static final long REJECT_MILLIS = 600;

	private final BlockPos pos;
	private final List<Symbol> entered = new ArrayList<>();
	private int size, centerX, centerY;
	private int pressed = NONE;
	private long pressedAt;
	private boolean held; // a held mouse button keeps the pressed look until release
	private @Nullable String rejected; // the last typed text that matches no symbol, shown briefly in red
	private long rejectedAt;

	public DhdScreen(final BlockPos pos) {
		super(Component.translatableWithFallback("screen.sgcraft.dhd", "DHD"));
		this.pos = pos;
	}

	@Override
	protected void init() {
		// Keeps the square face inside the screen with a MARGIN on every side, capped at MAX_SIZE
		// pixels.
		this.size = Math.min(MAX_SIZE, Math.min(this.width - 2 * MARGIN, this.height - 2 * MARGIN));
		this.centerX = this.width / 2;
		this.centerY = this.height / 2;
		// Text input is started here and stopped in removed, which lets charTyped receive typed
		// symbols.
		this.minecraft.textInputManager().startTextInput(this);
		this.addRenderableWidget(Button.builder(Component.translatableWithFallback("screen.sgcraft.dhd.close", "Close"), button -> this.onClose()).bounds(this.centerX - 48, this.height - 22 - 10, 96, 20).build());
	}

	@Override
	public void removed() {
		this.minecraft.textInputManager().stopTextInput(this);
		super.removed();
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public void tick() {
		// Close when the player walks away or the DHD is gone.
		if (this.minecraft == null || this.minecraft.player == null || this.dhd() == null || !this.pos.closerToCenterThan(this.minecraft.player.position(), 8.0D)) {
			this.onClose();
		}
	}

	private @Nullable DhdBlockEntity dhd() {
		return this.minecraft != null && this.minecraft.level != null && this.minecraft.level.getBlockEntity(this.pos) instanceof DhdBlockEntity dhd ? dhd : null;
	}

	private DialStyle style() {
		final DhdBlockEntity dhd = this.dhd();
		return DialStyle.of(dhd != null ? dhd.style() : GateTypes.MILKY_WAY);
	}

	/** The linked gate's dial state, or idle without a linked gate. */
	private DialView gateView() {
		final StargateBaseBlockEntity gate = this.gate();
		return gate != null ? gate.dialView() : DialView.IDLE;
	}

	private @Nullable StargateBaseBlockEntity gate() {
		final DhdBlockEntity dhd = this.dhd();
		return dhd != null && !dhd.linked().isEmpty() && this.minecraft != null && this.minecraft.level != null
			&& this.minecraft.level.getBlockEntity(dhd.linked().get()) instanceof StargateBaseBlockEntity gate ? gate : null;
	}

	/** How many symbols can be entered: the linked gate's chevron count, or MAX_SYMBOLS without one. */
	private int symbolLimit() {
		final StargateBaseBlockEntity gate = this.gate();
		return gate != null ? gate.chevrons() : MAX_SYMBOLS;
	}

	/**
	 * Chooses which symbols appear lit and which form the address line.
	 */
	private List<Symbol> lit() {
		final DialView view = this.gateView();
		if (view.active()) {
			return view.initiator() ? view.symbols() : List.of(); // the target side lights nothing
		}
		return this.entered;
	}

	private boolean isPressed(final int button) {
		// A click stays down for PRESS_MILLIS after pressing, or for as long as the mouse button
		// is held.
		return this.pressed == button && (this.held || Util.getMillis() - this.pressedAt < PRESS_MILLIS);
	}

	@Override
	public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		final DialStyle style = this.style();
		final boolean pegasus = style == DialStyle.PEGASUS;
		final int half = this.size / 2;
		graphics.blit(RenderPipelines.GUI_TEXTURED, texture(pegasus ? "pegasus_face" : "milkyway_face"), this.centerX - half, this.centerY - half, 0.0F, 0.0F, this.size, this.size, 512, 512, 512, 512);

		final List<Symbol> lit = this.lit();
		final int glowColor = pegasus ? ARGB.color(255, 60, 170, 255) : ARGB.color(255, 255, 140, 20);
		final int hovered = this.buttonAt(mouseX, mouseY);
		// Indices 0 to 25 are the outer ring and 26 to 38 the inner ring, the same numbering
		// buttonAt returns.
		for (int index = 0; index < Symbol.COUNT; index++) {
			final Symbol symbol = new Symbol(index);
			final boolean on = lit.contains(symbol);
			final boolean down = this.isPressed(index);
			if (down) {
				// A pressed button's rim goes dark.
				this.drawOutline(graphics, index, ARGB.color(230, 0, 0, 0));
			}
			if (on || index == hovered) {
				this.drawOutline(graphics, index, on ? glowColor : ARGB.color(200, 255, 255, 255));
			}
			final double[] at = this.buttonCenter(index);
			final int full = (int) (this.size * (index < 26 ? 0.085D : 0.075D));
			// Example: with a size of 460, an outer glyph is 39 pixels wide, or 34 while pressed.
			final int glyph = down ? full * 7 / 8 : full; // a pressed glyph shrinks and drops a pixel
			final int x = (int) Math.round(at[0]), y = (int) Math.round(at[1]) + (down ? 1 : 0);
			if (on) {
				final int g = glyph * 2;
				graphics.blit(RenderPipelines.GUI_TEXTURED, GLOW, x - g / 2, y - g / 2, 0.0F, 0.0F, g, g, 128, 128, 128, 128, glowColor);
			}
			final int color;
			if (pegasus) {
				color = on ? ARGB.color(255, 170, 245, 255) : ARGB.color(255, 80, 150, 165);
			} else {
				color = on ? ARGB.color(255, 255, 210, 140) : ARGB.color(255, 150, 145, 135);
			}
			this.drawGlyph(graphics, symbol, pegasus, x - glyph / 2, y - glyph / 2, glyph, down ? ARGB.scaleRGB(color, 0.7F) : color);
		}

		// The center dome glows while the gate is active, symbols are entered, or it is hovered.
		final boolean active = this.gateView().active() || !this.entered.isEmpty() || hovered == DhdPress.CENTER;
		// A pressed dome darkens, shrinks and drops a pixel.
		final boolean domeDown = this.isPressed(DhdPress.CENTER);
		final int dome = (int) (this.size * DhdScreen.INNER * (domeDown ? 0.86D : 0.92D));
		final int domeTint = pegasus
			? (active ? ARGB.color(255, 70, 190, 255) : ARGB.color(255, 25, 70, 110))
			: (active ? ARGB.color(255, 255, 150, 30) : ARGB.color(255, 110, 55, 15));
		final int domeColor = domeDown ? ARGB.scaleRGB(domeTint, 0.75F) : domeTint;
		if (active) {
			final int g = (int) (dome * 1.5);
			graphics.blit(RenderPipelines.GUI_TEXTURED, GLOW, this.centerX - g / 2, this.centerY - g / 2, 0.0F, 0.0F, g, g, 128, 128, 128, 128, glowColor);
		}
		graphics.blit(RenderPipelines.GUI_TEXTURED, DhdScreen.DOME, this.centerX - dome / 2, this.centerY - dome / 2 + (domeDown ? 1 : 0), 0.0F, 0.0F, dome, dome, 128, 128, 128, 128, domeColor);

		final StringBuilder address = new StringBuilder();
		// An empty list builds no Address at all, leaving the line to show only the rejected text.
		if (!lit.isEmpty()) {
			address.append(new Address(lit));
		}
		final boolean rejecting = this.rejected != null && Util.getMillis() - this.rejectedAt < REJECT_MILLIS;
		final Component line = Component.literal(address.toString()).append(rejecting
			? Component.literal((address.isEmpty() ? this.rejected : " " + this.rejected)).withColor(0xFFFF5555)
			: Component.empty());
		graphics.centeredText(this.font, line, this.centerX, this.centerY - half - 16, 0xFFFFFFFF);
		graphics.centeredText(this.font, this.title, this.centerX, 12, 0xFFFFFFFF);
	}

	/** Draws a button's ring outline, rotated around the dial center to the button's slot. */
	private void drawOutline(final GuiGraphicsExtractor graphics, final int index, final int color) {
		final boolean outer = index < 26;
		final int count = outer ? 26 : 13, slot = outer ? index : index - 26;
		final int half = this.size / 2;
		graphics.pose().pushMatrix();
		graphics.pose().translate(this.centerX, this.centerY);
		// The outline textures are drawn for slot 0, so a slot is reached by turning one full
		// circle divided by the count for each step.
		graphics.pose().rotate((float) (Math.PI * 2.0D * slot / count));
		graphics.blit(RenderPipelines.GUI_TEXTURED, outer ? OUTLINE_OUTER : OUTLINE_INNER, -half, -half, 0.0F, 0.0F, this.size, this.size, 512, 512, 512, 512, color);
		graphics.pose().popMatrix();
	}

	/** Draws a symbol's glyph: Pegasus symbols before Giza from the Pegasus sheet, everything else from the Milky Way sheet. */
	private void drawGlyph(final GuiGraphicsExtractor graphics, final Symbol symbol, final boolean pegasus, final int x, final int y, final int size, final int color) {
		// Pegasus sheet: 6 columns of 128-pixel cells, with a row-major cell index. Milky Way
		// sheet: 10 columns of 48-pixel cells.
		if (pegasus && symbol.index() < Symbol.GIZA.index()) {
			graphics.blit(RenderPipelines.GUI_TEXTURED, texture("pegasus_glyphs"), x, y, symbol.index() % 6 * 128, symbol.index() / 6 * 128, size, size, 128, 128, 768, 768, color);
			return;
		}
		final int cell = symbol.index();
		graphics.blit(RenderPipelines.GUI_TEXTURED, texture("milkyway_glyphs"), x, y, cell % 10 * 48, cell / 10 * 48, size, size, 48, 48, 512, 256, color);
	}

	/** Maps a screen position to a button: -1 for the dome, NONE outside the dial, otherwise the symbol index of the wedge under it. */
	private int buttonAt(final double mouseX, final double mouseY) {
		final double dx = mouseX - this.centerX, dy = mouseY - this.centerY;
		// The distance is normalised to the face radius so that it can be compared with the ring
		// fractions.
		final double r = Math.hypot(dx, dy) / (this.size / 2.0D);
		if (r < DhdScreen.INNER) {
			return DhdPress.CENTER;
		}
		if (r > DhdScreen.OUTER) {
			return NONE;
		}
		// Measured clockwise from 12 o'clock. The double modulo maps atan2's negative half into 0
		// to 1. Example: a point straight left gives 0.75, which is outer slot 19.
		final double turn = (Math.atan2(dx, -dy) / (Math.PI * 2.0D) % 1.0D + 1.0D) % 1.0D; // clockwise from 12 o'clock
		if (r >= DhdScreen.BETWEEN) {
			// The trailing modulo keeps a turn rounding up to exactly 1.0 from producing 26.
			return (int) (turn * 26) % 26; // outer ring
		}
		return 26 + (int) (turn * 13) % 13; // inner ring
	}

	private double[] buttonCenter(final int index) {
		final boolean outer = index < 26;
		final int count = outer ? 26 : 13, slot = outer ? index : index - 26;
		final double radius = (outer ? (DhdScreen.OUTER + DhdScreen.BETWEEN) / 2.0D : (DhdScreen.BETWEEN + DhdScreen.INNER) / 2.0D) * (this.size / 2.0D);
		// The +0.5 places the center mid-wedge, matching the wedge buttonAt truncates to.
		final double angle = Math.PI * 2.0D * (slot + 0.5D) / count;
		return new double[] {this.centerX + radius * Math.sin(angle), this.centerY - radius * Math.cos(angle)};
	}

	@Override
	public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
		// Widgets such as the close button take the click first.
		if (super.mouseClicked(event, doubleClick)) {
			return true; // the close button
		}
		final int button = this.buttonAt(event.x(), event.y());
		if (button == NONE) {
			return false;
		}
		// Button numbers are compared as they stand: 3 takes back a symbol, 1 presses, and others
		// are ignored.
		if (event.button() == 3) {
			this.takeBack();
			return true;
		}
		if (event.button() != 1) {
			return false;
		}
		this.press(button, true);
		return true;
	}

	private void press(final int button, final boolean held) {
		this.pressed = button;
		this.pressedAt = Util.getMillis();
		this.held = held;
		// The active state is read before anything is sent, so this press acts on the gate's
		// current state.
		final boolean active = this.gateView().active();
		if (button == DhdPress.CENTER) {
			this.click(true);
			// The dome presses the active gate, or dials the entered address.
			if (active) {
				ClientPlatform.get().sendToServer(new DhdPress(this.pos, DhdPress.CENTER));
			} else if (!this.entered.isEmpty()) {
				ClientPlatform.get().sendToServer(new DhdDial(this.pos, new Address(this.entered).toString()));
			}
			// The entered list is cleared even when nothing was sent, so the dome always starts a
			// fresh entry.
			this.entered.clear();
			return;
		}
		this.click(false);
		// Symbols are accepted while idle or engaging, up to the gate's symbol limit.
		if ((!active || this.engaging()) && this.entered.size() < this.symbolLimit()) {
			this.entered.add(new Symbol(button));
			ClientPlatform.get().sendToServer(new DhdPress(this.pos, button));
		}
	}

	private boolean engaging() {
		return this.gateView().engaging();
	}

	private void takeBack() {
		// While the gate is active the entered symbols are locked, and taking one back does
		// nothing.
		if (!this.entered.isEmpty() && !this.gateView().active()) {
			this.entered.removeLast();
			this.click(false);
		}
	}

	@Override
	public boolean keyPressed(final KeyEvent event) {
		// Key codes are compared as they stand.
		if (event.key() == 40 || event.key() == 88) { // presses the dome
			this.press(DhdPress.CENTER, false);
			return true;
		}
		if (event.key() == 42) { // takes back the last symbol
			this.takeBack();
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	public boolean charTyped(final CharacterEvent event) {
		if (super.charTyped(event)) {
			return true;
		}
		final String typed = event.codepointAsString();
		// Blank text such as a space is left unhandled, so it is neither rejected nor shown.
		if (typed.isBlank()) {
			return false;
		}
		// Only single-character text can match a symbol; anything longer is rejected.
		final Optional<Symbol> symbol = typed.length() == 1 ? Symbol.of(typed.charAt(0)) : Optional.empty();
		if (symbol.isPresent()) {
			this.press(symbol.get().index(), false);
		} else {
			// Text without a symbol is shown beside the address for REJECT_MILLIS.
			this.rejected = typed;
			this.rejectedAt = Util.getMillis();
		}
		return true;
	}

	@Override
	public boolean mouseReleased(final MouseButtonEvent event) {
		this.held = false;
		return super.mouseReleased(event);
	}

	private void click(final boolean center) {
		if (this.minecraft != null) {
			this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SGSounds.dhdPress(this.style(), center), 1.0F));
		}
	}

	private static Identifier texture(final String name) {
		return SGCraft.id("textures/gui/dhd/" + name + ".png");
	}
}
