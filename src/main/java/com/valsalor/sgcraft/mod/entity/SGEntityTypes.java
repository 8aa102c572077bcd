/*
 * Builds the mod's five entity types and hands each to the registry sink under the key it was
 * built with, keeping each in a public static field for other code to use. These fields stay null
 * until register runs, so code that reads them, such as SeatEntity.create reading SEAT, must run
 * after registration.
 */
package com.valsalor.sgcraft.mod.entity;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.registry.RegistrySink;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/** The mod's entity types. */
public final class SGEntityTypes {

    /**
     * Null until register assigns it; each call to register builds and assigns fresh types.
     */
    public static EntityType<IrisPlateEntity> IRIS_PLATE;
    public static EntityType<MalpEntity> MALP;
    public static EntityType<SeatEntity> SEAT;
    public static EntityType<PuddleJumperEntity> PUDDLE_JUMPER;
    public static EntityType<DroneEntity> DRONE;

    private SGEntityTypes() {
    }

    public static void register(RegistrySink<EntityType<?>> sink) {
        final var iris = ResourceKey.create(Registries.ENTITY_TYPE, SGCraft.id("iris_plate"));
        // The iris plate and seat share a setup: zero-sized, never saved, not summonable by
        // command, and fire immune.
        IRIS_PLATE = EntityType.Builder
            .of(IrisPlateEntity::new, MobCategory.MISC)
            .noLootTable()
            .noSave()
            .noSummon()
            .fireImmune()
            .sized(0F, 0F)
            .clientTrackingRange(10)
            .build(iris);
        sink.register(iris, IRIS_PLATE);

        final var malp = ResourceKey.create(Registries.ENTITY_TYPE, SGCraft.id("malp"));
        // The MALP is the only type here not marked fire immune, and it is saved with the world.
        MALP = EntityType.Builder
            .of(MalpEntity::new, MobCategory.MISC)
            .noLootTable()
            .sized(1F, 0.9F)
            .clientTrackingRange(10)
            .build(malp);
        sink.register(malp, MALP);

        final var seat = ResourceKey.create(Registries.ENTITY_TYPE, SGCraft.id("seat"));
        SEAT = EntityType.Builder
            .of(SeatEntity::new, MobCategory.MISC)
            .noLootTable()
            .noSummon()
            .fireImmune()
            .sized(0F, 0F)
            .clientTrackingRange(10)
            .build(seat);
        sink.register(seat, SEAT);

        final var puddleJumper = ResourceKey.create(Registries.ENTITY_TYPE, SGCraft.id("puddle_jumper"));
        // The puddle jumper and drone alone send position updates every tick; the other types keep
        // the builder's default interval.
        PUDDLE_JUMPER = EntityType.Builder
            .of(PuddleJumperEntity::new, MobCategory.MISC)
            .noLootTable()
            .fireImmune()
            .sized(PuddleJumperEntity.WIDTH, PuddleJumperEntity.HEIGHT)
            .clientTrackingRange(10)
            .updateInterval(1)
            .build(puddleJumper);
        sink.register(puddleJumper, PUDDLE_JUMPER);

        final var drone = ResourceKey.create(Registries.ENTITY_TYPE, SGCraft.id("drone"));
        DRONE = EntityType.Builder
            .of(DroneEntity::new, MobCategory.MISC)
            .noLootTable()
            .noSave()
            .fireImmune()
            .sized(0.4F, 0.4F)
            .clientTrackingRange(10)
            .updateInterval(1)
            .build(drone);
        sink.register(drone, DRONE);
    }
}
