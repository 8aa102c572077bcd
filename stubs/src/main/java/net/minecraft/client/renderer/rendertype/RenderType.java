// Stand-in for Minecraft's net.minecraft.client.renderer.rendertype.RenderType: only the members the mod calls.
package net.minecraft.client.renderer.rendertype;

/** A named way of drawing submitted geometry. */
public final class RenderType {
    private final String name;
    private final RenderSetup setup;

    private RenderType(final String name, final RenderSetup setup) {
        this.name = name;
        this.setup = setup;
    }

    /** The factory the game keeps to itself; the mod reaches it through an invoker mixin. */
    static RenderType create(final String name, final RenderSetup setup) {
        return new RenderType(name, setup);
    }

    @Override
    public String toString() {
        return "RenderType[" + this.name + "]";
    }
}
