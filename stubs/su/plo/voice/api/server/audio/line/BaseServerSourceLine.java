// Stand-in for Plasmo Voice 2.1 API: su.plo.voice.api.server.audio.line.BaseServerSourceLine.
package su.plo.voice.api.server.audio.line;

import java.util.UUID;
import su.plo.voice.api.server.audio.source.ServerAudioSource;
import su.plo.voice.api.server.audio.source.ServerDirectSource;
import su.plo.voice.api.server.player.VoicePlayer;

public interface BaseServerSourceLine {
    String getName();

    ServerDirectSource createDirectSource(VoicePlayer player, boolean stereo);

    void removeSource(UUID sourceId);

    default void removeSource(ServerAudioSource source) {
        removeSource(source.getId());
    }

    interface Builder<T extends BaseServerSourceLine> {
        Builder<T> withPlayers(boolean withPlayers);

        Builder<T> setDefaultVolume(double defaultVolume);

        T build();
    }
}
