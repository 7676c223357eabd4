// Stand-in for Simple Voice Chat API: de.maxhenkel.voicechat.api.audiochannel.AudioChannel.
package de.maxhenkel.voicechat.api.audiochannel;

import de.maxhenkel.voicechat.api.ServerPlayer;
import java.util.UUID;
import java.util.function.Predicate;

public interface AudioChannel {
    void send(byte[] opusData);

    void setFilter(Predicate<ServerPlayer> filter);

    void flush();

    boolean isClosed();

    UUID getId();

    void setCategory(String category);
}
