/*
 * Shows a shield console window with four centred labels and two buttons. The labels hold the
 * nearby gate's address, its glyphs, the shield status and a server message; the buttons raise and
 * lower the shield. The screen keeps the latest ConsoleState: build creates the widgets and fills
 * them from it, and update replaces it and repaints. The button handlers, and a timer started in
 * opened, each send a ConsoleAction for the console named in the current state. Repainting does
 * nothing until build has created every widget.
 */
package com.valsalor.sgcraft.mod.client.strata.shield;

import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.gate.IrisState;
import com.valsalor.sgcraft.mod.client.ClientPlatform;
import com.valsalor.sgcraft.mod.client.strata.SGStrata;
import com.valsalor.sgcraft.mod.client.tool.PddScreen;
import com.valsalor.sgcraft.mod.gate.SGIris;
import com.valsalor.sgcraft.mod.shield.ShieldPayloads;
import com.valsalor.sgcraft.mod.tool.ToolPayloads;

import org.inspirenxe.strata.api.ComponentFactory;
import org.inspirenxe.strata.api.component.Component;
import org.inspirenxe.strata.api.control.button.Button;
import org.inspirenxe.strata.api.control.display.Label;
import org.inspirenxe.strata.api.layout.Anchor;
import org.inspirenxe.strata.api.layout.AnchorPanel;
import org.inspirenxe.strata.api.layout.HorizontalAlignment;
import org.inspirenxe.strata.api.screen.Screen;
import org.inspirenxe.strata.api.screen.ScreenHandle;
import org.inspirenxe.strata.api.text.Text;
import org.jspecify.annotations.Nullable;

public final class StrataShieldConsoleScreen implements Screen {

    private static final float WIDTH = 230f;
    private static final float HEIGHT = 124f;
    private static final float BUTTON_WIDTH = 100f;
    /**
     * Interval between REFRESH requests sent to the server while the screen is open.
     */
    private static final long REFRESH_MILLIS = 500;

    /**
     * Replaced by update; send reads its console() so every action targets the console of the
     * newest state.
     */
    private ShieldPayloads.ConsoleState state;
    /**
     * All six widgets stay null until build runs, and refresh checks each one before touching any.
     */
    private @Nullable Label address;
    private @Nullable Label glyphs;
    private @Nullable Label status;
    private @Nullable Label message;
    private @Nullable Button raise;
    private @Nullable Button lower;

    public StrataShieldConsoleScreen(final ShieldPayloads.ConsoleState state) {
        this.state = state;
    }

    @Override
    public Text title() {
        return SGStrata.text("block.sgcraft.shield_console", "Shield Console");
    }

    /**
     * If called before build, refresh returns early, and build later paints from this stored
     * state.
     */
    public void update(final ShieldPayloads.ConsoleState state) {
        this.state = state;
        this.refresh();
    }

    @Override
    public Component<?> build(final ComponentFactory factory) {
        this.address = ((Label) factory.label("")
                .setTextScale(1.3f))
                .setTextAlignment(HorizontalAlignment.CENTER);
        this.glyphs = ((Label) factory.label("")
                .setTextAlignment(HorizontalAlignment.CENTER));
        this.status = ((Label) factory.label("")
                .setTextScale(1.1f))
                .setTextAlignment(HorizontalAlignment.CENTER);
        this.message = ((Label) factory.label("")
                .setTextScale(0.8f)
                .setWrap(true))
                .setTextAlignment(HorizontalAlignment.CENTER);
        this.raise = SGStrata.button(factory, SGStrata.text("screen.sgcraft.gdo.raise_shield", "Activate Shield"),
                BUTTON_WIDTH, () -> this.send(ShieldPayloads.ConsoleAction.Kind.RAISE));
        this.lower = SGStrata.button(factory, SGStrata.text("screen.sgcraft.gdo.lower_shield", "Deactivate Shield"),
                BUTTON_WIDTH, () -> this.send(ShieldPayloads.ConsoleAction.Kind.LOWER));

        // Leaves 8 units of the 230-wide window, so each label spans 222 units.
        final float inner = WIDTH - 8f;
        // Labels are stacked down from the top centre by margins of 4, 20, 36 and 54, and the
        // buttons sit in the two bottom corners.
        final AnchorPanel content = factory.anchorPanel()
                .add((Component<?>) ((Label) this.address.setAnchor(Anchor.TOP_CENTER))
                        .setMargin(0f, 4f, 0f, 0f).setWidth(inner))
                .add((Component<?>) ((Label) this.glyphs.setAnchor(Anchor.TOP_CENTER))
                        .setMargin(0f, 20f, 0f, 0f).setWidth(inner))
                .add((Component<?>) ((Label) this.status.setAnchor(Anchor.TOP_CENTER))
                        .setMargin(0f, 36f, 0f, 0f).setWidth(inner))
                .add((Component<?>) ((Label) this.message.setAnchor(Anchor.TOP_CENTER))
                        .setMargin(0f, 54f, 0f, 0f).setWidth(inner))
                .add((Component<?>) this.raise.setAnchor(Anchor.BOTTOM_LEFT))
                .add((Component<?>) this.lower.setAnchor(Anchor.BOTTOM_RIGHT));

        final Component<?> window = SGStrata.window(factory, this.title(), content, WIDTH, HEIGHT);
        // Fills the new widgets from the state given to the constructor or to update before the
        // window is shown.
        this.refresh();
        return factory.anchorPanel().add(window).setAnchor(Anchor.FILL);
    }

    @Override
    public void opened(final ScreenHandle handle) {
        // Polls the server every 500 ms.
        handle.every(REFRESH_MILLIS, () -> this.send(ShieldPayloads.ConsoleAction.Kind.REFRESH));
    }

    private void send(final ShieldPayloads.ConsoleAction.Kind kind) {
        ClientPlatform.get().sendToServer(new ShieldPayloads.ConsoleAction(this.state.console(), kind));
    }

    private void refresh() {
        // Guards against update arriving before build has created the widgets.
        if (this.address == null || this.glyphs == null || this.status == null || this.message == null
                || this.raise == null || this.lower == null) {
            return;
        }

        final ToolPayloads.GateInfo gate = this.state.gate().orElse(null);
        // With no gate, the address and glyph labels are blanked, and the status names the search
        // range taken from the state.
        if (gate == null) {
            this.address.setText(Text.empty());
            this.glyphs.setText(Text.empty());
            this.status.setText(SGStrata.text("screen.sgcraft.shield.no_gate",
                    "No gate with a shield within %s blocks", this.state.range()).color(0xffaaaaaa));
        } else {
            this.address.setText(Text.of(gate.address()).color(0xff5555ff));
            // Glyphs are drawn only when the address string parses; otherwise the label stays
            // empty.
            this.glyphs.setText(Address.parse(gate.address())
                    .map(value -> (Text) SGStrata.glyphs(value, PddScreen.style(gate)))
                    .orElse(Text.empty()));
            // gate.iris() is an ordinal into IrisState; a negative value is clamped to 0, so -1
            // reads as the first constant.
            final IrisState iris = IrisState.values()[Math.max(0, gate.iris())];
            // Without control, the status reports no access in place of the shield state.
            if (!this.state.control()) {
                this.status.setText(SGStrata.text("screen.sgcraft.shield.no_access",
                        "You don't have access to this gate's shield")
                        .color(0xffff5555));
            } else {
                // Cyan while the iris is CLOSED or CLOSING, grey for any other state.
                this.status.setText(SGStrata.of(SGIris.shieldText(iris))
                        .color(iris == IrisState.CLOSED || iris == IrisState.CLOSING
                                ? 0xff55ffff : 0xffaaaaaa));
            }
        }

        this.message.setText(Text.of(this.state.message()).color(0xffff5555));
        // -1 stands for no gate, which matches no ordinal, so both buttons end up disabled.
        final int iris = gate == null ? -1 : gate.iris();
        // Raise is enabled only when the shield is OPEN and lower only when it is CLOSED; in any
        // other state, such as CLOSING, both are disabled.
        this.raise.setEnabled(this.state.control() && iris == IrisState.OPEN.ordinal());
        this.lower.setEnabled(this.state.control() && iris == IrisState.CLOSED.ordinal());
    }
}
