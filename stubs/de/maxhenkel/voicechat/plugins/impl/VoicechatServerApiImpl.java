// Stand-in for Simple Voice Chat: de.maxhenkel.voicechat.plugins.impl.VoicechatServerApiImpl (server API, routing recorded per connection).
package de.maxhenkel.voicechat.plugins.impl;

import de.maxhenkel.voicechat.api.*;
import de.maxhenkel.voicechat.api.audiochannel.*;
import de.maxhenkel.voicechat.api.events.*;
import de.maxhenkel.voicechat.api.opus.*;
import de.maxhenkel.voicechat.api.packets.*;
import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusException;
import java.util.*;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.server.ServerLifecycleHooks;

public class VoicechatServerApiImpl implements VoicechatServerApi {
    public record Sent(VoicechatConnection to, String kind, UUID channel, String category, float distance, Position position, byte[] data) {
    }

    public final List<Sent> sent = new ArrayList<>();
    public final Map<String, VolumeCategory> categories = new LinkedHashMap<>();
    public final Map<UUID, Conn> connections = new LinkedHashMap<>();
    public final List<Chan> channels = new ArrayList<>();
    public double broadcastRange = 48;

    public OpusEncoder createEncoder() {
        return createEncoder(OpusEncoderMode.VOIP);
    }

    public OpusEncoder createEncoder(OpusEncoderMode mode) {
        try {
            return new Enc(mode);
        } catch (OpusException e) {
            return null;
        }
    }

    public OpusDecoder createDecoder() {
        try {
            return new Dec();
        } catch (OpusException e) {
            return null;
        }
    }

    public Entity fromEntity(Object entity) {
        return new Ent((net.minecraft.world.entity.Entity) entity);
    }

    public ServerLevel fromServerLevel(Object level) {
        return new Lvl(level);
    }

    public Position createPosition(double x, double y, double z) {
        return new Pos(x, y, z);
    }

    public VolumeCategory.Builder volumeCategoryBuilder() {
        return new CatBuilder();
    }

    public void registerVolumeCategory(VolumeCategory category) {
        categories.put(category.getId(), category);
    }

    public double getBroadcastRange() {
        return broadcastRange;
    }

    public VoicechatConnection getConnectionOf(UUID playerUuid) {
        Conn c = connections.get(playerUuid);
        MinecraftServer s = ServerLifecycleHooks.getCurrentServer();
        net.minecraft.server.level.ServerPlayer p = c != null || s == null ? null : s.m_6846_().m_11259_(playerUuid);
        return p != null ? connect(p) : c;
    }

    public Conn connect(net.minecraft.server.level.ServerPlayer player) {
        return connections.computeIfAbsent(player.m_20148_(), k -> new Conn(new Ent(player)));
    }

    public void sendLocationalSoundPacketTo(VoicechatConnection c, LocationalSoundPacket p) {
        send(c, "locational", p.getChannelId(), p.getCategory(), p.getDistance(), p.getPosition(), p.getOpusEncodedData());
    }

    public void sendStaticSoundPacketTo(VoicechatConnection c, StaticSoundPacket p) {
        send(c, "static", p.getChannelId(), p.getCategory(), 0, null, p.getOpusEncodedData());
    }

    /**
     * Only appends a record to sent while the connection is marked connected, where Simple Voice
     * Chat sends a network packet to that player's client.
     */
    void send(VoicechatConnection c, String kind, UUID channel, String category, float distance, Position pos, byte[] data) {
        if (c.isConnected()) sent.add(new Sent(c, kind, channel, category, distance, pos, data));
    }

    void sendInRange(Object level, Position at, float range, Predicate<ServerPlayer> filter, String kind, UUID channel, String category, float distance, byte[] data) {
        for (net.minecraft.server.level.ServerPlayer p : ((net.minecraft.server.level.ServerLevel) level).m_6907_()) {
            Conn c = connect(p);
            if (p.m_20275_(at.getX(), at.getY(), at.getZ()) <= range * range && filter.test(c.player))
                send(c, kind, channel, category, distance, at, data);
        }
    }

    public EntityAudioChannel createEntityAudioChannel(UUID channelId, Entity entity) {
        return new Chan(channelId, entity, null, null);
    }

    public LocationalAudioChannel createLocationalAudioChannel(UUID channelId, ServerLevel level, Position initialPosition) {
        return new Chan(channelId, null, level, initialPosition);
    }

    public MicEv micEvent(net.minecraft.server.level.ServerPlayer sender, byte[] opus, boolean whispering) {
        return new MicEv(connect(sender), new Pkt(sender.m_20148_(), opus, whispering));
    }

    /**
     * The whispering flag is ignored here, so every microphone packet reaches the full
     * broadcastRange; Simple Voice Chat uses a shorter whisper distance for whispered packets.
     */
    public void broadcastProximity(MicEv ev) {
        net.minecraft.world.entity.Entity e = (net.minecraft.world.entity.Entity) ev.sender.player.getEntity();
        UUID id = e.m_20148_();
        sendInRange(e.m_9236_(), ev.sender.player.getPosition(), (float) broadcastRange, p -> !p.getUuid().equals(id), "entity", id, null, (float) broadcastRange, ev.packet.data);
    }

    public record Pos(double getX, double getY, double getZ) implements Position {
    }

    public record Lvl(Object getServerLevel) implements ServerLevel {
    }

    public record Cat(String getId, String getName, String getDescription) implements VolumeCategory {
    }

    public record Ent(net.minecraft.world.entity.Entity getEntity) implements ServerPlayer {
        public UUID getUuid() {
            return getEntity.m_20148_();
        }

        public Object getPlayer() {
            return getEntity;
        }

        public Position getPosition() {
            return new Pos(getEntity.m_20185_(), getEntity.m_20186_(), getEntity.m_20189_());
        }
    }

    public static class Conn implements VoicechatConnection {
        final Ent player;
        public boolean connected = true;

        Conn(Ent player) {
            this.player = player;
        }

        public boolean isConnected() {
            return connected;
        }

        public ServerPlayer getPlayer() {
            return player;
        }
    }

    static class CatBuilder implements VolumeCategory.Builder {
        String id, name, description;

        public VolumeCategory.Builder setId(String id) {
            if (!id.matches("[a-z_]{1,16}")) throw new IllegalArgumentException("Invalid category ID " + id);
            this.id = id;
            return this;
        }

        public VolumeCategory.Builder setName(String name) {
            this.name = name;
            return this;
        }

        public VolumeCategory.Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public VolumeCategory build() {
            if (id == null || name == null) throw new IllegalStateException("Missing id or name");
            return new Cat(id, name, description);
        }
    }

    public class Chan implements EntityAudioChannel, LocationalAudioChannel {
        final UUID id;
        Entity entity;
        final ServerLevel level;
        Position position;
        public float distance = (float) broadcastRange;
        public String category;
        public Predicate<ServerPlayer> filter = p -> true;
        public boolean closed;
        public int flushes;

        Chan(UUID id, Entity entity, ServerLevel level, Position position) {
            this.id = id;
            this.entity = entity;
            this.level = level;
            this.position = position;
            channels.add(this);
        }

        public void send(byte[] opusData) {
            if (closed) return;
            if (entity != null) {
                sendInRange(((net.minecraft.world.entity.Entity) entity.getEntity()).m_9236_(), entity.getPosition(), distance, filter, "entity", id, category, distance, opusData);
            } else {
                sendInRange(level.getServerLevel(), position, distance, filter, "locational", id, category, distance, opusData);
            }
        }

        public void setFilter(Predicate<ServerPlayer> filter) {
            this.filter = filter;
        }

        public void flush() {
            flushes++;
        }

        public boolean isClosed() {
            return closed;
        }

        public UUID getId() {
            return id;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void updateEntity(Entity entity) {
            this.entity = entity;
        }

        public void updateLocation(Position position) {
            this.position = position;
        }

        public void setDistance(float distance) {
            this.distance = distance;
        }
    }

    public class Pkt implements MicrophonePacket, LocationalSoundPacket, StaticSoundPacket {
        final UUID channel;
        byte[] data;
        final boolean whispering;
        String category;
        Position position;
        float distance = (float) broadcastRange;

        Pkt(UUID channel, byte[] data, boolean whispering) {
            this.channel = channel;
            this.data = data;
            this.whispering = whispering;
        }

        Pkt copy(Position pos) {
            Pkt p = new Pkt(channel, data, whispering);
            p.category = category;
            p.position = pos;
            p.distance = distance;
            return p;
        }

        public UUID getChannelId() {
            return channel;
        }

        public byte[] getOpusEncodedData() {
            return data;
        }

        public void setOpusEncodedData(byte[] data) {
            this.data = data;
        }

        public boolean isWhispering() {
            return whispering;
        }

        public String getCategory() {
            return category;
        }

        public Position getPosition() {
            return position;
        }

        public float getDistance() {
            return distance;
        }

        public LocationalSoundPacket toLocationalSoundPacket(Position pos) {
            return copy(pos);
        }

        public StaticSoundPacket toStaticSoundPacket() {
            return copy(null);
        }

        public LB locationalSoundPacketBuilder() {
            return new LB(copy(position));
        }

        public SB staticSoundPacketBuilder() {
            return new SB(copy(null));
        }
    }

    @SuppressWarnings("unchecked")
    abstract static class B<T, P> {
        final Pkt p;

        B(Pkt p) {
            this.p = p;
        }

        public T opusEncodedData(byte[] data) {
            p.data = data;
            return (T) this;
        }

        public T category(String category) {
            p.category = category;
            return (T) this;
        }

        public P build() {
            return (P) p;
        }
    }

    static class LB extends B<LB, LocationalSoundPacket> implements LocationalSoundPacket.Builder<LB> {
        LB(Pkt p) {
            super(p);
        }

        public LB position(Position position) {
            p.position = position;
            return this;
        }

        public LB distance(float distance) {
            p.distance = distance;
            return this;
        }
    }

    static class SB extends B<SB, StaticSoundPacket> implements StaticSoundPacket.Builder<SB> {
        SB(Pkt p) {
            super(p);
        }
    }

    public static class Ev implements Event {
        boolean cancellable = true, cancelled;

        public boolean isCancellable() {
            return cancellable;
        }

        public boolean cancel() {
            return cancelled = cancellable;
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }

    public class MicEv extends Ev implements MicrophonePacketEvent {
        public final Conn sender;
        public final Pkt packet;

        MicEv(Conn sender, Pkt packet) {
            this.sender = sender;
            this.packet = packet;
        }

        public VoicechatServerApi getVoicechat() {
            return VoicechatServerApiImpl.this;
        }

        public MicrophonePacket getPacket() {
            return packet;
        }

        public VoicechatConnection getSenderConnection() {
            return sender;
        }
    }

    public class StartedEv extends Ev implements VoicechatServerStartedEvent {
        public VoicechatServerApi getVoicechat() {
            return VoicechatServerApiImpl.this;
        }
    }

    public static class SoundEv extends Ev implements ClientReceiveSoundEvent.EntitySound, ClientReceiveSoundEvent.LocationalSound {
        final UUID id;
        short[] raw;

        public SoundEv(UUID id, short[] raw) {
            this.id = id;
            this.raw = raw;
            cancellable = false;
        }

        public UUID getId() {
            return id;
        }

        public short[] getRawAudio() {
            return raw;
        }

        public void setRawAudio(short[] raw) {
            this.raw = raw;
        }
    }

    static class Enc implements OpusEncoder {
        io.github.jaredmdobson.concentus.OpusEncoder enc;

        Enc(OpusEncoderMode mode) throws OpusException {
            enc = new io.github.jaredmdobson.concentus.OpusEncoder(48000, 1, mode == OpusEncoderMode.AUDIO ? OpusApplication.OPUS_APPLICATION_AUDIO
                    : mode == OpusEncoderMode.VOIP ? OpusApplication.OPUS_APPLICATION_VOIP : OpusApplication.OPUS_APPLICATION_RESTRICTED_LOWDELAY);
        }

        public byte[] encode(short[] raw) {
            byte[] out = new byte[1024];
            try {
                return Arrays.copyOf(out, enc.encode(Arrays.copyOf(raw, 960), 0, 960, out, 0, out.length));
            } catch (OpusException e) {
                throw new IllegalStateException(e);
            }
        }

        public boolean isClosed() {
            return enc == null;
        }

        public void close() {
            enc = null;
        }
    }

    static class Dec implements OpusDecoder {
        io.github.jaredmdobson.concentus.OpusDecoder dec = new io.github.jaredmdobson.concentus.OpusDecoder(48000, 1);

        Dec() throws OpusException {
        }

        public short[] decode(byte[] data) {
            short[] out = new short[960];
            try {
                return Arrays.copyOf(out, dec.decode(data == null || data.length == 0 ? null : data, 0, data == null ? 0 : data.length, out, 0, 960, false));
            } catch (OpusException e) {
                throw new IllegalStateException(e);
            }
        }

        public boolean isClosed() {
            return dec == null;
        }

        public void close() {
            dec = null;
        }
    }
}
