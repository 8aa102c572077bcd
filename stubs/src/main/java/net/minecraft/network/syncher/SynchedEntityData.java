// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData: only the members the mod calls.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.network.RegistryFriendlyByteBuf;

import org.jspecify.annotations.Nullable;

/**
 * An entity's synced values, by accessor id. Ids are handed out per class: a class's first id
 * comes after the last one of its nearest superclass that defined any.
 */
public class SynchedEntityData {

    /** The last id each class handed out. */
    private static final Map<Class<?>, Integer> LAST_IDS = new HashMap<>();

    private final SyncedDataHolder entity;
    private final DataItem<?>[] itemsById;
    private boolean isDirty;

    private SynchedEntityData(final SyncedDataHolder entity, final DataItem<?>[] itemsById) {
        this.entity = entity;
        this.itemsById = itemsById;
    }

    public static <T> EntityDataAccessor<T> defineId(final Class<? extends SyncedDataHolder> type,
            final EntityDataSerializer<T> serializer) {
        synchronized (LAST_IDS) {
            // Minecraft throws for an id above 254, but no limit is checked here, although
            // DataValue.write stores the id in one byte.
            final int id = idCount(type);
            LAST_IDS.put(type, id);
            return new EntityDataAccessor<>(id, serializer);
        }
    }

    /** How many ids the class and its superclasses have handed out. */
    private static int idCount(final Class<?> type) {
        synchronized (LAST_IDS) {
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                final Integer last = LAST_IDS.get(c);
                if (last != null) {
                    return last + 1;
                }
            }
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> getItem(final EntityDataAccessor<T> accessor) {
        return (DataItem<T>) this.itemsById[accessor.id()];
    }

    public <T> T get(final EntityDataAccessor<T> accessor) {
        return this.getItem(accessor).value;
    }

    /** Sets the value; a changed one is marked dirty and the entity is told. */
    public <T> void set(final EntityDataAccessor<T> accessor, final T value) {
        final DataItem<T> item = this.getItem(accessor);
        if (!Objects.equals(value, item.value)) {
            item.value = value;
            item.dirty = true;
            this.isDirty = true;
            this.entity.onSyncedDataUpdated(accessor);
        }
    }

    public boolean isDirty() {
        return this.isDirty;
    }

    /** The changed values since the last call, or null when none changed. */
    public @Nullable List<DataValue<?>> packDirty() {
        if (!this.isDirty) {
            return null;
        }
        final List<DataValue<?>> values = new ArrayList<>();
        for (final DataItem<?> item : this.itemsById) {
            if (item.dirty) {
                item.dirty = false;
                values.add(item.value());
            }
        }
        this.isDirty = false;
        return values;
    }

    /** The values that differ from their defaults, or null when all are at their defaults. */
    public @Nullable List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> values = null;
        for (final DataItem<?> item : this.itemsById) {
            if (!Objects.equals(item.value, item.initialValue)) {
                if (values == null) {
                    values = new ArrayList<>();
                }
                values.add(item.value());
            }
        }
        return values;
    }

    /** Takes values read from the network; the entity is told of each, then of all. */
    public void assignValues(final List<DataValue<?>> values) {
        for (final DataValue<?> value : values) {
            final DataItem<?> item = this.itemsById[value.id()];
            this.assignValue(item, value);
            this.entity.onSyncedDataUpdated(item.accessor);
        }
        this.entity.onSyncedDataUpdated(values);
    }

    @SuppressWarnings("unchecked")
    private <T> void assignValue(final DataItem<T> item, final DataValue<?> value) {
        if (value.serializer() != item.accessor.serializer()) {
            throw new IllegalStateException("Invalid entity data item type for field " + item.accessor.id() + " on entity "
                    + this.entity + ": old=" + item.value + ", new=" + value.value());
        }
        item.value = (T) value.value();
    }

    /** Collects an entity's values as its class defines them, then makes the data. */
    public static class Builder {

        private final SyncedDataHolder entity;
        private final DataItem<?>[] itemsById;

        public Builder(final SyncedDataHolder entity) {
            this.entity = entity;
            this.itemsById = new DataItem<?>[idCount(entity.getClass())];
        }

        public <T> Builder define(final EntityDataAccessor<T> accessor, final T value) {
            final int id = accessor.id();
            if (id >= this.itemsById.length) {
                throw new IllegalArgumentException("Data value id " + id + " is too big for " + this.entity.getClass());
            }
            if (this.itemsById[id] != null) {
                throw new IllegalArgumentException("Duplicate id value for " + id + "!");
            }
            this.itemsById[id] = new DataItem<>(accessor, value);
            return this;
        }

        public SynchedEntityData build() {
            for (int i = 0; i < this.itemsById.length; i++) {
                if (this.itemsById[i] == null) {
                    throw new IllegalStateException("Entity " + this.entity.getClass() + " has not defined synched data value " + i);
                }
            }
            return new SynchedEntityData(this.entity, this.itemsById);
        }
    }

    /** One value with its default, and whether it changed since last packed. */
    private static final class DataItem<T> {

        final EntityDataAccessor<T> accessor;
        final T initialValue;
        T value;
        boolean dirty;

        DataItem(final EntityDataAccessor<T> accessor, final T value) {
            this.accessor = accessor;
            this.initialValue = value;
            this.value = value;
        }

        DataValue<T> value() {
            return new DataValue<>(this.accessor.id(), this.accessor.serializer(), this.value);
        }
    }

    /**
     * A value as it travels: the id byte, the serializer's id as a var-int, then the value. The
     * reader reads the id byte itself, as it also ends the list.
     */
    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {

        public void write(final RegistryFriendlyByteBuf buf) {
            final int serializerId = EntityDataSerializers.getSerializedId(this.serializer);
            // This stub throws IllegalStateException for an unregistered serializer; Minecraft
            // throws EncoderException.
            if (serializerId < 0) {
                throw new IllegalStateException("Unknown serializer type " + this.serializer);
            }
            buf.writeByte(this.id);
            buf.writeVarInt(serializerId);
            this.serializer.codec().encode(buf, this.value);
        }

        public static DataValue<?> read(final RegistryFriendlyByteBuf buf, final int id) {
            final int serializerId = buf.readVarInt();
            final EntityDataSerializer<?> serializer = EntityDataSerializers.getSerializer(serializerId);
            // This stub throws IllegalStateException for an unknown serializer id; Minecraft
            // throws DecoderException.
            if (serializer == null) {
                throw new IllegalStateException("Unknown serializer type " + serializerId);
            }
            return read(buf, id, serializer);
        }

        private static <T> DataValue<T> read(final RegistryFriendlyByteBuf buf, final int id, final EntityDataSerializer<T> serializer) {
            return new DataValue<>(id, serializer, serializer.codec().decode(buf));
        }
    }
}
