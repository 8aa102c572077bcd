/*
 * Holds an owner, an open-to-everyone flag and per-player entries keyed by UUID, and answers
 * whether a player may use or configure. The owner and any player SGPermissions.isAdmin accepts
 * pass both checks. Otherwise mayUse weighs the flag against the player's entry, and mayConfigure
 * needs an entry that grants admin. load and save carry all of this state through value storage
 * under fixed keys.
 */
package com.valsalor.sgcraft.mod.obelisk;

import com.valsalor.sgcraft.mod.access.SGPermissions;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * An access state: the owner, whether everyone may use it, and the per-player exceptions.
 */
public final class TransportAccess {

    /**
     * Null means no owner, so isOwner matches nobody; save then writes no "owner" key, and load
     * reads it back as null.
     */
    private @Nullable UUID owner;
    private String ownerName = "";
    /**
     * Defaults to true, as load does when the key is absent, so fresh state lets any player use
     * it.
     */
    private boolean everyone = true;
    /**
     * Keyed by each entry's player UUID, so there is at most one entry per player; LinkedHashMap
     * keeps first-insertion order, which entries() and save reproduce.
     */
    private final Map<UUID, ObeliskAccess> access = new LinkedHashMap<>();

    public Optional<UUID> owner() {
        return Optional.ofNullable(this.owner);
    }

    public String ownerName() {
        return this.ownerName;
    }

    public void setOwner(final UUID owner, final String name) {
        this.owner = owner;
        this.ownerName = name;
    }

    public boolean everyone() {
        return this.everyone;
    }

    public List<ObeliskAccess> entries() {
        return List.copyOf(this.access.values());
    }

    /** Replaces the whole access state. */
    public void set(final boolean everyone, final List<ObeliskAccess> entries) {
        this.everyone = everyone;
        this.access.clear();
        // A later entry for the same player replaces the earlier one but keeps the earlier one's
        // place in the order.
        entries.forEach(entry -> this.access.put(entry.player(), entry));
    }

    /** Owners and operators always may; otherwise per the everyone/per-player rules. */
    public boolean mayUse(final Player player) {
        if (this.isOwner(player) || SGPermissions.isAdmin(player)) {
            return true;
        }
        final ObeliskAccess entry = this.access.get(player.getUUID());
        // With everyone true an entry can only deny: no entry, or one with use set, allows. With
        // everyone false an entry can only grant: a player with no entry is refused.
        return this.everyone ? entry == null || entry.use() : entry != null && entry.use();
    }

    /** Owners and operators always may; otherwise only players whose entry grants admin. */
    public boolean mayConfigure(final Player player) {
        if (this.isOwner(player) || SGPermissions.isAdmin(player)) {
            return true;
        }
        final ObeliskAccess entry = this.access.get(player.getUUID());
        return entry != null && entry.admin();
    }

    private boolean isOwner(final Player player) {
        return this.owner != null && this.owner.equals(player.getUUID());
    }

    public void load(final ValueInput input) {
        this.owner = input.read("owner", UUIDUtil.CODEC).orElse(null);
        this.ownerName = input.getStringOr("owner_name", "");
        this.everyone = input.getBooleanOr("everyone", true);
        // Cleared first so entries from earlier state don't survive a load; a missing "access"
        // list leaves no entries.
        this.access.clear();
        input.read("access", ObeliskAccess.CODEC.listOf()).orElse(List.of())
                .forEach(entry -> this.access.put(entry.player(), entry));
    }

    public void save(final ValueOutput output) {
        if (this.owner != null) {
            output.store("owner", UUIDUtil.CODEC, this.owner);
        }
        output.putString("owner_name", this.ownerName);
        output.putBoolean("everyone", this.everyone);
        output.store("access", ObeliskAccess.CODEC.listOf(), List.copyOf(this.access.values()));
    }
}
