package com.valsalor.sgcraft.mod.address;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * The SGCraft configuration: the address grid's layout — the default cell
 * size and point of origin every world falls back to, the {@link #groups() world
 * groups}, and the per-{@link #worlds() world} overrides.
 *
 * <p>Each world's layout is the settings' defaults, sparse-overridden by that
 * world's override.
 *
 * @param cellChunks    default cell side in chunks
 * @param pointOfOrigin default point-of-origin element
 * @param groups        world groups by name; iteration follows declaration order
 * @param worlds        per-world overrides
 * @param secretLayout  whether positional placement is scrambled per partition
 */
public record AddressSettings(
        int cellChunks,
        String pointOfOrigin,
        Map<String, GroupSettings> groups,
        Map<Identifier, WorldLayout> worlds,
        boolean secretLayout) {

    /**
     * A world overrides only what it names; anything left out falls back to the
     * settings' defaults.
     *
     * @param cellChunks    cell side in chunks (absent => the settings' default)
     * @param pointOfOrigin point-of-origin element (absent => the settings' default)
     * @param group         the world's group (absent => the {@link #DEFAULT_GROUP default group})
     */
    public record WorldLayout(Optional<Integer> cellChunks, Optional<String> pointOfOrigin,
                              Optional<String> group) {

        /**
         * A field left out decodes to an empty Optional, so layoutOf and groupOf fall back to the
         * settings' values rather than a codec default.
         */
        public static final Codec<WorldLayout> CODEC = RecordCodecBuilder.create(instance -> instance
                .group(
                        AddressLayout.CELL_CHUNKS_CODEC.optionalFieldOf("cell_chunks").forGetter(WorldLayout::cellChunks),
                        AddressLayout.ORIGIN_CODEC.optionalFieldOf("point_of_origin").forGetter(WorldLayout::pointOfOrigin),
                        GROUP_NAME_CODEC.optionalFieldOf("group").forGetter(WorldLayout::group))
                .apply(instance, WorldLayout::new));
    }

    /**
     * A named world group.
     *
     * @param symbol the group symbol, if one is configured
     */
    public record GroupSettings(Optional<String> symbol) {

        /**
         * Used for a group with no configured symbol.
         */
        public static final GroupSettings AUTOMATIC = new GroupSettings(Optional.empty());

        public static final Codec<GroupSettings> CODEC = RecordCodecBuilder.create(instance -> instance
                .group(
                        AddressLayout.ORIGIN_CODEC.optionalFieldOf("symbol").forGetter(GroupSettings::symbol))
                .apply(instance, GroupSettings::new));
    }

    /** The group every ungrouped world belongs to. */
    public static final String DEFAULT_GROUP = "default";

    /** The longest group name. */
    public static final int MAX_GROUP_NAME = 32;

    /**
     * The 32 here must stay equal to MAX_GROUP_NAME, which only feeds the error message.
     */
    private static final Pattern GROUP_NAME = Pattern.compile("[a-z0-9_]{1,32}");

    /** The settings used when none are configured, built from {@link AddressLayout#DEFAULTS}. */
    public static final AddressSettings DEFAULTS = new AddressSettings(
            AddressLayout.DEFAULTS.cellChunks(), AddressLayout.DEFAULTS.pointOfOrigin(), Map.of(), Map.of(), false);

    /** Whether {@code name} is a valid group name — {@code [a-z0-9_]{1,32}}. */
    public static boolean isGroupName(String name) {
        // Matches the whole string, so an empty name or one with uppercase letters, hyphens or
        // dots fails.
        return GROUP_NAME.matcher(name).matches();
    }

    /** The codec that only parses valid group names. */
    public static final Codec<String> GROUP_NAME_CODEC = Codec.STRING.validate(name -> isGroupName(name)
            ? DataResult.success(name)
            : DataResult.error(() -> "A group's name is 1 to " + MAX_GROUP_NAME + " lowercase letters, digits and underscores: " + name));

    /**
     * Every field is optional, so an empty object decodes to DEFAULTS; an invalid group name fails
     * the whole decode.
     */
    public static final Codec<AddressSettings> CODEC = RecordCodecBuilder.create(instance -> instance
            .group(
                    AddressLayout.CELL_CHUNKS_CODEC.optionalFieldOf("cell_chunks", DEFAULTS.cellChunks).forGetter(AddressSettings::cellChunks),
                    AddressLayout.ORIGIN_CODEC.optionalFieldOf("point_of_origin", DEFAULTS.pointOfOrigin).forGetter(AddressSettings::pointOfOrigin),
                    Codec.unboundedMap(GROUP_NAME_CODEC, GroupSettings.CODEC).optionalFieldOf("groups", Map.of()).forGetter(AddressSettings::groups),
                    Codec.unboundedMap(Identifier.CODEC, WorldLayout.CODEC).optionalFieldOf("worlds", Map.of()).forGetter(AddressSettings::worlds),
                    Codec.BOOL.optionalFieldOf("secret_layout", DEFAULTS.secretLayout).forGetter(AddressSettings::secretLayout))
            .apply(instance, AddressSettings::new));

    public AddressSettings {
        // Copied into a LinkedHashMap so group iteration keeps declaration order; Map.copyOf would
        // not keep it.
        groups = Collections.unmodifiableMap(new LinkedHashMap<>(groups));
        // Order does not matter for worlds, since they are only looked up by identifier.
        worlds = Map.copyOf(worlds);
    }

    /** The resolved layout of {@code world}: the defaults overridden by its own entry. */
    public AddressLayout layoutOf(ResourceKey<Level> world) {
        // A world with no entry takes every default.
        final Optional<WorldLayout> own = Optional.ofNullable(this.worlds.get(world.identifier()));
        // secretLayout is not per world: it always comes from the settings.
        return new AddressLayout(
                own.flatMap(WorldLayout::cellChunks).orElse(this.cellChunks),
                own.flatMap(WorldLayout::pointOfOrigin).orElse(this.pointOfOrigin),
                this.secretLayout);
    }

    /** The group {@code world} belongs to, {@link #DEFAULT_GROUP} unless it names another. */
    public String groupOf(ResourceKey<Level> world) {
        // Only the world's own entry is consulted; group membership is never inferred from the
        // groups map.
        return Optional.ofNullable(this.worlds.get(world.identifier()))
                .flatMap(WorldLayout::group)
                .orElse(DEFAULT_GROUP);
    }
}
