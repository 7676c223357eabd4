// Stand-in for Simple Voice Chat API: de.maxhenkel.voicechat.api.packets.ConvertablePacket.
package de.maxhenkel.voicechat.api.packets;

import de.maxhenkel.voicechat.api.Position;

public interface ConvertablePacket {
    LocationalSoundPacket.Builder<?> locationalSoundPacketBuilder();

    StaticSoundPacket.Builder<?> staticSoundPacketBuilder();

    LocationalSoundPacket toLocationalSoundPacket(Position position);

    StaticSoundPacket toStaticSoundPacket();
}
