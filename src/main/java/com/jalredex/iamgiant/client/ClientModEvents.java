/*
 * Client-only registrations made on the mod bus during startup, before any world is loaded. They
 * cover an item property on the mob mecha core, the four key mappings that ClientForgeEvents
 * polls, one particle provider per mod particle type, a client reload listener for runtime mecha
 * models, and a renderer for every mod entity type. Each of these is tied to a matching entry in
 * ModItems, ModParticles or ModEntities. A new entry there needs its counterpart here, or nothing
 * is drawn or bound on the client.
 */
package com.jalredex.iamgiant.client;

import com.jalredex.iamgiant.IAmGiantAndProudMod;
import com.jalredex.iamgiant.client.particle.MechaBillboardParticle;
import com.jalredex.iamgiant.client.render.ChickenMechaRenderer;
import com.jalredex.iamgiant.client.render.CowMechaRenderer;
import com.jalredex.iamgiant.client.render.FrostBarrierRenderer;
import com.jalredex.iamgiant.client.render.IronMechaRenderer;
import com.jalredex.iamgiant.client.render.MechaProjectileRenderer;
import com.jalredex.iamgiant.client.render.MechaSupportUnitRenderer;
import com.jalredex.iamgiant.client.render.MechaWreckageRenderer;
import com.jalredex.iamgiant.client.render.SheepMechaRenderer;
import com.jalredex.iamgiant.client.render.SnowMechaRenderer;
import com.jalredex.iamgiant.client.render.VillagerMechaRenderer;
import com.jalredex.iamgiant.client.render.ZombieMechaRenderer;
import com.jalredex.iamgiant.client.render.runtime.DataDrivenMechaRenderer;
import com.jalredex.iamgiant.client.render.runtime.PlatformProjectileRenderer;
import com.jalredex.iamgiant.client.render.runtime.PlatformSupportRenderer;
import com.jalredex.iamgiant.client.render.runtime.RuntimeMechaModelManager;
import com.jalredex.iamgiant.registry.ModEntities;
import com.jalredex.iamgiant.registry.ModItems;
import com.jalredex.iamgiant.registry.ModParticles;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = IAmGiantAndProudMod.MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModEvents {
    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the property registration to the main thread, because setup events
        // can run in parallel with other mods. Item models can then read
        // iamgiantandproud:core_model, whose value PlatformCoreModelProperty computes from the
        // stack alone; the level, entity and seed are ignored.
        event.enqueueWork(() -> ItemProperties.register(ModItems.MOB_MECHA_CORE.get(), IAmGiantAndProudMod.id("core_model"),
                (stack, level, entity, seed) -> PlatformCoreModelProperty.value(stack)));
    }

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        // A key mapping that is not registered here never appears in the controls screen. The
        // polling in ClientForgeEvents would then see no presses.
        event.register(MechaKeyMappings.JUMP);
        event.register(MechaKeyMappings.THRUST_BOOST);
        event.register(MechaKeyMappings.TOGGLE_COCKPIT);
        event.register(MechaKeyMappings.OPEN_TERMINAL);
    }

    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        // Every mod particle type shares MechaBillboardParticle's provider with its own sprite
        // set. Each differs only in the Kind passed in, one Kind per type.
        event.registerSpriteSet(ModParticles.REACTOR_SMOKE.get(), sprites -> new MechaBillboardParticle.Provider(sprites, MechaBillboardParticle.Kind.SMOKE));
        event.registerSpriteSet(ModParticles.PLASMA_WISP.get(), sprites -> new MechaBillboardParticle.Provider(sprites, MechaBillboardParticle.Kind.WISP));
        event.registerSpriteSet(ModParticles.IMPACT_SPARK.get(), sprites -> new MechaBillboardParticle.Provider(sprites, MechaBillboardParticle.Kind.SPARK));
        event.registerSpriteSet(ModParticles.ARMOR_DEBRIS.get(), sprites -> new MechaBillboardParticle.Provider(sprites, MechaBillboardParticle.Kind.DEBRIS));
        event.registerSpriteSet(ModParticles.SHOCKWAVE_RING.get(), sprites -> new MechaBillboardParticle.Provider(sprites, MechaBillboardParticle.Kind.SHOCKWAVE));
        event.registerSpriteSet(ModParticles.THRUSTER_FLARE.get(), sprites -> new MechaBillboardParticle.Provider(sprites, MechaBillboardParticle.Kind.FLARE));
    }

    @SubscribeEvent
    public static void registerReloadListeners(RegisterClientReloadListenersEvent event) {
        // The runtime model manager joins the client resource reload, so its models are rebuilt
        // whenever client resources reload.
        event.registerReloadListener(RuntimeMechaModelManager.INSTANCE);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.SNOW_MECHA.get(), SnowMechaRenderer::new);
        event.registerEntityRenderer(ModEntities.IRON_MECHA.get(), IronMechaRenderer::new);
        event.registerEntityRenderer(ModEntities.VILLAGER_MECHA.get(), VillagerMechaRenderer::new);
        event.registerEntityRenderer(ModEntities.CHICKEN_MECHA.get(), ChickenMechaRenderer::new);
        event.registerEntityRenderer(ModEntities.ZOMBIE_MECHA.get(), ZombieMechaRenderer::new);
        event.registerEntityRenderer(ModEntities.SHEEP_MECHA.get(), SheepMechaRenderer::new);
        event.registerEntityRenderer(ModEntities.COW_MECHA.get(), CowMechaRenderer::new);
        // The mob mecha is the one type given a data-driven renderer, constructed with the id
        // iamgiantandproud:error_mecha. The mecha types above it each get a dedicated renderer
        // class.
        event.registerEntityRenderer(ModEntities.MOB_MECHA.get(), context -> new DataDrivenMechaRenderer<>(context, IAmGiantAndProudMod.id("error_mecha")));
        // The remaining registrations cover the non-mecha entities: platform and mecha
        // projectiles, support units, wreckage and the frost barrier.
        event.registerEntityRenderer(ModEntities.PLATFORM_PROJECTILE.get(), PlatformProjectileRenderer::new);
        event.registerEntityRenderer(ModEntities.PLATFORM_SUPPORT.get(), PlatformSupportRenderer::new);
        event.registerEntityRenderer(ModEntities.MECHA_PROJECTILE.get(), MechaProjectileRenderer::new);
        event.registerEntityRenderer(ModEntities.MECHA_SUPPORT_UNIT.get(), MechaSupportUnitRenderer::new);
        event.registerEntityRenderer(ModEntities.MECHA_WRECKAGE.get(), MechaWreckageRenderer::new);
        event.registerEntityRenderer(ModEntities.FROST_BARRIER.get(), FrostBarrierRenderer::new);
    }

    private ClientModEvents() {
    }
}
