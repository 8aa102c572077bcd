/*
 * Registers the mod's client pieces at client start: block entity, entity and feature renderers,
 * model layers, jumper key mappings, HUD elements, special item model renderers, menu screens,
 * clientbound packet receivers, a picture-in-picture renderer and a disconnect hook. All of it
 * runs in onInitializeClient, with SGClient.init called after the renderer, HUD and item model
 * setup and before the screen and network setup. Choices that can change at runtime sit inside
 * lambdas: the HUD wrappers ask JumperHud on each draw, and the screen factories ask StrataScreens
 * on each menu open. Every clientbound packet type is bound through receive to one shared handler
 * in SGNetwork.
 */
package com.valsalor.sgcraft.fabric;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.block.entity.SGBlockEntityTypes;
import com.valsalor.sgcraft.mod.client.SGClient;
import com.valsalor.sgcraft.mod.client.StrataScreens;
import com.valsalor.sgcraft.mod.client.computer.DialingComputerRenderer;
import com.valsalor.sgcraft.mod.client.dhd.DhdFuelScreen;
import com.valsalor.sgcraft.mod.client.dhd.DhdItemRenderer;
import com.valsalor.sgcraft.mod.client.dhd.DhdRenderer;
import com.valsalor.sgcraft.mod.client.gate.GateBaseScreen;
import com.valsalor.sgcraft.mod.client.gate.GateFeatureRenderer;
import com.valsalor.sgcraft.mod.client.gate.StargateBaseRenderer;
import com.valsalor.sgcraft.mod.client.generator.GeneratorItemRenderer;
import com.valsalor.sgcraft.mod.client.generator.GeneratorRenderer;
import com.valsalor.sgcraft.mod.client.generator.GeneratorScreen;
import com.valsalor.sgcraft.mod.client.jumper.DroneRenderer;
import com.valsalor.sgcraft.mod.client.jumper.JumperHud;
import com.valsalor.sgcraft.mod.client.jumper.JumperKeys;
import com.valsalor.sgcraft.mod.client.jumper.JumperModel;
import com.valsalor.sgcraft.mod.client.jumper.JumperRenderer;
import com.valsalor.sgcraft.mod.client.malp.MalpConsoleRenderer;
import com.valsalor.sgcraft.mod.client.malp.MalpModel;
import com.valsalor.sgcraft.mod.client.malp.MalpRenderer;
import com.valsalor.sgcraft.mod.client.malp.MalpScreen;
import com.valsalor.sgcraft.mod.client.obelisk.BeamEffects;
import com.valsalor.sgcraft.mod.client.obelisk.ObeliskItemRenderer;
import com.valsalor.sgcraft.mod.client.obelisk.ObeliskRenderer;
import com.valsalor.sgcraft.mod.client.power.BatteryChargerScreen;
import com.valsalor.sgcraft.mod.client.power.PowerUnitScreen;
import com.valsalor.sgcraft.mod.client.rings.RingPlatformRenderer;
import com.valsalor.sgcraft.mod.client.rings.RingPlatformScreen;
import com.valsalor.sgcraft.mod.client.shield.CityShieldRenderer;
import com.valsalor.sgcraft.mod.client.shield.CityShieldScreen;
import com.valsalor.sgcraft.mod.client.strata.StrataViews;
import com.valsalor.sgcraft.mod.client.view.RemoteViewPicture;
import com.valsalor.sgcraft.mod.client.zpm.ZpmScreen;
import com.valsalor.sgcraft.mod.dhd.DhdFuelMenu;
import com.valsalor.sgcraft.mod.entity.SGEntityTypes;
import com.valsalor.sgcraft.mod.gate.GateBaseMenu;
import com.valsalor.sgcraft.mod.generator.NaquadahGeneratorMenu;
import com.valsalor.sgcraft.mod.malp.MalpMenu;
import com.valsalor.sgcraft.mod.network.SGNetwork;
import com.valsalor.sgcraft.mod.power.BatteryChargerMenu;
import com.valsalor.sgcraft.mod.power.PowerUnitMenu;
import com.valsalor.sgcraft.mod.rings.RingPlatformMenu;
import com.valsalor.sgcraft.mod.shield.CityShieldMenu;
import com.valsalor.sgcraft.mod.zpm.ZpmMenu;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.FeatureRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.PictureInPictureRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Fabric client environment entrypoint: renderer, model layer, key, HUD and screen registrations,
 * plus the receivers for every clientbound packet in {@link SGNetwork}.
 */
public final class SGCraftClientFabric implements ClientModInitializer {
    /**
     * Each call below is a one-time registration. The only per-draw or per-open logic lives in the
     * lambdas it installs.
     */
    public void onInitializeClient() {
        BlockEntityRendererRegistry.register(SGBlockEntityTypes.STARGATE_BASE, StargateBaseRenderer::new);

        FeatureRendererRegistry.register(GateFeatureRenderer.TYPE, GateFeatureRenderer::new);

        // Each block entity type is paired with a renderer constructor reference. The registry
        // invokes that constructor when block entity renderers are built, not at this point.
        BlockEntityRendererRegistry.register(SGBlockEntityTypes.DHD, DhdRenderer::new);
        BlockEntityRendererRegistry.register(SGBlockEntityTypes.NAQUADAH_GENERATOR, GeneratorRenderer::new);
        BlockEntityRendererRegistry.register(SGBlockEntityTypes.ASGARD_OBELISK, ObeliskRenderer::new);
        BlockEntityRendererRegistry.register(SGBlockEntityTypes.RING_PLATFORM, RingPlatformRenderer::new);
        BlockEntityRendererRegistry.register(SGBlockEntityTypes.MALP_CONSOLE, MalpConsoleRenderer::new);
        BlockEntityRendererRegistry.register(SGBlockEntityTypes.DIALING_COMPUTER, DialingComputerRenderer::new);
        BlockEntityRendererRegistry.register(SGBlockEntityTypes.CITY_SHIELD, CityShieldRenderer::new);
        // The iris plate has nothing to draw.
        EntityRendererRegistry.register(SGEntityTypes.IRIS_PLATE, NoopRenderer::new);

        // Seats are invisible.
        EntityRendererRegistry.register(SGEntityTypes.SEAT, NoopRenderer::new);

        // The MALP: body and glow models on separate layers.
        ModelLayerRegistry.registerModelLayer(MalpModel.LAYER, MalpModel::createLayer);
        ModelLayerRegistry.registerModelLayer(MalpModel.GLOW_LAYER, MalpModel::createGlowLayer);
        EntityRendererRegistry.register(SGEntityTypes.MALP, MalpRenderer::new);

        // The puddle jumper: body, glass and glow models on separate layers.
        ModelLayerRegistry.registerModelLayer(JumperModel.LAYER, JumperModel::createLayer);
        ModelLayerRegistry.registerModelLayer(JumperModel.GLASS_LAYER, JumperModel::createGlassLayer);
        ModelLayerRegistry.registerModelLayer(JumperModel.GLOW_LAYER, JumperModel::createGlowLayer);
        EntityRendererRegistry.register(SGEntityTypes.PUDDLE_JUMPER, JumperRenderer::new);
        EntityRendererRegistry.register(SGEntityTypes.DRONE, DroneRenderer::new);

        // Jumper controls, under their own key category.
        KeyMapping.Category.register(JumperKeys.CATEGORY.id());
        // The jumper category is registered before the twelve mappings that follow. Each
        // JumperKeys constant is handed to Fabric's key mapping helper, which adds it to the
        // game's key options so the player can rebind it.
        KeyMappingHelper.registerKeyMapping(JumperKeys.DESCEND);
        KeyMappingHelper.registerKeyMapping(JumperKeys.HEADLIGHTS);
        KeyMappingHelper.registerKeyMapping(JumperKeys.POWER);
        KeyMappingHelper.registerKeyMapping(JumperKeys.PODS);
        KeyMappingHelper.registerKeyMapping(JumperKeys.DOOR);
        KeyMappingHelper.registerKeyMapping(JumperKeys.COMPUTER);
        KeyMappingHelper.registerKeyMapping(JumperKeys.SHIELD);
        KeyMappingHelper.registerKeyMapping(JumperKeys.CLOAK);
        KeyMappingHelper.registerKeyMapping(JumperKeys.ARM);
        KeyMappingHelper.registerKeyMapping(JumperKeys.TARGET);
        KeyMappingHelper.registerKeyMapping(JumperKeys.FIRE);
        KeyMappingHelper.registerKeyMapping(JumperKeys.FRIENDLY_FIRE);

        // The jumper HUD draws after the boss bar. The vanilla hotbar is drawn only when the jumper
        // HUD did not draw its own, and the vanilla vitals only while the jumper's are not shown.
        HudElementRegistry.attachElementAfter(VanillaHudElements.BOSS_BAR, JumperHud.ID, JumperHud::extract);
        // replaceElement hands over the existing vanilla hotbar element, and the wrapper decides
        // on each draw. When JumperHud.extractHotbar returns true, it has drawn its own hotbar and
        // the vanilla one is skipped; when it returns false, the wrapped vanilla hotbar draws
        // unchanged.
        HudElementRegistry.replaceElement(VanillaHudElements.HOTBAR, hotbar -> (graphics, deltaTracker) -> {
            if (!JumperHud.extractHotbar(graphics, deltaTracker)) hotbar.extractRenderState(graphics, deltaTracker);
        });
        // Six vanilla status elements get the same wrapper in one loop, so a single
        // JumperHud.vitalsShown test hides or shows them together. Adding another identifier to
        // this array is enough to tie that element to the same rule.
        for (Identifier bar : new Identifier[] {
                VanillaHudElements.HEALTH_BAR, VanillaHudElements.ARMOR_BAR, VanillaHudElements.FOOD_BAR,
                VanillaHudElements.AIR_BAR, VanillaHudElements.INFO_BAR, VanillaHudElements.EXPERIENCE_LEVEL }) {
            // The element parameter is the vanilla element being replaced for this iteration's
            // bar. Each wrapper therefore delegates to its own original rather than to one shared
            // element.
            HudElementRegistry.replaceElement(bar, element -> (graphics, deltaTracker) -> {
                if (!JumperHud.vitalsShown()) element.extractRenderState(graphics, deltaTracker);
            });
        }
        // The obelisk's white-out covers the whole HUD, so it draws last.
        HudElementRegistry.addLast(SGCraft.id("obelisk_beam"), (graphics, deltaTracker) -> BeamEffects.extract(graphics));

        // Special item model renderers, referenced by type from the item model JSON.
        SpecialModelRenderers.ID_MAPPER.put(DhdItemRenderer.TYPE, DhdItemRenderer.Unbaked.CODEC);
        // ID_MAPPER ties each renderer's TYPE identifier to the codec of its unbaked form. An item
        // model JSON naming that type is decoded through this codec, so a type left out here would
        // not decode.
        SpecialModelRenderers.ID_MAPPER.put(GeneratorItemRenderer.TYPE, GeneratorItemRenderer.Unbaked.CODEC);
        SpecialModelRenderers.ID_MAPPER.put(ObeliskItemRenderer.TYPE, ObeliskItemRenderer.Unbaked.CODEC);

        SGClient.init();

        // MenuScreens.register binds a menu type to a screen factory. That factory is called with
        // the menu, the player inventory and the title each time that menu opens on this client.
        MenuScreens.register(DhdFuelMenu.TYPE, DhdFuelScreen::new);
        MenuScreens.register(GateBaseMenu.TYPE, GateBaseScreen::new);

        MenuScreens.register(PowerUnitMenu.TYPE, PowerUnitScreen::new);

        // These machines open the Strata views when enabled, else the plain screens.
        MenuScreens.register(NaquadahGeneratorMenu.TYPE, (menu, inventory, title) -> StrataScreens.enabled()
                ? StrataViews.generator(menu, inventory, title)
                : new GeneratorScreen(menu, inventory, title));
        // StrataScreens.enabled() is read inside the factory, so its value at the moment a menu
        // opens picks between the Strata view and the plain screen. The same test repeats for the
        // generator, both ZPM types and the city shield.
        MenuScreens.register(RingPlatformMenu.TYPE, (menu, inventory, title) -> StrataScreens.enabled()
                ? StrataViews.ringPlatform(menu, inventory, title)
                : new RingPlatformScreen(menu, inventory, title));
        // The charger and MALP menus have no Strata variant and always open their plain screens.
        MenuScreens.register(BatteryChargerMenu.TYPE, BatteryChargerScreen::new);
        MenuScreens.register(MalpMenu.TYPE, MalpScreen::new);

        // Both ZPM menu types share one screen.
        MenuScreens.register(ZpmMenu.SINGLE, (menu, inventory, title) -> StrataScreens.enabled()
                ? StrataViews.zpm(menu, inventory, title)
                : new ZpmScreen(menu, inventory, title));
        // This factory is identical to the SINGLE registration above. Menus of either ZPM type
        // therefore reach the same StrataViews.zpm view or ZpmScreen.
        MenuScreens.register(ZpmMenu.HUB, (menu, inventory, title) -> StrataScreens.enabled()
                ? StrataViews.zpm(menu, inventory, title)
                : new ZpmScreen(menu, inventory, title));
        MenuScreens.register(CityShieldMenu.TYPE, (menu, inventory, title) -> StrataScreens.enabled()
                ? StrataViews.cityShield(menu, inventory, title)
                : new CityShieldScreen(menu, inventory, title));

        // Each spec from clientbound() goes through the generic receive, so one receiver is
        // registered per clientbound packet type.
        SGNetwork.clientbound().forEach(SGCraftClientFabric::receive);

        // The remote-view picture-in-picture renderer.
        PictureInPictureRendererRegistry.register(context -> new RemoteViewPicture());

        // Reset client-side state when leaving a world.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> SGClient.disconnected());
    }

    /**
     * T is inferred separately for each spec, so spec.type() and the payload handed to the
     * receiver share one payload class without casts.
     */
    private static <T extends CustomPacketPayload> void receive(SGNetwork.Clientbound<T> spec) {
        // A global receiver stays registered across server connections, which is why this runs
        // once at startup rather than on each join. The spec supplies only the packet type;
        // telling payloads apart happens inside SGNetwork.handleOnClient.
        ClientPlayNetworking.registerGlobalReceiver(spec.type(),
                (payload, context) -> SGNetwork.handleOnClient(payload));
    }
}
