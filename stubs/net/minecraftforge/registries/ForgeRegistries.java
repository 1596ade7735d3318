// Stand-in for Forge's ForgeRegistries: the registries the mod looks values up in, plus any made on demand
// (e.g. creative mode tabs) by name.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class ForgeRegistries {
    private static final Map<ResourceLocation, ForgeRegistry<?>> ALL = new LinkedHashMap<>();

    // Creation order is the order registration is fired in (as in vanilla: sounds, effects, blocks, entities, items, particles).
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS =
            make("sound_event", "net.minecraft.sounds.SoundEvents", SoundEvent::m_262824_);
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = make("mob_effect", "net.minecraft.world.effect.MobEffects", null);
    public static final IForgeRegistry<Block> BLOCKS = make("block", "net.minecraft.world.level.block.Blocks", id -> new Block());
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = make("entity_type", "net.minecraft.world.entity.EntityType", null);
    public static final IForgeRegistry<Item> ITEMS =
            make("item", "net.minecraft.world.item.Items", id -> new Item(new Item.Properties()));
    public static final IForgeRegistry<net.minecraft.world.entity.ai.attributes.Attribute> ATTRIBUTES =
            make("attribute", "net.minecraft.world.entity.ai.attributes.Attributes", null);
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES =
            make("particle_type", "net.minecraft.core.particles.ParticleTypes", id -> new SimpleParticleType(false));

    private ForgeRegistries() {
    }

    private static <V> IForgeRegistry<V> make(String path, String vanillaClass, Function<ResourceLocation, V> fallback) {
        return make(new ResourceLocation("minecraft", path), vanillaClass, fallback);
    }

    private static <V> IForgeRegistry<V> make(ResourceLocation name, String vanillaClass, Function<ResourceLocation, V> fallback) {
        ForgeRegistry<V> registry = new ForgeRegistry<>(name, vanillaClass, fallback);
        synchronized (ALL) {
            ALL.put(name, registry);
        }
        return registry;
    }

    /** Stand-in: the registry of that name (e.g. minecraft:creative_mode_tab), made empty on first use. */
    @SuppressWarnings("unchecked")
    public static <V> IForgeRegistry<V> byName(ResourceLocation name) {
        synchronized (ALL) {
            ForgeRegistry<?> found = ALL.get(name);
            // An unknown name makes a new registry, placed last in the firing order; if this
            // happens after fireRegistration, its DeferredRegister never gets a RegisterEvent.
            return found != null ? (IForgeRegistry<V>) found : make(name, null, null);
        }
    }

    /** Stand-in: every registry, in the order registration events are fired. */
    public static Collection<IForgeRegistry<?>> all() {
        synchronized (ALL) {
            return List.copyOf(ALL.values());
        }
    }
}
