// Stand-in for Plasmo Voice 2.1 API: su.plo.voice.api.server.audio.source.ServerPlayerSource.
package su.plo.voice.api.server.audio.source;

import su.plo.voice.api.server.player.VoiceServerPlayer;

public interface ServerPlayerSource extends ServerAudioSource {
    VoiceServerPlayer getPlayer();
}
