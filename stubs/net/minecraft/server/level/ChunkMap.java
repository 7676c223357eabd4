// Stand-in for Minecraft 1.20.1: net.minecraft.server.level.ChunkMap.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ChunkMap {
    final ServerLevel level;
    private final Int2ObjectMap<TrackedEntity> f_140150_ = new Int2ObjectOpenHashMap<>();

    ChunkMap(ServerLevel level) { this.level = level; }

    int viewDistance() { return level.m_7654_() == null ? 10 : level.m_7654_().m_6846_().m_11312_(); }

    void m_140199_(Entity e) {
        if (f_140150_.containsKey(e.m_19879_())) return;
        TrackedEntity t = new TrackedEntity(e);
        f_140150_.put(e.m_19879_(), t);
        for (ServerPlayer p : level.m_6907_()) t.m_140497_(p);
        if (e instanceof ServerPlayer sp) for (TrackedEntity o : f_140150_.values()) if (o != t) o.m_140497_(sp);
    }
    void m_140331_(Entity e) {
        TrackedEntity t = f_140150_.remove(e.m_19879_());
        // Tracking players are dropped here with no StopTracking event posted.
        if (t != null) t.f_140475_.clear();
        if (e instanceof ServerPlayer sp) for (TrackedEntity o : f_140150_.values()) o.f_140475_.remove(sp);
    }
    public void m_140184_(ServerPlayer player) {
        m_140373_(player);
        for (TrackedEntity t : f_140150_.values()) t.m_140497_(player);
    }
    private SectionPos m_140373_(ServerPlayer player) {
        SectionPos s = SectionPos.m_123199_(player.m_20183_());
        player.m_9119_(s);
        return s;
    }
    private static double m_140226_(ChunkPos pos, Entity e) {
        double dx = pos.m_45604_() + 8 - e.m_20185_(), dz = pos.m_45605_() + 8 - e.m_20189_();
        return dx * dx + dz * dz;
    }
    public boolean m_183879_(ChunkPos pos) {
        for (ServerPlayer p : level.m_6907_()) if (!p.m_5833_() && m_140226_(pos, p) < 16384.0) return true;
        return false;
    }

    public class TrackedEntity {
        final Entity f_140472_;
        public final Set<ServerPlayer> f_140475_ = new HashSet<>();

        TrackedEntity(Entity e) { this.f_140472_ = e; }

        public void m_140497_(ServerPlayer player) {
            if (player == f_140472_) return;
            Vec3 d = player.m_20182_().m_82546_(f_140472_.m_20182_());
            double r = viewDistance() * 16.0;
            // The radius is always view distance times 16 blocks, not capped by the entity type's
            // tracking range as in the game, and dropping a player posts no StopTracking event,
            // unlike the game with Forge.
            if (d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_ > r * r) f_140475_.remove(player);
            else if (f_140475_.add(player)) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, f_140472_));
        }
    }
}
