/*
 * Client screen for editing who may use an obelisk, titled for transport rings when the received
 * state carries power data. Each received state is copied into local fields (the everyone flag, an
 * editable entry list) and the widgets are built from those fields, so toggles and removals change
 * only the local copy until a button calls send. Send packs the flag, a snapshot of the list, an
 * optional name to add and the unlink flag into one Apply packet. The init and extractRenderState
 * methods repeat the same vertical layout arithmetic, so both must change together.
 */
package com.valsalor.sgcraft.mod.client.obelisk;

import com.valsalor.sgcraft.mod.client.ClientPlatform;
import com.valsalor.sgcraft.mod.obelisk.ObeliskPayloads;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Texture-free screen for an obelisk or, when the state carries power, for transport rings. It shows the link, the
 * owner and the listed players, and sends every change in one packet when saved, unlinked or a player is added.
 */
public final class ObeliskScreen extends Screen {

    /**
     * Panel width in pixels; both layout methods centre it with the left edge at width / 2 - WIDTH
     * / 2.
     */
    private static final int WIDTH = 300;

    /** Players listed at once; the list is paged below this. */
    private static final int ROWS = 5;
    /**
     * Vertical spacing of list rows; the owner line also uses half of it, 11 pixels below the top.
     */
    private static final int ROW = 22;

    /**
     * Extra pixels that push the widgets below the top line down to make room for the energy line.
     */
    private static final int POWER_LINE = 12;

    /**
     * Last state received; the link, owner, message and obelisk id are read from it, not edited.
     */
    private ObeliskPayloads.State state;
    /**
     * Local copy of the flag, flipped by its button and sent only with the next packet.
     */
    private boolean everyone;
    private final List<ObeliskPayloads.Entry> entries = new ArrayList<>();
    /**
     * Index of the first listed entry on the current page.
     */
    private int scroll;
    private EditBox name;

    public ObeliskScreen(final ObeliskPayloads.State state) {
        super(state.power().isPresent()
                ? Component.translatableWithFallback("screen.sgcraft.rings", "Transport Rings")
                : Component.translatableWithFallback("screen.sgcraft.obelisk", "Asgard Obelisk"));
        this.update(state);
    }

    /**
     * Replaces any unsent local edits with the given state; scroll is kept, and the row counts
     * clamp to zero if the list has shrunk below it.
     */
    public void update(final ObeliskPayloads.State state) {
        this.state = state;
        this.everyone = state.everyone();
        this.entries.clear();
        this.entries.addAll(state.entries());
        // The widgets are rebuilt only once the screen has been shown; before that, init will read
        // the new state itself.
        if (this.minecraft != null) {
            this.rebuildWidgets();
        }
    }

    @Override
    protected void init() {
        // Same origin as in extractRenderState: the top line sits 90 pixels above the centre.
        final int left = this.width / 2 - WIDTH / 2;
        int y = this.height / 2 - 90;

        final Button unlink = this.addRenderableWidget(Button.builder(Component.translatableWithFallback(
                "screen.sgcraft.obelisk.unlink", "Unlink"), b -> this.send(true, "")).bounds(left + WIDTH - 70, y, 70, 20).build());
        // Unlinking is offered only while the state names a link.
        unlink.active = !this.state.link().isEmpty();

        // 26 is a 20-pixel button plus a 6-pixel gap, and the power line adds 12 more when shown.
        y += 26 + this.powerLine();
        this.addRenderableWidget(Button.builder(this.everyoneLabel(), b -> {
            this.everyone = !this.everyone;
            b.setMessage(this.everyoneLabel());
        }).bounds(left, y, WIDTH, 20).build());

        y += 26;
        // Rows on this page, e.g. 7 entries with scroll 5 gives 2, and a scroll past the end gives
        // 0.
        final int rows = Math.min(ROWS, Math.max(0, this.entries.size() - this.scroll));
        for (int i = 0; i < rows; i++) {
            final int index = this.scroll + i;
            final ObeliskPayloads.Entry entry = this.entries.get(index);
            final int row = y + i * ROW;
            this.addRenderableWidget(Button.builder(onOff("Use", entry.use()), b -> {
                // The entry is read again at click time so a change made by the row's other button
                // is not lost.
                final ObeliskPayloads.Entry now = this.entries.get(index);
                this.entries.set(index, new ObeliskPayloads.Entry(now.player(), now.name(), !now.use(), now.admin()));
                // The new label uses the negated old value, which is the value just stored.
                b.setMessage(onOff("Use", !now.use()));
            }).bounds(left + 130, row, 70, 20).build());
            this.addRenderableWidget(Button.builder(onOff("Admin", entry.admin()), b -> {
                final ObeliskPayloads.Entry now = this.entries.get(index);
                this.entries.set(index, new ObeliskPayloads.Entry(now.player(), now.name(), now.use(), !now.admin()));
                b.setMessage(onOff("Admin", !now.admin()));
            }).bounds(left + 204, row, 70, 20).build());
            this.addRenderableWidget(Button.builder(Component.literal("x"), b -> {
                this.entries.remove(index);
                // Keeps the page from pointing past the list: scroll 5 with 6 entries becomes 5
                // entries, and min(5, 0) moves back to the first page.
                this.scroll = Math.min(this.scroll, Math.max(0, this.entries.size() - ROWS));
                this.rebuildWidgets();
            }).bounds(left + 278, row, 22, 20).build());
        }

        // The paging row sits below all ROWS slots, whatever the number of entries shown.
        final int pages = y + ROWS * ROW;
        final Button previous = this.addRenderableWidget(Button.builder(Component.literal("<"), b -> {
            this.scroll = Math.max(0, this.scroll - ROWS);
            this.rebuildWidgets();
        }).bounds(left, pages, 20, 20).build());
        previous.active = this.scroll > 0;
        final Button next = this.addRenderableWidget(Button.builder(Component.literal(">"), b -> {
            this.scroll += ROWS;
            this.rebuildWidgets();
        }).bounds(left + 24, pages, 20, 20).build());
        // Enabled only when entries remain past this page; with 5 entries and scroll 0, 0 + 5 < 5
        // is false.
        next.active = this.scroll + ROWS < this.entries.size();

        this.name = this.addRenderableWidget(new EditBox(this.font, left + 50, pages, 150, 20,
                Component.translatableWithFallback("screen.sgcraft.obelisk.player_name", "Player name")));
        // Sixteen characters is the longest Minecraft player name.
        this.name.setMaxLength(16);
        this.name.setHint(Component.translatableWithFallback("screen.sgcraft.obelisk.player_name", "Player name"));
        this.addRenderableWidget(Button.builder(Component.translatableWithFallback("screen.sgcraft.obelisk.add", "Add player"),
                b -> this.send(false, this.name.getValue())).bounds(left + 204, pages, 96, 20).build());

        final int bottom = pages + 30;
        this.addRenderableWidget(Button.builder(Component.translatableWithFallback("screen.sgcraft.obelisk.save", "Save"),
                b -> this.send(false, "")).bounds(left, bottom, 146, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatableWithFallback("screen.sgcraft.close", "Close"),
                b -> this.onClose()).bounds(left + 154, bottom, 146, 20).build());
    }

    private int powerLine() {
        return this.state.power().isPresent() ? POWER_LINE : 0;
    }

    private Component everyoneLabel() {
        return this.everyone
                ? Component.translatableWithFallback("screen.sgcraft.obelisk.everyone", "Anyone may use it, save those listed as not allowed")
                : Component.translatableWithFallback("screen.sgcraft.obelisk.listed", "Only its owner and those listed as allowed may use it");
    }

    private static Component onOff(final String what, final boolean on) {
        return Component.literal(what + ": " + (on ? "yes" : "no"));
    }

    /**
     * The whole local list is sent with every action, so adding a player or unlinking also saves
     * pending toggles.
     */
    private void send(final boolean unlink, final String addPlayer) {
        ClientPlatform.get().sendToServer(new ObeliskPayloads.Apply(this.state.obelisk(), this.everyone, List.copyOf(this.entries),
                addPlayer, unlink));
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // Mirrors the origin in init so text lines up with the widgets.
        final int left = this.width / 2 - WIDTH / 2;
        int y = this.height / 2 - 90;

        graphics.centeredText(this.font, this.title, this.width / 2, y - 16, 0xFFFFFFFF);
        final Component link = this.state.link().isEmpty()
                ? Component.translatableWithFallback("screen.sgcraft.obelisk.not_linked", "Not linked")
                : Component.translatableWithFallback("screen.sgcraft.obelisk.linked", "Linked to %s", this.state.link());
        graphics.text(this.font, link, left, y + 1, 0xFFFFFFFF);
        graphics.text(this.font, this.state.owner().isEmpty()
                ? Component.translatableWithFallback("screen.sgcraft.obelisk.no_owner", "Owner: none")
                : Component.translatableWithFallback("screen.sgcraft.obelisk.owner", "Owner: %s", this.state.owner()),
                left, y + ROW / 2, 0xFFAAAAAA);

        // Drawn at 21 pixels down, between the owner line and the shifted flag button at 38;
        // Locale.ROOT groups thousands the same on every client.
        this.state.power().ifPresent(power -> {
            final NumberFormat numbers = NumberFormat.getIntegerInstance(Locale.ROOT);
            graphics.text(this.font, Component.translatableWithFallback("screen.sgcraft.rings.power",
                    "Energy: %s/%s GE, naquadah: %s, transports left: %s", numbers.format(power.energy()),
                    numbers.format(power.capacity()), power.naquadah(), numbers.format(power.uses())),
                    left, this.height / 2 - 90 + 21, 0xFFAAAAAA);
        });

        // Equals the y that init reaches after two 26-pixel steps; the +6 centres text against the
        // 20-pixel row buttons.
        final int listTop = y + 52 + this.powerLine();
        final int rows = Math.min(ROWS, Math.max(0, this.entries.size() - this.scroll));
        for (int i = 0; i < rows; i++) {
            graphics.text(this.font, this.entries.get(this.scroll + i).name(), left, listTop + i * ROW + 6, 0xFFFFFFFF);
        }
        if (this.entries.isEmpty()) {
            graphics.text(this.font, Component.translatableWithFallback("screen.sgcraft.obelisk.nobody",
                    "No players are listed"), left, listTop + 6, 0xFFAAAAAA);
        }
        // Any server message from the state is shown in yellow near the bottom of the window.
        if (!this.state.message().isEmpty()) {
            graphics.centeredText(this.font, this.state.message(), this.width / 2, this.height - 16, 0xFFFFD060);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
