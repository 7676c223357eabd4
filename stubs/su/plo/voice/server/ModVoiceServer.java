// Stand-in for Plasmo Voice 2.1: su.plo.voice.server.ModVoiceServer (voice server: source lines, sources, event bus, players; sends recorded per player).
package su.plo.voice.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.*;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;
import su.plo.slib.api.server.entity.player.McServerPlayer;
import su.plo.voice.api.event.*;
import su.plo.voice.api.server.PlasmoVoiceServer;
import su.plo.voice.api.server.audio.line.*;
import su.plo.voice.api.server.audio.source.*;
import su.plo.voice.api.server.event.audio.source.*;
import su.plo.voice.api.server.player.*;
import su.plo.voice.proto.packets.tcp.serverbound.PlayerAudioEndPacket;
import su.plo.voice.proto.packets.udp.clientbound.SourceAudioPacket;

/**
 * Keeps in the sent list the audio that Plasmo Voice would send to clients over the network; one
 * object acts as voice server, source line manager, event bus and player manager, starts with a
 * proximity line, and speak plays the part of a player's incoming voice packet on that line.
 */
public class ModVoiceServer implements PlasmoVoiceServer, ServerSourceLineManager, EventBus, VoiceServerPlayerManager {
    public record Sent(UUID to, UUID source, String line, SourceAudioPacket packet, long endSequence) {
    }

    public final List<Sent> sent = new ArrayList<>();
    public final Map<String, Line> lines = new LinkedHashMap<>();
    public final Map<UUID, VPlayer> players = new HashMap<>();
    public final List<Object> listeners = new ArrayList<>();
    private final List<Map.Entry<Object, Method>> handlers = new ArrayList<>();
    public short proximityDistance = 16;

    public ModVoiceServer() {
        lines.put("proximity", new Line("proximity", "pv.activation.proximity", "plasmovoice:textures/icons/speaker.png", 1));
    }

    public ServerSourceLineManager getSourceLineManager() {
        return this;
    }

    public EventBus getEventBus() {
        return this;
    }

    public VoiceServerPlayerManager getPlayerManager() {
        return this;
    }

    public BaseServerSourceLine.Builder<BaseServerSourceLine> createBuilder(Object addonObject, String name, String translation, String icon, int weight) {
        Line line = new Line(name, translation, icon, weight);
        return new BaseServerSourceLine.Builder<>() {
            public BaseServerSourceLine.Builder<BaseServerSourceLine> withPlayers(boolean withPlayers) {
                line.withPlayers = withPlayers;
                return this;
            }

            public BaseServerSourceLine.Builder<BaseServerSourceLine> setDefaultVolume(double defaultVolume) {
                line.defaultVolume = defaultVolume;
                return this;
            }

            public BaseServerSourceLine build() {
                return lines.computeIfAbsent(name, k -> line);
            }
        };
    }

    public void register(Object addon, Object listener) {
        listeners.add(listener);
        for (Method m : listener.getClass().getMethods())
            if (m.isAnnotationPresent(EventSubscribe.class) && m.getParameterCount() == 1 && Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                handlers.add(Map.entry(listener, m));
    }

    public <E extends Event> void call(E event) {
        // Handlers run in the order they were registered; Plasmo Voice's event bus orders them by
        // the priority in EventSubscribe, which this stub ignores.
        for (Map.Entry<Object, Method> h : handlers) {
            Method m = h.getValue();
            if (!m.getParameterTypes()[0].isInstance(event)) continue;
            if (m.getAnnotation(EventSubscribe.class).ignoreCancelled() && event instanceof EventCancellableBase c && c.isCancelled()) continue;
            try {
                m.invoke(h.getKey(), event);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public Optional<VoiceServerPlayer> getPlayerById(UUID playerId) {
        VPlayer vp = players.get(playerId);
        MinecraftServer s = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer p = vp != null || s == null ? null : s.m_6846_().m_11259_(playerId);
        return Optional.ofNullable(p != null ? player(p) : vp);
    }

    public VPlayer player(ServerPlayer player) {
        return players.computeIfAbsent(player.m_20148_(), k -> new VPlayer(player));
    }

    public ServerSourceAudioPacketEvent speak(ServerPlayer speaker, byte[] data, long sequenceNumber) {
        VPlayer vp = player(speaker);
        Line proximity = lines.get("proximity");
        if (vp.source == null || vp.source.removed) vp.source = proximity.add(new Src(proximity, vp));
        SourceAudioPacket packet = new SourceAudioPacket(sequenceNumber, (byte) 0, data, vp.source.id, proximityDistance);
        ServerSourceAudioPacketEvent ev = new ServerSourceAudioPacketEvent(vp.source, packet, proximityDistance);
        call(ev);
        if (ev.isCancelled() || ev.getResult() == ServerSourceAudioPacketEvent.Result.HANDLED) return ev;
        double d = ev.getDistance();
        for (ServerPlayer other : speaker.m_284548_().m_6907_())
            if (other != speaker && other.m_20280_(speaker) <= d * d && player(other).voiceChat)
                sent.add(new Sent(other.m_20148_(), vp.source.id, "proximity", packet, -1));
        return ev;
    }


    public class Line implements BaseServerSourceLine {
        public final String name, translation, icon;
        public final int weight;
        public boolean withPlayers;
        public double defaultVolume = 1;
        public final Map<UUID, Src> sources = new LinkedHashMap<>();

        Line(String name, String translation, String icon, int weight) {
            this.name = name;
            this.translation = translation;
            this.icon = icon;
            this.weight = weight;
        }

        Src add(Src s) {
            sources.put(s.id, s);
            return s;
        }

        public String getName() {
            return name;
        }

        /**
         * The stereo flag is ignored in this stub.
         */
        public ServerDirectSource createDirectSource(VoicePlayer player, boolean stereo) {
            return add(new Src(this, (VPlayer) player));
        }

        public void removeSource(UUID sourceId) {
            Src s = sources.remove(sourceId);
            if (s != null) s.removed = true;
        }
    }

    public class Src implements ServerDirectSource, ServerPlayerSource {
        public final UUID id = UUID.randomUUID();
        final Line line;
        final VPlayer player;
        public boolean removed;

        Src(Line line, VPlayer player) {
            this.line = line;
            this.player = player;
        }

        public UUID getId() {
            return id;
        }

        public BaseServerSourceLine getLine() {
            return line;
        }

        /**
         * Does nothing, as this stub keeps no filters; Plasmo Voice's sources remove their added
         * filters here.
         */
        public void clearFilters() {
        }

        public VPlayer getPlayer() {
            return player;
        }

        public boolean sendAudioPacket(SourceAudioPacket packet) {
            return send(packet, -1);
        }

        public boolean sendAudioEnd(long sequenceNumber) {
            return send(null, sequenceNumber);
        }

        boolean send(SourceAudioPacket packet, long end) {
            if (removed || !player.voiceChat) return false;
            sent.add(new Sent(player.mc.getUuid(), id, line.name, packet, end));
            return true;
        }
    }

    public static class VPlayer implements VoiceServerPlayer {
        public final Mc mc;
        public boolean voiceChat = true;
        Src source;

        VPlayer(ServerPlayer player) {
            mc = new Mc(player);
        }

        public boolean hasVoiceChat() {
            return voiceChat;
        }

        public McServerPlayer getInstance() {
            return mc;
        }
    }

    public record Mc(ServerPlayer player) implements McServerPlayer {
        public UUID getUuid() {
            return player.m_20148_();
        }

        @SuppressWarnings("unchecked")
        public <T> T getInstance() {
            return (T) player;
        }
    }
}
