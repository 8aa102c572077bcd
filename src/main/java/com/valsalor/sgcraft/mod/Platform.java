package com.valsalor.sgcraft.mod;

import com.valsalor.sgcraft.mod.access.SGPermissions;

import java.nio.file.Path;
import java.util.ServiceLoader;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/**
 * Abstracts over the mod loaders. Loaded through {@link java.util.ServiceLoader}, so the common
 * code never imports loader-specific classes.
 */
public interface Platform {

    /**
     * Resolves lazily: the holder class, and with it the service lookup, only loads on the first
     * call.
     */
    static Platform get() {
        return Holder.INSTANCE;
    }

    /** Short name of the mod loader. */
    String loaderName();

    /** The mod's own version string, as the loader reports it. */
    String modVersion();

    /**
     * Whether the loader reports a development run rather than a packaged game.
     */
    boolean isDevelopmentEnvironment();

    /** Creates a menu type built from the given factory. */
    <T extends AbstractContainerMenu> MenuType<T> menuType(BiFunction<Integer, Inventory, T> factory);

    /** Whether the packet {@code type} can be sent to {@code player}'s client. */
    boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type);

    /** The game's {@code config/} directory. */
    Path configDir();

    /** Whether {@code entity} is one of the mod's multiblock parts. */
    boolean isPart(Entity entity);

    /** Whether any mod is loaded under {@code modId}. */
    boolean isModLoaded(String modId);

    /**
     * Offers {@code amount} of energy to whatever energy block entity lies in {@code direction},
     * returning how much it accepted.
     */
    long offerEnergy(ServerLevel level, BlockPos adjacent, Direction direction, long amount);

    /** Whether {@code player} holds {@code node}. */
    boolean hasPermission(ServerPlayer player, SGPermissions.Node node);

    /**
     * Holds the loaded instance so the lookup runs once; if no implementation is on the classpath,
     * the first get() throws IllegalStateException.
     */
    final class Holder {
        private static final Platform INSTANCE = ServiceLoader
                .load(Platform.class, Platform.class.getClassLoader())
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("No " + Platform.class.getName() + " for this mod loader"));

        private Holder() {
        }
    }
}
