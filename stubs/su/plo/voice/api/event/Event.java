// Stand-in for Plasmo Voice 2.1 API: su.plo.voice.api.event.Event.
package su.plo.voice.api.event;

public interface Event {
}
