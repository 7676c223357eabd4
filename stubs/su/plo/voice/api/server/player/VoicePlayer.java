// Stand-in for Plasmo Voice 2.1 API: su.plo.voice.api.server.player.VoicePlayer.
package su.plo.voice.api.server.player;

import su.plo.slib.api.entity.player.McPlayer;

public interface VoicePlayer {
    boolean hasVoiceChat();

    McPlayer getInstance();
}
