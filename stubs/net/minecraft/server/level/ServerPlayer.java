// Stand-in for Minecraft 1.20.1: net.minecraft.server.level.ServerPlayer (its menus sync to and close on the integrated client's player).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;
    private Entity camera;
    private SectionPos lastSectionPos = SectionPos.m_123199_(BlockPos.f_121853_);
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.f_121853_, 0F, profile);
        this.f_8924_ = server;
        // Minecraft leaves the connection unset here, and its player list creates it on login.
        this.f_8906_ = new ServerGamePacketListenerImpl(server, this);
        this.camera = this;
        m_143399_(f_36095_);
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    @Override public MinecraftServer m_20194_() { return f_8924_; }
    public Entity m_8954_() { return camera == null ? this : camera; }
    public void m_9213_(@Nullable Entity e) { camera = e == null ? this : e; }
    public SectionPos m_8965_() { return lastSectionPos; }
    public void m_9119_(SectionPos s) { lastSectionPos = s; }

    @Override public void m_6915_() {
        LocalPlayer local = local();
        if (local != null) local.m_108763_();
        m_9230_();
    }
    public void m_9230_() {
        f_36096_.m_6877_(this);
        f_36096_ = f_36095_;
    }
    /**
     * Stays false here, as nothing sets the flag, while Minecraft sets it when the player
     * disconnects.
     */
    public boolean m_9232_() { return disconnected; }
    @Override public void m_6021_(double x, double y, double z) { f_8906_.m_9774_(x, y, z, m_146908_(), m_146909_()); }

    // The integrated client's player of this player: slot and data changes of its menus go to the same menus there (a
    // client slot already holding an equal stack, as one of a block entity read through from the server does, is left).
    @Nullable private LocalPlayer local() {
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        return local != null && local.m_20148_().equals(m_20148_()) ? local : null;
    }
    @Nullable private AbstractContainerMenu clientMenu(AbstractContainerMenu menu) {
        LocalPlayer local = local();
        if (local == null) return null;
        return menu == f_36095_ ? local.f_36095_ : local.f_36096_.f_38840_ == menu.f_38840_ ? local.f_36096_ : null;
    }
    private final ContainerSynchronizer synchronizer = new ContainerSynchronizer() {
        public void m_142074_(AbstractContainerMenu menu, int slot, ItemStack stack) {
            AbstractContainerMenu c = clientMenu(menu);
            if (c != null && !ItemStack.m_41728_(c.m_38853_(slot).m_7993_(), stack)) c.m_38853_(slot).m_5852_(stack);
        }
        public void m_142145_(AbstractContainerMenu menu, int id, int value) {
            AbstractContainerMenu c = clientMenu(menu);
            if (c != null) c.m_7511_(id, value);
        }
    };
    public void m_143399_(AbstractContainerMenu menu) { menu.m_150416_(synchronizer); }
}
