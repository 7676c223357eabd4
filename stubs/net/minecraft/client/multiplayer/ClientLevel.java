// Stand-in for Minecraft 1.20.1: net.minecraft.client.multiplayer.ClientLevel (blocks as synced from the integrated server's level; own entities; particles recorded).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.server.ServerLifecycleHooks;

public class ClientLevel extends Level {
    private final ClientChunkCache chunkSource = new ClientChunkCache();
    public final List<ParticleOptions> particles = new ArrayList<>();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    public BlockState m_8055_(BlockPos pos) {
        BlockState own = super.m_8055_(pos);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerLevel synced = own.m_60795_() && server != null ? server.m_129880_(m_46472_()) : null;
        return synced != null ? synced.m_8055_(pos) : own;
    }

    public void m_7106_(ParticleOptions p, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(p);
    }

    public ClientChunkCache m_7726_() {
        return chunkSource;
    }

    public Iterable<Entity> m_104735_() {
        return entities;
    }

    public void m_104804_() {
        for (Entity e : new ArrayList<>(entities)) {
            if (e.m_213877_() || e.m_20202_() != null) continue;
            e.f_19854_ = e.m_20185_();
            e.f_19855_ = e.m_20186_();
            e.f_19856_ = e.m_20189_();
            e.f_19859_ = e.m_146908_();
            e.f_19860_ = e.m_146909_();
            e.f_19797_++;
            e.m_8119_();
        }
    }
}
