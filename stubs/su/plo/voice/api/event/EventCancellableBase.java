// Stand-in for Plasmo Voice 2.1 API: su.plo.voice.api.event.EventCancellableBase.
package su.plo.voice.api.event;

public abstract class EventCancellableBase implements Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

}
