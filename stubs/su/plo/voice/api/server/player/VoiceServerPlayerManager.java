// Stand-in for Plasmo Voice 2.1 API: su.plo.voice.api.server.player.VoiceServerPlayerManager.
package su.plo.voice.api.server.player;

import java.util.Optional;
import java.util.UUID;

public interface VoiceServerPlayerManager {
    Optional<VoiceServerPlayer> getPlayerById(UUID playerId);
}
