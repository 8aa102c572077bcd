// Stand-in for Minecraft's net.minecraft.world.level.block.SoundType: only the members the mod calls.
package net.minecraft.world.level.block;

/** The sounds a block makes; the stand-in plays no sound, so only volume and pitch are kept. */
public class SoundType {

    public static final SoundType WOOL = new SoundType(1.0F, 1.0F);
    public static final SoundType STONE = new SoundType(1.0F, 1.0F);
    public static final SoundType METAL = new SoundType(1.0F, 1.5F);

    public final float volume;
    public final float pitch;

    public SoundType(final float volume, final float pitch) {
        this.volume = volume;
        this.pitch = pitch;
    }
}
