// Stand-in for Minecraft's net.minecraft.client.OptionInstance: only the members the mod uses.
package net.minecraft.client;

/** One setting of the options screen, holding its value (the game's default: nothing in the stand-in changes it). */
public final class OptionInstance<T> {

    private final T value;

    public OptionInstance(final T value) {
        this.value = value;
    }

    public T get() {
        return this.value;
    }
}
