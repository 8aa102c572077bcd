// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener: only the members the mod uses, plus the in-process connection.
package net.minecraft.client.multiplayer;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The client's connection to the server it plays on, in-process. What the game sends as packets is
 * taken on the server thread (as the server does at the end of its tick) and handed to the client
 * thread: the player's level with its blocks and block entities when the player joins or changes
 * level, each block change the server sends to clients, the menus the player opens, and once per
 * client tick the level's entities, the player's place, abilities, inventory and open menu. A
 * vehicle the player steers moves on the client, which tells the server where it went.
 */
public class ClientPacketListener {

    /** The id that ends a list of synced entity data on the wire. */
    private static final int END_OF_DATA = 255;

    private final Minecraft minecraft;
    private final MinecraftServer server;
    private final ServerPlayer serverPlayer;
    private @Nullable ClientLevel level;
    /** The server menu the client has a copy of; read and written on the server thread only. */
    private @Nullable AbstractContainerMenu serverMenu;
    /** The ids of the server's entities the client has copies of; read and written on the server thread only. */
    private final Set<Integer> tracked = new HashSet<>();

    public ClientPacketListener(final Minecraft minecraft, final MinecraftServer server, final ServerPlayer serverPlayer) {
        this.minecraft = minecraft;
        this.server = server;
        this.serverPlayer = serverPlayer;
    }

    /** Plumbing: the server's side of this connection, the player it plays. */
    public ServerPlayer serverPlayer() {
        return this.serverPlayer;
    }

    public RegistryAccess.Frozen registryAccess() {
        return this.server.registryAccess();
    }

    /** Runs a command (without its slash) as the player typed it. */
    public void sendCommand(final String command) {
        this.server.runCommand(this.serverPlayer, command);
    }

    /** Tells the server the player closed the menu {@code containerId}. */
    public void sendContainerClose(final int containerId) {
        this.server.execute(() -> {
            if (this.serverPlayer.containerMenu.containerId == containerId) {
                this.serverPlayer.closeContainer();
            }
        });
    }

    /** Tells the server the player pressed button {@code buttonId} of the menu {@code containerId}. */
    public void sendContainerButtonClick(final int containerId, final int buttonId) {
        this.server.execute(() -> {
            final AbstractContainerMenu menu = this.serverPlayer.containerMenu;
            // There is no spectator check here, unlike the game's server, which ignores a
            // spectator's button clicks.
            if (menu.containerId == containerId && menu.stillValid(this.serverPlayer) && menu.clickMenuButton(this.serverPlayer, buttonId)) {
                menu.broadcastChanges();
            }
        });
    }

    // ---------------------------------------------------------------------------------------
    // Joining and ticking

    /** Plumbing: joins the player's level; returns once the client's level and player are there. */
    public void join() {
        final PlayerState state = this.server.submit(() -> this.capture(null)).join();
        final ClientLevel joined = this.changeLevel(state.level());
        final LocalPlayer player = new LocalPlayer(this.minecraft, joined, this);
        this.minecraft.player = player;
        joined.addEntity(player);
        this.applyPlayer(player, state);
    }

    /** Plumbing, once per client tick: asks for the player's state, which comes back as the next task. */
    public void tick() {
        final ResourceKey<Level> dimension = this.level.dimension();
        final Entity vehicle = this.minecraft.player == null ? null : this.minecraft.player.getRootVehicle();
        if (vehicle != null && vehicle != this.minecraft.player && vehicle.isLocalInstanceAuthoritative()) {
            this.sendVehicleMove(vehicle.getId(), vehicle.position(), vehicle.getYRot(), vehicle.getXRot());
        }
        this.server.execute(() -> {
            final PlayerState state = this.capture(dimension);
            this.minecraft.execute(() -> this.apply(state));
        });
    }

    /** Tells the server where the vehicle the player steers has moved. */
    private void sendVehicleMove(final int id, final Vec3 position, final float yRot, final float xRot) {
        this.server.execute(() -> {
            final Entity vehicle = this.serverPlayer.getRootVehicle();
            if (vehicle.getId() == id && vehicle != this.serverPlayer) {
                // The vehicle goes where the client says, with no checks; the game's server
                // rejects a vehicle move that is too fast or goes into blocks.
                vehicle.snapTo(position, yRot, xRot);
            }
        });
    }

    /** On the server thread: the player's state, with the whole level when it is not {@code known}. */
    private PlayerState capture(final @Nullable ResourceKey<Level> known) {
        final ServerLevel serverLevel = this.serverPlayer.level();
        final Abilities abilities = this.serverPlayer.getAbilities();
        final List<ItemStack> inventory = new ArrayList<>();
        // Every slot is copied on every capture; the game sends only the slots that changed.
        for (int slot = 0; slot < this.serverPlayer.getInventory().getContainerSize(); slot++) {
            inventory.add(this.serverPlayer.getInventory().getItem(slot).copy());
        }
        // A menu the server closed on its own (its block went away, say) closes on the client.
        MenuContents menu = null;
        int closed = -1;
        if (this.serverMenu != null) {
            if (this.serverPlayer.containerMenu == this.serverMenu) {
                menu = MenuContents.of(this.serverMenu);
            } else {
                closed = this.serverMenu.containerId;
                this.serverMenu = null;
            }
        }
        final boolean whole = serverLevel.dimension() != known;
        if (whole) {
            this.tracked.clear();
        }
        // As the game's entity tracking: a newly seen entity comes with all its data, then only what changed.
        final List<EntityContents> entities = new ArrayList<>();
        // Every entity in the level crosses, however far away; the game sends only those within
        // the player's tracking range.
        for (final Entity entity : serverLevel.getAllEntities()) {
            if (entity != this.serverPlayer && !entity.isRemoved()) {
                entities.add(EntityContents.of(entity, this.tracked.add(entity.getId())));
            }
        }
        this.tracked.retainAll(entities.stream().map(EntityContents::id).toList());
        final Entity vehicle = this.serverPlayer.getVehicle();
        return new PlayerState(whole ? LevelContents.of(serverLevel) : null, serverLevel.getGameTime(), entities,
                this.serverPlayer.position(), this.serverPlayer.getYRot(), this.serverPlayer.getXRot(), vehicle == null ? -1 : vehicle.getId(),
                this.serverPlayer.getHealth(), abilities.instabuild, abilities.mayfly, abilities.flying, abilities.invulnerable,
                abilities.mayBuild, this.serverPlayer.permissions(), inventory, menu, closed);
    }

    /** On the client thread: the client's player and level take the server's state. */
    private void apply(final PlayerState state) {
        final LocalPlayer player = this.minecraft.player;
        if (player == null) {
            return;
        }
        if (state.level() != null) {
            this.level.removeEntity(player);
            this.changeLevel(state.level()).addEntity(player);
        }
        this.applyPlayer(player, state);
    }

    private void applyPlayer(final LocalPlayer player, final PlayerState state) {
        this.level.setGameTime(state.gameTime());
        this.applyEntities(player, state.entities());
        final Entity vehicle = state.vehicle() < 0 ? null : this.level.getEntity(state.vehicle());
        if (vehicle != player.getVehicle()) {
            if (vehicle == null) {
                player.stopRiding();
            } else {
                player.startRiding(vehicle, true, false);
            }
        }
        // The player is put where the server has it on every tick; in the game the client moves
        // its own player and the server only corrects it.
        player.snapTo(state.position(), state.yRot(), state.xRot());
        player.setHealth(state.health());
        final Abilities abilities = player.getAbilities();
        abilities.instabuild = state.instabuild();
        abilities.mayfly = state.mayfly();
        abilities.flying = state.flying();
        abilities.invulnerable = state.invulnerable();
        abilities.mayBuild = state.mayBuild();
        player.setPermissions(state.permissions());
        final Inventory inventory = player.getInventory();
        for (int slot = 0; slot < state.inventory().size(); slot++) {
            inventory.setItem(slot, state.inventory().get(slot));
        }
        if (state.menu() != null && player.containerMenu.containerId == state.menu().containerId()) {
            state.menu().copyInto(player.containerMenu);
        }
        if (state.closed() >= 0 && player.containerMenu != player.inventoryMenu && player.containerMenu.containerId == state.closed()) {
            player.clientSideCloseContainer();
        }
    }

    /**
     * The client's copies of the level's entities follow the server's: new ones are made through
     * their type under the server's id, gone ones are removed, the others take the server's place
     * (unless the player steers them), data and vehicles.
     */
    private void applyEntities(final LocalPlayer player, final List<EntityContents> entities) {
        final Map<Integer, Entity> copies = new HashMap<>();
        for (final EntityContents contents : entities) {
            Entity copy = this.level.getEntity(contents.id());
            if (copy == null || copy.getType() != contents.type()) {
                copy = contents.type().create(this.level, EntitySpawnReason.LOAD);
                if (copy == null) {
                    continue;
                }
                copy.setId(contents.id());
                copy.setUUID(contents.uuid());
                copy.snapTo(contents.position(), contents.yRot(), contents.xRot());
                this.level.addEntity(copy);
            } else if (!copy.isLocalInstanceAuthoritative()) {
                copy.snapTo(contents.position(), contents.yRot(), contents.xRot());
                copy.setDeltaMovement(contents.motion());
            }
            copy.setYHeadRot(contents.yHeadRot());
            final List<SynchedEntityData.DataValue<?>> data = contents.data(this.registryAccess());
            if (!data.isEmpty()) {
                copy.getEntityData().assignValues(data);
            }
            copies.put(contents.id(), copy);
        }
        final List<Entity> present = new ArrayList<>();
        this.level.getAllEntities().forEach(present::add);
        for (final Entity copy : present) {
            if (copy != player && copies.get(copy.getId()) != copy) {
                copy.setRemoved(Entity.RemovalReason.DISCARDED);
                this.level.removeEntity(copy);
            }
        }
        for (final EntityContents contents : entities) {
            final Entity copy = copies.get(contents.id());
            final Entity vehicle = copies.get(contents.vehicle());
            if (copy != null && vehicle != copy.getVehicle()) {
                if (vehicle == null) {
                    copy.stopRiding();
                } else {
                    copy.startRiding(vehicle, true, false);
                }
            }
        }
    }

    /** Makes the client's level anew from the server's, as the game does on joining or changing level. */
    private ClientLevel changeLevel(final LevelContents contents) {
        final ClientLevel created = new ClientLevel(this, contents.dimension(), contents.type(), contents.seaLevel());
        for (final ChunkContents chunk : contents.chunks()) {
            chunk.copyInto(created);
        }
        this.level = created;
        this.minecraft.level = created;
        return created;
    }

    // ---------------------------------------------------------------------------------------
    // What the server sends on its own

    /**
     * Plumbing, on the server thread: the server sends a block change to the clients of
     * {@code level}. Like the game, it sends at the end of the tick (the state then, and the block
     * entity's update packet).
     */
    public void blockChanged(final ServerLevel serverLevel, final BlockPos pos) {
        final BlockPos at = pos.immutable();
        this.server.execute(() -> {
            if (this.serverPlayer.level() != serverLevel) {
                return;
            }
            final BlockState state = serverLevel.getBlockState(at);
            final BlockEntity entity = serverLevel.getBlockEntity(at);
            final CompoundTag tag = entity != null && entity.getUpdatePacket() instanceof final ClientboundBlockEntityDataPacket packet
                    ? packet.tag() : null;
            this.minecraft.execute(() -> this.handleBlockUpdate(serverLevel.dimension(), at, state, tag));
        });
    }

    private void handleBlockUpdate(final ResourceKey<Level> dimension, final BlockPos pos, final BlockState state,
            final @Nullable CompoundTag tag) {
        if (this.level == null || this.level.dimension() != dimension) {
            return;
        }
        // As on the game's client: no neighbour or shape updates, the server has made those.
        this.level.setBlock(pos, state, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        final BlockEntity entity = this.level.getBlockEntity(pos);
        if (tag != null && entity != null) {
            entity.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, this.registryAccess(), tag));
        }
    }

    /**
     * Plumbing, on the server thread: the server opened {@code menu} for the player. The client
     * makes its copy through the menu's type, opens the screen registered for the type under
     * {@code title}, then keeps the copy in step.
     */
    public void menuOpened(final AbstractContainerMenu menu, final Component title) {
        this.serverMenu = menu;
        final MenuContents contents = MenuContents.of(menu);
        final MenuType<?> type = menu.getType();
        this.minecraft.execute(() -> {
            final LocalPlayer player = this.minecraft.player;
            if (player == null) {
                return;
            }
            final AbstractContainerMenu copy = type.create(menu.containerId, player.getInventory());
            contents.copyInto(copy);
            final Screen screen = MenuScreens.create(type, copy, player.getInventory(), title);
            if (screen != null) {
                player.containerMenu = copy;
                this.minecraft.setScreen(screen);
            }
        });
    }

    // ---------------------------------------------------------------------------------------
    // What crosses, taken on the server thread

    /** The player's state as the server has it; {@code level} only when the client needs the whole level. */
    private record PlayerState(@Nullable LevelContents level, long gameTime, List<EntityContents> entities, Vec3 position, float yRot,
            float xRot, int vehicle, float health, boolean instabuild, boolean mayfly, boolean flying, boolean invulnerable,
            boolean mayBuild, PermissionSet permissions, List<ItemStack> inventory, @Nullable MenuContents menu, int closed) {
    }

    /**
     * An entity as the game's tracking sends it: its kind, place, vehicle, and its synced data
     * (all of it when {@code fresh}, else what changed) as written on the wire.
     */
    private record EntityContents(int id, EntityType<?> type, UUID uuid, Vec3 position, float yRot, float xRot, float yHeadRot, Vec3 motion,
            int vehicle, byte[] dataBytes) {

        static EntityContents of(final Entity entity, final boolean fresh) {
            // The changes are taken either way, so the next capture sends only later ones.
            final List<SynchedEntityData.DataValue<?>> changed = entity.getEntityData().packDirty();
            final List<SynchedEntityData.DataValue<?>> data = fresh ? entity.getEntityData().getNonDefaultValues() : changed;
            final RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), entity.level().registryAccess());
            if (data != null) {
                for (final SynchedEntityData.DataValue<?> value : data) {
                    value.write(buf);
                }
            }
            // As on the wire, id 255 ends the list.
            buf.writeByte(END_OF_DATA);
            final byte[] bytes = new byte[buf.readableBytes()];
            buf.readBytes(bytes);
            final Entity vehicle = entity.getVehicle();
            return new EntityContents(entity.getId(), entity.getType(), entity.getUUID(), entity.position(), entity.getYRot(), entity.getXRot(),
                    entity.getYHeadRot(), entity.getDeltaMovement(), vehicle == null ? -1 : vehicle.getId(), bytes);
        }

        List<SynchedEntityData.DataValue<?>> data(final RegistryAccess registries) {
            final RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(this.dataBytes), registries);
            final List<SynchedEntityData.DataValue<?>> values = new ArrayList<>();
            int id;
            while ((id = buf.readUnsignedByte()) != END_OF_DATA) {
                values.add(SynchedEntityData.DataValue.read(buf, id));
            }
            return values;
        }
    }

    /** A whole level: its kind and every chunk the server has. */
    private record LevelContents(ResourceKey<Level> dimension, DimensionType type, int seaLevel, List<ChunkContents> chunks) {

        static LevelContents of(final ServerLevel level) {
            final List<ChunkContents> chunks = new ArrayList<>();
            // Every loaded chunk crosses; the game sends only the chunks within the player's view
            // distance.
            for (final LevelChunk chunk : level.getChunkSource().loadedChunks()) {
                chunks.add(ChunkContents.of(chunk));
            }
            return new LevelContents(level.dimension(), level.dimensionType(), level.getSeaLevel(), chunks);
        }
    }

    /**
     * A chunk as the game's chunk packet carries it: its non-empty sections in network form, and
     * each block entity with its update tag.
     */
    private record ChunkContents(int x, int z, byte[] sections, List<BlockEntityContents> blockEntities) {

        static ChunkContents of(final LevelChunk chunk) {
            final FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            final LevelChunkSection[] sections = chunk.getSections();
            for (int index = 0; index < sections.length; index++) {
                // Only non-empty sections cross, each after its index; the game's chunk packet
                // writes every section in order. The client's sections start as air.
                if (!sections[index].hasOnlyAir()) {
                    buf.writeVarInt(index);
                    sections[index].write(buf);
                }
            }
            final byte[] bytes = new byte[buf.readableBytes()];
            buf.readBytes(bytes);
            final List<BlockEntityContents> entities = new ArrayList<>();
            for (final BlockEntity entity : chunk.getBlockEntities().values()) {
                entities.add(new BlockEntityContents(entity.getBlockPos(), entity.getBlockState(),
                        entity.getUpdateTag(chunk.getLevel().registryAccess())));
            }
            return new ChunkContents(chunk.getPos().x(), chunk.getPos().z(), bytes, entities);
        }

        void copyInto(final ClientLevel level) {
            final LevelChunk chunk = level.getChunkSource().getChunkNow(this.x, this.z);
            final FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(this.sections));
            while (buf.isReadable()) {
                chunk.getSections()[buf.readVarInt()].read(buf);
            }
            for (final BlockEntityContents contents : this.blockEntities) {
                final BlockEntity entity = ((EntityBlock) contents.state().getBlock()).newBlockEntity(contents.pos(), contents.state());
                if (entity != null) {
                    chunk.setBlockEntity(entity);
                    entity.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), contents.tag()));
                }
            }
        }
    }

    private record BlockEntityContents(BlockPos pos, BlockState state, CompoundTag tag) {
    }

    /** A menu's item slots and data slots, as the game's content packets carry them. */
    private record MenuContents(int containerId, List<ItemStack> items, int[] data) {

        static MenuContents of(final AbstractContainerMenu menu) {
            final List<ItemStack> items = new ArrayList<>();
            for (int slot = 0; slot < menu.slots.size(); slot++) {
                items.add(menu.getSlot(slot).getItem().copy());
            }
            // The stack the player holds on the cursor is not taken, unlike the game's content
            // packet, which carries it.
            return new MenuContents(menu.containerId, items, menu.getDataValues());
        }

        void copyInto(final AbstractContainerMenu menu) {
            for (int slot = 0; slot < this.items.size() && slot < menu.slots.size(); slot++) {
                menu.getSlot(slot).set(this.items.get(slot));
            }
            for (int index = 0; index < this.data.length; index++) {
                menu.setData(index, this.data[index]);
            }
        }
    }
}
