// Stand-in for Minecraft's net.minecraft.world.entity.EntityType: only the members the mod calls.
package net.minecraft.world.entity;

import java.util.function.UnaryOperator;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** A kind of entity: how to make one, its size, and whether it is saved. */
public class EntityType<T extends Entity> {

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean serialize;
    private final String descriptionId;

    private EntityType(final EntityFactory<T> factory, final MobCategory category, final EntityDimensions dimensions,
                       final boolean serialize, final String descriptionId)
    {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.serialize = serialize;
        this.descriptionId = descriptionId;
    }

    /** A new entity of this type in the level, not yet added to it. */
    public @Nullable T create(final Level level, final EntitySpawnReason reason) {
        // Unlike Minecraft, which returns null when the type's feature flags are not enabled in
        // the level, this stub always calls the factory.
        return this.factory.create(this, level);
    }

    /**
     * What spawning from an item stack applies to the new entity: the stack's custom name.
     */
    public static <T extends Entity> UnaryOperator<T> createDefaultStackConfig(final ServerLevel level, final ItemStack stack,
                                                                         final @Nullable Player player)
    {
        final Component name = stack.get(DataComponents.CUSTOM_NAME);
        // Unlike Minecraft, this applies only the stack's custom name and ignores the stack's
        // other entity data.
        return entity -> {
            if (name != null) {
                entity.setCustomName(name);
            }
            return entity;
        };
    }

    public MobCategory getCategory() {
        return this.category;
    }

    public EntityDimensions getDimensions() {
        return this.dimensions;
    }

    public boolean canSerialize() {
        return this.serialize;
    }

    public Component getDescription() {
        return Component.translatable(this.descriptionId);
    }

    @Override
    public String toString() {
        return this.descriptionId;
    }

    /** Makes an entity of a type in a level. */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        @Nullable T create(EntityType<T> type, Level level);
    }

    /** Collects a type's settings; {@link #build} needs the type's registry key. */
    public static class Builder<T extends Entity> {

        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private boolean serialize = true;

        private Builder(final EntityFactory<T> factory, final MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(final EntityFactory<T> factory, final MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(final float width, final float height) {
            this.dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> eyeHeight(final float eyeHeight) {
            this.dimensions = this.dimensions.withEyeHeight(eyeHeight);
            return this;
        }

        public Builder<T> noSave() {
            this.serialize = false;
            return this;
        }

        /** There is no summon command here; nothing to turn off. */
        public Builder<T> noSummon() {
            return this;
        }

        /** Burning is not modelled; nothing to turn off. */
        public Builder<T> fireImmune() {
            return this;
        }

        /** Loot tables of entities are not modelled; nothing to turn off. */
        public Builder<T> noLootTable() {
            return this;
        }

        /** How far clients see the entity: there are no clients to track it for. */
        public Builder<T> clientTrackingRange(final int range) {
            return this;
        }

        /** How often clients hear of it: there are no clients to tell. */
        public Builder<T> updateInterval(final int interval) {
            return this;
        }

        public EntityType<T> build(final ResourceKey<EntityType<?>> key) {
            return new EntityType<>(this.factory, this.category, this.dimensions, this.serialize,
                    key.identifier().toLanguageKey("entity"));
        }
    }
}
