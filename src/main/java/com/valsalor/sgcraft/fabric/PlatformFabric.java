package com.valsalor.sgcraft.fabric;

import com.valsalor.sgcraft.mod.Platform;
import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.access.SGPermissions;

import java.nio.file.Path;
import java.util.function.BiFunction;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragonPart;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

import team.reborn.energy.api.EnergyStorage;

/**
 * Fabric {@link Platform}: the Fabric Loader for the mod's version, config directory and other
 * mods, the Fabric Networking API for what a client can receive, and Team Reborn Energy for
 * pushing energy into neighbours. Found through the service file, so it needs its public no-argument
 * constructor.
 */
public final class PlatformFabric implements Platform {

    /**
     * The name this loader reports to the rest of the mod.
     */
    @Override
    public String loaderName() {
        return "Fabric";
    }

    @Override
    public String modVersion() {
        // The loader always knows the mod it is running; "unknown" only covers a test run without one.
        return FabricLoader.getInstance().getModContainer(SGCraft.MOD_ID)
                .map(mod -> mod.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown");
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        return FabricLoader.getInstance().isDevelopmentEnvironment();
    }

    @Override
    public <T extends AbstractContainerMenu> MenuType<T> menuType(BiFunction<Integer, Inventory, T> factory) {
        // The mod's menus carry no extra opening data, so a plain vanilla menu type is enough.
        return new MenuType<>(factory::apply, FeatureFlags.VANILLA_SET);
    }

    @Override
    public boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        // False when the player's client has not registered a receiver for this payload type, so a
        // client without the mod is never sent a packet it cannot read.
        return ServerPlayNetworking.canSend(player, type);
    }

    @Override
    public Path configDir() {
        return FabricLoader.getInstance().getConfigDir();
    }

    @Override
    public boolean isPart(Entity entity) {
        // The ender dragon's body parts are the only multipart entities in the game.
        return entity instanceof EnderDragonPart;
    }

    @Override
    public boolean isModLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }

    @Override
    public long offerEnergy(ServerLevel level, BlockPos adjacent, Direction direction, long amount) {
        // Null when the block at adjacent exposes no energy storage on that side, and then nothing
        // is offered.
        EnergyStorage target = EnergyStorage.SIDED.find(level, adjacent, direction);
        if (target == null) {
            return 0;
        }
        // Committed at once: the caller charges its store for exactly what was taken.
        try (Transaction transaction = Transaction.openOuter()) {
            // The insert accepts at most amount; a full storage, or one that takes no input,
            // accepts 0.
            long taken = target.insert(amount, transaction);
            // Closing the transaction without a commit would roll the insert back, and the
            // neighbour would keep nothing.
            transaction.commit();
            return taken;
        }
    }

    /**
     * Fabric has no permission system of its own, so every node comes down to its fallback:
     * everyone, admins or operators.
     */
    @Override
    public boolean hasPermission(ServerPlayer player, SGPermissions.Node node) {
        return SGPermissions.fallback(player, node);
    }
}
