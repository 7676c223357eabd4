// Stand-in for Minecraft 1.20.1: net.minecraft.client.multiplayer.ClientLevel (blocks, block entities and game time read through
// from the integrated server's level, its entities tracked as client copies; particles recorded).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.server.ServerLifecycleHooks;

public class ClientLevel extends Level {
    private final ClientChunkCache chunkSource = new ClientChunkCache();
    public final List<ParticleOptions> particles = new ArrayList<>();
    private final Map<Entity, Entity> copies = new HashMap<>();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    @Nullable
    private ServerLevel synced() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server != null ? server.m_129880_(m_46472_()) : null;
    }

    public BlockState m_8055_(BlockPos pos) {
        BlockState own = super.m_8055_(pos);
        // Unlike Minecraft, an air block here is looked up in the integrated server's level of the
        // same dimension.
        ServerLevel synced = own.m_60795_() ? synced() : null;
        return synced != null ? synced.m_8055_(pos) : own;
    }

    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        BlockEntity own = super.m_7702_(pos);
        ServerLevel synced = own == null ? synced() : null;
        return synced != null ? synced.m_7702_(pos) : own;
    }

    /**
     * Game time comes from the integrated server's level while one runs, unlike Minecraft's own
     * client clock.
     */
    public long m_46467_() {
        ServerLevel synced = synced();
        return synced != null ? synced.m_46467_() : super.m_46467_();
    }

    /**
     * The options are only recorded here; position and speed are dropped and no particle is made,
     * unlike Minecraft.
     */
    public void m_7106_(ParticleOptions p, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(p);
    }

    public ClientChunkCache m_7726_() {
        return chunkSource;
    }

    public Iterable<Entity> m_104735_() {
        return entities;
    }

    // The game's entity tracking, as its packets do before a client tick: each entity of the server's level but the local
    // player gets a copy here (same id and UUID; other players as client players) given its place, motion and synced
    // data; the copy leaves when the entity does.
    private void track(ServerLevel server) {
        for (Entity e : new ArrayList<>(server.getAllEntities())) {
            if (m_46003_(e.m_20148_()) instanceof LocalPlayer) continue;
            Entity c = copies.get(e);
            if (c == null) {
                c = e instanceof Player p ? new AbstractClientPlayer(this, p.m_36316_()) {} : e.m_6095_().m_20615_(this);
                c.m_20234_(e.m_19879_());
                c.m_20084_(e.m_20148_());
                c.m_7678_(e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_146908_(), e.m_146909_());
                copies.put(e, c);
            }
            c.m_20088_().assign(e.m_20088_());
            c.m_6034_(e.m_20185_(), e.m_20186_(), e.m_20189_());
            c.m_146922_(e.m_146908_());
            c.m_146926_(e.m_146909_());
            c.m_20256_(e.m_20184_());
            c.m_20242_(e.m_20068_());
            m_7967_(c);
        }
        for (Entity e : new ArrayList<>(copies.keySet())) if (e.m_213877_()) copies.remove(e).m_146870_();
    }

    public void m_104804_() {
        ServerLevel synced = synced();
        if (synced != null) track(synced);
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
