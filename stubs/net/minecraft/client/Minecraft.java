// Stand-in for Minecraft 1.20.1: net.minecraft.client.Minecraft (lazy singleton; m_91398_ is the client tick).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.util.Optional;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static Minecraft instance;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final GameRenderer f_91063_ = new GameRenderer(this);
    public final LevelRenderer f_91060_ = new LevelRenderer(this);
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    public HitResult f_91077_;
    public Entity f_91075_;
    public final MultiPlayerGameMode f_91072_ = new MultiPlayerGameMode(this);
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final SkinManager skinManager = new SkinManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(this);
    private final ClientPacketListener connection = new ClientPacketListener(this);
    /**
     * This resolves only classpath entries under assets/namespace/path, and no resource packs.
     */
    private final ResourceManager resourceManager = id -> Optional.ofNullable(Minecraft.class.getClassLoader()
            .getResource("assets/" + id.m_135827_() + "/" + id.m_135815_())).map(u -> new Resource(null, u::openStream));

    /**
     * This stub builds the instance on first call; the game returns the one it created at startup.
     */
    public static Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public static boolean m_91404_() {
        return !m_91087_().f_91066_.f_92062_;
    }

    public void m_91152_(Screen screen) {
        if (f_91080_ != null) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    /**
     * Unlike the game's tick, this only posts the start and end events around ticking the screen
     * and level.
     */
    public void m_91398_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) f_91080_.m_86600_();
        if (f_91073_ != null) f_91073_.m_104804_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /**
     * Falls back to the player while no camera entity is set; the game returns the field as it is.
     */
    public Entity m_91288_() {
        return f_91075_ != null ? f_91075_ : f_91074_;
    }

    public void m_91118_(Entity entity) {
        f_91075_ = entity;
    }

    public ClientPacketListener m_91403_() {
        return f_91074_ == null ? null : connection;
    }

    public boolean m_91104_() {
        return false;
    }

    /**
     * This is fixed at 0, so interpolation always uses the previous tick's values.
     */
    public float m_91296_() {
        return 0F;
    }

    public ResourceManager m_91098_() {
        return resourceManager;
    }

    public Window m_91268_() {
        return window;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public SkinManager m_91109_() {
        return skinManager;
    }

    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }
}
