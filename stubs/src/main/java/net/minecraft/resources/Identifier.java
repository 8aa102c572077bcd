// Stand-in for Minecraft's net.minecraft.resources.Identifier: only the members the mod calls.
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

/** A namespaced id such as {@code sgcraft:zpm}. */
public final class Identifier implements Comparable<Identifier> {

    public static final String DEFAULT_NAMESPACE = "minecraft";
    public static final Codec<Identifier> CODEC = Codec.STRING.comapFlatMap(Identifier::read, Identifier::toString);

    private final String namespace;
    private final String path;

    private Identifier(final String namespace, final String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(final String namespace, final String path) {
        if (!validNamespace(namespace) || !validPath(path)) {
            throw new IllegalArgumentException("Not a valid id: " + namespace + ":" + path);
        }
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(final String path) {
        return fromNamespaceAndPath(DEFAULT_NAMESPACE, path);
    }

    /** Parses {@code ns:path}, or a bare path in the default namespace; throws on bad text. */
    public static Identifier parse(final String text) {
        final int colon = text.indexOf(':');
        return colon < 0 ? withDefaultNamespace(text)
                : fromNamespaceAndPath(colon == 0 ? DEFAULT_NAMESPACE : text.substring(0, colon), text.substring(colon + 1));
    }

    /** As {@link #parse}, but null for text that is not an id. */
    public static Identifier tryParse(final String text) {
        try {
            return parse(text);
        } catch (final IllegalArgumentException e) {
            return null;
        }
    }

    public static DataResult<Identifier> read(final String text) {
        final Identifier id = tryParse(text);
        return id != null ? DataResult.success(id) : DataResult.error(() -> "Not a valid id: " + text);
    }

    public String getNamespace() {
        return this.namespace;
    }

    public String getPath() {
        return this.path;
    }

    public Identifier withPath(final String path) {
        return fromNamespaceAndPath(this.namespace, path);
    }

    public Identifier withPrefix(final String prefix) {
        return withPath(prefix + this.path);
    }

    public Identifier withSuffix(final String suffix) {
        return withPath(this.path + suffix);
    }

    public String toLanguageKey(final String type) {
        return type + "." + this.namespace + "." + this.path.replace('/', '.');
    }

    public String toLanguageKey() {
        return this.namespace + "." + this.path.replace('/', '.');
    }

    public static boolean isValidNamespace(final String namespace) {
        return validNamespace(namespace);
    }

    /**
     * Empty namespaces and paths are rejected here, unlike the game's checks, which only test each
     * character and so accept an empty string.
     */
    private static boolean validNamespace(final String namespace) {
        return !namespace.isEmpty() && namespace.chars().allMatch(c -> c == '_' || c == '-' || c == '.'
                || c >= 'a' && c <= 'z' || c >= '0' && c <= '9');
    }

    private static boolean validPath(final String path) {
        return !path.isEmpty() && path.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || c == '/'
                || c >= 'a' && c <= 'z' || c >= '0' && c <= '9');
    }

    @Override
    public int compareTo(final Identifier other) {
        final int byPath = this.path.compareTo(other.path);
        return byPath != 0 ? byPath : this.namespace.compareTo(other.namespace);
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof Identifier id && id.namespace.equals(this.namespace) && id.path.equals(this.path);
    }

    @Override
    public int hashCode() {
        return 31 * this.namespace.hashCode() + this.path.hashCode();
    }

    @Override
    public String toString() {
        return this.namespace + ":" + this.path;
    }
}
