// Stand-in for Plasmo Voice 2.1 API: su.plo.voice.api.server.audio.line.ServerSourceLineManager.
package su.plo.voice.api.server.audio.line;

public interface ServerSourceLineManager {
    BaseServerSourceLine.Builder<BaseServerSourceLine> createBuilder(Object addonObject, String name, String translation, String icon, int weight);
}
