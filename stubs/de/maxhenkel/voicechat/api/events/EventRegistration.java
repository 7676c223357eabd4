// Stand-in for Simple Voice Chat API: de.maxhenkel.voicechat.api.events.EventRegistration.
package de.maxhenkel.voicechat.api.events;

import java.util.function.Consumer;

public interface EventRegistration {
    <T extends Event> void registerEvent(Class<T> eventClass, Consumer<T> onPacket, int priority);

    default <T extends Event> void registerEvent(Class<T> eventClass, Consumer<T> onPacket) {
        registerEvent(eventClass, onPacket, 0);
    }
}
