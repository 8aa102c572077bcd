package com.valsalor.sgcraft.mod.client.jumper;

import com.valsalor.sgcraft.mod.entity.JumperHull;
import com.valsalor.sgcraft.mod.entity.JumperIndex;
import com.valsalor.sgcraft.mod.entity.PuddleJumperEntity;

import it.unimi.dsi.fastutil.longs.Long2ByteMap;
import it.unimi.dsi.fastutil.longs.Long2ByteMaps;
import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongList;
import it.unimi.dsi.fastutil.longs.LongLists;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Headlights for jumpers.
 *
 * <p>Not a light engine: each jumper casts a small fixed fan of rays ahead of
 * its nose, remembers what they touched, and serves those levels back through
 * {@code brighten}, which raises the block light wherever a ray lit more than
 * the world already had.
 *
 * <p>Only dark places pay for this. Where the sky is bright enough nothing is
 * cast at all.
 */
public final class JumperLights {

    /** Ticks between casts. */
    private static final int CAST_TICKS = 2;
    /** The bearing is rounded to steps of this many degrees. */
    private static final float TURN_STEP = 5F;
    /** Even with unchanged lamps and bearings, recast after this many ticks. */
    private static final int RECAST_TICKS = 20;
    /** How far around the player jumpers are looked for. */
    private static final double SEEN = 96.0D;

    /** How far a beam reaches. */
    private static final double REACH = 36D;
    /** Distance between samples along a ray. */
    private static final double STEP = 0.5D;
    /** What lighting is answered from; the empty map while nothing is lit. */
    private static volatile Long2ByteMap lit = Long2ByteMaps.EMPTY_MAP;

    private JumperLights() {}

    /** Whether a jumper's headlights are worth casting: always where there is no
     *  day cycle or no sky, otherwise only where the sky is dimmer than {@link #DAYLIGHT}. */
    public static boolean needed(PuddleJumperEntity jumper) {
        final DimensionType type = jumper.level().dimensionType();
        return type.hasFixedTime() || !type.hasSkyLight()
            || jumper.level().getEffectiveSkyBrightness(BlockPos.containing(jumper.getX(), jumper.getEyeY(), jumper.getZ())) < DAYLIGHT;
    }

    /** The higher of a jumper's light and whatever the world already had there.
        Nothing while no jumper lights. */
    public static int brighten(BlockPos pos, int packed) {
        // Read the field once, so one call sees one map even if the tick swaps in another
        // meanwhile; the map is replaced whole and never changed after it is published.
        final Long2ByteMap now = lit;
        if (now.isEmpty()) return packed;
        final int light = now.get(pos.asLong());
        // Only the block channel is raised; sky light in the packed value is kept as it was.
        return light > LightCoordsUtil.block(packed) ? LightCoordsUtil.withBlock(packed, light) : packed;
    }

    /** The same for entities, sampled at their light probe. Jumpers themselves
     *  are left alone. */
    public static int brighten(Entity entity, float partialTick, int packed) {
        // Skips the lookup while nothing is lit; a jumper keeps its own lighting instead of being
        // lit by its own beam.
        return entity instanceof PuddleJumperEntity || JumperLights.lit.isEmpty() ? packed : brighten(BlockPos.containing(entity.getLightProbePosition(partialTick)), packed);
    }

    public static void tick(Minecraft minecraft) {
        // Casts only every CAST_TICKS ticks; with 2, every second tick does the work.
        if (++sinceCast < CAST_TICKS) return;
        sinceCast = 0;
        final ClientLevel level = minecraft.level;
        // No level: forget everything.
        if (level == null) {
            JumperLights.lit = Long2ByteMaps.EMPTY_MAP;
            NEED = LongLists.EMPTY_LIST;
            return;
        }

        final List<PuddleJumperEntity> casting = new ArrayList<>();
        final LongArrayList necessity = new LongArrayList();
        // The level is known to be non-null here, but the player may still be absent, and then
        // nothing casts.
        if (level != null && minecraft.player != null) {
            for (final PuddleJumperEntity jumper : JumperIndex.near(level, minecraft.player.getBoundingBox().inflate(JumperLights.SEEN))) {
                if (jumper.headlights() && needed(jumper)) {
                    casting.add(jumper);
                    // Two longs per jumper, lamp block then rounded bearing, so the list changes
                    // whenever any lamp moves a block or turns a step, or the set or order of
                    // jumpers changes.
                    necessity.add(lampBlock(jumper).asLong());
                    necessity.add(turned(jumper));
                }
            }
        }

        // Skip when no lamp moved or turned, unless a periodic recast is due.
        JumperLights.sinceRecast += CAST_TICKS;
        // An empty list that matches stays skipped for good: with no lamps the light is already
        // cleared and there is nothing to refresh.
        if (necessity.equals(JumperLights.NEED) && (necessity.isEmpty() || JumperLights.sinceRecast < RECAST_TICKS)) return;
        JumperLights.NEED = necessity;
        JumperLights.sinceRecast = 0;

        final Long2ByteOpenHashMap cast = new Long2ByteOpenHashMap();
        if (level != null) for (final PuddleJumperEntity jumper : casting) cast(level, jumper, cast);
        final Long2ByteMap before = JumperLights.lit;
        // Equal light means no section needs redrawing, so nothing is published or marked.
        if (cast.equals(before)) return;
        JumperLights.lit = cast.isEmpty() ? Long2ByteMaps.EMPTY_MAP : cast;
        // Gone as much as changed: blocks no longer lit need their sections redrawn too.
        final LongSet sections = new LongOpenHashSet();
        // Both directions are needed: blocks that lost their light and blocks newly lit or
        // changed.
        changed(before, cast, sections);
        changed(cast, before, sections);
        final LongIterator iterator = sections.iterator();
        while (iterator.hasNext()) { final long section = iterator.nextLong(); minecraft.levelExtractor.setSectionDirty(SectionPos.x(section), SectionPos.y(section), SectionPos.z(section)); }
    }

    /** Adds the sections around every block whose light in {@code from} differs in {@code to}. */
    private static void changed(final Long2ByteMap from, final Long2ByteMap to, final LongSet sections) {
        final ObjectIterator<Long2ByteMap.Entry> iterator = from.long2ByteEntrySet().iterator();
        // Neighbouring sections are marked too, since a block on a section edge is shaded from
        // light that is read across the edge.
        while (iterator.hasNext()) { final Long2ByteMap.Entry entry = iterator.next(); if (to.get(entry.getLongKey()) != entry.getByteValue()) { final BlockPos pos = BlockPos.of(entry.getLongKey()); sections.add(SectionPos.asLong(pos)); for (final Direction side : SIDES) sections.add(SectionPos.asLong(pos.relative(side))); } }
    }

    /** Ticks since the last cast check. */
    private static int sinceCast;
    /** Lamp blocks and rounded bearings the last cast was made from. */
    private static LongList NEED = LongLists.EMPTY_LIST;
    /** Ticks since the last real recast. */
    private static int sinceRecast;

    private static BlockPos lampBlock(final PuddleJumperEntity jumper) {
        // The lamp offset is turned with the hull yaw, so the lamps stay ahead of the nose as the
        // jumper turns.
        final Vec3 local = JumperHull.toWorld(LAMPS, jumper.getYRot() * Mth.DEG_TO_RAD);
        return BlockPos.containing(jumper.position().add(local.x, local.y, local.z));
    }

    private static int turned(final PuddleJumperEntity jumper) {
        // Wrapped to -180..180 first so one bearing always rounds to the same step; e.g. 93
        // degrees gives 19, a bearing of 95 degrees.
        return Math.round(Mth.wrapDegrees(jumper.getYRot()) / TURN_STEP);
    }

    /** Where the lamps sit, in hull-local coordinates. */
    private static final Vec3 LAMPS = new Vec3(0.0D, 0.45D, 3.6D);

    /** Casting fan, fading toward its rim like a beam off a reflector: pitch,
     *  half-width and half-height in degrees, and the number of rays across and up. */
    private static final float DOWN = 9F;
    private static final float SPREAD = 26F;
    private static final float RISE = 15F;
    private static final int ACROSS = 23;
    private static final int UP = 13;
    /** Full light level, and how much less a ray gives the blocks beside one it lit. */
    private static final int BRIGHTEST = 15;
    private static final int SPILL = 3;
    /** Below this much sky light the headlights are needed. */
    private static final int DAYLIGHT = 12;

    private static final Direction[] SIDES = Direction.values();

    private static void cast(final ClientLevel level, final PuddleJumperEntity jumper, final Long2ByteMap cast) {
        // Cast along the rounded bearing, so small turns do not change the light.
        final float yaw = turned(jumper) * TURN_STEP;
        final Vec3 source = Vec3.atCenterOf(lampBlock(jumper));
        // Blocks inside the hull, widened sideways, are not lit.
        final AABB hull = jumper.getBoundingBox().inflate(3.5D, 0.0D, 3.5D);
        final BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();
        for (int across = 0; across < ACROSS; across++) {
            // Maps the ray index onto -1..1; with 23 rays, ray 11 is 0, straight ahead.
            final float lateral = (across / (float) (ACROSS - 1)) * 2F - 1F;
            for (int up = 0; up < UP; up++) {
                final float vertical = (up / (float) (UP - 1)) * 2F - 1F;
                // Elliptical falloff: full power at the centre, zero at the rim, so the corner and
                // edge rays are skipped.
                final float power = Mth.clamp(1F - (lateral * lateral + vertical * vertical), 0F, 1F);
                if (power <= 0F) continue;

                // Positive pitch in directionFromRotation looks down, so the fan centres 9 degrees
                // below level and spans -6 to 24.
                final Vec3 direction = Vec3.directionFromRotation(DOWN - vertical * RISE, yaw + lateral * SPREAD);
                ray(level, source, direction, power, hull, scratch, cast);
            }
        }
    }

    private static void ray(final ClientLevel level, final Vec3 source, final Vec3 direction, final float power, final AABB hull, final BlockPos.MutableBlockPos scratch, final Long2ByteMap cast) {
        // Several half-block samples fall in one block; repeats of the last block are skipped so
        // each is counted once.
        long last = Long.MIN_VALUE;
        for (double d = STEP; d <= REACH; d += STEP) {
            final double x = source.x + direction.x * d;
            final double y = source.y + direction.y * d;
            final double z = source.z + direction.z * d;
            scratch.set(Mth.floor(x), Mth.floor(y), Mth.floor(z));

            final long key = scratch.asLong();
            if (key == last) continue;
            last = key;
            // Stop at chunks that are not loaded.
            if (!level.isLoaded(scratch)) return;

            final float fall = (float)(1D - d / REACH);
            // Fades from full at the lamp to 35% at REACH; a full-power ray at 18 blocks gives
            // round(15 * 0.675) = 10.
            final int light = Math.round(BRIGHTEST * power * (0.35F + 0.65F * fall));
            // Light never rises further along a ray, so once it rounds to zero the ray ends.
            if (light <= 0) return;

            final BlockState state = level.getBlockState(scratch);
            // The block is still checked for occlusion inside the hull, so the ray stops at a
            // solid block there too, though it is not lit.
            if (!hull.contains(x, y, z)) {
                light(cast, key, light);
                // Spill a little onto the neighbouring blocks.
                for (final Direction side : Direction.values()) light(cast, BlockPos.offset(key, side), light - SPILL);
            }
            // The solid block is lit before stopping, so the surface a beam hits is bright.
            if (state.canOcclude()) return;
        }
    }

    /** Keeps the brightest level written for each block. */
    private static void light(final Long2ByteMap cast, final long key, final int light) {
        // Zero or negative levels, such as spill from faint rays, are never stored, so the map
        // holds only lit blocks.
        if (light <= 0 || light <= cast.get(key)) return;
        cast.put(key, (byte) light);
    }
}
