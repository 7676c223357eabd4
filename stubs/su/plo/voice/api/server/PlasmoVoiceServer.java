// Stand-in for Plasmo Voice 2.1 API: su.plo.voice.api.server.PlasmoVoiceServer.
package su.plo.voice.api.server;

import su.plo.voice.api.event.EventBus;
import su.plo.voice.api.server.audio.line.ServerSourceLineManager;
import su.plo.voice.api.server.player.VoiceServerPlayerManager;

public interface PlasmoVoiceServer {
    ServerSourceLineManager getSourceLineManager();

    EventBus getEventBus();

    VoiceServerPlayerManager getPlayerManager();
}
