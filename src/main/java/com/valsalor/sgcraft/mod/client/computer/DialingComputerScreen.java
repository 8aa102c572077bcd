package com.valsalor.sgcraft.mod.client.computer;

import com.valsalor.sgcraft.api.address.Symbol;
import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.block.entity.DialingComputerBlockEntity;
import com.valsalor.sgcraft.mod.client.ClientPlatform;
import com.valsalor.sgcraft.mod.computer.ComputerDialMode;
import com.valsalor.sgcraft.mod.computer.ComputerPayloads;
import com.valsalor.sgcraft.mod.computer.DialerRef;
import com.valsalor.sgcraft.mod.computer.DialingTerminal;
import com.valsalor.sgcraft.mod.gate.DialPhase;
import com.valsalor.sgcraft.mod.gate.IrisView;
import com.valsalor.sgcraft.mod.sound.SGSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

/**
 * The dialing computer's screen: the gate's display on top, the {@link ComputerKeyboard keys}
 * below it, and the dialer's history down the right. The keys build an address and send actions
 * to the server; what the screen shows of the gate is read back from it ({@link ComputerDisplay.View}).
 *
 * <p>
 * The typed address, the lit keys and the highlighted history row are this client's alone. A
 * history row is selected by a click and dialed again by a double click or Return.
 */
public final class DialingComputerScreen extends Screen {

    /** The whole screen's height, in canvas pixels. */
    private static final int TALL = 370;

    /**
     * The whole screen's width, in canvas pixels: the 460-wide glyph row and keyboard, a 4-pixel
     * gap, then the 140-wide history (464 + 140 = 604).
     */
    private static final int WIDE = 604;
    /** The keys begin under the glyph row. */
    private static final int KEYBOARD_TOP = 174;

    /** The history begins past the keyboard. */
    private static final int HISTORY_LEFT = 464;

    /**
     * The most symbols the address may have when no linked gate gives its own chevron count.
     */
    private static final int LIMIT = 9;

    /** A click is a second one when it followed another this closely. */
    private static final long DOUBLE_CLICK_MILLIS = 400;

    /** Half the blink period of the keyboard's blinking parts. */
    private static final long BLINK_MILLIS = 500;

    /** How long a {@link #notice} stays up. */
    private static final long NOTICE_MILLIS = 4_000;
    /**
     * Packed ARGB colours: a mostly opaque backdrop behind the notice, and a fully opaque edge
     * that also colours the notice's text.
     */
    private static final int NOTICE_BACKDROP = 0xE0040E1A;
    private static final int NOTICE_EDGE = 0xFFE8463C;

    private final DialerRef computer;
    private final List<Symbol> typed = new ArrayList<>();
    private final ComputerKeyboard keyboard = new ComputerKeyboard();
    private final Picture keyboardPicture;
    private final Picture historyPicture;

    /** The highlighted history row this client picked, or -1: a click, or the arrow keys. */
    private int selected = -1;
    /** The last click on a history row ({@link #clicked} which, {@link #clickedAt} when): two make one dialling. */
    private int clicked = -1;
    /**
     * Set only when a history row is clicked, and read only next to clicked.
     */
    private long clickedAt;
    /** A note about a refused action, and how long it lingers; none until something refuses. */
    private @Nullable Component notice;
    private long noticeUntil;

    /**
     * Where the canvas's top-left sits on the window, and the canvas-to-window scale; all set in
     * init(), so they follow every resize.
     */
    private int left;
    private int top;
    private float scale;

    public DialingComputerScreen(final ComputerPayloads.Screen open) {
        super(Component.translatableWithFallback("screen.sgcraft.dialing_computer", "Dialing Computer"));
        this.computer = open.computer();
        final String name = switch (this.computer) {
            // The block position, in hex, names the canvases, so screens for different blocks
            // register different texture ids. Every aboard console shares one name.
            case DialerRef.Block(final BlockPos pos) -> Long.toHexString(pos.asLong()).toLowerCase(Locale.ROOT);
            case DialerRef.Aboard ignored -> "aboard";
        };
        // One pair of canvases, made here once and painted each frame.
        this.keyboardPicture = new Picture("keyboard_" + name, ComputerKeyboard.WIDTH, ComputerKeyboard.HEIGHT);
        // The history runs the full screen height, beside the glyph row and the keyboard.
        this.historyPicture = new Picture("history_" + name, ComputerHistory.WIDTH, TALL);
    }

    /**
     * What this screen belongs to: the block, or a console aboard a moved ship.
     *
     * @return the reference
     */
    public DialerRef computer() {
        return this.computer;
    }

    /**
     * Names what just went wrong, for {@link #NOTICE_MILLIS}.
     *
     * @param text the reason
     */
    public void notice(final Component text) {
        this.notice = text;
        this.noticeUntil = Util.getMillis() + NOTICE_MILLIS;
    }

    @Override
    protected void init() {
        final int gui = this.minecraft.getWindow().getGuiScale();
        // The largest whole number of physical pixels per canvas pixel that fits inside a 10-pixel
        // margin. For example, with a GUI scale of 2 and a 1300×800 window: min(1280·2/604,
        // 780·2/370) = min(4, 4) = 4, so the scale is 4/2 = 2.0.
        final int pixels = Math.min((this.width - 20) * gui / WIDE, (this.height - 20) * gui / TALL);
        // Whole pixels while they fit the window, the fractional fit for windows smaller than that.
        this.scale = pixels >= 1 ? (float) pixels / gui : Math.min((this.width - 20) / (float) WIDE,
            (this.height - 20) / (float) TALL);
        this.left = Math.round((this.width - WIDE * this.scale) / 2.0F);
        this.top = Math.round((this.height - TALL * this.scale) / 2.0F);
        // Take text input for this screen, so typed characters arrive at charTyped(); released in removed().
        this.minecraft.textInputManager().startTextInput(this);
    }

    /** The dialer this screen is on: the block, or a console aboard a moved ship. */
    private @Nullable DialingTerminal entity() {
        // Called from input and tick paths, which may run before init() has set minecraft, or when
        // there is no player.
        if (this.minecraft == null || this.minecraft.player == null) {
            return null;
        }
        return this.computer.resolve(this.minecraft.player);
    }

    private int limit() {
        final var entity = this.entity();
        if (entity == null || this.minecraft.level == null) {
            return LIMIT;
        }
        // The partial tick is 0 here because only the link state and chevron count matter, not any
        // animation.
        final var view = ComputerDisplay.View.of(this.minecraft.level, entity, 0);
        // A linked gate's chevron count caps the address; otherwise the cap is LIMIT.
        return view.linked() ? view.chevrons() : LIMIT;
    }

    /**
     * The mode the computer dials in, as the dialer last showed it; the gate's own when there is
     * no dialer.
     */
    private ComputerDialMode computerMode() {
        final var entity = this.entity();
        return entity == null ? ComputerDialMode.GATE : entity.mode();
    }

    private ComputerKeyboard.@Nullable Key keyAt(final double mx, final double my) {
        // Converts window coordinates back to canvas pixels, then makes them relative to the
        // keyboard's top.
        return this.keyboard.keyAt((mx - this.left) / this.scale, (my - this.top) / this.scale - KEYBOARD_TOP);
    }

    /** The dialer's history; empty without a dialer. */
    private java.util.List<DialingComputerBlockEntity.Dialed> history() {
        final var entity = this.entity();
        return entity == null ? java.util.List.of() : entity.history();
    }

    private int rowAt(final double mx, final double my) {
        // Converts window coordinates to history-canvas pixels. A result below 0 means no row is
        // under the pointer.
        return ComputerHistory.rowAt((mx - this.left) / this.scale - HISTORY_LEFT, (my - this.top) / this.scale, this.history().size());
    }

    /** Fills the keyboard from one past address and dials it. */
    private void dialAgain(final int row) {
        final var history = this.history();
        if (row < 0 || row >= history.size()) {
            return;
        }
        // The row's address replaces whatever was typed, cut to the current limit.
        this.paste(history.get(row).address());
        // Cleared before pressing, so the row's highlight does not outlive its dialling.
        this.selected = -1;
        this.press(ComputerKeyboard.Kind.DIAL, null);
    }

    /** Moves the highlight through the history, wrapping; the first step takes the end it
     *  starts from. */
    private void choose(final int step) {
        final int n = this.history().size();
        if (n == 0) {
            return;
        }
        // The first step from no selection lands on the first or last row, depending on direction.
        // After that the highlight wraps: with 5 rows, a step of -1 from row 0 gives floorMod(-1,
        // 5) = 4.
        this.selected = this.selected < 0 ? (step > 0 ? 0 : n - 1) : Math.floorMod(this.selected + step, n);
    }

    /** This dialer's iris, if its gate has one ({@link ComputerDisplay.View}). */

    private @Nullable IrisView iris() {
        final var entity = this.entity();
        return entity == null || this.minecraft.level == null
            ? null
            : ComputerDisplay.View.of(this.minecraft.level, entity, 0).iris();
    }

    /** Whether the gate is in any dial phase other than idle. */

    private boolean busy() {
        final var entity = this.entity();
        return entity != null && this.minecraft.level != null
            && ComputerDisplay.View.of(this.minecraft.level, entity, 0).dial().phase() != DialPhase.IDLE;
    }

    /**
     * Runs a key: lights it, then does its work. A key that would do nothing now is ignored.
     *
     * @param kind the key
     * @param symbol which glyph a symbol key names
     */
    private void press(final ComputerKeyboard.Kind kind, final @Nullable Symbol symbol) {
        // The same test that decides whether a key shows as hovered, so a key that does not light
        // also makes no sound and does nothing.
        if (!ComputerKeyboard.works(kind, this.iris(), this.busy(), !this.typed.isEmpty())) {
            return;
        }
        // Editing the address drops the history highlight.
        if (kind == ComputerKeyboard.Kind.SYMBOL || kind == ComputerKeyboard.Kind.BACK || kind == ComputerKeyboard.Kind.CLEAR) {
            this.selected = -1;
        }
        this.keyboard.light(kind, symbol);
        // A heavier click for the action keys, a lighter one for symbols.
        if (this.minecraft != null) {
            final boolean big = kind != ComputerKeyboard.Kind.SYMBOL;
            // A faint detune on every press.
            final float pitch = 1 + (float) (Math.random() - 0.5) * 0.06F;
            this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(big ? SGSounds.COMPUTER_KEY_BIG : SGSounds.COMPUTER_KEY, pitch, 0.6F));
        }
        switch (kind) {
            case SYMBOL -> {
                // Nothing past the number of chevrons the address may have.
                if (symbol != null && this.typed.size() < this.limit()) {
                    this.typed.add(symbol);
                }
            }
            case BACK -> {
                if (!this.typed.isEmpty()) {
                    this.typed.removeLast();
                }
            }
            case CLEAR -> this.typed.clear();
            case DIAL -> this.dial();
            // Sends the next mode after the one the dialer last showed. The displayed mode changes
            // only when the dialer reports back.
            case MODE -> this.send(ComputerPayloads.Action.Kind.MODE, this.computerMode().next().getSerializedName());
            case IRIS -> this.send(ComputerPayloads.Action.Kind.IRIS, "");
            case ALARM -> this.send(ComputerPayloads.Action.Kind.ALARM, "");
            case ABORT -> this.send(ComputerPayloads.Action.Kind.ABORT, "");
            case LEAVE -> this.onClose();
        }
    }

    private void dial() {
        // An empty address sends nothing to the server.
        if (this.typed.isEmpty()) {
            return;
        }
        final StringBuilder address = new StringBuilder();
        this.typed.forEach(symbol -> address.append(symbol.character()));
        this.send(ComputerPayloads.Action.Kind.DIAL, address.toString());
    }

    /** Types a whole address in one go: pasted text, or a history row asked to dial again. Any
     *  character that is not a symbol is left out. */
    private void paste(final String text) {
        this.typed.clear();
        for (final char character : text.toCharArray()) {
            final Optional<Symbol> symbol = Symbol.of(character);
            // Characters that are not symbols are skipped without counting against the limit.
            if (symbol.isPresent() && this.typed.size() < this.limit()) {
                this.typed.add(symbol.get());
                this.keyboard.light(ComputerKeyboard.Kind.SYMBOL, symbol.get());
            }
        }
    }

    /** Sends one action to the server, for the dialer this screen is on. */
    private void send(final ComputerPayloads.Action.Kind kind, final String argument) {
        ClientPlatform.get().sendToServer(new ComputerPayloads.Action(this.computer, kind, argument));
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        // Anything the base screen handles takes precedence over the history and the keys.
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        // Only the primary button acts.
        if (event.button() != 1) {
            return false;
        }
        final int row = this.rowAt(event.x(), event.y());
        if (row >= 0) {
            final long now = Util.getMillis();
            // A second click on the same row within 400 ms dials it. Resetting clicked means a
            // third quick click starts over instead of dialling again.
            if (row == this.clicked && now - this.clickedAt <= DOUBLE_CLICK_MILLIS) {
                this.clicked = -1;
                this.dialAgain(row);
            } else {
                // Remembered, so a second click soon after dials the row.
                this.clicked = row;
                this.clickedAt = now;
                // A single click also moves the keyboard highlight to that row.
                this.selected = row;
            }
            // A click on a row is always consumed, even one that only selects it.
            return true;
        }
        final var key = this.keyAt(event.x(), event.y());
        if (key == null) {
            return false;
        }
        this.press(key.kind(), key.symbol());
        return true;
    }

    @Override
    public boolean keyPressed(final KeyEvent event) {
        if (event.isPaste()) {
            // A paste replaces the typed address rather than adding to it.
            this.paste(this.minecraft.keyboardHandler.getClipboard());
            return true;
        }
        // The history highlight answers Return and the arrow and tab keys; Return falls through
        // to dialing the typed address when no row is selected.
        if (switch (event.key()) {
            case 40, 88 /* Return, Numpad Enter */ -> {
                if (this.selected >= 0) {
                    this.dialAgain(this.selected);
                    yield true;
                }
                // Without a selected row, Return is not consumed here and reaches the DIAL mapping
                // below.
                yield false;
            }
            case 82 /* Arrow Up */ -> {
                this.choose(-1);
                yield true;
            }
            case 81 /* Arrow Down */ -> {
                this.choose(1);
                yield true;
            }
            case 43 /* Tab */ -> {
                this.choose(event.hasShiftDown() ? -1 : 1);
                yield true;
            }
            default -> false;
        }) {
            return true;
        }
        final var action = switch (event.key()) {
            // Reached for Return only when no history row is selected.
            case 40, 88 -> ComputerKeyboard.Kind.DIAL;
            case 42 -> ComputerKeyboard.Kind.BACK;
            case 76 -> ComputerKeyboard.Kind.CLEAR;
            default -> null;
        };
        if (action != null) {
            this.press(action, null);
            return true;
        }
        // Keys not mapped here, such as Escape, are left to the base screen.
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(final CharacterEvent event) {
        if (super.charTyped(event)) {
            return true;
        }
        final String character = event.codepointAsString();
        // A codepoint that takes two UTF-16 characters can never be a symbol.
        final Optional<Symbol> symbol = character.length() == 1 ? Symbol.of(character.charAt(0)) : Optional.empty();
        if (symbol.isEmpty()) {
            return false;
        }
        this.press(ComputerKeyboard.Kind.SYMBOL, symbol.get());
        return true;
    }

    @Override
    public void tick() {
        // The screen closes once its dialer is gone; a typed address longer than the limit is cut.
        if (this.entity() == null) {
            // Closing here also runs removed(), which sends CLOSE and frees the textures.
            this.onClose();
            return;
        }
        // Drops the highlight if the history has shrunk past it.
        if (this.selected >= this.history().size()) {
            this.selected = -1;
        }
        // The limit can fall while the screen is open, for example when the link changes, so the
        // excess is trimmed from the end.
        while (this.typed.size() > this.limit()) {
            this.typed.removeLast();
        }
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        final var entity = this.entity();
        // Until the dialer resolves, only the base screen draws; tick() closes the screen once the
        // dialer is gone.
        if (entity == null || this.minecraft.level == null) {
            return;
        }

        final Identifier picture = ComputerDisplays.texture(entity, partialTick);

        final var key = this.keyAt(mouseX, mouseY);
        final var view = ComputerDisplay.View.of(this.minecraft.level, entity, partialTick);
        final Identifier glyphs = ComputerDisplay.glyphs(view.type());
        this.keyboard.paint(this.keyboardPicture.canvas, glyphs, this.typed, this.limit(),
            // A key only shows hovered where a click would have done something.
            key != null && ComputerKeyboard.works(key.kind(), view.iris(), this.busy(), !this.typed.isEmpty())
                ? key
                : null,
            entity.mode(), entity.alarmOff(), view.iris(), this.busy(), Util.getMillis() / BLINK_MILLIS % 2 == 0);
        ComputerHistory.paint(this.historyPicture.canvas, glyphs, entity.history(), this.selected, this.rowAt(mouseX, mouseY));

        // Everything up to popMatrix is drawn in canvas pixels, placed and scaled by init()'s
        // values.
        graphics.pose().pushMatrix();
        graphics.pose().translate(this.left, this.top);
        graphics.pose().scale(this.scale, this.scale);
        // The glyph row: the gate's display ({@link ComputerDisplays}).
        graphics.blit(RenderPipelines.GUI_TEXTURED, picture, 0, 0, 0.0F, 0.0F,
            ComputerDisplay.WIDTH, ComputerDisplay.HEIGHT, ComputerDisplay.WIDTH, ComputerDisplay.HEIGHT,
            ComputerDisplay.WIDTH, ComputerDisplay.HEIGHT);
        this.keyboardPicture.blit(graphics, this.minecraft, 0, KEYBOARD_TOP);
        this.historyPicture.blit(graphics, this.minecraft, HISTORY_LEFT, 0);
        graphics.pose().popMatrix();

        // Drawn after popMatrix, so the notice uses window coordinates and is not scaled with the
        // canvas.
        this.extractNotice(graphics);

        // The key under the pointer names itself.
        if (key != null) {
            this.tooltip(graphics, key.kind(), mouseX, mouseY);
        }
    }

    /** The refused action's reason, lingering over the glyph row, then gone. */
    private void extractNotice(final GuiGraphicsExtractor graphics) {
        // An expired notice is only skipped, not cleared.
        if (this.notice == null || Util.getMillis() >= this.noticeUntil) {
            return;
        }
        // Adds 6 pixels of padding on each side of the text.
        final int textWidth = this.font.width(this.notice) + 12;
        // Centred horizontally over the 460-wide glyph row. Its 18-pixel box sits 22 pixels above
        // the row's scaled bottom edge.
        final int x = this.left + Math.round(ComputerDisplay.WIDTH * this.scale / 2.0F) - textWidth / 2;
        final int y = this.top + Math.round(ComputerDisplay.HEIGHT * this.scale) - 22;
        graphics.fill(x, y, x + textWidth, y + 18, NOTICE_BACKDROP);
        graphics.outline(x, y, textWidth, 18, NOTICE_EDGE);
        graphics.centeredText(this.font, this.notice, x + textWidth / 2, y + 5, NOTICE_EDGE);
    }

    /** A canvas, wrapped for the GPU as a dynamic texture the canvas's pixels are copied into
     *  whole each time it is drawn. */
    private static final class Picture {
        final ComputerCanvas canvas;
        private final Identifier id;
        private @Nullable DynamicTexture texture;

        Picture(final String name, final int width, final int height) {
            this.canvas = new ComputerCanvas(width, height);
            this.id = SGCraft.id("dynamic/dialing_computer_" + name);
        }

        /** Uploads this frame's pixels and draws them at the given spot. */
        void blit(final GuiGraphicsExtractor graphics, final Minecraft minecraft, final int x, final int y) {
            final int width = this.canvas.width;
            final int height = this.canvas.height;
            // Created on the first draw and registered under this picture's id. It is created
            // again after release() if the picture is drawn once more.
            if (this.texture == null) {
                this.texture = new DynamicTexture(() -> "SGCraft dialing computer " + this.id.getPath(), width, height, true);
                minecraft.getTextureManager().register(this.id, this.texture);
            }
            // The whole canvas is uploaded every frame, whether or not it changed.
            this.canvas.copyTo(this.texture.getPixels());
            this.texture.upload();
            graphics.blit(RenderPipelines.GUI_TEXTURED, this.id, x, y, 0.0F, 0.0F, width, height, width, height, width, height);
        }

        void release(final Minecraft minecraft) {
            // The null check keeps a second release, or a release before any draw, from touching
            // the texture manager.
            if (this.texture != null) {
                minecraft.getTextureManager().release(this.id);
                this.texture = null;
            }
        }
    }

    /** Names the key the pointer is over, in words; only the mode, iris and alarm keys have one. */
    private void tooltip(final GuiGraphicsExtractor graphics, final ComputerKeyboard.Kind kind, final int mouseX, final int mouseY) {
        final Component tip = switch (kind) {
            case MODE -> Component.translatableWithFallback("screen.sgcraft.dialing_computer.mode.tip",
                "How this computer dials: as its gate's settings say, slowly (a chevron at a time) or quickly (every chevron at once)");
            // The words depend on whether the gate has an iris at all.
            case IRIS -> this.iris() == null
                ? Component.translatableWithFallback("screen.sgcraft.dialing_computer.iris.none", "This gate has no iris")
                : Component.translatableWithFallback("screen.sgcraft.dialing_computer.iris.tip",
                "Shuts the gate's iris, or raises its shield, when it is open, and opens it when it is shut."
                    + " It shows red while open, since anything can come through");
            case ALARM -> Component.translatableWithFallback("screen.sgcraft.dialing_computer.alarm.tip",
                "Turns off the alarm that sounds while a wormhole comes in, or turns it on again."
                    + " It stays that way until changed");
            // Other keys get no tooltip.
            default -> null;
        };
        if (tip != null) {
            graphics.setTooltipForNextFrame(this.font.split(tip, 200), mouseX, mouseY);
        }
    }

    /** A dialling computer pauses nothing. */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void removed() {
        // Tells the server the screen closed.
        this.send(ComputerPayloads.Action.Kind.CLOSE, "");
        // Paired with the startTextInput in init.
        this.minecraft.textInputManager().stopTextInput(this);
        // The canvases leave the GPU with the screen.
        this.keyboardPicture.release(this.minecraft);
        // Released because each picture registered a dynamic texture; the next screen for the same
        // dialer registers it again.
        this.historyPicture.release(this.minecraft);
    }
}
