// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataAccessor: only the members the mod calls.
package net.minecraft.network.syncher;

/** One synced value of an entity class: its id within the class tree and how it travels. */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
