// Stand-in for Forge's ModLoader: what FML does to load the mod, as steps for the host: construct the @Mod class,
// register the @Mod.EventBusSubscriber classes, fire registration, attribute creation and the setup events.
package net.minecraftforge.fml;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    private ModLoader() {
    }

    private static final Map<Class<?>, Object> LOADED = new HashMap<>();

    /**
     * The common steps in FML's order, up to FMLCommonSetupEvent (the host then posts the client events, e.g.
     * postModBus(new FMLClientSetupEvent())); returns the mod instance. Once per process:
     * a later call (e.g. another test) returns the first instance, as the registries and buses are process-wide.
     */
    public static synchronized Object loadMod(Class<?> modClass, Dist dist) {
        // A second call returns the first instance even with another Dist, and then leaves
        // FMLEnvironment.dist as the first call set it.
        Object loaded = LOADED.get(modClass);
        if (loaded != null) return loaded;
        FMLEnvironment.dist = dist;
        Object mod = constructMod(modClass);
        LOADED.put(modClass, mod);
        registerSubscribers(modClass, dist);
        fireRegistration();
        postModBus(new EntityAttributeCreationEvent());
        postModBus(new FMLCommonSetupEvent());
        return mod;
    }

    /** Constructs the @Mod class (its constructor hooks itself up to the buses). */
    public static Object constructMod(Class<?> modClass) {
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) throw new IllegalArgumentException(modClass.getName() + " has no @Mod");
        ModLoadingContext.get().activeModId = mod.value();
        try {
            var constructor = modClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            throw new IllegalStateException("Mod constructor failed: " + modClass.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
        }
    }

    /**
     * Finds the classes of the mod class's package (and below) on the class path that carry
     * @Mod.EventBusSubscriber for this mod and side, and registers each on its bus. Returns them.
     */
    public static List<Class<?>> registerSubscribers(Class<?> modClass, Dist dist) {
        String modId = modClass.getAnnotation(Mod.class).value();
        List<Class<?>> registered = new ArrayList<>();
        for (String name : classNamesUnder(modClass.getPackageName())) {
            Class<?> type;
            try {
                type = Class.forName(name, false, modClass.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            Mod.EventBusSubscriber sub = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null || !sub.modid().isEmpty() && !sub.modid().equals(modId)) continue;
            if (!Arrays.asList(sub.value()).contains(dist)) continue;
            sub.bus().bus().register(type);
            registered.add(type);
        }
        return registered;
    }

    /** Posts a RegisterEvent on the mod bus for each registry, in ForgeRegistries order. */
    public static void fireRegistration() {
        for (IForgeRegistry<?> registry : ForgeRegistries.all()) {
            postModBus(new RegisterEvent(registry));
        }
    }

    public static <E extends Event> E postModBus(E event) {
        FMLJavaModLoadingContext.get().getModEventBus().post(event);
        return event;
    }

    private static List<String> classNamesUnder(String packageName) {
        String dir = packageName.replace('.', '/');
        List<String> classes = new ArrayList<>();
        for (String file : ResourceManager.classPathFiles(dir).keySet()) {
            if (file.endsWith(".class")) {
                classes.add(packageName + "." + file.substring(0, file.length() - ".class".length()).replace('/', '.'));
            }
        }
        return classes;
    }
}
