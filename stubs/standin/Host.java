// Stand-in for the game's start: loads the mod and builds the integrated single-player world (server + client).
package standin;

import com.mojang.authlib.GameProfile;
import de.maxhenkel.voicechat.plugins.PluginManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.server.ServerLifecycleHooks;
import su.plo.voice.api.addon.ServerAddonsLoader;
import su.plo.voice.server.ModVoiceServer;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

/**
 * Builds the single-player world in the calling process, unlike the game: one server, one
 * overworld, the player Dev and a matching client player, with no network login, so the client
 * player takes the server entity's id directly instead of from a login packet; boot runs once and
 * every accessor boots first.
 */
public final class Host {
    public static final UUID DEV_UUID = UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8));
    private static MinecraftServer server;
    private static ServerLevel level;
    private static ServerPlayer player;
    private static ModVoiceServer plasmoVoice;

    // Installed voice mods come from -Dsbw.voice (voicechat, plasmovoice, both comma-separated, or none).
    public static synchronized void boot() {
        if (server != null) return;
        install(System.getProperty("sbw.voice", ""));
        Loader.load();
        MinecraftServer s = new MinecraftServer();
        ServerLifecycleHooks.handleServerAboutToStart(s);
        level = new ServerLevel(s, Level.f_46428_);
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(level));
        GameProfile profile = new GameProfile(DEV_UUID, "Dev");
        player = new ServerPlayer(s, level, profile);
        level.m_8834_(player);
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel clientLevel = new ClientLevel(Level.f_46428_);
        mc.f_91073_ = clientLevel;
        LocalPlayer local = new LocalPlayer(clientLevel, profile);
        local.m_20234_(player.m_19879_()); // the id the login packet gives it
        mc.f_91074_ = local;
        mc.f_91075_ = local;
        clientLevel.m_7967_(local);
        server = s;
        startVoiceMods();
    }

    // A new start with these voice mods installed (the world is kept): the mod's common setup runs again, then the
    // voice mods start with the server.
    public static synchronized void restart(String voiceMods) {
        boot();
        PluginManager.reset();
        ServerAddonsLoader.INSTANCE.reset();
        install(voiceMods);
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLCommonSetupEvent());
        startVoiceMods();
    }

    private static void install(String voiceMods) {
        List<String> mods = List.of(voiceMods.split(","));
        // Marks each voice mod loaded or not from the given comma list; in Forge the set of loaded
        // mods is fixed by what is found at launch and cannot be changed.
        for (String m : List.of("voicechat", "plasmovoice")) ModList.get().setLoaded(m, mods.contains(m));
    }

    // Simple Voice Chat loads the @ForgeVoicechatPlugin classes, then its server starts; Plasmo Voice starts its
    // server, which initializes the addons handed to its loader.
    private static void startVoiceMods() {
        if (ModList.get().isLoaded("voicechat")) {
            try {
                PluginManager.instance().init(Loader.MOD_PACKAGE);
            } catch (Exception e) {
                throw new IllegalStateException("loading voice chat plugins", e);
            }
            PluginManager.instance().onServerStarted();
        }
        plasmoVoice = ModList.get().isLoaded("plasmovoice") ? new ModVoiceServer() : null;
        if (plasmoVoice != null) ServerAddonsLoader.INSTANCE.setVoiceServer(plasmoVoice);
    }

    public static ModVoiceServer plasmoVoice() { boot(); return plasmoVoice; }

    public static MinecraftServer server() { boot(); return server; }

    public static ServerLevel level() { boot(); return level; }

    public static ServerPlayer player() { boot(); return player; }

    public static Minecraft client() { boot(); return Minecraft.m_91087_(); }

    public static void tick(int n) {
        boot();
        for (int i = 0; i < n; i++) {
            // Each step ticks the server and then the client on the caller's thread, whereas the
            // game ticks its server on its own thread at twenty ticks a second.
            server.m_5705_(() -> true);
            Minecraft.m_91087_().m_91398_();
        }
    }

    public static void main(String[] args) {
        boot();
        System.out.println("Loaded " + Loader.modInstance.getClass().getName() + " (" + Loader.MODID + "), "
                + Loader.SUBSCRIBERS.size() + " event subscribers");
        for (ForgeRegistry<?> r : ForgeRegistry.inRegistrationOrder()) {
            List<String> names = r.getKeys().stream().filter(k -> k.m_135827_().equals(Loader.MODID)).map(ResourceLocation::m_135815_).sorted().toList();
            if (!names.isEmpty()) System.out.println("registered " + r.getRegistryName() + " (" + names.size() + "): " + String.join(", ", names));
        }
        System.out.println(mixins());
        tick(100);
        System.out.println("ticked 100 times: player Dev in " + level.m_46472_().m_135782_() + ", game time " + level.m_46467_());
        System.exit(0);
    }

    private static String mixins() {
        try {
            Class<?> agent = Class.forName("standin.mixin.MixinAgent");
            if (!agent.getField("ready").getBoolean(null)) return "mixins: not applied";
            List<?> applied = (List<?>) agent.getField("APPLIED").get(null);
            return "mixins: applied to " + applied.size() + " classes " + applied;
        } catch (ReflectiveOperationException | LinkageError e) {
            return "mixins: not applied";
        }
    }
}
