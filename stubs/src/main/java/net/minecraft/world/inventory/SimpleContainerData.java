// Stand-in for Minecraft's net.minecraft.world.inventory.SimpleContainerData: only the members the mod calls.
package net.minecraft.world.inventory;

/** Container data that is just an array, as a client menu holds until the server fills it. */
public class SimpleContainerData implements ContainerData {

    private final int[] ints;

    public SimpleContainerData(final int count) {
        this.ints = new int[count];
    }

    @Override
    public int get(final int index) {
        return this.ints[index];
    }

    @Override
    public void set(final int index, final int value) {
        this.ints[index] = value;
    }

    @Override
    public int getCount() {
        return this.ints.length;
    }
}
