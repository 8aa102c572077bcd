// Stand-in for Minecraft's net.minecraft.world.inventory.ContainerData: only the members the mod calls.
package net.minecraft.world.inventory;

/** Numbers a menu shows besides its slots (progress, energy...), synced one int each. */
public interface ContainerData {

    int get(int index);

    void set(int index, int value);

    int getCount();
}
