// Stand-in for Plasmo Voice 2.1 API: su.plo.voice.api.server.event.audio.source.ServerSourceAudioPacketEvent.
package su.plo.voice.api.server.event.audio.source;

import su.plo.voice.api.event.EventCancellableBase;
import su.plo.voice.api.server.audio.source.ServerAudioSource;
import su.plo.voice.proto.packets.udp.clientbound.SourceAudioPacket;

public final class ServerSourceAudioPacketEvent extends EventCancellableBase {
    private final ServerAudioSource source;
    private final SourceAudioPacket packet;
    private short distance;
    private Result result = Result.IGNORED;

    public ServerSourceAudioPacketEvent(ServerAudioSource source, SourceAudioPacket packet, short distance) {
        this.source = source;
        this.packet = packet;
        this.distance = distance;
    }

    public ServerAudioSource getSource() {
        return source;
    }

    public SourceAudioPacket getPacket() {
        return packet;
    }

    public short getDistance() {
        return distance;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public enum Result {
        IGNORED, HANDLED
    }
}
