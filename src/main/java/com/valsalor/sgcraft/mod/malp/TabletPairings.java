/*
 * Keeps, for each tablet UUID, the set of MALP UUIDs it is paired with, stored in the server's
 * saved data. get loads or creates the single instance. pair and unpair mark it dirty only when a
 * set actually changes.
 */
package com.valsalor.sgcraft.mod.malp;

import com.valsalor.sgcraft.mod.SGCraft;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** Tablet to MALP pairings, saved with the server. */
public final class TabletPairings extends SavedData {

  /**
   * The saved form maps each tablet UUID string to a list of MALP UUIDs. Encoding copies each set
   * into a list, and decoding back into sets drops duplicate ids.
   */
  private static final Codec<TabletPairings> CODEC = Codec.unboundedMap(
      UUIDUtil.STRING_CODEC, UUIDUtil.CODEC.listOf())
      .xmap(TabletPairings::new, pairings -> {
        final Map<UUID, List<UUID>> saved = new HashMap<>();
        pairings.tablets.forEach((tablet, malps) -> saved.put(tablet, new ArrayList<>(malps)));
        return saved;
      });

  private static final SavedDataType<TabletPairings> TYPE =
      new SavedDataType<>(SGCraft.id("malp_tablets"), TabletPairings::new, CODEC, null);

  private final Map<UUID, Set<UUID>> tablets;

  private TabletPairings() {
    this.tablets = new HashMap<>();
  }

  private TabletPairings(final Map<UUID, List<UUID>> saved) {
    this.tablets = new HashMap<>();
    saved.forEach((tablet, malps) -> this.tablets.put(tablet, new HashSet<>(malps)));
  }

  public static TabletPairings get(final MinecraftServer server) {
    return server.getDataStorage().computeIfAbsent(TYPE);
  }

  public boolean paired(final UUID tablet, final UUID malp) {
    final Set<UUID> malps = this.tablets.get(tablet);
    return malps != null && malps.contains(malp);
  }

  public void pair(final UUID tablet, final UUID malp) {
    // Nothing is marked dirty when the MALP was already paired.
    if (this.tablets.computeIfAbsent(tablet, id -> new HashSet<>()).add(malp)) {
      this.setDirty();
    }
  }

  public void unpair(final UUID tablet, final UUID malp) {
    final Set<UUID> malps = this.tablets.get(tablet);
    if (malps != null && malps.remove(malp)) {
      // An emptied set is removed, so tablets never keeps an empty set for a tablet.
      if (malps.isEmpty()) this.tablets.remove(tablet);
      this.setDirty();
    }
  }
}
