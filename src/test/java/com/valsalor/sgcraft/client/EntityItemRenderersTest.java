/*
 * Checks the mod's entity renderers and special item models on the client. A MALP and a puddle
 * jumper are placed from their items, and a drone is made on the client alone. Each entity is
 * drawn one frame with its registered renderer, and its render state is checked. The two placed
 * entities are then removed on the server. Each special item model is built from its registered
 * codec, baked, and drawn once. Each must report at least one extent.
 */
package com.valsalor.sgcraft.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.mod.client.dhd.DhdItemRenderer;
import com.valsalor.sgcraft.mod.client.generator.GeneratorItemRenderer;
import com.valsalor.sgcraft.mod.client.jumper.JumperRenderState;
import com.valsalor.sgcraft.mod.client.malp.MalpRenderState;
import com.valsalor.sgcraft.mod.client.obelisk.ObeliskItemRenderer;
import com.valsalor.sgcraft.mod.entity.DroneEntity;
import com.valsalor.sgcraft.mod.entity.MalpEntity;
import com.valsalor.sgcraft.mod.entity.PuddleJumperEntity;
import com.valsalor.sgcraft.mod.entity.SGEntityTypes;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3fc;
import org.junit.jupiter.api.Test;

/** The entity renderers (MALP, puddle jumper, drone) and the special item models (DHD, generator, obelisk). */
class EntityItemRenderersTest {

    @Test
    void entitiesAndSpecialItemsDraw() {
        // The player is moved next to the area so the entities spawned there reach the client.
        TestGame.command("tp 62000 64 60000");
        // Each stands on a block.
        TestGame.command("setblock 62000 63 60004 minecraft:stone");
        TestGame.command("setblock 62010 63 60010 minecraft:stone");
        // Each item is used on the stone block set below its spot, so the entity lands on top of
        // that block.
        Play.useWith(new ItemStack(SGItems.MALP), new BlockPos(62000, 63, 60004));
        Play.useWith(new ItemStack(SGItems.PUDDLE_JUMPER), new BlockPos(62010, 63, 60010));
        // The box spans both spawn spots with room to spare and is reused for every search and for
        // the cleanup.
        final AABB around = new AABB(61980, 0, 59980, 62030, 80, 60030);
        // Rendering must wait until the client level actually holds both entities.
        TestGame.awaitClient("the MALP and the jumper", () -> !Minecraft.getInstance().level.getEntitiesOfClass(MalpEntity.class, around).isEmpty()
                && !Minecraft.getInstance().level.getEntitiesOfClass(PuddleJumperEntity.class, around).isEmpty());

        // All three draws happen in one client-thread task, because the render helper touches
        // client state directly.
        final List<EntityRenderState> states = TestGame.onClient(() -> {
            // A drone comes to the client as the jumper's launch sends it: made through its type.
            final DroneEntity drone = SGEntityTypes.DRONE.create(Minecraft.getInstance().level, EntitySpawnReason.LOAD);
            // The drone is placed between the two other entities, near the player.
            drone.snapTo(62005, 66, 60005, 0, 0);
            return List.of(render(Minecraft.getInstance().level.getEntitiesOfClass(MalpEntity.class, around).getFirst()),
                    render(Minecraft.getInstance().level.getEntitiesOfClass(PuddleJumperEntity.class, around).getFirst()), render(drone));
        });
        // The MALP and the jumper must produce their own state classes; the drone's state only has
        // to exist.
        assertInstanceOf(MalpRenderState.class, states.get(0));
        assertInstanceOf(JumperRenderState.class, states.get(1));
        assertNotNull(states.get(2));
        // Both placed entities are discarded on the server so they do not stay in the shared test
        // world.
        TestGame.onServer(() -> {
            TestGame.player().level().getEntitiesOfClass(Entity.class, around, entity -> entity instanceof MalpEntity
                    || entity instanceof PuddleJumperEntity).forEach(Entity::discard);
            return null;
        });

        // As an item model file names them: the type picks the codec, whose result bakes the renderer.
        for (final Identifier type : new Identifier[] {DhdItemRenderer.TYPE, GeneratorItemRenderer.TYPE, ObeliskItemRenderer.TYPE}) {
            // The identifier picks the codec, as an item model file naming this type would.
            final MapCodec<? extends SpecialModelRenderer.Unbaked> codec = SpecialModelRenderers.ID_MAPPER.getValue(type);
            // An empty JSON object must parse, so these models need no fields; the parsed unbaked
            // model is baked into the renderer.
            final SpecialModelRenderer<?> renderer = codec.codec().parse(JsonOps.INSTANCE, new JsonObject()).getOrThrow()
                    .bake(new SpecialModelRenderer.BakingContext() {
                    });
            // The first argument is null, so the renderer must draw without per-item data.
            renderer.submit(null, new PoseStack(), new SubmitNodeStorage(), 0xF000F0, 0, false, 0);
            final List<Vector3fc> extents = new ArrayList<>();
            // Extents are gathered through the callback into the list; none would mean the model
            // claims no space.
            renderer.getExtents(extents::add);
            // The type is the failure message, so a failure names the model at fault.
            assertFalse(extents.isEmpty(), type.toString());
        }
    }

    /** Draws a frame of {@code entity} with the renderer its type's registered provider made. */
    @SuppressWarnings("unchecked")
    private static <E extends Entity, S extends EntityRenderState> S render(final E entity) {
        // The cast lines the renderer's types up with the entity and the state class asked for.
        // The method runs on whatever thread calls it, so it is only called inside
        // TestGame.onClient.
        final EntityRenderer<E, S> renderer = (EntityRenderer<E, S>) Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity);
        // Here createRenderState takes the entity and a partial tick of 0.5, so the state is built
        // and filled in one call.
        final S state = renderer.createRenderState(entity, 0.5F);
        final CameraRenderState camera = new CameraRenderState();
        camera.pos = Minecraft.getInstance().gameRenderer.mainCamera().position();
        // The camera carries only the main camera's position; submit must draw with that alone.
        renderer.submit(state, new PoseStack(), new SubmitNodeStorage(), camera);
        return state;
    }
}
