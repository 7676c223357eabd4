// Stand-in for Plasmo Voice 2.1 API: su.plo.voice.api.server.audio.source.ServerAudioSource.
package su.plo.voice.api.server.audio.source;

import java.util.UUID;
import su.plo.voice.api.server.audio.line.BaseServerSourceLine;

public interface ServerAudioSource {
    UUID getId();

    BaseServerSourceLine getLine();

    void clearFilters();

    default void remove() {
        getLine().removeSource(this);
    }
}
