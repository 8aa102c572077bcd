package com.valsalor.sgcraft.mod.client.malp;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.client.ClientPlatform;
import com.valsalor.sgcraft.mod.client.view.RemoteViewRenderer;
import com.valsalor.sgcraft.mod.client.view.RemoteViewSnapshot;
import com.valsalor.sgcraft.mod.malp.MalpPayloads;
import com.valsalor.sgcraft.mod.malp.MalpSignal;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

public final class MalpConsoleScreen extends Screen {
    private static final Identifier STATIC = SGCraft.id("textures/gui/malp_static.png");
    private static final int STATIC_SIZE = 128;
    private static final int STATIC_TILE = 64;
    private static final int MARGIN = 8;
    private static final int PANEL = 112;
    private static final int ROW = 20;

    // Palette.
    private static final int FRAME = 0xFF2FBF9F;
    private static final int FRAME_DIM = 0x802FBF9F;
    private static final int TEXT = 0xFF7FFFD4;
    private static final int WARNING = 0xFFFF5040;
    // "View only" stands out from the ordinary status line so it reads as a warning.
    private static final int VIEW_ONLY = 0xFFFFC040;
    // A dark band behind the status text, so it stays legible over a bright feed.
    private static final int BACKDROP = 0xC0000000;
    // Tint for the static texture.
    private static final int STATIC_TINT = 0xFFB0D8C8;
    // Corner bracket arm length.
    private static final int BRACKET = 12;
    private static final int READOUT_LINE = 11;
    private static final String READOUT_GAP = "   ";

    // Point labels for the heading compass, starting North and stepping clockwise 45 degrees.
    private static final String[] POINTS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    // Camera turn per pixel of drag, and the steer's full-lock reach and deadzone as fractions of half
    // the feed width.
    private static final float AIM_PER_PIXEL = 0.6F;
    private static final float STEER_REACH = 0.6F;
    private static final float STEER_DEAD = 0.08F;
    private static final int HOSTILE_RANGE = 32;
    private static final long FLASH_MILLIS = 300L;
    private static final long NOTICE_MILLIS = 2000L;
    private static final String SNAPSHOT_FOLDER = "malp";

    private static final int REMOVE_WIDTH = 18;

    private final RandomSource noise = RandomSource.create();
    private MalpPayloads.ConsoleState state;

    private @Nullable Button center;
    // Relabelled for the MALP's lamp state. Disabled while the feed is not live.
    private @Nullable Button lamp;
    // Switches the camera feed on or off.
    private @Nullable Button feed;

    // WASD held state, sent as a drive impulse on the next tick.
    private boolean forward;
    private boolean back;
    private boolean left;
    private boolean right;
    private boolean dragging;
    // Which mouse buttons are still down. Held together, the pair steers the buggy toward the cursor.
    private boolean leftHeld;
    private boolean rightHeld;
    // The latest cursor position, measured against the feed's horizontal centre when steering.
    private double mouseX;
    private float pan;
    private float tilt;

    // Where the live feed is drawn.
    private int feedLeft;
    private int feedTop;
    private int feedRight;
    private int feedBottom;

    // Set by the render each frame; a snapshot is only taken when there is a picture.
    private boolean picture;

    // Flash requested by a capture, and when it started.
    private boolean flashNext;
    private long flashStart = -1L;
    private @Nullable Component notice;
    private int noticeColor;
    private long noticeUntil;

    public MalpConsoleScreen(MalpPayloads.ConsoleState state) {
        super(state.tablet()
                ? Component.translatableWithFallback("screen.sgcraft.malp_tablet", "MALP Tablet")
                : Component.translatableWithFallback("screen.sgcraft.malp_console", "MALP Console"));
        this.state = state;
    }

    /// Applies a fresh state from the server. The layout is rebuilt only when the list, selection or role
    /// changed; otherwise only the button labels and states are refreshed.
    public void update(MalpPayloads.ConsoleState state) {
        // Compared against the old state before it is replaced, so the test sees both the incoming
        // and the previous values.
        boolean listChanged = !state.malps().equals(this.state.malps())
                || !state.selected().equals(this.state.selected())
                || state.role() != this.state.role();
        this.state = state;
        // Checked after the new state is stored. A close request ends the screen without
        // rebuilding anything.
        if (state.close()) {
            minecraft.gui.setScreen(null);
            return;
        }
        if (listChanged) {
            rebuildWidgets();
        } else {
            updateButtons();
        }
    }

    @Override
    protected void init() {
        // The feed sits right of the panel.
        feedLeft = MARGIN + PANEL + MARGIN;
        feedTop = MARGIN;
        feedRight = width - MARGIN;
        feedBottom = height - MARGIN;

        int x = MARGIN;
        int y = 22;
        // Whether each row gets a remove button beside it.
        boolean removable = state.tablet() || state.role() == MalpPayloads.Role.DRIVER;
        // This local width shadows the screen's width field and is the name button's width. It
        // narrows to make room for the remove button.
        int width = PANEL - (removable ? REMOVE_WIDTH + 2 : 0);
        for (MalpPayloads.MalpInfo malp : state.malps()) {
            // A row is only added if its whole 18 pixel button stays above listBottom. Any MALPs
            // past that are not listed.
            if (y + ROW - 2 > listBottom()) {
                // Out of room: list only the rows that fit.
                break;
            }
            // A chosen MALP is marked with "> " and disabled, so selecting it again sends nothing.
            boolean chosen = state.selected().filter(malp.id()::equals).isPresent();
            Component label = Component.literal((chosen ? "> " : "") + malp.name());
            Button button = addRenderableWidget(Button.builder(
                            label,
                            b -> send(new MalpPayloads.ConsoleAction(MalpPayloads.ConsoleAction.Kind.SELECT, Optional.of(malp.id()))))
                    .bounds(MARGIN, y, width, ROW - 2).build());
            // Console watchers cannot switch cameras.
            button.active = !chosen && state.role() != MalpPayloads.Role.CONSOLE_WATCHER;
            if (removable) {
                addRenderableWidget(Button.builder(
                                Component.literal("x"),
                                b -> send(new MalpPayloads.ConsoleAction(MalpPayloads.ConsoleAction.Kind.REMOVE, Optional.of(malp.id()))))
                        .bounds(MARGIN + width + 2, y, REMOVE_WIDTH, ROW - 2)
                        .tooltip(Tooltip.create(state.tablet()
                                ? Component.translatableWithFallback("screen.sgcraft.malp_tablet.remove", "Take %s off this tablet", malp.name())
                                : Component.translatableWithFallback("screen.sgcraft.malp_console.unpair", "Unpair %s from this console. Only its owner and operators can", malp.name())))
                        .build());
            }
            y += ROW;
        }

        int bottom = height - MARGIN;
        addRenderableWidget(Button.builder(
                        Component.translatableWithFallback("screen.sgcraft.close", "Close"),
                        b -> onClose())
                .bounds(MARGIN, bottom - ROW, PANEL, ROW - 2).build());

        addRenderableWidget(Button.builder(
                        Component.translatableWithFallback("screen.sgcraft.malp_console.snapshot", "Snapshot"),
                        b -> snapshot())
                // Directly above Close for watchers, above the drive controls otherwise.
                .bounds(MARGIN, bottom - (state.viewOnly() ? ROW * 2 : ROW * 5), PANEL, ROW - 2).build());

        if (state.viewOnly()) {
            // Watchers get no control buttons.
            center = null;
            lamp = null;
            feed = null;
            return;
        }

        center = addRenderableWidget(Button.builder(
                        Component.translatableWithFallback("screen.sgcraft.malp_console.center", "Center Camera"),
                        b -> send(MalpPayloads.ConsoleAction.of(MalpPayloads.ConsoleAction.Kind.CENTER)))
                .bounds(MARGIN, bottom - ROW * 4, PANEL, ROW - 2).build());

        lamp = addRenderableWidget(Button.builder(
                        Component.empty(),
                        b -> send(MalpPayloads.ConsoleAction.of(MalpPayloads.ConsoleAction.Kind.LAMP)))
                .bounds(MARGIN, bottom - ROW * 3, PANEL, ROW - 2).build());

        feed = addRenderableWidget(Button.builder(
                        Component.empty(),
                        b -> send(MalpPayloads.ConsoleAction.of(MalpPayloads.ConsoleAction.Kind.FEED)))
                .bounds(MARGIN, bottom - ROW * 2, PANEL, ROW - 2).build());

        // Lamp and Feed are built with empty labels. This fills them in straight away.
        updateButtons();
    }

    /// Sets every button's label and active state to the MALP's current state and whether the feed is live.
    private void updateButtons() {
        if (center != null) {
            center.active = state.feed() == MalpPayloads.Feed.LIVE;
        }
        if (lamp != null) {
            lamp.setMessage(state.readout().lamp()
                    ? Component.translatableWithFallback("screen.sgcraft.malp_console.lamp_off", "Lamp Off")
                    : Component.translatableWithFallback("screen.sgcraft.malp_console.lamp_on", "Lamp On"));
            // The lamp can only be switched while the feed is live.
            lamp.active = state.feed() == MalpPayloads.Feed.LIVE;
        }
        if (feed != null) {
            // Any state other than OFF offers Power Down, including NO_POWER and NO SIGNAL.
            feed.setMessage(state.feed() == MalpPayloads.Feed.OFF
                    ? Component.translatableWithFallback("screen.sgcraft.malp_console.feed_on", "Power Up Feed")
                    : Component.translatableWithFallback("screen.sgcraft.malp_console.feed_off", "Power Down Feed"));
            // There has to be a camera to run.
            feed.active = state.selected().isPresent();
        }
    }

    private void send(MalpPayloads.ConsoleAction action) {
        ClientPlatform.get().sendToServer(action);
    }

    @Override
    public boolean keyPressed(final KeyEvent event) {
        // Watchers skip movement keys entirely, so they never set held state that tick() would
        // ignore anyway.
        if (!state.viewOnly()) {
            if (movementKey(event, true)) {
                return true;
            }
            // Lamp and center are not available to watchers.
            if (event.key() == 15) {
                send(MalpPayloads.ConsoleAction.of(MalpPayloads.ConsoleAction.Kind.LAMP));
                return true;
            }
            if (event.key() == 6) {
                send(MalpPayloads.ConsoleAction.of(MalpPayloads.ConsoleAction.Kind.CENTER));
                return true;
            }
        }
        // A snapshot is allowed for anybody who can see the feed, so this is not gated on role.
        if (event.key() == 19) {
            snapshot();
            return true;
        }
        return super.keyPressed(event);
    }

    /// Called when a screenshot is taken; confirms it on this screen if it is open.
    public static void screenshotTaken(Minecraft minecraft) {
        if (minecraft.gui.screen() instanceof MalpConsoleScreen screen) {
            screen.snapped();
        }
    }

    private void snapped() {
        flashNext = true;
        notice(Component.translatableWithFallback("screen.sgcraft.malp_console.snapshot_saved", "SNAPSHOT SAVED"), TEXT);
    }

    private void notice(final Component message, final int colour) {
        notice = message;
        noticeColor = colour;
        noticeUntil = Util.getMillis() + NOTICE_MILLIS;
    }

    /// Requests a capture of the MALP's camera at the feed's aspect ratio, or shows a notice when there is
    /// no picture to capture.
    private void snapshot() {
        // The same 2 pixel inset on each side that the camera image is drawn with.
        int width = feedRight - feedLeft - 4;
        int height = feedBottom - feedTop - 4;
        // picture comes from the last frame drawn. A snapshot before the first live frame, or from
        // a collapsed feed, is turned down with a notice.
        if (!picture || width <= 0 || height <= 0) {
            rejectSnapshot();
            return;
        }
        // The aspect ratio is that of the feed's inner area, inside the 2 pixel border. For
        // example, 400 by 200 gives 2.0.
        RemoteViewSnapshot.request((float) width / height, MalpConsoleScreen::saveSnapshot);
    }

    private void rejectSnapshot() {
        notice(Component.translatableWithFallback("screen.sgcraft.malp_console.no_picture", "NO PICTURE"), WARNING);
    }

    private static void saveSnapshot(final @Nullable NativeImage image) {
        Minecraft minecraft = Minecraft.getInstance();
        // Looked up again here because the callback is static. The screen that asked may already
        // be gone.
        MalpConsoleScreen screen = minecraft.gui.screen() instanceof MalpConsoleScreen open ? open : null;
        if (image == null) {
            // Nothing was captured.
            if (screen != null) {
                screen.rejectSnapshot();
            }
            return;
        }
        // The screen may have closed while the image was being captured; the file is saved either way.
        if (screen != null) {
            screen.snapped();
        }
        File folder = new File(new File(minecraft.gameDirectory, "screenshots"), SNAPSHOT_FOLDER);
        folder.mkdirs();
        File file = snapshotFile(folder);
        // Encoded and written off the render thread, as a screenshot is.
        Util.ioPool().execute(() -> {
            // The try-with-resources closes the image whether the write succeeds or fails.
            try (image) {
                image.writeToFile(file);
                Component where = Component.literal(file.getName())
                        .withStyle(ChatFormatting.UNDERLINE)
                        // Open the file directly, as a regular screenshot does.
                        .withStyle(style -> style.withClickEvent(new ClickEvent.OpenFile(file.getAbsoluteFile())));
                // Chat is touched only through minecraft.execute, back on the client thread,
                // because this block runs on the ioPool.
                minecraft.execute(() -> minecraft.showDebugChat(
                        Component.translatableWithFallback("message.sgcraft.malp.snapshot", "Saved MALP snapshot as %s", where)));
            } catch (final IOException | RuntimeException e) {
                // Unchecked failures are caught too, so they are reported rather than lost on the ioPool.
                SGCraft.LOG.warn("Couldn't save a MALP snapshot", e);
                minecraft.execute(() -> minecraft.showDebugChat(
                        Component.translatableWithFallback("message.sgcraft.malp.snapshot_failed", "The MALP snapshot couldn't be saved: %s", String.valueOf(e.getMessage()))));
            }
        });
    }

    /// The first timestamped name that is not taken, with a counter appended when two are asked for in
    /// the same second, so an existing snapshot is never overwritten.
    private static File snapshotFile(final File folder) {
        String name = Util.getFilenameFormattedDateTime();
        // The first try has no suffix. After that come _2, _3 and so on, until a name is free.
        for (int count = 1; ; count++) {
            File file = new File(folder, name + (count == 1 ? "" : "_" + count) + ".png");
            if (!file.exists()) {
                return file;
            }
        }
    }

    @Override
    public boolean keyReleased(final KeyEvent event) {
        // Releases clear the held movement state, so a let-go key stops driving.
        return (!state.viewOnly() && movementKey(event, false)) || super.keyReleased(event);
    }

    /// Records a movement key's state. The press and release paths differ only here, so both end in the same place.
    private boolean movementKey(final KeyEvent event, final boolean down) {
        Options options = minecraft.options;
        if (options.keyUp.matches(event)) {
            forward = down;
        } else if (options.keyDown.matches(event)) {
            back = down;
        } else if (options.keyLeft.matches(event)) {
            left = down;
        } else if (options.keyRight.matches(event)) {
            right = down;
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        // Widgets get the click first, so pressing a button never starts a drag.
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        // Camera dragging and mouse steering only start inside the feed, and not for watchers.
        if (state.viewOnly() || !inFeed(event.x(), event.y())) {
            return false;
        }
        // Recorded on press so the first steer tick uses the cursor's real position.
        mouseX = event.x();
        if (event.button() == 1) {
            leftHeld = true;
            dragging = true;
            return true;
        }
        if (event.button() == 3) {
            rightHeld = true;
            return true;
        }
        return false;
    }

    @Override
    public void mouseMoved(final double x, final double y) {
        // Tracked for the drive-to-cursor steer.
        mouseX = x;
        super.mouseMoved(x, y);
    }

    private boolean bothHeld() {
        return leftHeld && rightHeld;
    }

    @Override
    public boolean mouseDragged(final MouseButtonEvent event, final double dx, final double dy) {
        // Keeps the steer tracking the cursor while buttons are held.
        mouseX = event.x();
        // A drag with both buttons down is steering, not aiming, so it leaves the camera alone.
        if (dragging && !bothHeld()) {
            // The pan and tilt amounts build up over the frames between ticks and are sent, then
            // zeroed, in tick().
            pan += (float) dx * AIM_PER_PIXEL;
            tilt += (float) dy * AIM_PER_PIXEL;
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(final MouseButtonEvent event) {
        // Releases are handled anywhere on screen, so a button let go outside the feed still
        // clears its held flag.
        if (event.button() == 1) {
            leftHeld = false;
            dragging = false;
        } else if (event.button() == 3) {
            rightHeld = false;
        }
        return super.mouseReleased(event);
    }

    private boolean inFeed(final double x, final double y) {
        return x >= feedLeft && x < feedRight && y >= feedTop && y < feedBottom;
    }

    @Override
    public void tick() {
        // Watchers cannot drive, so nothing is sent.
        if (state.viewOnly()) {
            return;
        }

        // Opposite keys held together cancel out to zero.
        float drive = (forward ? 1 : 0) - (back ? 1 : 0);
        float turn = (right ? 1 : 0) - (left ? 1 : 0);
        // Both mouse buttons held drives forward, steering toward the cursor instead of by the keys.
        if (bothHeld()) {
            drive = 1.0F;
            turn = steer();
        }
        // Sent every tick while anything is held or the camera was dragged.
        if (drive != 0 || turn != 0 || pan != 0 || tilt != 0) {
            ClientPlatform.get().sendToServer(new MalpPayloads.Drive(drive, turn, pan, tilt));
            // Drag amounts are sent once, not carried over.
            pan = 0;
            tilt = 0;
        }
    }

    /// The turn the cursor is asking for, from -1 (hard one way) to 1 (hard the other). Zero inside a
    /// deadzone around the middle, so a cursor resting near the centre holds the heading.
    private float steer() {
        // half is the feed's half width in pixels. A feed with no width yields no turn rather than
        // a division by zero.
        double half = (feedRight - feedLeft) / 2.0;
        if (half <= 0) {
            return 0;
        }
        // off is the cursor's distance from the feed centre as a fraction of the half width. On a
        // feed 200 wide, a cursor 30 pixels right of centre gives 0.3, and 0.3 / 0.6 turns at 0.5.
        // Anything under 0.08 (8 pixels here) gives no turn. Beyond 0.6 the turn is clamped to
        // full lock.
        double off = (mouseX - (feedLeft + half)) / half;
        if (Math.abs(off) < STEER_DEAD) {
            return 0;
        }
        return (float) Mth.clamp(off / STEER_REACH, -1.0, 1.0);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void removed() {
        // Tell the server the console was closed.
        send(MalpPayloads.ConsoleAction.of(MalpPayloads.ConsoleAction.Kind.CLOSE));
        super.removed();
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        panel(graphics);

        boolean live = state.feed() == MalpPayloads.Feed.LIVE;
        // The MALP's camera when live, else black with static unless the feed is off, the tablet has no
        // power, or there are no MALPs.
        boolean picture = live && RemoteViewRenderer.extract(
                graphics, feedLeft + 2, feedTop + 2, feedRight - 2, feedBottom - 2, partialTick);
        // Stored for snapshot(), which runs between frames.
        this.picture = picture;
        if (!picture) {
            graphics.fill(feedLeft, feedTop, feedRight, feedBottom, 0xFF000000);
            // Static shows for any non-live state except OFF and NO_TABLET_POWER, and only when a
            // MALP is paired. Those cases stay plain black.
            if (live || state.feed() != MalpPayloads.Feed.NO_TABLET_POWER && state.feed() != MalpPayloads.Feed.OFF) {
                if (!state.malps().isEmpty()) {
                    staticNoise(graphics);
                }
            }
        }

        frame(graphics, live);
        if (live) {
            crosshair(graphics);
            readouts(graphics);
        } else {
            warning(graphics);
        }
        flash(graphics);
    }

    /// Washes the feed white and fades it out after a capture.
    private void flash(final GuiGraphicsExtractor graphics) {
        long now = Util.getMillis();
        // The flash clock starts on the first frame after the request, not when the request
        // arrives. A capture finishing off-frame still shows the full fade.
        if (flashNext) {
            flashNext = false;
            flashStart = now;
        }
        long since = now - flashStart;
        // flashStart stays -1 until the first capture, so nothing is drawn before then.
        if (flashStart < 0L || since >= FLASH_MILLIS) {
            return;
        }
        // The alpha fades linearly over FLASH_MILLIS. At 150 ms into a 300 ms flash, it is 0xFF *
        // 0.5 = 127.
        int alpha = (int) (0xFF * (1.0F - since / (float) FLASH_MILLIS));
        graphics.fill(feedLeft, feedTop, feedRight, feedBottom, alpha << 24 | 0x00FFFFFF);
    }

    private void panel(final GuiGraphicsExtractor graphics) {
        graphics.text(font, Component.translatableWithFallback("screen.sgcraft.malp_console.malps", "PAIRED MALPS"), MARGIN, 10, TEXT);

        if (state.malps().isEmpty()) {
            graphics.textWithWordWrap(font,
                    state.tablet()
                            ? Component.translatableWithFallback("screen.sgcraft.malp_tablet.none", "No MALPs are paired. Sneak and use this tablet on a MALP to pair it")
                            : Component.translatableWithFallback("screen.sgcraft.malp_console.none", "No MALPs are paired. Use a MALP on this console to pair it"),
                    MARGIN, 24, PANEL, 0xFFAAAAAA);
        }

        if (state.tablet()) {
            tabletBattery(graphics);
        }

        // A watcher cannot drive, so they get an explanation instead of the control help.
        if (state.viewOnly()) {
            graphics.textWithWordWrap(font,
                    state.role() == MalpPayloads.Role.MALP_WATCHER
                            ? Component.translatableWithFallback("screen.sgcraft.malp_console.malp_view_only_help", "Someone else is driving this MALP. You can watch, or choose another MALP")
                            : Component.translatableWithFallback("screen.sgcraft.malp_console.view_only_help", "Someone else is driving at this console. You can watch, but not drive"),

                    MARGIN, helpTop(), PANEL, 0xFF909090);
            return;
        }
        int y = helpTop();
        for (Component line : help()) {
            graphics.text(font, line, MARGIN, y, 0xFF909090);
            y += READOUT_LINE + 1;
        }
    }

    private static List<Component> help() {
        return List.of(Component.translatableWithFallback("screen.sgcraft.malp_console.help_drive", "W S: drive"),
                Component.translatableWithFallback("screen.sgcraft.malp_console.help_turn", "A D: turn"),
                Component.translatableWithFallback("screen.sgcraft.malp_console.help_camera", "Drag: camera"),
                Component.translatableWithFallback("screen.sgcraft.malp_console.help_mouse_drive", "Both mouse buttons: drive to cursor"),
                Component.translatableWithFallback("screen.sgcraft.malp_console.help_center", "C: center camera"),
                Component.translatableWithFallback("screen.sgcraft.malp_console.help_lamp", "L: lamp"),
                Component.translatableWithFallback("screen.sgcraft.malp_console.help_snapshot", "P: snapshot"));
    }

    /// What is left in the tablet's battery, or that it has none. Drawn in the warning colour at 10% or below.
    private void tabletBattery(final GuiGraphicsExtractor graphics) {
        int percent = state.tabletBattery();
        Component text = percent < 0
                ? Component.translatableWithFallback("screen.sgcraft.malp_tablet.no_battery", "NO TABLET BATTERY")
                : Component.translatableWithFallback("screen.sgcraft.malp_tablet.battery", "TABLET BATTERY %s%%", percent);
        // A negative percent means there is no battery. Because it is also at most 10, it is drawn
        // in the warning colour.
        graphics.text(font, text, MARGIN, helpTop() - (READOUT_LINE + 1), percent <= 10 ? WARNING : TEXT);
    }

    /// Where the camera list stops, leaving room under it for the battery line a tablet carries.
    private int listBottom() {
        // On a tablet, one readout line is held back above the help for the battery text drawn by
        // tabletBattery.
        return helpTop() - 2 - (state.tablet() ? READOUT_LINE + 1 : 0);
    }

    /// The top of the help text above the lower block of buttons.
    private int helpTop() {
        int bottom = height - MARGIN;
        // A watcher has only the two buttons below the help.
        return state.viewOnly() ? bottom - ROW * 2 - 40 : bottom - (ROW * 5) - (READOUT_LINE + 1) * help().size() - 4;
    }

    private void staticNoise(final GuiGraphicsExtractor graphics) {
        for (int y = feedTop; y < feedBottom; y += STATIC_TILE) {
            for (int x = feedLeft; x < feedRight; x += STATIC_TILE) {
                int width = Math.min(STATIC_TILE, feedRight - x);
                int height = Math.min(STATIC_TILE, feedBottom - y);
                int u = noise.nextInt(STATIC_TILE);
                int v = noise.nextInt(STATIC_TILE);
                // Each tile samples a random 64 square from a 128 texture, so every frame shows
                // different static. Edge tiles are cut down to fit the feed.
                graphics.blit(RenderPipelines.GUI_TEXTURED, STATIC, x, y, u, v, width, height, STATIC_SIZE, STATIC_SIZE, STATIC_TINT);
            }
        }
    }

    private void frame(final GuiGraphicsExtractor graphics, final boolean live) {
        int l = feedLeft;
        int t = feedTop;
        int r = feedRight;
        int b = feedBottom;
        graphics.outline(l, t, r - l, b - t, FRAME_DIM);

        // Corner brackets, so the feed reads as a viewfinder rather than a hole in the screen.
        int bracket = BRACKET;
        int frameColour = FRAME;
        // Each corner is two 2 pixel bars running BRACKET long, set 2 pixels outside the feed
        // edge.
        graphics.fill(l - 2, t - 2, l + bracket, t, frameColour);
        graphics.fill(l - 2, t, l, t + bracket, frameColour);
        graphics.fill(r - bracket, t - 2, r + 2, t, frameColour);
        graphics.fill(r, t, r + 2, t + bracket, frameColour);
        graphics.fill(l - 2, b, l + bracket, b + 2, frameColour);
        graphics.fill(l - 2, b - bracket, l, b, frameColour);
        graphics.fill(r - bracket, b, r + 2, b + 2, frameColour);
        graphics.fill(r, b - bracket, r + 2, b, frameColour);

        // The top status band, which ROW - 6 makes 14 pixels tall, sits inside the outline.
        graphics.fill(l + 1, t + 1, r - 1, t + ROW - 6, BACKDROP);
        if (state.viewOnly()) {
            graphics.text(font, Component.translatableWithFallback("screen.sgcraft.malp_console.view_only", "VIEW ONLY"), l + 6, t + 4, VIEW_ONLY);
        } else {
            graphics.text(font, Component.translatableWithFallback("screen.sgcraft.malp_console.systems", "MALP SYSTEMS ONLINE"), l + 6, t + 4, TEXT);
        }
        // While a snapshot notice is showing, it takes the place of the video status.
        if (notice != null && Util.getMillis() < noticeUntil) {
            // Right-aligned 6 pixels in from the feed's right edge, in the place of the video
            // status.
            graphics.text(font, notice, r - 6 - font.width(notice), t + 4, noticeColor);
            return;
        }
        Component video = live
                ? Component.translatableWithFallback("screen.sgcraft.malp_console.video", "VIDEO FEED ONLINE")
                : Component.translatableWithFallback("screen.sgcraft.malp_console.video_lost", "VIDEO FEED LOST");
        graphics.text(font, video, r - 6 - font.width(video), t + 4, live ? TEXT : WARNING);
    }

    private void crosshair(final GuiGraphicsExtractor graphics) {
        int x = (feedLeft + feedRight) / 2;
        int y = (feedTop + feedBottom) / 2;
        int color = FRAME;
        graphics.horizontalLine(x - 12, x - 4, y, color);
        graphics.horizontalLine(x + 4, x + 12, y, color);
        graphics.verticalLine(x, y - 12, y - 4, color);
        graphics.verticalLine(x, y + 4, y + 12, color);
    }

    private void warning(final GuiGraphicsExtractor graphics) {
        // An empty list maps to null so that NO FEEDS takes priority over whatever feed state the
        // server sent.
        Component text = switch (state.malps().isEmpty() ? null : state.feed()) {
            case null -> Component.translatableWithFallback("screen.sgcraft.malp_console.no_feeds", "NO FEEDS AVAILABLE");
            case NO_POWER -> Component.translatableWithFallback("screen.sgcraft.malp_console.no_power", "NO POWER");
            case NO_TABLET_POWER -> Component.translatableWithFallback("screen.sgcraft.malp_tablet.no_power", "NO TABLET POWER");
            case OFF -> Component.translatableWithFallback("screen.sgcraft.malp_console.off", "FEED OFFLINE");
            default -> Component.translatableWithFallback("screen.sgcraft.malp_console.no_signal", "NO SIGNAL");
        };

        int x = (feedLeft + feedRight) / 2;
        int y = (feedTop + feedBottom) / 2;
        int width = font.width(text);
        // The box is twice the text width on each side of centre, which matches the 2x scale
        // applied below.
        graphics.fill(x - width - 8, y - 12, x + width + 8, y + 12, BACKDROP);
        graphics.pose().pushMatrix();
        // Translating before scaling keeps the scaled text centred on the feed, rather than
        // drifting with the scale.
        graphics.pose().translate(x, y - 7);
        graphics.pose().scale(2.0F, 2.0F);
        graphics.centeredText(font, text, 0, 0, WARNING);
        graphics.pose().popMatrix();
    }

    /// Telemetry over the bottom of the feed.
    ///
    /// Wraps greedily into as many lines as the feed needs, rather than betting that everything fits on one.
    private void readouts(final GuiGraphicsExtractor graphics) {
        MalpPayloads.Readout readout = state.readout();
        int l = feedLeft;
        int r = feedRight;
        int b = feedBottom;

        // The signal is carried as the enum constant's name, so it is compared by name.
        boolean relayed = MalpSignal.Kind.RELAYED.name().equals(readout.signal());

        List<Component> lines = new ArrayList<>();
        BlockPos pos = readout.pos();
        Component gate = readout.gate()
                .map(near -> Component.translatableWithFallback("screen.sgcraft.malp_console.readout_gate", "GATE %s %sm %s",
                        near.address().isEmpty()
                                ? Component.translatableWithFallback("screen.sgcraft.malp_console.readout_gate_hidden", "HIDDEN")
                                : near.address(),
                        near.distance(), compass(near.yaw(), false)))
                .orElseGet(() -> Component.translatableWithFallback("screen.sgcraft.malp_console.readout_no_gate", "NO GATE IN RANGE"));

        lines.add(Component.translatableWithFallback("screen.sgcraft.malp_console.readout_position", "POS X %s Y %s Z %s   CHUNK %s, %s   %s",
                pos.getX(), pos.getY(), pos.getZ(),
                SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()),
                gate));
        lines.add(Component.translatableWithFallback("screen.sgcraft.malp_console.readout_place", "WORLD %s   BIOME %s   TEMP %s C   TIME %s",
                path(readout.world()), path(readout.biome()),
                Math.round(readout.temperature() * 25.0F), clock(readout.time())));

        Component signal = relayed
                ? Component.translatableWithFallback("screen.sgcraft.malp_console.signal_relay", "RELAYED")
                : Component.translatableWithFallback("screen.sgcraft.malp_console.signal_direct", "DIRECT");
        Component battery = readout.powerRequired()
                ? Component.translatableWithFallback("screen.sgcraft.malp_console.readout_battery", "BATTERY %s%%", readout.battery())
                : Component.translatableWithFallback("screen.sgcraft.malp_console.readout_no_power", "NEEDS NO POWER");
        lines.add(Component.translatableWithFallback("screen.sgcraft.malp_console.readout_status", "LIGHT %s   HOSTILES %s/%sm   %s   SIGNAL %s",
                readout.light(), readout.hostiles(), HOSTILE_RANGE, battery, signal));
        // The route line is only added for a relayed signal.
        if (relayed) {
            lines.add(Component.translatableWithFallback("screen.sgcraft.malp_console.readout_route", "ROUTE %s", readout.relay()));
        }

        // Greedy wrap: fill a row, break when the next item would overflow. Each row stores how many
        // items it holds.
        int width = r - l - 12;
        int gap = font.width(READOUT_GAP);
        List<Integer> rows = new ArrayList<>();
        int used = width;
        // The first pass only counts. Because used starts at the full width, the first line always
        // opens a row, so rows is never empty when set() touches the last entry. For example, with
        // a width of 300, a gap of 9 and parts 200, 80 and 150 wide, the first part opens a row.
        // 200+9+80 is 289 and fits, so the second joins it. 289+9+150 overflows, so the third
        // starts row two, giving rows = [2, 1]. A part wider than the feed still gets a row to
        // itself.
        for (Component part : lines) {
            int partWidth = font.width(part);
            if (used + gap + partWidth > width) {
                rows.add(1);
                used = partWidth;
                continue;
            }
            rows.set(rows.size() - 1, rows.getLast() + 1);
            used += gap + partWidth;
        }

        int line = READOUT_LINE;
        // The backdrop grows upward from the feed's bottom edge by one READOUT_LINE per row, plus
        // a few pixels of padding. Two rows put the top 1 + 22 + 3 = 26 pixels above feedBottom.
        int top = b - 1 - rows.size() * line - 3;

        //Fill readout box
        graphics.fill(l + 1, top, r - 1, b - 1, BACKDROP);

        // part walks through lines in the same order the rows were counted, so row i draws exactly
        // rows.get(i) items.
        int part = 0;
        for (int row = 0; row < rows.size(); row++) {
            int x = l + 6;
            for (int i = 0; i < rows.get(row); i++) {
                // Index 2 is the status line that carries the battery. Only that line turns to the
                // warning colour when a powered MALP is at 10% or less.
                int color = part == 2 && readout.powerRequired() && readout.battery() <= 10 ? WARNING : TEXT;
                graphics.text(font, lines.get(part), x, top + 3 + row * line, color);
                x += font.width(lines.get(part)) + gap;
                part++;
            }
        }

        heading(graphics, readout);
    }

    /// The heading as a compass point and degrees, in a box at the top right of the feed.
    private void heading(final GuiGraphicsExtractor graphics, final MalpPayloads.Readout readout) {
        Component label = Component.translatableWithFallback("screen.sgcraft.malp_console.heading", "HEADING");
        String facing = compass(readout.yaw(), true);

        int width = Math.max(font.width(label), font.width(facing)) + 8;
        int height = ROW + 6;
        int right = feedRight - 4;
        // Placed below the top status band, so the heading box does not overlap it.
        int top = feedTop + MARGIN + 10;
        graphics.fill(right - width, top, right, top + height, BACKDROP);
        graphics.outline(right - width, top, width, height, FRAME_DIM);
        graphics.text(font, label, right - width + 4, top + 3, FRAME);
        graphics.text(font, facing, right - width + 4, top + 3 + READOUT_LINE, TEXT);
    }

    /// The nearest of the eight points, and the degrees behind it. Minecraft's yaw is zero facing south and
    /// grows as you turn towards west, so adding 180 makes zero North and a quarter turn East.
    static String compass(final float yaw, final boolean degrees) {
        // floorMod keeps the bearing in 0..359 for negative or wound-up yaws. For example, yaw 90
        // gives 270, which is W, and yaw -90 gives 90, which is E.
        int bearing = Math.floorMod(Math.round(yaw) + 180, 360);
        // Rounding to the nearest 45 degrees can reach 8 for bearings from 338 up. The floorMod
        // folds 8 back to index 0, so 350 reads as N.
        String point = POINTS[Math.floorMod(Math.round(bearing / 45.0F), POINTS.length)];
        return degrees ? point + " " + bearing : point;
    }

    /// The path half of a namespaced id, for a readout too narrow to carry the namespace too.
    static String path(final String id) {
        int colon = id.indexOf(':');
        // Everything after the first colon, upper-cased, with underscores turned into spaces. For
        // example, "minecraft:dark_forest" becomes "DARK FOREST". An id without a colon is used
        // whole.
        return (colon < 0 ? id : id.substring(colon + 1)).toUpperCase(Locale.ROOT).replace('_', ' ');
    }

    /// Day time as a 24 hour clock, with tick 0 at 06:00 and 1000 ticks to the hour.
    static String clock(final int ticks) {
        // The modulo wraps past midnight. Tick 18000 gives (18 + 6) % 24, which is 00:00, and tick
        // 500 gives 06:30. Only the tick within each thousand feeds the minutes, at 60 minutes per
        // 1000 ticks.
        int hours = ((ticks / 1000) + 6) % 24;
        int minutes = (ticks % 1000) * 60 / 1000;
        return String.format(Locale.ROOT, "%02d:%02d", hours, minutes);
    }

}
