package com.valsalor.sgcraft.mod.client.jumper;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A radar-style survey of the ground around a flying jumper, drawn into a HUD canvas.
 *
 * <p>A 192x192 block grid of map colours is read a few rows per tick from the
 * loaded chunks, then painted as a disc turned to the jumper's heading, with a
 * sweep line, range rings, a heading arrow and a marker for the gate.
 */
final class JumperMap {

    /** Half the disc's size before it is scaled to the HUD. */
    static final int RADIUS = 24;
    /** Blocks from the centre of the disc to its rim. */
    private static final int RANGE = 72;
    /** Side of the surveyed square, in blocks. */
    private static final int GRID = 192;
    /** The whole grid is read over this many ticks. */
    private static final int SCAN_TICKS = 5;
    /**
     * Rows per tick needed to finish the grid in SCAN_TICKS: ceil(192 / 5) = 39.
     */
    private static final int ROWS_PER_TICK = Mth.positiveCeilDiv(GRID, SCAN_TICKS);
    /** Repaint about thirty times a second. */
    private static final long PAINT_NANOS = 33_000_000L;

    /** Sweep speed, in degrees per tick. */
    private static final float SWEEP = 9F;
    /** Colour of unread or unloaded ground. */
    private static final int UNKNOWN = 0xFF0A1A20;

    private static final int RIM = 0xFF3FB8C9;
    private static final int RIM_FAINT = 0x663FB8C9;
    private static final int SWEEP_LINE = 0xFFBFF3FA;
    /** Gate marker and its outline. */
    private static final int GATE = 0xFF5BE38A;
    private static final int GATE_EDGE = 0xFF0F3A22;

    private static final HudCanvas CANVAS = new HudCanvas("sgcraft jumper scanner");

    /** Last complete grid and its corner. */
    private static int[] ground = new int[GRID * GRID];
    private static int gridX;
    private static int gridZ;

    /** Under a ceiling, how far down from just above the jumper a floor is looked for. */
    private static final int CAVERN = 48;

    private JumperMap() {}

    /** Largest disc, in pixels. */
    private static final int MOST_PIXELS = 320;

    static HudCanvas update(final float pixels, final Level level, final Vec3 position, final float yaw, final Optional<BlockPos> gate, final float partialTick) {
        final long time = level.getGameTime();
        // scannedIn starts null and scannedAt at Long.MIN_VALUE, so the first call always takes
        // the full-read path.
        if (!level.dimension().equals(scannedIn) || time < scannedAt) {
            // New dimension or time went backwards: read the whole grid at once.
            start(position);
            // A full read completes the grid and swaps it in at once; the second start begins the
            // next incremental pass.
            read(level, GRID);
            start(position);
            scannedIn = level.dimension();
            scannedAt = time;
        } else if (time > scannedAt) {
            // Read the rows due since last time, at most a full pass, and start
            // over once the grid is complete.
            read(level, (int) Math.min(time - scannedAt, SCAN_TICKS) * ROWS_PER_TICK);
            scannedAt = time;
            // Each new pass is centred on where the jumper is now, while the finished grid keeps
            // its own corner.
            if (rowsRead >= GRID) start(position);
        }
        // The disc is 48 units across before scaling, kept between 32 and MOST_PIXELS pixels.
        final int size = Mth.clamp(Math.round(RADIUS * 2 * pixels), 32, MOST_PIXELS);
        final long now = System.nanoTime();
        // Repaints when the size changes, otherwise at most once per PAINT_NANOS regardless of
        // frame rate.
        if (size != paintedSize || now - paintedAt >= PAINT_NANOS) {
            paint(CANVAS.pixels(size, size), size, size / (float)(RADIUS * 2), position, yaw, gate, Mth.positiveModulo((time + partialTick) * SWEEP, 360F));
            CANVAS.upload();
            paintedAt = now;
            paintedSize = size;
        }
        return CANVAS;
    }

    private static void paint(final NativeImage image, final int size, final float pixels, final Vec3 position, final float yaw, final Optional<BlockPos> gate, final float sweep) {
        final float radius = size / 2F;
        // Blocks per pixel, so the rim always lies RANGE blocks out at any size.
        final float blocks = RANGE / radius;
        // The map is turned so that the jumper's heading points up.
        final double radians = Math.toRadians(yaw);
        // Forward and right unit vectors for the yaw; at yaw 0 ahead is +Z and right is -X.
        final double aheadX = -Math.sin(radians);
        final double aheadZ = Math.cos(radians);
        final double rightX = -Math.cos(radians);
        final double rightZ = -Math.sin(radians);
        final float line = Math.max(1F, pixels * 0.6F);
        final float sweepRadians = (float) Math.toRadians(sweep);
        final float sweepX = Mth.sin(sweepRadians);
        final float sweepY = Mth.cos(sweepRadians);

        float gateX = Float.NaN;
        float gateY = Float.NaN;
        if (gate.isPresent()) {
            final double ox = gate.get().getX() + 0.5D - position.x;
            final double oz = gate.get().getZ() + 0.5D - position.z;
            // The gate offset projected onto right and ahead, in pixels from the centre.
            gateX = (float)((rightX * ox + rightZ * oz) / blocks);
            gateY = (float)((aheadX * ox + aheadZ * oz) / blocks);

            // A gate out of range is pinned just inside the rim, on its true bearing.
            final float reach = radius - 3F * pixels;
            final float distance = Mth.sqrt(gateX * gateX + gateY * gateY);
            if (distance > reach) {
                gateX *= reach / distance;
                gateY *= reach / distance;
            }
        }
        final float arrow = 3.5F * pixels;
        final float diamond = 3.5F * pixels;

        for (int py = 0; py < size; py++) {
            for (int px = 0; px < size; px++) {
                final float x = px + 0.5F - radius;
                final float y = radius - py - 0.5F;
                final float distance = Mth.sqrt(x * x + y * y);
                // The extra pixel lets the rim fade out instead of being cut off hard.
                if (distance > radius + 1F) {
                    image.setPixel(px, py, 0);
                    continue;
                }

                final double wx = position.x + (rightX * x + aheadX * y) * blocks;
                final double wz = position.z + (rightZ * x + aheadZ * y) * blocks;
                // The half-block offset puts cell centres on grid points for the blend.
                int color = ground(wx - gridX - 0.5D, wz - gridZ - 0.5D);

                // Darker the further behind the sweep.
                final float angle = Mth.positiveModulo((float) Math.toDegrees(Math.atan2(x, y)), 360F);
                // A pixel the sweep just passed is full brightness; one nearly a turn behind is
                // down to 45%.
                color = shade(color, 1F - 0.55F * Mth.positiveModulo(sweep - angle, 360F) / 360F);

                // Sweep line.
                final float along = x * sweepX + y * sweepY;
                // Only the half of the line ahead of the centre is drawn; the coverage is the line
                // width less the distance from the line.
                if (along > 0F) color = HudCanvas.over(color, SWEEP_LINE, line - Math.abs(x * sweepY - y * sweepX));

                // Range ring at half the radius, and the rim.
                color = HudCanvas.over(color, RIM_FAINT, line - Math.abs(distance - radius / 2F));
                color = HudCanvas.over(color, RIM, line * 1.5F - Math.abs(distance - (radius - line)));

                // Heading arrow in the middle.
                if (y < arrow - Math.abs(x) * 2.3F && y > -arrow * 0.6F + (arrow * 0.7F - Math.abs(x)) * 0.6F) {
                    color = SWEEP_LINE;
                }

                // Gate marker.
                if (!Float.isNaN(gateX)) {
                    // Manhattan distance draws a diamond; the inner one pixel is the fill, the
                    // outer band the outline.
                    final float off = Math.abs(x - gateX) + Math.abs(y - gateY);
                    if (off < diamond) color = off < diamond - pixels ? GATE : GATE_EDGE;
                }

                image.setPixel(px, py, HudCanvas.fade(color, radius + 0.5F - distance));
            }
        }
    }

    /** Blends the four nearest grid cells channel by channel. Outside the grid
        the ground is unknown. */
    private static int ground(final double gx, final double gz) {
        final int x0 = Mth.floor(gx);
        final int z0 = Mth.floor(gz);
        // The blend reads the cell right of and below x0 too, so the last row and column count as
        // outside.
        if (x0 < 0 || z0 < 0 || x0 + 1 >= GRID || z0 + 1 >= GRID) return UNKNOWN;
        final float fx = (float)(gx - x0);
        final float fz = (float)(gz - z0);
        final int[] g = JumperMap.ground;
        final int a = g[z0 * GRID + x0];
        final int b = g[z0 * GRID + x0 + 1];
        final int c = g[(z0 + 1) * GRID + x0];
        final int d = g[(z0 + 1) * GRID + x0 + 1];
        int out = 0xFF000000;
        // Blends red, green and blue; alpha is always opaque.
        for (int shift = 0; shift <= 16; shift += 8) {
            final float top = Mth.lerp(fx, a >> shift & 0xFF, b >> shift & 0xFF);
            final float bottom = Mth.lerp(fx, c >> shift & 0xFF, d >> shift & 0xFF);
            out |= Math.round(Mth.lerp(fz, top, bottom)) << shift;
        }
        return out;
    }

    // The grid being read: its cells, its corner, the height it is measured
    // against, and how many rows are done.

    private static int[] reading = new int[GRID * GRID];
    private static int readingX;
    private static int readingZ;
    private static int readingHeight;
    private static int rowsRead = GRID;
    private static @Nullable ResourceKey<Level> scannedIn;
    private static long scannedAt = Long.MIN_VALUE;
    private static long paintedAt;
    private static int paintedSize;

    private static void start(final Vec3 position) {
        readingX = Mth.floor(position.x) - GRID / 2;
        readingZ = Mth.floor(position.z) - GRID / 2;
        readingHeight = Mth.floor(position.y);
        rowsRead = 0;
    }

    private static void read(final Level level, final int rows) {
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        final int lastX = readingX + GRID - 1;
        final int begin = rowsRead;
        final int end = Math.min(GRID, begin + rows);
        for (int row = begin; row < end; row++) {
            final int z = readingZ + row;
            for (int chunkX = readingX >> 4; chunkX <= lastX >> 4; chunkX++) {
                // Loads nothing: columns in chunks that are not fully loaded stay unknown.
                final ChunkAccess chunk = level.getChunk(chunkX, z >> 4, ChunkStatus.FULL, false);
                final int x0 = Math.max(readingX, chunkX << 4);
                final int x1 = Math.min(lastX, (chunkX << 4) + 15);
                for (int x = x0; x <= x1; x++) {
                    reading[row * GRID + x - readingX] = chunk == null ? UNKNOWN : sample(level, chunk, pos, x, z, readingHeight);
                }
            }
        }
        rowsRead = end;
        // Once the last row is read, the new grid is shown.
        if (begin < GRID && end >= GRID) {
            final int[] swap = JumperMap.ground;
            JumperMap.ground = JumperMap.reading;
            JumperMap.reading = swap;
            gridX = readingX;
            gridZ = readingZ;
        }
    }

    /**
     * Map colour of the top block of a column, shaded by its height against the
     * jumper's. Under a ceiling the top is looked for downward from just above
     * the jumper; fluids show as water.
     */
    private static int sample(final Level level, final ChunkAccess chunk, final BlockPos.MutableBlockPos pos, final int x, final int z, final int height) {
        int top;
        if (level.dimensionType().hasCeiling()) {
            // Starts three blocks above the jumper, kept below the build limit.
            top = Math.min(height + 3, level.getMinY() + level.getHeight() - 1);
            final int floor = Math.max(level.getMinY(), top - CAVERN);
            while (top > floor && chunk.getBlockState(pos.set(x, top, z)).isAir()) top--;
        } else {
            // The chunk's height query already gives the top block of the surface.
            top = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x & 15, z & 15);
        }
        pos.set(x, top, z);
        final BlockState state = chunk.getBlockState(pos);
        final int color = state.getFluidState().isEmpty() ? state.getMapColor(level, pos).col : MapColor.WATER.col;
        // A colour of zero is drawn as unknown ground.
        if (color == 0) return UNKNOWN;

        // Up to 25% brighter for ground 32 or more blocks above the jumper, and darker for ground
        // as far below.
        return shade(0xFF000000 | color, 1F + Mth.clamp((top - height) / 32F, -1F, 1F) * 0.25F);
    }

    private static int shade(final int color, final float brightness) {
        final int red = Mth.clamp(Math.round((color >> 16 & 0xFF) * brightness), 0, 255);
        final int green = Mth.clamp(Math.round((color >> 8 & 0xFF) * brightness), 0, 255);
        final int blue = Mth.clamp(Math.round((color & 0xFF) * brightness), 0, 255);
        return color & 0xFF000000 | red << 16 | green << 8 | blue;
    }
}
