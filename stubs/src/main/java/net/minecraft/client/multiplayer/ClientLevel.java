// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: only the members the mod and the stand-in use.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

import org.jspecify.annotations.Nullable;

/**
 * The client's copy of the level its player is in. Its blocks and block entities come from the
 * server (see {@link ClientPacketListener}); it ticks its entities and its block entities' client
 * tickers.
 */
public class ClientLevel extends Level {

    private final ClientChunkCache chunkSource = new ClientChunkCache(this);
    private final List<AbstractClientPlayer> players = new ArrayList<>();
    private final int seaLevel;

    public ClientLevel(final ClientPacketListener connection, final ResourceKey<Level> dimension, final DimensionType dimensionType,
            final int seaLevel) {
        super(dimension, dimensionType, connection.registryAccess(), true);
        this.seaLevel = seaLevel;
    }

    @Override
    public ClientChunkCache getChunkSource() {
        return this.chunkSource;
    }

    /** There is no server in a client level. */
    @Override
    public @Nullable MinecraftServer getServer() {
        return null;
    }

    @Override
    public List<AbstractClientPlayer> players() {
        return this.players;
    }

    @Override
    public int getSeaLevel() {
        return this.seaLevel;
    }

    /** How the sides of blocks are shaded here, as the dimension type says. */
    public CardinalLighting cardinalLighting() {
        return this.dimensionType().cardinalLightType().get();
    }

    /** Puts an entity the server told of (or the client's own player) into the level. */
    public void addEntity(final Entity entity) {
        entity.setLevel(this);
        this.entities.add(entity);
        if (entity instanceof final AbstractClientPlayer player) {
            this.players.add(player);
        }
    }

    /** Takes an entity out of the level. */
    public void removeEntity(final Entity entity) {
        // Unlike the game's removal by id and reason, this does not mark the entity removed.
        this.entities.remove(entity);
        this.players.remove(entity);
    }

    /** The server's clock, which the client keeps in step with. */
    public void setGameTime(final long gameTime) {
        this.gameTime = gameTime;
    }

    /** Plumbing: one client tick; the entities (a rider after its vehicle), then the block entities' client tickers. */
    public void tick() {
        // Game time does not advance here, unlike the game's client level; it only follows
        // setGameTime.
        for (final Entity entity : List.copyOf(this.entities)) {
            final Entity vehicle = entity.getVehicle();
            if (entity.isRemoved()) {
                removeEntity(entity);
            } else if (vehicle == null || vehicle.isRemoved() || !vehicle.hasPassenger(entity)) {
                // A rider whose vehicle is gone gets off; riders otherwise tick with their vehicle.
                if (vehicle != null) {
                    entity.stopRiding();
                }
                tickEntity(entity);
            }
        }
        tickBlockEntities();
    }

    private void tickEntity(final Entity entity) {
        entity.setOldPosAndRot();
        entity.tickCount++;
        if (entity.getVehicle() == null) {
            entity.tick();
        } else {
            entity.rideTick();
        }
        for (final Entity passenger : List.copyOf(entity.getPassengers())) {
            tickEntity(passenger);
        }
    }
}
