/*
 * Draws the puddle jumper cockpit display for a local player who rides a jumper and is not
 * spectating. extract scales the pose by SCALE and draws, in order, two side panes swung back in
 * perspective, the compass strip, the locked target's health panel and the helm warnings. It then
 * pops the scale and draws the screen-space overlays: the gate marker, the target boxes, the key
 * hints, and the reticle or facing chevron. The Surface interface lets the same drawing code land
 * on the flat screen (Flat) or on a swung pane (Tilt). The static PANE canvas and its paneLook key
 * persist across calls, so the pane image is repainted only when its size or look changes.
 * extractHotbar separately frames the hotbar in a console panel, with a vitals panel above it.
 */
package com.valsalor.sgcraft.mod.client.jumper;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.entity.JumperSeat;
import com.valsalor.sgcraft.mod.entity.PuddleJumperEntity;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The heads-up display drawn while the player has a jumper under them.
 */
public final class JumperHud {
    public static final Identifier ID = SGCraft.id("jumper_panel");

    /** The panes' lines and the label ink. */
    private static final int BLUE = 0xFF3FB8C9;
    /** Values and readings. */
    private static final int PALE = 0xFFBFF3FA;
    /** The inner field lines, faint blue. */
    private static final int FAINT = 0x663FB8C9;
    /** The selected hotbar slot. */
    private static final int SELECTED = 0x553FB8C9;

    /**
     * Near-opaque dark glass for the panes in first person. It is also the fill of key caps, unlit
     * lamps, unselected slots and the heading readout box.
     */
    private static final int CONSOLE = 0xF206202A;
    /** Half-clear pane glass, used outside first person. */
    private static final int CONSOLE_SEE_THROUGH = 0x9906202A;
    /**
     * Translucent fill of the flat panels: compass strip, target health panel, key hints, hotbar
     * frame and vitals.
     */
    private static final int BAR = 0xCC06202A;
    /**
     * Fill for every gauge segment that is not lit, in all the segmented bars here.
     */
    private static final int UNLIT = 0xFF16323C;
    /**
     * lamp() matches GREEN, RED and YELLOW by exact value to pick their glass, so any other
     * nonzero lamp colour gets CONSOLE glass.
     */
    private static final int GREEN = 0xFF5BE38A;
    /** Lamp glass behind a lit lamp. */
    private static final int GREEN_GLASS = 0xCC0F3A22;
    private static final int RED = 0xFFE8463C;
    private static final int RED_GLASS = 0xCC3A0D0B;
    private static final int YELLOW = 0xFFF0CC3C;
    private static final int YELLOW_GLASS = 0xCC3A300B;

    /** Hostile marks: faint outline, lit outline, then the lock ink. */
    private static final int TARGET_FAINT = 0xB0E8463C;
    private static final int TARGET = 0xFFE8463C;
    /**
     * Also used directly for the off-screen pointer diamond, whatever kind of entity is locked.
     */
    private static final int LOCKED = 0xFFFF7A6A;
    /** Friendly marks. */
    private static final int FRIEND_FAINT = 0xB04C9BE8;
    private static final int FRIEND = 0xFF4C9BE8;
    private static final int FRIEND_LOCKED = 0xFF8C4CFF;
    /** Player marks, their own family so other pilots never read as hostiles. */
    private static final int PLAYER_FAINT = 0xB0B05CE8;
    private static final int PLAYER = 0xFFB05CE8;
    private static final int PLAYER_LOCKED = 0xFFD39CFF;

    // Locked target's health panel.
    private static final int HEALTH_WIDTH = 160;
    /**
     * In scaled coordinates, because targetHealth runs inside the SCALE push in extract.
     */
    private static final int HEALTH_TOP = 40;
    /**
     * Twenty segments at a 7-unit step span 140 of the panel's 160 units, starting 6 in from its
     * left edge.
     */
    private static final int HEALTH_SEGMENTS = 20;
    /** One text line's height on the panes. */
    private static final int LINE = 10;
    /**
     * Everything extract draws before popMatrix is in units of 1.5 GUI pixels, so a 960-wide GUI
     * becomes 640 scaled units.
     */
    private static final float SCALE = 1.5F;

    /** One flanking pane's silhouette, in the scaled coordinates. */
    private static final int PANE_WIDTH = 104;
    /**
     * The pane's half height at its hinge. It is clamped to half the scaled screen minus the
     * margin, so a 100-unit-tall screen gives min(66, 46) = 46.
     */
    private static final int PANE_OUTER = 66;
    /**
     * Gap between the screen edge and each hinge; it is also reused as the corner cut and padding
     * of several flat panels.
     */
    private static final int PANE_MARGIN = 4;
    /** How far the side panes are swung back, in degrees. */
    private static final float PANE_SWING = 55F;
    /** Eye distance for the pane perspective, as a fraction of half the screen width. */
    private static final float PANE_VIEW = 0.75F;

    /**
     * Segments in the speed and altitude gauges; bar() caps every reading at this.
     */
    private static final int SEGMENTS = 8;
    /** Height of one gauge segment. */
    private static final int SEGMENT_HEIGHT = 5;
    /**
     * Metres per second per lit speed segment, so 40 m/s lights all eight.
     */
    private static final double SEGMENT_SPEED = 5.0;
    /**
     * Blocks per lit altitude segment, so 32 blocks above ground lights all eight; a reading
     * beyond reach is passed in as a full bar.
     */
    private static final double SEGMENT_GROUND = 4.0;
    /**
     * Two lamps plus their 2-unit gap fill a 90-unit row, the same width as the scanner's text
     * column.
     */
    private static final int LAMP_WIDTH = 44;
    private static final int LAMP_HEIGHT = 11;
    /** Width of one generator gauge segment. */
    private static final int GENERATOR_SEGMENT = 4;
    /**
     * Below 30% charge the generator gauge turns yellow, unless the shield is down, which turns it
     * red.
     */
    private static final float GENERATOR_LOW = 0.3F;
    /**
     * Most blocks aboveGround scans downward; past this it returns -1 and the readout shows ">
     * 128".
     */
    private static final int GROUND_REACH = 128;
    /** How far behind the eyes the third-person camera is taken to sit. */
    private static final double CAMERA_BACK = 10.0;

    /**
     * Nine 20-unit slots starting one unit in, plus a unit either side.
     */
    private static final int HOTBAR_WIDTH = 182;
    private static final int SLOT = 20;
    /** Height of the vitals panel above the hotbar. */
    private static final int VITALS_HEIGHT = 25;
    /**
     * Room left for a vital's label before its bar; the bar of 10 four-unit segments then takes 40
     * units, and the reading is right-aligned 16 units past the bar's end.
     */
    private static final int VITAL_LABEL = 30;
    private static final int VITAL_SEGMENTS = 10;
    private static final int VITAL_SEGMENT = 4;
    private static final int VITAL_READING = 16;

    /**
     * Compass strip size and top offset, in scaled units.
     */
    private static final int COMPASS_WIDTH = 200;
    private static final int COMPASS_HEIGHT = 22;
    private static final int COMPASS_TOP = 3;
    /** Degrees shown either side of the heading. */
    private static final float COMPASS_SPAN = 50F;
    /**
     * Degrees between compass ticks; it doubles as the corner cut of the compass strip.
     */
    private static final int COMPASS_TICK = 5;
    /**
     * Key hint geometry: 40-unit key caps, two 104-unit columns, 11-unit rows, 4-unit padding.
     */
    private static final int KEY_CAP = 40;
    private static final int KEY_COLUMN = 104;
    private static final int KEY_ROW = 11;
    private static final int KEY_MARGIN = 4;

    /**
     * One canvas serves both side panes and keeps its texture between calls; panes() repaints it
     * only when needed.
     */
    private static final HudCanvas PANE = new HudCanvas("sgcraft jumper pane");
    /**
     * Packed key of the glass colour, pixel width and outer half height that PANE was last painted
     * with.
     */
    private static long paneLook;

    /**
     * Only static drawing code lives here, so nothing creates an instance.
     */
    private JumperHud() {
    }

    /**
     * Yields the player's vehicle when it is a jumper and the player is present and not
     * spectating, else null. extract, extractHotbar and vitalsShown all gate on it.
     */
    private static @Nullable PuddleJumperEntity ridden(@Nullable LocalPlayer player) {
        return player != null && !player.isSpectator()
                ? player.getVehicle() instanceof PuddleJumperEntity jumper ? jumper : null : null;
    }

    public static void extract(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        final Minecraft minecraft = Minecraft.getInstance();
        final LocalPlayer player = minecraft.player;
        final PuddleJumperEntity jumper = ridden(player);
        if (player == null || jumper == null) {
            return;
        }
        final Font font = minecraft.font;
        // Fraction of the way to the next tick, used to interpolate positions, rotations and the
        // field of view.
        final float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        final boolean firstPerson = minecraft.options.getCameraType().isFirstPerson();
        // Empty when the jumper's dialer has no linked gate; this drives both the scanner's gate
        // line and the gate marker.
        final Optional<BlockPos> gate = jumper.dialer().linked();
        // Built before the scale push and from guiWidth and guiHeight, so its screen points are in
        // unscaled GUI pixels, matching the overlays drawn after popMatrix.
        final Projection view = new Projection(minecraft, player, graphics, firstPerson, partialTick);
        graphics.pose().pushMatrix();
        graphics.pose().scale(SCALE, SCALE);
        // Example: a 640 by 360 GUI gives 427 by 240 scaled units.
        final int scaledWidth = Math.round(graphics.guiWidth() / SCALE);
        final int scaledHeight = Math.round(graphics.guiHeight() / SCALE);
        final int glass = firstPerson ? CONSOLE : CONSOLE_SEE_THROUGH;
        final int center = scaledHeight / 2;
        final int outer = Math.min(PANE_OUTER, scaledHeight / 2 - PANE_MARGIN);
        // Real framebuffer pixels per scaled unit; for example, GUI scale 2 gives 3. The pane
        // image and the map are painted at this resolution.
        final float pixels = SCALE * minecraft.getWindow().getGuiScale();
        // The left hinge sits at the margin and swings inward with +1. The right hinge sits at the
        // right edge minus the margin with -1, so its pane geometry mirrors the left's.
        final Tilt left = new Tilt(graphics, PANE_MARGIN, 1, scaledWidth, center);
        final Tilt right = new Tilt(graphics, scaledWidth - PANE_MARGIN, -1, scaledWidth, center);
        panes(graphics, left, right, center, outer, glass, pixels);
        // Scanner content starts 10 units in from the screen edge and 10 below the pane's top.
        scanner(font, left, jumper, gate, 10, center - outer + 10, pixels, partialTick);
        // Instrument content starts 10 units inside the right pane's far edge, measured from the
        // right hinge.
        instruments(font, right, minecraft, jumper, scaledWidth - PANE_MARGIN - PANE_WIDTH + 10, center - outer + 10);
        compass(graphics, font, jumper, scaledWidth / 2, partialTick);
        // Identity comparison: only the player the jumper reports as weapons operator gets the
        // operator's lock and marks.
        final boolean operator = jumper.weaponsOperator() == player;
        final JumperSeat seat = jumper.seatOf(player);
        final boolean front = seat == JumperSeat.HELM || seat == JumperSeat.DIALER;
        // The operator sees their own lock from JumperTargets; a helm or dialer occupant who is
        // not operator sees the jumper's shared target; anyone else sees none.
        final LivingEntity locked = operator ? JumperTargets.locked(jumper) : front ? shared(jumper) : null;
        if (locked != null) {
            targetHealth(graphics, font, locked, scaledWidth / 2);
        }
        // Only the helm gets the warnings. The blink flag flips every 10 game ticks, and with no
        // level the time reads 0, so the warning stays lit.
        if (jumper.seatOf(player) == JumperSeat.HELM) {
            final long time = minecraft.level == null ? 0L : minecraft.level.getGameTime();
            warnings(graphics, font, jumper, time / 10L % 2L == 0L, scaledWidth);
        }
        // The overlays below must be drawn after this, since they use Projection's unscaled
        // coordinates.
        graphics.pose().popMatrix();
        gate.ifPresent(pos -> gateMarker(graphics, font, jumper, view, pos));
        // The operator's marked list is drawn only for the operator; others see just the locked or
        // shared target.
        if (locked != null || operator) {
            targets(graphics, font, jumper, operator ? JumperTargets.marked() : List.of(), locked, view,
                    partialTick);
        }
        if (front) {
            // The pilot's flying keys are added only for the helm, the weapon keys only for the
            // operator.
            keys(graphics, font, minecraft, seat == JumperSeat.HELM, operator);
        }
        if (seat == JumperSeat.HELM) {
            // In first person the centre crosshair marks the heading; in third person a chevron
            // projected ahead of the jumper does.
            if (firstPerson) {
                reticle(graphics);
            } else {
                facing(graphics, jumper, view, partialTick);
            }
        }
    }

    /** Projects world points onto the screen from the camera. */
    private static final class Projection {

        /**
         * The camera position. In third person it is approximated by pulling back CAMERA_BACK
         * blocks along the view vector from the eyes.
         */
        private final Vec3 eye;
        private final Vec3 forward;
        private final Vec3 right;
        private final Vec3 up;
        /**
         * Tangents of half the vertical and horizontal fields of view; tanX is tanY stretched by
         * the screen aspect.
         */
        private final double tanY;
        private final double tanX;
        /**
         * Half the unscaled GUI size, the screen centre in GUI pixels.
         */
        private final int halfWidth;
        private final int halfHeight;

        Projection(Minecraft minecraft, LocalPlayer player, GuiGraphicsExtractor graphics, boolean firstPerson,
                   float partialTick) {
            this.forward = player.getViewVector(partialTick);
            final Vec3 eyes = player.getEyePosition(partialTick);
            this.eye = firstPerson ? eyes : eyes.subtract(this.forward.scale(CAMERA_BACK));
            // Forward crossed with world up gives the right axis. Looking straight up or down
            // makes it vanish, so a fixed -X axis stands in to keep the basis defined.
            final Vec3 across = this.forward.cross(new Vec3(0D, 1D, 0D));
            this.right = across.lengthSqr() < 1.0E-6D ? new Vec3(-1D, 0D, 0D) : across.normalize();
            // Right and forward are perpendicular unit vectors, so their cross product is already
            // a unit up axis.
            this.up = this.right.cross(this.forward);
            this.halfWidth = graphics.guiWidth() / 2;
            this.halfHeight = graphics.guiHeight() / 2;
            // Uses JumperControls.fov of the FOV option, not the raw option, and treats the result
            // as the vertical angle in degrees.
            this.tanY = Math.tan(Math.toRadians(
                    JumperControls.fov(minecraft.options.fov().get(), partialTick)) / 2D);
            this.tanX = this.tanY * graphics.guiWidth() / graphics.guiHeight();
        }

        /** The direction to a point across the view, as a unit vector of right and up. */
        double[] bearing(Vec3 point) {
            // Depth is ignored, so this works for points behind the camera too, which is what the
            // off-screen pointer needs.
            final Vec3 to = point.subtract(this.eye);
            final double across = to.dot(this.right);
            final double up = to.dot(this.up);
            // The floor avoids dividing by zero for a point dead on the view axis; that case
            // yields a near-zero vector.
            final double length = Math.max(1.0E-6D, Math.hypot(across, up));
            return new double[]{across / length, up / length};
        }

        /** Where a point falls on the screen, or {@code null} when it is behind the eye. */
        int @Nullable [] at(Vec3 point) {
            final Vec3 to = point.subtract(this.eye);
            final double ahead = to.dot(this.forward);
            // Points less than 0.1 block ahead are rejected; this avoids huge offsets near the eye
            // plane and mirrored images of points behind it.
            if (ahead < 0.1D) {
                return null;
            }
            // Pinhole projection. Example: a point 10 ahead and 5 to the right, with tanX 1 and
            // halfWidth 400, lands at 400 + 0.5 × 400 = 600.
            final int x = this.halfWidth + (int) Math.round(to.dot(this.right) / ahead / this.tanX * this.halfWidth);
            // Subtracted because screen y grows downward while up is positive.
            final int y = this.halfHeight - (int) Math.round(to.dot(this.up) / ahead / this.tanY * this.halfHeight);
            return new int[]{x, y};
        }
    }

    /**
     * A drawing surface: flat on the screen, or on a swung side pane. The swung pane warps every call through its
     * perspective, so the same drawing code lands on a plane tilted away from the eye.
     */
    private interface Surface {

        /** A rectangle of flat colour. */
        void fill(int x0, int y0, int x1, int y1, int color);

        /** One line of text from its top left. */
        void text(Font font, String text, int x, int y, int color);

        /** A line centred on a point. */
        default void centeredText(Font font, String text, int x, int y, int color) {
            // Integer halving, so odd-width text sits one pixel left of true centre.
            this.text(font, text, x - font.width(text) / 2, y, color);
        }

        /** A captured image stretched into a rectangle. */
        void blit(HudCanvas canvas, int x0, int y0, int x1, int y1);
    }

    /** The flat screen. */
    private record Flat(GuiGraphicsExtractor graphics) implements Surface {

        @Override
        public void fill(int x0, int y0, int x1, int y1, int color) {
            this.graphics.fill(x0, y0, x1, y1, color);
        }

        @Override
        public void text(Font font, String text, int x, int y, int color) {
            this.graphics.text(font, text, x, y, color, false);
        }

        @Override
        public void blit(HudCanvas canvas, int x0, int y0, int x1, int y1) {
            canvas.draw(this.graphics, x0, y0, x1, y1, false);
        }
    }

    /**
     * One flanking pane, turned {@link #PANE_SWING} degrees about a vertical axis at its hinge. Screen coordinates
     * come out already through the perspective, so the caller draws exactly as it does on the flat screen.
     */
    private static final class Tilt implements Surface {

        /**
         * blit splits an image into this many vertical strips, each scaled on its own, so the
         * perspective warp is approximated piecewise.
         */
        private static final int STRIPS = 24;

        private final GuiGraphicsExtractor graphics;
        /**
         * Screen x of the pane's hinge edge, which stays fixed under the swing.
         */
        private final float hinge;
        /**
         * +1 for the left pane, whose content runs right from the hinge; -1 for the right pane,
         * whose content runs left.
         */
        private final int inward;
        private final float middleX;
        private final float middleY;
        /**
         * Eye distance for the perspective; for a 640-wide scaled screen, middleX is 320 and view
         * is 240.
         */
        private final float view;
        private final float cos;
        private final float sin;

        Tilt(GuiGraphicsExtractor graphics, float hinge, int inward, int screenWidth, int middleY) {
            this.graphics = graphics;
            this.hinge = hinge;
            this.inward = inward;
            this.middleX = screenWidth / 2F;
            this.middleY = middleY;
            this.view = this.middleX * PANE_VIEW;
            final float swing = (float) Math.toRadians(PANE_SWING);
            this.cos = Mth.cos(swing);
            this.sin = Mth.sin(swing);
        }

        /** The perspective scale at a given distance inward from the hinge. */
        float nearness(float along) {
            // 1 at the hinge, shrinking with distance. With view 240, along 104 and sin 55° ≈
            // 0.819, it gives 240 / 325.2 ≈ 0.74, so the far edge is about three quarters the
            // hinge height.
            return this.view / (this.view + along * this.sin);
        }

        /** The screen x of a point on the pane. */
        float screenX(float x) {
            final float along = (x - this.hinge) * this.inward;
            // The distance along the pane is foreshortened by cos, then the offset from screen
            // centre is scaled by nearness. Left pane example: hinge 4, middleX 320, x 108 gives
            // along 104 and (4 − 320 + 59.7) × 0.74 ≈ −190, so screen x ≈ 130; at x = hinge the
            // result is the hinge itself.
            return this.middleX + (this.hinge - this.middleX + this.inward * along * this.cos) * this.nearness(along);
        }

        /** Runs draw calls scaled and placed as they would sit at a point on the pane. */
        private void at(float x, float y, Runnable draw) {
            // The local horizontal scale is the warped width of one pane unit around x, and the
            // vertical scale is nearness there. Translating and scaling about (x, y) makes each
            // small draw land as it would on the tilted plane.
            final float across = Math.abs(this.screenX(x + 0.5F) - this.screenX(x - 0.5F));
            final float down = this.nearness((x - this.hinge) * this.inward);
            this.graphics.pose().pushMatrix();
            // The point's y is pulled toward middleY by the same nearness, so the pane narrows
            // vertically toward its far edge.
            this.graphics.pose().translate(this.screenX(x), this.middleY + ((y - this.middleY) * down));
            this.graphics.pose().scale(across, down);
            this.graphics.pose().translate(-x, -y);
            draw.run();
            this.graphics.pose().popMatrix();
        }

        private float screenY(float x, float y) {
            return this.middleY + ((y - this.middleY) * this.nearness((x - this.hinge) * this.inward));
        }

        @Override
        public void fill(int x0, int y0, int x1, int y1, int color) {
            // Each of the two vertical edges is warped on its own, with its own x and top and
            // bottom y, so the rectangle becomes a trapezoid in HudQuad.
            HudQuad.add(this.graphics,
                    this.screenX(x0), this.screenY(x0, y0), this.screenY(x0, y1),
                    this.screenX(x1), this.screenY(x1, y0), this.screenY(x1, y1),
                    color);
        }

        @Override
        public void text(Font font, String text, int x, int y, int color) {
            // Each code point is drawn as its own glyph, so surrogate pairs stay whole. Each glyph
            // is placed by at() about its own centre, while the pen advances by the unwarped
            // width.
            int along = x;
            int code;
            for (int i = 0; i < text.length(); i += Character.charCount(code)) {
                code = text.codePointAt(i);
                final String letter = new String(Character.toChars(code));
                final int width = font.width(letter);
                final int left = along;
                // y + 4 is taken as the glyph's vertical middle, the point it scales about.
                this.at(left + width / 2F, y + 4,
                        () -> this.graphics.text(font, letter, left, y, color, false));
                along += width;
            }
        }

        @Override
        public void blit(HudCanvas canvas, int x0, int y0, int x1, int y1) {
            // Strip edges are rounded to whole units and shared by neighbours, so adjacent strips
            // meet without gaps. Each strip maps its own u range of the image.
            final float width = x1 - x0;
            for (int strip = 0; strip < STRIPS; strip++) {
                final float u0 = strip / (float) STRIPS;
                final float u1 = (strip + 1) / (float) STRIPS;
                final int from = Math.round(x0 + width * u0);
                final int to = Math.round(x0 + width * u1);
                this.at((from + to) / 2F, (y0 + y1) / 2F, () -> canvas.drawPart(this.graphics, from, y0, to, y1, u0, u1));
            }
        }
    }

    /** The eight-point name for a heading in degrees. */
    private static String compassPoint(int heading) {
        // Rounds to the nearest 45° step and wraps: 22 gives 0 (N), 23 gives 1 (NE), 350 rounds to
        // 8 and wraps to N, and -45 gives 7 (NW).
        return switch (Math.floorMod(Math.round(heading / 45F), 8)) {
            case 0 -> "N";
            case 1 -> "NE";
            case 2 -> "E";
            case 3 -> "SE";
            case 4 -> "S";
            case 5 -> "SW";
            case 6 -> "W";
            default -> "NW";
        };
    }

    private static void panes(GuiGraphicsExtractor graphics, Tilt left, Tilt right, int center, int outer,
                              int glass, float pixels) {
        // The pane is rendered as one flat image already shaped like the swung trapezoid. far is
        // the screen x of the far edge, shown is the on-screen width and inner is the far edge's
        // half height.
        final float far = left.screenX(PANE_MARGIN + PANE_WIDTH);
        final float shown = far - PANE_MARGIN;
        final float inner = outer * left.nearness(PANE_WIDTH);
        final int width = Math.round(shown * pixels);
        final int height = Math.round(outer * 2 * pixels);
        // Glass colour in the high 32 bits, pixel width from bit 16 and outer in the low bits; a
        // change in any of them forces a repaint.
        final long look = (long) glass << 32 | (long) width << 16 | outer;
        // Repaints and uploads only when the canvas size or look key changes, otherwise reuses the
        // uploaded texture.
        if (!PANE.sized(width, height) || paneLook != look) {
            paintPane(PANE.pixels(width, height), width, height, outer * pixels, inner * pixels, glass, pixels);
            PANE.upload();
            paneLook = look;
        }
        final int span = Math.round(shown);
        // Drawn straight to the screen, not through a Tilt, since the painted shape already
        // carries the perspective.
        PANE.draw(graphics, PANE_MARGIN, center - outer, PANE_MARGIN + span, center + outer, false);
        final int rightHinge = Math.round(right.hinge);
        // The right pane reuses the same image, placed to end at its hinge, with the last flag set
        // to true where the left pane's is false.
        PANE.draw(graphics, rightHinge - span, center - outer, rightHinge, center + outer, true);
    }

    /**
     * Paints one pane's pixels at native resolution: the glass body, the bezel line and the inner line, faded at
     * the slanted edges.
     */
    private static void paintPane(NativeImage image, int width, int height, float outer, float inner,
                                  int glass, float pixels) {
        // The bezel and the inner line scale with the GUI, but never go thinner than a pixel.
        final float stroke = Math.max(1F, pixels * 0.6F);
        // Inset of the faint inner line from the edge: the stroke plus at least two pixels.
        final float trim = stroke + Math.max(2F, pixels * 2F);
        // The half height falls linearly from outer at the hinge side to inner at the far side.
        // For example, outer 198, inner 146 and width 300 give a slope of about 0.17.
        final float slope = (outer - inner) / width;
        // Dividing the vertical gap by sqrt(1 + slope²) turns it into the perpendicular distance
        // to the slanted edge, so lines keep an even thickness.
        final float across = Mth.sqrt(1F + slope * slope);
        for (int py = 0; py < height; py++) {
            for (int px = 0; px < width; px++) {
                final float x = px + 0.5F;
                // The half-height the trapezoid allows here, and this pixel's distance to its slanted edge.
                final float half = outer - slope * x;
                final float edge = (half - Math.abs(py + 0.5F - height / 2F)) / across;
                // Distance to the nearer vertical side; the nearest of all edges then decides the
                // bezel.
                final float side = Math.min(x, width - x);
                final float in = Math.min(edge, side);
                int color = glass;
                // The bezel line sits within stroke of the nearest edge. The alpha ramps over half
                // a pixel either side.
                color = HudCanvas.over(color, BLUE, stroke + 0.5F - in);
                // The inner line's strength peaks where the pixel's edge distance equals trim and
                // falls by one per pixel either side.
                color = HudCanvas.over(color, FAINT, stroke * 0.75F + 0.5F - Math.abs(in - trim));
                // Pixels past the slanted edge, where edge is negative, fade out and cut the
                // trapezoid. The vertical sides are not faded.
                image.setPixel(px, py, HudCanvas.fade(color, edge + 0.5F));
            }
        }
    }

    /**
     * The left pane: place and time, the map, the coordinates, the linked gate's distance, and the generator.
     */
    private static void scanner(Font font, Surface pane, PuddleJumperEntity jumper, Optional<BlockPos> gate,
                                int left, int top, float pixels, float partialTick) {
        final Level level = jumper.level();
        final BlockPos at = jumper.blockPosition();
        // Width of the scanner's text column in pane units.
        final int width = 90;
        final String time = timeOfDay(level);
        pane.text(font, time, left + width - font.width(time), top, BLUE);
        // The world name is truncated to leave a 4-unit gap before the right-aligned time.
        pane.text(font, font.plainSubstrByWidth(worldName(level), width - font.width(time) - 4), left, top, PALE);
        pane.text(font, font.plainSubstrByWidth(biomeName(level.getBiome(at)), width), left, top + LINE, BLUE);
        final int mapX = left + width / 2;
        // The map's centre sits below the two text lines, 22 units under the top.
        final int mapY = top + 22 + JumperMap.RADIUS;
        // JumperMap.update returns the canvas to show, and the pane's blit warps it onto the swung
        // plane.
        pane.blit(JumperMap.update(pixels, level, jumper.getPosition(partialTick),
                jumper.getYRot(partialTick), gate, partialTick),
                mapX - JumperMap.RADIUS, mapY - JumperMap.RADIUS, mapX + JumperMap.RADIUS, mapY + JumperMap.RADIUS);
        final int below = top + 22 + JumperMap.RADIUS * 2 + LINE / 2;
        // X and Y share one line and Z takes the next, since the column is narrow.
        pane.text(font, at.getX() + " " + at.getY(), left, below, PALE);
        pane.text(font, Integer.toString(at.getZ()), left, below + LINE, PALE);
        final String gateText = gate
                .map(pos -> Component.translatableWithFallback("hud.sgcraft.jumper.gate", "GATE %s",
                        distance(Math.sqrt(pos.distToCenterSqr(jumper.position())))).getString())
                .orElse(Component.translatableWithFallback("hud.sgcraft.jumper.no_gate", "NO GATE").getString());
        pane.text(font, font.plainSubstrByWidth(gateText, width), left, below + LINE * 2, gate.isPresent() ? GREEN : FAINT);
        // The generator row sits 3 units below the gate line.
        generator(font, pane, jumper, left, below + LINE * 3 + 3, width);
    }

    /**
     * The generator gauge with its charge, or the seconds left blinking while the shield is down.
     */
    private static void generator(Font font, Surface pane, PuddleJumperEntity jumper, int left, int top, int width) {
        final long down = jumper.shieldDownTicks();
        final boolean blink = jumper.level().getGameTime() / 10L % 2L == 0L;
        final float charge = jumper.generator();
        pane.text(font, Component.translatableWithFallback("hud.sgcraft.jumper.generator", "GEN").getString(),
                left, top, BLUE);
        // The bar starts after the 22-unit label and stops PANE_WIDTH/4 = 26 units short of the
        // column's end, leaving room for the reading. With width 90, that is 42 units, or 10
        // segments.
        final int barLeft = left + LINE * 2 + 2;
        final int barRight = left + width - PANE_WIDTH / 4;
        final int segments = (barRight - barLeft) / VITAL_SEGMENT;
        // A 0.2-segment tolerance: charge 0.5 over 10 segments lights ceil(4.8) = 5, and 0.01
        // lights ceil(-0.1) = 0.
        final int lit = (int) Math.ceil(charge * segments - 0.2D);
        final int color = down > 0 ? RED : charge < GENERATOR_LOW ? YELLOW : BLUE;
        for (int segment = 0; segment < segments; segment++) {
            final int x = barLeft + segment * VITAL_SEGMENT;
            pane.fill(x, top + 1, x + VITAL_SEGMENT - 1, top + LINE - 3, segment < lit ? color : UNLIT);
        }
        // Ticks of shield downtime are shown as whole seconds rounded up: 21 ticks shows 2S and 20
        // shows 1S.
        final String reading = down > 0
                ? Component.translatableWithFallback("hud.sgcraft.jumper.generator_down", "%sS",
                (down + 19) / 20).getString()
                : Math.round(charge * 100F) + "%";
        // The reading is always shown while the shield is up; while it is down it blinks every 10
        // game ticks.
        if (down <= 0 || blink) {
            pane.text(font, reading, left + width - font.width(reading), top, down > 0 ? RED : color);
        }
    }

    /**
     * The right pane: speed and altitude gauges, the readouts beside them, and the status lamps.
     */
    private static void instruments(Font font, Surface pane, Minecraft minecraft, PuddleJumperEntity jumper,
                                    int left, int top) {
        // Horizontal distance moved since the previous tick times 20 ticks per second gives blocks
        // per second. It is not interpolated, so it updates once per tick.
        final double speed = Math.hypot(jumper.getX() - jumper.xo, jumper.getZ() - jumper.zo) * 20D;
        // Signed vertical rate in blocks per second; positive means climbing.
        final double climb = (jumper.getY() - jumper.yo) * 20D;
        final int ground = aboveGround(jumper);
        final int barsTop = top + LINE + 2;
        final int barsHeight = SEGMENTS * SEGMENT_HEIGHT;
        bar(pane, left, barsTop, speed / SEGMENT_SPEED);
        // A ground reading of -1 means beyond reach, and passing 8 lights the whole bar.
        bar(pane, left + 16, barsTop, ground < 0 ? SEGMENT_GROUND * 2D : ground / SEGMENT_GROUND);
        // Readouts are centred over the 10-unit gauge columns, which sit at left and left + 16.
        pane.centeredText(font, Integer.toString((int) Math.round(speed)), left + 5, top, PALE);
        pane.centeredText(font, Integer.toString(Mth.floor(jumper.getY())), left + 21, top, PALE);
        pane.centeredText(font, Component.translatableWithFallback("hud.sgcraft.jumper.speed", "M/S").getString(),
                left + 5, barsTop + barsHeight + 2, BLUE);
        pane.centeredText(font, "Y", left + 21, barsTop + barsHeight + 2, BLUE);
        // The reading column beside the gauges.
        final int text = left + 34;
        pane.text(font, Component.translatableWithFallback("hud.sgcraft.jumper.ground", "AGL %s",
                ground < 0 ? "> " + GROUND_REACH : Integer.toString(ground)).getString(),
                text, barsTop, BLUE);
        // The sign is always printed, for example +2.5 or -0.5.
        pane.text(font, String.format(Locale.ROOT, "%+.1f", climb), text, barsTop + LINE + 2, BLUE);
        pane.text(font, (jumper.powered() ? Component.translatableWithFallback("hud.sgcraft.jumper.drive_on", "DRIVE ON")
                : Component.translatableWithFallback("hud.sgcraft.jumper.drive_off", "DRIVE OFF")).getString(),
                text, barsTop + LINE * 2 + 6, jumper.powered() ? GREEN : RED);
        // Creative mode shows the drone count as infinite and never marks it red.
        final boolean endless = minecraft.player != null && minecraft.player.isCreative();
        pane.text(font, Component.translatableWithFallback("hud.sgcraft.jumper.drones", "DRONES %s",
                endless ? "∞" : Integer.toString(jumper.drones())).getString(),
                text, barsTop + LINE * 3 + 8, !endless && jumper.drones() <= 0 ? RED : YELLOW);
        final float pods = jumper.pods(1F);
        // pods(1F) is tested against 0 and 1. The lamp is green when out and at 1, yellow while
        // out below 1 or in but above 0, and unlit at 0 when in.
        int podsLamp = 0;
        if (jumper.podsOut()) {
            podsLamp = pods >= 1F ? GREEN : YELLOW;
        } else if (pods > 0F) {
            podsLamp = YELLOW;
        }
        // Reads local key state, so turbo lights only while pods read 1 and both sprint and
        // forward are held on this client.
        final boolean turbo = jumper.pods(1F) >= 1F && minecraft.options.keySprint.isDown()
                && minecraft.options.keyUp.isDown();
        // The status lamps, two to a row.
        final int lampTop = barsTop + barsHeight + 14;
        final int rowStep = LAMP_HEIGHT + 2;
        final int right = left + LAMP_WIDTH + 2;
        lamp(pane, font, left, lampTop, Component.translatableWithFallback("hud.sgcraft.jumper.pods", "PODS"), podsLamp);
        lamp(pane, font, right, lampTop, Component.translatableWithFallback("hud.sgcraft.jumper.turbo", "TURBO"),
                turbo ? GREEN : 0);
        lamp(pane, font, left, lampTop + rowStep, Component.translatableWithFallback("hud.sgcraft.jumper.headlights", "LIGHTS"),
                jumper.headlights() ? GREEN : 0);
        lamp(pane, font, right, lampTop + rowStep, Component.translatableWithFallback("hud.sgcraft.jumper.door", "DOOR"),
                jumper.hatchOpen() ? RED : 0);
        final float bays = jumper.bays(1F);
        // Same pattern with the bays, except a fully armed state lights red.
        int armedLamp = 0;
        if (jumper.armed()) {
            armedLamp = bays >= 1F ? RED : YELLOW;
        } else if (bays > 0F) {
            armedLamp = YELLOW;
        }
        lamp(pane, font, left, lampTop + rowStep * 2, Component.translatableWithFallback("hud.sgcraft.jumper.armed", "ARMED"), armedLamp);
        lamp(pane, font, right, lampTop + rowStep * 2,
                Component.translatableWithFallback("hud.sgcraft.jumper.friendly_fire", "FRIEND"),
                jumper.friendlyFire() ? YELLOW : 0);
        // The bottom row: shield and cloak.
        final int bottomRow = lampTop + rowStep * 3;
        // Green while the shield is up, red while a shield-down countdown runs, else unlit.
        lamp(pane, font, left, bottomRow,
                Component.translatableWithFallback("hud.sgcraft.jumper.shield", "SHIELD"),
                jumper.shieldUp() ? GREEN : jumper.shieldDownTicks() > 0 ? RED : 0);
        final float cloak = jumper.cloak(1F);
        // Same pattern as the pods lamp, using the cloak value and cloaked state.
        int cloakLamp = 0;
        if (jumper.cloaked()) {
            cloakLamp = cloak >= 1F ? GREEN : YELLOW;
        } else if (cloak > 0F) {
            cloakLamp = YELLOW;
        }
        lamp(pane, font, right, bottomRow,
                Component.translatableWithFallback("hud.sgcraft.jumper.cloak", "CLOAK"),
                cloakLamp);
    }

    /** One eight-segment gauge column, lit from the bottom. */
    private static void bar(Surface pane, int left, int top, double reading) {
        // The reading is capped at SEGMENTS and given a 0.2 tolerance: 2.4 lights 3 and 1.02
        // lights 1. Zero or negative readings light none.
        final int lit = (int) Math.ceil(Math.min(SEGMENTS, reading) - 0.2D);
        for (int segment = 0; segment < SEGMENTS; segment++) {
            // Segment 0 is the bottom one, so the gauge fills upward.
            final int y = top + (SEGMENTS - 1 - segment) * SEGMENT_HEIGHT;
            pane.fill(left, y + 1, left + 10, y + SEGMENT_HEIGHT - 1, segment < lit ? BLUE : UNLIT);
        }
    }

    private static String worldName(Level level) {
        // Translated from the dimension's description key, falling back to its path with
        // underscores as spaces, then upper-cased.
        final Identifier id = level.dimension().identifier();
        return Component.translatableWithFallback(
                Util.makeDescriptionId("dimension", id), id.getPath().replace('_', ' ')).getString().toUpperCase(Locale.ROOT);
    }

    private static void targets(GuiGraphicsExtractor graphics, Font font, PuddleJumperEntity jumper,
                                List<LivingEntity> marked, @Nullable LivingEntity locked, Projection view,
                                float partialTick) {
        boolean lockedShown = false;
        // A copy, so the locked target can be appended without changing the caller's list; it is
        // added only if not already marked.
        final List<LivingEntity> shown = new ArrayList<>(marked);
        if (locked != null && !shown.contains(locked)) {
            shown.add(locked);
        }
        for (final LivingEntity hostile : shown) {
            final int[] colors = markColors(hostile);
            final int[] box = screenBox(hostile, view, partialTick);
            // Boxes wholly off screen, or with any corner behind the camera, draw nothing here.
            if (box == null || box[2] < 0 || box[0] > graphics.guiWidth()
                    || box[3] < 0 || box[1] > graphics.guiHeight()) {
                continue;
            }
            // Identity comparison with the locked entity.
            if (hostile == locked) {
                lockedShown = true;
                // The locked target gets a wider outline and corner brackets, with its range below and name above.
                outline(graphics, box[0] - 2, box[1] - 2, box[2] + 2, box[3] + 2, colors[1]);
                brackets(graphics, box[0] - 4, box[1] - 4, box[2] + 4, box[3] + 4, colors[2]);
                final String lock = Component.translatableWithFallback("hud.sgcraft.jumper.lock",
                        "LOCK %s", distance(Math.sqrt(hostile.distanceToSqr(jumper)))).getString();
                // The range goes 6 pixels below the box and the name 14 above it.
                graphics.centeredText(font, lock, (box[0] + box[2]) / 2, box[3] + 6, colors[2]);
                graphics.centeredText(font, hostile.getDisplayName(), (box[0] + box[2]) / 2, box[1] - 14, colors[2]);
            } else {
                outline(graphics, box[0], box[1], box[2], box[3], colors[0]);
            }
        }
        // A locked target with no box on screen: a diamond points toward it from near the screen edge.
        if (locked != null && !lockedShown) {
            // When the locked target has no box on screen, its bearing vector is scaled to half
            // the screen less 24 pixels. For example, dead right on an 800-wide screen puts the
            // diamond at x = 776.
            final double[] way = view.bearing(locked.getBoundingBox().getCenter());
            final int x = graphics.guiWidth() / 2 + (int) Math.round(way[0] * (graphics.guiWidth() / 2 - 24));
            final int y = graphics.guiHeight() / 2 - (int) Math.round(way[1] * (graphics.guiHeight() / 2 - 24));
            diamond(graphics, x, y, 7, LOCKED);
            diamond(graphics, x, y, 4, RED);
            graphics.centeredText(font, distance(Math.sqrt(locked.distanceToSqr(jumper))), x, y + 10, LOCKED);
        }
    }

    /** The locked target's name, health and health bar at the top of the screen. */
    private static void targetHealth(GuiGraphicsExtractor graphics, Font font, LivingEntity target, int middle) {
        final Flat screen = new Flat(graphics);
        final int lit = markColors(target)[1];
        // The panel's edge and health use the target's lit mark colour, so its kind reads at a
        // glance.
        cutPanel(screen, middle - HEALTH_WIDTH / 2, HEALTH_TOP, HEALTH_WIDTH, LINE * 2 + 4, PANE_MARGIN, BAR, lit);
        final String health = Math.round(target.getHealth()) + "/" + Math.round(target.getMaxHealth());
        // Room for the name: the panel width less 14 units of padding and the health text.
        final int room = HEALTH_WIDTH - 14 - font.width(health);
        screen.text(font, font.plainSubstrByWidth(target.getDisplayName().getString().toUpperCase(Locale.ROOT), room),
                middle - HEALTH_WIDTH / 2 + LINE - 4, HEALTH_TOP + 4, PALE);
        screen.text(font, health, middle + HEALTH_WIDTH / 2 - LINE + 4 - font.width(health), HEALTH_TOP + 4, lit);
        // Max health is floored at 1 to avoid dividing by zero, and the share is clamped to 0 to
        // 1.
        final float share = Mth.clamp(target.getHealth() / Math.max(1F, target.getMaxHealth()), 0F, 1F);
        final int segments = HEALTH_SEGMENTS;
        final int span = 7;
        // A small tolerance: half health lights ceil(9.99) = 10 segments, and any share above
        // 0.0005 lights at least one.
        final int shown = (int) Math.ceil(share * segments - 0.01F);
        for (int i = 0; i < segments; i++) {
            final int x = middle - HEALTH_WIDTH / 2 + LINE - 4 + i * span;
            screen.fill(x, HEALTH_TOP + LINE + 5, x + span - 1, HEALTH_TOP + LINE * 2, i < shown ? lit : UNLIT);
        }
    }

    /** The mark colours for an entity: {@code [faint outline, lit outline, lock ink]}. */
    private static int[] markColors(Entity entity) {
        // Hostility is tested first, so a hostile player gets red; other players get purple and
        // everything else blue.
        if (JumperTargets.hostile(entity)) {
            return new int[]{TARGET_FAINT, TARGET, LOCKED};
        }
        if (entity instanceof Player) {
            return new int[]{PLAYER_FAINT, PLAYER, PLAYER_LOCKED};
        }
        return new int[]{FRIEND_FAINT, FRIEND, FRIEND_LOCKED};
    }

    /** The jumper's shared target, resolved client-side; {@code null} when there is none or it is dead. */
    private static @Nullable LivingEntity shared(PuddleJumperEntity jumper) {
        // A negative target id means none. The id must also resolve in this client level to a
        // living entity that is alive.
        return jumper.target() >= 0 && jumper.level().getEntity(jumper.target()) instanceof LivingEntity living && living.isAlive()
                ? living : null;
    }

    /** The entity's box on screen; {@code null} when any corner is behind the eye. */
    private static int @Nullable [] screenBox(Entity entity, Projection view, float partialTick) {
        // The box is shifted from the current position to the interpolated one, so it follows the
        // rendered entity between ticks.
        final AABB box = entity.getBoundingBox().move(entity.getPosition(partialTick).subtract(entity.position()));
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        int bottom = Integer.MIN_VALUE;
        // Bits 0, 1 and 2 of corner choose min or max on x, y and z, covering all eight corners.
        for (int corner = 0; corner < 8; corner++) {
            final int[] at = view.at(new Vec3((corner & 1) == 0 ? box.minX : box.maxX,
                    (corner & 2) == 0 ? box.minY : box.maxY,
                    (corner & 4) == 0 ? box.minZ : box.maxZ));
            if (at == null) {
                // One corner behind the eye drops the whole box, rather than drawing a distorted
                // one.
                return null;
            }
            left = Math.min(left, at[0]);
            top = Math.min(top, at[1]);
            right = Math.max(right, at[0]);
            bottom = Math.max(bottom, at[1]);
        }
        return new int[]{left, top, right, bottom};
    }

    /**
     * A one-pixel frame inside the rectangle: full-width top and bottom rows, and the sides
     * between them.
     */
    private static void outline(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1, int color) {
        graphics.fill(x0, y0, x1, y0 + 1, color);
        graphics.fill(x0, y1 - 1, x1, y1, color);
        graphics.fill(x0, y0 + 1, x0 + 1, y1 - 1, color);
        graphics.fill(x1 - 1, y0 + 1, x1, y1 - 1, color);
    }

    /**
     * Corner brackets around a box, two pixels thick; the arms scale with the box, between 4 and 10 pixels.
     */
    private static void brackets(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1, int color) {
        // Arms are a quarter of the shorter side, clamped to 4 to 10 pixels; a 60 by 20 box gives
        // 5.
        final int arm = Math.max(4, Math.min(10, Math.min(x1 - x0, y1 - y0) / 4));
        // Each entry is a corner and the x and y directions pointing into the box.
        for (final int[] corner : new int[][]{{x0, y0, 1, 1}, {x1, y0, -1, 1}, {x0, y1, 1, -1}, {x1, y1, -1, -1}}) {
            final int x = corner[0];
            final int y = corner[1];
            final int dx = corner[2];
            final int dy = corner[3];
            // The horizontal arm is 2 pixels thick; the next fill adds the vertical arm from the
            // same corner.
            graphics.fill(Math.min(x, x + dx * arm), Math.min(y, y + dy * 2),
                    Math.max(x, x + dx * arm), Math.max(y, y + dy * 2), color);
            graphics.fill(Math.min(x, x + dx * 2), Math.min(y, y + dy * arm),
                    Math.max(x, x + dx * 2), Math.max(y, y + dy * arm), color);
        }
    }

    /** The linked gate's marker, two blocks above its centre, with its distance. */
    private static void gateMarker(GuiGraphicsExtractor graphics, Font font, PuddleJumperEntity jumper,
                                   Projection view, BlockPos gate) {
        final int[] at = view.at(Vec3.atCenterOf(gate).add(0D, 2D, 0D));
        // Unlike the locked target, an off-screen or behind-camera gate gets no edge pointer.
        if (at == null || at[0] < 0 || at[0] > graphics.guiWidth() || at[1] < 0 || at[1] > graphics.guiHeight()) {
            return;
        }
        diamond(graphics, at[0], at[1], 8, BLUE);
        diamond(graphics, at[0], at[1], 6, FAINT);
        graphics.text(font, distance(Math.sqrt(gate.distToCenterSqr(jumper.position()))), at[0] + 12, at[1] - 4, PALE, true);
    }

    private static void diamond(GuiGraphicsExtractor graphics, int x, int y, int size, int color) {
        // Only the outline: two pixels per row at ±(size − |row|), which meet in one pixel at the
        // top and bottom rows. Size 8 gives 17 rows.
        for (int row = -size; row <= size; row++) {
            final int half = size - Math.abs(row);
            graphics.fill(x - half, y + row, x - half + 1, y + row + 1, color);
            graphics.fill(x + half, y + row, x + half + 1, y + row + 1, color);
        }
    }

    /** The blinking open-door warning, and the notice while holding for terrain. */
    private static void warnings(GuiGraphicsExtractor graphics, Font font, PuddleJumperEntity jumper,
                                 boolean blink, int screenWidth) {
        // In scaled units, below the compass and its readout box.
        final int top = 68;
        // The door warning blinks only while the hatch is open and the drive is on.
        if (jumper.hatchOpen() && jumper.powered() && blink) {
            graphics.centeredText(font,
                    Component.translatableWithFallback("hud.sgcraft.jumper.door_warning", "DOOR DOWN, RAISE TO FLY"),
                    screenWidth / 2, top, RED);
        }
        if (jumper.awaitingTerrain()) {
            graphics.centeredText(font, Component.translatableWithFallback("hud.sgcraft.jumper.awaiting_terrain",
                    "HOLDING FOR TERRAIN"), screenWidth / 2, top + 12, PALE);
        }
    }

    /**
     * A heading strip along the top: the ticks slide under a centre caret, with the heading read out below.
     */
    private static void compass(GuiGraphicsExtractor graphics, Font font, PuddleJumperEntity jumper,
                                int middle, float partialTick) {
        final Flat screen = new Flat(graphics);
        final int left = middle - COMPASS_WIDTH / 2;
        final int top = COMPASS_TOP;
        final int bottom = top + COMPASS_HEIGHT;
        cutPanel(screen, left, top, COMPASS_WIDTH, COMPASS_HEIGHT, COMPASS_TICK, BAR, BLUE);
        // Yaw turned so that north reads zero.
        final float heading = Mth.positiveModulo(jumper.getYRot(partialTick) + 180F, 360F);
        // At 1.8 units per degree, the 50° span reaches 90 units each way, just inside the 92-unit
        // inner band.
        final float perDegree = 1.8F;
        // Ticks stay inside the strip's inner band.
        final int inner = COMPASS_WIDTH / 2 - 8;
        // The first tick is the multiple of 5 at or below heading − 50; heading 123.4 gives
        // floor(14.68) × 5 = 70.
        final int first = Mth.floor((heading - COMPASS_SPAN) / COMPASS_TICK) * COMPASS_TICK;
        // Degrees run unwrapped and may be negative or above 360; the floorMod below wraps them,
        // so heading 10 starts at -40, labelled 320.
        for (int degree = first; degree <= heading + COMPASS_SPAN; degree += COMPASS_TICK) {
            final int x = Math.round(middle + (degree - heading) * perDegree);
            if (Math.abs(x - middle) > inner) {
                continue;
            }
            final int mark = Math.floorMod(degree, 360);
            final boolean cardinal = mark % 90 == 0;
            final boolean half = mark % 45 == 0;
            final boolean labelled = half || mark % 15 == 0;
            // Tick lengths: 7 units for cardinals, 6 for 45° points, 4 for other 15° marks, 2 for
            // the rest.
            final int length = cardinal ? LINE - 3 : half ? LINE - 4 : labelled ? LINE - 6 : 2;
            screen.fill(x, bottom - 3 - length, x + 1, bottom - 3,
                    cardinal ? PALE : labelled ? BLUE : FAINT);
            if (labelled) {
                final String label = half ? compassPoint(mark) : Integer.toString(mark);
                final int width = font.width(label);
                // A label that would cross the inner band's edge is dropped, while its tick still
                // shows.
                if (Math.abs(x - middle) + width / 2 <= inner) {
                    screen.text(font, label, x - width / 2 + 1, top + 3,
                            cardinal ? PALE : half ? BLUE : FAINT);
                }
            }
        }
        // A caret at the top and a line down the centre mark the heading.
        for (int row = 0; row < 4; row++) {
            // Four rows narrowing from 7 pixels to 1 form the caret.
            screen.fill(middle - 3 + row, top + 1 + row, middle + 4 - row, top + 2 + row, GREEN);
        }
        screen.fill(middle, top + 12, middle + 1, bottom - 2, GREEN);
        // The modulo catches headings like 359.6 that round to 360, so they read 000.
        final int degrees = Math.round(heading) % 360;
        // Example: heading 7 reads "007° N".
        final String readout = String.format(Locale.ROOT, "%03d° %s", degrees, compassPoint(degrees));
        final int boxWidth = font.width(readout) + PANE_MARGIN * 2 + 2;
        // The readout box hangs from the strip's bottom, overlapping it by one unit.
        cutPanel(screen, middle - boxWidth / 2, bottom - 1, boxWidth, LINE + 3, PANE_MARGIN - 1, CONSOLE, GREEN);
        screen.centeredText(font, readout, middle + 1, bottom + 2, GREEN);
    }

    /** The key hints panel in the bottom left corner, in two columns. */
    private static void keys(GuiGraphicsExtractor graphics, Font font, Minecraft minecraft, boolean pilot,
                             boolean operator) {
        final Options options = minecraft.options;
        final List<String[]> keys = new ArrayList<>();
        if (pilot) {
            keys.addAll(flyingKeys(options));
        }
        keys.add(new String[]{keyName(JumperKeys.COMPUTER), keyLabel("computer", "COMPUTER")});
        if (operator) {
            keys.add(new String[]{keyName(JumperKeys.ARM), keyLabel("arm", "ARM")});
            keys.add(new String[]{keyName(JumperKeys.TARGET), keyLabel("target", "TARGET")});
            keys.add(new String[]{keyName(JumperKeys.FIRE), keyLabel("fire", "FIRE")});
            keys.add(new String[]{keyName(JumperKeys.FRIENDLY_FIRE), keyLabel("friendly_fire", "FRIENDLY")});
        }
        keys.add(new String[]{keyName(options.keyShift), keyLabel("stand", "STAND UP")});
        final Flat screen = new Flat(graphics);
        // Rows are half the entries rounded up, filled column by column. A pilot who is also
        // operator has 17 entries, so 9 rows, and entry 9 starts the right column.
        final int rows = (keys.size() + 1) / 2;
        final int width = PANE_MARGIN * 2 + KEY_COLUMN * 2;
        final int height = rows * KEY_ROW + PANE_MARGIN * 2;
        final int left = PANE_MARGIN;
        // Anchored to the bottom-left corner in unscaled pixels, growing upward with the row
        // count.
        final int top = graphics.guiHeight() - PANE_MARGIN - height;
        cutPanel(screen, left, top, width, height, PANE_MARGIN, BAR, BLUE);
        for (int i = 0; i < keys.size(); i++) {
            final int x = left + PANE_MARGIN + (i / rows) * KEY_COLUMN;
            final int y = top + PANE_MARGIN + (i % rows) * KEY_ROW;
            cutPanel(screen, x, y, KEY_CAP, LINE, 2, CONSOLE, FAINT);
            // Key names are truncated to fit inside the cap with 2 pixels either side.
            screen.centeredText(font, font.plainSubstrByWidth(keys.get(i)[0], KEY_CAP - 4), x + KEY_CAP / 2, y + 1, PALE);
            screen.text(font, font.plainSubstrByWidth(keys.get(i)[1], KEY_COLUMN - KEY_CAP - PANE_MARGIN - 2), x + KEY_CAP + PANE_MARGIN, y + 1, BLUE);
        }
    }

    /**
     * The pilot's flying keys, read live from the current bindings.
     */
    private static List<String[]> flyingKeys(Options options) {
        return List.of(
                new String[]{keyName(options.keyUp) + "/" + keyName(options.keyDown), keyLabel("thrust", "THRUST")},
                new String[]{keyName(options.keyLeft) + "/" + keyName(options.keyRight), keyLabel("turn", "TURN")},
                new String[]{keyName(options.keyJump), keyLabel("climb", "CLIMB")},
                new String[]{keyName(JumperKeys.DESCEND), keyLabel("descend", "DESCEND")},
                new String[]{keyName(options.keySprint), keyLabel("turbo", "TURBO")},
                new String[]{keyName(JumperKeys.POWER), keyLabel("drive", "DRIVE")},
                new String[]{keyName(JumperKeys.HEADLIGHTS), keyLabel("lights", "LIGHTS")},
                new String[]{keyName(JumperKeys.PODS), keyLabel("pods", "PODS")},
                new String[]{keyName(JumperKeys.DOOR), keyLabel("door", "DOOR")},
                new String[]{keyName(JumperKeys.SHIELD), keyLabel("shield", "SHIELD")},
                new String[]{keyName(JumperKeys.CLOAK), keyLabel("cloak", "CLOAK")});
    }

    private static String keyName(KeyMapping key) {
        // Shortens English key names: "Left Control" becomes "LCONTROL" and then "LCTRL", while
        // "Left Arrow" loses " ARROW" first and stays "LEFT".
        return key.getTranslatedKeyMessage().getString().toUpperCase(Locale.ROOT)
                .replace(" ARROW", "").replace("KEYPAD ", "KP").replace("ENTER", "ENT")
                .replace("LEFT ", "L").replace("RIGHT ", "R").replace("CONTROL", "CTRL");
    }

    private static String keyLabel(String name, String fallback) {
        // Keys share the prefix hud.sgcraft.jumper.key., with the given English text as fallback.
        return Component.translatableWithFallback("hud.sgcraft.jumper.key." + name, fallback).getString();
    }

    /** The first-person crosshair: a small ring with a short line either side. */
    private static void reticle(GuiGraphicsExtractor graphics) {
        // In unscaled pixels, since reticle is drawn after popMatrix.
        final int x = graphics.guiWidth() / 2;
        final int y = graphics.guiHeight() / 2;
        ring(graphics, x, y, 5, FAINT);
        // The side dashes are 9 pixels each, leaving a gap around the 5-pixel ring.
        graphics.fill(x - 16, y, x - 7, y + 1, FAINT);
        graphics.fill(x + 8, y, x + 17, y + 1, FAINT);
    }

    private static void ring(GuiGraphicsExtractor graphics, int x, int y, int radius, int color) {
        // Six dots per unit of radius, so radius 5 draws 30 one-pixel dots.
        for (int i = 0, steps = radius * 6; i < steps; i++) {
            final double angle = i * Math.PI * 2 / steps;
            final int px = x + (int) Math.round(Math.cos(angle) * radius);
            final int py = y + (int) Math.round(Math.sin(angle) * radius);
            graphics.fill(px, py, px + 1, py + 1, color);
        }
    }

    /** A chevron floating a few blocks out along the jumper's heading, for third person. */
    private static void facing(GuiGraphicsExtractor graphics, PuddleJumperEntity jumper, Projection view,
                               float partialTick) {
        // Pitch 0, so the direction is horizontal along the jumper's yaw, not the camera's.
        final Vec3 ahead = Vec3.directionFromRotation(0F, jumper.getYRot(partialTick));
        // The chevron point sits 7 blocks ahead of the jumper and 3 up, and is skipped when behind
        // the camera.
        final int[] at = view.at(jumper.getPosition(partialTick).add(ahead.scale(7D)).add(0D, 3D, 0D));
        if (at != null) {
            // Two diagonal arms rise toward the centre, meeting one pixel either side of it to
            // form a caret-like point.
            for (int i = 0; i < 9; i++) {
                graphics.fill(at[0] - 9 + i, at[1] - i / 2, at[0] - 8 + i, at[1] - i / 2 + 2, BLUE);
                graphics.fill(at[0] + 9 - i, at[1] - i / 2, at[0] + 10 - i, at[1] - i / 2 + 2, BLUE);
            }
        }
    }

    /**
     * Draws the hotbar inside a console frame while riding a jumper, with the vitals panel above it when shown.
     * Returns whether it drew.
     */
    public static boolean extractHotbar(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        final Minecraft minecraft = Minecraft.getInstance();
        final LocalPlayer player = minecraft.player;
        final PuddleJumperEntity jumper = ridden(player);
        if (player == null || jumper == null) {
            return false;
        }
        // Centred horizontally, 22 pixels from the bottom, in unscaled GUI pixels.
        final int left = graphics.guiWidth() / 2 - HOTBAR_WIDTH / 2;
        final int top = graphics.guiHeight() - 22;
        // The frame reaches 3 pixels beyond the slots on each side.
        cutPanel(new Flat(graphics), left - 3, top - 2, HOTBAR_WIDTH + 6, 24, 6, BAR, BLUE);
        final int selected = player.getInventory().getSelectedSlot();
        // Each stack gets its own seed for graphics.item, counting from 1; the off hand takes the
        // next one.
        int seed = 1;
        for (int slot = 0; slot < 9; slot++) {
            final int x = left + 1 + slot * SLOT;
            slot(graphics, x, top + 1, slot == selected);
            item(graphics, minecraft, player, player.getInventory().getItem(slot), x + 2, top + 3, seed++);
        }
        // The off hand sits beyond the hotbar, on the side opposite the main arm.
        final ItemStack offhand = player.getOffhandItem();
        if (!offhand.isEmpty()) {
            // The off hand slot goes 26 pixels left of the hotbar when the off arm is the left
            // one, otherwise just past the frame's right edge.
            final int x = player.getMainArm().getOpposite() == HumanoidArm.LEFT
                    ? left - 26
                    : left + HOTBAR_WIDTH + 6;
            slot(graphics, x, top + 1, false);
            item(graphics, minecraft, player, offhand, x + 2, top + 3, seed);
        }
        // The vitals panel sits one pixel above the hotbar frame.
        if (vitalsShown()) {
            vitals(graphics, minecraft.font, player, left - 3,
                    top - 2 - VITALS_HEIGHT - 1);
        }
        // Returns false only when the player is not riding a jumper.
        return true;
    }

    /** Whether the vitals panel is drawn: while riding, in a game mode that can take damage. */
    public static boolean vitalsShown() {
        final Minecraft minecraft = Minecraft.getInstance();
        // Also requires a game mode present on the client that reports the player can be hurt.
        return ridden(minecraft.player) != null && minecraft.gameMode != null && minecraft.gameMode.canHurtPlayer();
    }

    /** The vitals panel: health, food, armour and experience, two to a row. */
    private static void vitals(GuiGraphicsExtractor graphics, Font font, LocalPlayer player,
                               int left, int top) {
        final Flat screen = new Flat(graphics);
        final int width = HOTBAR_WIDTH + 6;
        cutPanel(screen, left, top, width, VITALS_HEIGHT, 5, BAR, BLUE);
        final int half = width / 2;
        final int upper = top + 4;
        final int lower = upper + LINE;
        final float absorption = player.getAbsorptionAmount();
        final float health = player.getHealth();
        // The bar shows health over max health, floored at 1, while the number adds absorption and
        // rounds up. It turns yellow while any absorption remains.
        vital(screen, font, left + 4, upper, "health", "HP", health / Math.max(1F, player.getMaxHealth()),
                Integer.toString(Mth.ceil(health + absorption)), absorption > 0F ? YELLOW : RED);
        // Food and armour are read against 20.
        vital(screen, font, left + half + 2, upper, "food", "FOOD", player.getFoodData().getFoodLevel() / 20F,
                Integer.toString(player.getFoodData().getFoodLevel()), YELLOW);
        vital(screen, font, left + 4, lower, "armor", "ARMOR", player.getArmorValue() / 20F,
                Integer.toString(player.getArmorValue()), PALE);
        // The bar is progress within the current level, and the number is the level.
        vital(screen, font, left + half + 2, lower, "experience", "XP", player.experienceProgress,
                Integer.toString(player.experienceLevel), GREEN);
    }

    /** One vital: its label, a segmented bar, and its reading right-aligned after the bar. */
    private static void vital(Surface screen, Font font, int left, int top, String key, String fallback, float share,
                              String reading, int color) {
        screen.text(font, Component.translatableWithFallback("hud.sgcraft.jumper.vital." + key, fallback).getString(),
                left, top, BLUE);
        final int barLeft = left + VITAL_LABEL;
        // A 0.05-segment tolerance after clamping: a share of 0.5 lights ceil(4.95) = 5, and 0.004
        // lights 0.
        final int lit = Mth.ceil(Mth.clamp(share, 0F, 1F) * VITAL_SEGMENTS - 0.05F);
        for (int segment = 0; segment < VITAL_SEGMENTS; segment++) {
            final int x = barLeft + segment * VITAL_SEGMENT;
            screen.fill(x, top + 1, x + VITAL_SEGMENT - 1, top + 7, segment < lit ? color : UNLIT);
        }
        // The reading is right-aligned 16 units past the bar's end.
        final int end = barLeft + VITAL_SEGMENTS * VITAL_SEGMENT + VITAL_READING;
        screen.text(font, reading, end - font.width(reading), top, PALE);
    }

    /** A status lamp; a colour of {@code 0} draws it unlit. */
    private static void lamp(Surface pane, Font font, int left, int top, Component name, int color) {
        // Glass is picked by exact colour match; 0 or any other colour gets CONSOLE.
        final int glass = color == GREEN ? GREEN_GLASS
                : color == RED ? RED_GLASS : color == YELLOW ? YELLOW_GLASS : CONSOLE;
        // An unlit lamp keeps a blue edge and a faint label.
        final int lit = color == 0 ? BLUE : color;
        cutPanel(pane, left, top, LAMP_WIDTH, LAMP_HEIGHT, 2, glass, lit);
        pane.centeredText(font, name.getString(), left + LAMP_WIDTH / 2, top + 2, color == 0 ? FAINT : color);
    }

    private static void slot(GuiGraphicsExtractor graphics, int left, int top, boolean selected) {
        // The selected slot gets a tinted fill and a pale edge.
        cutPanel(new Flat(graphics), left, top, SLOT, SLOT, 4, selected ? SELECTED : CONSOLE,
                selected ? PALE : BLUE);
    }

    /** A panel with its four corners cut diagonally by {@code cut} pixels, filled and edged. */
    private static void cutPanel(Surface pane, int left, int top, int width, int height, int cut, int fill, int edge) {
        // At least 1, so the first and last rows always pass through the row loop below and are
        // drawn as solid edge lines.
        final int bandTop = Math.max(cut, 1);
        // The band is the straight-sided middle between the two cut regions.
        final int bandBottom = height - 1 - bandTop;
        // A panel too short for a middle band draws only the cut rows.
        if (bandTop <= bandBottom) {
            pane.fill(left + 1, top + bandTop, left + width - 1, top + bandBottom + 1, fill);
            pane.fill(left, top + bandTop, left + 1, top + bandBottom + 1, edge);
            pane.fill(left + width - 1, top + bandTop, left + width, top + bandBottom + 1, edge);
        }
        for (int row = 0; row < height; row++) {
            if (row < bandTop || row > bandBottom) {
                // The inset is cut minus the distance from the nearer end, floored at 0. With cut
                // 4 and height 20, row 0 is inset 4 and row 3 is inset 1, and the band covers rows
                // 4 to 15.
                final int in = Math.max(0, Math.max(cut - row, cut - (height - 1 - row)));
                // Inner cut rows draw the fill with an edge pixel on each slanted side; the end
                // rows are solid edge.
                if (row != 0 && row != height - 1) {
                    pane.fill(left + in + 1, top + row, left + width - in - 1, top + row + 1, fill);
                    pane.fill(left + in, top + row, left + in + 1, top + row + 1, edge);
                    pane.fill(left + width - in - 1, top + row, left + width - in, top + row + 1, edge);
                } else {
                    pane.fill(left + in, top + row, left + width - in, top + row + 1, edge);
                }
            }
        }
    }

    private static void item(GuiGraphicsExtractor graphics, Minecraft minecraft, LocalPlayer player, ItemStack stack,
                             int x, int y, int seed) {
        // Empty stacks leave the slot bare, with no item or decorations.
        if (!stack.isEmpty()) {
            graphics.item(player, stack, x, y, seed);
            graphics.itemDecorations(minecraft.font, stack, x, y);
        }
    }

    private static String biomeName(Holder<Biome> biome) {
        // A biome holder without a registry key reads "?". Otherwise the name is translated with
        // its path as fallback and upper-cased.
        return biome.unwrapKey()
                .map(key -> Component.translatableWithFallback(Util.makeDescriptionId("biome", key.identifier()),
                        key.identifier().getPath().replace('_', ' ')).getString())
                .orElse("?").toUpperCase(Locale.ROOT);
    }

    /** The time of day as a clock reading, or dashes in a dimension without a clock. */
    private static String timeOfDay(Level level) {
        // Dimensions whose type has no default clock show dashes.
        if (level.dimensionType().defaultClock().isEmpty()) {
            return "--:--";
        }
        // Shifted by 6000 so clock tick 0 reads 06:00. Hours are ticks/1000 and minutes scale the
        // remainder to 60: tick 1500 becomes 7500, which reads 07:30, and 18000 wraps to 00:00.
        final long ticks = Math.floorMod(level.getDefaultClockTime() + 6000L, 24000L);
        return String.format(Locale.ROOT, "%02d:%02d", ticks / 1000L, ticks % 1000L * 60L / 1000L);
    }

    private static String distance(double meters) {
        // Under 1000 the distance shows as rounded metres, so 999.6 reads "1000 m"; from 1000 up
        // it shows kilometres to one decimal, so 1234 reads "1.2 km".
        return meters < 1000D ? String.format(Locale.ROOT, "%d m", Math.round(meters))
                : String.format(Locale.ROOT, "%.1f km", meters / 1000D);
    }

    /** Blocks between the jumper and the first solid block or fluid below it, or {@code -1} beyond reach. */
    private static int aboveGround(PuddleJumperEntity jumper) {
        final Level level = jumper.level();
        final BlockPos.MutableBlockPos pos = jumper.blockPosition().mutable();
        // Stops at the level's minimum height or after GROUND_REACH steps, whichever comes first.
        for (int down = 0; down < GROUND_REACH && pos.getY() > level.getMinY(); down++) {
            pos.move(0, -1, 0);
            final BlockState state = level.getBlockState(pos);
            // Any block with a collision shape, or any fluid, counts as ground.
            if (!state.getCollisionShape(level, pos).isEmpty() || !state.getFluidState().isEmpty()) {
                // The gap is counted from the floor of the jumper's y, floored at 0. At y 70.3
                // over ground at 64, it is 70 − 64 − 1 = 5.
                return Math.max(0, Mth.floor(jumper.getY()) - pos.getY() - 1);
            }
        }
        return -1;
    }
}
