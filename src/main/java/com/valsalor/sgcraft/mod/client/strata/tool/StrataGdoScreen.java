/*
 * Shows a GDO window with a panel for the local gate and, when connected, a second panel for the
 * far gate, built from a GdoState snapshot. build creates the widgets and stores them in fields,
 * and refresh then sizes and fills them from the current state. While open, a timer asks the
 * server for a refresh every half second; replies arrive through update, which swaps the state and
 * refreshes again. Every button sends a GdoAction keyed by the local gate's position.
 */
package com.valsalor.sgcraft.mod.client.strata.tool;

import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.gate.IrisState;
import com.valsalor.sgcraft.mod.client.ClientPlatform;
import com.valsalor.sgcraft.mod.client.strata.SGStrata;
import com.valsalor.sgcraft.mod.client.strata.StrataHost;
import com.valsalor.sgcraft.mod.client.tool.GateStatusText;
import com.valsalor.sgcraft.mod.client.tool.PddScreen;
import com.valsalor.sgcraft.mod.gate.SGIris;
import com.valsalor.sgcraft.mod.tool.ToolPayloads.GateInfo;
import com.valsalor.sgcraft.mod.tool.ToolPayloads.GdoAction;
import com.valsalor.sgcraft.mod.tool.ToolPayloads.GdoState;

import java.util.Locale;

import net.minecraft.client.Minecraft;

import org.inspirenxe.strata.api.ComponentFactory;
import org.inspirenxe.strata.api.component.Component;
import org.inspirenxe.strata.api.control.button.Button;
import org.inspirenxe.strata.api.control.display.Label;
import org.inspirenxe.strata.api.control.window.Window;
import org.inspirenxe.strata.api.layout.Anchor;
import org.inspirenxe.strata.api.layout.AnchorPanel;
import org.inspirenxe.strata.api.layout.HorizontalAlignment;
import org.inspirenxe.strata.api.layout.VerticalAlignment;
import org.inspirenxe.strata.api.screen.Screen;
import org.inspirenxe.strata.api.screen.ScreenHandle;
import org.inspirenxe.strata.api.text.Text;
import org.jspecify.annotations.Nullable;

/**
 * GDO screen as a Strata screen, using the gate's PDD status line and chevron strip.
 */
public final class StrataGdoScreen implements Screen {

    /**
     * Width of one gate panel when neither gate has a shield; SHIELD_PANEL replaces it when either
     * does.
     */
    private static final float PANEL = 195f;
    private static final float SHIELD_PANEL = 266f;
    private static final float GAP = 6f;
    /**
     * Added to the panel content width to get the window width.
     */
    private static final float FRAME = 4f;
    private static final float HEIGHT = 230f;
    /**
     * Open/close button width when neither gate has a shield; Panel also creates its buttons at
     * this width before show resizes them.
     */
    private static final float SIDE_BUTTON = 60f;
    /** Iris + shield controls. */
    private static final float SHIELD_BUTTON = 97f;
    /** The disconnect button. */
    private static final float MIDDLE_BUTTON = 64f;
    /**
     * Kept free at the screen edge when clamping the window width, and also used as the separator
     * line's end insets.
     */
    private static final float MARGIN = 10f;
    private static final long REFRESH_MILLIS = 500L;
    /**
     * Shown in place of the address when the gate reports an empty address.
     */
    private static final String HIDDEN = "????-???-??";

    /**
     * Replaced by each update; refresh and send always read the latest snapshot.
     */
    private GdoState state;

    /**
     * Null until build runs, so refresh does nothing before then.
     */
    private @Nullable Window window;
    private @Nullable Panel local;
    private @Nullable Panel remote;
    private @Nullable Button disconnect;
    private @Nullable Label feedback;

    public StrataGdoScreen(final GdoState state) {
        this.state = state;
    }

    @Override
    public Text title() {
        return SGStrata.text("screen.sgcraft.gdo", "GDO");
    }

    /**
     * Called with each new server snapshot; if build has not run yet, refresh returns early and
     * build picks up this state later.
     */
    public void update(final GdoState state) {
        this.state = state;
        this.refresh();
    }

    @Override
    public Component<?> build(final ComponentFactory factory) {
        // The disconnect button sits at the bottom centre of the local panel, between its two iris
        // buttons.
        this.disconnect = SGStrata.button(factory, SGStrata.text("screen.sgcraft.gdo.disconnect", "Disconnect"), MIDDLE_BUTTON,
                () -> this.send(GdoAction.Kind.DISCONNECT));
        this.local = new Panel(factory, SGStrata.text("screen.sgcraft.gdo.local", "This gate"), GdoAction.Kind.OPEN_LOCAL,
                GdoAction.Kind.CLOSE_LOCAL);
        this.local.box.add(this.disconnect.setAnchor(Anchor.BOTTOM_CENTER));
        this.remote = new Panel(factory, SGStrata.text("screen.sgcraft.gdo.remote", "The other end"), GdoAction.Kind.OPEN_REMOTE, GdoAction.Kind.CLOSE_REMOTE);
        final Button close = SGStrata.button(factory, SGStrata.text("screen.sgcraft.close", "Close"), 40f, StrataHost::close);
        this.feedback = factory.label("").setTextScale(0.8f);
        // A row along the bottom: status and close.
        final float bottom = 19f;
        // Both panels fill the content area above a 19-unit strip kept for the feedback label and
        // the close button; alignment keeps the local panel to the left and the remote panel to
        // the right.
        final AnchorPanel content = factory.anchorPanel()
                .add(this.local.box.setAnchor(Anchor.FILL).setMargin(0, 0, 0, bottom).setAlignment(HorizontalAlignment.LEFT,
                        VerticalAlignment.STRETCH))
                .add(this.remote.box.setAnchor(Anchor.FILL).setMargin(0, 0, 0, bottom).setAlignment(HorizontalAlignment.RIGHT,
                        VerticalAlignment.STRETCH))
                .add(this.feedback.setAnchor(Anchor.BOTTOM_LEFT).setMargin(2f, 0, 0, FRAME))
                .add(close.setAnchor(Anchor.BOTTOM_RIGHT));
        // Starts one panel wide; refresh resets the width straight away.
        this.window = SGStrata.window(factory, this.title(), content, PANEL + FRAME, HEIGHT);
        // Runs last because refresh needs every field set above; before that it returns early.
        this.refresh();

        return factory.anchorPanel().add(this.window).setAnchor(Anchor.FILL);
    }

    @Override
    public void opened(final ScreenHandle handle) {
        // Refresh on the server so both panels stay live.
        handle.every(REFRESH_MILLIS, () -> this.send(GdoAction.Kind.REFRESH));
    }

    /**
     * Remote actions also carry the local gate's position, so the server has to resolve the far
     * gate from the local one.
     */
    private void send(final GdoAction.Kind kind) {
        ClientPlatform.get().sendToServer(new GdoAction(this.state.local().pos(), kind));
    }

    /**
     * Panel widths must be set before the local panel's override below, and the window width
     * depends on whether a remote gate is present.
     */
    private void refresh() {
        if (this.window == null || this.local == null || this.remote == null || this.disconnect == null || this.feedback == null) {
            return;
        }

        // Either side having a shield widens both panels and their buttons.
        final GateInfo remote = this.state.remote().orElse(null);
        final boolean shield = this.state.local().shield() || (remote != null && remote.shield());
        // Example: with a shield on either side and a connection, content is 2 × 266 + 6 = 538 and
        // the window is 542; a lone gate without a shield gives 195 + 4 = 199.
        final float wide = shield ? SHIELD_PANEL : PANEL;
        final float button = shield ? SHIELD_BUTTON : SIDE_BUTTON;

        // A lone PDD centred, a connected gate in a panel each side.
        this.local.show(this.state.local(), wide, button);
        this.remote.show(remote, wide, button);
        if (remote == null) {
            // Must come after show, which has just set a fixed width; NaN with STRETCH lets the
            // lone panel fill the whole window.
            this.local.box.setWidth(Float.NaN).setAlignment(HorizontalAlignment.STRETCH, VerticalAlignment.STRETCH);
        } else {
            this.local.box.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.STRETCH);
        }
        final float content = remote == null ? wide : 2 * wide + GAP;
        final float width = content + FRAME;
        // Clamped to the GUI-scaled screen width less MARGIN, so on a narrow screen the window can
        // be smaller than its content.
        this.window.setWidth(Math.min(width, Minecraft.getInstance().getWindow().getGuiScaledWidth() - MARGIN));

        final String gate = this.state.local().state();
        // Compared against the literal state strings; any other state hides the button, and
        // canDisconnect separately decides whether it can be pressed.
        this.disconnect.setVisible(gate.equals("opening") || gate.equals("connected"));
        this.disconnect.setEnabled(this.state.canDisconnect());
        // The server message is shown as given, in a fixed ARGB colour; an empty message leaves
        // the row blank.
        this.feedback.setText(Text.of(this.state.message()).color(0xFFFF5555));
    }

    /** One gate's panel. */
    private final class Panel {

        /**
         * Exposed so the outer screen can add widgets and change anchor, width and alignment.
         */
        final AnchorPanel box;
        private final Label status;
        private final Label glyphs;
        private final Label iris;
        private final Label address;
        private final Button open;
        private final Button close;

        /**
         * The open and close kinds are captured by the button callbacks, so one class serves both
         * the local and the remote side.
         */
        Panel(final ComponentFactory factory, final Text heading, final GdoAction.Kind open, final GdoAction.Kind close) {
            this.status = factory.label("").setTextScale(1.8f);
            this.glyphs = factory.label("").setTextScale(1.4f);
            this.iris = factory.label("");
            this.address = factory.label("").setTextScale(1.3f);
            this.open = SGStrata.button(factory, SGStrata.text("screen.sgcraft.gdo.open", "Open Iris"), SIDE_BUTTON,
                    () -> send(open));
            this.close = SGStrata.button(factory, SGStrata.text("screen.sgcraft.gdo.close", "Close Iris"), SIDE_BUTTON,
                    () -> send(close));
            // Labels sit at fixed top offsets of 36, 66 and 96 below the heading line; the address
            // sits 26 units above the bottom buttons.
            this.box = SGStrata.box(factory)
                    .add(factory.label(heading.color(0xFFFFFFFF)).setTextScale(1.1f).setAnchor(Anchor.TOP_CENTER).setMargin(0, 1, 0, 0))
                    .add(SGStrata.line(factory, MARGIN, 14f, MARGIN))
                    .add(this.status.setAnchor(Anchor.TOP_CENTER).setMargin(0, 36, 0, 0))
                    .add(this.glyphs.setAnchor(Anchor.TOP_CENTER).setMargin(0, 66, 0, 0))
                    .add(this.iris.setAnchor(Anchor.TOP_CENTER).setMargin(0, 96, 0, 0))
                    .add(this.address.setAnchor(Anchor.BOTTOM_CENTER).setMargin(0, 0, 0, 26f))
                    .add(this.open.setAnchor(Anchor.BOTTOM_LEFT))
                    .add(this.close.setAnchor(Anchor.BOTTOM_RIGHT));
        }

        /**
         * Visibility and widths are applied even when gate is null, so a hidden panel keeps the
         * current sizes; the text fields keep their last values.
         */
        void show(final @Nullable GateInfo gate, final float wide, final float button) {
            this.box.setVisible(gate != null);
            this.box.setWidth(wide);
            this.open.setWidth(button);
            this.close.setWidth(button);
            if (gate == null) {
                return;
            }

            this.status.setText(SGStrata.of(GateStatusText.of(gate.state())));
            // An address that does not parse yields empty glyph text rather than failing.
            this.glyphs.setText(Address.parse(gate.address())
                    .map(value -> SGStrata.glyphs(value, PddScreen.style(gate)))
                    .orElse(Text.empty()));

            // An iris value of -1 means no iris; any other value is used as an ordinal into
            // IrisState.values().
            final boolean none = gate.iris() == -1;
            final Text irisText = none
                    ? SGStrata.text("screen.sgcraft.gdo.no_iris", "No iris")
                    : gate.shield()
                            ? SGStrata.of(SGIris.shieldText(IrisState.values()[gate.iris()]))
                            : SGStrata.text("screen.sgcraft.gdo.iris", "Iris: %s", IrisState.values()[gate.iris()].name().toLowerCase(Locale.ROOT));
            // Only a closed iris takes the first colour; "No iris" and every other state take the
            // second.
            this.iris.setText(irisText.color(gate.iris() == IrisState.CLOSED.ordinal() ? 0xFFFF8040 : 0xFFA0FFA0));

            this.address.setText(Text.of(gate.address().isEmpty() ? HIDDEN : gate.address()).color(0xFF5555FF));

            this.open.setText(gate.shield()
                    ? SGStrata.text("screen.sgcraft.gdo.lower_shield", "Deactivate Shield")
                    : SGStrata.text("screen.sgcraft.gdo.open", "Open Iris"));
            this.close.setText(gate.shield()
                    ? SGStrata.text("screen.sgcraft.gdo.raise_shield", "Activate Shield")
                    : SGStrata.text("screen.sgcraft.gdo.close", "Close Iris"));
            // Only one button is usable at a time: open when closed, close when open. With no iris
            // (-1) or any other state, both are disabled.
            this.open.setEnabled(gate.iris() == IrisState.CLOSED.ordinal());
            this.close.setEnabled(gate.iris() == IrisState.OPEN.ordinal());
        }
    }
}
