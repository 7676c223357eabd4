// Stand-in for Plasmo Voice 2.1 API: su.plo.voice.api.server.player.VoiceServerPlayer.
package su.plo.voice.api.server.player;

import su.plo.slib.api.server.entity.player.McServerPlayer;

public interface VoiceServerPlayer extends VoicePlayer {
    McServerPlayer getInstance();
}
