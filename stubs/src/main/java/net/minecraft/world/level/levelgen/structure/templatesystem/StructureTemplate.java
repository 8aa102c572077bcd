// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate: only the members the mod uses.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.TagValueInput;

import org.jspecify.annotations.Nullable;

/**
 * A saved block layout: its size and its blocks at template-local positions. Read in the game's
 * structure file form ({@link #CODEC}); placing turns it by the settings' rotation about their pivot.
 */
public class StructureTemplate {

    /** One block of a structure file: local position, index into the palette, block entity data. */
    private record BlockEntry(BlockPos pos, int state, Optional<CompoundTag> nbt) {

        static final Codec<BlockEntry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                BlockPos.CODEC.fieldOf("pos").forGetter(BlockEntry::pos),
                Codec.INT.fieldOf("state").forGetter(BlockEntry::state),
                CompoundTag.CODEC.optionalFieldOf("nbt").forGetter(BlockEntry::nbt)
        ).apply(instance, BlockEntry::new));
    }

    /** A structure file as read: {@code {size: [x, y, z], palette: [block states], blocks: [{pos, state, nbt?}]}}. */
    private record Layout(BlockPos size, List<BlockState> palette, List<BlockEntry> blocks) {

        /**
         * Unlike Minecraft, a file's entities and DataVersion are ignored and no data fixing runs.
         * A file with several palettes ("palettes") fails, since only "palette" is read.
         */
        static final Codec<Layout> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                BlockPos.CODEC.fieldOf("size").forGetter(Layout::size),
                BlockState.CODEC.listOf().fieldOf("palette").forGetter(Layout::palette),
                BlockEntry.CODEC.listOf().fieldOf("blocks").forGetter(Layout::blocks)
        ).apply(instance, Layout::new));
    }

    /** A template in its file form; a block naming a palette entry that isn't there fails it. */
    static final Codec<StructureTemplate> CODEC = Layout.CODEC.comapFlatMap(StructureTemplate::fromLayout, StructureTemplate::toLayout);

    private final Vec3i size;
    private final List<StructureBlockInfo> blocks;

    /** An empty template, as the manager gives for a name with no file. */
    public StructureTemplate() {
        this(Vec3i.ZERO, List.of());
    }

    private StructureTemplate(final Vec3i size, final List<StructureBlockInfo> blocks) {
        this.size = size;
        this.blocks = blocks;
    }

    private static DataResult<StructureTemplate> fromLayout(final Layout layout) {
        final List<StructureBlockInfo> blocks = new ArrayList<>();
        for (final BlockEntry entry : layout.blocks()) {
            if (entry.state() < 0 || entry.state() >= layout.palette().size()) {
                return DataResult.error(() -> "No palette entry " + entry.state() + " for the block at " + entry.pos());
            }
            blocks.add(new StructureBlockInfo(entry.pos(), layout.palette().get(entry.state()), entry.nbt().orElse(null)));
        }
        return DataResult.success(new StructureTemplate(layout.size(), List.copyOf(blocks)));
    }

    private Layout toLayout() {
        final List<BlockState> palette = new ArrayList<>();
        final List<BlockEntry> entries = new ArrayList<>();
        for (final StructureBlockInfo block : this.blocks) {
            if (!palette.contains(block.state())) {
                palette.add(block.state());
            }
            entries.add(new BlockEntry(block.pos(), palette.indexOf(block.state()), Optional.ofNullable(block.nbt())));
        }
        return new Layout(new BlockPos(this.size), palette, entries);
    }

    /** The template's extent; zero for an empty (missing) template. */
    public Vec3i getSize() {
        return this.size;
    }

    /** Where a template-local position lands, turned by the settings' rotation about their pivot. */
    public static BlockPos calculateRelativePosition(final StructurePlaceSettings settings, final BlockPos pos) {
        final int px = settings.getRotationPivot().getX();
        final int pz = settings.getRotationPivot().getZ();
        return switch (settings.getRotation()) {
            case CLOCKWISE_90 -> new BlockPos(px + pz - pos.getZ(), pos.getY(), pz - px + pos.getX());
            case CLOCKWISE_180 -> new BlockPos(px + px - pos.getX(), pos.getY(), pz + pz - pos.getZ());
            case COUNTERCLOCKWISE_90 -> new BlockPos(px - pz + pos.getZ(), pos.getY(), px + pz - pos.getX());
            case NONE -> pos;
        };
    }

    /** The box the template fills when placed at {@code position} with {@code settings}. */
    public BoundingBox getBoundingBox(final StructurePlaceSettings settings, final BlockPos position) {
        final BlockPos far = new BlockPos(this.size.getX() - 1, this.size.getY() - 1, this.size.getZ() - 1);
        return BoundingBox.fromCorners(
                calculateRelativePosition(settings, BlockPos.ZERO).offset(position),
                calculateRelativePosition(settings, far).offset(position));
    }

    /** Every block of {@code block} in the template, at its world position and turned state. */
    public List<StructureBlockInfo> filterBlocks(final BlockPos position, final StructurePlaceSettings settings, final Block block) {
        final List<StructureBlockInfo> found = new ArrayList<>();
        for (final StructureBlockInfo info : this.blocks) {
            if (info.state().is(block)) {
                found.add(placed(info, position, settings));
            }
        }
        return found;
    }

    /**
     * Sets the template's blocks inside the settings' box (all when there is none) and loads their
     * block entity data; false for an empty template.
     */
    public boolean placeInWorld(final ServerLevelAccessor level, final BlockPos position, final BlockPos referencePos,
            final StructurePlaceSettings settings, final RandomSource random, final int flags) {
        // Unlike Minecraft, no processors run and no entities are placed. Blocks are set in file
        // order, with no neighbour shape updates afterwards.
        if (this.blocks.isEmpty()) {
            return false;
        }
        final BoundingBox box = settings.getBoundingBox();
        for (final StructureBlockInfo info : this.blocks) {
            final StructureBlockInfo placed = placed(info, position, settings);
            if (box != null && !box.isInside(placed.pos())) {
                continue;
            }
            level.setBlock(placed.pos(), placed.state(), flags);
            final BlockEntity entity = placed.nbt() == null ? null : level.getBlockEntity(placed.pos());
            if (entity != null) {
                entity.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), placed.nbt()));
            }
        }
        return true;
    }

    private static StructureBlockInfo placed(final StructureBlockInfo info, final BlockPos position, final StructurePlaceSettings settings) {
        final Rotation rotation = settings.getRotation();
        return new StructureBlockInfo(calculateRelativePosition(settings, info.pos()).offset(position), info.state().rotate(rotation), info.nbt());
    }

    /** One block of a template: its position, state, and block entity data if any. */
    public record StructureBlockInfo(BlockPos pos, BlockState state, @Nullable CompoundTag nbt) {
    }
}
