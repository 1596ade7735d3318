/*
 * Declares the mod's entity types in one DeferredRegister under the iamgiantandproud namespace,
 * each built lazily by a supplier from EntityType.Builder with MobCategory.MISC. The registry name
 * and the string passed to m_20712_ come from the same word, so renaming one means renaming the
 * other. The types differ mainly in the two floats of m_20699_, and the integer given to m_20702_
 * sorts them into groups. That integer is 96 for the seven named mechas, the mecha projectile and
 * the support unit, 128 for the mob mecha and both platform entities, and 64 for wreckage and
 * frost barrier.
 */
package com.jalredex.iamgiant.registry;

import com.jalredex.iamgiant.IAmGiantAndProudMod;
import com.jalredex.iamgiant.entity.ChickenMechaEntity;
import com.jalredex.iamgiant.entity.CowMechaEntity;
import com.jalredex.iamgiant.entity.FrostBarrierEntity;
import com.jalredex.iamgiant.entity.GenericMobMechaEntity;
import com.jalredex.iamgiant.entity.IronMechaEntity;
import com.jalredex.iamgiant.entity.MechaProjectileEntity;
import com.jalredex.iamgiant.entity.MechaSupportUnitEntity;
import com.jalredex.iamgiant.entity.MechaWreckageEntity;
import com.jalredex.iamgiant.entity.SheepMechaEntity;
import com.jalredex.iamgiant.entity.SnowMechaEntity;
import com.jalredex.iamgiant.entity.VillagerMechaEntity;
import com.jalredex.iamgiant.entity.ZombieMechaEntity;
import com.jalredex.iamgiant.platform.projectile.PlatformProjectileEntity;
import com.jalredex.iamgiant.platform.support.PlatformSupportEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "iamgiantandproud");

    /**
     * Snow uses 6.5 and 20.0 for m_20699_. Each mecha below has its own pair, ranging from 6.2 by
     * 18.2 for the chicken up to 8.0 by 22.0 for the iron and mob mechas.
     */
    public static final RegistryObject<EntityType<SnowMechaEntity>> SNOW_MECHA = ENTITIES.register(
            "snow_mecha",
            () -> EntityType.Builder.m_20704_(SnowMechaEntity::new, MobCategory.MISC)
                    .m_20699_(6.5f, 20.0f)
                    .m_20702_(96)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_(IAmGiantAndProudMod.id("snow_mecha").toString())
    );

    public static final RegistryObject<EntityType<IronMechaEntity>> IRON_MECHA = ENTITIES.register(
            "iron_mecha",
            () -> EntityType.Builder.m_20704_(IronMechaEntity::new, MobCategory.MISC)
                    .m_20699_(8.0f, 22.0f)
                    .m_20702_(96)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_(IAmGiantAndProudMod.id("iron_mecha").toString())
    );

    public static final RegistryObject<EntityType<VillagerMechaEntity>> VILLAGER_MECHA = ENTITIES.register(
            "villager_mecha",
            () -> EntityType.Builder.m_20704_(VillagerMechaEntity::new, MobCategory.MISC)
                    .m_20699_(7.4f, 21.0f)
                    .m_20702_(96)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_(IAmGiantAndProudMod.id("villager_mecha").toString())
    );

    public static final RegistryObject<EntityType<ChickenMechaEntity>> CHICKEN_MECHA = ENTITIES.register(
            "chicken_mecha",
            () -> EntityType.Builder.m_20704_(ChickenMechaEntity::new, MobCategory.MISC)
                    .m_20699_(6.2f, 18.2f)
                    .m_20702_(96)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_(IAmGiantAndProudMod.id("chicken_mecha").toString())
    );

    public static final RegistryObject<EntityType<ZombieMechaEntity>> ZOMBIE_MECHA = ENTITIES.register(
            "zombie_mecha",
            () -> EntityType.Builder.m_20704_(ZombieMechaEntity::new, MobCategory.MISC)
                    .m_20699_(7.2f, 20.8f)
                    .m_20702_(96)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_(IAmGiantAndProudMod.id("zombie_mecha").toString())
    );

    public static final RegistryObject<EntityType<SheepMechaEntity>> SHEEP_MECHA = ENTITIES.register(
            "sheep_mecha",
            () -> EntityType.Builder.m_20704_(SheepMechaEntity::new, MobCategory.MISC)
                    .m_20699_(7.0f, 19.2f)
                    .m_20702_(96)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_(IAmGiantAndProudMod.id("sheep_mecha").toString())
    );

    public static final RegistryObject<EntityType<CowMechaEntity>> COW_MECHA = ENTITIES.register(
            "cow_mecha",
            () -> EntityType.Builder.m_20704_(CowMechaEntity::new, MobCategory.MISC)
                    .m_20699_(7.8f, 20.4f)
                    .m_20702_(96)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_(IAmGiantAndProudMod.id("cow_mecha").toString())
    );

    /**
     * Shares the iron mecha's 8.0 and 22.0 pair, but gives m_20702_ 128 instead of 96, matching
     * the platform entities below.
     */
    public static final RegistryObject<EntityType<GenericMobMechaEntity>> MOB_MECHA = ENTITIES.register(
            "mob_mecha",
            () -> EntityType.Builder.m_20704_(GenericMobMechaEntity::new, MobCategory.MISC)
                    .m_20699_(8.0f, 22.0f)
                    .m_20702_(128)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_(IAmGiantAndProudMod.id("mob_mecha").toString())
    );

    /**
     * The two projectile types are the only entries that leave out m_20719_.
     */
    public static final RegistryObject<EntityType<PlatformProjectileEntity>> PLATFORM_PROJECTILE = ENTITIES.register(
            "platform_projectile",
            () -> EntityType.Builder.m_20704_(PlatformProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f)
                    .m_20702_(128)
                    .m_20717_(1)
                    .m_20712_(IAmGiantAndProudMod.id("platform_projectile").toString())
    );

    /**
     * Uses a 1.5 by 1.5 pair with 128 and, unlike the platform projectile, keeps m_20719_.
     */
    public static final RegistryObject<EntityType<PlatformSupportEntity>> PLATFORM_SUPPORT = ENTITIES.register(
            "platform_support",
            () -> EntityType.Builder.m_20704_(PlatformSupportEntity::new, MobCategory.MISC)
                    .m_20699_(1.5f, 1.5f)
                    .m_20702_(128)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_(IAmGiantAndProudMod.id("platform_support").toString())
    );

    /**
     * The explicit MechaProjectileEntity type argument fixes the builder's entity type, which the
     * other entries leave to inference.
     */
    public static final RegistryObject<EntityType<MechaProjectileEntity>> MECHA_PROJECTILE = ENTITIES.register(
            "mecha_projectile",
            () -> EntityType.Builder.<MechaProjectileEntity>m_20704_(MechaProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f)
                    .m_20702_(96)
                    .m_20717_(1)
                    .m_20712_(IAmGiantAndProudMod.id("mecha_projectile").toString())
    );

    /**
     * Follows platform_support, but with a smaller 1.2 pair and 96.
     */
    public static final RegistryObject<EntityType<MechaSupportUnitEntity>> MECHA_SUPPORT_UNIT = ENTITIES.register(
            "mecha_support_unit",
            () -> EntityType.Builder.m_20704_(MechaSupportUnitEntity::new, MobCategory.MISC)
                    .m_20699_(1.2f, 1.2f)
                    .m_20702_(96)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_(IAmGiantAndProudMod.id("mecha_support_unit").toString())
    );

    /**
     * Wreckage is the only type that passes 2 to m_20717_ rather than 1. Its first float, 7.0,
     * exceeds its second, 4.5, unlike every mecha pair.
     */
    public static final RegistryObject<EntityType<MechaWreckageEntity>> MECHA_WRECKAGE = ENTITIES.register(
            "mecha_wreckage",
            () -> EntityType.Builder.m_20704_(MechaWreckageEntity::new, MobCategory.MISC)
                    .m_20699_(7.0f, 4.5f)
                    .m_20702_(64)
                    .m_20717_(2)
                    .m_20719_()
                    .m_20712_(IAmGiantAndProudMod.id("mecha_wreckage").toString())
    );

    /**
     * Uses 8.0 and 7.0 with the same 64 as wreckage.
     */
    public static final RegistryObject<EntityType<FrostBarrierEntity>> FROST_BARRIER = ENTITIES.register(
            "frost_barrier",
            () -> EntityType.Builder.m_20704_(FrostBarrierEntity::new, MobCategory.MISC)
                    .m_20699_(8.0f, 7.0f)
                    .m_20702_(64)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_(IAmGiantAndProudMod.id("frost_barrier").toString())
    );

    private ModEntities() {
    }
}
