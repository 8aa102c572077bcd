/*
 * Shows the city shield's menu view, where the player sets the dome's width and its reach above
 * and below the generator. It previews the dome's volume, its energy cost per tick and how long
 * the available energy would last, and sends raise, apply and lower requests to the server. The
 * state field holds the last CityState; update replaces it, pre-fills the three fields on its
 * first call, and redraws. refresh reads the fields through value, so the preview follows typing
 * through EDITED events. Buttons and fields are enabled only when the state grants control. Once a
 * state has arrived, tick sends a REFRESH action every REFRESH_TICKS calls. attach must run before
 * build.
 */
package com.valsalor.sgcraft.mod.client.strata.shield;

import com.valsalor.sgcraft.mod.client.ClientPlatform;
import com.valsalor.sgcraft.mod.client.strata.SGStrata;
import com.valsalor.sgcraft.mod.client.strata.StrataMenuScreen;
import com.valsalor.sgcraft.mod.shield.CityShieldBlockEntity;
import com.valsalor.sgcraft.mod.shield.CityShieldMenu;
import com.valsalor.sgcraft.mod.shield.ShieldPayloads;

import java.util.Locale;

import net.minecraft.core.BlockPos;

import org.inspirenxe.strata.api.ComponentFactory;
import org.inspirenxe.strata.api.component.Component;
import org.inspirenxe.strata.api.control.attribute.text.TextInput;
import org.inspirenxe.strata.api.control.button.Button;
import org.inspirenxe.strata.api.control.display.Label;
import org.inspirenxe.strata.api.control.field.TextBox;
import org.inspirenxe.strata.api.event.control.ValueRequestEvent;
import org.inspirenxe.strata.api.layout.Anchor;
import org.inspirenxe.strata.api.layout.AnchorPanel;
import org.inspirenxe.strata.api.layout.HorizontalAlignment;
import org.inspirenxe.strata.api.text.Text;
import org.inspirenxe.strata.minecraft.MenuPanel;
import org.jspecify.annotations.Nullable;

/** City Shield on the Strata toolkit: how big to raise it, what the dome will cost, and the generator's charge state. */
public final class StrataCityShieldScreen implements StrataMenuScreen.View<CityShieldMenu> {

    public static final int WIDTH = 260;
    public static final int HEIGHT = 292;

    /**
     * Number of tick calls between REFRESH requests, which is once a second at TICKS_PER_SECOND.
     */
    private static final int REFRESH_TICKS = 20;

    /**
     * Converts the run-time estimate from ticks into seconds.
     */
    private static final long TICKS_PER_SECOND = 20L;

    private static final float FIELD_X = 150F;
    private static final float BUTTON_Y = 138F;

    // Units for the run-time readout, largest first.
    private static final long[] UNITS = {30L * 24L * 60L * 60L, 7L * 24L * 60L * 60L, 24L * 60L * 60L, 60L * 60L, 60L, 1L};
    /**
     * Matches UNITS index by index; a month counts as 30 days and a week as 7.
     */
    private static final String[] UNIT_NAMES = {"mo", "w", "d", "h", "m", "s"};

    /**
     * Initial state that supplies the field defaults and readouts until update is called. While
     * known is false, refresh keeps every control disabled.
     */
    private ShieldPayloads.CityState state = new ShieldPayloads.CityState(
        false, BlockPos.ZERO, false, 32, 24, 8, 128, 0.333D, 0L, false, "");
    /**
     * Set by the first update and never cleared here; it gates field pre-filling, REFRESH requests
     * and control.
     */
    private boolean known;
    /**
     * Counts tick calls only after the first report.
     */
    private int ticks;

    private @Nullable StrataMenuScreen<CityShieldMenu, ?> screen;
    private @Nullable Label status;
    private @Nullable Label size;
    private @Nullable Label volume;
    private @Nullable Label cost;
    private @Nullable Label energy;
    private @Nullable Label runTime;
    private @Nullable Label message;
    private @Nullable TextBox widthBox;
    private @Nullable TextBox aboveBox;
    private @Nullable TextBox belowBox;
    private @Nullable Button raise;
    private @Nullable Button apply;
    private @Nullable Button lower;

    @Override
    public void attach(final StrataMenuScreen<CityShieldMenu, ?> screen) {
        this.screen = screen;
    }

    /** Folds in the generator's live state. */
    public void update(final ShieldPayloads.CityState state) {
        this.state = state;
        if (!this.known) {
            // First report: pre-fill the fields from the saved values, then they're the player's to edit.
            this.known = true;
            // fill skips boxes that are still null when update arrives before build; build then
            // seeds the fields from this same state through field.
            fill(this.widthBox, state.width());
            fill(this.aboveBox, state.above());
            fill(this.belowBox, state.below());
        }
        this.refresh();
    }

    private static void fill(final @Nullable TextBox box, final int value) {
        if (box != null) {
            box.setText(String.valueOf(value));
        }
    }

    @Override
    public Component<?> build(final ComponentFactory factory, final CityShieldMenu menu, final MenuPanel slots) {
        // Centred across the full window width by the setWidth call in the layout below.
        this.status = factory.label("").setTextScale(1.2F).setTextAlignment(HorizontalAlignment.CENTER);
        this.size = StrataMenuScreen.label(factory, Text.empty(), 8F, 18F);
        // Seeds each field from the current state, which holds the initial values if no update has
        // arrived yet.
        this.widthBox = this.field(factory, this.state.width());
        this.aboveBox = this.field(factory, this.state.above());
        this.belowBox = this.field(factory, this.state.below());
        this.volume = StrataMenuScreen.label(factory, Text.empty(), 8F, 82F);
        this.cost = StrataMenuScreen.label(factory, Text.empty(), 8F, 94F);
        this.energy = StrataMenuScreen.label(factory, Text.empty(), 8F, 106F);
        this.runTime = StrataMenuScreen.label(factory, Text.empty(), 8F, 118F);
        this.message = StrataMenuScreen.label(factory, Text.empty(), 8F, 158F).setTextScale(0.8F).setWrap(true);
        // Wraps long server messages within the window, leaving an 8-pixel margin on each side.
        this.message.setWidth(WIDTH - 16F);

        // Splits the window width, minus two 8-pixel margins and two 4-pixel gaps, into three
        // equal buttons: (260 − 24) / 3 ≈ 78.7 pixels each. The buttons start at x = 8, 8 + third
        // + 4 and 8 + 2 × (third + 4).
        final float third = (WIDTH - 16F - 8F) / 3F;
        this.raise = SGStrata.button(factory, SGStrata.text("screen.sgcraft.city_shield.raise", "Activate"),
            third, () -> this.send(ShieldPayloads.CityAction.Kind.RAISE));
        this.apply = SGStrata.button(factory, SGStrata.text("screen.sgcraft.city_shield.apply", "Apply"),
            third, () -> this.send(ShieldPayloads.CityAction.Kind.APPLY));
        this.lower = SGStrata.button(factory, SGStrata.text("screen.sgcraft.city_shield.lower", "Deactivate"),
            third, () -> this.send(ShieldPayloads.CityAction.Kind.LOWER));

        final AnchorPanel content = factory.anchorPanel()
            .add(slots.setAnchor(Anchor.TOP_LEFT))
            .add(this.status.setAnchor(Anchor.TOP_CENTER).setMargin(0F, 2F, 0F, 0F)
                .setWidth(WIDTH))
            .add(this.size)
            .add(sizeLabel(factory, "width", "Width (all around)", 32F))
            .add(this.widthBox.setAnchor(Anchor.TOP_LEFT).setMargin(FIELD_X, 32F, 0F, 0F))
            .add(sizeLabel(factory, "above", "Above generator", 47F))
            .add(this.aboveBox.setAnchor(Anchor.TOP_LEFT).setMargin(FIELD_X, 47F, 0F, 0F))
            .add(sizeLabel(factory, "below", "Below generator", 62F))
            .add(this.belowBox.setAnchor(Anchor.TOP_LEFT).setMargin(FIELD_X, 62F, 0F, 0F))
            .add(this.volume)
            .add(this.cost)
            .add(this.energy)
            .add(this.runTime)
            .add(this.raise.setAnchor(Anchor.TOP_LEFT).setMargin(8F, BUTTON_Y, 0F, 0F))
            .add(this.apply.setAnchor(Anchor.TOP_LEFT).setMargin(8F + third + 4F, BUTTON_Y, 0F, 0F))
            .add(this.lower.setAnchor(Anchor.TOP_LEFT).setMargin(8F + (third + 4F) * 2F, BUTTON_Y, 0F, 0F))
            .add(this.message)
            .add(StrataMenuScreen.label(factory, SGStrata.text("screen.sgcraft.city_shield.zpms", "ZPMs")
                .color(0xFFFFFFFF), 103F, 173F))
            .add(StrataMenuScreen.label(factory, SGStrata.text("container.inventory", "Inventory")
                .color(0xFFFFFFFF), 49F, 201F));
        content.setSize(WIDTH, HEIGHT);

        this.refresh();
        // refresh has already run here, but a missing attach still fails before any window is
        // made.
        final StrataMenuScreen<CityShieldMenu, ?> screen = this.screen();
        return screen.window(factory, SGStrata.of(screen.getTitle()).color(0xFFFFFFFF), content);
    }

    private StrataMenuScreen<CityShieldMenu, ?> screen() {
        if (this.screen == null) {
            throw new IllegalStateException("Built before it was attached to its screen");
        }
        return this.screen;
    }

    private Component<?> sizeLabel(final ComponentFactory factory, final String key, final String fallback, final float y) {
        // The key suffix selects the caption, and the label sits 4 pixels lower than its field so
        // the text lines up with the box.
        return StrataMenuScreen.label(factory, SGStrata.text("screen.sgcraft.city_shield." + key, fallback)
            .append(":").color(0xFFFFFFFF), 10F, y + 4F);
    }

    /** A numeric field; {@link TextInput#EDIT} strips anything non-numeric as it's typed, never rejecting outright. */
    private TextBox field(final ComponentFactory factory, final int value) {
        // Three characters allow at most 999, which value then clamps.
        final TextBox box = factory.textBox().setMaxLength(3).setText(String.valueOf(value));
        box.setSize(FIELD_X - 90F, 14F);
        box.onEvent(TextInput.EDIT, event -> {
            // The EDIT handler rewrites the proposed text rather than vetoing it, e.g. "1a2"
            // becomes "12".
            final ValueRequestEvent<String> request = (ValueRequestEvent<String>) event;
            request.setValue(request.value().replaceAll("[^0-9]", ""));
        });
        // Each accepted edit recomputes the volume, cost and run-time preview.
        box.onEvent(TextInput.EDITED, event -> this.refresh());
        return box;
    }

    /**
     * A field's value, clamped between 3 and the generator's maximum radius; the fallback when the field is
     * missing, empty or unreadable.
     */
    private int value(final @Nullable TextBox box, final int fallback) {
        if (box == null || box.text().isEmpty()) {
            return fallback;
        }
        try {
            // The minimum is applied last, so the result is never below 3. For example, "2" gives
            // 3, and "500" gives 128 when maxRadius is 128.
            return Math.max(3, Math.min(this.state.maxRadius(), Integer.parseInt(box.text())));
        } catch (final NumberFormatException ignored) {
            return fallback;
        }
    }

    private void send(final ShieldPayloads.CityAction.Kind kind) {
        // Uses the generator position from the last state. Empty or unreadable fields fall back to
        // the state's saved sizes, and every value goes through the same clamping as the preview.
        ClientPlatform.get().sendToServer(new ShieldPayloads.CityAction(this.state.generator(), kind,
            this.value(this.widthBox, this.state.width()), this.value(this.aboveBox, this.state.above()),
            this.value(this.belowBox, this.state.below())));
    }

    @Override
    public void tick() {
        // Once the first report is in, ask the generator for fresh state every REFRESH_TICKS ticks.
        if (this.known && ++this.ticks % REFRESH_TICKS == 0) {
            // Because ticks only advances once known is set, the first request goes out on the
            // twentieth tick after the first report. Each request also carries the current field
            // values.
            this.send(ShieldPayloads.CityAction.Kind.REFRESH);
        }
    }

    private void refresh() {
        if (this.status == null || this.size == null || this.volume == null || this.cost == null
            || this.energy == null || this.runTime == null || this.message == null
            || this.raise == null || this.apply == null || this.lower == null) {
            // Returns when called before build has created the controls, as update may be.
            return;
        }
        this.status.setText(this.state.active()
            ? SGStrata.text("screen.sgcraft.shield.active", "Shield Active").color(0xFF55FFFF)
            : SGStrata.text("screen.sgcraft.shield.inactive", "Shield Inactive").color(0xFFAAAAAA));

        this.size.setText(SGStrata.text("screen.sgcraft.city_shield.size",
            "Reach from the generator (blocks, up to %s)", this.state.maxRadius()).color(0xFFAAAAAA));

        // These are the same clamped values that send submits, so the preview matches what the
        // buttons would request.
        final int width = this.value(this.widthBox, this.state.width());
        final int above = this.value(this.aboveBox, this.state.above());
        final int below = this.value(this.belowBox, this.state.below());
        final double volume = CityShieldBlockEntity.volume(width, above, below);
        // Cost is the volume in millions of blocks times energyPerMillion: 3,000,000 blocks at
        // 0.333 gives 0.999 per tick. With 100,000 available, that lasts 100,100 ticks, or 5,005
        // seconds, which time renders as "1h 23m". A cost of zero or less shows "-" instead.
        final double cost = volume / 1.0E6 * this.state.energyPerMillion();

        this.volume.setText(StrataMenuScreen.text(0xFFAAAAAA, "screen.sgcraft.city_shield.volume", "Volume (blocks): %s",
            StrataMenuScreen.value(String.format(Locale.ROOT, "%,d", Math.round(volume)), 0xFFFFFFFF)));
        this.cost.setText(StrataMenuScreen.text(0xFFAAAAAA, "screen.sgcraft.city_shield.cost", "Energy per tick: %s",
            StrataMenuScreen.value(String.format(Locale.ROOT, "%.3f", cost), 0xFFFFFF55)));
        // Available energy is shown green when positive and red at zero or below.
        this.energy.setText(StrataMenuScreen.text(0xFFAAAAAA, "screen.sgcraft.city_shield.energy", "Energy available: %s",
            StrataMenuScreen.value(String.format(Locale.ROOT, "%,d", this.state.available()),
                this.state.available() > 0L ? 0xFF55FF55 : 0xFFFF5555)));
        // Ticks the available energy lasts at this cost, shown in seconds.
        this.runTime.setText(StrataMenuScreen.text(0xFFAAAAAA, "screen.sgcraft.city_shield.run_time", "Runs for: %s",
            StrataMenuScreen.value(cost <= 0.0 ? "-" : time((long) (this.state.available() / cost) / TICKS_PER_SECOND),
                0xFFFFFFFF)));
        // The server's message is shown verbatim in red.
        this.message.setText(Text.of(this.state.message()).color(0xFFFF5555));

        // Nothing is actionable before the first report, nor when the server doesn't grant control.
        final boolean control = this.known && this.state.control();
        // Raise is offered only while the shield is inactive and lower only while it is active;
        // apply is available whenever control is granted.
        this.raise.setEnabled(control && !this.state.active());
        this.apply.setEnabled(control);
        this.lower.setEnabled(control && this.state.active());
        // Without control the fields become read-only, so their values cannot drift from what
        // could be sent.
        for (final TextBox box : new TextBox[]{this.widthBox, this.aboveBox, this.belowBox}) {
            if (box != null) {
                box.setReadOnly(!control);
            }
        }
    }

    /** The largest one or two units the seconds reach, e.g. "8h 20m". */
    private static String time(final long seconds) {
        // Zero or negative durations render as "0s".
        if (seconds <= 0L) {
            return "0s";
        }
        final StringBuilder text = new StringBuilder();
        long left = seconds;
        int shown = 0;
        // Stops after two units. Once the first unit is shown, the next smaller one is always
        // added, even at zero: 3,600 gives "1h 0m" and 90,061 gives "1d 1h".
        for (int i = 0; i < UNITS.length && shown < 2; i++) {
            final long count = left / UNITS[i];
            if (count > 0L || shown > 0) {
                if (shown > 0) {
                    text.append(' ');
                }
                text.append(count).append(UNIT_NAMES[i]);
                left -= count * UNITS[i];
                shown++;
            }
        }
        return text.toString();
    }
}
