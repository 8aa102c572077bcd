// Stand-in for Minecraft's net.minecraft.world.level.saveddata.SavedData: only the members the mod calls.
package net.minecraft.world.level.saveddata;

/** Data kept with the world outside chunks; written when the world saves, if marked dirty. */
public abstract class SavedData {

    private boolean dirty;

    public void setDirty() {
        this.setDirty(true);
    }

    public void setDirty(final boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return this.dirty;
    }
}
