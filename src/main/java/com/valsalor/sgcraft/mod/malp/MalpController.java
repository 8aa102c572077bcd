package com.valsalor.sgcraft.mod.malp;

import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.block.MalpConsoleBlock;
import com.valsalor.sgcraft.mod.entity.MalpEntity;
import com.valsalor.sgcraft.mod.item.MalpTabletItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The surface of something a MALP can be driven from: the paired console, or a tablet in hand.
 */
public sealed interface MalpController permits MalpController.Console, MalpController.Tablet {

    /** Every MALP this controller can drive: those paired to the console, or to the tablet. */
    List<MalpRegistry.Entry> malps(MinecraftServer server);

    /** Whether this controller may drive {@code malp}. */
    boolean lists(UUID malp, @Nullable MalpEntity loaded);

    /** How {@code player}'s signal reaches {@code malp} through this controller. */
    MalpSignal signal(ServerPlayer player, ResourceKey<Level> world, Vec3 malp, int range);

    /** Whether the controller — and so the drive — is still present. */
    boolean valid(ServerPlayer player);

    /** Whether the controller holds more than {@code owed} energy. */
    boolean powered(double owed);

    /** A console block the player can reach; its MALP must be paired to it. */
    record Console(GlobalPos pos) implements MalpController {

        /** Extra range beyond the block interaction range. */
        private static final double SLACK = 2.0;

        /**
         * Pairing is recorded by console position, so the registry answers without loading any
         * entity.
         */
        @Override
        public List<MalpRegistry.Entry> malps(final MinecraftServer server) {
            return MalpRegistry.get(server).pairedWith(this.pos);
        }

        @Override
        public boolean lists(final UUID malp, final @Nullable MalpEntity loaded) {
            // An unloaded MALP is assumed to be listed; once loaded it must name this console.
            return loaded == null || this.pos.equals(loaded.console());
        }

        @Override
        public MalpSignal signal(final ServerPlayer player, final ResourceKey<Level> world, final Vec3 malp, final int range) {
            return MalpSignal.between(this.pos, world, malp, range);
        }

        @Override
        public boolean valid(final ServerPlayer player) {
            return player.level().dimension().equals(this.pos.dimension())
                    && player.level().getBlockState(this.pos.pos()).getBlock() instanceof MalpConsoleBlock
                    && player.isWithinBlockInteractionRange(this.pos.pos(), SLACK);
        }

        /**
         * Consoles draw no stored energy, so the drive is never refused for power.
         */
        @Override
        public boolean powered(final double owed) {
            return true;
        }
    }

    /**
     * A tablet in either hand. Equality and hashing use the item stack's identity.
     */
    record Tablet(InteractionHand hand, ItemStack stack, ResourceKey<Level> world) implements MalpController {

        /**
         * The paired ids are copied into a set so each registry entry is matched in constant time.
         */
        @Override
        public List<MalpRegistry.Entry> malps(final MinecraftServer server) {
            final Set<UUID> paired = new HashSet<>(MalpTabletItem.paired(server, this.stack));
            return MalpRegistry.get(server).all().stream().filter(entry -> paired.contains(entry.id())).toList();
        }

        @Override
        public boolean lists(final UUID malp, final @Nullable MalpEntity loaded) {
            // Returns false when no server is running.
            return SGServer.current()
                    .map(server -> MalpTabletItem.paired(server.server(), this.stack).contains(malp))
                    .orElse(false);
        }

        @Override
        public MalpSignal signal(final ServerPlayer player, final ResourceKey<Level> world, final Vec3 malp, final int range) {
            // The signal starts from the player, since the tablet travels with them.
            return MalpSignal.between(player.level().dimension(), player.position(), world, malp, range);
        }

        @Override
        public boolean valid(final ServerPlayer player) {
            // Compared by reference, so swapping the held stack for an equal copy ends the drive.
            return player.level().dimension().equals(this.world) && player.getItemInHand(this.hand) == this.stack;
        }

        @Override
        public boolean powered(final double owed) {
            // Strictly greater, so a tablet holding exactly the amount owed counts as unpowered.
            return MalpTabletItem.energy(this.stack) > owed;
        }

        /**
         * Stack identity, not item equality, so two equal tablet stacks remain distinct
         * controllers.
         */
        @Override
        public boolean equals(final Object other) {
            return other instanceof Tablet tablet
                    && tablet.hand == this.hand && tablet.stack == this.stack && tablet.world.equals(this.world);
        }

        @Override
        public int hashCode() {
            // Only the stack's identity is hashed; equal controllers share a stack, so this stays
            // consistent with equals.
            return System.identityHashCode(this.stack);
        }
    }
}
