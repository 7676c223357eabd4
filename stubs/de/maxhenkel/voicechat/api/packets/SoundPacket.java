// Stand-in for Simple Voice Chat API: de.maxhenkel.voicechat.api.packets.SoundPacket.
package de.maxhenkel.voicechat.api.packets;

import java.util.UUID;

public interface SoundPacket extends Packet, ConvertablePacket {
    UUID getChannelId();

    byte[] getOpusEncodedData();

    String getCategory();

    interface Builder<T extends Builder<T, P>, P extends SoundPacket> {
        T opusEncodedData(byte[] data);

        T category(String category);

        P build();
    }
}
