// Stand-in for Plasmo Voice 2.1 API: su.plo.voice.api.server.audio.source.ServerDirectSource.
package su.plo.voice.api.server.audio.source;

import su.plo.voice.api.server.player.VoicePlayer;
import su.plo.voice.proto.packets.udp.clientbound.SourceAudioPacket;

public interface ServerDirectSource extends ServerAudioSource {
    VoicePlayer getPlayer();

    boolean sendAudioPacket(SourceAudioPacket packet);

    boolean sendAudioEnd(long sequenceNumber);
}
