// Stand-in for Simple Voice Chat: de.maxhenkel.voicechat.plugins.PluginManager (plugin discovery and event dispatch).
package de.maxhenkel.voicechat.plugins;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.*;
import de.maxhenkel.voicechat.plugins.impl.VoicechatServerApiImpl;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.function.Consumer;
import java.util.stream.Stream;

public class PluginManager implements EventRegistration {
    private static PluginManager instance;
    public final VoicechatServerApiImpl api = new VoicechatServerApiImpl();
    public final List<VoicechatPlugin> plugins = new ArrayList<>();
    private final Map<Class<?>, List<Map.Entry<Integer, Consumer<?>>>> events = new HashMap<>();

    public static PluginManager instance() {
        return instance == null ? instance = new PluginManager() : instance;
    }

    public static void reset() {
        instance = null;
    }

    /**
     * Finds plugins by reading every class file in one package for the annotation's type
     * descriptor, then loads each annotated class; Simple Voice Chat on Forge gets annotated
     * plugin classes from the mod loader's scan data instead.
     */
    public void init(String packageName) throws Exception {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        String marker = "L" + ForgeVoicechatPlugin.class.getName().replace('.', '/') + ";";
        for (URL url : Collections.list(cl.getResources(packageName.replace('.', '/')))) {
            Path dir;
            if (url.getProtocol().equals("jar")) {
                FileSystem fs;
                try {
                    fs = FileSystems.newFileSystem(url.toURI(), Map.of());
                } catch (FileSystemAlreadyExistsException e) {
                    fs = FileSystems.getFileSystem(url.toURI());
                }
                dir = fs.getPath(packageName.replace('.', '/'));
            } else {
                dir = Paths.get(url.toURI());
            }
            List<Path> files;
            try (Stream<Path> s = Files.list(dir)) {
                files = s.filter(f -> f.toString().endsWith(".class")).sorted().toList();
            }
            for (Path f : files) {
                if (!new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1).contains(marker)) continue;
                String n = f.getFileName().toString();
                Class<?> c = Class.forName(packageName + "." + n.substring(0, n.length() - 6), true, cl);
                if (c.isAnnotationPresent(ForgeVoicechatPlugin.class))
                    load((VoicechatPlugin) c.getDeclaredConstructor().newInstance());
            }
        }
    }

    public void load(VoicechatPlugin plugin) {
        plugins.add(plugin);
        plugin.initialize(api);
        plugin.registerEvents(this);
    }

    public <T extends Event> void registerEvent(Class<T> eventClass, Consumer<T> onPacket, int priority) {
        List<Map.Entry<Integer, Consumer<?>>> l = events.computeIfAbsent(eventClass, k -> new ArrayList<>());
        l.add(Map.entry(priority, onPacket));
        l.sort((a, b) -> b.getKey() - a.getKey());
    }

    @SuppressWarnings("unchecked")
    public <T extends Event> boolean dispatchEvent(Class<T> eventClass, T event) {
        for (Map.Entry<Integer, Consumer<?>> e : events.getOrDefault(eventClass, List.of())) {
            ((Consumer<T>) e.getValue()).accept(event);
            if (event.isCancelled()) break;
        }
        return event.isCancelled();
    }

    public void onServerStarted() {
        dispatchEvent(VoicechatServerStartedEvent.class, api.new StartedEv());
    }

    public boolean onMicrophonePacket(net.minecraft.server.level.ServerPlayer sender, byte[] opus, boolean whispering) {
        VoicechatServerApiImpl.MicEv ev = api.micEvent(sender, opus, whispering);
        if (dispatchEvent(MicrophonePacketEvent.class, ev)) return true;
        api.broadcastProximity(ev);
        return false;
    }

    public short[] onReceiveEntityClientSound(UUID id, short[] raw) {
        VoicechatServerApiImpl.SoundEv ev = new VoicechatServerApiImpl.SoundEv(id, raw);
        return dispatchEvent(ClientReceiveSoundEvent.EntitySound.class, ev) ? null : ev.getRawAudio();
    }

    public short[] onReceiveLocationalClientSound(UUID id, short[] raw) {
        VoicechatServerApiImpl.SoundEv ev = new VoicechatServerApiImpl.SoundEv(id, raw);
        return dispatchEvent(ClientReceiveSoundEvent.LocationalSound.class, ev) ? null : ev.getRawAudio();
    }
}
