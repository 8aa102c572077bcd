// Stand-in for Minecraft's net.minecraft.client.CameraType: only the members the mod uses.
package net.minecraft.client;

/** Where the camera sits: in the player's eyes, or behind or in front of them. */
public enum CameraType {
    FIRST_PERSON(true),
    THIRD_PERSON_BACK(false),
    /**
     * The game also marks this view as mirrored.
     */
    THIRD_PERSON_FRONT(false);

    private final boolean firstPerson;

    CameraType(final boolean firstPerson) {
        this.firstPerson = firstPerson;
    }

    public boolean isFirstPerson() {
        return this.firstPerson;
    }
}
