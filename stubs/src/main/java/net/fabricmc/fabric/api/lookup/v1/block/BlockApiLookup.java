// Stand-in for Fabric API's net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup: only the members the mod calls.
package net.fabricmc.fabric.api.lookup.v1.block;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.jspecify.annotations.Nullable;

/** Finds an API (of type A) offered by the block entity at a position, given a context C such as a side. */
public final class BlockApiLookup<A, C> {

    /** Providers by the block entity type they serve. */
    private final Map<BlockEntityType<?>, BiFunction<BlockEntity, C, @Nullable A>> providers = new ConcurrentHashMap<>();

    private BlockApiLookup() {
    }

    /** The lookup named {@code id}. */
    public static <A, C> BlockApiLookup<A, C> get(final Identifier id, final Class<A> apiClass, final Class<C> contextClass) {
        // Each call makes a new lookup and ignores its arguments, unlike Fabric API, which returns
        // one shared lookup per id.
        return new BlockApiLookup<>();
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> void registerForBlockEntity(final BiFunction<? super T, C, @Nullable A> provider,
                                                               final BlockEntityType<T> type) {
        // The cast holds because the provider is only asked about block entities of this type.
        this.providers.put(type, (blockEntity, context) -> provider.apply((T) blockEntity, context));
    }

    /** The API at {@code pos}, or null when nothing there offers it. */
    public @Nullable A find(final Level level, final BlockPos pos, final C context) {
        final BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity == null) {
            return null;
        }
        final BiFunction<BlockEntity, C, @Nullable A> provider = this.providers.get(blockEntity.getType());
        return provider == null ? null : provider.apply(blockEntity, context);
    }
}
