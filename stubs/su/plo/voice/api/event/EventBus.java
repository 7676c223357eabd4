// Stand-in for Plasmo Voice 2.1 API: su.plo.voice.api.event.EventBus.
package su.plo.voice.api.event;

public interface EventBus {
    <E extends Event> void call(E event);

    void register(Object addon, Object listener);
}
