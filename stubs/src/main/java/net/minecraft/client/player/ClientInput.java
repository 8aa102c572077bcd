// Stand-in for Minecraft's net.minecraft.client.player.ClientInput: only the members the mod uses.
package net.minecraft.client.player;

import net.minecraft.client.Options;
import net.minecraft.world.entity.player.Input;

/** The movement keys the client's player holds, read from the options' key mappings each tick. */
public class ClientInput {

    public Input keyPresses = Input.EMPTY;
    private final Options options;

    public ClientInput(final Options options) {
        this.options = options;
    }

    /** Reads the movement keys. */
    public void tick() {
        // In the game KeyboardInput reads these keys; ClientInput's own tick reads nothing.
        this.keyPresses = new Input(this.options.keyUp.isDown(), this.options.keyDown.isDown(), this.options.keyLeft.isDown(),
                this.options.keyRight.isDown(), this.options.keyJump.isDown(), this.options.keyShift.isDown(),
                this.options.keySprint.isDown());
    }
}
