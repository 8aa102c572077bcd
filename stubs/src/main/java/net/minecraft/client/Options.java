// Stand-in for Minecraft's net.minecraft.client.Options: only the members the mod uses.
package net.minecraft.client;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;

/** The client's settings, at the game's defaults, and its key mappings. */
public class Options {

    // The movement keys, bound to the game's default scancodes (W, S, A, D, space, left shift, left control).
    public final KeyMapping keyUp = new KeyMapping("key.forward", 26, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyLeft = new KeyMapping("key.left", 4, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyDown = new KeyMapping("key.back", 22, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyRight = new KeyMapping("key.right", 7, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyJump = new KeyMapping("key.jump", 44, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", 225, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keySprint = new KeyMapping("key.sprint", 224, KeyMapping.Category.MOVEMENT);
    /** Using an item: the right mouse button. */
    public final KeyMapping keyUse = KeyMapping.mouse("key.use", KeyMapping.RIGHT_BUTTON, KeyMapping.Category.GAMEPLAY);
    /** Every key mapping, the game's first, then the mods' ones (Fabric adds those). */
    public KeyMapping[] keyMappings;
    public boolean pauseOnLostFocus = true;
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final OptionInstance<Double> gamma = new OptionInstance<>(0.5);
    private final OptionInstance<Integer> weatherRadius = new OptionInstance<>(10);
    private final OptionInstance<Double> glintStrength = new OptionInstance<>(0.75);
    private final OptionInstance<TextureFilteringMethod> textureFiltering = new OptionInstance<>(TextureFilteringMethod.NONE);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public Options() {
        // Only these eight mappings exist here, while Minecraft's array holds every vanilla
        // mapping, so a lookup of any other game key finds nothing.
        this.keyMappings = KeyMappingHelper.process(new KeyMapping[] {
            this.keyUp, this.keyLeft, this.keyDown, this.keyRight, this.keyJump, this.keyShift, this.keySprint, this.keyUse});
    }

    public OptionInstance<Integer> fov() {
        return this.fov;
    }

    public OptionInstance<Double> gamma() {
        return this.gamma;
    }

    /** How many blocks around the camera rain and snow fall in. */
    public OptionInstance<Integer> weatherRadius() {
        return this.weatherRadius;
    }

    public OptionInstance<Double> glintStrength() {
        return this.glintStrength;
    }

    public OptionInstance<TextureFilteringMethod> textureFiltering() {
        return this.textureFiltering;
    }

    public CameraType getCameraType() {
        return this.cameraType;
    }

    public void setCameraType(final CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
