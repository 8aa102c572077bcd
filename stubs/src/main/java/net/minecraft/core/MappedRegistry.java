// Stand-in for Minecraft's net.minecraft.core.MappedRegistry: only the members the mod calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * The registry behind every built-in, mod-made and data-driven registry: entries in registration
 * order, never frozen. Tags are read from {@code data/<ns>/tags/<registry path>/} on the class path
 * when first asked about, so they see every entry registered by then.
 */
public class MappedRegistry<T> implements Registry<T> {

    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<Identifier, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Integer> ids = new IdentityHashMap<>();
    /** Each tag's member ids, nested tags resolved; read once per tag. */
    private final Map<TagKey<T>, Set<Identifier>> tags = new ConcurrentHashMap<>();

    public MappedRegistry(final ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** Adds an entry; a second entry under the same id is a mistake in the caller. */
    public synchronized Holder.Reference<T> register(final ResourceKey<T> key, final T value) {
        if (this.byLocation.containsKey(key.identifier())) {
            throw new IllegalStateException("Duplicate registration in " + this.key + ": " + key.identifier());
        }
        final Holder.Reference<T> holder = new Holder.Reference<>(this, key, value);
        this.byId.add(holder);
        this.byLocation.put(key.identifier(), holder);
        // The same value under a second id is accepted here, and the later id wins for getKey and
        // getId, while the game's registry throws on a duplicate value.
        this.byValue.put(value, holder);
        this.ids.put(value, this.byId.size() - 1);
        return holder;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return this.key;
    }

    @Override
    public Identifier getKey(final T value) {
        final Holder.Reference<T> holder = this.byValue.get(value);
        return holder == null ? null : holder.key().identifier();
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(final T value) {
        return Optional.ofNullable(this.byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    public int getId(final T value) {
        return this.ids.getOrDefault(value, -1);
    }

    @Override
    public T byId(final int id) {
        return id >= 0 && id < this.byId.size() ? this.byId.get(id).value() : null;
    }

    @Override
    public int size() {
        return this.byId.size();
    }

    @Override
    public T getValue(final Identifier id) {
        final Holder.Reference<T> holder = this.byLocation.get(id);
        return holder == null ? null : holder.value();
    }

    @Override
    public T getValue(final ResourceKey<T> key) {
        return key == null ? null : getValue(key.identifier());
    }

    @Override
    public Optional<Holder.Reference<T>> get(final Identifier id) {
        return Optional.ofNullable(this.byLocation.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> get(final ResourceKey<T> key) {
        return get(key.identifier());
    }

    @Override
    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(this.byLocation.keySet());
    }

    @Override
    public Stream<Holder.Reference<T>> listElements() {
        return List.copyOf(this.byId).stream();
    }

    @Override
    public Iterator<T> iterator() {
        return stream().iterator();
    }

    boolean tagContains(final TagKey<T> tag, final Identifier id) {
        return tagMembers(tag).contains(id);
    }

    private Set<Identifier> tagMembers(final TagKey<T> tag) {
        final Set<Identifier> known = this.tags.get(tag);
        if (known != null) {
            return known;
        }
        final Set<Identifier> members = RegistryDataLoader.readTag(this.key, tag.location());
        this.tags.put(tag, members);
        return members;
    }

    @Override
    public String toString() {
        return "Registry[" + this.key.identifier() + "]";
    }
}
