// Stand-in for Minecraft 1.20.1: net.minecraft.server.level.ServerChunkCache.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache extends ChunkSource {
    public final ChunkMap f_8325_;
    private final ServerLevel level;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    public final List<Ticket> tickets = new ArrayList<>();

    public ServerChunkCache(ServerLevel level) { this.level = level; this.f_8325_ = new ChunkMap(level); }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value, boolean forceTicks) {
        Ticket t = new Ticket(type, pos, distance, value, forceTicks, level.m_46467_());
        tickets.removeIf(o -> o.sameAs(t));
        tickets.add(t);
    }
    void purgeTickets() {
        long now = level.m_46467_();
        tickets.removeIf(t -> t.type.m_9469_() > 0 && now - t.createdTick > t.type.m_9469_());
    }
    @Nullable @Override
    public LevelChunk m_62227_(int x, int z, boolean load) {
        long k = ChunkPos.m_45589_(x, z);
        // With load set, a missing chunk is made empty on the spot, unlike Minecraft, which loads
        // it from disk or generates it.
        return load ? chunks.computeIfAbsent(k, i -> new LevelChunk(level, new ChunkPos(x, z))) : chunks.get(k);
    }
    public void m_8385_(ServerPlayer player) { f_8325_.m_140184_(player); }

    public record Ticket(TicketType<?> type, ChunkPos pos, int distance, Object value, boolean forceTicks, long createdTick) {
        boolean sameAs(Ticket o) { return type == o.type && pos.equals(o.pos) && distance == o.distance && value.equals(o.value); }
    }
}
