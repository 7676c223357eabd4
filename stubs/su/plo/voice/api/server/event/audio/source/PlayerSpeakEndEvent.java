// Stand-in for Plasmo Voice 2.1 API: su.plo.voice.api.server.event.audio.source.PlayerSpeakEndEvent.
package su.plo.voice.api.server.event.audio.source;

import su.plo.voice.api.event.EventCancellableBase;
import su.plo.voice.api.server.player.VoicePlayer;
import su.plo.voice.proto.packets.tcp.serverbound.PlayerAudioEndPacket;

public final class PlayerSpeakEndEvent extends EventCancellableBase {
    private final VoicePlayer player;
    private final PlayerAudioEndPacket packet;

    public PlayerSpeakEndEvent(VoicePlayer player, PlayerAudioEndPacket packet) {
        this.player = player;
        this.packet = packet;
    }

    public VoicePlayer getPlayer() {
        return player;
    }

    public PlayerAudioEndPacket getPacket() {
        return packet;
    }
}
