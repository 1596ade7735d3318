// Stand-in for Minecraft's EntityType: an entity kind with its factory, category and size; built by EntityType.Builder.
package net.minecraft.world.entity;

import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Builds four vanilla types plus a player type, each with the game's size, tracking range and
 * update interval. The static block puts only item, villager, lightning bolt and spider into the
 * Forge entity registry, where the game registers every type, player included, so createFromTag
 * finds only those four.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> f_20461_ =
            Builder.<net.minecraft.world.entity.item.ItemEntity>m_20704_(net.minecraft.world.entity.item.ItemEntity::new, MobCategory.MISC)
                    .m_20699_(0.25F, 0.25F).m_20702_(6).m_20717_(20).m_20712_("minecraft:item");
    /**
     * The builder has no save or summon flags, so this bolt and the player type below lack the
     * game's no-save mark, and the player type also lacks its no-summon mark.
     */
    public static final EntityType<LightningBolt> f_20465_ = Builder.<LightningBolt>m_20704_(LightningBolt::new, MobCategory.MISC)
            .m_20699_(0.0F, 0.0F).m_20702_(16).m_20717_(Integer.MAX_VALUE).m_20712_("minecraft:lightning_bolt");

    public static final EntityType<net.minecraft.world.entity.monster.Spider> SPIDER = Builder.<net.minecraft.world.entity.monster.Spider>m_20704_(
            net.minecraft.world.entity.monster.Spider::new, MobCategory.MONSTER).m_20699_(1.4F, 0.9F).m_20702_(8).m_20712_("minecraft:spider");

    public static final EntityType<net.minecraft.world.entity.npc.Villager> VILLAGER = Builder.<net.minecraft.world.entity.npc.Villager>m_20704_(
            net.minecraft.world.entity.npc.Villager::new, MobCategory.MISC).m_20699_(0.6F, 1.95F).m_20702_(10).m_20712_("minecraft:villager");

    static {
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", "item"), f_20461_);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", "villager"), VILLAGER);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", "lightning_bolt"), f_20465_);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", "spider"), SPIDER);
    }
    public static final EntityType<net.minecraft.world.entity.player.Player> f_20532_ = Builder.<net.minecraft.world.entity.player.Player>m_20704_((t, l) -> null, MobCategory.MISC)
            .m_20699_(0.6F, 1.8F).m_20702_(32).m_20717_(2).m_20712_("minecraft:player");

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final int clientTrackingRange;
    private final int updateInterval;
    private final String name;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune,
                      int clientTrackingRange, int updateInterval, String name) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
        this.name = name;
    }

    /** create(Level): a new entity of this type, not yet added to the level. */
    public T m_20615_(Level level) { return factory.m_20721_(this, level); }

    public EntityDimensions m_20680_() { return dimensions; }
    public MobCategory m_20674_() { return category; }
    public boolean m_20672_() { return fireImmune; }
    public int m_20681_() { return clientTrackingRange; }
    public int m_20682_() { return updateInterval; }
    /** Stand-in: a new entity of the registered type named by the tag's "id", loaded from the tag; empty if unknown. */
    public static Optional<Entity> createFromTag(CompoundTag tag, Level level) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id"));
        EntityType<?> type = id == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
        if (type == null) return Optional.empty();
        Entity entity = type.m_20615_(level);
        entity.m_20258_(tag);
        return Optional.of(entity);
    }

    /** The name given to Builder.build (the registry id as text). */
    public String builtName() { return name; }

    @Override
    public String toString() { return "EntityType[" + name + "]"; }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private boolean fireImmune;
        private int clientTrackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> m_20699_(float width, float height) { dimensions = EntityDimensions.m_20395_(width, height); return this; }
        public Builder<T> m_20702_(int range) { clientTrackingRange = range; return this; }
        public Builder<T> m_20717_(int interval) { updateInterval = interval; return this; }
        public Builder<T> m_20719_() { fireImmune = true; return this; }

        public EntityType<T> m_20712_(String name) {
            return new EntityType<>(factory, category, dimensions, fireImmune, clientTrackingRange, updateInterval, name);
        }
    }
}
