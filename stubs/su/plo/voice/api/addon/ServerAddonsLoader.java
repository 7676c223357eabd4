// Stand-in for Plasmo Voice 2.1 API: su.plo.voice.api.addon.ServerAddonsLoader.
package su.plo.voice.api.addon;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import su.plo.voice.api.addon.annotation.Addon;
import su.plo.voice.api.server.PlasmoVoiceServer;

public final class ServerAddonsLoader {
    public static final ServerAddonsLoader INSTANCE = new ServerAddonsLoader();
    public final List<Object> addons = new ArrayList<>();
    private final List<Object> pending = new ArrayList<>();
    private PlasmoVoiceServer server;

    public synchronized void load(Object addonObject) {
        if (!addonObject.getClass().isAnnotationPresent(Addon.class))
            throw new IllegalArgumentException("Addon class is not annotated with @Addon");
        addons.add(addonObject);
        if (server == null) pending.add(addonObject);
        else initialize(addonObject);
    }

    public synchronized void setVoiceServer(PlasmoVoiceServer voiceServer) {
        server = voiceServer;
        if (voiceServer != null) pending.removeIf(a -> {
            initialize(a);
            return true;
        });
    }

    public synchronized void reset() {
        addons.clear();
        pending.clear();
        server = null;
    }

    private void initialize(Object addon) {
        try {
            for (Class<?> c = addon.getClass(); c != null; c = c.getSuperclass())
                for (Field f : c.getDeclaredFields())
                    if (f.isAnnotationPresent(InjectPlasmoVoice.class) && f.getType().isInstance(server)) {
                        f.setAccessible(true);
                        f.set(addon, server);
                    }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (addon instanceof AddonInitializer init) init.onAddonInitialize();
    }
}
