// Stand-in for Simple Voice Chat API: de.maxhenkel.voicechat.api.packets.LocationalSoundPacket.
package de.maxhenkel.voicechat.api.packets;

import de.maxhenkel.voicechat.api.Position;

public interface LocationalSoundPacket extends SoundPacket {
    Position getPosition();

    float getDistance();

    interface Builder<T extends Builder<T>> extends SoundPacket.Builder<T, LocationalSoundPacket> {
        T position(Position position);

        T distance(float distance);
    }
}
