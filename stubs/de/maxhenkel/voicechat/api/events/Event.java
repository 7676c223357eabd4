// Stand-in for Simple Voice Chat API: de.maxhenkel.voicechat.api.events.Event.
package de.maxhenkel.voicechat.api.events;

public interface Event {
    boolean isCancellable();

    boolean cancel();

    boolean isCancelled();
}
