// Stand-in for the FML mod loader: constructs the @Mod class, registers its @Mod.EventBusSubscriber classes and fires
// the registration, setup and client registration events on the mod bus.
package standin;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.*;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.*;
import java.util.*;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class Loader {
    public static final String MODID = "sbw_ew_addon", MOD_PACKAGE = "com.example.sbw_ew_addon";
    public static final List<Event> MOD_EVENTS = new ArrayList<>();
    public static final List<Class<?>> SUBSCRIBERS = new ArrayList<>();
    public static Object modInstance;

    private Loader() {}

    public static synchronized void load() {
        if (modInstance != null) return;
        List<Class<?>> classes = scan(MOD_PACKAGE);
        Class<?> modClass = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class)).findFirst()
                .orElseThrow(() -> new IllegalStateException("no @Mod class in " + MOD_PACKAGE));
        try {
            construct(Class.forName("com.atsuishio.superbwarfare.Mod"));
        } catch (ClassNotFoundException ignored) {
        }
        modInstance = construct(modClass);
        URL home = location(modClass);
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
            // Registers only subscribers whose dist list includes CLIENT and whose modid is empty
            // or this mod's, as FML does on the client; FML also takes only classes from this
            // mod's own file, matched here by comparing code-source locations with the @Mod class.
            if (s == null || !Arrays.asList(s.value()).contains(Dist.CLIENT) || !(s.modid().isEmpty() || s.modid().equals(MODID))
                    || !Objects.equals(location(c), home)) continue;
            s.bus().bus().get().register(c);
            SUBSCRIBERS.add(c);
        }
        for (ForgeRegistry<?> r : ForgeRegistry.inRegistrationOrder()) post(new RegisterEvent(r));
        post(new EntityAttributeCreationEvent(ForgeHooks.FORGE_ATTRIBUTES));
        post(new FMLCommonSetupEvent());
        post(new FMLClientSetupEvent());
        post(new RegisterKeyMappingsEvent());
        post(new RegisterGuiOverlaysEvent(MODID));
        post(new EntityRenderersEvent.RegisterRenderers());
        post(new RegisterShadersEvent(Minecraft.m_91087_().m_91098_()));
    }

    // Like FML: a no-arg constructor, or one taking the loading context.
    private static Object construct(Class<?> c) {
        try {
            try {
                return c.getDeclaredConstructor().newInstance();
            } catch (NoSuchMethodException e) {
                return c.getDeclaredConstructor(FMLJavaModLoadingContext.class).newInstance(FMLJavaModLoadingContext.get());
            }
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("constructing " + c.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(Event e) {
        MOD_EVENTS.add(e);
        FMLJavaModLoadingContext.get().getModEventBus().post(e);
    }

    @SuppressWarnings("unchecked")
    public static <E extends Event> E modEvent(Class<E> type) {
        return (E) MOD_EVENTS.stream().filter(type::isInstance).findFirst().orElse(null);
    }

    private static URL location(Class<?> c) {
        return c.getProtectionDomain().getCodeSource() == null ? null : c.getProtectionDomain().getCodeSource().getLocation();
    }

    // Every class of the package (and below, mixins excepted) in the class path's directories and jars, loaded without init.
    static List<Class<?>> scan(String pkg) {
        String path = pkg.replace('.', '/');
        ClassLoader cl = Loader.class.getClassLoader();
        Set<String> names = new TreeSet<>();
        try {
            for (URL u : Collections.list(cl.getResources(path))) {
                if ("file".equals(u.getProtocol())) {
                    Path root = Paths.get(u.toURI());
                    try (Stream<Path> s = Files.walk(root)) {
                        s.map(p -> root.relativize(p).toString()).filter(n -> n.endsWith(".class"))
                                .forEach(n -> names.add(pkg + "." + n.substring(0, n.length() - 6).replace(File.separatorChar, '.')));
                    }
                } else if ("jar".equals(u.getProtocol())) {
                    JarURLConnection c = (JarURLConnection) u.openConnection();
                    c.setUseCaches(false);
                    try (JarFile jar = c.getJarFile()) {
                        for (JarEntry e : Collections.list(jar.entries())) {
                            String n = e.getName();
                            if (n.startsWith(path + "/") && n.endsWith(".class")) names.add(n.substring(0, n.length() - 6).replace('/', '.'));
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("scanning " + pkg, e);
        }
        List<Class<?>> out = new ArrayList<>();
        for (String n : names) {
            if (n.startsWith(pkg + ".mixins.")) continue;
            try {
                out.add(Class.forName(n, false, cl));
            } catch (Throwable ignored) {
            }
        }
        return out;
    }
}
