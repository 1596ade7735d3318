// Stand-in for Minecraft's ParticleEngine: the providers per particle type (sprite sets from
// assets/<ns>/particles/<name>.json, else one sprite named like the type), the live particles, their ticking
// and drawing; counts the particles made per type.
package net.minecraft.client.particle;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Keeps a provider per particle type and one flat list of live particles, ticked and drawn in list
 * order. Unlike Minecraft's ParticleEngine, it has no separate queue per render type and no cap on
 * particle count. Sprite sets are read from the class path when a type is registered, not on a
 * resource reload.
 */
public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new LinkedHashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private ClientLevel level;
    /** Stand-in: particle type id -> particles made since the host last cleared it. */
    public final Map<String, Integer> created = new LinkedHashMap<>();

    public ParticleEngine(ClientLevel level) {
        this.level = level;
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
        particles.clear();
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        providers.put(type, registration.m_107419_(spriteSet(ForgeRegistries.PARTICLE_TYPES.getKey(type))));
    }

    /** Makes and adds the particle through its type's provider; null when the type has none or it made none. */
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle createParticle(T options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.m_6012_());
        if (provider == null) return null;
        Particle particle = provider.m_6966_(options, level, x, y, z, xd, yd, zd);
        if (particle != null) {
            add(particle);
            created.merge(options.m_6012_().toString(), 1, Integer::sum);
        }
        return particle;
    }

    public void add(Particle particle) { particles.add(particle); }

    /** Ticks every particle and drops the ones that died. */
    public void tick() {
        for (Particle particle : List.copyOf(particles)) particle.m_5989_();
        particles.removeIf(p -> !p.isAlive());
    }

    /** Draws every live particle into its render type's buffer. */
    public void render(Camera camera, float partialTick, MultiBufferSource buffers) {
        for (Particle particle : particles) particle.render(buffers.m_6299_(particle.m_7556_().renderType()), camera, partialTick);
    }

    public List<Particle> particles() { return particles; }

    private static SpriteSet spriteSet(ResourceLocation id) {
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        if (id != null) {
            String path = "assets/" + id.m_135827_() + "/particles/" + id.m_135815_() + ".json";
            try (InputStream in = ParticleEngine.class.getClassLoader().getResourceAsStream(path)) {
                if (in != null) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (json.has("textures")) {
                        for (JsonElement texture : json.getAsJsonArray("textures")) {
                            sprites.add(TextureAtlas.PARTICLES.getSprite(new ResourceLocation(texture.getAsString())));
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Bad particle description " + path, e);
            }
        }
        if (sprites.isEmpty()) sprites.add(TextureAtlas.PARTICLES.getSprite(id == null ? new ResourceLocation("missingno") : id));
        List<TextureAtlasSprite> list = List.copyOf(sprites);
        return new SpriteSet() {
            @Override
            public TextureAtlasSprite m_5819_(int age, int lifetime) {
                // Clamps to the last sprite and treats a lifetime of 0 as 1, where Minecraft
                // divides by the lifetime directly. For example, with 4 sprites, age 5 of lifetime
                // 10 gives 5 * 3 / 10 = 1.
                return list.get(Math.min(list.size() - 1, age * (list.size() - 1) / Math.max(1, lifetime)));
            }

            @Override
            public TextureAtlasSprite m_213979_(RandomSource random) {
                return list.get(random.m_188503_(list.size()));
            }
        };
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> m_107419_(SpriteSet sprites);
    }
}
