/*
 * Bootstraps the mod and connects it to Forge's two event buses. The constructor attaches the
 * deferred registries, the attribute listener and both config specs to the mod bus and sets up the
 * network channel. It then registers this instance on the game bus, so that the annotated methods
 * receive reload, command and datapack-sync events. The four definition managers are added as data
 * reload listeners. After a load, their server-side snapshot is pushed to clients through
 * ModNetwork.
 */
package com.jalredex.iamgiant;

import com.mojang.logging.LogUtils;
import com.jalredex.iamgiant.config.MechaClientConfig;
import com.jalredex.iamgiant.config.MechaConfig;
import com.jalredex.iamgiant.entity.AbstractMechaEntity;
import com.jalredex.iamgiant.network.ModNetwork;
import com.jalredex.iamgiant.network.PlatformDataSyncS2CPacket;
import com.jalredex.iamgiant.platform.MechaPlatformCommands;
import com.jalredex.iamgiant.platform.definition.MechaDefinitionManager;
import com.jalredex.iamgiant.platform.definition.ProjectileDefinitionManager;
import com.jalredex.iamgiant.platform.definition.SkillDefinitionManager;
import com.jalredex.iamgiant.platform.definition.SupportDefinitionManager;
import com.jalredex.iamgiant.registry.ModCreativeTabs;
import com.jalredex.iamgiant.registry.ModEntities;
import com.jalredex.iamgiant.registry.ModItems;
import com.jalredex.iamgiant.registry.ModParticles;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

@Mod(IAmGiantAndProudMod.MODID)
public final class IAmGiantAndProudMod {
    public static final String MODID = "iamgiantandproud";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Forge calls this once while loading the mod. Each deferred registry has to be attached to
     * the mod bus here, during construction, so that its entries are created when the registry
     * events fire later.
     */
    public IAmGiantAndProudMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModEntities.ENTITIES.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModParticles.PARTICLES.register(modBus);
        ModCreativeTabs.CREATIVE_MODE_TABS.register(modBus);
        // The attribute handler is subscribed directly through the mod bus because attribute
        // creation is a mod-bus event. It carries no SubscribeEvent annotation, so registering
        // this instance on the game bus further down does not pick it up a second time.
        modBus.addListener(this::attributes);
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, MechaConfig.SERVER_SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, MechaClientConfig.CLIENT_SPEC);
        ModNetwork.register();
        // From here on, only the SubscribeEvent methods of this instance receive game-bus events:
        // reload listeners, commands and datapack sync.
        MinecraftForge.EVENT_BUS.register(this);
    }

    /**
     * Pairs each registered mecha entity type with the attribute set built by its
     * AbstractMechaEntity factory. MOB_MECHA takes the platform attribute set rather than a
     * creature-specific one. A new mecha entity type needs its own put here, next to its registry
     * entry.
     */
    private void attributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.SNOW_MECHA.get(), AbstractMechaEntity.createSnowAttributes().m_22265_());
        event.put(ModEntities.IRON_MECHA.get(), AbstractMechaEntity.createIronAttributes().m_22265_());
        event.put(ModEntities.VILLAGER_MECHA.get(), AbstractMechaEntity.createVillagerAttributes().m_22265_());
        event.put(ModEntities.CHICKEN_MECHA.get(), AbstractMechaEntity.createChickenAttributes().m_22265_());
        event.put(ModEntities.ZOMBIE_MECHA.get(), AbstractMechaEntity.createZombieAttributes().m_22265_());
        event.put(ModEntities.SHEEP_MECHA.get(), AbstractMechaEntity.createSheepAttributes().m_22265_());
        event.put(ModEntities.COW_MECHA.get(), AbstractMechaEntity.createCowAttributes().m_22265_());
        event.put(ModEntities.MOB_MECHA.get(), AbstractMechaEntity.createPlatformAttributes().m_22265_());
    }

    @SubscribeEvent
    public void addReloadListeners(AddReloadListenerEvent event) {
        // The managers are added in this order: mecha, skill, projectile, support. Each one then
        // reloads its definitions whenever server data is loaded or reloaded.
        event.addListener(MechaDefinitionManager.INSTANCE);
        event.addListener(SkillDefinitionManager.INSTANCE);
        event.addListener(ProjectileDefinitionManager.INSTANCE);
        event.addListener(SupportDefinitionManager.INSTANCE);
    }

    @SubscribeEvent
    public void registerCommands(RegisterCommandsEvent event) {
        MechaPlatformCommands.register(event.getDispatcher());
    }

    // Sends the definition tables to the joining player, or to every player after a reload
    @SubscribeEvent
    public void syncDefinitions(OnDatapackSyncEvent event) {
        // Forge passes a player only when that single player is joining. A null player means a
        // reload for the whole server, so the packets then go to every connected client.
        PacketDistributor.PacketTarget target = event.getPlayer() != null
                ? PacketDistributor.PLAYER.with(event::getPlayer)
                : PacketDistributor.ALL.noArg();
        // The snapshot can be several packets, and each one is sent to the same target.
        for (PlatformDataSyncS2CPacket packet : PlatformDataSyncS2CPacket.serverSnapshot()) {
            ModNetwork.CHANNEL.send(target, packet);
        }
    }

    /**
     * Builds a location in this mod's namespace; for example, id("core_model") yields
     * iamgiantandproud:core_model.
     */
    public static ResourceLocation id(String path) {
        return new ResourceLocation(MODID, path);
    }
}
