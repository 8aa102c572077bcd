// Stand-in for Minecraft's net.minecraft.client.renderer.fog.environment.WaterFogEnvironment: only the members the mod's mixins target.
package net.minecraft.client.renderer.fog.environment;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;

/** The fog under water. */
public class WaterFogEnvironment {

    /** Sets the fog's distances for a camera under water; the stand-in draws no fog and leaves them. */
    public void setupFog(final FogData fog, final Camera camera, final ClientLevel level, final float renderDistance,
                         final DeltaTracker deltaTracker) {
    }
}
